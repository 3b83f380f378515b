/*
 * Shows the reader account screen: a login form with optional saved credentials, plus a panel for
 * applying for a library card. onCreate sets the server action fields, and onCreateView inflates
 * the layout and wires the login, apply, forget-password and clear buttons to their listeners.
 * onCreateView also refills the form from a saved credential file when one exists. When the shared
 * UserSession already holds a password, the form is hidden and reloadData runs at once. The
 * fragment's two tasks are cancelled on stop and on destroy.
 */
package app.valnovan.list;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.DrawableRes;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.StringResources;
import app.request.DataSyncTask;
import app.request.LoginTask;

import lib.common.io.storage.StorageUtils;

import app.account.UserSession;

import java.io.File;

public class UserInfoFragment extends BaseAccountFragment {

    public String sourceType;
    public String sourceValue;
    public LoginTask userInfoTask;//讀者資訊查詢
    public DataSyncTask applyTask;

    public UserInfoFragment() {
    }

    /**
     * The name and full path of the credential file inside the app's private files directory, set
     * in onCreateView.
     */
    public String tempFileName;
    public String tempFilePath;
    public String savedAccount;
    public String savedPassword;
    public RelativeLayout loginPageLayout, applyPageLayout;
    public TextView applyInfoText;
    public CheckBox keepPasswordBox;
    public RelativeLayout libraryLoginLayout;
    public Button applyButton;
    public ScrollView userInfoScroll;

    /**
     * Cancels only tasks that exist and have not finished. It is called from both onStop and
     * onDestroy.
     */
    private void cancelTasks() {
        if(applyTask != null && applyTask.getStatus() != AsyncTask.Status.FINISHED) {
            applyTask.cancel(true);
        }
        if(userInfoTask != null && userInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            userInfoTask.cancel(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = this.getArguments();
        sourceType = b.getString(AppUtils.moduleKey);
        sourceValue = b.getString(AppUtils.methodKey);
        String logoImage = b.getString(AppUtils.logoImageKey);

        // These inherited fields fix this screen's server call to ReaderInfoModel's
        // userInfoFunctions, whatever the arguments read above hold.
        action = "ReaderInfoModel" + ":" + "userInfoFunctions";
        method = "userInfoFunctions";
        module = "ReaderInfoModel";
    }

    /**
     * Left empty, so this screen adds no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        cancelTasks();
    }

    @Override
    public void onStop(){
        super.onStop();
        cancelTasks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //setup toolbar title
        AppUtils.setToolbarTitle(this.getActivity(), name, null);
        // Clears whatever the container already shows. This line requires a non-null container.
        container.removeAllViews();
        userSession = UserSession.getInstance();

        contentView = inflater.inflate(LayoutRes.valnovan_user_info_function, container, false);
        userInfoScroll = (ScrollView)contentView.findViewById(IdRes.user_info_layout);
        libraryLoginLayout = (RelativeLayout)contentView.findViewById(IdRes.lp_valnovan_layout);
        loginPageLayout = (RelativeLayout)contentView.findViewById(IdRes.loginPageLayout);
        applyPageLayout = (RelativeLayout)contentView.findViewById(IdRes.applyPageLayout);
        applyInfoText = (TextView)contentView.findViewById(IdRes.applyInfoContent);
        applyInfoText.setMovementMethod(new ScrollingMovementMethod());
        applyButton = (Button)contentView.findViewById(IdRes.applyBtn);

        // The apply button is hidden only when the resource reads "false", ignoring case. Any
        // other value keeps the button visible.
        if(getActivity() != null && getActivity().getResources().getString(StringResources.show_online_apply_card).equalsIgnoreCase("false")){
            applyButton.setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView)contentView.findViewById(IdRes.logoImageView);
        imageView.setBackgroundResource(DrawableRes.logo_name);

        Button applybutton = (Button)contentView.findViewById(IdRes.applyBtn);
        applybutton.setOnClickListener(new VisibilitySwitchListener(this));

        Button loginBtn = (Button)contentView.findViewById(IdRes.loginBtn);
        loginBtn.setOnClickListener(new AccountLoginListener(this));

        Button applyAgreeButton = (Button)contentView.findViewById(IdRes.applyAgreeBtn);
        applyAgreeButton.setOnClickListener(new ApplyAgreeClickListener(this));

        Button applyCancelButton = (Button)contentView.findViewById(IdRes.applyCancelBtn);
        applyCancelButton.setOnClickListener(new ApplyCancelClickListener(this));


        tempFileName = "tmp.data";
        tempFilePath = getActivity().getFilesDir().getAbsolutePath() + "/" + tempFileName;
        keepPasswordBox = (CheckBox)contentView.findViewById(IdRes.keepCb);

        //判斷是否有紀錄密碼檔案
        File tmpFile = new File(tempFilePath);
        // The decoded file is expected to read "account,password": the first part fills the
        // account field and the second fills the password field. With no comma, the account is
        // filled and indexing the password throws. The catch prints that exception, so the keep
        // box stays unchecked.
        if (tmpFile.exists()) {
            byte[] readin = StorageUtils.readFile(tmpFile);
            try {
                String decoded = new String (StorageUtils.decode(readin));
                String[] splitted = decoded.split(",");
                EditText mAccount = (EditText)contentView.findViewById(IdRes.account);
                mAccount.setText(splitted[0]);
                EditText mPw = (EditText)contentView.findViewById(IdRes.pw);
                mPw.setText(splitted[1]);
                //manually check the keep password box
                keepPasswordBox.setChecked(true);

            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        String url = getActivity().getString(StringResources.website_forget_pw);
        // The forgot-password link is shown only when its URL resource is non-empty.
        if(url!=null&&url.length()>0) {
            TextView t = (TextView) contentView.findViewById(IdRes.forgetPW);
            t.setVisibility(View.VISIBLE);
            t.setOnClickListener(new ForgetPasswordClickListener(this));
        }

        Button btn = (Button)contentView.findViewById(IdRes.cancelBtn);
        // The clear button may be absent from the layout, hence the null check.
        if(btn != null) {
            btn.setOnClickListener(new ClearFieldsClickListener(this));
        }

        // if account is preset , then login directly.
        if(userSession != null && userSession.getPassword() != null){
            // Swaps the form for the login layout before reloading, so the stored session is used
            // without any user input.
            userInfoScroll.setVisibility(View.GONE);
            libraryLoginLayout.setVisibility(View.VISIBLE);
            this.reloadData();
        }

        return contentView;
    }

}
