package app.menu;

import android.widget.ExpandableListView;

/** Re-expands any collapsed group so the list always stays fully expanded. */
public class ListExpandKeeper implements ExpandableListView.OnGroupCollapseListener {
  public final ExpandableListView listView;

  public ListExpandKeeper(MenuGroupFragment fragment, ExpandableListView listView)
  {
    this.listView = listView;
  }
  
  /**
   * Expanding the group again right after it collapses means tapping a header never hides its
   * children.
   */
  public void onGroupCollapse(int index)
  {
    this.listView.expandGroup(index);
  }
}
