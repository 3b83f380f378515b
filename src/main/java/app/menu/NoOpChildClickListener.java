/*
 * Child click handler for MenuGroupFragment that takes no action: it ignores the fragment passed
 * in and returns false, so the click counts as not handled.
 */
package app.menu;

import android.view.View;
import android.widget.ExpandableListView;

public class NoOpChildClickListener implements ExpandableListView.OnChildClickListener
{
  public NoOpChildClickListener(MenuGroupFragment fragment) {}
  
  public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
  {
    return false;
  }
}
