/*
 * Shows one content page picked by the fragment arguments. A background task downloads the page's
 * XML into external storage under a folder named after the encoded id, parses it with a SAX
 * handler, and writes the parsed items out as static HTML: one file per category tab, or a single
 * index.html. Once the task is done, the WebView loads that file, the tab strip is drawn with an
 * optional favorite button, and the options menu is replaced by the XML's actions. The parser
 * fields, title, categoryTabs and xmlLoaded are written on the background thread and read on the
 * UI thread in onPostExecute. onCreateView and onResume start the task, and onPause cancels it.
 */
package app.content;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.common.AppUtils;
import app.common.DrawableRes;
import app.common.FlurryLogger;
import app.common.IdRes;
import app.common.IntResourceIds;
import app.common.LayoutRes;
import app.common.StringResources;
import app.menu.BaseFragment;
import app.ui.helpers.PinnedHttpClient;
import app.library.parser.PageHandler;
import lib.common.io.storage.StorageUtils;

import jaltetix.phone.gip.MainTabActivity;
import jaltetix.phone.targettype.MyWebView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;

public class CpFragment extends BaseFragment {
    /**
     * Only saveCpXml changes this flag, and only to false, when the download or the file write
     * throws. In "updatable" mode it decides whether the XML is converted to HTML.
     */
    public boolean xmlLoaded = true;
    /**
     * A single handler instance holds everything parsed from cp.xml. Later steps read unitName,
     * tabs, fieldList, fieldNames, items, actionList and contentUrl from it.
     */
    public PageHandler contentParser = new PageHandler();

    public Context context;
    public View rootView;
    public String cpId;
    public String title;
    public String updateMode;
    public String serviceRoot;
    public String htmlUrl;
    public String backgroundName;
    public String googlePlayBase64;
    public String officialWebsiteBase64;
    /**
     * An AsyncTask instance can be executed only once, so every restart below first replaces a
     * cancelled task with a new CpLoadTask.
     */
    public AsyncTask<Void, Integer, Void> loadTask;
    public ProgressBar progressBar;
    public Menu menu;
    /**
     * Created only when a target id is present and encoding it succeeds, so analytics events may
     * receive null here.
     */
    public HashMap<String, String> cpParams;

    public String pageId;
    public String rootPath;

