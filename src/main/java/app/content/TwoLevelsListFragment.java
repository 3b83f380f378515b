/*
 * Shows a list page fetched from a URL in one of two layouts chosen by the loaded ListPageDao: TAB
 * shows category buttons above one ListView, SECTION shows each category as a titled ViewPager of
 * article pages. onCreate reads the title, URL and search flag from the arguments; onCreateView
 * inflates the layout and wires search; onResume finds the views and either redraws data already
 * loaded or starts an HTTP GET whose result comes back through onResult. onResume also starts a
 * timer that makes pagesHandler move each section pager one page on; onPause cancels it. Listener
 * classes in this package read and write the public fields directly.
 */
package app.content;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.AppUtils;
import app.common.BoolResourceIds;
import app.common.DrawableRes;
import app.common.FlurryLogger;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.StringResources;
import app.busstop.nearby.ListPageDao;
import app.busstop.nearby.ListPageDao.ArticleItem;
import app.busstop.nearby.ListPageDao.CategoryItem;
import app.busstop.nearby.ListPageDao.DisplayType;
import app.busstop.nearby.PageLoadListener;
import app.ui.helpers.HttpRequester;
import app.list.TwoLevelTabAdapter;

import jaltetix.phone.gip.MainTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TwoLevelsListFragment extends Fragment implements PageLoadListener {
	public View contentView;
	public String pageTitle;
	public String listUrl;
	public boolean searchEnabled;
	public Context appContext;
	/**
	 * Kept across pause and resume so that data already loaded can be redrawn without another
	 * request.
	 */
	public ListPageDao listPage;
	public EditText searchText;
	public Button clearSearchButton;
	
	public List<CategoryItem> sections;
	/**
	 * Index into listPage.categoryCodes of the TAB category on screen; the list click and search
	 * listeners use it to look up articles.
	 */
	public int selectedCategory = 0;
	
	public ScrollView sectionScrollView;
	public LinearLayout sectionContainer;
	/**
	 * One pager per section, in section order; set to null in onCreateView so that a new content
	 * view gets new pagers.
	 */
	public List<ViewPager> pagers;
	
	/**
	 * Screen width in pixels, read in onResume; both pager height and page size are derived from
	 * it.
	 */
	public int screenWidth = 0;
	public Timer refreshTimer;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so the timer thread posts
	 * here instead of touching views itself.
	 */
	public Handler pagesHandler = new Handler() {
		public void handleMessage(Message msg) {
		     if (msg.what == 1) {
		    	 AppUtils.checkShowLog("TargetTypeTwoLevelsLP", "next page");
		    	 if (pagers != null && pagers.size() > 0) {
		    		 for (int i = 0; i < pagers.size(); i++) {
			    		 int size = pagers.get(i).getAdapter().getCount();
			    		 if (size > 1) {
			    			 // Example: a pager with 3 pages on page 2 goes to (2+1)%3 = 0,
			    			 // jumping back without animation; other moves animate. Pagers with
			    			 // zero or one page are left alone.
			    			 int pageNumber = (pagers.get(i).getCurrentItem() + 1) % size;
			    			 pagers.get(i).setCurrentItem(pageNumber, pageNumber!=0);
			    		 }
			    	 }
		    	 }
		     }
		 }
	};
	
	public ListView mainListView;
	public TwoLevelTabAdapter listAdapter;
	public ProgressBar progressBar;

	/**
	 * Set only after a successful load; onResume uses it to skip fetching again.
	 */
	public boolean dataLoaded = false;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.checkShowLog("TargetTypeTwoLevelsLP", "onCreate");
		Bundle bundle = this.getArguments();
		appContext = this.getActivity();
		pageTitle = bundle.getString(AppUtils.textKey);
		if (pageTitle == null) {
			pageTitle = bundle.getString(AppUtils.textKey);
		}
		// listUrl is only taken from the arguments while it is still null.
		if (listUrl == null) {
			listUrl = bundle.getString(AppUtils.targetIdKey);
		}
		String searchEnabledStr = bundle.getString(AppUtils.enableLocalSearchKey);
		// Only the string "true", in any case, turns search on; a missing key leaves it false.
		if (searchEnabledStr != null && searchEnabledStr.equalsIgnoreCase("true")) {
			searchEnabled = true;
		}
		FlurryLogger.logView(pageTitle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppUtils.setToolbarTitle(this.getActivity(), pageTitle, null);
		container.removeAllViews();
		AppUtils.checkShowLog("TargetTypeTwoLevelsLP", "onCreateView");
		contentView = inflater.inflate(LayoutRes.two_level_list_page, container, false);
		// Cleared so that displayLoadedData builds section pagers for this new view.
		pagers = null;
		// The search listeners are only created when search is on, so searchText and
		// clearSearchButton stay null otherwise.
		if (searchEnabled) {
			LinearLayout searchPanel = (LinearLayout) contentView.findViewById(IdRes.searchPanel);
			searchPanel.setVisibility(View.VISIBLE);
			clearSearchButton = (Button) contentView.findViewById(IdRes.btnClearSearchText);
			clearSearchButton.setVisibility(View.GONE);
			searchText = (EditText) contentView.findViewById(IdRes.txtSearchText);
			clearSearchButton.setOnClickListener(new SearchClearListener(this));
			searchText.addTextChangedListener(new SearchTextWatcher(this));
		}
		AppUtils.checkShowLog("TargetTypeTwoLevelsLP", "onCreateView, contentView = " + contentView);
		return contentView;
    }
    
    @Override
    public void onPause() {
		AppUtils.checkShowLog("TargetTypeTwoLevelsLP", "onPause");
    	// Stops the auto-advance timer while the fragment is paused.
    	if (refreshTimer != null) {
    		refreshTimer.cancel();
    	}
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.checkShowLog("TargetTypeTwoLevelsLP", "onResume");
        
        // Views are looked up on each resume; displayLoadedData relies on these fields being set
        // first.
        mainListView = (ListView) contentView.findViewById(IdRes.main_list_view);
        sectionScrollView = (ScrollView) contentView.findViewById(IdRes.section_style_scrollview);
        sectionContainer = (LinearLayout) contentView.findViewById(IdRes.section_style_views_container);
        
        if (pageTitle != null && pageTitle.length() > 0) {
			MainTabActivity.updateTitle(pageTitle);
		}
        progressBar = (ProgressBar)contentView.findViewById(IdRes.progress_bar);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // Data from an earlier successful load is redrawn with no request.
        if (dataLoaded && listPage != null) {
        	AppUtils.checkShowLog("TargetTypeTwoLevelsLP", "display loaded data directly");
        	displayLoadedData();
        } else if (listUrl != null && listUrl.length() > 0) {
	        // listPage receives the HTTP response and this fragment is its listener, so the result
	        // comes back through onResult.
	        listPage = new ListPageDao(listUrl);
	        listPage.listener = this;
	        String urlStr = AppUtils.websiteLpUrl + listPage.url;
	        AppUtils.checkShowLog("ListPageDAO", "urlStr = " + urlStr);
	        HttpRequester requester = new HttpRequester();
	        requester.listener = listPage;
	        HttpRequester.RequestTask task = requester.new RequestTask(null);
	        task.requester = requester;
	        task.execute(urlStr + "", "GET", "XML");
        }

        // Any earlier timer is cancelled before a new one is made, so repeated resumes do not
        // leave two running.
        if (refreshTimer != null) {
    		refreshTimer.cancel();
    	}
		// A daemon timer, so it does not keep the process alive; the first tick comes after 3000
		// ms, then one every 4000 ms.
		refreshTimer = new Timer(true);
		try {
		 refreshTimer.schedule(new TimerTask() {
				public void run() {
					 // The TimerTask runs on the timer's own thread, so it only sends message 1 to
					 // pagesHandler.
					 Message message = new Message();
					 message.what = 1;
					 pagesHandler.sendMessage(message);
				}
		 }, 3000, 4000);
		} catch (Exception e) {
		}
    }

    @Override
    public void onStart() {
        AppUtils.checkShowLog("TargetTypeTwoLevelsLP", "onStart");
    	super.onStart();
    }
    
    @Override
    public void onStop() {
        AppUtils.checkShowLog("TargetTypeTwoLevelsLP", "onStop");
    	super.onStop();
    }
    
    public final void buildCategoryButtons() {
    	// Only TAB pages have category buttons; displayLoadedData hides the container for SECTION
    	// pages.
    	if (listPage.displayType != DisplayType.TAB) {
    		return;
    	}
    	LinearLayout categoryContainer = (LinearLayout) contentView.findViewById(IdRes.category_container);
    	// Buttons are rebuilt from scratch on every call, which is how the highlight moves to the
    	// selected one.
    	categoryContainer.removeAllViews();
    	
        // count is zero when categoryMap is null; otherwise there is one button per category code.
        final int count = listPage.categoryMap == null ? 0 : listPage.categoryCodes.size();
        for (int i = 0; i < count; i++) {
        	Button button = new Button(appContext);
        	HashMap<String, CategoryItem> categories = listPage.categoryMap;
        	CategoryItem category = null;
        	if (categories != null && i >= 0 && i < listPage.categoryCodes.size()) {
        		category = categories.get(listPage.categoryCodes.get(i));
        	}
        	button.setText(category.name);
        	
        	// The selected category gets the selected background and black text; the others get
        	// the plain background and grey text.
        	if (i != selectedCategory) {
        		button.setBackgroundResource(DrawableRes.rectangle_button_bg);
        		button.setTextColor(0xFF666666); // #666666
        	} else {
        		button.setBackgroundResource(DrawableRes.selected_rectangle_button_bg);
        		button.setTextColor(0xFF000000);
        	}
        	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
        			ViewGroup.LayoutParams.WRAP_CONTENT);
        	button.setLayoutParams(params);
        	// The index is stored as a string tag and parsed back in the click handler.
        	button.setTag(String.valueOf(i));
        	button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int s = Integer.parseInt((String)v.getTag());
					// Tapping the button already selected does nothing. Otherwise the buttons are
					// rebuilt to move the highlight and the adapter is pointed at the new
					// category's articles.
					if (s != selectedCategory) {
						selectedCategory = s;
						buildCategoryButtons();
						TwoLevelTabAdapter adapter = TwoLevelsListFragment.this.listAdapter;
						List<ArticleItem> articles = listPage.getArticles(selectedCategory);
						List<ArticleItem> oldValues = adapter.values;
						if (oldValues != null) {
							oldValues.clear();
						}
						adapter.values = articles;
						TwoLevelsListFragment.this.listAdapter.notifyDataSetChanged();
					}
				}
        	});
        	categoryContainer.addView(button);
        }

	}

	@Override
	public void onResult(String url, boolean isOk) {
		// Callbacks whose url differs from listUrl are ignored.
		if (!url.equals(listUrl)) {
			return;
		}
		
		AppUtils.checkShowLog("TargetTypeTwoLevelsLP", "listDataGotten, isOk:" + isOk);
		// On failure the spinner is hidden and a no-network message shown; dataLoaded stays false,
		// so the next onResume fetches again.
		if (!isOk) {
			progressBar.setVisibility(View.GONE);
			AppUtils.showMessage(appContext, appContext.getString(StringResources.without_network));
			return;
		}
		dataLoaded = true;
		displayLoadedData();
	}
	
	public final void displayLoadedData() {
		AppUtils.checkShowLog("TargetTypeTwoLevelsLP", "displayLoadedData");
		if (progressBar != null) {
			progressBar = (ProgressBar)contentView.findViewById(IdRes.progress_bar);
		}
		// TAB reuses one adapter across reloads. SECTION builds its section views once per content view.
		if (listPage.displayType == DisplayType.TAB) {			
			mainListView.setVisibility(View.VISIBLE);
			sectionScrollView.setVisibility(View.GONE);
			buildCategoryButtons();
			// The adapter is made once, with the current category's articles; later category and
			// search changes swap its values instead.
			if (listAdapter == null) {
				AppUtils.checkShowLog("TargetTypeTwoLevelsLP", "set adapter");
				listAdapter = new TwoLevelTabAdapter(appContext, 
					listPage.fieldDefs, listPage.getArticles(selectedCategory));
			}
			mainListView.setAdapter(listAdapter);
			// A new click listener is set on each call; it reads selectedCategory at tap time.
			mainListView.setOnItemClickListener(new ListItemClickListener(this));
			progressBar.setVisibility(View.GONE);
		} else if (listPage.displayType == DisplayType.SECTION) {
			LinearLayout categoryContainer = (LinearLayout) contentView.findViewById(IdRes.category_container);
			categoryContainer.setVisibility(View.GONE);
			mainListView.setVisibility(View.GONE);
			sectionScrollView.setVisibility(View.VISIBLE);
			
			// Categories are gathered in categoryCodes order, so section i on screen matches
			// pagers.get(i).
			List<CategoryItem> categoryList = new ArrayList<CategoryItem>();
			for (int i = 0; i < listPage.categoryCodes.size(); i++) {
				categoryList.add(listPage.categoryMap.get(listPage.categoryCodes.get(i)));
			}
			sections = categoryList;
			double heightRatio = 0.38;
			// Pager height is 38% of the screen width, e.g. 1080 px wide gives round(410.4) = 410
			// px.
			int pagerHeight = (int) (Math.round(screenWidth * heightRatio));

			// density turns the dp sizes below into pixels, e.g. 44 dp at density 3 is 132 px.
			float scale = appContext.getResources().getDisplayMetrics().density;
			// Views are only built when pagers is null or shorter than the section list; after a
			// full build the sizes match, so redrawing cached data does not add the sections
			// again.
			if (pagers == null || pagers.size() < sections.size()) {
				if (pagers == null) {
					pagers = new ArrayList<ViewPager>();
				}
				
				for (int i = 0; i < sections.size(); i++) {	
					AppUtils.checkShowLog("TargetTypeTwoLevelsLP", "drawSectionPagedUI() -> category " + i);
					String title = sections.get(i).name;
					RelativeLayout titleRL = new RelativeLayout(appContext);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					titleRL.setLayoutParams(params);
					titleRL.setBackgroundColor(Color.parseColor("#FF000000"));
					titleRL.setPadding(5, 0, 0, 0);
				     
			        TextView titleTV = new TextView(appContext);
			        titleTV.setText(title);
			        titleTV.setTextColor(Color.parseColor("#FFFFFFFF"));
			        titleTV.setTextSize(17);
			         
			        // position this TextView
			        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			        params1.addRule(RelativeLayout.CENTER_VERTICAL);
			        titleTV.setLayoutParams(params1);
			        titleRL.addView(titleTV);
			            
			        // create 'More' button to be added to this RelativeLayout
			        final String sectionUrl = sections.get(i).url;
			        // The More control is only added for section URLs that start with "http", and
			        // it is given that URL through EarthButtonClickListener.
			        if (sectionUrl != null && sectionUrl.startsWith("http")) {
			        	boolean buttonAdded = false;
			        	// A text button is used only if the flag is on and the text resource is
			        	// not empty; otherwise the image button below is added instead.
			        	boolean useText = appContext.getResources().getBoolean(BoolResourceIds.use_two_levels_lp_section_url_text);
			        	if (useText) {
			        	    String buttonText = appContext.getResources().getString(StringResources.two_levels_lp_section_url_text);
			        	    if (buttonText.length() > 0) {
			        	    	Button moreButton = new Button(appContext);
			            	    moreButton.setText(buttonText);
					            RelativeLayout.LayoutParams moreBtnParams = new RelativeLayout.LayoutParams(
					                ViewGroup.LayoutParams.WRAP_CONTENT, (int)(scale*44));
					            moreBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					            moreBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
					            moreButton.setLayoutParams(moreBtnParams);
					            moreButton.setTextAppearance(appContext, android.R.style.TextAppearance_Medium);
					            moreButton.setBackgroundColor(Color.parseColor("#30FFFFFF"));
	        			        moreButton.setTextColor(Color.parseColor("#FFFFFFFF"));
					            moreButton.setOnClickListener(new EarthButtonClickListener(TwoLevelsListFragment.this, sectionUrl));
					            titleRL.addView(moreButton);
					            buttonAdded = true;
			        	    }
			        	}
			        	
			            if (!buttonAdded) {
			            	ImageButton moreButton = new ImageButton(appContext);
			            	moreButton.setImageDrawable(appContext.getResources().getDrawable(DrawableRes.btn_earth));
			            	 
				            RelativeLayout.LayoutParams moreBtnParams = new RelativeLayout.LayoutParams(
				                (int)(52*scale), (int)(44*scale));
				            moreBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				            moreBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
				            moreButton.setScaleType(ImageView.ScaleType.FIT_XY);
				            moreButton.setLayoutParams(moreBtnParams);
				            moreButton.setBackgroundColor(Color.parseColor("#00000000"));
				            moreButton.setOnClickListener(new EarthButtonClickListener(TwoLevelsListFragment.this, sectionUrl));
				            titleRL.addView(moreButton);
			            }
			        }
					sectionContainer.addView(titleRL);
					ViewPager pager = new ViewPager(appContext);
					// A FragmentStatePagerAdapter adds its page fragments into the pager by view
					// id, so each pager gets an id from 10000 to 89999.
					pager.setId(new Random().nextInt(80000) + 10000);
					pagers.add(pager);
					LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					pagerParams.height = pagerHeight;
					pager.setLayoutParams(pagerParams);
					
					CategoryItem category = listPage.categoryMap.get(sections.get(i).code);
					List<ArticleItem> sectionItems = new ArrayList<ArticleItem>();
			        for (int j = 0; j < category.articleIndexes.size(); j++) {
			        	// category.articleIndexes holds indexes into listPage.articles.
			        	sectionItems.add(listPage.articles.get(category.articleIndexes.get(j).intValue()));
			        }

					// The child fragment manager ties the article page fragments to this
					// fragment's lifecycle.
					FragmentManager fragmentManager = getChildFragmentManager();
					SectionPagerAdapter pagerAdapter = new SectionPagerAdapter(fragmentManager);
					pagerAdapter.items = sectionItems;
					pager.setAdapter(pagerAdapter);
					
					sectionContainer.addView(pager);
				}
				
			}
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Supplies one ArticlePageFragment per article in a section; items is set right after
	 * construction and getCount follows its size.
	 */
	public class SectionPagerAdapter extends FragmentStatePagerAdapter {
		public List<ArticleItem> items;

		public SectionPagerAdapter(FragmentManager fm) {
	      	super(fm);
	    }
		
		@Override
		public int getCount() {
			// A null items list counts as zero pages, so the pager shows nothing and auto-advance
			// skips it.
			return (items != null ? items.size() : 0);
		}

	    @Override
	    public Fragment getItem(int position) {
	    	ArticlePageFragment article = new ArticlePageFragment();

	    	// The same 38% height as the pager, so each page matches the pager's size.
	    	double heightRatio = 0.38;
			int pagerHeight = (int) (Math.round(screenWidth * heightRatio));
	    	
			article.width = screenWidth;
			article.height = pagerHeight;
	    	article.article = this.items.get(position);
	    	
	        return article;
	    }
	}

	/**
	 * Loading changes are not used; the progress bar is hidden in onResult and displayLoadedData
	 * instead.
	 */
	@Override
	public void onLoading(boolean isLoading) {
	}
}
