/*
 * EditText for the search bar that turns keyboard actions into SearchBar calls: search or
 * unspecified submits, done collapses, and back before the keyboard restores the last submitted
 * word and collapses. Until setSearchBar links it, which SearchBar.initViews does, these actions
 * reach no bar.
 */
package jaltetix.phone.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class SearcEditText extends EditText {

	//Search bar
	public SearchBar searchBar;

	public SearcEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every watcher callback is empty, so typing alone triggers no search.
		addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});

		setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					if (searchBar != null) {
						searchBar.submitSearch();
					}
					return true;
				} else if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (searchBar != null) {
						searchBar.collapse();
					}
					return true;
				} else {
					// Returning false leaves other actions to default handling.
					return false;
				}
			}
		});
	}

	@Override
	public boolean onKeyPreIme(int keyCode, android.view.KeyEvent event) {
		if ((searchBar != null) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			// Back drops unsubmitted edits by putting the last submitted searchWord back into the
			// field.
			searchBar.searchEditText.setText(searchBar.searchWord);
			searchBar.collapse();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public void setSearchBar(SearchBar searchBar) {
		this.searchBar = searchBar;
	}

}