    /**
     * Null or empty means the page has no tabs and is rendered as one index.html. Otherwise tab i
     * is written to and read from tab_i.html.
     */
    public ArrayList<PageHandler.Tab> categoryTabs;
    /**
     * The action at list position i gets menu id 5000 + i. The list order must therefore match
     * between building the menu in onPostExecute and resolving the id in onOptionsItemSelected.
     */
    public ArrayList<HashMap<String, Object>> actions;
    /**
     * Stays -1 until setupWebView opens the first tab and sets it to 0. drawCategoryTabs uses it
     * to choose the highlighted button.
     */
    public int selectedTab = -1;
    public ImageButton favoriteButton;
    public MyWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.checkShowLog("TargetTypeCp", "onCreate");
        context = getActivity();
        Bundle args = getArguments();
        pageId = args.getString(AppUtils.idKey);
        String menuType = args.getString(AppUtils.menuTypeKey);
        rootPath = args.getString(AppUtils.targetTypeKey);
        cpId = args.getString(AppUtils.targetIdKey);
        if (cpId != null) {
            try {
                // The encoded id is used in the download URL, in every storage path and as the
                // favorites key. For example, "a b.c" becomes "a+b.c", and its folder name then
                // becomes "a+b_2Ec".
                cpId = URLEncoder.encode(cpId, "utf-8");
                cpParams = new HashMap<String, String>();
                cpParams.put("cpId", cpId);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The title falls back from textKey to titleKey and then to the empty string, so later
        // code can append it without a null check. parseXml and buildHtml may overwrite it.
        title = args.getString(AppUtils.textKey);
        if (title == null) {
            title = args.getString(AppUtils.titleKey);
        }
        if (title == null) {
            title = "";
        }
        updateMode = args.getString(AppUtils.updateModeKey);

        // Copied once. If it is empty, the generated page script leaves relative image sources
        // unchanged, but it still prefixes relative links with the empty root.
        serviceRoot = AppUtils.serviceRootUrl;
        // The task is only created here. It is executed in onCreateView because onPreExecute needs
        // rootView to find the progress bar.
        loadTask = new CpLoadTask();
        backgroundName = args.getString(AppUtils.themeBackgroundKey);
        setHasOptionsMenu(true);
        FlurryLogger.logView(title);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        // Counts only recognised share targets. Unknown names skip the increment through continue.
        int addNum = 0;
        if (AppUtils.enableCpSharing && AppUtils.cpSharingTargets != null) {
            for (String link : AppUtils.cpSharingTargets) {
                if (link.equalsIgnoreCase(AppUtils.facebookName)) {
                    this.menu.add(Menu.NONE, Menu.FIRST + 3000, Menu.NONE, "分享至Facebook");
                } else if (link.equalsIgnoreCase(AppUtils.plurkName)) {
                    this.menu.add(Menu.NONE, Menu.FIRST + 3001, Menu.NONE, "分享至Plurk");
                } else if (link.equalsIgnoreCase(AppUtils.twitterName)) {
                    this.menu.add(Menu.NONE, Menu.FIRST + 3002, Menu.NONE, "分享至Twitter");
                } else if (link.equalsIgnoreCase(AppUtils.googlePlusName)) {
                    this.menu.add(Menu.NONE, Menu.FIRST + 3003, Menu.NONE, "分享至Google+");
                } else {
                    continue;
                }
                addNum++;
            }
        }
        // Adds a single placeholder item whose id is Menu.NONE (0). onOptionsItemSelected returns
        // false for it. onPostExecute clears it once the XML brings real actions.
        if (addNum == 0) {
            this.menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "無選項");
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null. This will be called between onCreate(Bundle) and onActivityCreated(Bundle).
     *
     * A default View can be returned by calling Fragment(int) in your constructor. Otherwise, this method returns null.
     *
     * It is recommended to only inflate the layout in this method and move logic that operates on the returned View to onViewCreated(View, Bundle).
     *
     * If you return a View from here, you will later be called in onDestroyView() when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to. The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        MainTabActivity.updateTitle(title);
        AppUtils.setToolbarTitle(getActivity(), title, null);

        // Any views left in the container are removed before the new layout is inflated without
        // attaching it.
        container.removeAllViews();
        rootView = inflater.inflate(LayoutRes.targettype_html,
                container, false);
        AppUtils.checkShowLog("state", loadTask.getStatus().toString());
        // After onPause has cancelled an unfinished run, a fresh task is needed because a
        // cancelled instance cannot be executed again.
        if (loadTask.isCancelled()) {
            loadTask = new CpLoadTask();
        }
        // A finished task means the HTML files already exist, so only the newly inflated WebView
        // is wired up. Otherwise the task runs and onPostExecute does that wiring.
        if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.execute();
        } else {
            setupWebView();
        }

        // Handle background.
        if (backgroundName != null && backgroundName.length() > 0) {
            // A drawable that cannot be loaded, or a layout without iv_background, leaves the
            // default background in place.
            Drawable bgDrawable = AppUtils.loadDrawable(context, backgroundName);
            if (bgDrawable != null) {
                View bgView = rootView.findViewById(IdRes.iv_background);
                String bgLog = "bgView = " + bgView;
                if (bgView != null) {
                    ((ImageView) bgView).setImageDrawable(bgDrawable);
                }
            }
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        super.onOptionsItemSelected(item);
        String actionType = "";
        String urlStr = null;
        // Menu.NONE is the placeholder "no options" item, which has no handling.
        if (item.getItemId() == Menu.NONE) {
            return false;
        } else if (item.getItemId() == (Menu.FIRST + 3000)) {
            if (contentParser.contentUrl != null) {
                // Rewrites contentUrl in place, so "…/cp.asp?x=1" becomes "…/ct.asp?x=1". Any
                // share made afterwards through another target also uses the rewritten URL.
                contentParser.contentUrl = contentParser.contentUrl.replace("cp.asp", "ct.asp");
            }
            urlStr = "https://www.facebook.com/sharer/sharer.php?u=" + contentParser.contentUrl;
            actionType = "url";
        } else if (item.getItemId() == (Menu.FIRST + 3001)) {
            urlStr = "http://www.plurk.com/m?qualifier=shares&content=" + contentParser.contentUrl;
            actionType = "url";
        } else if (item.getItemId() == (Menu.FIRST + 3002)) {
            urlStr = "http://twitter.com/home/?status=" + contentParser.contentUrl;
            actionType = "url";
        } else if (item.getItemId() == (Menu.FIRST + 3003)) {
            urlStr = "https://plus.google.com/share?url=" + contentParser.contentUrl;
            actionType = "url";
        } else if (item.getItemId() >= 5000 && actions != null && item.getItemId() < 5000 + actions.size()) {
            HashMap<String, Object> action = actions.get(item.getItemId() - 5000);
            // Every action map must hold "type" and "ActionName", and url actions must also hold
            // "targetUrl". A missing key throws from toString.
            actionType = action.get("type").toString();
            String actionName = action.get("ActionName").toString();
            if (actionType.equals("url")) {
                urlStr = action.get("targetUrl").toString();
                FlurryLogger.logEvent("CP_Action_" + actionName, cpParams);
            } else if (actionType.equals("addToCalendar")) {
                String eventTitle = action.get("EventTitle").toString();
                String eventDate = action.get("EventTime").toString();

                AppUtils.checkShowLog("targetTypeCP", "eventDate = " + eventDate + ", eventTitle = " + eventTitle);

                Intent calIntent = new Intent(Intent.ACTION_EDIT);
                calIntent.setType("vnd.android.cursor.item/event");
                calIntent.putExtra("title", eventTitle);
                calIntent.putExtra("description", eventTitle);
                // EventTime is expected in yyyy-MM-dd form. The code appends " 08:00" and "
                // 17:00", so the event fills that working day in the device's local time zone.
                SimpleDateFormat tempFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date beginDate = null, endDate = null;
                try {
                    beginDate = tempFormat.parse(eventDate + " " + "08:00");
                    endDate = tempFormat.parse(eventDate + " " + "17:00");
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                // When parsing fails, the begin time falls back to now and no end time is put,
                // leaving the end for the calendar app to choose.
                if (beginDate != null) {
                    calIntent.putExtra("beginTime", beginDate.getTime());
                } else {
                    calIntent.putExtra("beginTime", new Date().getTime());
                }

                if (endDate != null) {
                    calIntent.putExtra("endTime", endDate.getTime());
                }
                FlurryLogger.logEvent("CP_Action_" + actionName, cpParams);
                startActivity(calIntent);
            }

        }

        // All four share items and any url action finish here with a view intent. addToCalendar
        // has already started its own activity above.
        if (actionType.equalsIgnoreCase("url") && urlStr != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
            startActivity(i);
        }
        item.getItemId();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An unfinished task is cancelled in onPause. Resuming restarts the whole load, including
        // the download, rather than continuing it.
        if (loadTask.isCancelled()) {
            loadTask = new CpLoadTask();
            loadTask.execute();
        }
    }

    @Override
    public void onPause() {
        if (loadTask != null) {
            if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                // With true, cancel also interrupts the worker thread. After cancel, AsyncTask
                // calls onCancelled instead of onPostExecute, so the WebView is not set up for
                // that run.
                boolean status = loadTask.cancel(true);
                AppUtils.checkShowLog("TargetTypeCp", "onPause:" + status);
            }
        }
        AppUtils.checkShowLog("TargetTypeCp", "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        AppUtils.checkShowLog("TargetTypeCp", "onStop");
        super.onStop();
    }

    public class CpLoadTask extends AsyncTask<Void, Integer, Void> {
        @Override
        public void onPreExecute() {
            AppUtils.checkShowLog("onPreExecute", "onPreExecute");
            // Runs on the UI thread before doInBackground, so rootView must already be inflated,
            // which onCreateView ensures by executing the task after inflate.
            progressBar = (ProgressBar) rootView.findViewById(IdRes.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            AppUtils.checkShowLog("doInBackground", "doInBackground");
            // Three mode groups are handled. "offline" never downloads. "online" converts after
            // each download attempt, so a stale cp.xml or the bundled asset is used if the
            // download failed. Null, empty or "updatable" converts only while xmlLoaded is true.
            // Any other value does nothing. Without mounted storage or a network, nothing is
            // converted, and setupWebView shows whatever HTML is already stored.
            if (updateMode != null && updateMode.equals("offline")) {
                // offline mode: only the stored files are used
            } else if (updateMode != null && updateMode.equals("online")) {
                if (AppUtils.isExternalStorageMounted() && AppUtils.isNetworkAvailable(context)) {
                    saveCpXml();

                    convertXmlToHtml();
                }
            } else if (updateMode == null || updateMode.equals("updatable") || updateMode.length() == 0) {
                if (AppUtils.isExternalStorageMounted() && AppUtils.isNetworkAvailable(context)) {
                    saveCpXml();
                    AppUtils.checkShowLog("xmlSuccess", xmlLoaded + "");
                    if (xmlLoaded) {
                        convertXmlToHtml();
                    }
                }
            }
            try {
                // The short pause ends early if cancel(true) interrupts the thread, and the
                // interruption is only logged.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                AppUtils.checkShowLog("!!!!!!!!!!!", e.getMessage());
            }
            return null;
        }

        public void onCancelled() {
            AppUtils.checkShowLog("onCancelled", "onCancelled");
            super.onCancelled();
        }

        public void onPostExecute(Void result) {
            AppUtils.checkShowLog("onPostExecute", "onPostExecute");
            // setupWebView must run before drawCategoryTabs because it sets selectedTab to 0, and
            // that value decides which tab button is highlighted. The title is pushed again
            // because parsing may have replaced it.
            progressBar.setVisibility(View.GONE);
            setupWebView();
            drawCategoryTabs();
            MainTabActivity.updateTitle(title);
            super.onPostExecute(result);

            // myFavorite actions are skipped, but i still comes from the full list, so ids stay
            // aligned with list positions. For example, [myFavorite, url] produces one item with
            // id 5001.
            actions = contentParser.actionList;
            if (actions != null) {
                int index = 0;
                for (int i = 0; i < actions.size(); i++) {
                    HashMap<String, Object> action = actions.get(i);
                    if (action.get("type").equals("myFavorite")) {
                        continue;
                    }
                    if (index == 0) {
                        // The first real action clears the share and placeholder items. If every
                        // action is myFavorite, the earlier menu stays.
                        CpFragment.this.menu.clear();
                    }
                    int itemId = 5000 + i;
                    MenuItem menuItem;
                    // Calendar actions ask to appear in the action bar with their text when there
                    // is room. Other actions go to the overflow menu.
                    if (action.get("type").equals("addToCalendar")) {
                        menuItem = CpFragment.this.menu.add(Menu.NONE, itemId, Menu.NONE, (String) action.get("ActionName"));
                        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                    }
                    else {
                        CpFragment.this.menu.add(Menu.NONE, itemId, Menu.NONE, (String) action.get("ActionName"));
                    }
                    index++;
                }
            }
        }
    }

    public void convertXmlToHtml() {
        AppUtils.checkShowLog("TargetTypeCp XmltoHtml()", "cp:" + rootPath + "/" + cpId + "/cp.xml");

        try {
            // Dots in the id become "_2E" in every storage path in this class. For example, id
            // "12.5" uses folder "12_2E5". This XML path is built from rootPath, while saveCpXml
            // writes under "cp".
            String cpXmlPath = rootPath + "/" + cpId.replace(".", "_2E") + "/cp.xml";
            String sdcardXMLPath = StorageUtils.getStoragePath(getActivity()) + cpXmlPath;
            File file = new File(sdcardXMLPath);
            InputStream inputStream;
            // read from sdcard first.
            AppUtils.checkShowLog("TargetTypeCp", "sdcardXMLPath = " + sdcardXMLPath);
            // A non-empty downloaded file wins. Otherwise the copy bundled in the app assets is
            // parsed. If neither exists, open throws, the outer catch swallows it and no HTML is
            // written.
            if (file.isFile() && file.length() > 0) {
                inputStream = new FileInputStream(sdcardXMLPath);
            } else {
                inputStream = getActivity().getAssets().open(AppUtils.assetsFolder + "/" + cpXmlPath);
            }

            SAXParserFactory spf = SAXParserFactory.newInstance();
            // external entities of the downloaded xml are not resolved
            try {
                // setFeature throws for features the parser does not support, which the catch
                // below absorbs so parsing still goes ahead.
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception featureError) {
                // the parser does not know these features
            }
            SAXParser sp = spf.newSAXParser();
            InputSource inputSource = new InputSource(inputStream);
            // The input is always read as UTF-8, whatever encoding the XML declaration names.
            inputSource.setEncoding("UTF-8");
            sp.parse(inputSource, contentParser);

            // set cp title from xml unitName tag
            if (contentParser.unitName != null && contentParser.unitName.length() > 0) {
                // A non-empty unitName from the XML replaces the argument title, which
                // onPostExecute then shows.
                title = contentParser.unitName;
            }

            String webPath;

            if (serviceRoot.length() > 0) {
                webPath = serviceRoot;
            } else {
                webPath = "/";
            }

            BufferedWriter writer = null;

            categoryTabs = contentParser.tabs;
            AppUtils.checkShowLog("TargetTypeCP", "tabs = " + categoryTabs);

            if (categoryTabs != null) {
                // Writes tab_0.html, tab_1.html and so on, one per tab, from that tab's own items.
                // setupWebView later opens tab_0.html. A failed write affects only that tab.
                for (int i = 0; i < categoryTabs.size(); i++) {
                    PageHandler.Tab tab = categoryTabs.get(i);
                    String htmlPath = StorageUtils.getStoragePath(getActivity()) + "cp/" + cpId.replace(".", "_2E") + "/tab_" + i + ".html";
                    try {
                        writer = new BufferedWriter(new FileWriter(htmlPath));

                        String html = buildHtml(tab.items, null, null);
                        html.replace("{$$version$$}", AppUtils.versionName);
                        writer.write(html);
                        writer.close();
                    } catch (IOException e) {
                        AppUtils.checkShowLog("TargetTypeCp XmltoHtml() Exception", e.getMessage());
                    }
                }
            } else {
                // Without tabs, the page-level items and the title, image and description fields
                // go into a single index.html.
                String htmlPath = StorageUtils.getStoragePath(getActivity()) + "cp/" + cpId.replace(".", "_2E") + "/index.html";
                try {
                    ArrayList<Map<String, String>> fields = contentParser.fieldList;
                    ArrayList<String> fieldNames = contentParser.fieldNames;
                    ArrayList<PageHandler.Item> items = contentParser.items;

                    writer = new BufferedWriter(new FileWriter(htmlPath));

                    String html = buildHtml(items, fields, fieldNames);
                    html.replace("{$$version$$}", AppUtils.versionName);
                    writer.write(html);
                    writer.close();
                } catch (IOException e) {
                    AppUtils.checkShowLog("TargetTypeCp XmltoHtml() Exception", e.getMessage());
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Builds a complete XHTML page as a string. The page holds an onload script that fixes up
     * image and link URLs, the title, a stylesheet reference, an optional description and image
     * taken from the fields, and one block per item. Any exception returns the empty result
     * instead.
     */
    public final String buildHtml(ArrayList<PageHandler.Item> items, ArrayList<Map<String, String>> fields, ArrayList<String> fieldNames) {
        String result = "";
        StringBuffer html = new StringBuffer();
        try {
            int i;
            StringBuilder script = new StringBuilder();
            script.append("<script>");
            // serviceRoot is placed inside a single-quoted script string literal, which later
            // lines prepend to relative URLs.
            script.append("var serviceRoot = '" + serviceRoot + "';");
            script.append("window.onload = function(){");
            script.append("\tvar imageTags = document.getElementsByTagName('img');");
            script.append("\tfor(var i = 0; i < imageTags.length; i++){");
            script.append("\t\tvar imgTag = imageTags[i];");
            script.append("\t\tvar src = imgTag.getAttribute('src');");
            script.append("\t\tsrc=src.trim();");
            // Only with a non-empty root is a relative src resolved. For example, "img/a.png"
            // becomes serviceRoot + "img/a.png". Sources that start with "http" stay unchanged.
            if (serviceRoot.length() > 0) {
                script.append("\t\tif(src.indexOf('http') != 0){");
                script.append("\t\t\tsrc = serviceRoot + src;");
                script.append("\t\t\timgTag.setAttribute('src', src);");
                script.append("\t\t}");
            }
            // Removing the fixed size and capping the width at 98% lets wide images shrink to the
            // screen width.
            script.append("\t\timgTag.removeAttribute('width');imgTag.removeAttribute('height');imgTag.style.maxWidth = '98%';");
            script.append("\t}");
            script.append("\tvar linkTags = document.getElementsByTagName('a');");
            script.append("\tfor(var i = 0; i < linkTags.length; i++){");
            script.append("\t\tvar linkTag = linkTags[i];");
            script.append("\t\tvar href = linkTag.getAttribute('href');");
            script.append("\t\thref=href.trim();");
            // Every href that does not start with "http" or "tel" gets the service root prefixed,
            // including when that root is empty.
            script.append("\t\tif((href.indexOf('http') != 0) && (href.indexOf('tel') != 0)){");
            script.append("\t\t\thref = serviceRoot + href;");
            script.append("\t\t\tlinkTag.setAttribute('href', href);");
            script.append("\t\t}");
            script.append("\t}");
            script.append("};");
            script.append("</script>");

            //
            // get basic field value
            //
            String description = "";
            String imgPath = "";
            // fields and fieldNames are parallel lists read at the same index, so fieldNames needs
            // at least fields.size() entries. When several entries share a type, the last non-null
            // one wins. A "title" entry overwrites the title field shown in the toolbar.
            if (fields != null) {
                for (i = 0; i < fields.size(); i++) {
                    if (fieldNames.get(i) != null) {
                        if (fields.get(i).get("type").equals("title")) {
                            title = fieldNames.get(i);
                        } else if (fields.get(i).get("type").equals("image")) {
                            imgPath = fieldNames.get(i);
                        } else if (fields.get(i).get("type").equals("description")) {
                            description = fieldNames.get(i);
                        }
                    }
                }
            }

            html.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">");

            html.append(script).append("<title>" + title + "</title>");
            html.append("<link href=\"../style.css\" rel=\"stylesheet\" type=\"text/css\" /></head>");
            html.append("<body>");

            // The description is inserted as raw markup before the optional header image.
            html.append(description);
            if (imgPath.length() > 0) {
                html.append("<p><img src=\"").append(imgPath).append("\" /></p>");
            }

            // items must not be null. Kinds are compared ignoring case, and items of any other
            // kind are left out of the page.
            if (!items.isEmpty()) {
                for (i = 0; i < items.size(); i++) {
                    PageHandler.Item item = items.get(i);
                    String kind = item.kind;

                    if (item.kind.equalsIgnoreCase("title")) {
                        html.append("<H3>" + item.text + "</H3>");
                    } else if (item.kind.equalsIgnoreCase("text")) {
                        boolean htmlInserted = false;

                        // Google Play and official website link tags
                        String urlType = item.urlType;
                        // A GooglePlay or OfficialWebsite urlType turns the item text into a link
                        // wrapped around a badge image embedded as a base64 PNG. The encoded image
                        // is cached in a field, so each badge is encoded only once.
                        if (urlType != null) {
                            if (urlType.equalsIgnoreCase("GooglePlay")) {
                                if (googlePlayBase64 == null) googlePlayBase64 = drawableToBase64("btn_googleplay");
                                // A missing drawable caches "", which is non-null, so it is never
                                // looked up again and the item is rendered as a plain paragraph.
                                if (googlePlayBase64 != null && googlePlayBase64.length() > 0) {
                                    htmlInserted = true;
                                    AppUtils.checkShowLog("TargetTypeCP", "Google play url:" + item.text.trim());
                                    html.append("<p><a href=\"" + item.text.trim() + "\"><img src=\"data:image/png;base64," + googlePlayBase64 + "\" style=\"width:50%;max-width:50%;\"></a></p>");
                                }
                            } else if (urlType.equalsIgnoreCase("OfficialWebsite")) {
                                if (officialWebsiteBase64 == null) officialWebsiteBase64 = drawableToBase64("btn_official_website");
                                if (officialWebsiteBase64 != null && officialWebsiteBase64.length() > 0) {
                                    htmlInserted = true;
                                    AppUtils.checkShowLog("TargetTypeCP", "Google play url:" + item.text.trim());
                                    html.append("<p><a href=\"" + item.text.trim() + "\" target=\"_blank\"><img src=\"data:image/png;base64," + officialWebsiteBase64 + "\" style=\"width:50%;max-width:50%;\"></a></p>");
                                }
                            }
                        }
                        if (!htmlInserted) {
                            // Each newline becomes "<br/>" followed by a newline, so "a\nb"
                            // renders on two lines.
                            html.append("<P>" + item.text.replace("\n", "<br/>\n") + "</P>");
                        }
                    } else if (item.kind.equalsIgnoreCase("image")) {
                        // The item text becomes the image source, and the onload script resolves
                        // it against serviceRoot when it is relative.
                        html.append("<P><img src=\"" + item.text + "\"/></P>");
                    } else if (item.kind.equalsIgnoreCase("html")) {
                        html.append("<P>" + item.text + "</P>");
                    }
                }
            }
            html.append("</body></html>");

            return html.toString();
        } catch (Exception e) {
            AppUtils.checkShowLog("TargetTypeCP", "");
            return result;
        }
    }

    /**
     * Looks up the drawable by name in this app's package, decodes it, re-encodes it as PNG and
     * returns the Base64 text. An unknown name (identifier 0) or a decoding failure returns "".
     * PNG is lossless, so the quality value 100 has no effect on the output.
     */
    public final String drawableToBase64(String name) {
        String result = "";
        String id ="drawable/" + name;
        int imageRes = getResources().getIdentifier(id, null, getActivity().getPackageName());
        if (imageRes != 0) {
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), imageRes);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] reStr = stream.toByteArray();
                result = Base64.encodeToString(reStr, Base64.DEFAULT);
            } catch (Exception e) {
                AppUtils.checkShowLog("TargetTypeCP", "error @ getting png base 64:" + name);
            }
        }
        return result;
    }

    /**
     * Reads the whole response into memory in 1024-byte chunks and returns the bytes. Request and
     * read errors propagate to saveCpXml, which marks the load as failed.
     */
    public byte[] download(String url) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        PinnedHttpClient httpClient = new PinnedHttpClient();
        InputStream is = httpClient.sendRequest(getActivity(), url);

        byte[] buffer = new byte[1024];
        int bytesRead = -1;
        while ((bytesRead = is.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        byte[] reStr = outputStream.toByteArray();
        return reStr;
    }


    /**
     * Requires rootView to be inflated. Each call reconfigures the WebView, picks the first tab
     * file or index.html from storage and loads it.
     */
    public final void setupWebView() {
        Bundle bundle = getArguments();
        String displayToolbar = bundle.getString(AppUtils.displayToolKey);
        boolean hasToolbar = false;

        if (displayToolbar != null) {
            if (displayToolbar.equals(AppUtils.webviewWithToolbarKey))
                hasToolbar = true;
        }

        // The web toolbar stays visible only when displayToolKey equals webviewWithToolbarKey, and
        // any other value or a missing key hides it.
        if (hasToolbar == false) {
            LinearLayout toolbar = (LinearLayout) rootView.findViewById(IdRes.webToolbar);
            toolbar.setVisibility(View.GONE);
        }
        // This only warns. Loading continues because the page is read from local storage.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showMessage(getActivity(), getString(StringResources.common_networkDisconnectkMsg));
        }

        webView = (MyWebView) rootView.findViewById(IdRes.web);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultFontSize(getActivity().getResources().getInteger(IntResourceIds.html_default_size));
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        // Downloads started inside the page are handed to whichever app handles the URL instead of
        // being saved by the WebView.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        webView.requestFocus(View.FOCUS_DOWN);
        // Touching the WebView gives it focus if it lacks focus, so inputs in the page can receive
        // typing. Returning false lets the WebView still process the touch.
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        String path = null;
        // With tabs, the first tab is always opened and selectedTab is reset to 0, even if a
        // different tab had been chosen before this call.
        if (categoryTabs != null && categoryTabs.size() > 0) {
            selectedTab = 0;
            path = StorageUtils.getStoragePath(getActivity()) + "cp/" + cpId.replace(".", "_2E") + "/tab_" + selectedTab + ".html";
        } else {
            path = StorageUtils.getStoragePath(getActivity()) + "cp/" + cpId.replace(".", "_2E") + "/index.html";
        }
        File sdcardHtmlPath = new File(path);
        AppUtils.checkShowLog("TargetTypeCp", "sdcardHtmlPath = " + path);
        // htmlUrl is set only when the file exists. Otherwise it keeps its previous value, which
        // may be null.
        if (AppUtils.isExternalStorageMounted()) {
            if (sdcardHtmlPath.isFile()) {
                htmlUrl = "file://" + path;
            } else {
                AppUtils.showMessage(getActivity(), getResources()
                        .getText(StringResources.sdcard_file_notfound));
            }
        } else {
            AppUtils.showMessage(getActivity(), getResources()
                    .getText(StringResources.sdcard_unmounted));
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.toLowerCase().contains("filename=")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    getActivity().startActivity(intent);
                    return true;
                }

                if (url.startsWith("https://play.google.com/store/apps/details")) {
                    String marketUrl = url.replace("https://play.google.com/store/apps/details", "market://details");
                    try {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                    } catch (ActivityNotFoundException anfe) {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    return true;
                }
                // Each host needs its own query parameter: lp needs nodeId, cp needs icuitem, map
                // needs coordinate and customized needs controller. An unknown host or a missing
                // parameter is still consumed by returning true, so nothing loads.
                if (url.startsWith("mobilegip://")) {
                    Uri uri = Uri.parse(url);
                    String host = uri.getHost();
                    if (host.equalsIgnoreCase("lp")) {
                        String lpId = uri.getQueryParameter("nodeId");
                        if (lpId != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(AppUtils.targetTypeKey, "lp");
                            bundle.putString(AppUtils.targetIdKey, lpId);
                            bundle.putString(AppUtils.updateModeKey, "updatable");
                            AppUtils.openFragment(getActivity(), bundle);
                        }
                    } else if (host.equalsIgnoreCase("cp")) {
                        String cpId = uri.getQueryParameter("icuitem");
                        if (cpId != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(AppUtils.targetTypeKey, "cp");
                            bundle.putString(AppUtils.targetIdKey, cpId);
                            bundle.putString(AppUtils.updateModeKey, "updatable");
                            AppUtils.openFragment(getActivity(), bundle);
                        }
                    } else if (host.equalsIgnoreCase("map")) {
                        String coordinate = uri.getQueryParameter("coordinate");
                        if (coordinate != null) {
                            // A coordinate such as "1.5,2.5" yields a directions URL ending in
                            // "/dir//1.5,2.5/@1.5,2.5,18z", which opens a route to that point at
                            // zoom 18.
                            String googleMapUrl = "https://www.google.com/maps/dir//" + coordinate + "/@" + coordinate + ",18z";
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleMapUrl));
                            startActivity(mapIntent);
                        }
                    } else if (host.equalsIgnoreCase("customized")) {
                        String controller = uri.getQueryParameter("controller");
                        if (controller != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(AppUtils.targetTypeKey, "customized");
                            bundle.putString(AppUtils.controllerKey, controller);

                            AppUtils.openFragment(getActivity(), bundle);
                        }
                    }

                    return true;
                }
                // For document URLs, returning false lets the WebView itself handle the
                // navigation.
                boolean isDoc = isDocumentUrl(url);
                if (isDoc) return false;

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        String myUrl = htmlUrl;
        // Local pages are read as text instead of loaded by URL, so that "{$$version$$}" markers
        // can be replaced with the app version first. The content is then loaded with an empty
        // base URL. A read error leaves whatever text was read so far.
        if (myUrl != null && myUrl.startsWith("file://")) {
            File myFile = new File(path);
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(myFile));
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            } catch (IOException e) {

            }

            String data = text.toString();
            data = data.replace("{$$version$$}", AppUtils.versionName);
            webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
        } else {
            webView.loadUrl(htmlUrl);
        }

