/*
 * Spinner listener that records the selected position as the BaseAccountFragment's chosen sort
 * field index. When the selection is cleared, the previously stored index is kept, not reset.
 */
package app.valnovan.list;

import android.view.View;
import android.widget.AdapterView;

public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    public final BaseAccountFragment fragment;

    public SpinnerSelectionListener(final BaseAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> i, View view, int index, long id) {
        fragment.chosenSortFieldIndex = index;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}
}
