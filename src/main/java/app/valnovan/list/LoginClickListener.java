/*
 * Login button handler for LibraryUserInfoFragment. It copies the form fields into the fragment,
 * creates a fresh LoadTask on it and attaches a callback that reads the login info from the page
 * handler on success. A result whose "logined" value is "true" updates the saved-credentials file
 * according to the keep checkbox, copies account, password, name and tokenId into the session and
 * switches to the user view. Any other result shows a failure dialog.
 */
package app.valnovan.list;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import app.common.AppUtils;
import app.common.R;
import app.request.SyncCallback;
import lib.common.io.storage.StorageUtils;
import app.ui.helpers.ByteEncoder;

import java.io.File;
import java.io.FileOutputStream;

public class LoginClickListener implements View.OnClickListener {

    public final LibraryUserInfoFragment owner;

    public LoginClickListener(LibraryUserInfoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.account = ((EditText) this.owner.rootView.findViewById(R.id.account)).getText().toString();
        this.owner.password = ((EditText) this.owner.rootView.findViewById(R.id.pw)).getText().toString();
        this.owner.loginResult = null;
        this.owner.loginTask = this.owner.new LoadTask();
        this.owner.loginTask.callbacks.add(new SyncCallback()  {
            @Override
            public void onSuccess() {
                owner.loginResult = owner.pageHandler.getLoginInfo();
                if (owner.loginResult != null && owner.loginResult.get("logined").equals("true")) {
                    if (owner.keepCheckBox.isChecked()) {
                        try {
                            // The saved text is "account,password" passed through
                            // StorageUtils.protect and ByteEncoder.encode; loadSavedCredentials
                            // splits on the same comma.
                            String res = new String(ByteEncoder.encode(StorageUtils.protect(
                                    new StringBuilder(String.valueOf(owner.account)).append(",").append(owner.password).toString().getBytes())));
                            File tmpFile = new File(owner.tmpFilePath);
                            // Any older file is deleted before openFileOutput writes the new one
                            // with mode 0, the private mode.
                            if (tmpFile.exists()) {
                                tmpFile.delete();
                                AppUtils.checkShowLog("de", "tmpFile delete in LoginSynchronizeTask");
                            }
                            FileOutputStream fos = owner.getActivity().openFileOutput(owner.tmpFileName, 0);
                            fos.write(res.getBytes());
                            fos.close();
                            AppUtils.checkShowLog("de", "tmpFile replace in LoginSynchronizeTask");
                        } catch (Exception e) {
                            AppUtils.checkShowLog("de", e.toString());
                        }
                    } else {
                        // With the checkbox off, any saved file is removed so the next visit's
                        // form is not prefilled.
                        File tmpFile = new File(owner.tmpFilePath);
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                            AppUtils.checkShowLog("de", "tmpFile delete in LoginSynchronizeTask");
                        }
                    }
                    owner.loginLayout.setVisibility(View.GONE);
                    owner.userInfoLayout.setVisibility(View.VISIBLE);
                    // Session fields are set only after a confirmed login, from the form values
                    // and the server's name and tokenId.
                    owner.userSession.account = owner.account;
                    owner.userSession.password = owner.password;
                    owner.userSession.name = owner.loginResult.get("name");
                    owner.userSession.tokenId = owner.loginResult.get("tokenId");
                    owner.userNameView.setText(owner.userSession.name);
                    return;
                }
                new AlertDialog.Builder(owner.getActivity()).setMessage("登入失敗").setPositiveButton(R.string.common_confirm, null).show();
            }
        });
        // The task was just created, so its status is pending and it runs.
        if (this.owner.loginTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.owner.loginTask.execute(new Void[0]);
        }

    }
}