        String str = "add action Menu items when actionMenu is " + this.menu;

        // A transparent WebView lets the iv_background image set in onCreateView show through
        // behind the page.
        if (backgroundName != null && backgroundName.length() > 0) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Lowercases the URL and takes the text after its last dot. "files/report.PDF" gives "pdf" and
     * counts as a document, while "a.pdf?x=1" gives "pdf?x=1" and does not.
     */
    public boolean isDocumentUrl(String url) {
        url = url.toLowerCase();

        String[] suffix = {"pdf", "xls", "xlsx", "doc", "docx", "mp3"};
        String strs[] = url.split("\\.");
        if (strs.length > 0) {
            String type = strs[strs.length - 1];
            if (Arrays.asList(suffix).contains(type)) {
                return true;
            }
        }

        return false;
    }
    public void drawCategoryTabs() {
        // Without tabs, the method returns here, so the favorite button is only ever shown
        // together with a tab strip.
        if (categoryTabs == null || categoryTabs.size() == 0) return;

        AppUtils.checkShowLog("TargetTypeCP", "drawCategoryTabs");
        try {
            HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(IdRes.scr_category_container);
            scrollView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params;
            LinearLayout categoryContainer = (LinearLayout) rootView.findViewById(IdRes.category_container);
            categoryContainer.removeAllViews();

            int tabCount = categoryTabs.size();
            Button tab;
            for (int i = 0; i < tabCount; i++) {
                tab = new Button(context);
                String tabCaption = categoryTabs.get(i).title;
                tab.setText(tabCaption);

                // Unselected tabs get the plain background and opaque gray text (0xff666666). The
                // tab at selectedTab gets the selected background and black text.
                if (i != selectedTab) {
                    tab.setBackgroundResource(DrawableRes.rectangle_button_bg);
                    tab.setTextColor(0xff666666);
                } else {
                    tab.setBackgroundResource(DrawableRes.selected_rectangle_button_bg);
                    tab.setTextColor(Color.BLACK);
                }

                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                tab.setLayoutParams(params);
                int position = i;
                // The tag stores the tab's index as text, for example "2" for the third tab.
                tab.setTag(String.valueOf(position));
                tab.setOnClickListener(new TabClickListener(this, tabCaption));
                categoryContainer.addView(tab);
            }

            int favoriteIndex = -1;
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // onPostExecute calls this method before assigning actions, so on the first load the
            // list is read straight from the parser.
            if (actions == null) {
                actions = contentParser.actionList;
            }

            if (actions != null) {
                // Only the first myFavorite action is used for the button.
                for (int i = 0; i < actions.size(); i++) {
                    HashMap<String, Object> action = actions.get(i);
                    if (action.get("type").equals("myFavorite")) {
                        favoriteIndex = i;
                        break;
                    }
                }
                if (favoriteIndex >= 0) {
                    HashMap<String, Object> favoriteAction = actions.get(favoriteIndex);
                    String nodeType = (String)favoriteAction.get("NodeType");
                    // Favorites are kept in the private "MyFavorites" preferences. Each NodeType
                    // key holds a JSON object whose keys are item ids, and this page counts as
                    // added when its encoded cpId is one of those keys. Unreadable JSON is treated
                    // as not added.
                    SharedPreferences myPref = context.getSharedPreferences("MyFavorites", Context.MODE_PRIVATE);
                    String previousFavoritesJson = myPref.getString(nodeType, null);
                    boolean added = false;
                    if (previousFavoritesJson != null) {
                        try {
                            JSONObject previousFavorites = new JSONObject(previousFavoritesJson);
                            added = previousFavorites.has(cpId);
                        }
                        catch (Exception e) {}
                    }
                    favoriteButton = new ImageButton(context);
                    favoriteButton.setImageDrawable(context.getResources().getDrawable(added ? DrawableRes.btn_favorite_added : DrawableRes.btn_favorite));
                    favoriteButton.setBackgroundResource(DrawableRes.rectangle_button_bg);
                    favoriteButton.setLayoutParams(params);
                    favoriteButton.setOnClickListener(new FavoriteClickListener(this));
                    categoryContainer.addView(favoriteButton);
                }
            }

        } catch (Exception e) {
            AppUtils.checkShowLog("TargetTypeCP", "drawCategoryTabs ex:" + e.getLocalizedMessage());
        }
    }

