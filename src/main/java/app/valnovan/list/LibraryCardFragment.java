/*
 * Library card screen: a greeting for the logged-in user, a button that opens a QR code page,
 * optional account switching and logout, and card text fetched from a server. onCreate reads the
 * title and login flag from the arguments. onCreateView then either builds the views with
 * setupViews or, when login is required and the session lacks an account or password, goes to
 * LoginFragment through openQrcodeOption. setupViews starts a DataSyncTask whose
 * LoginResultCallback later fills cardContentView.
 */
package app.valnovan.list;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.account.UserSession;
import app.common.AppUtils;
import app.common.R;
import app.request.DataSyncTask;
import app.util.StringUtils;

import jaltetix.phone.gip.MainTabActivity;

public class LibraryCardFragment extends Fragment {

	public String title; // 頁面Title
	public String needLogin; //是否需要登入
	public Button genQrcodeButton;
	public Button switchAccountButton;
	public LinearLayout logoutLayout;
	public UserSession userSession;
	public TextView userNameView;
	public TextView promptView;
	public TextView cardContentView;
	
	public ImageView logoImage; // Logo
	public View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			Bundle bundle = getArguments();
			// needLogin stays a string, and only the exact value "true" later forces the session
			// check.
			needLogin = bundle.getString(AppUtils.needLoginKey);
			title = bundle.getString(AppUtils.textKey);
			// Falls back to the "title" key when the text key is absent.
			if(title==null){
				title = bundle.getString("title");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_target_type_hy_lib_qrcode_option, container, false);
		AppUtils.setToolbarTitle(getActivity(), title, null);

		// 如果 userSession 沒有帳號或密碼，就前往登入頁面
		userSession = UserSession.getInstance();
		// When needLogin is null or holds any value other than "true", the views are built without
		// checking the session.
		if (needLogin != null && needLogin.equals("true")) {
			if (this.userSession != null && this.userSession.account != null
					&& this.userSession.getPassword() != null) {
				setupViews();
			} else {
				openQrcodeOption();
			}
		} else {
			setupViews();
		}
		return rootView;
	}

	/**
	 * Replaces this fragment with LoginFragment and hands it this fragment's own argument bundle
	 * with PREVIOUS_PAGE added, so the fragment must have arguments.
	 */
	public final void openQrcodeOption() {
		FragmentTransaction qrcodeOptionFT = getActivity().getSupportFragmentManager().beginTransaction();
		Bundle bundle = getArguments();
		bundle.putString("PREVIOUS_PAGE", "TargetTypeValnoVanQrcodeOption");
		Fragment fragment = new LoginFragment();
		fragment.setArguments(bundle);
		qrcodeOptionFT.replace(R.id.realtabcontent, fragment);
		qrcodeOptionFT.addToBackStack(null);
		qrcodeOptionFT.commit();
	}

	public final void setupViews() {
		userNameView = (TextView) rootView.findViewById(R.id.text_user_name);
		// Greets with the nickname when it is non-empty, otherwise with the name.
		String welcomeMessage = StringUtils.concat(
				!TextUtils.isEmpty(UserSession.getInstance().nickname) ? UserSession.getInstance().nickname : UserSession.getInstance().name,
				" 您好");
		userNameView.setText(welcomeMessage);

		promptView = (TextView) rootView.findViewById(R.id.text_qrcode_option_prompt);
		cardContentView = (TextView) rootView.findViewById(R.id.txt_library_card_content);
		logoImage = (ImageView) rootView.findViewById(R.id.logo);

        // The logo keeps its layout visibility unless the showMobileBorrowLogo resource is true.
        if(getResources().getBoolean(R.bool.showMobileBorrowLogo)) {
            logoImage.setVisibility(View.VISIBLE);
        }

		genQrcodeButton = (Button) rootView.findViewById(R.id.btn_gen_qrcode);
		genQrcodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = getArguments();
				// The QR page gets a limit of 600 seconds (10 × 60) plus the target type and the
				// "MyQRCode" module. These keys are put on the shared arguments bundle, so they
				// stay on it.
				bundle.putInt("timeLimitInSecond", 10 * 60);
				bundle.putString(AppUtils.targetTypeKey, AppUtils.valnovanType);
				bundle.putString(AppUtils.moduleKey, "MyQRCode");

				AppUtils.openFragment(getActivity(), bundle);
			}
		});
		switchAccountButton= (Button) rootView.findViewById(R.id.btn_switch_account);
		switchAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openQrcodeOption();
			}
		});
		logoutLayout = (LinearLayout) rootView.findViewById(R.id.logout_button_layout);
		logoutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog is shown and dismissed within the same click, around the
				// logout call, before MainTabActivity.onLogout runs.
				ProgressDialog loadingDialog = ProgressDialog.show(getActivity(), "登出中", "請稍後...");
				if(userSession!=null){
					userSession.logout();
				}
				loadingDialog.dismiss();
				MainTabActivity.onLogout();
			}
		});
		String libraryCardContentApi = getActivity().getResources().getString(R.string.library_card_txt_api);
		DataSyncTask iLoadTask = new DataSyncTask(getActivity(), null, libraryCardContentApi);
		// The callback gets the task itself so it can read the task's handler and success flag
		// when it reports.
		iLoadTask.listeners.add(new LoginResultCallback(this,iLoadTask));
		iLoadTask.execute();

		// do not show switch account button if disabled
		if(getActivity().getResources().getBoolean(R.bool.enableMultiAccountModule)) {
			// With the multi-account module enabled, logout, the switch button and the
			// multi-account prompt are shown. Otherwise both controls are hidden and the
			// single-account prompt is used.
			logoutLayout.setVisibility(View.VISIBLE);
			promptView.setText(getString(R.string.valnovan_qrcode_option_prompt_for_accounts));
			switchAccountButton.setVisibility(View.VISIBLE);
		}else{
			logoutLayout.setVisibility(View.GONE);
			promptView.setText(getString(R.string.valnovan_qrcode_option_prompt));
			switchAccountButton.setVisibility(View.GONE);
		}

	}

}
