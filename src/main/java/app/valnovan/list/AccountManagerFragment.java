/*
 * Shows the saved library accounts from one shared preferences file in a RecyclerView and lets the
 * user delete an account or open the add-account page. Each time the view is created, the stored
 * nicknames are rewritten into encoded form if the isFirstTimeEncode flag is still true. The
 * account list is then rebuilt from the "accountItems" JSON and sorted. The accounts field is the
 * single list the adapter reads. The delete listener removes entries from it and writes the
 * remaining accounts back under the same key.
 */
package app.valnovan.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppUtils;
import app.valnovan.core.R;
import app.model2.Account;
import app.ui.helpers.ByteEncoder;
import lib.common.io.storage.StorageUtils;

public class AccountManagerFragment extends Fragment {


    /**
     * This is the toolbar title read from the textKey argument; showAccountDetail also hands it to
     * AddAccountFragment.
     */
    public String tag;
    public RecyclerView accountList;
    public View rootView;


    /**
     * This backing list is shared by the adapter and the delete listener; row positions index into
     * it after sorting.
     */
    public List<Account> accounts;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
            tag = getArguments().getString(AppUtils.textKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        AppUtils.setToolbarTitle(getActivity(), tag, null);
        rootView = inflater.inflate(R.layout.fragment_target_type_hy_lib_multi_account_manager, container, false);

        // This one preferences file holds "nicknames", the isFirstTimeEncode flag and
        // "accountItems".
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "jaltetix.phone.valnovan.nicknames",
                Context.MODE_PRIVATE);
        // The flag defaults to true, so the migration also runs when nothing is stored. In that
        // case it encodes an empty object, writes "{}" and clears the flag.
        Boolean isFirstTime = prefs.getBoolean("isFirstTimeEncode", true);
        if (isFirstTime) {
            try {
                String originalJsonString = prefs.getString("nicknames", new JSONObject().toString());
                JSONObject originalJSON = new JSONObject(originalJsonString);
                Iterator<String> keysIter = originalJSON.keys();
                HashMap<String, String> encodedJSONMap = new HashMap<>();
                while (keysIter.hasNext()) {
                    String account = keysIter.next();
                    String nickname = (String) originalJSON.get(account);
                    // Each key and each value is scrambled and then encoded. The resulting bytes
                    // become a String in the platform default charset.
                    String encodedAccount = new String(ByteEncoder.encode(StorageUtils.scramble(account.getBytes())));
                    String encodedNickname = new String(ByteEncoder.encode(StorageUtils.scramble(nickname.getBytes())));
                    encodedJSONMap.put(encodedAccount, encodedNickname);
                }
                // The encoded map replaces the plain one under the same "nicknames" key.
                JSONObject encodedJSON = new JSONObject(encodedJSONMap);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("nicknames", encodedJSON.toString());
                editor.commit();
                // The flag is written only after the encoded map has been committed. If the JSON
                // fails to parse, the exception skips both writes, so the flag stays true and the
                // migration runs again on the next view creation.
                editor.putBoolean("isFirstTimeEncode", false);
                editor.commit();
            } catch (JSONException e) {
                e.toString();
            }
        }

        ((Button) rootView.findViewById(R.id.btn_add_account)).setOnClickListener(new AddAccountClickListener(this));
        accountList = rootView.findViewById(R.id.rcl_accounts);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        accountList.setLayoutManager(linearLayoutManager);


        // The adapter's constructor body is empty and it reads the outer accounts field directly.
        // That is why notifyDataSetChanged is called once loading is done.
        adapter = new AccountAdapter(null);
        accountList.setAdapter(adapter);

