/*
 * Handles the save button of AddAccountFragment. It validates the nickname and account, loads the
 * stored account map from preferences, and rejects an account whose derived key already exists.
 * Otherwise it appends the new account, writes the whole map back, clears the form and pops the
 * fragment off the back stack.
 */
package app.valnovan.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.common.StringResources;
import app.model2.Account;
import app.ui.helpers.ByteEncoder;

import c.c.b.s.g_2;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveAccountClickListener implements View.OnClickListener {
    public final AddAccountFragment fragment;

    public SaveAccountClickListener(AddAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AddAccountFragment fragment = this.fragment;
        fragment.nickname = fragment.nicknameField.getText().toString().trim();
        // Trimmed nickname must be 1 to 8 characters long; the null checks cannot fail since
        // toString and trim never return null.
        boolean nicknameOk = (fragment.nickname != null && fragment.nickname.length() > 0 && fragment.nickname.length() <= 8);
        // Uppercased so that "ab12" and " AB12 " produce the same stored account and the same key.
        fragment.account = fragment.accountField.getText().toString().trim().toUpperCase();
        boolean accountOk = (fragment.account != null && fragment.account.length() > 0);
        boolean allGood = nicknameOk && accountOk;
        if (allGood) {
            // Cleared first so the map mirrors the stored preferences only, not entries from an
            // earlier click.
            fragment.accounts.clear();
            SharedPreferences preferences = fragment.getActivity().getSharedPreferences("jaltetix.phone.valnovan.nicknames", Context.MODE_PRIVATE);
            if (preferences != null) {
                try {
                    // Missing preferences default to an empty JSON object, so the first save
                    // starts from an empty map.
                    String json = preferences.getString("accountItems", (new JSONObject()).toString());
                    JSONObject items = new JSONObject(json);
                    Iterator<String> keys = items.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject accountData = (JSONObject) items.get(key);
                        fragment.accounts.put(key, accountData);
                    }
                } catch(JSONException e) {
                }
            }

            // 檢查帳號是否重複(以由帳號產生的key作為判斷基準)
            String key =
                    (new String(
                            ByteEncoder.encode(
                                    g_2.b(fragment.account.getBytes()))));
            // The key is derived from the uppercased account bytes through g_2.b and
            // ByteEncoder.encode, so equal accounts map to the same key regardless of nickname.
            if (fragment.accounts.containsKey(key)) {
                (new AlertDialog.Builder(fragment.getActivity()))
                    .setTitle(StringResources.common_tip)
                    .setMessage(StringResources.valnovan_login_account_exist)
                    .setPositiveButton(StringResources.common_confirm, null)
                    .show();
            } else {
                preferences = fragment.getActivity().getSharedPreferences("jaltetix.phone.valnovan.nicknames", Context.MODE_PRIVATE);
                if (preferences != null) {
                    Account accountInfo = new Account();
                    accountInfo.account = fragment.account;
                    accountInfo.nickname = fragment.nickname;
                    accountInfo.addTime = new Date().getTime();
                    accountInfo.useStatement = false;
                    fragment.accounts.put(
                            key,
                            accountInfo.toJson());
                    // The whole map, old entries plus the new one, is serialized and replaces the
                    // stored value.
                    String json = new JSONObject(fragment.accounts).toString();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("accountItems", json);
                    // commit writes synchronously, so the entry is stored before the back stack is
                    // popped.
                    editor.commit();
                }
                fragment.nicknameField.setText("");
                fragment.nicknameField.clearFocus();
                fragment.accountField.setText("");
                fragment.accountField.clearFocus();
                // Popping leads to AddAccountFragment.onDestroy, which hands fragment.account to
                // the callback owner.
                fragment.getActivity().getSupportFragmentManager().popBackStack();
            }
        } else {
            (new AlertDialog.Builder(fragment.getActivity()))
                .setTitle(StringResources.common_error)
                .setMessage(StringResources.valnovan_login_input_error)
                .setPositiveButton(StringResources.common_confirm, null)
                .show();
        }
        // Runs on every path, including after an error or duplicate dialog.
        AddAccountFragment.hideKeyboard(fragment);
    }
}
