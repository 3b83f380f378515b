/*
 * A query page fragment. In onCreate it reads its login flag and page title from its arguments; in
 * onCreateView it empties the container, inflates the query layout and sets the main tab title.
 * The submit, clear and sample buttons get listeners, each given this fragment, only when no login
 * is needed. When login is needed, the view is returned with no button wired, and the session
 * check changes only which log line is written.
 */
package app.busstop.nearby;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.account.UserSession;
import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.StringResources;

import jaltetix.phone.gip.MainTabActivity;

public class CopyQueryFragment  extends Fragment{

	public Bundle arguments;
	public View rootView;
	public Context hostContext;
	public String pageTitle;
	public UserSession userSession;
	public String title;
	public String sampleUrl;
	public String needLogin;

	public CopyQueryFragment(){
		String studentUrl=AppUtils.studentClassApiUrl;
		String teacherUrl=AppUtils.teacherClassApiUrl;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		AppUtils.checkShowLog("AllCodeChinaCopyQuery"+"依文書驗證號查詢","onCreate");
		//AllCodeChinaCopyQuery依文書驗證號查詢
		
		arguments=this.getArguments();			
		// getArguments must not be null here, because getString is called on the result directly;
		// a fragment created without arguments throws.
		needLogin=arguments.getString(AppUtils.needLoginKey);
		pageTitle=arguments.getString(AppUtils.textKey);
		userSession=UserSession.getInstance();
		hostContext = this.getActivity();
		// The attached activity serves as the context, so it must already be attached, which holds
		// once onCreate runs.
		sampleUrl=hostContext.getString(StringResources.all_code_china_copy_query_sample_2_1);
        title="依公證書字號查詢";

		

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Removes the views already in the container before the new layout is inflated without
		// being attached to it.
		container.removeAllViews();
		AppUtils.checkShowLog("AllCodeChinaCopyQuery"+"公證書字號查詢","onCreateView");
		
		rootView=inflater.inflate(LayoutRes.sef_searchpage_all_cod_china_copy_query,container,false);

		
		MainTabActivity.updateTitle(pageTitle);
		
		// Only the exact string "true" requires login; null, "TRUE" or any other value wires the
		// buttons.
		if(needLogin==null||(!needLogin.equals("true"))){
			AppUtils.checkShowLog("mydebug","does't need to log in");
			//targettype do not need Login

			Button btnQuery=(Button)rootView.findViewById(IdRes.submit);//查詢鍵			
			Button btnClear=(Button)rootView.findViewById(IdRes.clear);//清除鍵
			Button btnSample=(Button)rootView.findViewById(IdRes.sample);//範列鍵
						
			
			btnQuery.setOnClickListener(new SubmitClickListener(this));
			btnClear.setOnClickListener(new ClearClickListener(this));
			btnSample.setOnClickListener(new SampleClickListener(this));
			
		}else{
			if(userSession!=null&&userSession.userId!=null&&userSession.getAccount()!=null){
				//User has login
				AppUtils.checkShowLog("mydebug","user login OK");
				
				

				
			}else{
				//no user login

				
				AppUtils.checkShowLog("mydebug","needs to log in");
			}			
		}
		
		return rootView;
	}
}
