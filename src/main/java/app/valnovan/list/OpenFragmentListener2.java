package app.valnovan.list;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.AppUtils;
import app.valnovan.core.R;

public class OpenFragmentListener2 implements View.OnClickListener{
    public final LoginFragment host;

    public OpenFragmentListener2(LoginFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = host.getActivity().getSupportFragmentManager().beginTransaction();
        // A copy of the login fragment's arguments (none when the Account row opened it), naming
        // the card application form that the apply page's Agree loads.
        Bundle bundle = host.arguments == null ? new Bundle() : new Bundle(host.arguments);
        bundle.putString(AppUtils.moduleKey, "BookSearchModel");
        bundle.putString(AppUtils.methodKey, "ReaderRegistrationForm");
        bundle.putString(AppUtils.textKey, host.getString(R.string.valnovan_login_apply));
        Fragment bookRelatedFragment = new UserInfoFragment();
        bookRelatedFragment.setArguments(bundle);
        transaction.replace(R.id.realtabcontent, bookRelatedFragment);
        // Adding to the back stack lets back return to the login page.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
