/*
 * Shows the arrival-estimate list for one bus stop. onCreate copies the stop fields from the
 * fragment arguments and starts LoadTask. LoadTask shows a blocking progress dialog, then in the
 * background fetches and parses the estimate XML for the stop, saves the parsed rows through
 * BusDao, and keeps the handler's two lists. onPostExecute fills the list view with the first list
 * and wires the toggle button, whose listener switches between the two lists. onStop and onDestroy
 * cancel an unfinished task, and onStart starts a new one when the previous one was cancelled.
 */
package app.busstop.nearby;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.library.parser.EstimateTimeHandler;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.codehaus.jackson.JsonParseException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class BusListFragment extends Fragment {

    public BusDao dao;
    public Bundle arguments;
    public ListView listView;
    public ProgressDialog progressDialog;
    /**
     * Replaced by a new LoadTask in onStart after a cancel, because an AsyncTask instance can be
     * executed only once.
     */
    public AsyncTask<Void, Integer, Void> loadTask;
    public String baseUrl;
    /**
     * The instance built in the constructor gets a null stop id, since stopId is not set yet;
     * doInBackground builds the handler that is actually used.
     */
    public EstimateTimeHandler xmlHandler;
    public List<Map<String, Object>> results;
    /**
     * These lists start empty, so showStops and the toggle have a list to show even when the load
     * fails before the handler's lists are assigned.
     */
    public List<Map<String, Object>> stopsList;
    public List<Map<String, Object>> alternateStops;
    public View rootView;
    public String stopId;
    public String description;
    public String providerId;
    public String name ;
    public String code;
    public String departure;
    public String destination;
    public String id;
    public String routeName;
    public String goBack;
    public String longitude;
    public String latitude;

    public BusListFragment() {
        new Bundle();
        xmlHandler = new EstimateTimeHandler(stopId);
        baseUrl = AppUtils.kaohsiungBusEstimateApiUrl;
        results = new ArrayList<Map<String, Object>>();
        stopsList = new ArrayList<Map<String, Object>>();
        alternateStops = new ArrayList<Map<String, Object>>();
    }

    /**
     * Requires arguments, because getArguments returning null would throw on the first getString.
     * The single map built from the arguments goes into results, and doInBackground replaces
     * results with the parsed rows when a load succeeds. When neither "ID" nor "Id" is present,
     * the empty map is still added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        dao = new BusDao(getActivity());
        stopId = args.getString("ID");
        description = args.getString("ddesc");
        providerId = args.getString("ProviderId");
        name = args.getString("nameZh");
        code = args.getString("gxcode");
        departure = args.getString("departureZh");
        destination = args.getString("destinationZh");
        id = args.getString("Id");
        // name and routeName both come from "nameZh", so the second put of that key stores the
        // same value.
        routeName = args.getString("nameZh");
        goBack = args.getString("GoBack");
        latitude = args.getString("latitude");
        longitude = args.getString("longitude");
        Map<String ,Object> stops = new HashMap<String, Object>();
        if (stopId != null){
            stops.put("ID", stopId);
            stops.put("ddesc", description);
            stops.put("ProviderId", providerId);
            stops.put("nameZh", name);
            stops.put("gxcode", code);
            stops.put("ddesc", description);
            stops.put("departureZh", departure);
            stops.put("destinationzh", destination);
        }
        if (id != null) {
            stops.put("Id", id );
            stops.put("nameZh",routeName);
            stops.put("GoBack", goBack);
            stops.put("latitude", latitude);
            stops.put("longitude", longitude);
        }
        results.add(stops);
        this.arguments = args;
        loadTask = new LoadTask();
        // A task built on the line above is always PENDING, so this test always passes and the
        // task starts.
        if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes whatever the container held before this view is inflated; attachToRoot false
        // leaves it to the fragment manager to add the view.
        container.removeAllViews();
        AppUtils.checkShowLog("ListPageItem", "onCreateView");
        rootView = inflater.inflate(LayoutRes.kaohsiungbus_list_view, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED){
            loadTask.cancel(true);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (loadTask != null && loadTask.isCancelled()) {
            loadTask = new LoadTask();
            loadTask.execute();
        }
    }

    /**
     * Cancelling makes AsyncTask skip onPostExecute, so the list and toggle are not set up and the
     * dialog has to be dismissed here; onStart then sees isCancelled and reloads.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED){
            loadTask.cancel(true);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

    }

    public class LoadTask extends AsyncTask<Void, Integer, Void>{

        // the fragment this task loads for
        final BusListFragment fragment = BusListFragment.this;

        /**
         * The dialog is built from getActivity, so the fragment must be attached when the task
         * starts; setCancelable(false) stops the back key from dismissing it.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                List<Map<String, Object>> estimateTime = new ArrayList<Map<String, Object>>();
                // The stop id is appended directly to the base URL, so a null stopId gives a URL
                // ending in "null".
                URL url = new URL(baseUrl + stopId);
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                // keep external entities out of the parsed response
                try {
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException e) {
                    // the parser does not offer these features
                }
                xmlHandler = new EstimateTimeHandler(stopId);
                reader.setContentHandler(xmlHandler);
                InputSource is = new InputSource(url.openStream());
                reader.parse(is);
                // results and estimateTime end up as the same list, and that list is inserted into
                // the estimate table.
                estimateTime = results = xmlHandler.all;
                dao.insertEstimateTimes(estimateTime);
                stopsList = xmlHandler.goBackOne;
                alternateStops = xmlHandler.goBackTwo;
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // A failure before the assignments leaves results, stopsList and alternateStops as
                // they were before this run.
                e.toString();
            }
            return null;

        }

        /**
         * Runs on the main thread, and only when the task was not cancelled; an empty stopsList
         * still gets an adapter. The toggle listener keeps this task and reads the lists through
         * its fragment field.
         */
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            showStops(stopsList);
            ToggleButton toggleButton = (ToggleButton)rootView.findViewById(IdRes.togglebutton);
            ToggleClickListener toggleListelter = new ToggleClickListener(this,toggleButton);
            toggleButton.setOnClickListener(toggleListelter);
        }
    }

    /**
     * Builds a new adapter on every call, so toggling replaces the whole list; the fragment's
     * arguments bundle is passed to the adapter along with the rows.
     */
    public void showStops(List<Map<String, Object>> stopsList) {
        listView = (ListView) rootView.findViewById(IdRes.kaohsiungbus_listitem);

        BusListAdapter busListAdapter = new BusListAdapter(getActivity(), stopsList, arguments);
        listView.setAdapter(busListAdapter);
    }

}
