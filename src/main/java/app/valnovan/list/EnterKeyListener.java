/*
 * Runs a search from the field when Enter or the D-pad centre is pressed. It passes the EditText
 * to doSearch, clears the field and hides the keyboard.
 */
package app.valnovan.list;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EnterKeyListener implements View.OnKeyListener {
    private final BookSearchFragment owner;

    private final EditText inputText;

    public EnterKeyListener(BookSearchFragment owner, EditText inputText) {
        this.owner = owner;
        this.inputText = inputText;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of a press acts, so one press does not search twice.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            owner.doSearch(inputText);
            inputText.setText("");

            InputMethodManager imm = (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(owner.getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

            // Consuming the key stops the field from handling Enter itself; every other key
            // returns false and types normally.
            return true;
        } else {
            return false;
        }

    }
}
