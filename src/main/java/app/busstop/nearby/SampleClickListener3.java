/*
 * Opens the sample page for ChinaCopyQueryFragment. It stores the fragment's sampleUrl and
 * sampleText under targetUrl and text in the fragment's own arguments bundle, then replaces the
 * tab content with a TargetTypeFragment that receives that bundle, and it adds the step to the
 * back stack.
 */
package app.busstop.nearby;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.IdRes;
import app.content.TargetTypeFragment;

public class SampleClickListener3 implements View.OnClickListener {
    public final ChinaCopyQueryFragment fragment;

    public SampleClickListener3(ChinaCopyQueryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.sample) {
            fragment.arguments.putString("targetUrl", fragment.sampleUrl);
            fragment.arguments.putString("text", fragment.sampleText);
            FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
            Fragment newFragment = new TargetTypeFragment();
            newFragment.setArguments(fragment.arguments);
            ft.replace(IdRes.realtabcontent, newFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
