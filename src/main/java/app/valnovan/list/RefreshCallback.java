/*
 * Login callback that makes a PagedListFragment reload its data when the login is confirmed.
 */
package app.valnovan.list;

import app.common.AppUtils;

public class RefreshCallback implements AppUtils.LoginCallback {

    public final PagedListFragment fragment;

    public RefreshCallback(final PagedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        fragment.reloadData();
    }
}
