/*
 * Toolbar back handler for RelatedFragment's two-level list. At depth 1 it asks MainTabActivity to
 * navigate back. At depth 2 it returns to depth 1 by putting the top-level items back in the
 * adapter and refreshing the title. At any other depth it does nothing.
 */
package app.content;

import android.view.View;

import jaltetix.phone.gip.MainTabActivity;

public class BackClickListener implements View.OnClickListener {
    public final RelatedFragment fragment;

    public BackClickListener(RelatedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        RelatedFragment relatedFragment = this.fragment;
        if (relatedFragment.depth == 1) {
            ((MainTabActivity) relatedFragment.getActivity()).navigateBack();
        }
        else {
            final RelatedFragment fragment = this.fragment;
            if (fragment.depth == 2) {
                --fragment.depth;
                fragment.adapter.infos = fragment.items;
                fragment.adapter.notifyDataSetChanged();
                this.fragment.loadTitle();
            }
        }
    }
}
