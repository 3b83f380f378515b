/*
 * Opens a TargetTypeFragment in place of the tab content and passes it the section's URL and the
 * list fragment's page title as arguments.
 */
package app.content;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.AppUtils;
import app.common.IdRes;

/**
 * "More" button of a list page section: opens the section's web address in the web page fragment.
 */
public class EarthButtonClickListener implements View.OnClickListener {
    public final TwoLevelsListFragment fragment;
    public final String sectionUrl;

    public EarthButtonClickListener(TwoLevelsListFragment fragment, String sectionUrl) {
        this.fragment = fragment;
        this.sectionUrl = sectionUrl;
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        args.putString(AppUtils.targetUrlKey, sectionUrl);
        // pageTitle is read at click time, so the web page shows whatever title the list fragment
        // holds at that moment.
        args.putString(AppUtils.textKey, fragment.pageTitle);
        final FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
        final Fragment targetFragment = new TargetTypeFragment();
        targetFragment.setArguments(args);
        ft.replace(IdRes.realtabcontent, targetFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        // The transaction is kept on the back stack, so Back returns to the list instead of
        // leaving the tab.
        ft.addToBackStack(null);
        ft.commit();
    }
}