        // The fragment instance can outlive its view, for example while it waits on the back
        // stack. The list is cleared here so that re-creating the view does not duplicate entries.
        if (accounts == null) {
            accounts = new ArrayList<Account>();
        }
        accounts.clear();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                "jaltetix.phone.valnovan.nicknames",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // Each key is an account id and each value is a JSON object that becomes an Account. A
            // missing key yields "{}" and an empty list.
            String accountItemsString = sharedPreferences.getString("accountItems", new JSONObject().toString());
            JSONObject accountItems = null;
            try {
                accountItems = new JSONObject(accountItemsString);
                Iterator<String> keys = accountItems.keys();
                while (keys.hasNext()) {
                    String account = keys.next();
                    // If parsing throws partway through, the accounts added before the failure
                    // stay in the list.
                    JSONObject itemValue = (JSONObject) accountItems.get(account);
                    Account newAccount = new Account(itemValue);
                    accounts.add(newAccount);
                }
            } catch (JSONException e) {
                e.toString();
            }
        }
        // Sorting uses Account's natural ordering, so displayed positions need not follow the
        // stored key order. The delete listener relies on these sorted positions.
        Collections.sort(accounts);
        adapter.notifyDataSetChanged();
        return rootView;
    }


    /**
     * The static toolbar title is set before the new fragment is created. The new fragment
     * replaces the tab content and goes on the back stack, so Back re-runs onCreateView here and
     * reloads the list, including a newly added account.
     */
    public static void showAccountDetail(AccountManagerFragment fragment) {


        FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
        AddAccountFragment.toolbarTitle = fragment.tag;
        Fragment bookRelatedFrag = new AddAccountFragment();
        transaction.replace(R.id.realtabcontent, bookRelatedFrag);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * One listener serves every row and finds its row through the position tag set in
     * onBindViewHolder. The position is read only when the user confirms.
     */
    public View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.common_warm_tip)
                    .setMessage(R.string.valnovan_login_sure_delete)
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            int position = (int) v.getTag();
                            Account accountToRemove = accounts.get(position);
                            accounts.remove(accountToRemove);
                            adapter.notifyDataSetChanged();
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("jaltetix.phone.valnovan.nicknames", Context.MODE_PRIVATE);
                            if (sharedPreferences != null) {
                                HashMap<String, JSONObject> nicknames = new HashMap<>();
                                // The whole remaining list is rewritten, keyed by account id.
                                // Stored order does not matter, and accounts sharing an id
                                // collapse into one entry.
                                for (int i = 0, len = accounts.size(); i < len; i++) {
                                    Account acc = accounts.get(i);
                                    nicknames.put(acc.getAccount(), acc.toJson());
                                }
                                JSONObject updatedAccounts = new JSONObject(nicknames);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("accountItems", updatedAccounts.toString());
                                editor.commit();
                            }
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, null)
                    .show();
        }
    };

    public AccountAdapter adapter;
    /**
     * Each row shows a nickname, a masked account id and a delete icon.
     */
    public class AccountAdapter extends RecyclerView.Adapter
    {
        public AccountAdapter(AddAccountClickListener listener) {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_item_layout, parent, false);

            return new AccountViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AccountViewHolder vh = (AccountViewHolder) holder;
            Account account = accounts.get(position);


            vh.nicknameView.setText(account.nickname);
            vh.accountView.setText(encodeAccountIDToDisplayMode(account.account));
            // After a deletion, notifyDataSetChanged rebinds the rows, so the tags match the
            // shifted positions.
            vh.deleteIcon.setTag(Integer.valueOf(position));
            vh.deleteIcon.setOnClickListener(deleteListener);
        }

        @Override
        public int getItemCount() {
            if (accounts != null) {
                return accounts.size();
            } else {
                return 0;
            }
        }

        public class AccountViewHolder extends RecyclerView.ViewHolder
        {
            public TextView nicknameView;
            public TextView accountView;
            public ImageView deleteIcon;

            public AccountViewHolder(View view) {
                super(view);
                nicknameView = view.findViewById(R.id.nicknameTV);
                accountView = view.findViewById(R.id.accountTV);
                deleteIcon = view.findViewById(R.id.deleteIV);
            }
        }
    }

    // Masks characters 3 to 8 of the account id with '*'
    public String encodeAccountIDToDisplayMode(String accountID) {
        StringBuffer sb = new StringBuffer();
        int len = accountID.length();
        for (int i = 0; i < len; i++) {
            if (i > 2 && i < 9) {
                sb.append("*");
            } else {
                sb.append(accountID.charAt(i));
            }
        }
        return sb.toString();
    }
}
