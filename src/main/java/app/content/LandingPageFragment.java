/*
 * Shows one landing page as a scrolling list of either categories or articles, built from an XML
 * page description. onCreate copies the page options from the fragment arguments, and onCreateView
 * inflates the layout and starts a LoadTask. For pages whose updateMode is "updatable", the task's
 * background step downloads the current slice of the XML into a storage file when network and
 * external storage are available. Its onPostExecute then parses either that file or the bundled
 * asset with HomePageHandler, applies the template and background settings, and calls
 * populateList. The public fields are shared state: lifecycle methods, the task, the item click
 * handlers and scrollListener all read and write them. scrollListener changes pageNumber and
 * starts a new load, which is how paging works.
 */
package app.content;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.common.AppUtils;
import app.common.FlurryLogger;
import app.core.common.IdResources;
import app.core.common.LayoutResources;
import app.common.StringResources;

import app.library.parser.HomePageHandler;
import app.request.SyncCallback;
import app.list.RichCardAdapter;
import app.ui.helpers.ListItem;
import app.ui.helpers.PinnedHttpClient;
import app.ui.helpers.WaterDbHelper;

import lib.common.io.storage.StorageUtils;

import jaltetix.phone.gip.MainTabActivity;
import jaltetix.phone.search.SearchBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class LandingPageFragment extends Fragment {
    /**
     * Reset to false in onPreExecute and set true when fetchBytes throws. If true, onPostExecute
     * shows the no-network message instead of parsing anything.
     */
    public boolean noNetwork = false;
    /**
     * Starts true and is set false only when writing the downloaded file throws an IOException; no
     * shown code sets it back to true. While it is false, onPostExecute takes the storage-space
     * message branch.
     */
    public boolean hasStorageSpace = true;
    /**
     * Starts as the "DocumentElement" list from the arguments (possibly null), is emptied by
     * onPreExecute and is then replaced by the parsed articles. populateList pairs its indexes
     * with pageHandler.getArticleTargets().
     */
    public ArrayList<Map<String, Object>> articles;
    public Map<String, String> partialLoadInfo = new HashMap<>();
    /**
     * One-based page index used for the request's fromItemIndex. For example, page 3 with pageSize
     * 20 requests items starting at 41.
     */
    public int pageNumber = 1;
    public int pageSize = 20;
    public String filter;
    public String dataDir;
    public View rootView;
    public String pageId;
    public String filterPanel;
    public String templateOverride;
    public String updateMode;
    public String backgroundColor;
    public String backgroundImage;
    public String template;
    public String catCode;
    public String cellColor;
    public String cellImage;
    public String showXCat;
    public String xCat;
    public boolean comeFromCategory = false;
    public Bundle arguments;
    /**
     * A new handler is created for each parse, so data from an earlier page is not merged in.
     * populateList reads targets, fields, templates and category items from whichever handler
     * parsed last.
     */
    public HomePageHandler pageHandler = new HomePageHandler();
    public List<Map<String, Object>> categories;
    public String defaultTemplate;
    /**
     * Holds the most recent task so onStop can cancel it and onStart can restart it.
     */
    public AsyncTask<Void, Integer, Void> loadTask;
    public boolean loadPrevious;
    /**
     * Filled from the handler's "allItemCount" when present. hasTotalCount records whether it was,
     * and scrollListener compares totalItems against the items already read to decide whether
     * another page exists.
     */
    public int totalItems;
    public boolean hasTotalCount = false;
    public Bundle extras = new Bundle();
    public String title;
    public ProgressBar progressBar;
    public SearchBar searchBar;
    public String keyword;
    /**
     * Chooses the branch of populateList: true lists the handler's category items, false lists the
     * articles. It is recomputed in onPostExecute after each parse.
     */
    public boolean showCategories = true;
    /**
     * Theme background passed in the arguments. When set, it is drawn full-screen behind the list,
     * and the list itself is made transparent.
     */
    public String backgroundFile;

    /**
     * Discards all parsed page data by swapping in an empty handler.
     */
    public void resetData() {
        pageHandler = new HomePageHandler();
    }

    /**
     * Fills the ListView from the parsed page. It applies the list background first, then builds
     * either an article adapter, whose click handlers open maps, browsers or detail fragments, or
     * a category adapter, whose click handlers reopen this fragment filtered to one category. It
     * relies on articles, pageHandler and template having been set by onPostExecute.
     */
    public void populateList() {
        ListView resultList = rootView.findViewById(IdResources.listView);
        String adapterType = "current";
        if ((cellImage != null) && (cellImage.length() > 0)) {
            adapterType = "sdcard";
        }
        // With a theme background the list must not cover it, so any page image is dropped. The
        // list background becomes "#00000000", which parseColor reads as ARGB with zero alpha,
        // that is, fully transparent.
        if (backgroundFile != null) {
            backgroundImage = null;
            backgroundColor = "#" + "00000000";
        }
        // A page image takes priority over a page color. It is tiled in both directions, and the
        // cast requires loadDrawable to return a BitmapDrawable. A NullPointerException is only
        // logged, leaving the list's default background in place.
        if ((backgroundImage != null) && (!backgroundImage.equals(""))) {
            try {
                AppUtils.checkShowLog("background_image", backgroundImage);
                BitmapDrawable bgPhoto = (BitmapDrawable) AppUtils.loadDrawable(getActivity(), backgroundImage);
                bgPhoto.setTileModeX(Shader.TileMode.REPEAT);
                bgPhoto.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                bgPhoto.setDither(true);
                resultList.setBackgroundDrawable(bgPhoto);
            } catch (NullPointerException e) {
                AppUtils.checkShowLog("listView.setBackgroundDrawable", "NullPointerException");
            }
        } else {
            if ((backgroundColor != null) && (!backgroundColor.equals(""))) {
                resultList.setBackgroundColor(Color.parseColor(backgroundColor));
            }
        }

        int count = articles.size();
        // Article mode. Each matching article becomes a ListItem that carries its click target,
        // and the ListItems are then flattened into maps for the template adapter.
        if (!showCategories) {
            if (articles == null) {
                Toast.makeText(getActivity(), "此頁暫時無資料", Toast.LENGTH_SHORT).show();
            } else {
                final ArrayList<ListItem> oList = new ArrayList<ListItem>();
                int j = 0;
                for (Map<String, Object> item : articles) {
                    // An article is kept when no category filter is set, when the article has no
                    // CatCode, or when its CatCode matches. j counts every article, kept or
                    // skipped, so the target lookup stays aligned with the article index. Example:
                    // with articles in categories 1, 2 and 1 and catCode "1", the first article
                    // uses target 0 and the third uses target 2.
                    if ((catCode == null) || (item.get("CatCode") == null) || (item.get("CatCode").equals(catCode))) {
                        Map<String, String> targetInfo = pageHandler.getArticleTargets().get(j);
                        String lat_ = targetInfo.get("latitude");
                        String lng_ = targetInfo.get("longitude");
                        String targetType = targetInfo.get("targetType");
                        double lat = 0.0;
                        double lng = 0.0;
                        // Coordinates are parsed only for map targets, and an empty string counts
                        // as 0. Any exception, such as a missing or non-numeric value, leaves the
                        // unparsed coordinates at 0.0 without reporting anything.
                        if ((targetType != null) && (targetType.equalsIgnoreCase("map"))) {
                            try {
                                lat = lat_.equalsIgnoreCase("") ? 0 : Double.parseDouble(lat_);
                                lng = lng_.equalsIgnoreCase("") ? 0 : Double.parseDouble(lng_);
                            } catch (Exception e) {
                            }
                        }

                        String targetId = targetInfo.get("targetId");
                        String targetUrl = targetInfo.get("targetUrl");
                        String targetPath = targetInfo.get("targetPath");
                        String targetFeed = targetInfo.get("targetFeed");
                        String getCategory = targetInfo.get("getLPCategory");
                        String openWithBrowser = targetInfo.get("openWithBrowser");
                        ListItem list_item = new ListItem(pageId, (String) item.get("CatCode"),
                                (String) item.get("title"), (String) item.get("subtitle"),
                                targetType, lat, lng, targetId, updateMode,
                                targetUrl, targetPath, targetFeed, getCategory);
                        // Only the text "true", in any letter case, makes a url target open
                        // outside the app.
                        if ((openWithBrowser != null) && (openWithBrowser.equalsIgnoreCase("true"))) {
                            list_item.bOpenURLBrowser = true;
                        }

                        if (item.get("image") != null) {
                            String imageLog = "image = " + item.get("image");
                            list_item.img_name = item.get("image").toString();
                        }
                        oList.add(list_item);
                    }
                    j++;
                }

                // The maps are added in the same order as oList, so a clicked position can be
                // looked up directly in oList as long as the adapter keeps that order.
                ArrayList<Map<String, Object>> aList = new ArrayList<Map<String, Object>>();
                for (ListItem item : oList) {
                    HashMap<String, Object> itemMap = new HashMap<String, Object>();
                    itemMap.put("title", item.title);
                    itemMap.put("subtitle", item.subtitle);
                    itemMap.put("image", item.img_name);
                    itemMap.put("catCode", item.catCode);
                    itemMap.put("targetType", item.targetType);
                    itemMap.put("updateMode", item.updateMode);
                    itemMap.put("targetId", item.targetId);
                    itemMap.put("longitude", item.lng);
                    itemMap.put("latitude", item.lat);
                    itemMap.put("targetPath", item.targetPath);
                    itemMap.put("targetUrl", item.targetUrl);
                    itemMap.put("targetFeed", item.targetFeed);
                    itemMap.put("getCategory", item.getCategory);
                    aList.add(itemMap);
                }

                BaseAdapter adapter = AppUtils.createTemplateView(getActivity(), template, aList, extras);
                // An empty adapter is still set, so the list is cleared of old rows before the
                // toast appears.
                if (adapter.getCount() == 0) {
                    resultList.setAdapter(adapter);
                    Toast.makeText(getActivity(), "本頁目前無資料", Toast.LENGTH_SHORT).show();
                } else {
                    // Rich card templates also receive the per-field styles that the handler
                    // parsed.
                    if (adapter instanceof RichCardAdapter) {
                        ((RichCardAdapter) adapter).fieldStyles = pageHandler.getFields();
                    }
                    resultList.setAdapter(adapter);
                    // Touch paging is attached only when the server reported a total count and the
                    // list is not filtered to one category.
                    if (hasTotalCount && catCode == null) {
                        resultList.setOnTouchListener(scrollListener);
                    }
                    resultList.setOnItemClickListener(new ListView.OnItemClickListener() {

                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                                long arg3) {
                            AppUtils.savedListPosition = resultList.getFirstVisiblePosition();

                            ListItem item = oList.get(arg2);
                            // An item without a target type does nothing when clicked, apart from
                            // recording the scroll position.
                            if (item.targetType == null) {

                            } else {
                                // Map targets open the map screen with the item's coordinates. Url
                                // targets with the browser flag and a URL open through
                                // ACTION_VIEW. Every other case, including url targets without the
                                // flag, opens a fragment with all of the item's fields.
                                if (item.targetType.equalsIgnoreCase("map")) {
                                    Bundle args = new Bundle();
                                    args.putDouble("LATITUDE", item.lat);
                                    args.putDouble("LONGITUDE", item.lng);
                                    args.putString("TARGET_NAME", item.title);
                                    args.putString(AppUtils.targetTypeKey, "MAP");

                                    AppUtils.openFragment(getActivity(), args);
                                } else if (item.targetType.equalsIgnoreCase("url") && item.bOpenURLBrowser && item.targetUrl != null) {
                                    Uri uri = Uri.parse(item.targetUrl);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                } else {
                                    Bundle args = new Bundle();
                                    args.putString("Title", item.title);
                                    args.putString("subtitle", item.subtitle);
                                    args.putString("image", item.img_name);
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

                                    // The theme background is passed on, so the opened page draws
                                    // the same backdrop.
                                    if ((backgroundFile != null) && (backgroundFile.length() > 0)) {
                                        args.putString(AppUtils.themeBackgroundKey, backgroundFile);
                                        String x = backgroundFile;
                                    }
                                    AppUtils.openFragment(getActivity(), args);
                                }
                            }
                        }
                    });
                    // Restores the position saved by the last item click, so a rebuilt list
                    // reopens where the user left it.
                    resultList.setSelection(AppUtils.savedListPosition);
                }
            }
        } else {
            // Category mode. The handler's "default" template is preferred over the fragment's
            // template, and the rows come from getCatItems. onPostExecute assigns that same list
            // to categories, so a click position indexes categories directly.
            Object catTemplate = pageHandler.getTemplate().get("default");
            BaseAdapter adapter = AppUtils.createTemplateView(getActivity(), catTemplate != null ? catTemplate.toString() : template, pageHandler.getCatItems(), extras);
            resultList.setAdapter(adapter);
            resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                    // The click writes into this fragment's own arguments bundle and opens a new
                    // page with it. COME_FROM_CAT and CAT_CODE make the new fragment's onCreate
                    // set comeFromCategory and catCode, so that page lists the articles of one
                    // category instead of the categories.
                    arguments.putSerializable("ARTICLES", articles);
                    arguments.putSerializable("Title", (String) categories.get(arg2).get("title"));
                    arguments.putSerializable("TEMPLATE", template);
                    arguments.putSerializable("BACKGROUND_CELL_COLOR", cellColor);
                    arguments.putSerializable("BACKGROUND_CELL_IMAGE", cellImage);
                    arguments.putBoolean("COME_FROM_CAT", true);
                    arguments.putString("CAT_CODE", (String) categories.get(arg2).get("CatCode"));
                    String catImg = (String) categories.get(arg2).get("CatCode");
                    String catTitle = (String) categories.get(arg2).get("title");
                    AppUtils.openFragment(getActivity(), arguments);
                }
            });
        }
    }

    /**
     * Creates a new task on every call, because an AsyncTask instance can be executed only once.
     * rootView must already exist, because execute runs onPreExecute at once and that method looks
     * up the progress bar in rootView.
     */
    public void startLoad() {
        loadTask = new LoadTask();
        if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.execute();
        }
    }

    /**
     * Requires the fragment to have been created with an arguments bundle, since every option is
     * read from it without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.checkShowLog("TargetTypeLp", "onCreate");
        arguments = getArguments();

        String id = arguments.getString(AppUtils.idKey);
        String menuType = arguments.getString(AppUtils.menuTypeKey);
        dataDir = arguments.getString(AppUtils.targetTypeKey);
        pageId = arguments.getString(AppUtils.targetIdKey);

        title = arguments.getString(AppUtils.textKey);
        if (title == null) {
            title = arguments.getString(AppUtils.textKey);
        }
        filter = arguments.getString("filter");
        filterPanel = arguments.getString("filterPanel");
        String data = arguments.getString(AppUtils.countKey);

        String d_template = arguments.getString(AppUtils.defaultKey);
        String p_template = arguments.getString(AppUtils.phoneKey);
        String pad_template = arguments.getString(AppUtils.padKey);
        defaultTemplate = arguments.getString(AppUtils.defaultMode);
        templateOverride = arguments.getString(AppUtils.phoneDeviceType);
        String padDeviceTemplate = arguments.getString(AppUtils.padDeviceType);
        updateMode = arguments.getString(AppUtils.updateModeKey);
        showXCat = arguments.getString(AppUtils.getLpCategoryKey);
        xCat = arguments.getString(AppUtils.targetCategoryKey);

        // The theme background is also placed in extras, which are handed to the template
        // adapters.
        backgroundFile = arguments.getString(AppUtils.themeBackgroundKey);
        if ((backgroundFile != null) && (backgroundFile.length() > 0)) {
            extras.putString(AppUtils.themeBackgroundKey, backgroundFile);
        }
        resetData();
        // A category click sets CAT_CODE, and in that case the category's "Title" replaces the
        // page title.
        if (arguments.containsKey("CAT_CODE")) {
            catCode = arguments.getString("CAT_CODE");
            title = arguments.getString("Title");
        }

        articles = (ArrayList) arguments.getSerializable("DocumentElement");
        if (arguments.containsKey("COME_FROM_CAT")) {
            comeFromCategory = arguments.getBoolean("COME_FROM_CAT");
        }
        template = arguments.getString("TEMPLATE");
        cellColor = arguments.getString("BACKGROUND_CELL_COLOR");
        cellImage = arguments.getString("BACKGROUND_CELL_IMAGE");

        FragmentActivity activity = getActivity();
        Context context = activity;

        WaterDbHelper dbHelper = new WaterDbHelper(context);
        SQLiteDatabase sqlDB = dbHelper.getReadableDatabase();
        Cursor cur = sqlDB.query("lp_article", new String[]{"nodeId"}, "nodeId=?",
                new String[]{pageId}, null, null, null);
        cur.moveToFirst();

        // A zipcode filter panel adds options menu items and forces the article list.
        if ((filterPanel != null) && (filterPanel.equalsIgnoreCase("zipcode"))) {
            setHasOptionsMenu(true);
            showCategories = false;
        }

        FlurryLogger.logView(title);
    }

    /**
     * Clears the container before inflating, so it must not be null. The page load starts here
     * because the task needs rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        container.removeAllViews();
        AppUtils.checkShowLog("TargetTypeLp", "onCreateView");
        //set layout
        rootView = inflater.inflate(LayoutResources.list, container, false);
        // A "nearest" filter clears the category code and forces article mode before loading
        // starts.
        if ((filter != null) && (filter.equalsIgnoreCase("nearest"))) {
            catCode = null;
            showCategories = false;
        }
        startLoad();
        if ((title != null) && (title.length() > 0)) {
            MainTabActivity.updateTitle(title);
            AppUtils.setActionBarTitle(getActivity(), title);
        }

        // Draws the theme background in the wrapper's background ImageView, sized to the full
        // display in pixels. setBackground exists only from API 16, so older releases use
        // setBackgroundDrawable.
        if (backgroundFile != null) {
            RelativeLayout mainLayout = (RelativeLayout) rootView.findViewById(IdResources.wrapperLayout);
            Drawable bgPhoto = AppUtils.loadDrawable(getActivity(), backgroundFile);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int h = displayMetrics.heightPixels;
            int w = displayMetrics.widthPixels;
            ImageView iv_bg = (ImageView) mainLayout.findViewById(IdResources.iv_background);
            // below android 4.1
            if (Build.VERSION.SDK_INT < 16) {
                iv_bg.setBackgroundDrawable(bgPhoto);
            } else {
                iv_bg.setBackground(bgPhoto);
            }

            LinearLayout.LayoutParams background = new LinearLayout.LayoutParams(w, h);
            iv_bg.setLayoutParams(background);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        AppUtils.checkShowLog("TargetTypeLp", "onDestroy");

        super.onDestroy();
    }

    /**
     * Restarts the load only when onStop cancelled it. A task that finished is left alone, so its
     * results are not fetched again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (loadTask != null && loadTask.isCancelled()) {
            startLoad();
        }
    }

    /**
     * Cancels an unfinished task with interruption. A cancelled AsyncTask runs onCancelled instead
     * of onPostExecute, so no views are touched after the fragment stops.
     */
    @Override
    public void onStop() {
        if ((loadTask != null) && (loadTask.getStatus() != AsyncTask.Status.FINISHED)) {
            boolean boo = loadTask.cancel(true);
            AppUtils.checkShowLog("TargetTypeLp", "onPause:" + boo);
        }
        AppUtils.checkShowLog("TargetTypeLp", "onPause");

        super.onStop();
    }

    /**
     * Reads the whole response into memory in 1024-byte chunks, with a 5-second timeout set on the
     * client. Any exception goes to the caller, which treats it as having no network.
     */
    public byte[] fetchBytes(String URL) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PinnedHttpClient httpClient = new PinnedHttpClient();
        httpClient.timeoutMillis = 5 * 1000;
        InputStream is = httpClient.sendRequest(getActivity(), URL);

        byte[] buffer = new byte[1024];
        int read = 0;
        while ((read = (is.read(buffer))) != -1) {
            bos.write(buffer, 0, read);
        }
        return bos.toByteArray();
    }

    /**
     * Runs one page load. The background step only downloads and caches the XML, while parsing and
     * all view changes happen in onPostExecute on the main thread.
     */
    public class LoadTask extends
            AsyncTask<Void, Integer, Void> {
        /**
         * Each callback's onSuccess is called after a successful parse and list update. The list
         * starts empty, so it runs only callbacks that outside code adds.
         */
        public ArrayList<SyncCallback> callbacks;
        public final LandingPageFragment landingPage = LandingPageFragment.this;

        public LoadTask() {
            callbacks = new ArrayList<SyncCallback>();
        }

        /**
         * Runs on the main thread before the background step. It clears the earlier network
         * failure, empties the article list and shows the progress bar.
         */
        @Override
        public void onPreExecute() {
            AppUtils.checkShowLog("onPreExecute", "onPreExecute");
            noNetwork = false;
            articles = new ArrayList();
            progressBar = rootView.findViewById(IdResources.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }


        /**
         * Downloads only when updateMode is "updatable", the network is available and external
         * storage is mounted. In every other case, onPostExecute falls back to whatever file or
         * asset already exists.
         */
        @Override
        public Void doInBackground(Void... params) {

            AppUtils.checkShowLog("asyncTaskUpdateProgress", "doInBackground");

            if (isCancelled()) {
            } else {
                if ((updateMode != null)
                        && (updateMode.equals("updatable"))) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        if (AppUtils.isExternalStorageMounted()) {
                            byte[] inputStream = new byte[1024];
                            AppUtils.checkShowLog("TargetTypeLp", updateMode);
                            String x;
                            // Builds the request URL from the page id and optional flags. Example:
                            // pageId "p1", showXCat "true", xCat "a", pageNumber 2 and pageSize 20
                            // give websiteCpUrl +
                            // "p1&showXCat=Y&xCat=a&fromItemIndex=21&pageSize=20". The language
                            // parameter is appended after that when one is set.
                            if ((showXCat !=null) && (showXCat.equals("true"))){
                                x = AppUtils.websiteCpUrl + pageId + "&showXCat=Y";
                            }else{
                                x = AppUtils.websiteCpUrl + pageId;
                            }
                            if((xCat!=null) && (xCat.length() > 0))
                                x += "&xCat=" + xCat;
                            if ((keyword != null) && (keyword.length() > 0)) {
                                x += "&curKeyword=" + URLEncoder.encode(keyword);
                            }
                            pageNumber += 0;
                            x += "&fromItemIndex=" + (((pageNumber - 1) * pageSize) + 1) + "&pageSize=" + pageSize;
                            AppUtils.checkShowLog("asyncTaskUpdateProgress", "url_path=" + x);
                            if (AppUtils.currentLanguage != null)
                                x += "&xlan=" + AppUtils.currentLanguage;

                                // Any failure here, not only a lost connection, is recorded as
                                // having no network.
                                try {
                                    inputStream = fetchBytes(x);
                                } catch (Exception e1) {
                                    noNetwork = true;
                                }
                            // The download replaces the cached file at storagePath + dataDir +
                            // pageId + ".xml", which is the path onPostExecute reads first. An
                            // IOException marks storage as full. A FileNotFoundException and other
                            // exceptions are ignored, and onPostExecute then reads whatever is at
                            // that path, or the asset if no usable file is there.
                            if (!noNetwork) {
                                try {
                                    String path = StorageUtils.getStoragePath(getActivity()) + dataDir + pageId
                                            + ".xml";
                                    AppUtils.checkShowLog("path", path);
                                    File file = new File(path);
                                    if (file.exists())
                                        file.delete();
                                    file = new File(path);
                                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                                    fileOutputStream.write(inputStream);
                                    fileOutputStream.close();
                                } catch (FileNotFoundException e) {
                                } catch (IOException e) {
                                    hasStorageSpace = false;
                                    String b = e.toString();
                                } catch (Exception e) {
                                }
                            }

                        } else {
                            // SD卡不可用
                        }
                    }
                }
                // short pause before finishing
                try {
                    // cancel(true) from onStop can interrupt this sleep, and the resulting
                    // InterruptedException is only logged.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    AppUtils.checkShowLog("!!!!!!!!!!!", e.getMessage());
                }
            }

            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {

            if (isCancelled()) {
            } else {
                super.onProgressUpdate(values);
            }
        }

        @Override
        public void onCancelled() {
            AppUtils.checkShowLog("asyncTaskUpdateProgress", "onCancelled");
            super.onCancelled();
        }


        /**
         * Has three outcomes: a no-network message, a parse followed by list display, or a message
         * that storage is full. In each case where the task was not cancelled, the title is
         * updated at the end.
         */
        @Override
        public void onPostExecute(Void result) {
            if (isCancelled()) {
            } else {
                AppUtils.checkShowLog("onPostExecute", dataDir + pageId + ".xml");
                if (noNetwork) {
                    progressBar.setVisibility(View.GONE);
                    AppUtils.showMessage(getActivity(), getString(StringResources.without_network));
                } else if (hasStorageSpace) {
                    String dataType = "local";
                    try {
                        // A non-empty cached file is preferred. Otherwise the bundled asset with
                        // the same dataDir + pageId + ".xml" name under assetsFolder is parsed.
                        String sdcardXMLpath = StorageUtils.getStoragePath(getActivity()) + dataDir + pageId + ".xml";

                        InputStream targetIS = null;
                        File file = new File(sdcardXMLpath);
                        AppUtils.checkShowLog("sdcardXMLPath", sdcardXMLpath);
                        if (file.isFile()
                                && file.length() > 0) {
                            targetIS = new FileInputStream(sdcardXMLpath);
                            dataType = "updated";
                        } else {
                            targetIS = getActivity().getAssets().open(AppUtils.assetsFolder + "/" + dataDir + pageId + ".xml");
                        }

                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();

                        InputSource is = new InputSource(targetIS);
                        // The stream is decoded as UTF-8 whatever the XML declaration says.
                        is.setEncoding("UTF-8");
                        pageHandler = new HomePageHandler();
                        sp.parse(is, pageHandler);

                        // The unit name from the XML is used only when no title came from the
                        // arguments.
                        if ((pageHandler.getUnitName() != null) && (pageHandler.getUnitName().length() > 0) && ((title == null) || (title.length() == 0))) {
                            title = pageHandler.getUnitName();
                        }
                        // Settings from the XML override the template, background and cell values
                        // that came from the arguments.
                        if (pageHandler.getTemplate().get("default") != null) {
                            template = pageHandler.getTemplate().get("default").toString();
                        }
                        if (pageHandler.getBackground().get("color") != null) {
                            backgroundColor = pageHandler.getBackground().get("color").toString();
                        }
                        if (pageHandler.getBackground().get("image") != null) {
                            backgroundImage = pageHandler.getBackground().get("image").toString();
                        }
                        if (pageHandler.getBackground().get("cellColor") != null) {
                            cellColor = pageHandler.getBackground().get("cellColor").toString();
                        }
                        if (pageHandler.getBackground().get("cellImage") != null) {
                            cellImage = pageHandler.getBackground().get("cellImage").toString();
                        }
                    } catch (Exception e) {
                        Exception ee = e;
                        String gg = ee.getMessage();

                        String bf = e.getMessage();
                    }

                    // Template priority is the phone device override first, then the default mode,
                    // then the XML's default, then the TEMPLATE argument, with "t1" when all are
                    // empty. Example: with no override, a default mode of "t3" and an XML default
                    // of "t2", the result is "t3".
                    if (templateOverride != null) {
                        template = templateOverride;
                    } else {
                        if (defaultTemplate != null) {
                            template = defaultTemplate;
                        }
                    }

                    if (("".equals(template)) || (template == null)) {
                        template = "t1";
                    }

                    articles = pageHandler.getArticles();
                    int j = articles.size();

                    if (pageHandler.getPartialLoadInfo().get("allItemCount") != null) {
                        hasTotalCount = true;
                        totalItems = Integer.parseInt(pageHandler.getPartialLoadInfo().get("allItemCount"));
                    } else {
                        hasTotalCount = false;
                    }

                    AppUtils.checkShowLog("asyncTaskUpdateProgress", "onPostExecute");
                    if (articles.size() < 0) {
                        if ((updateMode != null)
                                && (updateMode.equals("updatable"))) {
                            if (!AppUtils
                                    .isNetworkAvailable(getActivity())) {
                                AppUtils.showMessage(getActivity(), getString(StringResources.common_networkDisconnectkMsg));
                            }
                        }
                    } else {
                        // Category mode is used only when the handler has category items and the
                        // page was not opened from a category, is not a "nearest" page and has no
                        // zipcode panel.
                        categories = pageHandler.getCatItems();
                        if (categories == null) {
                            showCategories = false;
                        } else {
                            showCategories = true;
                            if (comeFromCategory)
                                showCategories = false;
                            if ((filter != null) &&
                                    (filter.equalsIgnoreCase("nearest"))) {
                                showCategories = false;
                            }
                            if ((filterPanel != null) && (filterPanel.equalsIgnoreCase("zipcode")))
                                showCategories = false;
                        }
                        // A "nearest" filter always leaves showCategories false, so both sides of
                        // this test are false and such pages are not populated here.
                        if ((filter == null
                                || !filter.equalsIgnoreCase("nearest")) || showCategories) {
                            populateList();
                        }

                    }
                    // The search bar is shown only when the XML's search "enabled" value is
                    // exactly "true", and it uses the XML's hint text.
                    if ((pageHandler.getSearch().get("enabled") != null) && (pageHandler.getSearch().get("enabled").equals("true"))) {
                        LinearLayout searchLayout = rootView.findViewById(IdResources.searchLayout);
                        searchLayout.setVisibility(View.VISIBLE);
                        SearchBar bar = rootView.findViewById(IdResources.cabinetSearchBar);
                        bar.initViews();
                        bar.setHint(pageHandler.getSearch().get("hint"));
                        bar.setSearchStrategy(new ResultCallback(this));
                    }
                    // The progress bar is hidden only on the parse path and the no-network path.
                    // The storage-full path leaves it showing.
                    progressBar.setVisibility(View.GONE);
                    MainTabActivity.updateTitle(title);
                    AppUtils.setToolbarTitle(LandingPageFragment.this.getActivity(), title, null);
                    for (SyncCallback callback : callbacks)
                        callback.onSuccess();
                } else {
                    // SD卡可用，但是空间不足
                    AppUtils.showMessage(getActivity(), getString(StringResources.sdcard_no_space));
                }

                MainTabActivity.updateTitle(title);
                super.onPostExecute(result);
            }
        }
    }

    // pages through the partial data when the list is swiped past its first or last item
    public View.OnTouchListener scrollListener = new View.OnTouchListener() {
        // Y position of the last ACTION_DOWN. It is compared with the ACTION_UP position to detect
        // a drag longer than 200 pixels.
        public float last_y = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ListView listView = (ListView) v;
            // The finger ended more than 200 pixels above where it started while the last row was
            // visible. readItems counts the items on earlier pages plus the rows now loaded.
            // Example: page 2 of size 20 with 20 rows gives 40, so a totalItems of 55 moves to
            // page 3 and starts a load.
            if ((event.getAction() == MotionEvent.ACTION_UP)
                    && (event.getY() < last_y - 200)) {

                if (listView.getAdapter().getCount() == listView.getLastVisiblePosition() + 1) { // 判斷是否位於當前列表的最後一項

                    int readItems = (pageNumber - 1) * pageSize;
                    readItems += listView.getAdapter().getCount();
                    if (totalItems > readItems) { // 還有東東可以看@@
                        AppUtils.checkShowLog("de", "load next partial data");
                        pageNumber += 1; // 调整到正确的页数
                        loadPrevious = false;
                        startLoad(); // 开始装载下一屏内容
                    } else if (totalItems == readItems) { // no more items
                        AppUtils.checkShowLog("de", "no next partial data");
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    && (event.getY() - 200) > last_y) {
                AppUtils.checkShowLog("de", "listView.getFirstVisiblePosition()=" + listView.getFirstVisiblePosition());
                if (listView.getFirstVisiblePosition() == 0 && pageNumber > 1) {
                    AppUtils.checkShowLog("de", "need to load pre partial data");
                    pageNumber -= 1; // 调整到正确的页数
                    loadPrevious = true;
                    startLoad();
                }

            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                last_y = event.getY(); // y position
            }

            // Returning false leaves the event to the ListView, so normal scrolling and item
            // clicks still work.
            return false;
        }
    };

}
