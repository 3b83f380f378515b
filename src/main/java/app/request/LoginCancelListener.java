/*
 * Handles the confirm button of the failed-login dialog shown by LoginTask. For an automatic login
 * it pops the fragment back stack when it has entries, and otherwise switches the main tabs to the
 * first tab; a manual login just closes the dialog.
 */
package app.request;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.common.AppUtils;

import jaltetix.phone.gip.MainTabActivity;

public class LoginCancelListener implements DialogInterface.OnClickListener
{
		public final LoginTask owner;

		public LoginCancelListener(LoginTask owner)
		{
			this.owner = owner;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if (this.owner.autoLogin)
			{
				// Requires the task's context to be a FragmentActivity still held by the weak
				// reference.
				if (((FragmentActivity) owner.contextRef.get()).getSupportFragmentManager().getBackStackEntryCount() > 0)
				{
					AppUtils.checkShowLog("!!!login cancel", "FragmentActivity");
					((FragmentActivity) owner.contextRef.get()).getSupportFragmentManager().popBackStack();
				}
				else // go to mainPage
				{
					AppUtils.checkShowLog("!!!login cancel", "cancel");
					MainTabActivity.tabHost.setCurrentTab(0);
				}
			}
		}

}
