/*
 * Builds the single main screen and exposes it through static fields and methods, so other classes
 * can switch tabs, show badges, toggle loading and leave the app. onCreate styles the toolbar,
 * then reads the tab items from the config XML. It sizes and adds one indicator per item with
 * openTabPage false, so adding tabs opens no page. It then opens the start tab's page directly and
 * sets openTabPage back to true. From then on, each tab change posts an openFragment for the new
 * current tab. Back and the navigation button first let a stacked login page cancel itself, then
 * pop the back stack, and on a tab's root page they ask whether to exit.
 */
package jaltetix.phone.gip;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.common.AppSettings;
import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.MainTabActionListener;
import app.common.MainTabContentFragment;
import app.common.StringResources;
import app.common.TabClickListener;
import app.common.TabManager;
import app.common.TabScrollRunnable;
import app.common.TabScrollTouchListener;
import app.common.XmlConfigLoader;
import app.valnovan.list.ExitDialogClickListener;
import app.valnovan.list.LoginFragment;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The main screen: a toolbar, the page area realtabcontent and a scrolling tab bar with one tab
 * for each element child of the menu.xml Menu elements. A tab change shows the tab's page through
 * AppUtils.openFragment; pages opened from there are stacked on top of it.
 */
public class MainTabActivity extends AppCompatActivity {
    /**
     * Points to the most recently created instance. onDestroy clears it only if it still points to
     * the instance being destroyed, so a newer instance is never unset.
     */
    public static MainTabActivity activity;
    public static TabHost tabHost;
    /**
     * Static, so onCreate clears it before adding indicators; otherwise views from an earlier
     * instance would remain in the list.
     */
    public static List<View> tabViews = new ArrayList<View>();
    public static int tabIndex;
    public static View tabBar;
    public static Toolbar toolbar;
    public static View rootView;
    /**
     * Holds the value last passed to setTabsClickable.
     */
    public static boolean tabsClickable = true;
    public static boolean exitButtonEnabled = true;

    public Drawable navigationIcon;
    /**
     * This layout has no navigation drawer, so it stays null.
     */
    public ActionBarDrawerToggle drawerToggle;
    /**
     * The display width in pixels, and the width of all tab indicators together, as computed in
     * onCreate.
     */
    public int visibleWidth;
    public int totalWidth;
    public TabManager tabManager;
    /**
     * The menu attributes of each tab, as AppUtils.readAttributes copies them.
     */
    public List<Bundle> tabItems = new ArrayList<Bundle>();
    /**
     * Read inside onTabChanged while setCurrentTab runs. When false, a tab change only re-enables
     * the tabs and opens no page.
     */
    public boolean openTabPage = true;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        rootView = LayoutInflater.from(this).inflate(LayoutRes.main_tab, null);
        setContentView(rootView);

        toolbar = (Toolbar) findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        navigationIcon = toolbar.getNavigationIcon();
        toolbar.setNavigationOnClickListener(new MainTabActionListener(this));
        progressBar = (ProgressBar) findViewById(IdRes.progress_bar);

