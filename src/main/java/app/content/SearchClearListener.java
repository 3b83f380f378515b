/*
 * Empties the fragment's search box on click; SearchTextWatcher then sees the empty text, hides
 * this button and reloads the list.
 */
package app.content;

import android.view.View;
import android.view.View.OnClickListener;

public class SearchClearListener implements OnClickListener {

		public final TwoLevelsListFragment fragment;

		public SearchClearListener(TwoLevelsListFragment fragment) {
			this.fragment = fragment;
		}
		@Override
		public void onClick(View v) {
			fragment.searchText.setText("");
		}

	}
