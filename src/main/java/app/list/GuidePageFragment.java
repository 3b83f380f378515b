/*
 * Shows one page of a start-up guide. It inflates a single-image layout and fills the image with a
 * drawable chosen by pageIndex. pageIndex survives recreation through the saved-state bundle.
 */
package app.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.common.IdRes;
import app.common.LayoutRes;

public class GuidePageFragment extends Fragment {

	public ViewGroup rootView;
	/**
	 * One-based page number read in onCreateView, so it must be set before the view is created;
	 * the default shows the first page.
	 */
	public int pageIndex = 1;
	/**
	 * Not needed by the package lookup below, which uses the inflater's context.
	 */
	public Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the index written by onSaveInstanceState, keeping the current value when the
		// key is absent.
		if (savedInstanceState != null) {
			pageIndex = savedInstanceState.getInt("pageIndex", pageIndex);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pageIndex", pageIndex);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
        rootView = (ViewGroup) inflater.inflate(
                LayoutRes.single_image_layout, container, false);
        
        // Pads single digits to two: page 3 gives "drawable/start_guide_03" and page 12 gives
        // "drawable/start_guide_12".
        int resId = 0;
        String resImgName = "drawable/start_guide_";
        if(pageIndex>=10){
        	resImgName += String.valueOf(pageIndex);
        }else{
        	resImgName += "0" + pageIndex;
        }
        // The "type/name" form lets getIdentifier resolve with a null type argument; it returns 0
        // when no such drawable exists in the package.
        resId = getResources().getIdentifier(resImgName, null, inflater.getContext().getPackageName());
        
        // With no matching drawable, the layout's own image is left in place.
        if (resId != 0) {
            Drawable img = getResources().getDrawable(resId);
            ImageView tmpImage = (ImageView)rootView.findViewById(IdRes.img_guide_page);
            tmpImage.setImageDrawable(img);
        }
        
        return rootView;
	}
	

 }
