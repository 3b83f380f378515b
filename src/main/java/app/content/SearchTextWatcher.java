/*
 * Keeps the list in step with the search box. Each text change is stored as listPage.keyword, the
 * clear button is shown only while there is text, and the tab adapter is given the category's
 * article list again and told to redraw.
 */
package app.content;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.busstop.nearby.ListPageDao.ArticleItem;
import app.list.TwoLevelTabAdapter;

import java.util.List;

public class SearchTextWatcher implements TextWatcher {

		public final TwoLevelsListFragment fragment;

		public SearchTextWatcher(TwoLevelsListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String text = s.toString();
			fragment.listPage.keyword = text;
			// Typing "a" shows the clear button; deleting back to "" hides it with GONE, so it
			// takes no space.
			if (text.length() > 0) {
				fragment.clearSearchButton.setVisibility(View.VISIBLE);
			} else {
				fragment.clearSearchButton.setVisibility(View.GONE);
			}
			TwoLevelTabAdapter adapter = fragment.listAdapter;
			// the adapter only exists once tab data has been loaded
			if (adapter != null) {
				// keyword was set above, so this lookup runs after the new text is in place.
				List<ArticleItem> articles = fragment.listPage.getArticles(fragment.selectedCategory);
				List<ArticleItem> oldValues = adapter.values;
				if (oldValues != null) {
					oldValues.clear();
				}
				adapter.values = articles;
				fragment.listAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
