/*
 * Downloads the Kaohsiung bus route list as JSON, turns each route into a map of strings and shows
 * the routes in a filterable two-line list. onCreateView starts a BusLoadTask. Its onPreExecute
 * shows a blocking progress dialog, doInBackground calls fetchBusJson and fills busList off the UI
 * thread, and onPostExecute binds busList to a SimpleAdapter and attaches the click listener and
 * the search-box watcher. busList is shared by the task, the adapter and BusItemClickListener, and
 * it is cleared just before each new task starts. onStop cancels an unfinished load, and onStart
 * restarts a cancelled one.
 */
package app.busstop.nearby;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.json.JSONArray;
import org.json.JSONObject;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import lib.common.io.storage.StorageUtils;

public class KaohsiungBusFragment extends Fragment implements SearchView.OnQueryTextListener {

    public Context context;
    public Bundle arguments;
    public View rootView;
    public EditText searchInput;
    public ListView listView;
    /**
     * Set only in onPostExecute; FilterTextWatcher and BusItemClickListener read it after that.
     */
    public ListAdapter adapter;

    public ProgressDialog progressDialog;
    public AsyncTask<Void, Integer, Void> loadTask;

    Map<String, String> urlMapRoute = new HashMap<>();
    Map<String, String> urlMapConfig = new HashMap<>();

