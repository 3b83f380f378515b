/*
 * Shows a web page for the current user in a WebView. onCreate reads the login flag and page title
 * from the fragment's arguments. onCreateView empties the container, inflates the web layout and
 * sets the main tab title. It then loads the page at once, unless login is required and no user is
 * signed in. In that case it shows a login dialog whose confirm callback loads the page through
 * reloadWebView. loadWebView builds the URL from one of two base URLs followed by the user id.
 */
package app.busstop.nearby;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.account.UserSession;
import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.StringResources;

import jaltetix.phone.gip.MainTabActivity;

public class TargetTypeFragment extends Fragment {
	public String baseUrlA=AppUtils.studentClassApiUrl;
	public String baseUrlB=AppUtils.teacherClassApiUrl;	

	
	public String pageUrl;
	public Context hostContext;
	
	public View rootView;
	public WebView webView;
	
	public String needLogin;
	public UserSession userSession;
	public String pageTitle;//from Bundle pass in
	
	/**
	 * Called from the login callback; it only runs loadWebView on the given fragment, so that
	 * fragment's rootView must already be inflated.
	 */
	public static void reloadWebView(TargetTypeFragment activity){
		activity.loadWebView();
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		AppUtils.checkShowLog("TargetTypeValnoVanStudentClass","onCreate");
		
		Bundle arguments=getArguments();
		// getArguments must not be null, because getString is called on it directly.
		needLogin=arguments.getString(AppUtils.needLoginKey);
		pageTitle=arguments.getString(AppUtils.textKey);
		
		userSession=UserSession.getInstance();
		hostContext=this.getActivity();
				
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		container.removeAllViews();
		AppUtils.checkShowLog("TargetTypeValnoVanStudentClass","onCreateView");
		
		rootView=inflater.inflate(LayoutRes.targettype_html, container, false);
		
		MainTabActivity.updateTitle(pageTitle);
		
		// Only the exact string "true" requires login; null or any other value loads the page
		// directly.
		if(needLogin==null||(!needLogin.equals("true"))){
			//targettype do not need Login
			AppUtils.checkShowLog("mydebug","does't need to log in");
			loadWebView();
		}else{
			// A session with a userId and an account counts as signed in. Otherwise the view is
			// returned while the dialog is still open, and the page loads only when onConfirm
			// fires.
			if(userSession!=null&&userSession.userId!=null&&userSession.getAccount()!=null){
				//User has login
				AppUtils.checkShowLog("mydebug","user login OK");
				loadWebView();
			}else{
				//no user login
				AppUtils.checkShowLog("mydebug","needs to log in");
				
				//targettype need Login
				AppUtils.showLoginDialog(this.getActivity(), new AppUtils.LoginCallback(){
					@Override
					public void onConfirm() {
						reloadWebView(TargetTypeFragment.this);
					}
				}, false , null);

			}			
		}
		
			
		return rootView;	
	}
	
	/**
	 * userId may be null on the no-login path; it is then treated as an empty id.
	 */
	public final void loadWebView(){
		String uid=userSession.userId==null?"":userSession.userId;
		
		// A trimmed id of exactly 8 characters selects baseUrlA, and any other length, including
		// the empty id, selects baseUrlB. The id is appended untrimmed. For example, "12345678"
		// gives baseUrlA followed by "12345678", and "" gives baseUrlB alone.
		if(uid.trim().length()==8){
			pageUrl=baseUrlA+uid;
		}else{
			pageUrl=baseUrlB+uid;
		}
		// The WebView is looked up and set up again on every call, so a reload resets its client
		// and settings before loading.
		webView=(WebView)rootView.findViewById(IdRes.web);
		webView.setWebViewClient(new WebPageClient(this));		
		WebSettings set=webView.getSettings();
		set.setJavaScriptEnabled(true);//啟用 java script		
		//網頁縮放
		set.setSupportZoom(true);//網頁縮放
		set.setBuiltInZoomControls(true);//開啟原生網頁縮放
		set.setUseWideViewPort(true);//螢幕大小自動調整
		set.setLoadWithOverviewMode(true);//開啟自適應
		
		AppUtils.checkShowLog("targetUrl",pageUrl);
		webView.loadUrl(pageUrl);

		if(pageUrl==null){
			CharSequence message=this.getResources().getText(StringResources.system_error_web_path_null);
			AppUtils.showMessage(this.getActivity(),  message);		
		}
	}
	

	
}
