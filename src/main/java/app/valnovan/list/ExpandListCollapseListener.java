/*
 * Collapsing a group triggers nothing here, and the fragment passed to the constructor is not
 * used.
 */
package app.valnovan.list;

import android.widget.ExpandableListView;

public class ExpandListCollapseListener implements ExpandableListView.OnGroupCollapseListener {

	public ExpandListCollapseListener(final ExpandableBookFragment fragment) {
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
	}

}
