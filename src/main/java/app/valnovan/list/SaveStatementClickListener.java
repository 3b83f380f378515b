/*
 * Confirms a use statement for one account. The matching entry in the login fragment's statement
 * list, or a new entry when none matches, is marked as accepted. All of them are written to the
 * "use_statements" preferences, and the app then returns to the previous screen.
 */
package app.valnovan.list;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.model2.Account;
import app.ui.helpers.ByteEncoder;

import c.c.b.s.g_2;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SaveStatementClickListener implements DialogInterface.OnClickListener {
    public final LoginFragment owner;
    public final String statement;

    public SaveStatementClickListener(LoginFragment owner, String statement) {
        this.owner = owner;
        this.statement = statement;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LoginFragment.showInfo(owner);
        LoginFragment fragment = owner;
        // The constructor's statement string holds the account to match, not statement text.
        String nickname = statement;
        SharedPreferences preferences = fragment.getActivity().getSharedPreferences("jaltetix.phone.valnovan.use_statements", Context.MODE_PRIVATE);
        Map<String, Object> updateItems = new HashMap<String, Object>();
        if (preferences != null) {
            boolean found = false;
            for (int i = 0, size = fragment.statements.size(); i < size; ++i) {
                Account statement = fragment.statements.get(i);
                // Matching is by exact account string; more than one entry with the same account
                // would all be marked.
                if (statement.account.equals(nickname)) {
                    statement.useStatement = true;
                    found = true;
                }
                // Every statement from the list is written, keyed by getAccount(), so the stored
                // JSON is rebuilt from the in-memory list rather than merged with what was stored.
                updateItems.put(statement.getAccount(), statement.toJson());
            }
            // 無原資料
            if (!found) {
                // A new entry is keyed by the g_2.b/ByteEncoder key derived from the account
                // bytes, the same derivation SaveAccountClickListener uses.
                String key =
                        (new String(
                                ByteEncoder.encode(
                                        g_2.b(nickname.getBytes()))));
                Account statement = new Account();
                statement.account = nickname;
                statement.nickname = "";
                statement.addTime = new Date().getTime();
                statement.useStatement = true;
                updateItems.put(key, statement.toJson());
            }
        } else {
            String key =
                    (new String(
                            ByteEncoder.encode(
                                    g_2.b(nickname.getBytes()))));
            Account statement = new Account();
            statement.account = nickname;
            statement.nickname = "";
            statement.addTime = new Date().getTime();
            statement.useStatement = true;
            updateItems.put(key, statement.toJson());
        }
        String json = new JSONObject(updateItems).toString();
        // The JSON goes under "accountItems" in the "use_statements" file, the same key name the
        // nickname file uses.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("accountItems", json);
        editor.commit();
        // 直接回上一層
        if (owner.getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {
            owner.getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
