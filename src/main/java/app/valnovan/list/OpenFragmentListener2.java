package app.valnovan.list;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.valnovan.core.R;

public class OpenFragmentListener2 implements View.OnClickListener{
    public final LoginFragment host;

    public OpenFragmentListener2(LoginFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = host.getActivity().getSupportFragmentManager().beginTransaction();
        // The login fragment's own argument bundle object is handed on, not a copy, so changes
        // made by either fragment affect both.
        Bundle bundle = host.arguments;
        Fragment bookRelatedFragment = new UserInfoFragment();
        bookRelatedFragment.setArguments(bundle);
        transaction.replace(R.id.realtabcontent, bookRelatedFragment);
        // Adding to the back stack lets back return to the login page.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
