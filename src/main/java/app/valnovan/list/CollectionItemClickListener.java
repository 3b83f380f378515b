package app.valnovan.list;

import android.view.View;

public class CollectionItemClickListener implements View.OnClickListener {

    public final BookDetailFragment fragment;
    public final String itemKey;
    public final String itemValue;

    public CollectionItemClickListener(final BookDetailFragment fragment, final String key, final String value) {
        this.fragment = fragment;
        this.itemKey = key;
        this.itemValue = value;
    }

    @Override
    public void onClick(View v) {
        if(!BookDetailFragment.needsLogin(this.fragment, "MyCollectionQueryItems")||BookDetailFragment.checkSession(this.fragment))
            this.fragment.addToCollection(itemKey, itemValue);
    }
}
