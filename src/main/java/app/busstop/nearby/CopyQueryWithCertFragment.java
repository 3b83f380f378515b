/*
 * A query page fragment that reads its login flag and title from its arguments in onCreate. In
 * onCreateView it clears the container, inflates the certificate query layout and sets the main
 * tab title. When no login is needed, the submit, clear and sample buttons get
 * SubmitClickListener2, ClearClickListener2 and SampleClickListener2, and each of these reads this
 * fragment's public fields. The first two only show a toast through hostContext. The sample
 * listener writes sampleUrl and title into this fragment's arguments and puts a target-type
 * fragment in place of this page, adding the change to the back stack. When login is needed no
 * button is wired.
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

public class CopyQueryWithCertFragment extends Fragment {

    public Bundle arguments;
    public View rootView;

    public Context hostContext;
    public String pageTitle;
    public UserSession userSession;
    public String title;
    public String sampleUrl;//範列
    public String needLogin;

    public CopyQueryWithCertFragment() {
        String studentUrl = AppUtils.studentClassApiUrl;
        String teacherUrl = AppUtils.teacherClassApiUrl;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.checkShowLog("AllCodeChinaCopyQueryWithCert依文書驗證號查詢", "onCreate");


        // The Bundle is kept in a field because SampleClickListener2 later writes into it and
        // passes the same Bundle on to the next fragment.
        arguments = this.getArguments();
        needLogin = arguments.getString(AppUtils.needLoginKey);
        //取得login
        pageTitle = arguments.getString(AppUtils.textKey);
        userSession = UserSession.getInstance();
        hostContext = this.getActivity();
        // The sample listener passes sampleUrl and title on as "targetUrl" and "text".
        sampleUrl = hostContext.getString(StringResources.all_code_china_copy_query_sample_1);
        title = "依文書驗證號查詢";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        container.removeAllViews();
        AppUtils.checkShowLog("AllCodeChinaCopyQueryWithCert", "onCreateView");


        rootView = inflater.inflate(LayoutRes.sef_searchpage_all_cod_china_copy_query_with_cert, container, false);

        MainTabActivity.updateTitle(pageTitle);


        // Only the exact string "true" requires login; null or any other value wires the three
        // buttons.
        if (needLogin == null || (!needLogin.equals("true"))) {
            AppUtils.checkShowLog("mydebug", "does't need to log in");
            //targettype do not need Login

            Button btnQuery = (Button) rootView.findViewById(IdRes.submit);//查詢鍵
            Button btnClear = (Button) rootView.findViewById(IdRes.clear);//清除鍵
            Button btnSample = (Button) rootView.findViewById(IdRes.sample);//範列鍵


            btnQuery.setOnClickListener(new SubmitClickListener2(this));
            btnClear.setOnClickListener(new ClearClickListener2(this));
            btnSample.setOnClickListener(new SampleClickListener2(this));

        } else {
            //targettype need check Login
            if (userSession != null && userSession.userId != null && userSession.getAccount() != null) {
                //User has login
                AppUtils.checkShowLog("mydebug", "user login OK");


            } else {
                //no user login


                AppUtils.checkShowLog("mydebug", "needs to log in");

            }
        }

        return rootView;
    }

}
