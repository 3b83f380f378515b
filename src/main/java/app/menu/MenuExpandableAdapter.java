/*
 * Backs a two-level expandable list with two parallel lists. groups holds one map per group, whose
 * group key is its label. children holds, at the same index, that group's list of maps, whose
 * child key is the row label. Each row and group view is inflated anew on every call and
 * convertView is unused, so no view is recycled.
 */
package app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.IdRes;
import app.common.LayoutRes;

import java.util.List;
import java.util.Map;

public class MenuExpandableAdapter
extends BaseExpandableListAdapter
{
  /**
   * Index i must line up with groups entry i; an empty inner list gives a group with no rows.
   */
  public List<List<Map<String, String>>> children;
  public Context context;
  public List<Map<String, String>> groups;

  public MenuExpandableAdapter(Context context, List<Map<String, String>> groups, List<List<Map<String, String>>> children)
  {
    this.groups = groups;

    this.children = children;
    this.context = context;
  }

  public Object getChild(int groupPosition, int childPosition)
  {
    return ((List)this.children.get(groupPosition)).get(childPosition);
  }

  /**
   * Ids are plain positions, and hasStableIds reports false, so ids are not kept across data
   * changes.
   */
  public long getChildId(int groupPosition, int childPosition)
  {
    return childPosition;
  }

  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
  {
    // A map without the child key yields null, which shows as empty text.
    String childText = (String)((Map)((List)this.children.get(groupPosition)).get(childPosition)).get("child");
    LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent, so no parent supplies layout parameters for the root.
    LinearLayout navigationBarLayout = (LinearLayout)inflater.inflate(LayoutRes.expandlist_child, null);

    TextView contentTV = (TextView)navigationBarLayout.findViewById(IdRes.child_tv);
    contentTV.setText(childText);
    return navigationBarLayout;
  }

  public int getChildrenCount(int groupPosition)
  {
    return ((List)this.children.get(groupPosition)).size();
  }

  public Object getGroup(int groupPosition)
  {
    return this.groups.get(groupPosition);
  }

  public int getGroupCount()
  {
    return this.groups.size();
  }

  public long getGroupId(int groupPosition)
  {
    return groupPosition;
  }

  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
  {
    String groupText = (String)((Map)this.groups.get(groupPosition)).get("group");
    LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout navigationBarLayout = (LinearLayout)inflater.inflate(LayoutRes.expandlist_group, null);

    TextView contentTV = (TextView)navigationBarLayout.findViewById(IdRes.group_tv);
    contentTV.setText(groupText);
    return navigationBarLayout;
  }

  public boolean hasStableIds()
  {
    return false;
  }

  /**
   * Returning true lets child clicks reach the list's child click listener.
   */
  public boolean isChildSelectable(int groupPosition, int childPosition)
  {
    return true;
  }
}