        // NavigationBar of menu.xml: background image, else a gradient of its two colors
        AppSettings navigationBar = AppSettings.getInstance();
        Drawable barBackground = null;
        // A background image takes precedence over colors. With only a begin color, the gradient
        // runs from that color to itself, which gives a flat fill. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if (!TextUtils.isEmpty(navigationBar.backgroundImage)) {
            barBackground = AppUtils.loadDrawable(this, navigationBar.backgroundImage);
        } else if (!TextUtils.isEmpty(navigationBar.beginColor)) {
            String endColor = TextUtils.isEmpty(navigationBar.endColor) ? navigationBar.beginColor : navigationBar.endColor;
            barBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.parseColor(navigationBar.beginColor), Color.parseColor(endColor)});
        }
        if (barBackground != null) {
            AppUtils.setActionBarBackground(this, barBackground);
        }

        tabBar = findViewById(IdRes.tab_bar_container);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabManager = new TabManager(this, tabHost, IdRes.realtabcontent) {
            @Override
            public void onTabChanged(String tabId) {
                super.onTabChanged(tabId);
                if (openTabPage) {
                    // Posted, so the page comes after the back stack pops of the tab click.
                    tabHost.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                // The tab is looked up when the runnable runs, not when the change
                                // fires. The isFinishing check stops a page from being opened into
                                // an activity that is closing. The tabs are made clickable again
                                // in either case.
                                AppUtils.openFragment(MainTabActivity.this, tabItems.get(tabHost.getCurrentTab()));
                            }
                            setTabsClickable(true);
                        }
                    });
                } else {
                    setTabsClickable(true);
                }
            }
        };

        Element root = XmlConfigLoader.getInstance().loadRootElement(this);
        // Every Menu element contributes its element children in document order; text and comment
        // nodes between them are skipped.
        NodeList menus = root.getElementsByTagName("Menu");
        for (int i = 0; i < menus.getLength(); i++) {
            NodeList children = menus.item(i).getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                if (children.item(j).getNodeType() == Node.ELEMENT_NODE) {
                    tabItems.add(AppUtils.readAttributes(new Bundle(), (Element) children.item(j)));
                }
            }
        }

        // tab_count tabs fill the screen width; more tabs scroll
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        visibleWidth = metrics.widthPixels;
        // For example, a width of 1080 px with tabCount 4 gives 270 px per tab, and six tabs then
        // total 1620 px, wider than the screen. With tabCount 0 and three tabs, each tab gets 360
        // px. Math.max avoids dividing by zero when there are no tabs.
        int tabWidth = AppUtils.tabCount > 0 ? visibleWidth / AppUtils.tabCount : visibleWidth / Math.max(tabItems.size(), 1);
        totalWidth = tabWidth * tabItems.size();

        // Uses the first matching state set, so selected indicators take the selected color. The
        // empty set matches every other state and gives the normal color.
        ColorStateList textColors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{Color.parseColor(AppUtils.tabTextSelectedColor), Color.parseColor(AppUtils.tabTextColor)});
        tabViews.clear();
        // Switched off so the tab changes that addTab and setCurrentTab fire during setup post no
        // page; the start page is opened directly below.
        openTabPage = false;
        for (int i = 0; i < tabItems.size(); i++) {
            Bundle item = tabItems.get(i);
            View tabView = LayoutInflater.from(this).inflate(LayoutRes.tab_item, tabHost.getTabWidget(), false);
            String icon = TextUtils.isEmpty(item.getString(AppUtils.iconKey)) ? AppUtils.defaultTabIcon : item.getString(AppUtils.iconKey);
            String selectedIcon = TextUtils.isEmpty(item.getString(AppUtils.selectedIconKey)) ? icon : item.getString(AppUtils.selectedIconKey);
            ((ImageView) tabView.findViewById(IdRes.tab_icon)).setImageDrawable(AppUtils.loadDrawable(this, icon));
            ((ImageView) tabView.findViewById(IdRes.tab_selected_icon)).setImageDrawable(AppUtils.loadDrawable(this, selectedIcon));
            TextView textView = (TextView) tabView.findViewById(IdRes.tab_text);
            textView.setText(item.getString(AppUtils.textKey));
            textView.setTextColor(textColors);

            // Each tab's tag is "tab" followed by its index, and the tab's menu attributes are
            // passed along as the content fragment's arguments.
            tabManager.addTab(tabHost.newTabSpec("tab" + i).setIndicator(tabView), MainTabContentFragment.class, item);
            tabView.getLayoutParams().width = tabWidth;
            // set after addTab, which gives the indicator the tab widget's own listener
            tabView.setOnClickListener(new TabClickListener(this));
            tabViews.add(tabView);
        }

        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when there is no "position" extra, and an index beyond the last tab
        // also falls back to 0.
        int position = extras != null ? extras.getInt("position") : 0;
        if (position >= tabItems.size()) {
            position = 0;
        }
        // With no tab items, no tab is selected and no page is opened.
        if (!tabItems.isEmpty()) {
            tabHost.setCurrentTab(position);
            showTabSelected(position);
            AppUtils.openFragment(this, tabItems.get(position));
        }
        openTabPage = true;

        // a launch from a push notification opens its target over the first page
        if ("NOTIFICATION".equals(getIntent().getAction()) && getIntent().getStringExtra("TARGET_TYPE") != null) {
            Bundle target = new Bundle();
            target.putString(AppUtils.targetTypeKey, getIntent().getStringExtra("TARGET_TYPE"));
            target.putString(AppUtils.targetIdKey, getIntent().getStringExtra("TARGET_ID"));
            target.putString(AppUtils.textKey, getIntent().getStringExtra("MESSAGE"));
            target.putString(AppUtils.updateModeKey, "updatable");
            AppUtils.openFragment(this, target);
        }

        HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(IdRes.tab_scroll_view);
        ImageView leftArrow = (ImageView) findViewById(IdRes.tab_left_arrow);
        ImageView rightArrow = (ImageView) findViewById(IdRes.tab_right_arrow);
        scrollView.setOnTouchListener(new TabScrollTouchListener(this, scrollView, rightArrow, leftArrow));
        // The scroll runnable is posted only when the launch intent carries extras.
        if (extras != null) {
            scrollView.post(new TabScrollRunnable(this, scrollView, tabWidth, leftArrow, rightArrow));
        }
    }

    /**
     * The selected look of the given tab, as TabClickListener sets it on a click.
     */
    public void showTabSelected(int index) {
        for (int i = 0; i < tabViews.size(); i++) {
            boolean selected = i == index;
            // The selected background is shown only when the custom-background flag is on. When
            // the custom-image flag is off, the icon visibility is left as it is.
            tabViews.get(i).findViewById(IdRes.selected_bg).setVisibility(selected && AppUtils.useCustomTabSelectedBg ? View.VISIBLE : View.GONE);
            if (AppUtils.useCustomTabSelectedImage) {
                tabViews.get(i).findViewById(IdRes.tab_selected_icon).setVisibility(selected ? View.VISIBLE : View.GONE);
                tabViews.get(i).findViewById(IdRes.tab_icon).setVisibility(selected ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
        }
    }

    /**
     * Back leaves a stacked page; on a tab's own page it asks whether to leave the app.
     */
    @Override
    public void onBackPressed() {
        // Runs before the back-stack check, because a stacked login page also counts as a back
        // stack entry.
        if (cancelLogin()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            showExitDialog();
        }
    }

    /**
     * The toolbar navigation button.
     */
    public void handleActionClick() {
        if (cancelLogin()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (exitButtonEnabled) {
            showExitDialog();
        }
    }

    /**
     * A login page stacked over another page leaves as its cancel button does: popping it alone
     * would show the page that opened it, which would open it again.
     */
    public boolean cancelLogin() {
        Fragment page = getSupportFragmentManager().findFragmentById(IdRes.realtabcontent);
        // A login page that is a tab's root page, with nothing stacked, falls through to the
        // normal handling.
        if (page instanceof LoginFragment && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            ((LoginFragment) page).cancelButton.performClick();
            return true;
        }
        return false;
    }

    /**
     * Pops one stacked page, and with nothing stacked it finishes the activity without asking.
     */
    public void navigateBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    public void showExitDialog() {
        new AlertDialog.Builder(this)
                .setMessage(StringResources.app_exit_check)
                .setPositiveButton(StringResources.common_confirm, new ExitDialogClickListener(null))
                .setNegativeButton(StringResources.common_cancel, null)
                .show();
    }

    public static void exitApp() {
        // Does nothing when no instance exists.
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Tab 0 with its page, the back stack cleared.
     */
    public static void goHome() {
        if (tabHost.getCurrentTab() == 0) {
            // No tab change fires, so the tab's own change handling runs here.
            activity.tabManager.onTabChanged(tabHost.getCurrentTabTag());
        }
        // When another tab is current, this call fires onTabChanged itself, and openTabPage then
        // opens tab 0's page.
        tabHost.setCurrentTab(0);
        activity.showTabSelected(0);
    }

    public static void onLogout() {
        // Runs before goHome, so the badge that gets hidden is the one on the tab that was current
        // at logout.
        setBadgeCount(0, false);
        goHome();
    }

    /**
     * Selects a tab; with openPage false only the tab host moves (no page, no return to the index
     * page).
     */
    public static void selectTab(int index, boolean openPage) {
        if (!openPage) {
            activity.tabManager.initialized = false;
        }
        activity.openTabPage = openPage;
        tabHost.setCurrentTab(index);
        // Restored at once, because onTabChanged reads the flag during setCurrentTab and the
        // posted runnable does not read it again.
        activity.openTabPage = true;
    }

    public static void setTabsClickable(boolean clickable) {
        tabsClickable = clickable;
        for (View tabView : tabViews) {
            tabView.setClickable(clickable);
        }
    }

    public static void setTabBarVisible(boolean visible) {
        if (tabBar != null) {
            tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void updateTitle(String title) {
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(title);
        }
    }

    /**
     * The count badge of the current tab (login message count); hidden when show is false.
     */
    public static void setBadgeCount(int count, boolean show) {
        // Returns early when called before onCreate has set up the tabs or when there are no tabs.
        if (tabHost == null || tabViews.isEmpty()) {
            return;
        }
        // The badge belongs to whichever tab is current at the time of the call, not to a fixed
        // tab.
        TextView badge = (TextView) tabViews.get(tabHost.getCurrentTab()).findViewById(IdRes.bubble);
        badge.setText(String.valueOf(count));
        badge.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static void setLoading(boolean loading) {
        // Ignored while no instance or progress bar exists.
        if (activity != null && activity.progressBar != null) {
            activity.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public static void setExitButtonEnabled(boolean enabled) {
        exitButtonEnabled = enabled;
    }
}
