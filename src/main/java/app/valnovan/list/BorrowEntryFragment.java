/*
 * Runs the self-service borrow entry screen. A book barcode is either typed into a dialog when the
 * camera is disabled or read by an external scanner app, and lookupBarcode then opens
 * LibraryAccountFragment with a barcode lookup request. onCreate reads the title, the login flag
 * and the camera flag, and setupViews needs the contentView that onCreateView inflates. When login
 * is required and the session holds no token, the screen is replaced by LoginFragment instead.
 * Every onCreateView also starts a DataSyncTask whose ApiResultCallback writes fetched text into
 * contentText, and onDestroy cancels that task if it is unfinished.
 */
package app.valnovan.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.AppUtils;
import app.common.BoolResourceIds;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.StringResources;
import app.request.DataSyncTask;
import app.account.UserSession;

import jaltetix.phone.gip.MainTabActivity;

public class BorrowEntryFragment extends PagedListFragment {
    /**
     * Package-private so ApiResultCallback can read its handler and succeeded flag once the
     * request finishes.
     */
    DataSyncTask apiTask;

    private Button scannerButton;

    /**
     * Read from a boolean resource in onCreate; true switches the scan button to a manual
     * barcode-entry dialog.
     */
    private boolean cameraDisabled;

    private TextView userNameText;

    private ImageView logoImage;

    private String title;

    /**
     * Compared with the string "true"; null or any other value means the screen needs no login.
     */
    private String needLogin;

    /**
     * Package-private so ApiResultCallback can fill it and make it visible.
     */
    TextView contentText;

    private UserSession session;

    private RelativeLayout mainLayout;

    @Override
    public void reloadData() {
        // Rebinds the scan button and refreshes the greeting from the current session.
        setupViews();
    }