    /**
     * Downloads the page XML from websiteCpUrl + cpId, adding "&xlan=" and the current language
     * when one is set. It creates the cp and cp/<id> folders if needed and replaces cp.xml with
     * the new bytes. The download runs before the old file is deleted, so a failed download keeps
     * the previous copy. Any exception sets xmlLoaded to false.
     */
    public void saveCpXml() {
        final String CP_URL = AppUtils.websiteCpUrl + cpId;
        String cpUrl = CP_URL;
        if (AppUtils.currentLanguage != null) {
            cpUrl += "&xlan=" + AppUtils.currentLanguage;
        }
        try {
            byte[] reStr = download(cpUrl);

            String targetType = "cp";

            String path = StorageUtils.getStoragePath(getActivity()) + targetType;
            File folder = new File(path);
            AppUtils.checkShowLog("cp!!!", folder.exists() + "");
            if (!folder.exists()) {
                // mkdir creates a single level, so the storage root returned by StorageUtils must
                // already exist.
                folder.mkdir();
            }

            AppUtils.checkShowLog("folder.listFiles()", folder.listFiles().length + "");

            String targetIdPath = StorageUtils.getStoragePath(getActivity()) + targetType + "/" + cpId.replace(".", "_2E");
            File targetId = new File(targetIdPath);
            AppUtils.checkShowLog("targetId!!!", targetId.exists() + "");
            if (!targetId.exists()) {
                targetId.mkdir();
            }

            String cpPath = StorageUtils.getStoragePath(getActivity()) + targetType + "/" + cpId.replace(".", "_2E") + "/cp.xml";

            AppUtils.checkShowLog("TargetTypeCp", "cp.xml path = " + cpPath);
            File xmlFile = new File(cpPath);
            if (xmlFile.exists()) {
                // The old file is removed before the new bytes are written to the same path.
                xmlFile.delete();
            }

            File cp = new File(cpPath);
            FileOutputStream outStream = new FileOutputStream(cp);
            outStream.write(reStr);
            outStream.close();

        } catch (FileNotFoundException e) {
            xmlLoaded = false;
            e.getLocalizedMessage();

        } catch (IOException e) {
            xmlLoaded = false;
            e.printStackTrace();
        } catch (Exception e) {
            xmlLoaded = false;
            e.printStackTrace();
        }

    }
}
