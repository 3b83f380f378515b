/*
 * Switches the user info fragment from its login page layout to its apply page layout; this
 * listener never switches back.
 */
package app.valnovan.list;

import android.view.View;

public class VisibilitySwitchListener implements View.OnClickListener{

    public final UserInfoFragment fragment;

    public VisibilitySwitchListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.loginPageLayout.setVisibility(View.GONE);
        fragment.applyPageLayout.setVisibility(View.VISIBLE);
    }
}
