/*
 * Spinner listener that records the selected position as the fragment's chosen sort order, which
 * ClearSearchDialogListener later copies into the active sort order.
 */
package app.valnovan.list;

import android.view.View;
import android.widget.AdapterView;

public class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener
{
    public final BaseAccountFragment fragment;

    public SpinnerSelectionListener2(BaseAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.chosenSortOrderIndex = position;
    }

    /**
     * When nothing is selected, the previous choice is kept.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
