/*
 * Handles taps on RelatedFragment's list according to the tapped node's linkType. A multiple node
 * drills into its children in place, raising depth and refreshing the title. An html node opens an
 * offline html screen through AppUtils.openFragment. Any other type pushes a TargetTypeFragment
 * onto the back stack with the node's url and title.
 */
package app.content;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.AppUtils;
import app.common.IdRes;
import app.model2.TreeNode;

public class ItemClickListener implements AdapterView.OnItemClickListener {
    public final RelatedFragment owner;
    public ItemClickListener(RelatedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes adapter.infos, the list currently shown, which after a drill-down is
        // the tapped parent's children.
        TreeNode item = this.owner.adapter.infos.get(position);
        if ("multiple".equals(item.linkType)) {
            // On the first drill-down depth goes from 1 to 2. The back handlers use 2 to know they
            // should put items back.
            ++owner.depth;
            this.owner.adapter.infos = item.children;
            this.owner.adapter.notifyDataSetChanged();
            this.owner.loadTitle();
        }
        else if ("html".equals(item.linkType)) {
            Fragment fragment = this.owner;
            if ("html".equals(item.linkType)) {
                Bundle args = new Bundle();
                args.putString("text", item.title);
                args.putString("targetType", "html");
                args.putString("targetPath", item.url);
                args.putString("updateMode", "offline");
                AppUtils.openFragment(fragment.getActivity(), args);
            }
        }
        else {
            // The owner's own arguments bundle is changed in place and handed to the new fragment,
            // so the targetUrl and title keys also stay on the owner.
            Bundle args = owner.getArguments();
            args.putString("targetUrl", item.url);
            args.putString(AppUtils.textKey, item.title);
            final FragmentTransaction ft = owner.getActivity().getSupportFragmentManager().beginTransaction();
            final Fragment targetFragment = new TargetTypeFragment();
            targetFragment.setArguments(args);

            // Replacing the tab content and recording the transaction on the back stack lets
            // system back return to this list.
            ft.replace(IdRes.realtabcontent, targetFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
