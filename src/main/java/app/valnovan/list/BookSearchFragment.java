/*
 * Builds a library book-search screen. It fetches search options from the
 * "BookSearchModel:BookQueryItems" request and turns them into spinners beside a keyword box; on
 * submit it opens a result fragment whose action string chains "&parameter=name:value" pairs.
 * Resource switches turn on optional zones: teacher, department and course counts from a local
 * SpecifiedBook table that a second request fills, a row of new-book cover buttons, a horizontal
 * popular-lend list and a list of links. The new-book lists are shared state that openBookDetail
 * reads by position, and both the cover buttons and popular-lend taps fill them before calling it.
 * The options callback starts the teacher and new-book tasks, onStop and onDestroy cancel
 * unfinished tasks, and a barcode scan comes back through onActivityResult to handleBarcode.
 */
package app.valnovan.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import app.account.UserSession;

import app.common.AppUtils;
import app.valnovan.core.R;

import app.request.BookmarkSyncTask;
import app.request.DataSyncTask;
import app.request.MessageSyncTask;
import app.request.StatisticsTask;
import app.request.SyncCallback;

import app.library.parser.ItemsHandler;
import app.library.parser.PageXmlHandler;
import app.library.parser.RowXmlHandler;

import app.list.HyperlinkAdapter;
import app.list.PopularRankAdapter;

import app.list.batch.BatchListAdapter;

import jaltetix.phone.gip.MainTabActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;

public class BookSearchFragment extends PagedListFragment {
    /**
     * onCreate fills these from the fragment arguments. actionUrl falls back to "module:method"
     * when its argument is missing or empty.
     */
    public String nodeId, titleText, actionUrl, module, needLogin;
    /**
     * Concatenated values checked in the multi-choice spinner. The selection listener in
     * reloadData writes it, and doSearch adds it to the result arguments as "tmpParams".
     */
    public String aldaVio;

    /**
     * spinnerLayout receives one spinner per entry of spinnerItems, added in the same order.
     * searchZone is the container made visible right after inflation.
     */
    public LinearLayout spinnerLayout, searchZone;

    /**
     * One map per spinner from ItemsHandler.results. Each map holds "id", "multiSection" and an
     * "item" list of maps with "text" and "value".
     */
    public List<Map<String, Object>> spinnerItems;

    /**
     * Text and value lists copied from searchOptions. onCreateView and the new-book callback reset
     * them to empty lists; the options callback only appends.
     */
    public ArrayList<String> optionTitles, optionValues;

    /**
     * Shared database handle. queryCount and saveSpecifiedBooks replace it with a new writable
     * database on each call.
     */
    public SQLiteDatabase database;

    /**
     * Option list from ItemsHandler.itemList. Every entry must have "text" and "value", because
     * both are read with toString.
     */
    public List<Map<String, String>> searchOptions;
    /**
     * Replaced by a new helper on each call of queryCount or saveSpecifiedBooks.
     */
    public SpecifiedBookDbHelper dbHelper;

    /**
     * Last cursor opened by queryCount. onDestroy closes it again if it is set.
     */
    public Cursor cursor;

    /**
     * cancelTasks stops these three when they are unfinished. reloadData creates all three, but
     * only queryItemsTask starts there.
     */
    public BookmarkSyncTask queryItemsTask;
    public MessageSyncTask teacherTask;
    public DataSyncTask newBooksTask;

    /**
     * Given to the teacher-zone BatchListAdapter. onStop reads the adapter's current value and
     * finishes it.
     */
    public ActionMode actionMode;

    /**
     * Popular-lend request, started on the thread pool from onCreateView.
     */
    public DataSyncTask hotLendTask;
    /**
     * Teacher-zone adapter, kept so onStop can reach its action mode.
     */
    public BaseAdapter listAdapter;
    /**
     * Value chosen in the spinner tagged "field" during the last search. doSearch passes it on as
     * "search_field".
     */
    public String searchField;
    /**
     * Rows of the new-book or popular-lend zone. openBookDetail indexes all of these lists by the
     * same position.
     */
    public List<Map<String, Object>> newBooks;
    /**
     * Per-row navigation keys such as "targetType", "module", "method", "targetId" and
     * "needLogin".
     */
    public List<Map<String, Object>> newBookTargets;
    /**
     * Per-row lists of name/value parameter maps. openBookDetail appends them to the action
     * string.
     */
    public ArrayList<ArrayList<Map<String, String>>> newBookRowParams;
    /**
     * Column names for each row's display values. They are matched by index with newBookDispTypes
     * to find the title column.
     */
    public List<String> newBookDispTags;
    public List<String> newBookDispTypes;
    public RecyclerView popularLendList;
    public LinearLayout popularLendContainer;
    public LinearLayout hyperlinkContainer;
    /**
     * Refreshed from UserSession.getInstance in both onCreateView and reloadData.
     */
    public UserSession userSession;
    public ListView hyperlinkList;


