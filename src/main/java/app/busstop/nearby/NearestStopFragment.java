/*
 * Shows bus stops near the device's last known location, sorted by distance, with a text filter,
 * and opens a BusListFragment for the tapped stop. onCreate takes the location from GPS or,
 * failing that, the network provider, and sets the search spans. onCreateView then either queries
 * the stop store directly or runs StopLoadTask, which falls back to an XML feed for stops and a
 * JSON download for routes when the store has no nearby rows. Both paths end in sortByDistance and
 * populateStopList. The listener only records currentLocation, which the next onCreateView
 * compares with lastLocation.
 */
package app.busstop.nearby;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.codehaus.jackson.JsonParseException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.common.AppUtils;
import app.common.R;
import app.aldavio.ui.DistanceCalculator;
import app.library.parser.EstimateTimeHandler;
import app.library.parser.NearbyStopHandler;
import app.ui.helpers.PermissionHelper;
import lib.common.io.storage.StorageUtils;

public class NearestStopFragment extends Fragment implements SearchView.OnQueryTextListener {

    public Context context;
    public ProgressDialog progressDialog;

    public LocationManager locationManager;
    /**
     * Set only by locationListener; stays null until an update arrives after onResume registers
     * it.
     */
    public Location currentLocation;
    /**
     * Point all queries and distances are measured from; replaced by currentLocation when
     * onCreateView sees both coordinates change.
     */
    public Location lastLocation;
    public boolean locationPermitted;

    /**
     * The fragment's own arguments bundle; row clicks add an "ID" to it and pass it to
     * BusListFragment.
     */
    public Bundle arguments;
    /**
     * stopStore serves stop queries, inserts, route-ID lookups and the relation table; backupStore
     * serves the route table.
     */
    public BusDao stopStore;
    public BusDao backupStore;

    /**
     * xmlStops holds the last raw stop list from the store or feed, nearbyStops the sorted list on
     * screen, and filteredStops points at the same list as nearbyStops after populateStopList;
     * allStops is only ever cleared.
     */
    public List<Map<String, Object>> xmlStops = new ArrayList<Map<String, Object>>();
    public List<Map<String, Object>> allStops = new ArrayList<Map<String, Object>>();
    public List<Map<String, Object>> nearbyStops = new ArrayList<Map<String, Object>>();
    public List<Map<String, Object>> filteredStops = new ArrayList<Map<String, Object>>();
    public EditText searchInput;
    public ListView stopList;
    /**
     * Latitude and longitude spans passed as text to queryNearestStops; both become "1.0" in the
     * northward checks in onCreate and onCreateView.
     */
    public String radiusLat = "0.01";
    public String radiusLng = "0.01";
    public DistanceCalculator locationHelper;
    /**
     * Field initializers run before onCreate, so this handler starts with a null context and
     * location; doInBackground replaces it before parsing.
     */
    public NearbyStopHandler xmlHandler = new NearbyStopHandler(context, lastLocation);

    private NearbyStopHandler xmlHandler2 = new NearbyStopHandler(context, lastLocation);
    private EstimateTimeHandler estimatesHandler = new EstimateTimeHandler(null);
    private Map<String, Object> stopStats = new HashMap<String, Object>();

    public List<Map<String, Object>> busRoutes = new ArrayList<Map<String, Object>>();
    /**
     * stopsUrl serves the XML stop feed parsed with NearbyStopHandler; dataUrl serves the JSON
     * route list read by downloadBusJson.
     */
    public String stopsUrl = AppUtils.kaohsiungBusStopApiUrl;
    public String dataUrl = AppUtils.kaohsiungBusApiUrl;

    public AsyncTask<Void, Integer, Void> loadTask;

    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppUtils.checkShowLog("TargetTypeModuleKaohsiungBusNearestStop", "onCreate");

        this.stopStore = new BusDao(getActivity());
        this.backupStore = new BusDao(getActivity());

        // 取得外部輸入參數
        arguments = getArguments();

