package app.valnovan.list;

import android.view.View;

/**
 * Leaves the apply page and shows the login page again; the reverse of VisibilitySwitchListener.
 */
public class ApplyCancelClickListener implements View.OnClickListener {

    public final UserInfoFragment fragment;

    public ApplyCancelClickListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The two layouts are swapped, so only the login page stays visible.
        fragment.applyPageLayout.setVisibility(View.GONE);
        fragment.loginPageLayout.setVisibility(View.VISIBLE);
    }
}
