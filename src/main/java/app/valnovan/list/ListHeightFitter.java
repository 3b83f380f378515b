/*
 * Sets a ListView's height to the full height of its rows, so every reserve volume shows without
 * scrolling inside the list. On a global layout pass it measures each adapter row at the root
 * view's width minus 50dp. It then adds the row heights, 40dp of margin and the dividers, and
 * writes the total into the list's layout params. The fragment's dirty flag limits this to one run
 * until the fragment resets it, and the listener removes itself after every call.
 */
package app.valnovan.list;

import android.os.Build;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ListView;

public class ListHeightFitter implements OnGlobalLayoutListener{

	public final ReserveFragment fragment;
	public final ListView listView;
	
	public ListHeightFitter(ReserveFragment fragment, ListView listView){
		this.fragment = fragment;
		this.listView = listView;
	}
	
	@Override
	public void onGlobalLayout() {
		// Setting dirty before measuring ensures that the layout pass caused by the height change
		// does not measure again.
		if(!fragment.dirty) {
			fragment.dirty = true;

			int totalHeight = 0;
			int desiredWidth;
			ListView mListView = listView;
			double marginDp = 25.0, density = fragment.getResources().getDisplayMetrics().density;
			marginDp *= 2.0;
			fragment.rootView.getWidth();
			// For example, a 1080px root at density 3 gives 1080 - 50 × 3 = 930px as the exact row
			// width.
			desiredWidth = fragment.rootView.getWidth() - (int) (marginDp * density);
			fragment.volumeAdapter.getCount();
			for (int i = 0; i < fragment.volumeAdapter.getCount(); i++) {
				View mView = fragment.volumeAdapter.getView(i, null, mListView);
				if (mView instanceof ViewGroup) {
					mView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				}
				mView.setId(i);
				mView.measure(
						MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				totalHeight += mView.getMeasuredHeight();
			}
			marginDp = 20.0;
			marginDp *= 2.0;
			totalHeight += marginDp * density;
			int divHeight = mListView.getDividerHeight();
			// One divider sits between each pair of rows, so n rows add n - 1 divider heights.
			totalHeight += divHeight * (fragment.volumeAdapter.getCount() - 1);
			LayoutParams mParam = mListView.getLayoutParams();
			mParam.height = totalHeight;
			mListView.setLayoutParams(mParam);
		}
		// API 16 and later use removeOnGlobalLayoutListener; older versions use the deprecated
		// removeGlobalOnLayoutListener.
		if(Build.VERSION.SDK_INT >= 16)
			listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		else
			listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	
		
		
	}

}
