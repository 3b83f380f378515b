/*
 * Shows rows of the SpecifiedBook table in an expandable list grouped by one column, which the
 * "type" argument chooses. onCreate reads the arguments. onCreateView inflates the layout and
 * calls reloadData, which queries each distinct value of that column as a group and then queries
 * that group's rows as its children. The two parallel lists feed a GroupedBookAdapter, and child
 * clicks and group collapses go to listeners that are given this fragment.
 */
package app.valnovan.list;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;

import jaltetix.phone.gip.MainTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableBookFragment extends PagedListFragment {
    private Bundle b = new Bundle();
    private ExpandableListView listView;
    public String tag;
    /**
     * Parallel lists: children.get(i) holds the row maps of the group at groups.get(i). Each group
     * map has a "group" key, plus an "image" key for the three known columns.
     */
    public List<Map<String, String>> groups;
    public List<List<Map<String, String>>> children;
    private HashMap<Integer, Boolean> idToDelete = new HashMap<Integer, Boolean>();
    public SpecifiedBookDbHelper dbHelper;
    public SQLiteDatabase database;
    public View rootView = null;
    public String query;
    public String childQuery;
    public Cursor groupCursor;
    public Cursor childCursor;
    /**
     * Holds the column to group by, taken from the "type" argument. It is joined into the SQL text
     * as is, so it must name a column of SpecifiedBook.
     */
    public String groupColumn;

    public ExpandableBookFragment() {
        groups = new ArrayList<Map<String, String>>();
        children = new ArrayList<List<Map<String, String>>>();
    }

    @Override
    public void reloadData() {
        // Each call starts with fresh lists, so a repeated reload does not append to the previous
        // groups.
        groups = new ArrayList<Map<String, String>>();
        children = new ArrayList<List<Map<String, String>>>();
        dbHelper = new SpecifiedBookDbHelper(getActivity());
        database = dbHelper.getWritableDatabase();

        query = "SELECT DISTINCT " + groupColumn + " FROM SpecifiedBook";
        groupCursor = database.rawQuery(query, null);
        groupCursor.moveToFirst();
        for (int i = 0; !groupCursor.isAfterLast(); i++) {
            HashMap<String, String> temps = new HashMap<String, String>();
            AppUtils.checkShowLog("groupName", groupCursor.getString(0) + "");
            // The group value is read before the cursor advances, so the child query below still
            // uses this row's value.
            String groupPosition = groupCursor.getString(0);
            temps.put("group", groupPosition);
            // The image path depends on the grouping column; any other column leaves the group
            // without an "image" entry.
            if (groupColumn.equals("courseName"))
                temps.put("image", "images/class.gif");
            else if (groupColumn.equals("department"))
                temps.put("image", "images/department.gif");
            else if (groupColumn.equals("teacherName"))
                temps.put("image", "images/teacher.gif");

            groups.add(temps);
            groupCursor.moveToNext();
            childQuery = "SELECT * FROM SpecifiedBook WHERE " + groupColumn + "=?";
            AppUtils.checkShowLog("childQuery", childQuery);
            childCursor = database.rawQuery(childQuery, new String[]{String.valueOf(groupPosition)});
            childCursor.moveToFirst();
            List<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
            for (int j = 0; !childCursor.isAfterLast(); j++) {
                HashMap<String, String> childtemps = new HashMap<String, String>();
                AppUtils.checkShowLog("childName", childCursor.getString(0) + "");
                String departmentCode = childCursor.getString(1);
                String teacherCode = childCursor.getString(2);
                // Title and subtitle come from different columns for each grouping: columns 2 and
                // 3 for courseName, 1 and 3 for department, and 1 and 2 for teacherName. Column 0
                // is always stored as scId and column 4 as numOfBooks.
                if (groupColumn.equals("courseName")) {
                    childtemps.put("title", childCursor.getString(2));
                    childtemps.put("subtitle", childCursor.getString(3));
                } else if (groupColumn.equals("department")) {
                    childtemps.put("title", childCursor.getString(1));
                    childtemps.put("subtitle", childCursor.getString(3));
                } else if (groupColumn.equals("teacherName")) {
                    childtemps.put("title", childCursor.getString(1));
                    childtemps.put("subtitle", childCursor.getString(2));
                }
                childtemps.put("scId", childCursor.getString(0));
                childtemps.put("numOfBooks", childCursor.getString(4));
                tempList.add(childtemps);
                childCursor.moveToNext();
            }
            children.add(tempList);
            childCursor.close();
        }
        groupCursor.close();
        database.close();
        // rootView must already be inflated; onCreateView assigns it before calling this method.
        listView = (ExpandableListView) rootView.findViewById(IdRes.mExpandableListView);
        GroupedBookAdapter gAdapter = new GroupedBookAdapter(getActivity(), groups, children);
        listView.setAdapter(gAdapter);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Places the group indicator near the right edge. For width 1080 and density 2 the bounds
        // run from 1080 - 70 = 1010 to 1080 - 10 = 1070; the + 0.5f rounds the scaled values to
        // the nearest pixel.
        listView.setIndicatorBounds(width
                - (int) (getResources().getDisplayMetrics().density * 35 + 0.5f),
                width
                        - (int) (getResources().getDisplayMetrics().density * 5 + 0.5f));
        // expand only the first group
        if (gAdapter.getGroupCount() > 0) {
            for (int i = 0; i < 1; i++)
                listView.expandGroup(i);
        }
        listView.setOnGroupCollapseListener(new ExpandListCollapseListener(this));
        listView.setOnChildClickListener(new BookSearchChildClickListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.checkShowLog("TargetTypeValnoVanGroup", "onCreate");


        // The fragment must be created with arguments. tag becomes the toolbar title, and "type"
        // becomes groupColumn before onCreateView runs reloadData.
        b = getArguments();
        String id = b.getString(AppUtils.idKey);
        String groupTypeStr = b.getString(AppUtils.menuTypeKey);
        String targetIdStr = b.getString(AppUtils.targetTypeKey);
        String targetIdStrid = b.getString(AppUtils.targetIdKey);
        tag=b.getString(AppUtils.textKey);


        String type = b.getString("type");
        AppUtils.checkShowLog("type", type);
        groupColumn = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        MainTabActivity.updateTitle(tag);
        AppUtils.setToolbarTitle(getActivity(), tag, null);
        // Clears the container before inflating, so the new list replaces whatever was shown
        // there. The layout is inflated without attaching because the fragment framework attaches
        // the returned view.
        parent.removeAllViews();
        rootView = inflater.inflate(LayoutRes.expandlist, parent, false);

        reloadData();
        return rootView;
    }

    @Override
    public void onDestroy() {

        // reloadData normally closes both cursors. These checks close any cursor left open, for
        // example if reloadData stopped with an exception.
        if (childCursor != null && !childCursor.isClosed()) {
            childCursor.close();
        }

        if (groupCursor != null && !groupCursor.isClosed()) {
            groupCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // this screen has no options menu
    }

}
