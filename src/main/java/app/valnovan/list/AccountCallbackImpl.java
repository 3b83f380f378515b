/*
 * Wraps a BookSearchFragment as an ItemClickListener that adds no callback methods.
 */
package app.valnovan.list;

import app.list.ItemClickListener;

public class AccountCallbackImpl implements ItemClickListener {

    public final BookSearchFragment target;

    public AccountCallbackImpl(BookSearchFragment fragment) {
        target = fragment;
    }

}
