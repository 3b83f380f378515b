/*
 * Handles the login page's back button by hiding the keyboard and picking a destination. Leaving
 * the login flow means clearing the back stack when the enableGip resource is true, and going to
 * the home tab otherwise. When backHome is set it always leaves. A page opened from the ValnoVan
 * QR option leaves directly unless a session with login info and a token exists. In every other
 * case it pops the back stack when that stack has entries.
 */
package app.valnovan.list;

import android.text.TextUtils;
import android.view.View;

import app.valnovan.core.R;
import app.account.UserSession;

import jaltetix.phone.gip.GipApplication;
import jaltetix.phone.gip.MainTabActivity;

public class BackButtonListener implements View.OnClickListener{

    public final LoginFragment host;

    public BackButtonListener(LoginFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        LoginFragment.hideKeyboard(host);
        // This resource is read on every click and decides, in each exit branch, between clearing
        // the stack and going home.
        boolean boo = GipApplication.instance.getResources().getBoolean(R.bool.enableGip);
        if(host.backHome){
            if(boo)
                LoginFragment.clearBackStack(host);
            else
                MainTabActivity.goHome();
        }else{
            // The TextUtils.isEmpty check keeps equals from being called on a null previousPage.
            if(!TextUtils.isEmpty(host.previousPage) && host.previousPage.equals("TargetTypeValnoVanQrcodeOption")){
                UserSession userSession = UserSession.getInstance();
                // With a valid session, this branch behaves like the default branch below.
                if(userSession != null && userSession.loginInfo != null && userSession.getToken() != null){
                    if (host.getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        host.getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        if(boo)
                            LoginFragment.clearBackStack(host);
                        else
                            MainTabActivity.goHome();
                    }
                }else{
                    if(boo)
                        LoginFragment.clearBackStack(host);
                    else
                        MainTabActivity.goHome();
                }
            }else{
                if (host.getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    host.getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    if(boo)
                        LoginFragment.clearBackStack(host);
                    else
                        MainTabActivity.goHome();
                }
            }
        }
    }
}
