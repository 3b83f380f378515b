/*
 * Shows a query page whose title and login requirement come from its arguments, and wires its
 * submit, clear and sample buttons to listener classes that read this fragment's public fields.
 * onCreate must run first, because it fills arguments, context, sampleUrl and sampleText, which
 * the listeners use. When the needLoginKey argument is the string "true", the view only logs
 * whether a session user exists and leaves the buttons without listeners. Any other value,
 * including a missing one, wires all three buttons.
 */
package app.busstop.nearby;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.StringResources;
import app.account.UserSession;
import jaltetix.phone.gip.MainTabActivity;

/**
 * @Class: ChinaCopyQueryFragment
 * @Notes: 尚未向海基會申辦文書驗證 依公證書字號查詢
 */
public class ChinaCopyQueryFragment extends Fragment {

    /**
     * Activity context captured in onCreate; the toast listeners show their messages through it.
     */
    public Context context;
    /**
     * Bundle received from the caller; SampleClickListener3 adds keys to it and hands this same
     * bundle to the next fragment.
     */
    public Bundle arguments;
    public View rootView;
    public String sampleUrl;
    public String sampleText;
    public String pageTitle;
    public String loginRequired;
    public UserSession userSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.checkShowLog("AllCodeChinaCopyQueryWithoutApply尚未向海基會申辦文書驗證 依公證書字號查詢", "onCreate");
        arguments = getArguments();
        // Arguments must be present, since calling getString on a null bundle throws here.
        loginRequired = arguments.getString(AppUtils.needLoginKey);
        pageTitle = arguments.getString(AppUtils.textKey);
        userSession = UserSession.getInstance();
        context = getActivity();
        // The sample link comes from a string resource, so context must already be set on the line
        // before.
        sampleUrl = context.getString(StringResources.all_code_china_copy_query_sample_2_1);
        sampleText = "依公證書字號查詢";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Empties the container before this page is inflated into it.
        container.removeAllViews();
        AppUtils.checkShowLog("AllCodeChinaCopyQueryWithoutApply", "onCreateView");

        rootView = inflater.inflate(LayoutRes.sef_searchpage_all_cod_china_copy_query_without_apply, container, false);
        MainTabActivity.updateTitle(pageTitle);
        // Only the exact lowercase string true counts; "TRUE" or a null value falls through to the
        // else branch, which wires the buttons.
        if (null != loginRequired && loginRequired.equals("true")) {
            // A user counts as logged in only when the session, its userData and its user id are
            // all non-null.
            if (userSession != null && userSession.userData != null && userSession.getUserId() != null) {
                AppUtils.checkShowLog("mydebug", "user login OK");
            } else {
                AppUtils.checkShowLog("mydebug", "needs to log in");
            }
        } else {
            AppUtils.checkShowLog("mydebug", "does't need to log in");
            Button button = (Button) rootView.findViewById(IdRes.submit);
            Button button2 = (Button) rootView.findViewById(IdRes.clear);
            Button button3 = (Button) rootView.findViewById(IdRes.sample);

            // 定義監聽器：定義元件監聽事件的程式碼。
            SubmitClickListener3 submitListener = new SubmitClickListener3(this);
            // 設定監聽器：定義監聽器後，一般會將監聽器物件透過 setXXXListener() 等相關名稱的方法設定給 UI 元件。
            button.setOnClickListener(submitListener);

            // 定義監聽器：定義元件監聽事件的程式碼。
            ClearClickListener3 clearListener = new ClearClickListener3(this);
            // 設定監聽器：定義監聽器後，一般會將監聽器物件透過 setXXXListener() 等相關名稱的方法設定給 UI 元件。
            button2.setOnClickListener(clearListener);
            // 定義監聽器：定義元件監聽事件的程式碼。
            SampleClickListener3 sampleListener = new SampleClickListener3(this);
            // 設定監聽器：定義監聽器後，一般會將監聽器物件透過 setXXXListener() 等相關名稱的方法設定給 UI 元件。
            button3.setOnClickListener(sampleListener);


        }

        return rootView;
    }
}