    private void setupViews() {
        // Needs contentView already inflated by onCreateView.
        scannerButton = contentView.findViewById(IdRes.btn_scanner);
        scannerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cameraDisabled) {
                    LayoutInflater li = LayoutInflater.from(getActivity());
                    // Inflated with no parent, because the dialog supplies the window it is shown
                    // in.
                    View promptsView = li.inflate(LayoutRes.barcode_input_dialog, null);
                    final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setTitle("請輸入藏書條碼");
                    final EditText barcodeEdit = promptsView.findViewById(IdRes.edit_barcode);

                    dialog.setView(promptsView);
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "確認", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            final String barcodeNo = barcodeEdit.getText().toString();
                            // Empty input does not navigate; a toast asks for a barcode instead.
                            if (!TextUtils.isEmpty(barcodeNo)) {
                                lookupBarcode(barcodeNo);
                            }else{
                                Toast.makeText(getActivity(), "請輸入條碼", Toast.LENGTH_SHORT).show();
                            }
                            // The keyboard belongs to the dialog's window, so its decor view token
                            // is used to hide it, whatever was typed.
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);

                        }
                    });
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
                        }
                    });
                    dialog.show();
                } else {
                    // check whether the barcode scanner app is installed
                    boolean installed = false;
                    try {
                        // getPackageInfo throws NameNotFoundException when the scanner package is
                        // absent, which leaves installed false.
                        getActivity().getPackageManager().getPackageInfo("com.google.zxing.client.android", 0);
                        installed = true;
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    if (installed) {
                        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                        // The scan result comes back through onActivityResult under this same
                        // request code.
                        startActivityForResult(intent, AppUtils.loginRequestCode);
                    } else {
                        // With tryMarket true, the confirm button sends the user to the scanner's
                        // store page.
                        showMessageDialog("尚未下載掃描App", "請上Google Play下載條碼掃描器程式",
                                true);
                    }
                }
            }
        });

        //greeting message
        userNameText = contentView.findViewById(IdRes.text_user_name);

        // Looked up fresh on each call, so the greeting reflects a login made after onCreate.
        UserSession session = UserSession.getInstance();
        // The nickname is used when it is non-empty; for example, an empty nickname and account
        // A123 give "A123 您好".
        String hello = (!TextUtils.isEmpty(session.nickname) ?
                session.nickname : session.account) + " 您好";
        userNameText.setText(hello);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results under other request codes are ignored, as are scans that did not return
        // RESULT_OK.
        if (requestCode == AppUtils.loginRequestCode) {
            getActivity();

            if (resultCode == Activity.RESULT_OK) {
                final String contents = intent.getStringExtra("SCAN_RESULT");
                final String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

                contents.toString();
                // Code 39, Code 128 and ITF, matched case-insensitively, all go to the same
                // lookup; for example, QR_CODE falls through to the unsupported-format dialog.
                if (format.equalsIgnoreCase("CODE_39")) {
                    lookupBarcode(contents);
                } else if (format.equalsIgnoreCase("CODE_128")) {
                    lookupBarcode(contents);
                } else if (format.equalsIgnoreCase("ITF")) {
                    lookupBarcode(contents);
                } else {
                    // tryMarket is false, so confirming only closes the dialog.
                    showMessageDialog("讀取條碼號成功", "但格式" + format + "不支援",
                            false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set, since the title and needLogin come from them.
        Bundle args = getArguments();

        title = args.getString(AppUtils.textKey);
        args.getString(AppUtils.moduleKey);
        args.getString(AppUtils.methodKey);
        needLogin = args.getString(AppUtils.needLoginKey);

        session = UserSession.getInstance();
        cameraDisabled = getResources().getBoolean(BoolResourceIds.disableCamera);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is pushed to both the tab activity and the toolbar before the layout is built.
        MainTabActivity.updateTitle(title);
        AppUtils.setToolbarTitle(getActivity(), title, null);
        // Clears any views left in the container, because the new layout is inflated detached from
        // it.
        container.removeAllViews();

        contentView = inflater.inflate(LayoutRes.valnovan_borrow_entry, container, false);
        mainLayout = contentView.findViewById(IdRes.mainLayout);
        contentText = (TextView)contentView.findViewById(IdRes.txt_borrow_scanner_content);

        logoImage = (ImageView) contentView.findViewById(IdRes.logo);
        // The logo is forced visible only when the resource flag is set; otherwise it keeps the
        // layout's own visibility.
        if (getResources().getBoolean(BoolResourceIds.showMobileBorrowLogo)) {
            logoImage.setVisibility(View.VISIBLE);
        }

        if (needLogin != null && needLogin.equals("true")) {
            // A missing session, missing login info or missing login token all count as logged
            // out.
            if(session == null || session.loginInfo == null || session.getLoginToken()==null){
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // This fragment's own arguments bundle is reused, so LoginFragment gets the same
                // title and keys plus the PREVIOUS_PAGE marker.
                Bundle bundle = getArguments();
                bundle.putString("PREVIOUS_PAGE", "TargetTypeValnoVanQrcodeOption");
                LoginFragment loginFragment = new LoginFragment();
                loginFragment.setArguments(bundle);
                transaction.replace(IdRes.realtabcontent, loginFragment);
                // Placed on the back stack, so Back returns to this entry screen.
                transaction.addToBackStack(null);
                transaction.commit();
            }else {
                setupViews();
            }

        } else {
            setupViews();
        }
        // Runs in every branch, including the login redirect.
        String url = getActivity().getResources().getString(StringResources.borrow_book_txt_api);
        apiTask = new DataSyncTask(getActivity(), null, url);
        // The listener is attached before execute, so the success callback is in place when the
        // task completes.
        apiTask.addListener(new ApiResultCallback(this));
        apiTask.execute();

        return contentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A finished task is left as it is; one still pending or running is cancelled with
        // interruption allowed.
        if (apiTask != null && apiTask.getStatus() != AsyncTask.Status.FINISHED) {
            apiTask.cancel(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    void lookupBarcode(String barcodeNo) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // LibraryAccountFragment receives module, method and barcode both as separate keys and
        // combined in action, plus forBorrowDIY set to true.
        Fragment detailFragment = new LibraryAccountFragment();
        Bundle args = new Bundle();
        args.putString("text", title);
        args.putString("module", "ReaderOperationsModel");
        args.putString("method", "GetBookAndCheckCanLendUsingBarcode");
        args.putString("barcode", barcodeNo);
        args.putBoolean("forBorrowDIY", true);
        // For example, barcode 31234 gives
        // ReaderOperationsModel:GetBookAndCheckCanLendUsingBarcode&parameter=barcode:31234, with
        // the barcode appended as given.
        args.putString("action", "ReaderOperationsModel:GetBookAndCheckCanLendUsingBarcode&parameter=barcode:" + barcodeNo);
        detailFragment.setArguments(args);

        transaction.replace(IdRes.realtabcontent, detailFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // Added to the back stack, so Back leads from the lookup result to this screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shows a one-button dialog. With tryMarket true, the button opens the scanner app's store
     * listing, first through a market URI and then through the Play Store web address.
     */
    private void showMessageDialog(String title, String message, final boolean tryMarket) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (tryMarket) {
                    Intent intent = new Intent();
                    try {
                        // 嘗試使用Market頁面
                        Uri uri = Uri.parse("market://details?id=" + "com.google.zxing.client.android");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // 沒有Market，使用瀏覽器開啟
                        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + "com.google.zxing.client.android");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            }
        });
        builder.show();
    }

}
