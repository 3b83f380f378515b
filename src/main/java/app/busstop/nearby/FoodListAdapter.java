/*
 * Fills the rows of a food list with a number, a title, a subtitle, a distance, two footers, a
 * front image and a "more" icon. Rows are recycled through a holder stored as the view tag. Each
 * getView call resets every text field and the image from the row's map, because a recycled view
 * still carries the text and visibility of the row it showed before. The two colour strings from
 * the constructor's Bundle are turned into a new pressed/normal background drawable for each row.
 */
package app.busstop.nearby;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.list.AbstractActionAdapter;

import java.util.List;
import java.util.Map;

public class FoodListAdapter extends AbstractActionAdapter{
	public Context context;
	public LayoutInflater inflater;
	public List<Map<String,Object>> items ;

	
	/**
	 * Normal-state colour read from the cellColorKey argument; stays null when no Bundle is given.
	 */
	public String bgColor;//原始，  客製化皆是色碼
	/**
	 * Pressed-state colour read from the cellImageTabKey argument; stays null when no Bundle is
	 * given.
	 */
	public String highlightColor;//按壓
	
	public FoodListAdapter(Context context,List<Map<String,Object>> data,Bundle context_args){
		this.context=context;
		inflater=LayoutInflater.from(context);
		items=data;
		
		// With no Bundle, both colours stay null and are still passed to createColorStateDrawable
		// on every bind.
		if(context_args != null){  
			bgColor = context_args.getString(AppUtils.cellColorKey);
			highlightColor = context_args.getString(AppUtils.cellImageTabKey);
		}
		
	}
	public int getCount(){
		return items.size();
	}
	public Object getItem(int index){
		return items.get(index);
	}
	
	public long getItemId(int arg0){
		return arg0;
	}
	
	public View getView(int position,View convertView,ViewGroup parent){
		FoodViewHolder holder=null;
		if (convertView==null){
			convertView=inflater.inflate(LayoutRes.kaohsiung_foods,null);
			// The layout is searched only when the view is inflated; every later bind reuses these
			// references through the tag.
			holder=new FoodViewHolder(
					(RelativeLayout)convertView.findViewById(IdRes.listItem),
					(TextView)convertView.findViewById(IdRes.numberTextView),
					(ImageView)convertView.findViewById(IdRes.frontTitleImg),
					(TextView)convertView.findViewById(IdRes.title), 
					(TextView)convertView.findViewById(IdRes.subtitle),
					(TextView)convertView.findViewById(IdRes.distance),
					(TextView)convertView.findViewById(IdRes.leftFooterTextView),
					(TextView)convertView.findViewById(IdRes.rightFooterTextView),
					(ImageView)convertView.findViewById(IdRes.more_icon)				
					);
		
			convertView.setTag(holder);
		}else{
			holder=(FoodViewHolder)convertView.getTag();
		}
		
		// A new state drawable is built on each bind, so no two rows share one instance.
		StateListDrawable stateList = AppUtils.createColorStateDrawable(context, highlightColor, bgColor);
		holder.listItem.setBackgroundDrawable(stateList);
		
		
		Map<String,Object> tempMap=items.get(position);
		//setting view
		try{
			// A NullPointerException at any of these steps, for example from a null view, skips
			// the remaining fields and is only logged.
			setFieldText(holder.numberView, "itemId", tempMap);
			setFieldText(holder.titleView, "title", tempMap);
			setFieldText(holder.subtitleView, "subtitle", tempMap);
			setFieldText(holder.distanceView, "distance", tempMap);
			setFieldText(holder.leftFooterView, "leftFooter", tempMap);
			setFieldText(holder.rightFooterView, "rightFooter", tempMap);
		}catch(NullPointerException e){
			AppUtils.checkShowLog("more_icon", "listItems少了某些資訊");
		}		
		
		try{
			// A non-empty "image" string is loaded with loadDrawable, and the view is shown only
			// if a drawable comes back; a null or "" value hides the image.
			if(tempMap.get("image")!=null&&(tempMap.get("image")==null||!tempMap.get("image").toString().equals(""))){
				try{
					Drawable display=AppUtils.loadDrawable(context, tempMap.get("image").toString());
					holder.frontImage.setImageDrawable(display);
					holder.frontImage.setVisibility(display!=null?View.VISIBLE:View.GONE);
				}catch(java.lang.NullPointerException e){
					holder.frontImage.setVisibility(View.GONE);
				}
			}else{
				holder.frontImage.setVisibility(View.GONE);
			}
			// "imageId" is applied after "image", so it wins when both are present. It must hold
			// an Integer drawable resource id, and the image is then made visible.
			if(tempMap.get("imageId")!=null){
					try{
						int imageid=(Integer)tempMap.get("imageId");
						Drawable targetPic=ContextCompat.getDrawable(context, imageid);
						holder.frontImage.setImageDrawable(targetPic);
						holder.frontImage.setVisibility(View.VISIBLE);
					}catch (NullPointerException e){}
			}
		}catch (java.lang.NullPointerException e){
			holder.frontImage.setVisibility(View.GONE);
		}
		
		//display the more icon
		try{
			// The icon is hidden when the target type is missing, "" or "none"; any other value
			// leaves its visibility as it already was.
			String targettype=tempMap.get(AppUtils.targetTypeKey).toString();
			try{
				if(targettype.equals("")||targettype.equals("none")){
					holder.moreIcon.setVisibility(View.GONE);
				}
			}catch(NullPointerException e){
				AppUtils.checkShowLog("more_icon", "listItemsData無targetType資訊");
			}
			
			
		}catch(NullPointerException e){
			holder.moreIcon.setVisibility(View.GONE);
			AppUtils.checkShowLog("more_icon", "targettype is null");
		}
		
		return convertView;
	}
	
	/**
	 * Keeps the views of one inflated row so that rebinding does not search the layout again.
	 */
	public class FoodViewHolder{
		public RelativeLayout listItem;
		public TextView numberView;
		public ImageView frontImage;
		public TextView titleView;
		public TextView subtitleView;
		public TextView distanceView;
		public TextView leftFooterView;
		public TextView rightFooterView;
		public ImageView moreIcon;
		
		public FoodViewHolder(RelativeLayout li,TextView nv,ImageView fi, TextView t,TextView s,TextView d,TextView l, TextView rf,ImageView mi){
			listItem=li;
			numberView = nv;
			frontImage = fi;
			titleView = t;
			subtitleView=s;
			distanceView=d;
			leftFooterView=l;
			rightFooterView=rf;
			
			moreIcon=mi;
		}
		
	}
	
	/**
	 * Clears and hides the view first, then shows it only for a non-null value whose toString is
	 * not empty. Because the text was just cleared, lastText is always "", so the view ends up
	 * with exactly the value's text. For example, 12 shows "12", while "" leaves the view hidden.
	 */
	public final void setFieldText(TextView tv,String field,Map<String,Object> data){
		Object obj=data.get(field);
		//before setting text , set the default visibility to GONE
		tv.setText("");
		tv.setVisibility(View.GONE);
		if(obj!=null){
				String text=obj.toString();
				if(!text.equals("")){
					String lastText=tv.getText().toString();
					tv.setText(lastText+text);
					tv.setVisibility(View.VISIBLE);
				}
		}
	}
	
}
