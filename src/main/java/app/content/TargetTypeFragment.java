/*
 * Shows a web page inside a fragment, taking its address, title, login flag and background image
 * from the fragment arguments. onCreate reads and adjusts the address. onCreateView sets the title
 * and either loads the page at once or first asks the user to log in. initWebView does the loading
 * once rootView exists. The resulting web view is shared with the toolbar button listeners and the
 * menu item, which all move through its history.
 */
package app.content;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.StringResources;
import app.account.UserSession;
import app.menu.BaseFragment;

import jaltetix.phone.gip.MainTabActivity;

public class TargetTypeFragment extends BaseFragment {

	public View rootView;
	public String pageTitle;
	public String loginRequired;
	public String backgroundImage;
	public ProgressBar progressbar;
	public WebView webView;
	public String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.checkShowLog("TargetTypeUrl", "onCreate");
		Bundle bundle = getArguments();
		url = bundle.getString(AppUtils.targetUrlKey);
		// Addresses containing "icuitem" get the current language appended as an xlan parameter,
		// e.g. "...?id=5" with language "en" becomes "...?id=5&xlan=en". The parameter is joined
		// with "&", so it is meant to follow an existing query string.
		if(url != null && url.contains("icuitem"))
		{
			if(AppUtils.currentLanguage != null)
			{
				url = url + "&xlan=" + AppUtils.currentLanguage ;
			}
		}

		pageTitle = bundle.getString(AppUtils.textKey);
		loginRequired = bundle.getString(AppUtils.needLoginKey);
		backgroundImage = bundle.getString(AppUtils.themeBackgroundKey);

		// Without this, onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items added by other fragments, so only the single always-shown
		// back item remains; its id 1 is what onOptionsItemSelected matches.
		menu.clear();
		MenuItem item1 = menu.add(Menu.NONE, 1, 0, "上一頁");
		item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainTabActivity.updateTitle(pageTitle);
		AppUtils.setToolbarTitle(getActivity(), pageTitle, null);

		// Views already in the container are removed before this fragment's layout is inflated
		// into it.
		container.removeAllViews();

		rootView = inflater.inflate(LayoutRes.targettype_html, container, false);

		// Only the exact string "true" triggers the login check; null or any other value loads the
		// page directly.
		if(loginRequired != null && loginRequired.equals("true")) {
			UserSession session = UserSession.getInstance();
			// A missing session, account or password counts as logged out. The page is then loaded
			// only from the dialog's confirm callback, so webView stays unset until the user
			// confirms.
			if(session == null || session.account == null || session.getPassword() == null) {
				AppUtils.checkShowLog("TargetTypeUrl", "needs to log in");
				AppUtils.showLoginDialog(getActivity(), new AppUtils.LoginCallback() {

					@Override
					public void onConfirm() {
						TargetTypeFragment.this.initWebView();

					}
				}, false, null);
			} else {
				AppUtils.checkShowLog("TargetTypeUrl", "user login OK");
				this.initWebView();
			}
		} else {
			AppUtils.checkShowLog("TargetTypeUrl", "does't need to log in");
			this.initWebView();
		}
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false for every item, so normal menu processing still continues after the back
		// step.
		super.onOptionsItemSelected(item);

		final int menuId = item.getItemId();

		if(menuId == 1)
		{
			//webview goBack
			if(webView.canGoBack())
			{
				webView.goBack();
			}
		}
		return false;
	}

	/**
	 * Must run after onCreateView has inflated rootView, since every view lookup here goes through
	 * it. The toolbar stays visible only when the displayTool argument equals
	 * AppUtils.webviewWithToolbarKey; null or any other value hides it.
	 */
	public final void initWebView() {

		progressbar = (ProgressBar)rootView.findViewById(IdRes.progress_bar) ;
		progressbar.setVisibility(View.VISIBLE);

		boolean showToolbar = false;

		Bundle bundle = getArguments();
		String displayTool = bundle.getString(AppUtils.displayToolKey);
		if(displayTool != null && displayTool.equals(AppUtils.webviewWithToolbarKey))
		{
			showToolbar = true;
		}

		if(!showToolbar) {
			((LinearLayout)rootView.findViewById(IdRes.webToolbar)).setVisibility(View.GONE);
		}

		webView = (WebView)rootView.findViewById(IdRes.web);
		WebSettings webviewSetting = webView.getSettings(); 
		// JavaScript and DOM storage are enabled and zoom is allowed with built-in controls. Wide
		// view port combined with overview mode opens the page scaled to fit the screen width.
		webviewSetting.setJavaScriptEnabled(true);
		webviewSetting.setSupportZoom(true);
		webviewSetting.setBuiltInZoomControls(true);
		webviewSetting.setUseWideViewPort(true);
		webviewSetting.setLoadWithOverviewMode(true);
		webviewSetting.setDomStorageEnabled(true);

		AppUtils.checkShowLog("targetUrl", url);
		// Page events, downloads and chrome callbacks each go to a helper built with this
		// fragment.
		webView.setWebViewClient(new ArticleWebViewClient(this));
		webView.setDownloadListener(new ArticleDownloadListener(this));
		webView.setWebChromeClient(new ArticleChromeClient(this));

		webView.loadUrl(url);

		// A null address also shows an error message to the user.
		if(url == null)
		{
			AppUtils.showMessage(getActivity(), getResources().getText(
					StringResources.system_error_web_path_null));
		}

		if(backgroundImage != null)
		{
			backgroundImage.length();
		}

		ImageView backBtn = (ImageView)rootView.findViewById(IdRes.imgWebviewPrevPage);
		ImageView forwardBtn = (ImageView)rootView.findViewById(IdRes.imgWebviewNextPage);
		ImageView refreshBtn = (ImageView)rootView.findViewById(IdRes.imgWebviewRefresh);

		// setAlpha takes 0 to 255, so 150 draws the three toolbar icons at about 59% opacity.
		backBtn.setAlpha(150);
		forwardBtn.setAlpha(150);
		refreshBtn.setAlpha(150);
		backBtn.setOnClickListener(new BackButtonListener(this));
		forwardBtn.setOnClickListener(new ForwardClickListener(this));
		refreshBtn.setOnClickListener(new ReloadClickListener(this));

		// The background is set only when an image name was given, loadDrawable returns a
		// drawable, and the layout has an iv_background view.
		if(this.backgroundImage != null)
		{
			Drawable bgDrawable = AppUtils.loadDrawable(getActivity(), this.backgroundImage);
			if(bgDrawable != null)
			{
				View mView = rootView.findViewById(IdRes.iv_background);
				String bgViewText = "bgView = " + mView;
				if(mView != null) {
					((ImageView)mView).setImageDrawable(bgDrawable);
				}
			}
		}
	}

    
}
