/*
 * Click listener that adds one key/value item to the user's collection through its
 * LibraryAccountFragment. The add runs when the "MyCollectionQueryItems" feature needs no login,
 * or when checkSession passes. Because of short-circuit evaluation, checkSession is called only
 * when login is required.
 */
package app.valnovan.list;

import android.view.View;

public class CollectionItemClickListener implements View.OnClickListener {

    public final LibraryAccountFragment fragment;
    public final String itemKey;
    public final String itemValue;

    public CollectionItemClickListener(final LibraryAccountFragment fragment, final String key, final String value) {
        this.fragment = fragment;
        this.itemKey = key;
        this.itemValue = value;
    }

    @Override
    public void onClick(View v) {
        if(!LibraryAccountFragment.needsLogin(this.fragment, "MyCollectionQueryItems")||LibraryAccountFragment.checkSession(this.fragment))
            this.fragment.excuteAddMyCollection(itemKey, itemValue);
    }
}
