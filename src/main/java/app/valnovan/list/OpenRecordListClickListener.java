/*
 * Hides the keyboard and opens AddAccountFragment in place of the login screen. The new fragment
 * is titled with the login fragment's pageTag and given an AccountAddedCallback bound to that
 * login fragment.
 */
package app.valnovan.list;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.IdRes;

public class OpenRecordListClickListener implements View.OnClickListener {
    private final LoginFragment fragment;

    public OpenRecordListClickListener(LoginFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View v) {
        LoginFragment.hideKeyboard(fragment);
        FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
        // toolbarTitle is static, so it must be set before the new fragment reads it.
        AddAccountFragment.toolbarTitle=fragment.pageTag;
        Fragment addAccountFragment = new AddAccountFragment();
        ((AddAccountFragment) addAccountFragment).callback = new AccountAddedCallback(fragment);
        transaction.replace(IdRes.realtabcontent, addAccountFragment);
        // Back returns to the login screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
