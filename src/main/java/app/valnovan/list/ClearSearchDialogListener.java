/*
 * Dialog button handler that applies the sort choices picked in a dialog to its
 * BaseAccountFragment, reruns the search, then empties the search box and hides the keyboard.
 */
package app.valnovan.list;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

public class ClearSearchDialogListener implements DialogInterface.OnClickListener
{
    public final BaseAccountFragment owner;

    public ClearSearchDialogListener(BaseAccountFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The chosen indexes become the active ones before startSearch, so the new search already
        // uses them.
        owner.sortOrderIndex = owner.chosenSortOrderIndex;
        owner.sortFieldIndex = owner.chosenSortFieldIndex;
        owner.startSearch(owner.searchEdit);
        if(owner.searchEdit != null) {
            owner.searchEdit.setText("");
        }
        InputMethodManager imm = (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(owner.getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
