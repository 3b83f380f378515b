/*
 * On click, hands the EditText to BookSearchFragment.doSearch, then empties the field and hides
 * the soft keyboard. These are the same steps EnterKeyListener runs for Enter.
 */
package app.valnovan.list;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ClearInputClickListener implements View.OnClickListener {
    private final BookSearchFragment owner;

    private final EditText inputText;

    public ClearInputClickListener(BookSearchFragment owner, EditText inputText) {
        this.owner = owner;
        this.inputText = inputText;
    }

    @Override
    public void onClick(View v) {
        owner.doSearch(inputText);
        // The field is cleared only after doSearch, so the search is given the field before it is
        // emptied.
        inputText.setText("");
        InputMethodManager imm = (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(owner.getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
