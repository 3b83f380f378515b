/*
 * On a tap of the sample3 view, stores sample3Url as the owner's selected URL, puts that URL and
 * the owner's searchTitle into the owner's arguments, and replaces the tab content with a
 * TargetTypeFragment carrying them. Other view IDs fall through to the empty default.
 */
package app.busstop.nearby;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.R;
import app.content.TargetTypeFragment;

public class Sample3ClickListener implements View.OnClickListener {

    public final TaiwanCopyQueryFragment owner;

    public Sample3ClickListener(TaiwanCopyQueryFragment libraryAccountFragment) {
        this.owner = libraryAccountFragment;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sample3:
                this.owner.selectedSampleUrl = this.owner.sample3Url;

                // Keys "targetUrl" and "text" overwrite whatever an earlier sample tap left in the
                // owner's bundle.
                this.owner.arguments.putString("targetUrl", this.owner.selectedSampleUrl);
                this.owner.arguments.putString("text", this.owner.searchTitle);

                FragmentManager manager = this.owner.getActivity().getSupportFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();

                Fragment fragment = new TargetTypeFragment();
                fragment.setArguments(this.owner.arguments);

                ft.replace(R.id.realtabcontent, fragment);

                ft.setTransition(FragmentTransaction.TRANSIT_NONE);

                // With this entry, back returns from the TargetTypeFragment to the owner.
                ft.addToBackStack(null);
                ft.commit();

                break;

            default:
                break;

        }
    }

}
