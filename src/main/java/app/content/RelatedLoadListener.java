/*
 * Receives load completion for RelatedFragment and reads the outcome from the fragment's loader. A
 * status of fail shows an error dialog with the loader's message. Otherwise, if the loader
 * succeeded, its items become the fragment's items, and they become the visible list when
 * non-empty and the adapter exists.
 */
package app.content;

import app.common.StringResources;
import app.request.SyncCallback;

public class RelatedLoadListener implements SyncCallback {
    public final RelatedFragment fragment;

    public RelatedLoadListener(RelatedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        RelatedFragment relatedFragment = this.fragment;
        if ("fail".equals(relatedFragment.loader.status)) {
            // Shows no dialog when a result arrives after the fragment detaches, since there is
            // no activity to build it on.
            if (fragment.getActivity() != null) {
                // The dialog title reads unable to get data; the message is whatever the loader
                // reported.
                new android.app.AlertDialog.Builder(fragment.getActivity())
                        .setTitle("無法取得資料").setMessage(fragment.loader.message)
                        .setPositiveButton(StringResources.common_confirm, null).show();
            }
        }
        else {
            relatedFragment = fragment;
            if (relatedFragment.loader.succeeded) {
                relatedFragment.items = relatedFragment.loader.items;
                // An empty result still replaces items but leaves the adapter showing its current
                // list.
                if (fragment.adapter != null && fragment.items != null && fragment.items.size() != 0) {
                    fragment.adapter.infos = fragment.items;
                    fragment.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
