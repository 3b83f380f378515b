/*
 * Onboarding screen that counts the contiguous drawables start_guide_01, start_guide_02 and so on.
 * It then shows that many GuidePageFragment pages in a ViewPager, each given a 1-based index
 * matching its drawable number. The skip button is wired to GuideContinueListener.
 */
package jaltetix.phone.gip;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.AppUtils;
import app.common.GuideContinueListener;
import app.common.IdRes;
import app.common.LayoutRes;
import app.list.GuidePageFragment;

public class Guide extends AppCompatActivity {
	
	public ViewPager pager;
	public GuidePagerAdapter adapter;
	/**
	 * Highest guide image number found. It stays 0 when start_guide_01 is absent, which leaves the
	 * pager empty.
	 */
	public int guideCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.checkShowLog("Guide", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.guide_activity);
		//** START 取得截圖圖片檔個數 **//
		int imageResourceId;
		// Numbers are zero-padded to two digits: i = 7 gives "drawable/start_guide_07" and i = 12
		// gives "drawable/start_guide_12". The search stops at the first gap, so images 01, 02 and
		// 04 yield a count of 2.
		for (int i = 1; i < 100; i++) {
			String tailSuffix = "";
			String drawableNAme = "drawable/start_guide_";
			if (i >= 10) {
				tailSuffix = String.valueOf(i+"");
			} else {
				tailSuffix = "0" + String.valueOf(i+"");
			}
			drawableNAme += tailSuffix;
			
			try {
				imageResourceId = this.getResources().getIdentifier(drawableNAme, null,this.getPackageName());
				AppUtils.checkShowLog("Guide","imageResourceId = "+imageResourceId);
				if(imageResourceId != 0){
					// The drawable is loaded only so a failing resource throws. Any exception ends
					// the count at the previous number.
					this.getResources().getDrawable(imageResourceId);
					guideCount = i;
				}else{
					break;
				}
			} catch (Exception e) {
				break;
			}
		}
		AppUtils.checkShowLog("Guide", "guideImageCount = " + guideCount);
		//** END 取得截圖圖片檔個數 **//

		((ImageButton)findViewById(IdRes.btn_skip)).setOnClickListener(new GuideContinueListener(this));
		
		pager = (ViewPager) findViewById(IdRes.main_pager);
		adapter = new GuidePagerAdapter(getSupportFragmentManager());
		// Context and count are set before setAdapter, so the pager's first query sees them.
		adapter.context = getApplicationContext();
		adapter.count = guideCount;
		pager.setAdapter(adapter);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AppUtils.checkShowLog("MainTabActivity", "onOptionsItemSelected");
		AppUtils.checkShowLog("MainTabActivity home!!!!!!!!!!!", item.getItemId() + "");
		// The action-bar home button closes the guide.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	public class GuidePagerAdapter extends FragmentStatePagerAdapter {
		public int count = 0;
		public Context context;
		
		public GuidePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		
		public int getCount() {
			return count;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		public Fragment getItem(int position) {
			GuidePageFragment screenSlidePageFragment = new GuidePageFragment();
			screenSlidePageFragment.context = context;
			// Pager position 0 maps to image 01.
			screenSlidePageFragment.pageIndex = position+1;
			return screenSlidePageFragment;
		}
	}
}