        // Assumes the fragment was given arguments; a null bundle throws here.
        String updateMode = arguments.getString(AppUtils.updateModeKey);

        this.context = getActivity();

        this.locationHelper = new DistanceCalculator(getActivity());

        // Acquire a reference to the system Location Manager
        this.locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // refused the location permission, the page reads no location and says so
        this.locationPermitted = new PermissionHelper(getActivity(), this).hasPermissions(AppUtils.locationPermissionList);
        // Without permission lastLocation stays null, so onCreateView only shows the GPS toast and
        // loads nothing.
        if (!this.locationPermitted) {
            return;
        }

        // Get the last known GPS location
        this.lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (this.lastLocation != null) {
            locationHelper.setLocation(lastLocation);

            // The shared AppUtils.lastLocation is filled only if empty, so an earlier value is
            // kept and is what the check below reads.
            if (AppUtils.lastLocation == null) {
                AppUtils.lastLocation = this.lastLocation;
            }
            // Example: latitude 24.0 gives 24.0 − 22.65 = 1.35, at least 1, so both spans widen to
            // "1.0"; latitude 23.0 gives 0.35 and keeps "0.01".
            if ((AppUtils.lastLocation.getLatitude() - 22.65) >= 1) {
                radiusLat = "1.0";
                radiusLng = "1.0";
            }
        } else {
            // Fall back to the network provider
            this.lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // If neither provider has a cached fix, lastLocation stays null and onCreateView shows
            // the GPS toast.
            if (this.lastLocation != null) {
                locationHelper.setLocation(lastLocation);

                if (AppUtils.lastLocation == null) {
                    AppUtils.lastLocation = this.lastLocation;
                }
                if ((AppUtils.lastLocation.getLatitude() - 22.65) >= 1) {
                    radiusLat = "1.0";
                    radiusLng = "1.0";
                }
            }
        }

    }

    /**
     * Stamps each map with its distance in km from locationHelper's location and clears its
     * "comeTime", then returns a new list of the same maps sorted nearest first. The input maps
     * are changed in place, and each needs "latitude" and "longitude" values that parse as
     * doubles.
     */
    public final List<Map<String, Object>> sortByDistance(List<Map<String, Object>> unsortedList) {
        List<Map<String, Object>> sortedList = new ArrayList<Map<String, Object>>();
        Map<String, String> sMap = new HashMap<String, String>();
        List<String> latList = new ArrayList<String>();

        // retrieve distance from current location
        for (int i = 0; i < unsortedList.size(); i++) {
            sMap = new HashMap<String, String>();

            //把Current Location當做參數傳入distanceKm，結算物件與Current Location的距離，並且將值塞入List
            Map<String, Object> objMap = unsortedList.get(i);
            String stopLatitude = unsortedList.get(i).get("latitude").toString();
            String stopLongitude = unsortedList.get(i).get("longitude").toString();

            Double distance = locationHelper.distanceKm(Double.parseDouble(stopLatitude), Double.parseDouble(stopLongitude));
            // Stored as text because DistanceComparator2 and the list's distance column both read
            // it through toString.
            objMap.put("distance", Double.toString(distance));
            objMap.put("comeTime", "");

            sortedList.add(objMap);

        }

        //Sort list by distance(refer to DistanceComparator2.class)
        Collections.sort(sortedList, new DistanceComparator2(this));

        return sortedList;
    }

    /**
     * Needs rootView from onCreateView. Binds nearbyStops to the list, wires row clicks to
     * BusListFragment and makes the search box filter the adapter.
     */
    public final void populateStopList() {
        this.searchInput = (EditText) rootView.findViewById(R.id.inputSearch);
        // Cleared before this call adds its watcher, so the reset does not reach that new watcher.
        searchInput.setText("");
        // Alias, not a copy: filteredStops and nearbyStops are the same list object from here on.
        this.filteredStops = this.nearbyStops;

        // Set adapter to listView of stops
        this.stopList = (ListView) rootView.findViewById(R.id.listView_KaohsiungBusStop);

        final ListAdapter adapter = new SimpleAdapter(getActivity(), this.filteredStops, R.layout.kaohsiungbusstop_adapter, new String[]{"nameZh", "routeId", "distance"},
                new int[]{R.id.ksbusstop_namezh, R.id.ksbusstop_routeid, R.id.ksbusstop_distance});
        this.stopList.setAdapter(adapter);

        this.stopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // ListView為全部站牌，不需進行過濾
                if ((searchInput.getText().toString()).length() == 0) {

                    // With no filter text the adapter rows match filteredStops one to one, so the
                    // position indexes it directly.
                    Map<String, Object> objMap = filteredStops.get(position);
                    String busId = objMap.get("routeId").toString();

                    // Looks up the ID stored for this routeId and passes it to BusListFragment
                    // under "ID".
                    String Id = stopStore.queryRouteId(busId);

                    arguments.putString("ID", Id);

                    // 跳轉至BusListFragment，顯示此站牌即時到站時間
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = manager.beginTransaction();
                    Fragment fragment = new BusListFragment();

                    fragment.setArguments(arguments);

                    ft.replace(R.id.realtabcontent, fragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_NONE);

                    // On back, this fragment instance returns and onCreateView runs again, which
                    // is where currentLocation gets compared with lastLocation.
                    ft.addToBackStack(null);
                    ft.commit();

                } else {
                    // ListView為過濾站牌，需從Adapter中取值
                    Map<String, Object> objMap = (Map<String, Object>) adapter.getItem(position);
                    // While filtered, positions refer to the adapter's filtered rows, so the map
                    // came from getItem.
                    String busId = objMap.get("routeId").toString();

                    String Id = stopStore.queryRouteId(busId);
                    arguments.putString("ID", Id);

                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = manager.beginTransaction();
                    Fragment fragment = new BusListFragment();

                    fragment.setArguments(arguments);

                    ft.replace(R.id.realtabcontent, fragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_NONE);

                    ft.addToBackStack(null);
                    ft.commit();

                }

            }
        });

        // 顯示過濾後的結果
        this.stopList.setTextFilterEnabled(true);
        this.allStops.clear();

        // 利用輸入的字串當過濾規則
        this.searchInput.addTextChangedListener(new TextWatcher() {
            // SimpleAdapter filters asynchronously and changes only the adapter's visible rows,
            // never filteredStops, which is why the click handler switches source when text is
            // present.
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                ((SimpleAdapter) adapter).getFilter().filter(cs);

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
    }

    /**
     * An AsyncTask instance can execute only once, so each call builds a fresh StopLoadTask and
     * starts it.
     */
    public void startLoadTask() {
        this.loadTask = new StopLoadTask();
        if (this.loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.execute();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empties the container before this fragment's view is added to it.
        container.removeAllViews();

        AppUtils.checkShowLog("TargetTypeLp", "onCreateView");

        // R.layout.kaohsiungbusstop: 設置畫面框架
        this.rootView = inflater.inflate(R.layout.kaohsiungbusstop, container, false);

        // Three cases: a location but no update yet loads through StopLoadTask; a location plus an
        // update reloads here only when latitude and longitude both differ, and otherwise uses the
        // task; no location shows the GPS toast. Example: last (22.60, 120.30) and current (22.61,
        // 120.30) share a longitude, so the task runs with the old location.
        if (this.lastLocation != null && this.currentLocation == null) {
            // Create an asyncTask to retrieve nearby stops
            startLoadTask();
        } else if (this.lastLocation != null && this.currentLocation != null) {

            // Compare for difference between two locations
            if (Double.compare(this.lastLocation.getLatitude(), this.currentLocation.getLatitude()) != 0 && Double.compare(this.lastLocation.getLongitude(), this.currentLocation.getLongitude()) != 0) {

                // Widens the spans only for a northward move of a degree or more: 22.6 to 23.7
                // gives 1.1; a move south gives a negative difference and keeps them.
                if ((this.currentLocation.getLatitude() - this.lastLocation.getLatitude()) >= 1) {
                    radiusLat = "1.0";
                    radiusLng = "1.0";
                }

                this.nearbyStops.clear();

                // Adopts the new fix before querying so the query and the distances stamped by
                // sortByDistance both use it.
                this.lastLocation = this.currentLocation;
                this.locationHelper.setLocation(lastLocation);

                List<Map<String, Object>> currentStopList = new ArrayList<Map<String, Object>>();
                // Runs on the calling thread with no progress dialog, unlike the StopLoadTask
                // path.
                currentStopList = stopStore.queryNearestStops(this.lastLocation, this.radiusLat, this.radiusLng);
                this.nearbyStops = sortByDistance(currentStopList);
                populateStopList();

                AppUtils.lastLocation = this.lastLocation;

            } else {
                startLoadTask();
            }

        } else {
            // 若沒有取得地理位置的權限，並提示user開啟地理位置功能
            Toast.makeText(context, "請開啟GPS定位功能", Toast.LENGTH_LONG).show();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Updates are removed only here, so the listener keeps updating currentLocation while this
        // fragment sits on the back stack.
        super.onDestroy();

        // Remove location updates when not needed
        this.locationManager.removeUpdates(locationListener);

        if (this.loadTask != null && this.loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.loadTask.cancel(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Without permission no updates are requested, so currentLocation stays null.
        if (!this.locationPermitted) {
            return;
        }

        // Refresh every 10 minutes and 1 meter difference with last lcation
        this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600000, 1, this.locationListener);
        // The same listener serves both providers, so the latest fix from either overwrites
        // currentLocation; 600000 ms is ten minutes between updates and 1 is the minimum move in
        // metres.
        this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600000, 1, this.locationListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop cancels an unfinished task, so returning to the started state reruns the load
        // from scratch.
        if (this.loadTask != null && this.loadTask.isCancelled()) {
            startLoadTask();
        }
    }

    @Override
    public void onStop() {

        super.onStop();

        // The cancellation is what onStart looks for to restart the load.
        if (this.loadTask != null && this.loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.loadTask.cancel(true);
        }

    }

    /**
     * Fills nearbyStops off the main thread, then shows them in onPostExecute. When the store
     * already has nearby stops it only sorts them; otherwise it loads stops from the XML feed,
     * loads routes from the route table or the JSON download, and builds the stop-route relation
     * table.
     */
    public class StopLoadTask extends AsyncTask<Void, Integer, Void> {
        List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog stays up until onPostExecute, or until onCancelled for a
            // cancelled task.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        public Void doInBackground(Void... arg0) {
            List<Map<String, Object>> nearbyStopList = new ArrayList<Map<String, Object>>();
            nearbyStopList = stopStore.queryNearestStops(lastLocation, radiusLat, radiusLng);

            // Everything up to the relation table runs only when no nearby stop is stored; the
            // else branch at the end just sorts.
            if (nearbyStopList.size() == 0) {

                List<Map<String, Object>> refreshedList = new ArrayList<Map<String, Object>>();
                // A second query with the same arguments; only if it is also empty is the feed
                // downloaded.
                refreshedList = stopStore.queryNearestStops(lastLocation, radiusLat, radiusLng);

                if (refreshedList.size() != 0) {

                    xmlStops = refreshedList;
                    nearbyStops = sortByDistance(refreshedList);

                } else {

                    // 若資料庫無資料，則改為從高雄市Open Data平台取得資料
                    try {
                        // create a URL object of what server to contact:
                        URL url = new URL(stopsUrl);

                        // let's start contacting the server:
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        // Do not resolve external entities
                        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        // Both external-entity features are switched off before parsing, so
                        // references in the document to outside files or URLs are not fetched.
                        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                        // create the object that will be notified when the XML is being parsed:
                        xmlHandler = new NearbyStopHandler(context, lastLocation);
                        // A fresh handler per run, built now that context and lastLocation are
                        // set; it collects stops into its nearbyStops list.
                        xr.setContentHandler(xmlHandler);

                        // now the XML parser and our Handler object are ready

                        InputSource is = new InputSource(url.openStream());
                        xr.parse(is);

                        // now our Handler has the stops in it:
                        xmlStops = xmlHandler.nearbyStops;

                        // Store the XML feed in the route store

                        stopStore.insertNearestStops(xmlStops);
                        // Sort stops by distance, query database for nearby list

                        tempList = stopStore.queryNearestStops(lastLocation, radiusLat, radiusLng);

                        // Sorts the store's span-bounded rows rather than xmlStops itself.
                        nearbyStops = sortByDistance(tempList);

                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // No catch rethrows, so a failed feed leaves nearbyStops as it was and the
                        // task still reaches onPostExecute.
                        String errMsg = e.toString();
                    }

                }

                // 從資料庫讀取已儲存的路線資訊
                List<Map<String, Object>> savedRoutes = new ArrayList<Map<String, Object>>();
                // The route table is read through backupStore's helper; this runs even when the
                // feed failed.
                SQLiteDatabase readableDatabase = backupStore.dbHelper.getReadableDatabase();
                Cursor cursor = readableDatabase.query("KaohsiungBusSTOP", null, null, null, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        // Walks every row by count, advancing after each copy; an empty table
                        // skips the loop and leaves savedRoutes empty.
                        for (int i = 0; i < cursor.getCount(); i++) {
                            Map<String, Object> routeMap = new HashMap<String, Object>();
                            routeMap.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
                            routeMap.put("ProviderId", cursor.getString(cursor.getColumnIndex("ProviderId")));
                            routeMap.put("nameZh", cursor.getString(cursor.getColumnIndex("nameZh")));
                            routeMap.put("gxcode", cursor.getString(cursor.getColumnIndex("gxcode")));
                            routeMap.put("ddesc", cursor.getString(cursor.getColumnIndex("ddesc")));
                            routeMap.put("departureZh", cursor.getString(cursor.getColumnIndex("departureZh")));
                            routeMap.put("destinationZh", cursor.getString(cursor.getColumnIndex("destinationZh")));
                            savedRoutes.add(routeMap);
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    readableDatabase.close();
                    SQLiteDatabase.releaseMemory();
                }

                // Offline, busRoutes is left untouched and no route rows are written, but the
                // relation table is still created below.
                if (AppUtils.isNetworkAvailable(getActivity())) {

                    // 路線資訊原始資料
                    if (!savedRoutes.isEmpty()) {

                        // Stored routes replace busRoutes, so the JSON is fetched only while the
                        // route table is empty.
                        busRoutes = savedRoutes;

                    } else {
                        try {

                            JSONArray json;
                            JSONObject objList;
                            Map<String, Object> objMap;

                            String busJsonData = downloadBusJson();

                            // URLDecoder also turns every "+" into a space and decodes "%"
                            // escapes, so such characters in names change before parsing.
                            String decodedJson = URLDecoder.decode(busJsonData, "UTF-8");

                            json = new JSONArray(decodedJson);
                            for (int i = 0; i < json.length(); i++) {

                                objList = new JSONObject();
                                objMap = new HashMap<String, Object>();

                                objList = json.getJSONObject(i);

                                String Id = objList.getString("ID");
                                String ProviderId = objList.getString("ProviderId");
                                String nameZh = objList.getString("nameZh");
                                String gxcode = objList.getString("gxcode");
                                String ddesc = objList.getString("ddesc");
                                String departureZh = objList.getString("departureZh");
                                String destinationZh = objList.getString("destinationZh");

                                // For routes "6" and "96" the description is rebuilt from the
                                // endpoints, e.g. departure A and destination B give "A-B".
                                if (Id.equals("6") || Id.equals("96")) {
                                    ddesc = departureZh + "-" + destinationZh;
                                }

                                objMap.put("ID", Id);
                                objMap.put("ProviderId", ProviderId);
                                objMap.put("nameZh", nameZh);
                                objMap.put("gxcode", gxcode);
                                objMap.put("ddesc", ddesc);
                                objMap.put("departureZh", departureZh);
                                objMap.put("destinationZh", destinationZh);

                                // Rows are appended to busRoutes, so a second run in the same
                                // fragment adds duplicates.
                                busRoutes.add(objMap);

                            }

                            // Persists the parsed routes so later runs read them from the table
                            // instead of downloading.
                            backupStore.insertStops(busRoutes);

                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            String errMsg = e.toString();
                        }

                    }

                }

                // 建立站牌與路線的關聯表
                SQLiteDatabase writableDatabase = stopStore.dbHelper.getWritableDatabase();
                // The join runs only when the table does not exist yet, so later runs keep the
                // first snapshot; stops match routes where the stop's routeId equals the route's
                // nameZh, and unmatched stops get a null ID.
                writableDatabase.execSQL("create table if not exists KSBUS_RELATED as select B.ID, A.Id as Id_1,  A.routeId, A.nameZh, A.EXTVoiceNo  from KaohsiungBusnearestSTOP A  left join KaohsiungBusSTOP B On A.routeId=B.nameZh; ");

            } else {
                nearbyStops = sortByDistance(nearbyStopList);
            }

            return null;
        }

        @Override
        public void onCancelled() {
            AppUtils.checkShowLog("asyncTaskUpdateProgress", "onCancelled");
            super.onCancelled();
            // A cancelled task never reaches onPostExecute, so the dialog is dismissed here and
            // the list is not refreshed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            populateStopList();

        }

    }

    /**
     * Only records the newest fix; nothing reloads until onCreateView runs again.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Called when a new location is found.

            String info = String.format("緯度：%s\n經度：%s\n精度：%s\n標高：%s\n時間：%s\n速度：%s\n方位：%s\n",
                    location.getLatitude(),
                    location.getLongitude(),
                    location.getAccuracy(),
                    location.getAltitude(),
                    location.getTime(),
                    location.getSpeed(),
                    location.getBearing());

            currentLocation = location;

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Fetches the route JSON from dataUrl, keeps a copy as KaohsiungBus.json under the
     * StorageUtils path and returns the body text. On any failure it returns busJsonData's
     * starting value, since each catch only logs or drops the error.
     */
    public String downloadBusJson() {

        InputStream is = null;
        HttpURLConnection connection;

        String busJsonData = "";

        try {
            // 設定下載路線
            URL url = new URL(dataUrl);

            connection = (HttpURLConnection) url.openConnection();
            // Connecting or a stalled read fails after five seconds with an IOException caught
            // below.
            connection.setReadTimeout(5000); /* milliseconds */
            connection.setConnectTimeout(5000); /* milliseconds */
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.addRequestProperty("Referer", "http://data.kaohsiung.gov.tw/");
            // 開啟連線
            connection.connect();

            // 取得收到的資料
            is = connection.getInputStream();

            byte[] buffer = new byte[4096];
            int n;

            String path = StorageUtils.getStoragePath(getActivity()) + "KaohsiungBus.json";

            File file = new File(path);
            // The old copy is deleted before the body is read, so a failed read leaves no file
            // behind.
            if (file.exists()) {
                file.delete();
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // read returns -1 at end of stream; each chunk writes only its n filled bytes of the
            // 4096-byte buffer.
            while ((n = is.read(buffer)) != -1) {
                // All chunks are collected first and decoded once with the default charset.
                bytes.write(buffer, 0, n);
            }
            busJsonData = bytes.toString();

            File destination = new File(path);
            FileOutputStream output = new FileOutputStream(destination);
            // The file gets the decoded text re-encoded with the default charset, not the raw
            // response bytes.
            output.write(busJsonData.getBytes());
            output.close();
            is.close();

        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            String errMsg = e.toString();
        }

        return busJsonData;

    }

    /**
     * Returning false leaves the query to the SearchView's default handling; the visible list is
     * filtered through searchInput instead.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

}
