package app.valnovan.list;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import app.aldavio.ui.AldaVio;
import app.aldavio.ui.AldaVioDao;
import app.aldavio.ui.BookHoldingTask;
import app.aldavio.ui.DistanceCalculator;
import app.request.SyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of library branches (LBS). Opened with "marcId" (the LBS item of a record's detail page) it
 * shows the branches that hold the record, found by BookHoldingTask; opened with "aldaVioId" (a
 * branch's detail page) it shows every saved branch and starts at that one. Each branch is a
 * marker titled with its name. The buttons move to the device's location, to the nearest (or the
 * selected) branch, and reload the saved branches.
 */
public class MapFragment extends Fragment {

    public View rootView;
    public c.c.a.b.h.b_2 googleMap;
    public Location currentLocation;
    public DistanceCalculator distanceCalculator;
    public List<AldaVio> sites = new ArrayList<AldaVio>();
    public AldaVio selectedSite;
    public String marcId;
    public String aldaVioId;
    public BookHoldingTask holdingTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            marcId = args.getString("marcId");
            aldaVioId = args.getString("aldaVioId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is emptied first so the map layout replaces whatever it held.
        container.removeAllViews();

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout buttonBar = new LinearLayout(getActivity());
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        Button locateButton = new Button(getActivity());
        locateButton.setText("我的位置");
        locateButton.setOnClickListener(new LocateClickListener(this));
        Button nearestButton = new Button(getActivity());
        nearestButton.setText("最近的圖書館");
        nearestButton.setOnClickListener(new NearestLibraryClickListener(this));
        Button reloadButton = new Button(getActivity());
        reloadButton.setText("所有圖書館");
        reloadButton.setOnClickListener(new ReloadClickListener(this));
        // Zero width with equal weights gives each of the three buttons a third of the bar.
        buttonBar.addView(locateButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttonBar.addView(nearestButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttonBar.addView(reloadButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        layout.addView(buttonBar);

        // the map's view area; the map object itself is the Google Maps stand-in
        FrameLayout mapArea = new FrameLayout(getActivity());
        // Height 0 with weight 1 gives the map area all the height left under the button bar.
        layout.addView(mapArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        rootView = layout;

        googleMap = new c.c.a.b.h.b_2();
        distanceCalculator = new DistanceCalculator(getActivity());

        // When both arguments are given, marcId wins and aldaVioId is ignored.
        if (marcId != null) {
            // branches holding the record
            holdingTask = new BookHoldingTask(getActivity(), marcId);
            holdingTask.listeners.add(new SyncCallback() {
                @Override
                public void onSuccess() {
                    // Replaces the list with the holding results and redraws every marker from
                    // them.
                    sites = holdingTask.results;
                    showSites();
                }
            });
            holdingTask.execute();
        } else {
            // every saved branch; each DAO call closes its database, so each gets its own DAO
            sites = new AldaVioDao(getActivity()).queryKeepSites("");
            // Without aldaVioId, selectedSite stays null and the camera goes to the first placed
            // site.
            if (aldaVioId != null) {
                selectedSite = new AldaVioDao(getActivity()).findAldaVio(aldaVioId);
            }
            showSites();
        }
        return rootView;
    }

    /**
     * Puts a marker on every site with a readable position and moves the camera to the selected
     * site, or else to the first site shown.
     */
    public void showSites() {
        LatLng cameraTarget = null;
        googleMap.b();
        for (AldaVio site : sites) {
            LatLng position;
            // A null or non-numeric coordinate makes parseDouble throw. That site is skipped
            // instead of failing the whole map.
            try {
                position = new LatLng(Double.parseDouble(site.latitude), Double.parseDouble(site.longitude));
            } catch (Exception e) {
                continue;
            }
            c.c.a.b.h.h.c_2 marker = new c.c.a.b.h.h.c_2();
            marker.a(position);
            marker.b = site.name;
            googleMap.a(marker);
            // The first placed site sets the target. A later site replaces it only if it is the
            // selected one, so the selected site wins wherever it appears in the list.
            if (cameraTarget == null
                    || (selectedSite != null && selectedSite.aldavioId.equals(site.aldavioId))) {
                cameraTarget = position;
            }
        }
        // With no placeable site, the camera is not moved.
        if (cameraTarget != null) {
            googleMap.a(c.b.a.o.f_2.a(cameraTarget, 10.0F));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A lookup still running when the page goes away is cancelled. A finished one is left
        // alone.
        if (holdingTask != null && holdingTask.getStatus() != AsyncTask.Status.FINISHED) {
            holdingTask.cancel(true);
        }
    }
}
