/*
 * Handles a tap on a bus route row: it copies seven string fields of the tapped route map into the
 * owning KaohsiungBusFragment's arguments bundle and swaps in a BusListFragment that receives that
 * same bundle. The row is read from the full list while the search box is empty and from the
 * adapter otherwise, because once a filter is applied the list positions refer to the filtered
 * rows.
 */
package app.busstop.nearby;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.IdRes;

/**
 * Opens BusListFragment for a tapped route row, passing the route's fields through the owning
 * fragment's shared arguments bundle.
 */
public class BusItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Owner whose arguments, searchInput and adapter are read on each click; its arguments bundle
     * is changed in place, so keys from an earlier tap stay in it until overwritten.
     */
    public final KaohsiungBusFragment fragment;
    /**
     * Unfiltered route rows, each a map keyed by ID, ProviderId, nameZh and the other fields
     * below; positions match it only while no filter is applied.
     */
    public final List items;

    public BusItemClickListener(KaohsiungBusFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An empty box means the adapter shows every row in list order, so position can index
        // items directly; for example, position 3 is the fourth route.
        if (fragment.searchInput.getText().toString().length() == 0) {
            // 搜尋欄為空時，使用完整路線列表
            // 開啟路線查詢的資料Fragment
            fragment.arguments.putString("ID", (String) ((Map) items.get(position)).get("ID"));
            fragment.arguments.putString("ddesc", (String) ((Map) items.get(position)).get("ddesc"));
            fragment.arguments.putString("ProviderId", (String) ((Map) items.get(position)).get("ProviderId"));
            fragment.arguments.putString("nameZh", (String) ((Map) items.get(position)).get("nameZh"));
            fragment.arguments.putString("gxcode", (String) ((Map) items.get(position)).get("gxcode"));
            fragment.arguments.putString("departureZh", (String) ((Map) items.get(position)).get("departureZh"));
            fragment.arguments.putString("destinationZh", (String) ((Map) items.get(position)).get("destinationZh"));
            FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
            Fragment newFragment = new BusListFragment();
            newFragment.setArguments(fragment.arguments);
            // Replaces whatever is in the tab content container and pushes the change onto the
            // back stack, so Back returns to the route list.
            ft.replace(IdRes.realtabcontent, newFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.addToBackStack(null);
            ft.commit();
        } else {
            // 搜尋後的狀態，使用過濾後的 adapter 資料
            // 開啟路線查詢的資料Fragment
            Map<String, String> mapData = new HashMap<>();
            // getItem answers from the filtered data, so position 0 here is the first matching
            // route, not the first route overall.
            mapData = (Map<String, String>) fragment.adapter.getItem(position);
            fragment.arguments.putString("ID", mapData.get("ID"));
            fragment.arguments.putString("ddesc", mapData.get("ddesc"));
            fragment.arguments.putString("ProviderId", mapData.get("ProviderId"));
            fragment.arguments.putString("nameZh", mapData.get("nameZh"));
            fragment.arguments.putString("gxcode", mapData.get("gxcode"));
            fragment.arguments.putString("departureZh", mapData.get("departureZh"));
            fragment.arguments.putString("destinationZh", mapData.get("destinationZh"));
            FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
            Fragment newFragment = new BusListFragment();
            newFragment.setArguments(fragment.arguments);
            ft.replace(IdRes.realtabcontent, newFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
