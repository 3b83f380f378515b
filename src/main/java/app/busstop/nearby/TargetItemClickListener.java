/*
 * Handles a tap on an article row by finding the ListItem behind it and opening that item's target
 * through AppUtils.openFragment. The rows are displayed in the order of sortedItems, so the tap
 * position indexes that list, and the ListItem is then found by its title and targetId. A map
 * target gets only latitude, longitude, title and a MAP type in its Bundle. Any other target gets
 * the item's full set of target fields.
 */
package app.busstop.nearby;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import app.common.AppUtils;
import app.ui.helpers.ListItem;

/**
 * Opens the target of a tapped article row. The rows are shown sorted by distance, so the tapped
 * row's map is matched back to the ListItem it was built from.
 */
public class TargetItemClickListener implements AdapterView.OnItemClickListener {
    public final ArticleListFragment fragment;
    public final ListView listView;
    public final List<ListItem> items;
    public final List<Map<String, Object>> sortedItems;

    public TargetItemClickListener(ArticleListFragment fragment, ListView listView, List<ListItem> items, List<Map<String, Object>> sortedItems) {
        this.fragment = fragment;
        this.listView = listView;
        this.items = items;
        this.sortedItems = sortedItems;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read back by ArticleListFragment (setSelection) when the list is shown again.
        AppUtils.savedListPosition = listView.getFirstVisiblePosition();

        // position indexes the sorted maps, not items, so sortedItems must stay in the adapter's
        // order or get() may pick the wrong row or throw.
        Map<String, Object> row = sortedItems.get(position);
        ListItem item = null;
        for (ListItem entry : items) {
            if (entry.title == row.get("title") && entry.targetId == row.get("targetId")) {
                item = entry;
                break;
            }
        }
        // With no matching item, or an item without a targetType, the tap only saves the scroll
        // position and opens nothing.
        if (item == null || item.targetType == null) {
            return;
        }

        Bundle args = new Bundle();
        // The check ignores case, so "MAP" or "Map" also opens the map, and that branch uses the
        // upper-case coordinate keys.
        if (item.targetType.equalsIgnoreCase("map")) {
            args.putDouble("LATITUDE", item.lat);
            args.putDouble("LONGITUDE", item.lng);
            args.putString(AppUtils.titleKey, item.title);
            args.putString(AppUtils.targetTypeKey, "MAP");
        } else {
            args.putString("Title", item.title);
            args.putString("subtitle", item.subtitle);
            args.putString("catCode", item.catCode);
            args.putString("targetType", item.targetType);
            args.putString("updateMode", item.updateMode);
            args.putString("targetId", item.targetId);
            args.putDouble("longitude", item.lng);
            args.putDouble("latitude", item.lat);
            args.putString("targetPath", item.targetPath);
            args.putString("targetUrl", item.targetUrl);
            args.putString("targetFeed", item.targetFeed);
            args.putString("getCategory", item.getCategory);
        }
        AppUtils.openFragment(fragment.getActivity(), args);
    }
}
