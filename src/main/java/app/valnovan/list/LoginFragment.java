/*
 * Builds and runs a login screen. onCreate reads arguments and two feature flags, and onCreateView
 * inflates the layout, fills hints and texts from the application's login strings, restores a
 * saved account and password from a file, wires the buttons to listener classes, and loads saved
 * accounts from shared preferences into a RecyclerView. The account field may show a masked form
 * of the account while accountId keeps the raw value; maskAccount and the inputHiddenCodeOption
 * resource decide which is shown. Choosing a row in the account list copies that account into the
 * form and moves focus to the password field. An unfinished LoginTask is cancelled when the
 * fragment stops or is destroyed.
 */
package app.valnovan.list;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.common.BoolResourceIds;
import app.common.ColorRes;
import app.common.IdRes;
import app.common.IntResourceIds;
import app.common.LayoutRes;
import app.common.StringResources;
import app.model2.Account;
import app.request.LoginTask;
import app.ui.helpers.ByteEncoder;
import app.account.UserSession;
import lib.common.io.storage.StorageUtils;

import jaltetix.phone.gip.GipApplication;
import jaltetix.phone.gip.MainTabActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    public LinearLayout loginSection, accountEventSection, pickAccountSection;
    public TextView loginDescription;
    public EditText accountEdit, pwdEdit;
    public Button forgetPwdButton;
    public View rootView;
    public Bundle arguments;
    public String pageTag, previousPage;
    public LoginCallback callback;
    public Button loginButton, cancelButton, selectAccountButton, addAccountButton;
    /**
     * Read from the arguments, and false when absent.
     */
    public boolean backHome;
    /**
     * Accounts read from the use_statements preferences and sorted; rebuilt in each onCreateView.
     */
    public List<Account> statements;
    /**
     * Accounts read from the nickname preferences and shown by accountAdapter; cleared and
     * reloaded in each onCreateView.
     */
    public List<Account> accounts;
    /**
     * Reset to empty at the start of onCreateView, then filled from the saved login file when it
     * can be read.
     */
    public String password, account;
    public RecyclerView accountList;
    public AccountAdapter accountAdapter;
    /**
     * accountId keeps the unmasked account, because accountEdit may hold a masked copy; a
     * non-empty pendingAccount is applied to both on the next onResume.
     */
    public String accountId, pendingAccount;
    /**
     * Cancelled in onStop and onDestroy if it has not finished.
     */
    public LoginTask loginTask;
    /**
     * Read from boolean resources in onCreate; they decide whether the account-event and apply
     * sections are shown.
     */
    public boolean multiAccountEnabled, applyEnabled;
    public LinearLayout applySection;
    public Switch saveAccountSwitch;
    /**
     * Set back to false when an account is picked from the list.
     */
    public boolean pickerShowing = false;
    public static boolean debugMode = false;
    public static boolean loginOK = false;

    public static void showInfo(LoginFragment fragment) {
        fragment.showInfoDialog();
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever field has focus.
     */
    public static void hideKeyboard(LoginFragment fragment) {
        ((InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(fragment.getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * popBackStack only queues a pop, so the count read at each check does not drop during the
     * loop, and one pop is requested per back-stack entry.
     */
    public static void clearBackStack(LoginFragment fragment) {
        for (int i = 0; i < fragment.getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
            fragment.getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, backHome stays false and pageTag and previousPage stay null.
        if (getArguments() != null) {
            arguments = getArguments();

            backHome = arguments.getBoolean("backHome", false);
            pageTag = getArguments().getString(AppUtils.textKey);
            previousPage = getArguments().getString("PREVIOUS_PAGE");
            arguments.toString();
        }

        multiAccountEnabled = getActivity().getResources().getBoolean(BoolResourceIds.enableMultiAccountModule);
        applyEnabled = getActivity().getResources().getBoolean(BoolResourceIds.enableApplySection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(LayoutRes.fragment_target_type_hy_lib_login, container, false);

        AppUtils.setToolbarTitle(this.getActivity(), "使用者登入", null);

        // The navigation icon is cleared only when the action bar, the shared toolbar and the
        // drawer toggle all exist; the cast expects a MainTabActivity host.
        MainTabActivity activity = (MainTabActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            Toolbar toolbar = MainTabActivity.toolbar;
            if (toolbar != null && activity.drawerToggle != null) {
                toolbar.setNavigationIcon(null);
            }
        }

        MainTabActivity.setExitButtonEnabled(true);

        loginSection = (LinearLayout) rootView.findViewById(IdRes.linear_login_section);
        accountEventSection = (LinearLayout) rootView.findViewById(IdRes.linear_account_event_section);
        pickAccountSection = (LinearLayout) rootView.findViewById(IdRes.linear_pick_account_section);

        accountEdit = (EditText) rootView.findViewById(IdRes.edit_account);
        pwdEdit = (EditText) rootView.findViewById(IdRes.edit_pwd);

        loginDescription = (TextView) rootView.findViewById(IdRes.text_login_description);

        saveAccountSwitch = (Switch) rootView.findViewById(IdRes.switch_save_account);

        accountList = (RecyclerView) rootView.findViewById(IdRes.rcl_accounts);

        forgetPwdButton = (Button) rootView.findViewById(IdRes.text_forget_pwd);

        // Hints and texts are looked up by key in the application's login strings, not in layout
        // resources.
        accountEdit.setHint(GipApplication.instance.getLoginString("webpac.AppLogin.idHint"));
        pwdEdit.setHint(GipApplication.instance.getLoginString("webpac.AppLogin.pwdHint"));
        forgetPwdButton.setText(GipApplication.instance.getLoginString("webpac.AppLogin.btnLink.Message"));
        loginDescription.setText(GipApplication.instance.getLoginString("webpac.AppLogin.Message"));

        // The description uses its own custom color only when this flag is set; otherwise it takes
        // the navigation bar color.
        if (getResources().getBoolean(BoolResourceIds.enableLoginDescriptionCustomColor)) {
            loginDescription.setTextColor(getResources().getColor(ColorRes.custom_login_description_color));
        } else {
            loginDescription.setTextColor(getResources().getColor(ColorRes.custom_navigation_bar_color));
        }

        // Shown only when enabled; otherwise the button keeps the visibility set in the layout.
        if (this.getActivity().getResources().getBoolean(BoolResourceIds.enableForgetPwd)) {
            forgetPwdButton.setVisibility(View.VISIBLE);
        }

        forgetPwdButton.setOnClickListener(new ForgetPasswordClickListener(this));

        // Reset before the file check, so both stay empty when no saved file exists.
        account = "";

        password = "";

        //帶入先前儲存過的帳號密碼
        File storageDir = this.getActivity().getFilesDir();
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // The saved login is one file holding the account and the password joined by a comma,
        // passed through StorageUtils.decode before it is split.
        String fileName = storageDir.getAbsolutePath() + "/tmp.data";
        File file = new File(fileName);

        if (file.exists()) {
            byte[] dataLogin = StorageUtils.readFile(file);
            try {
                // A comma inside the account or password shifts the parts. Text without a comma
                // makes reading tmpData[1] throw, and the catch only prints the stack trace, so
                // the fields stay unfilled although account may already hold the first part.
                String[] tmpData = new String(StorageUtils.decode(dataLogin)).split(",");
                account = tmpData[0];
                password = tmpData[1];

                // accountId gets the raw account while the field shows the masked form; the switch
                // is turned on to match the saved login, and focus goes to the password.
                accountId = account;

                accountEdit.setText(maskAccount(account));
                pwdEdit.setText(password);
                saveAccountSwitch.setChecked(true);
                focusField(1);
            } catch (Exception e) {
                e.getLocalizedMessage();
                e.printStackTrace();
            }
        } else {
            // Without a saved login file, the account field takes focus first.
            focusField(0);
        }

        // Option 2 turns both fields into password input. Any other option instead attaches
        // FieldFocusListener to the account field.
        if (this.getActivity().getResources().getInteger(IntResourceIds.inputHiddenCodeOption) == 2) {
            accountEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            accountEdit.setOnFocusChangeListener(new FieldFocusListener(this));
        }

        // Each button hands its click to a listener object that holds this fragment.
        selectAccountButton = (Button) rootView.findViewById(IdRes.btn_select_account);
        selectAccountButton.setOnClickListener(new AccountToggleClickListener(this));

        addAccountButton = (Button) rootView.findViewById(IdRes.btn_add_account);
        addAccountButton.setOnClickListener(new OpenRecordListClickListener(this));

        cancelButton = (Button) rootView.findViewById(IdRes.btn_cancel_login);
        cancelButton.setOnClickListener(new BackButtonListener(this));

        loginButton = (Button) rootView.findViewById(IdRes.btn_login);
        loginButton.setOnClickListener(new LoginSubmitListener(this));

        applySection = (LinearLayout) rootView.findViewById(IdRes.linear_apply_section);
        applySection.setOnClickListener(new OpenFragmentListener2(this));

        // The two optional sections appear only when their flags are on; otherwise they keep their
        // layout visibility.
        if (multiAccountEnabled) {
            accountEventSection.setVisibility(View.VISIBLE);
        }

        if (applyEnabled) {
            applySection.setVisibility(View.VISIBLE);
        }

        // 首次執行時將暱稱資料重新編碼後儲存
        SharedPreferences nicknamePrefs = this.getActivity().getSharedPreferences("jaltetix.phone.valnovan.nicknames", Context.MODE_PRIVATE);
        // The flag defaults to true, so the rewrite runs on the first pass. It is set to false
        // only after the encoded nicknames are committed, so a JSONException leaves it true and
        // the rewrite runs again next time.
        boolean isFirstTimeEncode = nicknamePrefs.getBoolean("isFirstTimeEncode", true);
        if (isFirstTimeEncode) {

            try {

                // Each key and value of the nicknames object is encoded with StorageUtils and then
                // ByteEncoder into a new object that replaces the old one; values must be strings
                // because each is cast to String.
                String nicknamesJSON = nicknamePrefs.getString("nicknames", new JSONObject().toString());
                JSONObject jsonObject = new JSONObject(nicknamesJSON);
                Iterator<String> keys = jsonObject.keys();
                Map encodedMap = new HashMap();

                while (keys.hasNext()) {
                    String key = keys.next();
                    String text = (String) jsonObject.get(key);

                    String encodedKey = new String(ByteEncoder.encode(StorageUtils.encode(key.getBytes())));
                    String encodedValue = new String(ByteEncoder.encode(StorageUtils.encode(text.getBytes())));
                    encodedMap.put(encodedKey, encodedValue);
                }

                JSONObject encodedJsonObject = new JSONObject(encodedMap);
                String encodedString = encodedJsonObject.toString();

                SharedPreferences.Editor nicknamePrefsEditor = nicknamePrefs.edit();
                nicknamePrefsEditor.putString("nicknames", encodedString);
                nicknamePrefsEditor.commit();


                // Cleared only after the encoded nicknames are committed, so the flag is not
                // marked done while the old text is still stored.
                nicknamePrefsEditor.putBoolean("isFirstTimeEncode", false);
                nicknamePrefsEditor.commit();

            } catch (JSONException e) {

                e.toString();
            }
        }

        // 讀取已儲存的帳號資料
        {

            accountList = (RecyclerView) rootView.findViewById(IdRes.rcl_accounts);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            accountList.setLayoutManager(linearLayoutManager);
            // The adapter's constructor ignores its argument, and the adapter reads this
            // fragment's accounts list directly; its listener is set before any row can be tapped.
            accountAdapter = new AccountAdapter(null);
            accountList.setAdapter(accountAdapter);

            accountAdapter.listener = new AccountListenerAdapter(this);

            if (accounts == null) {
                accounts = new ArrayList<Account>();
            }

            // Cleared before loading, so recreating the view does not add the saved accounts
            // twice.
            accounts.clear();

            SharedPreferences perf = this.getActivity().getSharedPreferences("jaltetix.phone.valnovan.nicknames", Context.MODE_PRIVATE);

            if (perf != null) {

                try {

                    // accountItems holds a JSON object whose values are account objects; the keys
                    // themselves are not used. An empty object is the default when nothing is
                    // saved.
                    String jsonStr = perf.getString("accountItems", new JSONObject().toString());
                    JSONObject json = new JSONObject(jsonStr);
                    Iterator<String> jsonKeyArray = json.keys();

                    while(jsonKeyArray.hasNext()) {

                        String jsonKey = jsonKeyArray.next();
                        JSONObject item = (JSONObject) json.get(jsonKey);

                        Account account = new Account(item);

                        accounts.add(account);
                    }
                }
                catch (JSONException e) {

                    // On a JSONException, the accounts read so far are kept and the rest are
                    // skipped.
                    e.toString();
                }
            }

            // Sorting uses Account's natural order, so the list order does not depend on the JSON
            // key order.
            Collections.sort(accounts);
        }

        // 讀取 use_statements 中的帳號資料
        {
            // Same steps as above, but reading the use_statements preferences into statements.
            if (statements == null) {
                statements = new ArrayList<Account>();
            }

            statements.clear();

            SharedPreferences perf = this.getActivity().getSharedPreferences("jaltetix.phone.valnovan.use_statements", Context.MODE_PRIVATE);

            if (perf != null) {

                try {

                    String jsonStr = perf.getString("accountItems", new JSONObject().toString());
                    JSONObject json = new JSONObject(jsonStr);

                    Iterator<String> jsonKeyArray = json.keys();

                    while(jsonKeyArray.hasNext()) {

                        String jsonKey = jsonKeyArray.next();
                        JSONObject item = (JSONObject) json.get(jsonKey);

                        Account account = new Account(item);

                        statements.add(account);
                    }
                }
                catch (JSONException e) {

                    e.toString();
                }
            }

            Collections.sort(statements);
        }

        // Tells the adapter to redraw, since accounts was refilled after the adapter was attached.
        accountAdapter.notifyDataSetChanged();

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt a running task; a finished task is left alone.
        if (this.loginTask != null) {
            if (this.loginTask.getStatus() != AsyncTask.Status.FINISHED) {
                this.loginTask.cancel(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-empty pendingAccount replaces accountId and is then cleared, so it applies only
        // once; the field shows it raw while focused and masked otherwise.
        if (!TextUtils.isEmpty(pendingAccount)) {
            accountId = pendingAccount;
            String displayText = accountEdit.hasFocus() ? accountId : maskAccount(accountId);
            accountEdit.setText(displayText);
        }
        pendingAccount = null;
    }

    @Override
    public void onStop() {

        super.onStop();
        // Re-enables the exit button and stops an unfinished login, so no login keeps running
        // after the screen stops.
        MainTabActivity.setExitButtonEnabled(true);

        if (this.loginTask != null) {
            if (this.loginTask.getStatus() != AsyncTask.Status.FINISHED) {
                this.loginTask.cancel(true);
            }
        }
    }

    /**
     * Option 0 returns the text unchanged. Option 1 replaces the 4th through 9th characters with
     * asterisks, stopping at the end of shorter text: "A123456789" becomes "A12******9" and
     * "abcdef" becomes "abc***". Null, empty or shorter-than-4 text, and any other option, return
     * the input unchanged.
     */
    public final String maskAccount(String accountText) {
        if (getActivity().getResources().getInteger(IntResourceIds.inputHiddenCodeOption) == 0) {
            return accountText;
        } else if (getActivity().getResources().getInteger(IntResourceIds.inputHiddenCodeOption) == 1) {
            if (!TextUtils.isEmpty(accountText) && accountText.length() >= 4) {
                int start = 4, end = accountText.length() <= 9 ? accountText.length() : 9;
                StringBuilder maskedText = new StringBuilder(accountText);
                for (int i = start; i <= end; i++) {
                    maskedText.setCharAt(i - 1, '*');
                }
                return maskedText.toString();
            }
        }
        return accountText;
    }

    // 0：帳號欄位取得焦點，1：密碼欄位取得焦點，並顯示鍵盤
    public final void focusField(int fieldType) {
        // Any other fieldType does nothing. The keyboard call is posted so that it runs after the
        // focus request, and it checks getActivity because the fragment may be detached by then.
        if (fieldType == 0) {
            if (accountEdit != null) {
                this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                accountEdit.requestFocus();
                accountEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(accountEdit, 0);
                        }
                    }
                });
            }
        } else if (fieldType == 1) {
            if (pwdEdit != null) {
                this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                pwdEdit.requestFocus();
                pwdEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(pwdEdit, 0);
                        }
                    }
                });
            }
        }
    }


    // 由元件帶出彈跳視窗資訊
    public final void showInfoDialog() {
        // The greeting appears only when the session has a non-empty message. The badge count is
        // updated only in that case, and only when it is positive.
        if ((UserSession.getInstance().message != null) && (UserSession.getInstance().message.length() > 0)) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Hello ~ " + UserSession.getInstance().userName + "\n" + UserSession.getInstance().message)
                    .setPositiveButton(StringResources.common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();

            int count = UserSession.getInstance().badgeCount;
            if (UserSession.getInstance().badgeCount > 0) {
                MainTabActivity.setBadgeCount(UserSession.getInstance().badgeCount, true);
            }
        }
    }

    /**
     * Reads the enclosing fragment's accounts list and maskAccount; getItemCount returns 0 while
     * accounts is null.
     */
    public class AccountAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        public ItemSelectListener listener = null;

        public AccountAdapter(ForgetPasswordClickListener ignored) {
        }

        public class AccountViewHolder extends RecyclerView.ViewHolder {

            public TextView nicknameText, accountText;
            public ImageView deleteIcon;

            public AccountViewHolder(View itemView) {
                super(itemView);

                nicknameText = (TextView) itemView.findViewById(IdRes.nicknameTV);
                accountText = (TextView) itemView.findViewById(IdRes.accountTV);
                deleteIcon = (ImageView) itemView.findViewById(IdRes.deleteIV);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View myView = inflater.inflate(LayoutRes.account_item_login_layout, parent, false);

            AccountViewHolder myViewHolder = new AccountViewHolder(myView);

            // The adapter itself handles every row click, using the position tag set in
            // onBindViewHolder.
            myView.setOnClickListener(this);

            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            AccountViewHolder accountViewHolder = (AccountViewHolder) holder;

            // 资料存储在item內的Tag中，點擊的时候，可以直接拿到Tag里的資料
            accountViewHolder.itemView.setTag(position);

            Account account = accounts.get(position);

            accountViewHolder.nicknameText.setText(account.nickname);

            // Rows show the masked account, as the login field does, and the delete icon is always
            // hidden here.
            String accountString = maskAccount(account.account);

            accountViewHolder.accountText.setText(accountString);
            accountViewHolder.deleteIcon.setTag(position);
            accountViewHolder.deleteIcon.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {

            return accounts != null?accounts.size():0;
        }

        @Override
        public void onClick(View v) {

            // Does nothing until a listener is set. Picking a row stores the raw account in
            // accountId, hides the picker, shows the login section and moves focus to the
            // password.
            if (listener != null) {
                // 获取存储的item资料，就是上面所设置的tag值
                int index = (Integer) v.getTag();
                // This assumes the listener is an AccountListenerAdapter; any other ItemSelectListener
                // throws ClassCastException.
                AccountListenerAdapter accountCallback = (AccountListenerAdapter) listener;
                String selectedAccount = accountCallback.fragment.accounts.get(index).account;
                LoginFragment fragment = accountCallback.fragment;
                fragment.accountId = selectedAccount;
                String displayText = !fragment.accountEdit.hasFocus() ? fragment.maskAccount(selectedAccount) : selectedAccount;
                fragment.accountEdit.setText(displayText);
                accountCallback.fragment.pickAccountSection.setVisibility(View.GONE);
                accountCallback.fragment.loginSection.setVisibility(View.VISIBLE);
                LoginFragment target = accountCallback.fragment;
                target.pickerShowing = false;
                target.focusField(1);
            }
        }
    }

    /**
     * Interfaces with no methods; AccountAdapter's listener field is typed as ItemSelectListener.
     */
    public interface ItemSelectListener {
    }

    public interface LoginCallback {
    }

    public interface ListCallback {

    }

}
