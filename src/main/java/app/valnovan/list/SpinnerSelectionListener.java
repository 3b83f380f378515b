package app.valnovan.list;

import android.view.View;
import android.widget.AdapterView;

public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    public final LibraryListFragment fragment;

    public SpinnerSelectionListener(final LibraryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> i, View view, int index, long id) {
        fragment.spareIndex = index;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}
}