    public String busUrl = AppUtils.kaohsiungBusApiUrl;
    public List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    public List<Map<String, Object>> busList = new ArrayList<Map<String, Object>>();
    List<Map<String, Object>> route = new ArrayList<Map<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.checkShowLog("TargetTypeLp", "onCreate");
        FragmentActivity sourceActivity;
        sourceActivity = this.getActivity();
        BusDao busTaskHelper = new BusDao(sourceActivity);
        arguments = getArguments();
        context = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        container.removeAllViews();
        AppUtils.checkShowLog("TargetTypeLp", "onCreateView");
        rootView = inflater.inflate(LayoutRes.kaohsiungbus, container, false);
        loadTask = new BusLoadTask();
        // A freshly created task is never FINISHED, so this always executes; each onCreateView
        // starts a new download into an emptied busList.
        busList.clear();
        if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.execute();
        }
        return rootView;
    }

    public class BusLoadTask extends AsyncTask<Void, Integer, Void> {
        List<Map<String, Object>> itemsStop = new ArrayList<Map<String, Object>>();

        // doInBackground：背景工作。必須覆寫，也是我們工作庫裡的工作項目會被執行的function
        @Override
        protected Void doInBackground(Void... params) {
            // Without a network the task does nothing, so busList stays empty and onPostExecute
            // still runs, showing an empty list.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                try {
                    // fetchBusJson returns an empty string on any failure; new JSONArray then
                    // throws on the empty text and the generic catch below swallows it, leaving
                    // busList empty. A bad element later in the array stops the loop at that
                    // element and keeps the rows already added.
                    String busJson = URLDecoder.decode(fetchBusJson(), "UTF-8");

                    JSONArray jayArray = new JSONArray(busJson);
                    for (int x = 0; x < jayArray.length(); x++) {
                        JSONObject jsonObj = new JSONObject();
                        Map<String, Object> item = new HashMap<String, Object>();
                        jsonObj = jayArray.getJSONObject(x);
                        //建立路線列表
                        String ID = jsonObj.getString("ID"); //路線代碼
                        String Id = jsonObj.getString("ProviderId"); //業者代碼
                        // Encodes the name with the platform default charset and decodes the bytes
                        // as UTF-8; the text is unchanged whenever the default charset is UTF-8.
                        String nameZh = new String(jsonObj.getString("nameZh").getBytes(), "UTF-8"); //路線名稱-漢
                        String gxcode = jsonObj.getString("gxcode");
                        String ddesc = jsonObj.getString("ddesc");
                        String departureZh = jsonObj.getString("departureZh");
                        String destinationZh = jsonObj.getString("destinationZh");

                        // 路線 6 與 96 以起訖站作為描述
                        if (ID.equals("6") || ID.equals("96")) {
                            // For example, departureZh A and destinationZh B give ddesc A-B,
                            // replacing the description from the feed.
                            ddesc = departureZh + "-" + destinationZh;
                        }

                        item.put("ID", ID);
                        item.put("ProviderId", Id);
                        item.put("nameZh", nameZh);
                        item.put("gxcode", gxcode);
                        item.put("ddesc", ddesc);
                        item.put("departureZh", departureZh);
                        item.put("destinationZh", destinationZh);
                        // Rows are appended to busList, which onCreateView empties before each load.
                        busList.add(item);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.toString();
                }
            }

            return null;
        }

        // onPreExecute：在背景工作執行前被呼叫，來預備背景工作執行前的動作。
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread so that onStop can dismiss it if the load is cancelled.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The list and search box are looked up only after loading, so listView and
            // searchInput stay null until the first onPostExecute.
            listView = (ListView) rootView.findViewById(IdRes.listView_KaohsiungBus);
            searchInput = (EditText) rootView.findViewById(IdRes.inputSearch);
            // The box is cleared before the watcher is added below, so this reset does not trigger
            // a filter pass.
            searchInput.setText("");

            // Each row shows nameZh on its first line and ddesc on its second; the adapter wraps
            // busList itself.
            adapter = new SimpleAdapter(getActivity(), busList, android.R.layout.simple_list_item_2, new String[]{"nameZh", "ddesc"}, new int[]{android.R.id.text1, android.R.id.text2});

            listView.setAdapter(adapter);

            // The listener receives busList as its unfiltered list and switches to the adapter
            // once the search box has text.
            listView.setOnItemClickListener(new BusItemClickListener(KaohsiungBusFragment.this, busList));
            listView.setTextFilterEnabled(true);

            items.clear();

            // Registered only after adapter is assigned, because the watcher casts and filters
            // fragment.adapter on every keystroke.
            searchInput.addTextChangedListener(new FilterTextWatcher(KaohsiungBusFragment.this));
        }

        @Override
        protected void onCancelled() {
            // After cancel, AsyncTask calls this instead of onPostExecute, so a cancelled load
            // never binds the list.
            AppUtils.checkShowLog("asyncTaskUpdateProgress", "onCancelled");
            super.onCancelled();
        }
    }

    //透過api貨時payLoad字串
    public String fetchBusJson() {
        HttpURLConnection httpURLConnection;
        InputStream inputStream = null;
        int len = 0;
        String busJson = "";
        File file = null;
        byte[] buffer = new byte[4096];

        try {
            URL url = new URL(busUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 5000 ms; a slower connect or read throws an IOException, which is
            // caught below and leaves busJson empty.
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            httpURLConnection.addRequestProperty("Referer", "http://data.kaohsiung.gov.tw/");
            httpURLConnection.connect();

            inputStream = httpURLConnection.getInputStream();

            // The payload is also written to KaohsiungBus.json under the app's storage path,
            // replacing any earlier copy.
            String sdcardPath = StorageUtils.getStoragePath(getActivity()) + "KaohsiungBus.json";

            file = new File(sdcardPath);
            if (file.exists()) {
                file.delete();
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) != -1) {
                // Bytes are collected whole and decoded once with the default charset, so a
                // multibyte character is never split across chunks.
                bytes.write(buffer, 0, len);
            }
            busJson = new String(bytes.toByteArray());

            FileOutputStream fos = new FileOutputStream(file);
            // The cached file holds the decoded text re-encoded with the default charset and is
            // written only after the whole body has been read.
            fos.write(busJson.getBytes());
            fos.close();

            inputStream.close();

        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.toString();
        }

        // Returns the body text, or the empty string when any step above failed.
        return busJson;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops an unfinished download once the fragment is destroyed; cancel(true) may interrupt
        // the worker thread.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
            loadTask.cancel(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a task cancelled by onStop is restarted. On the first start, and for a finished or
        // running task, nothing happens, so returning to a loaded screen does not download again.
        if (loadTask != null && loadTask.isCancelled()) {
            loadTask = new BusLoadTask();
            // Emptied before the new task so that the reload does not append a second copy of each
            // route.
            busList.clear();
            loadTask.execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog must be dismissed here because a cancelled task never reaches onPostExecute,
        // where it would otherwise be closed.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the query to the SearchView's default handling; FilterTextWatcher
        // does the filtering instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
