/*
 * Switches the bus list between the two lists LoadTask stored on its fragment when the toggle is
 * tapped. A short toast appears when the chosen list is null or empty.
 */
package app.busstop.nearby;

import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ToggleClickListener implements View.OnClickListener{
    public final BusListFragment.LoadTask owner;
    public final ToggleButton toggleButton;

    public List<Map<String, Object>> stops;
    public ToggleClickListener(BusListFragment.LoadTask task,ToggleButton button ){
        owner = task;
        toggleButton = button;
        stops = new ArrayList<Map<String, Object>>();
    }

    @Override
    public void onClick(View view) {
        // Checked shows alternateStops and unchecked shows stopsList; both are read at click time,
        // so the lists from the latest load are used.
        if(toggleButton.isChecked()) {
            stops = owner.fragment.alternateStops;
        } else {
            stops = owner.fragment.stopsList;
        }
        owner.fragment.showStops(stops);
        if(stops == null || stops.isEmpty()) {
            Toast.makeText(owner.fragment.getActivity(), "此頁暫時無資料", Toast.LENGTH_SHORT).show();
        }
    }
}