    /**
     * Sets a ListView's height to the sum of all row heights plus dividers, so it shows every row
     * at once. For example, three rows of 40 px each with a 2 px divider give 3 × 40 + 2 × 2 = 124
     * px.
     */
    public static void fixListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            // The width spec comes from the list's current width in UNSPECIFIED mode. Each row is
            // then measured with no height limit.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            View listItem = null;
            for (int i = 0; i < adapter.getCount(); i++) {
                // The previous row view is passed as the convert view, so the adapter may reuse
                // one view for every measurement.
                listItem = adapter.getView(i, listItem, listView);
                // Only the first row view gets explicit layout params. A reused view keeps them on
                // later rounds.
                if (i == 0)
                    listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers sit between rows, so their count is rows minus one. With zero rows the
            // height becomes minus one divider height.
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppUtils.checkShowLog("de","TargetTypeValnoVanSpecialClassInfo onCreate");

        Bundle args = getArguments();

        nodeId = args.getString(AppUtils.idKey);
        titleText = args.getString(AppUtils.textKey);
        module = args.getString(AppUtils.moduleKey);
        String method = args.getString(AppUtils.methodKey);
        needLogin = args.getString(AppUtils.needLoginKey);

        actionUrl = args.getString(AppUtils.actionKey);
        AppUtils.checkShowLog("create action", actionUrl + "123");
        // For example, module "BookSearchModel" and method "BookQuery" give the action
        // "BookSearchModel:BookQuery".
        if (actionUrl == null || actionUrl.length() == 0) {
            actionUrl = module + ":" + method;
        }

        AppUtils.checkShowLog("de", "node2Id=" + nodeId);
        AppUtils.checkShowLog("de oncreate", "action=" + actionUrl);

    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.setToolbarTitle(getActivity(), titleText, null);

        MainTabActivity.updateTitle(titleText);

        // Clears any views already in the container before this fragment's layout is inflated.
        container.removeAllViews();

        optionTitles = new ArrayList<>();
        optionValues = new ArrayList<>();

        userSession = UserSession.getInstance();
        // Statistics are sent only when the enableCustomStatistical flag is set and the session
        // has both an account id and a session id. The task runs on the thread pool, so it does
        // not wait behind tasks started with plain execute.
        if (getActivity().getResources().getBoolean(R.bool.enableCustomStatistical)) {
            if (userSession != null) {
                if (!TextUtils.isEmpty(userSession.accountId) && !TextUtils.isEmpty(userSession.getSessionId())) {
                    StatisticsTask statTask = new StatisticsTask(getActivity(), null, null);
                    statTask.buildUrl(userSession.accountId, "1");
                    statTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }

        // The search-option request starts before the layout is inflated. Its callback reads
        // contentView, so it relies on the response arriving after inflation finishes below.
        reloadData();

        contentView = inflater.inflate(R.layout.lp_valnovan_book_query_module, container, false);

        searchZone = contentView.findViewById(R.id.searchZone);
        searchZone.setVisibility(View.VISIBLE);

        LinearLayout teachZone = contentView.findViewById(R.id.teach_zone);

        // The teacher zone is filled immediately only when there is no network, from counts
        // already stored in the local table. Otherwise teacherTask's callback saves fresh rows and
        // fills it.
        if (this.getString(R.string.show_teacher_zone).equals("true")) {
            teachZone.setVisibility(View.VISIBLE);
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                initTeacherZone();
            }
        }

        LinearLayout newBooksZone = contentView.findViewById(R.id.new_books_zone);
        LinearLayout newBooksBtnContainer = contentView.findViewById(R.id.new_books_list_btn_container);
        if (this.getString(R.string.show_new_books_zone).equals("true")) {
            newBooksZone.setVisibility(View.VISIBLE);
            newBooksBtnContainer.setVisibility(View.VISIBLE);
            Button btnNewBookList = contentView.findViewById(R.id.btn_new_book_list);
            // Opens the new-book list through AppUtils.openFragment with a fixed module and
            // method.
            btnNewBookList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();

                    bundle.putString("targetType", "valnovan");
                    bundle.putString("module", "BookSearchModel");
                    bundle.putString("method", "NewBookList");
                    bundle.putString("title", "新書介紹");
                    bundle.putString("text", "新書介紹");

                    AppUtils.openFragment(getActivity(), bundle);
                }
            });
        }

        // The cast requires the host activity to be a MainTabActivity.
        MainTabActivity compatActivity = (MainTabActivity) this.getActivity();
        compatActivity.getSupportActionBar().invalidateOptionsMenu();

        // 超連結區塊
        if (this.getActivity() != null &&
                this.getActivity().getResources().getBoolean(R.bool.showBooksHyperlinkZone)) {

            // The name and value arrays are matched by index. Tap position i opens hvalue[i] in a
            // browser, except position 5, which calls openHyReader.
            String[] hname = getActivity().getResources().getStringArray(R.array.hyperlink_name_array);
            String[] hvalue = getActivity().getResources().getStringArray(R.array.hyperlink_name_value);

            ArrayList<String> list = new ArrayList<>();
            list.addAll(Arrays.asList(hname));

            hyperlinkContainer = contentView.findViewById(R.id.linear_hyperlink_container);
            hyperlinkContainer.setVisibility(View.VISIBLE);

            hyperlinkList = contentView.findViewById(R.id.list_hyperlink);

            // Only the names go to the adapter. The values stay in hvalue for the click handler.
            HyperlinkAdapter adapter = new HyperlinkAdapter(getActivity(), list);

            hyperlinkList.setAdapter(adapter);
            // Called after the adapter is set, so every link row adds to the measured height.
            fixListViewHeight(hyperlinkList);

            hyperlinkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Positions above 7 match no case and do nothing.
                    switch (i) {
                        case 0:
                            openUrl(BookSearchFragment.this, hvalue[0]);
                            break;
                        case 1:
                            // 聯合目錄查詢
                            openUrl(BookSearchFragment.this, hvalue[1]);
                            break;
                        case 2:
                            // 線上送件
                            openUrl(BookSearchFragment.this, hvalue[2]);
                            break;
                        case 3:
                            openUrl(BookSearchFragment.this, hvalue[3]);
                            break;
                        case 4:
                            // MyLibrary
                            openUrl(BookSearchFragment.this, hvalue[4]);
                            break;
                        case 5:
                            // HyReader 3
                            openHyReader(BookSearchFragment.this);
                            break;
                        case 6:
                            // 全國圖書人氣榜
                            openUrl(BookSearchFragment.this, hvalue[6]);
                            break;
                        case 7:
                            openUrl(BookSearchFragment.this, hvalue[7]);
                            break;
                    }
                }
            });

        }

        // 熱門借閱書籍區塊
        if (this.getActivity() != null &&
                this.getActivity().getResources().getBoolean(R.bool.showPopularLendRankZone)) {

            popularLendContainer = contentView.findViewById(R.id.linear_popular_lend_container);
            popularLendContainer.setVisibility(View.VISIBLE);

            popularLendList = contentView.findViewById(R.id.rcl_popular_lend);

            // Horizontal layout, not reversed, so rank items scroll sideways.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            popularLendList.setLayoutManager(layoutManager);

            PopularRankAdapter adapter = new PopularRankAdapter(getActivity());
            popularLendList.setAdapter(adapter);
            // A tap puts this zone's rows in the new-book lists (newBookTargets and related), then
            // opens openBookDetail at the tapped position.
            adapter.itemClickListener = new AccountCallbackImpl(this);

            // Runs on the thread pool beside the options request. ListRefreshCallback receives
            // both this fragment and the adapter it refreshes.
            hotLendTask = new DataSyncTask(getActivity(), null, "BookSearchModel:HotLendBookList");
            hotLendTask.listeners.add(new ListRefreshCallback(this, adapter));
            hotLendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return contentView;
    }

    /**
     * Opens the detail view for one row of the shared new-book lists. It does nothing when that
     * row has no "targetType". The title is the row's value in the first display column whose type
     * is "title".
     */
    public static void openBookDetail(BookSearchFragment sf, int position) {
        if (sf.newBookTargets.get(position).get("targetType") != null) {

            Bundle args = new Bundle();
            // newBookDispTags and newBookDispTypes are walked together by index. The loop stops at
            // the first "title" column, so later ones are ignored.
            for (int t = 0; t < sf.newBookDispTags.size(); t++) {
                AppUtils.checkShowLog("dispTags.get(t)", sf.newBookDispTags.get(t));
                if (sf.newBookDispTypes.get(t) != null && sf.newBookDispTypes.get(t).equals("title")) {
                    AppUtils.checkShowLog("!!!!!!title", (String) sf.newBooks.get(position).get(sf.newBookDispTags.get(t)));
                    args.putString("text", (String) sf.newBooks.get(position).get(sf.newBookDispTags.get(t)));
                    args.putString("title", (String) sf.newBooks.get(position).get(sf.newBookDispTags.get(t)));
                    break;
                }
            }
            String targetModule = (String) sf.newBookTargets.get(position).get("module");
            String targetMethod = (String) sf.newBookTargets.get(position).get("method");
            args.putString("targetType", (String) sf.newBookTargets.get(position).get("targetType"));
            args.putString("targetUrl", (String) sf.newBookTargets.get(position).get("targetUrl"));
            args.putString("targetId", (String) sf.newBookTargets.get(position).get("targetId"));
            args.putString("updateMode", (String) sf.newBookTargets.get(position).get("updateMode"));
            args.putString("module", (String) sf.newBookTargets.get(position).get("module"));
            args.putString("method", targetMethod);
            args.putString("needLogin", (String) sf.newBookTargets.get(position).get("needLogin"));

            // The plain module:method pair always goes under "actioni". The "action" key is set
            // only when row parameter lists exist.
            String action = targetModule + ":" + targetMethod;
            args.putString("actioni", action);

            AppUtils.checkShowLog("rowParams size", sf.newBookRowParams.size() + "" + ",method:" + targetMethod + ",module:" + sf.newBookTargets.get(position).get("module"));
            // Only the outer list is checked for emptiness. When it is non-empty, it must have an
            // entry at this position.
            if (sf.newBookRowParams.size() > 0) {
                ArrayList<Map<String, String>> rowParams = sf.newBookRowParams.get(position);
                String params = "";
                for (int j = 0; j < rowParams.size(); j++) {
                    Map<String, String> paramRec = rowParams.get(j);
                    // Each parameter is added as "&parameter=name:value". For example, name "id"
                    // with value "12" adds "&parameter=id:12".
                    params = params + "&parameter=" +
                            paramRec.get("name") + ":" + paramRec.get("value");
                }
                // For example, module "BookSearchModel", method "GetBookDetail" and one parameter
                // id = 12 give "BookSearchModel:GetBookDetail&parameter=id:12".
                args.putString("action", sf.newBookTargets.get(position).get("module").toString() + ":" + sf.newBookTargets.get(position).get("method").toString() + params);
            }
            AppUtils.openFragment(sf.getActivity(), args);
        }
    }


    /**
     * Runs a raw SQL query on the local SpecifiedBook database and returns the first column of the
     * last row as a string. With the single-row COUNT queries used here, that is the count itself.
     * Any exception makes the result "0".
     */
    public final String queryCount(String qString) {
        dbHelper = new SpecifiedBookDbHelper(getActivity());
        database = dbHelper.getWritableDatabase();

        String result = "0";
        try {
            // No arguments are bound. The whole query text comes from the caller.
            cursor = database.rawQuery(qString, null);
            // 到第一筆資料
            cursor.moveToFirst();
            // 如果沒到最後一筆資料就繼續迴圈
            while (!cursor.isAfterLast()) {
                // 取出第一欄的資料
                AppUtils.checkShowLog("cursor", cursor.getString(0) + "");
                result = cursor.getString(0);
                // 到下一筆
                cursor.moveToNext();
            }
            // The cursor and database are closed here only when the loop completes without an
            // exception.
            cursor.close();
            database.close();
        } catch (Exception e) {
            result = "0";
            e.getLocalizedMessage();
        }
        return result;
    }

    /**
     * Builds the teacher-zone list with three rows: distinct teachers, departments and courses
     * counted in the local table. Tapping a row opens ExpandableBookFragment with that row's label
     * and its "type", the column name it groups by.
     */
    public void initTeacherZone() {
        AppUtils.checkShowLog("setListView", "setListView");
        final List<Map<String, String>> items = new ArrayList<>();
        List<String> items_image = new ArrayList<>();
        ArrayList<String> functionName = new ArrayList<>();

        // Item keys and target view ids go to BatchListAdapter as two parallel lists, matched by
        // position.
        ArrayList<String> functionName_column = new ArrayList<>();
        functionName_column.add("functionName");
        functionName_column.add("count");
        functionName_column.add("image");

        ArrayList<String> functionName_listId = new ArrayList<>();
        functionName_listId.add("title");
        functionName_listId.add("bubble");
        functionName_listId.add("image");

        // Asks the activity to rebuild its options menu before the list is set up.
        getActivity().invalidateOptionsMenu();

        Map<String, String> item0 = new HashMap<>();
        item0.put("functionName", "依開課教師");
        item0.put("count", queryCount("SELECT COUNT(DISTINCT  teacherName ) FROM SpecifiedBook"));
        item0.put("type", "teacherName");
        item0.put("image", "images/teacher.gif");
        items.add(item0);
        Map<String, String> item1 = new HashMap<>();
        item1.put("functionName", "依開課系所");
        item1.put("count", queryCount("SELECT COUNT(DISTINCT  department) FROM SpecifiedBook"));
        item1.put("type", "department");
        item1.put("image", "images/department.gif");
        items.add(item1);
        Map<String, String> item2 = new HashMap<>();
        item2.put("functionName", "依課程名稱");
        item2.put("count", queryCount("SELECT COUNT(DISTINCT  courseName ) FROM SpecifiedBook"));
        item2.put("type", "courseName");
        item2.put("image", "images/class.gif");
        items.add(item2);

        items_image.add("");
        items_image.add("");
        items_image.add("");
        items_image.add("");

        ListView listView = contentView.findViewById(R.id.listView);

        BatchListAdapter adapter = new BatchListAdapter(getActivity(), (List) items,
                items_image, functionName_column, functionName_listId,
                actionMode, null, listView);

        listAdapter = adapter;
        adapter.listFragment = BookSearchFragment.this;

        listView.setAdapter(adapter);

        // scrollListener is inherited from PagedListFragment and is attached as this list's touch
        // listener.
        listView.setOnTouchListener(scrollListener);

        // Called after setAdapter, so all three rows are measured.
        fixListViewHeight(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Replaces the tab content and adds the change to the back stack, so Back returns
                // to this search screen.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                Bundle args = new Bundle();

                args.putString("text", items.get(position).get("functionName"));
                args.putString("type", items.get(position).get("type"));

                Fragment f = new ExpandableBookFragment();

                f.setArguments(args);

                transaction.replace(R.id.realtabcontent, f);

                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);

                transaction.addToBackStack(null);

                transaction.commit();
            }
        });
    }

    /**
     * Cancels each of the three tasks that exists and has not finished. cancel(true) may also
     * interrupt a thread already running the work.
     */
    private void cancelTasks() {
        if (queryItemsTask != null && queryItemsTask.getStatus() != AsyncTask.Status.FINISHED) {
            queryItemsTask.cancel(true);
        }
        if (teacherTask != null && teacherTask.getStatus() != AsyncTask.Status.FINISHED) {
            teacherTask.cancel(true);
        }
        if (newBooksTask != null && newBooksTask.getStatus() != AsyncTask.Status.FINISHED) {
            newBooksTask.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels first, then closes any cursor left from queryCount, before the base class tears
        // down.
        cancelTasks();

        if (cursor != null) {
            cursor.close();
        }

        super.onDestroy();
    }

    /**
     * Starts a book query from the keyword box. Empty input only shows a toast. Only the keyword
     * is URL-encoded; the one-argument encode uses the platform's default charset. For example,
     * keyword "java" with a "field" spinner set to value "TITLE" gives
     * "BookSearchModel:BookQuery&parameter=input:java&parameter=field:TITLE".
     */
    public void doSearch(EditText searchInput) {
        Spinner spinnerOption;
        if (searchInput.getText().length() > 0) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            Bundle args = new Bundle();

            args.putString("text", titleText);
            args.putString("module", "BookSearchModel");
            args.putString("method", "BookQuery");

            String action = "BookSearchModel:BookQuery" + "&parameter=" + "input:" + URLEncoder.encode(searchInput.getText().toString());

            // spinnerLayout children and spinnerItems are matched by index, so views must be added
            // in the same order as the items. Multi-choice spinners have no tag, so they are
            // skipped here. Their selection travels through aldaVio instead.
            for (int i = 0; i < spinnerLayout.getChildCount(); i++) {
                spinnerOption = (Spinner) spinnerLayout.getChildAt(i);
                if (spinnerOption.getTag() != null) {
                    int selected = spinnerOption.getSelectedItemPosition();
                    // The selected position indexes the "item" list of the spinnerItems entry at
                    // the same index as this spinner.
                    Map<String, String> list = (Map<String, String>) ((List) spinnerItems.get(i).get("item")).get(selected);
                    action = action + "&parameter=" +
                            spinnerOption.getTag() + ":" +
                            list.get("value").toString();

                    // Stores the value of the spinner tagged "field", which is sent as
                    // "search_field". If no spinner has that tag, the previous value stays.
                    if ("field".equals(spinnerOption.getTag().toString())) {
                        searchField = list.get("value").toString();
                    }
                }
            }
            args.putString("action", action);
            args.putBoolean("zero", true);
            args.putString("keyword", searchInput.getText().toString());

            AppUtils.checkShowLog("action", action);
            args.putString("search_field", searchField);

            // aldaVio is null until a selection is made in a multi-choice spinner. After that it
            // is set, and may be empty if nothing is checked.
            if (aldaVio != null) {
                args.putString("tmpParams", "&parameter=" + "aldavio" + ":" + aldaVio);
            }
            // The results open in a BaseAccountFragment that replaces the tab content, with a
            // back-stack entry.
            Fragment f = new BaseAccountFragment();

            f.setArguments(args);

            transaction.replace(R.id.realtabcontent, f);
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction.addToBackStack(null);

            transaction.commit();
        } else {
            Toast t = Toast.makeText(getActivity(), "請輸入搜尋文字", Toast.LENGTH_LONG);
            t.show();
        }
    }

    @Override
    public void reloadData() {
        userSession = UserSession.getInstance();
        queryItemsTask = new BookmarkSyncTask(getActivity(), userSession, "BookSearchModel:BookQueryItems");
        queryItemsTask.listeners.add(new SyncCallback() {

            @Override
            public void onSuccess() {
                DefaultHandler ahdr = queryItemsTask.handler;
                // Results are used only when the handler exists and the task reports success. If
                // searchOptions is null, none of the search controls get listeners.
                if (ahdr != null && queryItemsTask.succeeded) {
                    searchOptions = ((ItemsHandler) ahdr).itemList;
                    spinnerItems = ((ItemsHandler) ahdr).results;
                    if (searchOptions != null) {
                        for (int i = 0; i < searchOptions.size(); i++) {
                            // Appended, not cleared, so running reloadData again adds a second
                            // copy unless onCreateView has reset the lists first.
                            optionTitles.add(searchOptions.get(i).get("text").toString());
                            optionValues.add(searchOptions.get(i).get("value").toString());
                        }
                        Spinner spinner;

                        // 設置掃描 ImageView
                        ImageView scran = contentView.findViewById(R.id.isbn_search);
                        scran.setImageDrawable(AppUtils.createTabIcon(getActivity(), R.drawable.scran));

                        // 用於存放輸入關鍵字
                        EditText inputText = contentView.findViewById(R.id.search_edit);

                        ImageView searchSelector = contentView.findViewById(R.id.search_icon);
                        ImageView editClear = contentView.findViewById(R.id.search_delete);
                        ImageView enter = contentView.findViewById(R.id.search_btn);

                        // 設置 Spinner 選單
                        spinnerLayout = contentView.findViewById(R.id.spinnerLayout);
                        // Assumes results is non-null whenever itemList is.
                        for (int i = 0; i < spinnerItems.size(); i++) {
                            Map<String, Object> spinnerItem = spinnerItems.get(i);
                            String id = (String) spinnerItem.get("id");
                            String multiSection = (String) spinnerItem.get("multiSection");
                            // Each record's "text" becomes one visible option, in record order.
                            List<Map<String, String>> records = (List<Map<String, String>>) spinnerItem.get("item");
                            List<String> options = new ArrayList<>();
                            for (Map<String, String> record : records) {
                                options.add(record.get("text").toString());
                            }

                            final List<Map<String, String>> finalRecords = records;

                            // An entry with multiSection "true" becomes a MultiChoiceSpinner with
                            // no tag. Any other value becomes a plain Spinner tagged with the
                            // entry id.
                            if (multiSection != null && multiSection.equals("true")) {
                                MultiChoiceSpinner multiSpinner = new MultiChoiceSpinner(getActivity());
                                ArrayAdapter<String> adp = new ArrayAdapter<>(getActivity(),
                                        android.R.layout.simple_spinner_item, options.toArray(new String[0]));
                                adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                multiSpinner.setAdapter(adp);
                                multiSpinner.setLayoutParams(new android.widget.TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                                multiSpinner.setItems(options, "全部", new MultiChoiceSpinner.SelectionListener() {
                                    @Override
                                    public void onSelectionChanged(boolean[] checkedItem) {
                                        // aldaVio is rebuilt on every selection change by joining
                                        // the checked values with no separator. For example,
                                        // checked values "A" and "C" give "AC".
                                        aldaVio = "";
                                        // checkedItem is matched by index with finalRecords, which
                                        // is in the same order as the options given to setItems.
                                        for (int i = 0; i < checkedItem.length; i++)
                                            if (checkedItem[i])
                                                aldaVio = aldaVio + ((Map<String, String>) finalRecords.toArray()[i]).get("value");
                                    }
                                });
                                spinnerLayout.addView(multiSpinner);
                            } else {
                                spinner = new Spinner(getActivity());
                                spinner.setLayoutParams(new android.widget.TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                                // The tag becomes the parameter name in doSearch, for example
                                // "field".
                                spinner.setTag(id);
                                ArrayAdapter<String> adp = new ArrayAdapter<>(getActivity(),
                                        android.R.layout.simple_spinner_item, options.toArray(new String[0]));
                                adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner.setAdapter(adp);
                                spinnerLayout.addView(spinner);
                            }
                        }

                        // The selector icon toggles the spinner row only when
                        // isUseSelectorAtSearch is the string "false".
                        String hd = getString(R.string.isUseSelectorAtSearch);
                        if (hd.equals("false")) {
                            searchSelector.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (spinnerLayout.getVisibility() == View.GONE) {
                                        spinnerLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        spinnerLayout.setVisibility(View.GONE);
                                    }
                                }

                            });
                        }
                        editClear.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Clears the text, then focuses the box and shows the soft
                                // keyboard, so typing can resume at once.
                                inputText.setText("");
                                inputText.requestFocus();
                                final InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                mInputMethodManager.showSoftInput(inputText, 0);
                            }
                        });

                        enter.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                doSearch(inputText);
                            }
                        });
                        inputText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void afterTextChanged(Editable s) {
                                // The clear icon hides when the text is empty. The enter icon is
                                // shown with text but never hidden here.
                                if (s.length() > 0) {
                                    editClear.setVisibility(View.VISIBLE);
                                    enter.setVisibility(View.VISIBLE);
                                } else {
                                    editClear.setVisibility(View.INVISIBLE);
                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {

                            }
                        });

                        inputText.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                // Only the key-down of Enter triggers a search, so one press
                                // searches once. Returning true consumes that event.
                                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                    doSearch(inputText);
                                    return true;

                                }
                                return false;
                            }
                        });

                        scran.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The scan is started only if an activity resolves the scan
                                // action. Its result returns to onActivityResult under
                                // loginRequestCode.
                                if (isAppInstalled(BookSearchFragment.this, "com.google.zxing.client.android.SCAN")) {

                                    Intent intent = new Intent("com.google.zxing.client.android.SCAN");

                                    startActivityForResult(intent, AppUtils.loginRequestCode);

                                } else {
                                    // Passing true makes the confirm button open the scanner's
                                    // store page.
                                    showMessageDialog("找不到條碼掃描程式", "是否前往下載？", true);
                                }
                            }
                        });

                        AppUtils.checkShowLog("TargetTypeValnoVanSpecialClassInfo", "onCreateView");

                        AppUtils.checkShowLog("needLogin", "needLogin:" + (needLogin));

                        if (getString(R.string.show_teacher_zone).equals("true")) {
                            if (teacherTask != null) {
                                // Both tasks start with plain execute, which uses the serial
                                // AsyncTask executor, and only after the options have arrived.
                                teacherTask.execute();
                            }
                        }

                        if (getString(R.string.show_new_books_zone).equals("true")) {
                            if (newBooksTask != null) {
                                newBooksTask.execute();
                            }
                        }
                    }
                }

            }
        });
        queryItemsTask.execute();

        if (this.getString(R.string.show_teacher_zone).equals("true")) {
            teacherTask = new MessageSyncTask(getActivity(), userSession, "BookSearchModel:SpecialClassInfo");
            teacherTask.listeners.add(new SyncCallback() {
                @Override
                public void onSuccess() {
                    // Saves the rows to the local table, then rebuilds the teacher zone. A
                    // NullPointerException in either step closes the database.
                    DefaultHandler ahdr = teacherTask.handler;
                    if (ahdr != null && teacherTask.succeeded) {
                        try {
                            saveSpecifiedBooks(BookSearchFragment.this);
                            initTeacherZone();
                        } catch (NullPointerException e) {
                            database.close();
                        }
                    }
                }
            });
        }

        if (this.getString(R.string.show_new_books_zone).equals("true")) {
            newBooksTask = new DataSyncTask(getActivity(), userSession, "BookSearchModel:NewBookList");
            newBooksTask.listeners.add(new SyncCallback() {
                @Override
                public void onSuccess() {
                    DefaultHandler ahdr = newBooksTask.handler;
                    if (ahdr != null && newBooksTask.succeeded) {
                        // Copies the five parsed lists into the shared fields that openBookDetail
                        // reads.
                        optionTitles = new ArrayList<>();
                        optionValues = new ArrayList<>();
                        newBooks = ((PageXmlHandler) newBooksTask.handler).rows;
                        newBookTargets = ((PageXmlHandler) newBooksTask.handler).rowMetas;
                        newBookRowParams = ((PageXmlHandler) newBooksTask.handler).paramLists;
                        newBookDispTags = ((PageXmlHandler) newBooksTask.handler).displayTags;
                        newBookDispTypes = ((PageXmlHandler) newBooksTask.handler).displayTypes;

                        // The image size resources are in dp and are scaled by density to pixels.
                        // For example, 100 at density 2.0 gives 200 px.
                        float scale = getActivity().getResources().getDisplayMetrics().density;

                        int routeImageWidth = (int) (getActivity().getResources().getInteger(R.integer.lib_book_query_new_books_image_width) * scale);
                        int routeImageHeight = (int) (getActivity().getResources().getInteger(R.integer.lib_book_query_new_books_image_height) * scale);

                        LinearLayout newBooksContainer = contentView.findViewById(R.id.new_books_container);

                        // 設置新書輪播圖
                        int index = 0;
                        // Buttons are tagged with their own index. Rows with no imgUrl are
                        // skipped.
                        for (Map<String, Object> spinnerItem : newBooks) {
                            new StringBuilder("sid = ").append(spinnerItem.get("sid")).append(", imgUrl = ").append(spinnerItem.get("imgUrl")).toString();
                            final String imgUrl = spinnerItem.get("imgUrl") == null ? null : spinnerItem.get("imgUrl").toString();
                            if (imgUrl == null) {
                                continue;
                            }

                            final ImageButton button = new ImageButton(getActivity());
                            button.setLayoutParams(new android.view.ViewGroup.LayoutParams(routeImageWidth, routeImageHeight));

                            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(button.getLayoutParams());
                            // Margins of 8 px on the sides and 5 px top and bottom. These are raw
                            // pixels, not scaled by density.
                            params.setMargins(8, 5, 8, 5);

                            button.setLayoutParams(new LinearLayout.LayoutParams(params));

                            button.setTag(index);

                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ImageButton ib = (ImageButton) view;

                                    new StringBuilder("click on ").append(ib.getTag()).toString();
                                    // The popular zone fills the same lists: put the new books back in them.
                                    newBooks = ((PageXmlHandler) newBooksTask.handler).rows;
                                    newBookTargets = ((PageXmlHandler) newBooksTask.handler).rowMetas;
                                    newBookRowParams = ((PageXmlHandler) newBooksTask.handler).paramLists;
                                    newBookDispTags = ((PageXmlHandler) newBooksTask.handler).displayTags;
                                    newBookDispTypes = ((PageXmlHandler) newBooksTask.handler).displayTypes;
                                    Map<String, Object> spinnerItem = newBooks.get(Integer.valueOf(ib.getTag().toString()));
                                    new StringBuilder("book id = ").append(spinnerItem.get("sid")).toString();

                                    openBookDetail(BookSearchFragment.this, Integer.valueOf(ib.getTag().toString()));
                                }
                            });
                            // A translucent dark background fills the button until the cover
                            // loads.
                            button.setBackgroundColor(0x30000000);

                            newBooksContainer.addView(button);

                            FragmentActivity parentActivity = getActivity();
                            // Glide starts only while the fragment is still attached to an
                            // activity.
                            if (parentActivity != null) {
                                Glide.with(parentActivity)
                                        .load(imgUrl)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .apply(RequestOptions.centerCropTransform())
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                String.valueOf(e);
                                                button.setVisibility(View.VISIBLE);
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                button.setVisibility(View.VISIBLE);
                                                return false;
                                            }
                                        }).into(button);
                            }
                            // At most 30 cover buttons are added.
                            if (++index >= 30) {
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppUtils.checkShowLog("de","requestCode=" + requestCode);

        AppUtils.checkShowLog("de","resultCode=" + resultCode);

        if (requestCode == AppUtils.loginRequestCode.intValue()) {
            if (resultCode == Activity.RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

                AppUtils.checkShowLog("de","contents = " + contents.toString());

                AppUtils.checkShowLog("de","format = " + format);
                if ("QR_CODE".equals(format)) {
                    // 二維碼格式
                    handleBarcode(contents, true);
                } else if ("EAN_13".equals(format)) {

                    // subSequence(0, 3) takes the first three digits of the scanned code.
                    if ("977".equals(contents.subSequence(0, 3))) {
                        // 977開頭
                        handleBarcode(contents, false);
                    } else if ("978".equals(contents.subSequence(0, 3))) {
                        // 978開頭
                        handleBarcode(contents, false);
                    }
                } else if ("CODE_128".equalsIgnoreCase(format)) {
                    handleBarcode(contents, false);
                } else if ("ITF".equalsIgnoreCase(format)) {
                    handleBarcode(contents, false);
                } else {
                    showMessageDialog("讀取條碼號成功",
                            "但格式" + format + "不支援", false);
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {

                // 處理掃描失敗（也就是使用者按返回鍵或其他原因）
                showMessageDialog("讀取條碼號失敗", "使用者取消", false);
            }
        }
    }

    /**
     * Opens a query for a scanned code. For a QR code, it keeps the text after the last "=" and
     * drops the final character, so "a=12345;" gives "12345" for GetBookDetail. If there is no
     * "=", it starts from the first character.
     */
    public final void handleBarcode(String contents, boolean isQRCode) {
        AppUtils.checkShowLog("de","setBarCodeId(" + contents + ", " + isQRCode + ")@2, action = "+actionUrl);

        if (isQRCode) {
            // lastIndexOf returns -1 when no "=" is present, so the start index becomes 0.
            contents = contents.subSequence(contents.lastIndexOf("=") + 1, contents.length() - 1).toString();
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            Bundle args = new Bundle();

            String newAction = "BookSearchModel:GetBookDetail" + "&parameter=" + "id:" + contents;

            args.putString("text", "條碼查詢");
            args.putString("module", "BookSearchModel");
            args.putString("method", "GetBookDetail");
            args.putString("action", newAction);

            // A QR code opens a LibraryAccountFragment for the detail request, not a search list.
            Fragment f = new LibraryAccountFragment();

            f.setArguments(args);

            transaction.replace(R.id.realtabcontent, f);
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction.addToBackStack(null);

            transaction.commit();
        } else {
            AppUtils.checkShowLog("de", "submitQuery(" + contents + ")");

            // An empty code does nothing. A non-empty code must have at least three characters for
            // the prefix check.
            if (!TextUtils.isEmpty(contents)) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();

                Bundle args = new Bundle();

                args.putString("text", titleText);
                args.putString("module", "BookSearchModel");
                args.putString("method", "BookQuery");

                String action = "";
                // The prefix picks the search field: 977 gives ISSN, 978 gives ISBN, and anything
                // else gives ACN. For example, "9789571234567" becomes
                // "BookSearchModel:BookQuery&parameter=input:9789571234567&parameter=field:ISBN".
                if ("977".equals(contents.subSequence(0, 3))) {
                    action = "BookSearchModel:BookQuery" + "&parameter=" + "input:" + contents + "&parameter=" + "field:" + "ISSN";
                    args.putString("search_field", "ISSN");
                } else if ("978".equals(contents.subSequence(0, 3))) {
                    action = "BookSearchModel:BookQuery" + "&parameter=" + "input:" + contents + "&parameter=" + "field:" + "ISBN";
                    args.putString("search_field", "ISBN");
                } else {
                    action = "BookSearchModel:BookQuery" + "&parameter=" + "input:" + contents + "&parameter=" + "field:" + "ACN";
                    args.putString("search_field", "ACN");
                }
                args.putString("action", action);
                AppUtils.checkShowLog("action", action);
                args.putBoolean("zero", true);
                args.putString("keyword", contents);
                Fragment f = new BaseAccountFragment();

                f.setArguments(args);

                transaction.replace(R.id.realtabcontent, f);
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                transaction.addToBackStack(null);

                transaction.commit();
            }
        }
    }

    // 判斷手機是否有程式能處理特定 Intent
    public static boolean isAppInstalled(final BookSearchFragment bookSearchFragment, String uri) {
        // The uri parameter is used as an intent action, not a data URI.
        PackageManager pm = bookSearchFragment.getActivity().getPackageManager();
        boolean installed = false;

        Intent intent = new Intent(uri);
        // MATCH_DEFAULT_ONLY counts only activities that accept implicit intents in the default
        // category.
        int flags = PackageManager.MATCH_DEFAULT_ONLY;
        List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(intent, flags);
        if (pkgAppsList.size() > 0) {
            installed = true;
        }
        return installed;
    }

    /**
     * Shows a dialog with one confirm button. When zxing is true, confirming opens the scanner's
     * store entry through the market scheme. If no activity handles that, it falls back to the web
     * store page.
     */
    public final void showMessageDialog(String title, String message, final boolean zxing) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(title);//设置标题
        builder.setMessage(message);//设置内容
        builder.setPositiveButton("確認",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 確認要做什麼事
                        if (zxing) {

                            Intent marketIntent = new Intent();
                            try {
                                Intent marketLaunch = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + "com.google.zxing.client.android"));
                                startActivity(marketLaunch);
                            } catch (ActivityNotFoundException anfe) {
                                Intent webLaunch = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + "com.google.zxing.client.android"));
                                startActivity(webLaunch);
                            }
                        }
                    }
                });
        builder.show();//显示对话框


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        AppUtils.checkShowLog("TargetTypeHyLibLp2", "onStart");
        super.onStart();
        // Reloads only when onStop cancelled the options request before it finished. Otherwise the
        // controls already built are kept.
        if (queryItemsTask != null && queryItemsTask.isCancelled()) {
            reloadData();
        }
    }

    @Override
    public void onStop() {
        AppUtils.checkShowLog("TargetTypeHyLibLp2", "onStop");
        // Reads the action mode from the adapter, because BatchListAdapter may have started one
        // itself, and finishes it so it does not outlive the stopped screen.
        if (listAdapter != null) {
            actionMode = ((BatchListAdapter) listAdapter).actionMode;
            if (actionMode != null) {
                actionMode.finish();
                AppUtils.checkShowLog("TargetTypeValnoVanLp2 onStop", "finish");
                actionMode = null;
            }
        }
        // Unfinished tasks are cancelled on every stop, which is why onStart checks for a
        // cancelled options request.
        cancelTasks();
        super.onStop();
    }

    // 以瀏覽器開啟網址
    public static void openUrl(BookSearchFragment f, String url) {
        // ACTION_VIEW with the parsed URL lets whichever app handles that scheme open it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        f.startActivity(intent);
    }

    // 開啟 HyReader 3，未安裝時詢問是否下載
    public static void openHyReader(BookSearchFragment f) {
        String hyperReader = "com.hyread.reader.v3";

        // If the package is installed and the fragment is attached, the app opens through its
        // custom-scheme link. Otherwise a yes/no dialog appears, and HyReaderInstallListener
        // handles both buttons.
        if (AppUtils.isPackageInstalled(f.getActivity(), hyperReader)) {
            if (f.getActivity() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("hyreader://booklibrary/example/do"));
                f.startActivity(intent);
            }
        } else {
            DialogInterface.OnClickListener dialogClickListener = new HyReaderInstallListener(f);

            AlertDialog.Builder builder = new AlertDialog.Builder(f.getActivity());
            builder.setMessage("您需安裝「HyRead 3」來開啟此App。是否要至Google Play下載？")
                    .setPositiveButton("是", dialogClickListener)
                    .setNegativeButton("否", dialogClickListener)
                    .show();
        }
    }

    /**
     * Copies the teacher task's rows into the local SpecifiedBook table. Response keys map to
     * columns: className to courseName, orgName to department and count to numOfBooks. Rows that
     * break a table constraint are skipped and the loop continues.
     */
    public static void saveSpecifiedBooks(BookSearchFragment bsf) {
        List<Map<String, String>> list;
        // The handler must be a RowXmlHandler whose rows list is non-null. A null value here
        // raises the NullPointerException that the teacher callback catches.
        list = ((RowXmlHandler) bsf.teacherTask.handler).rows;
        bsf.dbHelper = new SpecifiedBookDbHelper(bsf.getActivity());
        bsf.database = bsf.dbHelper.getWritableDatabase();

        for (int i = 0; i < list.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("scId", list.get(i).get("scId"));
            values.put("courseName", list.get(i).get("className"));
            values.put("department", list.get(i).get("orgName"));
            values.put("teacherName", list.get(i).get("teacherName"));
            values.put("numOfBooks", list.get(i).get("count"));

            AppUtils.checkShowLog("values", values + "");

            try {
                // insertOrThrow raises SQLiteConstraintException for a rejected row instead of
                // returning -1, so the catch below skips just that row.
                long rowId = bsf.database.insertOrThrow(
                        "SpecifiedBook", null, values);
                AppUtils.checkShowLog("result", rowId + "");
            } catch (SQLiteConstraintException e) {

            }
        }
        // The database is closed after all rows, so queryCount must open its own handle
        // afterwards.
        bsf.database.close();
    }
}
