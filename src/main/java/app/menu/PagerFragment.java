/*
 * Shows the configured Page elements as swipeable pages, each a GridMenuFragment built from one
 * Page node. onCreate loads the config root, counts the Page elements, creates a PageAdapter on
 * the child fragment manager and can hide the main tab bar. onCreateView sets the title and
 * background, attaches the adapter and starts on the middle page.
 */
package app.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.XmlConfigLoader;

import jaltetix.phone.gip.MainTabActivity;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PagerFragment extends BaseFragment {
	/**
	 * Static, so it is shared by all instances and replaced by each onCreate.
	 */
	public static Element pageXml;
	public XmlConfigLoader configLoader;
	public View rootView;
	public NodeList pageNodes;
	public ViewPager pager;
	public FragmentManager childFM;
	public PageAdapter pagerAdapter;
	public String pageTitle;
	public String bgImagePath;
	public int pageCount = 1;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		String id = args.getString(AppUtils.idKey);
		String menuType = args.getString(AppUtils.menuTypeKey);
		String targetType = args.getString(AppUtils.targetTypeKey);
		String targetId = args.getString(AppUtils.targetIdKey);
		pageTitle = args.getString(AppUtils.textKey);
		bgImagePath = args.getString(AppUtils.backgroundImageKey);

		configLoader = XmlConfigLoader.getInstance();
		pageXml = configLoader.loadRootElement(getActivity());
		pageNodes = pageXml.getElementsByTagName("Page");
		pageCount = pageNodes.getLength();
		// The pages are nested fragments, so the child fragment manager manages them.
		childFM = getChildFragmentManager();
		pagerAdapter = new PageAdapter(childFM);
		
		String hideTabbarStr = args.getString(AppUtils.hideTabbarKey);
		// Only the exact string true hides the tab bar; any other value or a missing argument
		// leaves it visible.
		if(hideTabbarStr != null && hideTabbarStr.equals("true")){
			if(MainTabActivity.rootView.findViewById(IdRes.tab_bar_container)!=null){
				((RelativeLayout)MainTabActivity.rootView.findViewById(IdRes.tab_bar_container)).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		MainTabActivity.updateTitle(pageTitle);
		AppUtils.setToolbarTitle(getActivity(), pageTitle, null);
		
		container.removeAllViews();
		rootView = inflater.inflate(LayoutRes.mp_page_based, container, false);
		ImageView img = (ImageView)rootView.findViewById(IdRes.imgPageBg);
		
		if(bgImagePath != null && bgImagePath.length() > 0)
			img.setImageDrawable(AppUtils.loadDrawable(getActivity(), bgImagePath));

		pager = (ViewPager) rootView.findViewById(IdRes.pager);
		pager.setAdapter(pagerAdapter);
		// setPageCount ignores zero, so with no Page elements the adapter keeps count 1.
		pagerAdapter.setPageCount(pageCount);
		// Starts on the middle page: 5 pages gives ceil(2.5)-1 = 2, 4 pages gives 2-1 = 1, and 1
		// page gives 0.
		pager.setCurrentItem((int)Math.ceil((double)pageCount / 2) - 1);
		// Tells the ViewPager that the count changed after the adapter was attached.
		pagerAdapter.notifyDataSetChanged();
		pager.getCurrentItem();
		
		return rootView;
	}

	public class PageAdapter extends FragmentStatePagerAdapter {
		public int count = 1;

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return count;
		}
		public void setPageCount(int count){
			if(count > 0)
				this.count = count;
		}
		@Override
		public Fragment getItem(int position) {
			// Positions at or past pageCount return null; with the counts set in onCreateView,
			// this happens only when there are no Page elements and count stayed at 1.
			if(position >= pageCount)
				return null;
			else
				return new GridMenuFragment(pageNodes.item(position));
		}
	}

}
