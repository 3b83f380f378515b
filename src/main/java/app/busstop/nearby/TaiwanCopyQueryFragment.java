/*
 * Shows a query page with a submit button, a clear button and five sample buttons. onCreate reads
 * a login flag and a page title from the arguments, takes the user session, and loads five sample
 * URLs from string resources. onCreateView inflates the layout, sets the page title through
 * MainTabActivity and attaches a listener to each button. The listeners are skipped when the page
 * requires login and no user is signed in.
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

public class TaiwanCopyQueryFragment extends Fragment {
    public View rootView;
    public String sample1Url;
    public String sample2Url;
    public String sample3Url;
    public String sample4Url;
    public String sample5Url;

    public String loginRequired;
    public String selectedSampleUrl;public String pageTitle;public String searchTitle;
    public UserSession session;
    public Context context;
    public Bundle arguments;

    public TaiwanCopyQueryFragment() {
        String studentClassApiUrl = AppUtils.studentClassApiUrl;
        String teacherClassApiUrl = AppUtils.teacherClassApiUrl;
    }

    /**
     * arguments must be set before this runs, since getString is called on it without a null
     * check; getActivity must also be non-null for the resource lookups.
     */
    @Override public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        AppUtils.checkShowLog("AllCodeTWCopyQuery台灣公認證書", "onCreate");

        arguments = this.getArguments();
        // A missing key gives null, which onCreateView treats the same as no login required.
        loginRequired = arguments.getString(AppUtils.needLoginKey);
        pageTitle= arguments.getString(AppUtils.textKey);
        // Only the session reference is taken here; its account and user are checked later, in
        // onCreateView.
        session = UserSession.getInstance();



        context = getActivity();
        sample1Url = context.getString(StringResources.all_code_china_copy_query_sample_3_1);
        sample2Url = context.getString(StringResources.all_code_china_copy_query_sample_3_2);
        sample3Url = context.getString(StringResources.all_code_china_copy_query_sample_3_3);
        sample4Url = context.getString(StringResources.all_code_china_copy_query_sample_3_4);
        sample5Url = context.getString(StringResources.all_code_china_copy_query_sample_3_5);
        searchTitle = "依公證書字號查詢";
    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Clears the container before inflating, so only this page's view stays in it.
        container.removeAllViews();
        AppUtils.checkShowLog("AllCodeTWCopyQuery", "onCreateView");
        rootView = inflater.inflate(LayoutRes.sef_searchpage_all_cod_tw_copy_query, container, false);

        MainTabActivity.updateTitle(pageTitle);

        // Only the exact string "true" turns on the login branch. On that branch the listeners are
        // attached only when a user is signed in.
        boolean attachListeners = true;
        if (this.loginRequired!=null && this.loginRequired.equals("true") ){
             // A missing session, account or user all count as signed out; the buttons are then
             // left without listeners from this code.
             if (session==null || session.account==null || session.getUser()==null){
                 AppUtils.checkShowLog("mydebug","needs to log in");
                 attachListeners = false;
             }else{
                 AppUtils.checkShowLog("mydebug","user login OK");
             }
        }else{
            AppUtils.checkShowLog("mydebug","does't need to log in");
        }
        if (attachListeners) {
            Button submit = (Button) rootView.findViewById(IdRes.submit);
            Button clear  = (Button) rootView.findViewById(IdRes.clear);
            Button sample1 = (Button)rootView.findViewById(IdRes.sample1);
            Button sample2 = (Button)rootView.findViewById(IdRes.sample2);
            Button sample3 = (Button)rootView.findViewById(IdRes.sample3);
            Button sample4 = (Button)rootView.findViewById(IdRes.sample4);
            Button sample5 = (Button)rootView.findViewById(IdRes.sample5);

            // Every listener gets this fragment, so it can read public fields such as the sample
            // URLs and rootView.
            submit.setOnClickListener(new UnitSubmitClickListener(this));

            clear.setOnClickListener(new ClearButtonListener(this));

            sample1.setOnClickListener(new Sample1ClickListener(this));
            sample2.setOnClickListener(new Sample2ClickListener(this));
            sample3.setOnClickListener(new Sample3ClickListener(this));
            sample4.setOnClickListener(new Sample4ClickListener(this));
            sample5.setOnClickListener(new Sample5ClickListener(this));
        }
        return rootView;
    }
}
