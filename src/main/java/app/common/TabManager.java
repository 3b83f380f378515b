package app.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import jaltetix.phone.gip.IndexPage;

import java.util.HashMap;

/**
 * Associates fragments with the tabs in a tab host. Each tab gets a blank
 * dummy view as its content; the TabManager listens to changes in tabs and
 * shows the tab's fragment in a separate content area whenever the selected
 * tab changes.
 */
public class TabManager implements TabHost.OnTabChangeListener {
	public final FragmentActivity activity;
	public final TabHost tabHost;
	public final int containerId;
	public final HashMap<String, TabInfo> tabInfos = new HashMap<String, TabInfo>();
	public TabInfo currentTabInfo;
	public boolean initialized = false;

	/**
	 * Tag of the most recently added tab.
	 */
	public String currentTag;


	/**
	 * Registers itself as the host's tab change listener, so tabs should be added through addTab
	 * after construction.
	 */
	public TabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
		this.activity = activity;
		this.tabHost = tabHost;
		this.containerId = containerId;
		tabHost.setOnTabChangedListener(this);
	}

	/**
	 * The tab content is a blank view; the real content is the fragment shown in the container on
	 * selection.
	 */
	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new DummyTabContentFactory(activity));
		String tag = tabSpec.getTag();
		currentTag = tag;

		TabInfo info = new TabInfo(tag, clss, args);

		// Check to see if we already have a fragment for this tab, probably
		// from a previously saved state.  If so, deactivate it.
		info.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		if (info.fragment != null && !info.fragment.isDetached()) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.detach(info.fragment);
			ft.commitAllowingStateLoss();
		}

		tabInfos.put(tag, info);
		tabHost.addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tabId) {
		AppUtils.checkShowLog("onTabChanged!!!!!!!!!!!!!", tabHost.getCurrentTab() + ",onTabChanged!!!!!!!!!!!!!!");
		// Null when the tab id was never added through addTab; the code below then only detaches
		// the current fragment.
		TabInfo newTab = tabInfos.get(tabId);

		// currentTag is set by addTab, so at least one tab must be added before a change arrives
		// or this throws.
		if (!currentTag.equals(newTab)) {
			// Every pass pops one entry while the count shrinks, so not every entry is necessarily
			// popped here.
			for (int i = 0; i < activity.getSupportFragmentManager().getBackStackEntryCount(); i++) {
				activity.getSupportFragmentManager().popBackStack();
			}
		}

		int currentTab = tabHost.getCurrentTab();

		// The first change only marks the manager as initialized; from the second change on, tab 0
		// can leave for the index page.
		if (initialized) {
			// with the grid home shown, switching to the first tab returns to the index page
			if (AppSettings.getInstance().gridHomeEnabled && currentTab == 0) {

				Class<?> indexClass = IndexPage.class;
				try {
					// Falls back to IndexPage when the configured class name cannot be loaded.
					indexClass = Class.forName(AppUtils.indexPageClass);
				} catch (ClassNotFoundException e) {
					AppUtils.checkShowLog("hakka", "error @ getting index page class (" + AppUtils.indexPageClass + "):" + e.getLocalizedMessage());
				}

				Intent intent = new Intent();
				intent.setClass(activity, indexClass);
				activity.startActivity(intent);
				activity.finish();
			}
		} else {
			initialized = true;
		}

		if (currentTabInfo != newTab) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			if (currentTabInfo != null && currentTabInfo.fragment != null) {
				ft.detach(currentTabInfo.fragment);
			}
			// A fresh fragment instance is created on every switch rather than reusing the stored
			// one.
			if (newTab != null) {
				newTab.fragment = Fragment.instantiate(activity, newTab.fragmentClass.getName(),
						newTab.arguments);
				ft.add(containerId, newTab.fragment, newTab.tag);

				if (newTab.fragment != null)
				{
					ft.replace(containerId, newTab.fragment);
					ft.attach(newTab.fragment);
				}
			}

			currentTabInfo = newTab;
			ft.commitAllowingStateLoss();
			// Runs the commit right away so the new fragment is in place before the method
			// returns.
			activity.getSupportFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * A dummy tab content factory that fills the tab with a blank, invisible {@link android.view.View}.
	 */
	public static class DummyTabContentFactory implements TabHost.TabContentFactory {
		public final Context context;

		public DummyTabContentFactory(Context context) {
			this.context = context;
		}

		@Override
		public View createTabContent(String tag) {
			// Zero minimum size keeps the placeholder from taking up room in the tab host.
			View view = new View(context);
			view.setMinimumWidth(0);
			view.setMinimumHeight(0);
			return view;
		}
	}

	/**
	 * Wrapper for a tab's fragment, including tab/fragment initialization.
	 */
	public static final class TabInfo {
		public final String tag;
		public final Class<?> fragmentClass;
		public final Bundle arguments;
		public Fragment fragment;

		public TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.fragmentClass = clss;
			this.arguments = args;
		}
	}
}
