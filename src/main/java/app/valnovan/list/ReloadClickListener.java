/*
 * Reloads the map fragment's site list from AldaVioDao with an empty argument, replacing the
 * previous list. It then has the fragment show the sites again.
 */
package app.valnovan.list;

import android.view.View;

import app.aldavio.ui.AldaVioDao;

public class ReloadClickListener implements View.OnClickListener {
    private final MapFragment fragment;

    public ReloadClickListener(MapFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View v) {
        AldaVioDao aldaVioDao = new AldaVioDao(fragment.getActivity());
        fragment.sites = aldaVioDao.queryKeepSites("");
        fragment.showSites();

    }

}
