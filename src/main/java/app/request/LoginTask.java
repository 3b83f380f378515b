/*
 * Signs a user in. The constructor builds the login URL with encoded id and password, onPreExecute
 * shows a non-cancellable progress dialog, and doInBackground fetches the account XML and parses
 * it with AccountInfoHandler. On a success status it stores the credentials in the UserSession
 * singleton, then either writes them encrypted to the private file tmp.data or deletes that file,
 * depending on isKeepChecked. Offline and rejected logins publish progress codes 0 and 1, which
 * show alert dialogs on the main thread. onPostExecute dismisses the dialog and either notifies
 * listeners or reports a service error.
 */
package app.request;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.account.UserSession;
import app.common.AppUtils;
import app.common.StringResources;
import app.library.parser.AccountInfoHandler;
import app.ui.helpers.ByteEncoder;
import app.ui.helpers.PinnedHttpClient;

import lib.common.io.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class LoginTask extends AsyncTask<Void, Integer, Boolean> {
    public WeakReference<Context> contextRef;
    /**
     * Both fields hold URL-encoded values until a successful login, when they are decoded back in
     * place.
     */
    public String encodedId;
    public String encodedPassword;
    public String loginUrl;

    public int statusCode;
    public List<SyncCallback> listeners;
    /**
     * The only field that separates an accepted login from a rejected one, because both end with
     * HTTP 200 and call the listeners.
     */
    public boolean loginSucceeded = false;
    /**
     * Read by LoginCancelListener to decide where to navigate after a failed login.
     */
    public boolean autoLogin;
    public boolean isKeepChecked = false;
    public boolean showErrors;

    public ProgressDialog progressDialog;

    public LoginTask(Context ctx, String id, String pw, String url, boolean autoLogin, boolean isKeepChecked) {
        super();
        this.showErrors = true;
        this.contextRef = new WeakReference<Context>(ctx);
        // Created here, so the task must be constructed with a context that can show dialogs.
        this.progressDialog = new ProgressDialog(ctx);
        this.listeners = new ArrayList<SyncCallback>();
        AppUtils.checkShowLog("url", url);

        // The one-argument URLEncoder.encode uses the platform default charset. For example, "a
        // b&c" becomes "a+b%26c", so separators in the credentials cannot break the query.
        this.encodedId = URLEncoder.encode(id);
        this.encodedPassword = URLEncoder.encode(pw);

        // Produces url&id=<encoded id>&pw=<encoded password>, so url must already contain a query.
        this.loginUrl = url + "&id=" + this.encodedId + "&pw=" + this.encodedPassword;

        this.autoLogin = autoLogin;
        this.isKeepChecked = isKeepChecked;
    }

    @Override
    public void onPreExecute() {

        String tmpStr2 = this.contextRef.get().getString(StringResources.logining);
        progressDialog.setTitle(StringResources.common_wait);
        progressDialog.setMessage(tmpStr2);
        // Not cancellable, so it stays up until onPostExecute or onCancelled dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public Boolean doInBackground(Void... params) {
        if (AppUtils.isNetworkAvailable(this.contextRef.get())) {

            try {
                PinnedHttpClient phc = new PinnedHttpClient();
                InputStream is = phc.sendRequest(this.contextRef.get(), this.loginUrl);
                this.statusCode = phc.responseCode;

                SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
                AccountInfoHandler handler = new AccountInfoHandler();
                InputSource inputSource = new InputSource(is);
                inputSource.setEncoding("UTF-8");
                parser.parse(inputSource, handler);
                is.close();

                AppUtils.checkShowLog("LoginSynchronizeTask", "login status" + handler.status);

                // Compared case-insensitively; a null status throws, is caught below, and gives
                // false.
                if (handler.status.toLowerCase().equals("success"))
                {
                    this.loginSucceeded = true;
                    AppUtils.checkShowLog("LoginSynchronizeTask", "login status success 1");
                    UserSession userSession = UserSession.getInstance();

                    // Decoding restores the values as typed, e.g. a+b%26c back to a b&c, before
                    // they are stored in the session.
                    this.encodedId = java.net.URLDecoder.decode(this.encodedId);
                    this.encodedPassword = java.net.URLDecoder.decode(encodedPassword);

                    userSession.account = this.encodedId;
                    userSession.password = this.encodedPassword;
                    AppUtils.checkShowLog("LoginSynchronizeTask", "login status success 2");
                    AppUtils.checkShowLog("LoginSynchronizeTask", "login status success 4");

                    // The same path openFileOutput writes to, since both use the app's private
                    // files directory.
                    String encryTargetFilePath = this.contextRef.get().getFilesDir().getAbsolutePath() + "/"
                            + "tmp.data";
                    AppUtils.checkShowLog("encryTargetFilePath",
                            "isKeepChecked = " + isKeepChecked);

                    // The file content is id and password joined by a comma, encrypted by
                    // StorageUtils and then encoded by ByteEncoder.
                    if (isKeepChecked) {
                        try {
                            String sEncryptedWithFlagPassword;
                            if (this.contextRef.get()
                                    .getString(StringResources.isPwUrlEncode)
                                    .equals("true")) {
                                sEncryptedWithFlagPassword = new String(
                                        ByteEncoder.encode(StorageUtils
                                                .encrypt((this.encodedId
                                                        + ","
                                                        + this.encodedPassword)
                                                        .getBytes())));
                            } else {
                                sEncryptedWithFlagPassword = new String(
                                        ByteEncoder.encode(StorageUtils
                                                .encrypt((this.encodedId + ","
                                                        + this.encodedPassword)
                                                        .getBytes())));
                            }
                            File f = new File(encryTargetFilePath);
                            if (f.exists()) {
                                f.delete();
                                AppUtils.checkShowLog("de",
                                        "tmpFile delete in LoginSynchronizeTask");
                            }

                            FileOutputStream fos = this.contextRef.get().openFileOutput("tmp.data", Context.MODE_PRIVATE);
                            fos.write(sEncryptedWithFlagPassword.getBytes());
                            fos.close();
                            AppUtils.checkShowLog("encryTargetFilePath","pwd file written");

                            AppUtils.checkShowLog("de",
                                    "tmpFile replace in LoginSynchronizeTask");
                        } catch (Exception e) {
                            AppUtils.checkShowLog("de", e.toString());
                            AppUtils.checkShowLog("encryTargetFilePath",
                                    "error @ writing pwd file:" + e.getLocalizedMessage());
                        }

                    } else {
                        // Leaving keep unchecked removes any file saved by an earlier login.
                        File f = new File(encryTargetFilePath);
                        if (f.exists()) {
                            f.delete();
                            AppUtils.checkShowLog("de",
                                    "tmpFile delete in LoginSynchronizeTask");
                        }
                    }
                } else {
                    // Rejected login: progress 1 shows the failure dialog, and the task still
                    // returns true.
                    this.publishProgress(1);
                }

            } catch (Exception ex) {
                // Any network, parse or status failure returns false, so onPostExecute clears the
                // listeners and reports the status code.
                AppUtils.checkShowLog("de", "Login Synchronize Task exception..." + ex.getMessage());
                return false;
            }

        } else {
            this.publishProgress(0);
        }

        // Reached for offline, accepted and rejected logins alike. With HTTP 200, both accepted
        // and rejected logins call the listeners; offline, statusCode is 0, so the listeners are
        // only cleared.
        return true;
    }

    @Override
    public void onCancelled() {
        // A cancelled task skips onPostExecute, so the dialog must be dismissed here.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onCancelled();
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (!this.isCancelled()) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            if (result) {
                if (this.statusCode == 200) {
                    for (SyncCallback callBack : this.listeners) {
                        callBack.onSuccess();
                    }
                } else {
                    this.listeners.clear();
                    if (this.showErrors)
                        AppUtils.showServiceError(this.statusCode);
                }

            } else {
                this.listeners.clear();
                if (this.showErrors)
                    AppUtils.showServiceError(this.statusCode);
            }
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        // Code 0 means no network. This dialog takes the place of the service error, so showErrors
        // is turned off.
        if (values[0] == 0) {
            AlertDialog dialog = new AlertDialog.Builder(this.contextRef.get())
                    .setTitle(this.contextRef.get().getResources().getText(StringResources.common_networkDisconnectTitle).toString())
                    .setMessage(this.contextRef.get().getResources().getText(StringResources.common_networkDisconnectkMsg).toString())
                    .setPositiveButton(StringResources.common_confirm, null).show();
            this.showErrors = false;
        } else if (values[0] == 1) {
            // Code 1 means a rejected login. Shows UserSession's loginMessage when it is
            // non-empty, otherwise the generic failure text.
            String tmpStr;
            if (!TextUtils.isEmpty(UserSession.getInstance().loginMessage)) {
                tmpStr = UserSession.getInstance().loginMessage;
            } else {
                tmpStr = this.contextRef.get().getResources().getText(StringResources.login_failed).toString();
            }

            AlertDialog dialog = new AlertDialog.Builder(this.contextRef.get())
                    .setTitle(this.contextRef.get().getResources().getText(StringResources.common_sorry).toString())
                    .setMessage(tmpStr)
                    .setPositiveButton(StringResources.common_confirm, new LoginCancelListener(this)).show();
            this.showErrors = false;
        }
    }
}
