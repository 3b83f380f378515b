/*
 * Fragment that requests one page of account or search-list rows from the server, builds the list
 * screen from the parsed page, and sends taps, long presses and menu choices to follow-up pages,
 * dialogs or actions. onCreate reads the request parts and the search and sort state from the
 * arguments. onCreateView then calls reloadData, or replaces itself with a LoginFragment when the
 * page needs login and no session exists. reloadData runs a DataSyncTask whose callback hands the
 * PageXmlHandler to setListView, which copies the handler's lists into fields, moves a logout row
 * into its own block and binds a BatchListAdapter. Search and sort choices are kept as index
 * fields and turned into the arguments of a new BaseAccountFragment. The per-row lists
 * (functionList, rowsAttributesList, checkBoxList, rowItemslList and, when non-empty, rowParams)
 * are read by the same list position, so any insert or removal must touch all of them together.
 */
package app.valnovan.list;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;

import app.account.UserSession;

import app.common.AppUtils;
import app.common.BoolResourceIds;
import app.common.DrawableRes;
import app.common.IdRes;
import app.common.IntResourceIds;
import app.common.LayoutRes;
import app.common.StringResources;

import app.library.parser.ItemsHandler;
import app.library.parser.PageXmlHandler;

import app.list.batch.BatchListAdapter;

import app.request.BookmarkSyncTask;
import app.request.DataSyncTask;
import app.request.StatisticsTask;
import app.request.SyncCallback;

import jaltetix.phone.gip.MainTabActivity;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseAccountFragment extends PagedListFragment {
    public static final String TAG = BaseAccountFragment.class.getSimpleName();
    /**
     * Read from the "zero" argument. When true, reloadData answers an empty result with a dialog
     * or a back-stack pop instead of an empty list; startSearch sets it to true on every page it
     * opens.
     */
    public boolean zero = false;
    /**
     * Set to true in onStop. reloadData pops a hold page with no rows without a dialog only when
     * this flag is set.
     */
    public boolean stopped = false;
    /**
     * Passed into the adapter when it is built. The live mode is the adapter's own actionMode
     * field, which onStop copies back here so it can finish it.
     */
    public ActionMode actionMode;

    public EditText searchEdit;
    public String name;
    public String module;
    public String method;
    public String needLogin;
    public String action;
    public String sortParameter;
    /**
     * The action exactly as it arrived in the arguments, before onCreate may replace an empty one
     * with module:method. startSearch forwards it unchanged for NewBookQuery pages.
     */
    public String originalAction;
    public String submitType;
    public String searchBox;
    public String keyword;
    /**
     * Extra parameter text from the arguments, set to "" when absent. reloadData puts it first in
     * every request string, and startSearch passes it on to the result page.
     */
    public String tmpParams;
    public LinearLayout searchZone;
    public String order;
    /**
     * One list of form fields per insert action. Index i pairs with
     * insertActionAttributesList.get(i) and with options menu item id i + 1.
     */
    public ArrayList<ArrayList<Map<String, Object>>> insertActionLists;
    /**
     * Per-row item actions, read by list position. Each entry is a list of maps, and each map
     * holds an "itemAction" map with a "name".
     */
    public ArrayList<Object> rowItemslList;
    public List<Map<String, String>> checkBoxList;
    public List<Map<String, String>> insertActionAttributesList;
    /**
     * Per-row target attributes such as targetType, module, method and needLogin. onItemClick
     * reads them by the tapped list position, so this list must stay aligned with functionList.
     */
    public List<Map<String, Object>> rowsAttributesList;
    public ArrayList<Map<String, String>> itemList;
    public ArrayList<Map<String, String>> filterItemsList;
    public ArrayList<Map<String, String>> sortableFieldsList;
    public HashMap<String, String> filterAttributesMap;
    /**
     * Built the first time the location filter dialog opens, and reused by later openings.
     */
    public ArrayList<String> locationNames;
    /**
     * searchFieldNames and searchFieldValues are parallel label and value lists, filled by the
     * BookQueryItems request in reloadData. searchFieldIndex indexes both.
     */
    public ArrayList<String> searchFieldNames;
    public ArrayList<String> searchFieldValues;
    /**
     * sortFieldNames and sortFieldParams are parallel label and request-value lists of the
     * sortable fields. setListView fills them only while sortFieldNames is null; sortFieldIndex
     * indexes both.
     */
    public ArrayList<String> sortFieldNames;
    public ArrayList<String> sortFieldParams;
    /**
     * Position in locationNames of the filter item whose value equals the filter's defaultValue,
     * or 0 when none matches. It sets the spinner's starting row.
     */
    public int locationIndex = 0;
    /**
     * Chosen option of the page's setting item, used as an index into the label array built in
     * setListView. It is parsed from defaultValue there and overwritten by SettingDismissListener
     * when the user makes a choice.
     */
    public int selectedSettingIndex;
    public int searchFieldIndex = 0;
    public int sortFieldIndex = 0;
    public int chosenSortFieldIndex = 0;
    /**
     * Index shared by sortTypeNames and sortTypeValues. onCreate sets it from the "order"
     * argument, for example order "1" gives 1.
     */
    public int sortOrderIndex = 0;
    public int chosenSortOrderIndex = 0;
    /**
     * Set by sendStatistics once a session with userCode and session id exists, even when the
     * method matches neither statistics case.
     */
    public boolean statisticsSent;
    /**
     * Labels and request values share an index: position 0 sends sorttype 0 and position 1 sends
     * sorttype 1.
     */
    public String[] sortTypeNames = {"升", "降"};
    public String[] sortTypeValues = {"0", "1"};
    /**
     * Fixed menu item ids. Insert actions use ids 1 to N, so these ids stay distinct from them
     * only while there are fewer than 100 insert actions.
     */
    public int SORT_MENU_ID = 100;
    public int LOCATION_MENU_ID = 101;
    public int SORT_OPTION_MENU_ID = 200;
    /**
     * Overlay view from the content layout. It is hidden once the list has been bound.
     */
    public View scrollCover;
    public Map<String, String> itemsAttributesMap;
    public List<Map<String, Object>> functionList;
    public BaseAdapter adapter;
    /**
     * Text from batchActionsAttributes' disabledMessage. When it is non-empty, setListView shows
     * it in the show_info view.
     */
    public String disabledMessage;
    public ListView listView;
    public ProgressDialog progressDialog;
    /**
     * The most recent page request. On later pages its handler supplies resId, and cancelLoadTask
     * stops it on stop, detach and destroy.
     */
    public DataSyncTask loadTask;

    public UserSession userSession;

    public String searchField;
    public String orderField;
    /**
     * When true, onCreateOptionsMenu leaves out the sort-options item on BookQuery and
     * NewBookQuery pages.
     */
    public boolean isOrderItemAdd = false;
    /**
     * When not null, reloadData appends it after the paging and resid parameters.
     */
    public String extraParams;

    /**
     * Cancels the current request with interruption if one exists and has not finished. With no
     * task, or a finished one, the call does nothing.
     */
    private void cancelLoadTask() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
    }

    /**
     * The fields below take the handler's own list objects, not copies, so the removals and
     * additions made here also change the handler's lists. The steps run in this order: strip the
     * logout row, append manual rows, fill the sort fields, set the batch options, bind the
     * adapter and listeners, add the setting item, restore the scroll position, and rebuild the
     * options menu.
     */
    public void setListView(PageXmlHandler handler) {
        AppUtils.checkShowLog(TAG, "setListView");

        if (scrollCover == null) {
            scrollCover = contentView.findViewById(IdRes.view_scroll_cover);
        }
        Boolean checkBox = false;
        Boolean checkBoxEnable = true;
        rowsAttributesList = handler.rowMetas;
        List<String> dispNamesList = handler.displayNames;
        List<String> dispTagsList = handler.displayTags;
        List<String> dispTypesList = handler.displayTypes;
        checkBoxList = handler.rowMetaList;
        ArrayList<ArrayList<Map<String, String>>> rowParams = handler.paramLists;
        functionList = handler.rows;

        // 登出功能列不列在清單中，另外顯示登出區塊
        boolean isLogoutFunctions = false;
        // The logout row is found by its method "Logout". Its index removes the matching entry
        // from the aligned lists, and from rowParams only when rowParams is long enough. The break
        // right after the removal keeps the for-each loop from stepping over the changed list.
        for (Map<String, Object> rowsMap : rowsAttributesList) {
            String methodLog = "method: " + rowsMap.get("method");
            if (rowsMap.get("method") != null && rowsMap.get("method").equals("Logout")) {
                int logoutIndex = rowsAttributesList.indexOf(rowsMap);
                rowsAttributesList.remove(rowsMap);
                checkBoxList.remove(logoutIndex);
                handler.rowItems.remove(logoutIndex);
                if (rowParams.size() > logoutIndex) {
                    rowParams.remove(logoutIndex);
                }
                isLogoutFunctions = true;
                break;
            }
        }

        if (isLogoutFunctions) {
            // The visible title row is matched separately, by functionName "帳號登出" in functionList.
            // Only the first match is removed.
            for (Map<String, Object> rowsMap : functionList) {
                if (rowsMap.get("functionName") != null
                        && rowsMap.get("functionName").equals(
                        "帳號登出")) {
                    functionList.remove(rowsMap);
                    break;
                }
            }
        }

        // 列出使用者名稱
        if (isLogoutFunctions) {
            contentView.findViewById(IdRes.userInfoLayout).setVisibility(
                    View.VISIBLE);
            // Greets with the display name, and falls back to the account when the display name is
            // null or empty.
            String username = TextUtils.isEmpty(UserSession.getInstance()
                    .displayName) ? UserSession.getInstance().account : UserSession.getInstance().displayName;
            ((TextView) contentView.findViewById(IdRes.userName))
                    .setText("Hi~" + username);
            ((TextView) contentView.findViewById(IdRes.userName))
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            getActivity().getResources().getInteger(
                                    IntResourceIds.lib_list_title));
            // 登出鈕
            ((Button) contentView.findViewById(IdRes.logoutBtn))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On success the callback switches the tab host to its first tab on
                            // the UI thread. LogoutTask runs this callback from onPostExecute.
                            LogoutTask logoutTask = new LogoutTask();
                            SyncCallback logoutCallback = new SyncCallback() {
                                @Override
                                public void onSuccess() {
                                    // 切換回首頁
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainTabActivity.tabHost
                                                    .setCurrentTab(0);
                                        }
                                    });
                                }
                            };
                            logoutTask.afterLogoutCallbacks.add(logoutCallback);
                            logoutTask.execute();
                        }
                    });
        }

        rowItemslList = handler.rowItems;

        insertActionLists = handler.tabGroups;
        insertActionAttributesList = handler.actionList;
        Map<String, String> batchActionAttributesMap = handler.batchActionsAttrs;
        ArrayList<Map<String, Object>> batchActionList = handler.batchActions;
        sortableFieldsList = handler.sortableFields;
        filterItemsList = handler.filterItems;
        filterAttributesMap = handler.filterAttributes;
        itemList = handler.itemList;
        itemsAttributesMap = handler.itemsAttributes;

        // 可加入寫死的手動功能列表
        if (getActivity() != null) {
            if (getActivity().getResources().getBoolean(BoolResourceIds.enableUserInfoAddManualList)) {
                if ("userInfoFunctions".equals(method)) {
                    // 個人資訊，另外新增寫死的功能列表
                    try {
                        // Each JSON object adds one title map to functionList and one entry to
                        // each aligned list: its attributes, an empty checkbox note and an empty
                        // item-action list, so positions keep matching. A JSONException ends the
                        // loop, and rows added before the failing object stay.
                        JSONArray arry = new JSONArray(getString(StringResources.userInfoManualList));
                        for (int t = 0; t < arry.length(); t++) {
                            JSONObject obj = arry.getJSONObject(t);
                            String functionName = obj.getString("functionName");// 功能名稱
                            String targetType = obj.getString("targetType");
                            // These locals shadow the module, method and needLogin fields only
                            // inside this loop body.
                            String module = obj.getString("module");
                            String method = obj.getString("method");
                            String needLogin = obj.getString("needLogin");

                            // 新增功能欄位
                            Map<String, Object> titleItem = new HashMap<String, Object>();
                            titleItem.put("functionName", functionName);
                            functionList.add(titleItem);

                            Map<String, Object> row = new HashMap<String, Object>();
                            row.put("targetType", targetType);
                            row.put("module", module);
                            row.put("method", method);
                            row.put("needLogin", needLogin);

                            rowsAttributesList.add(row);

                            Map<String, String> map = new HashMap<String, String>();
                            checkBoxList.add(map);

                            ArrayList<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                            rowItemslList.add(l);

                            // rowParams gets an empty entry only when it already has entries,
                            // because an empty rowParams means that no row carries parameters.
                            if (rowParams.size() > 0) {
                                rowParams.add(new ArrayList<Map<String, String>>());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        /****   SortableFields   ***/
        if (sortFieldNames == null) {
            sortFieldNames = new ArrayList<String>();
            sortFieldParams = new ArrayList<String>();
            if (sortableFieldsList != null) {
                if (sortableFieldsList.size() > 0) {
                    AppUtils.checkShowLog("sortableFieldsList", sortableFieldsList + "");
                    for (int j = 0; j < sortableFieldsList.size(); ++j) {
                        // Every sortable field needs both name and paramName; a missing one makes
                        // toString throw.
                        sortFieldNames.add(sortableFieldsList.get(j).get("name").toString());
                        sortFieldParams.add(sortableFieldsList.get(j).get("paramName").toString());
                    }
                }
            }
        }
        // Selects the sort field whose paramName equals the order_field argument. For example,
        // orderField "year" as the second entry gives 1. With no match, sortFieldIndex keeps its
        // earlier value, which is 0 at first.
        for (int i = 0; i < sortFieldParams.size(); i++) {
            Log.d("orderFieldValue!!", orderField + "," + sortFieldParams.get(i));
            if (orderField != null && orderField.equals(sortFieldParams.get(i))) {
                sortFieldIndex = i;
                break;
            }
        }


        // 取CheckAll 相關屬性
        if (batchActionAttributesMap != null) {
            String temp = "batchActionsAttributes:" + (batchActionAttributesMap.toString());
            AppUtils.checkShowLog(TAG, temp);
            checkBox = true;

            if (batchActionAttributesMap.get("disabled") != null && batchActionAttributesMap.get("disabled").equals("true")) {
                checkBoxEnable = false;
            }
            temp = "CheckBoxEnable:" + checkBoxEnable;
            AppUtils.checkShowLog(TAG, temp);

            // When this page sends no disabledMessage, the field keeps any value from an earlier
            // load.
            if (batchActionAttributesMap.get("disabledMessage") != null) {
                disabledMessage = batchActionAttributesMap.get("disabledMessage");
            }

            if (!TextUtils.isEmpty(disabledMessage)) {
                TextView showInfo = (TextView) contentView.findViewById(IdRes.show_info);
                showInfo.setVisibility(View.VISIBLE);
                showInfo.setText(disabledMessage);
            }
        }

        // Arguments for BatchListAdapter. The adapter reads its checkbox options, title, request
        // names, batch actions and per-row lists from this bundle.
        Bundle args = new Bundle();
        args.putBoolean("showCheckBox", checkBox);
        args.putBoolean("CheckBoxEnable", checkBoxEnable);
        args.putString("title", name);
        args.putString("method", method);
        args.putString("module", module);
        args.putSerializable("batchAction", batchActionList);
        args.putSerializable("batchNote", (Serializable) checkBoxList);
        args.putSerializable("rowsAttributes", (Serializable) rowsAttributesList);
        args.putSerializable("itemActions", rowItemslList);
        listView = (ListView) contentView.findViewById(IdRes.listView);

        // The adapter also gets a back reference to this fragment through listFragment.
        adapter = new BatchListAdapter(this.getActivity(), functionList, dispNamesList, dispTagsList, dispTypesList, actionMode, args, listView);
        ((BatchListAdapter) adapter).listFragment = this;
        listView.setAdapter(adapter);

        if (scrollCover != null) {
            scrollCover.setVisibility(View.GONE);
        }

        listView.setOnTouchListener(scrollListener);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Runs only when no batch action mode is active. The row's item actions are parsed
                // from their string form as a JSON array. If any action is named "續借", the dialog
                // is skipped. If parsing fails, renew stays false and the dialog is shown.
                if (((BatchListAdapter) adapter).actionMode == null) {
                    // 沒有「續借」動作時，才顯示長按選單
                    boolean renew = false;
                    try {
                        JSONArray arry = new JSONArray(rowItemslList.get(position).toString());

                        for (int t = 0; t < arry.length(); t++) {
                            JSONObject obj = (JSONObject) arry.get(t);
                            String name = obj.getJSONObject("itemAction").getString("name");

                            if (name.equals("續借")) {
                                renew = true;
                                break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (!renew) {
                        showItemActionDialog(BaseAccountFragment.this, position);
                    }
                }

                return false;
            }

        });
        // When a row view is recycled, its checkbox listener is removed so that rebinding the view
        // to another row does not fire the old listener. The content edit is hidden as well.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                BatchListAdapter.ViewHolder holder = (BatchListAdapter.ViewHolder) view
                        .getTag();
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.contentEdit.setVisibility(View.GONE);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String params = "";
                AppUtils.checkShowLog("onItemClick position:", "" + position);
                listView.requestFocus();

                AppUtils.checkShowLog("rowsAttributes", rowsAttributesList.get(position).toString());
                AppUtils.checkShowLog("de", "onItemClick in TargetTypeValnoVanLp list");
                Map<String, Object> row = functionList.get(position);
                Bundle args = null;
                // Navigation arguments are built only outside action mode and only for rows that
                // have a targetType.
                if (((BatchListAdapter) adapter).actionMode == null) {
                    AppUtils.checkShowLog("de1", "targetType = " + rowsAttributesList.get(position).get("targetType"));
                    if (rowsAttributesList.get(position).get("targetType") != null) {
                        args = new Bundle();

                        AppUtils.checkShowLog("method", method);
                        // The first display column typed "title" supplies both the page title and
                        // its text, unescaped from XML.
                        for (int t = 0; t < dispTagsList.size(); t++) {
                            AppUtils.checkShowLog("dispTags.get(t)", dispTagsList.get(t));
                            if (dispTypesList.get(t) != null && dispTypesList.get(t).equals("title")) {
                                String tags = AppUtils.unescapeXml((String) functionList.get(position).get(dispTagsList.get(t)));
                                AppUtils.checkShowLog("!!!!!!title", tags);
                                args.putString("text", tags);

                                args.putString("title", tags);
                                break;
                            }
                        }

                        // The action defaults to module:method, for example "Mod:List". Rows with
                        // parameters replace it below with the parameters appended.
                        String module = (String) rowsAttributesList.get(position).get("module");
                        String method = (String) rowsAttributesList.get(position).get("method");
                        args.putString("targetType", (String) rowsAttributesList.get(position).get("targetType"));
                        args.putString("targetUrl", (String) rowsAttributesList.get(position).get("targetUrl"));
                        args.putString("targetId", (String) rowsAttributesList.get(position).get("targetId"));
                        args.putString("updateMode", (String) rowsAttributesList.get(position).get("updateMode"));
                        args.putString("module", (String) rowsAttributesList.get(position).get("module"));
                        args.putString("method", method);
                        args.putString("needLogin", (String) rowsAttributesList.get(position).get("needLogin"));
                        args.putString("action", module + ":" + method);

                        AppUtils.checkShowLog("rowParams size", "" + rowParams.size());
                        // rowParams is indexed by position only when it is non-empty. Each
                        // parameter is appended as "&parameter=name:value", for example
                        // "&parameter=id:5&parameter=type:a".
                        if (rowParams.size() > 0) {
                            AppUtils.checkShowLog("rowParams.get", rowParams.toString());
                            AppUtils.checkShowLog("rowParams.get(position)", position + "," + rowParams.get(position).toString());
                            ArrayList<Map<String, String>> tmp = rowParams.get(position);

                            for (int i = 0; i < tmp.size(); i++) {
                                Map<String, String> p = tmp.get(i);
                                params += "&parameter=" + p.get("name") + ":" + p.get("value");
                            }
                            args.putString("action", rowsAttributesList.get(position).get("module").toString() +
                                    ":" + rowsAttributesList.get(position).get("method").toString() + params);
                            AppUtils.checkShowLog(" on click action!!!", rowsAttributesList.get(position).get("module").toString() + ":" + rowsAttributesList.get(position).get("method").toString() + params);
                        }
                    } else if (rowsAttributesList.get(position).get("targetType") == null
                            || rowsAttributesList.get(position).get("menuType") == null) {
                        showItemActionDialog(BaseAccountFragment.this, position);
                    }
                }
                AppUtils.openFragment(getActivity(), args);
                // Saves this position so that the next setListView scrolls back to it.
                AppUtils.restoreClickedPosition = true;
                AppUtils.lastClickedPosition = position;
            }
        });

        HashMap<String, String> settingAttributes = handler.settingAttrs;
        if (settingAttributes != null) {

            // A one-element array, so that the same object, holding the "設定"-prefixed title, is
            // handed to SettingClickListener. SettingDismissListener later reads element 0.
            String[] name = {settingAttributes.get("name")};
            if (!(name[0] == null || name[0].equals(""))) {
                // defaultValue must parse as an int and must be a valid index into labelList.
                selectedSettingIndex = Integer.parseInt(handler.settingAttrs.get("defaultValue"));

                HashMap<String, String> options = handler.settingOptions;
                // Each option key is a label and its value is the label's position. For example
                // {"off":"0","on":"1"} gives ["off","on"]. A value outside 0 to n-1 throws
                // ArrayIndexOutOfBoundsException, and duplicate values leave null slots.
                String[] labelList = new String[options.keySet().size()];
                for (String key : options.keySet()) {
                    int index = Integer.parseInt(options.get(key));
                    labelList[index] = key;
                }
                name[0] = "設定" + name[0];

                LinearLayout settingLayout = (LinearLayout) contentView.findViewById(IdRes.settingLL);
                if (settingLayout != null) {
                    // Removes a setting item left from an earlier load, so that reloads do not
                    // stack them.
                    if (settingLayout.getChildCount() != 0) {
                        settingLayout.removeAllViews();
                    }
                }
                String submitModule = handler.settingAttrs.get("submitModule");
                String submitMethod = handler.settingAttrs.get("submitMethod");


                View item_setting = View.inflate(getActivity(),
                        LayoutRes.lp_valnovan_template, null);
                ((LinearLayout) item_setting.findViewById(IdRes.listItem))
                        .setBackgroundColor(Color.parseColor("#E3E3E3"));
                item_setting.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                TextView tvText = new TextView(getActivity());

                tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        getActivity().getResources().getInteger(
                                IntResourceIds.lib_list_title));
                tvText.setTextColor(Color.parseColor("#000000"));
                tvText.setText(name[0]);
                LinearLayout desc = (LinearLayout) item_setting
                        .findViewById(IdRes.descript);
                desc.addView(tvText);

                ((TextView) item_setting.findViewById(IdRes.bubble))
                        .setText("(" + labelList[selectedSettingIndex] + ")");
                ((TextView) item_setting.findViewById(IdRes.bubble))
                        .setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                getActivity().getResources().getInteger(
                                        IntResourceIds.lib_list_count));
                ((TextView) item_setting.findViewById(IdRes.bubble))
                        .setVisibility(View.VISIBLE);


                // The listener opens the choice dialog, and that dialog's dismiss listener submits
                // the chosen index.
                item_setting.setOnClickListener(new SettingClickListener(this, labelList, submitModule, submitMethod, name));

                settingLayout.addView(item_setting);
                settingLayout.setVisibility(View.VISIBLE);

            }
        }

        // After an earlier page is loaded (loadingPrevious), the list jumps to its end. Otherwise
        // a position saved by onItemClick is restored once and its flag cleared.
        if (loadingPrevious) {
            listView.setSelection(listView.getCount());
            loadingPrevious = false;
        } else if (AppUtils.restoreClickedPosition) {
            listView.setSelection(AppUtils.lastClickedPosition);
            AppUtils.restoreClickedPosition = false;
        }

        try {
            // Rebuilds the options menu so that onCreateOptionsMenu sees the insert actions, sort
            // fields and filter items just loaded. When there is no activity, the
            // NullPointerException is ignored.
            getActivity().invalidateOptionsMenu();
        } catch (NullPointerException e) {

        }
    }

    /**
     * Shows a progress dialog, calls userSession.refresh() in the background, then on the UI
     * thread dismisses the dialog and runs afterLogoutCallbacks in the order they were added.
     */
    public class LogoutTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Cleared by onCancelled.
         */
        public boolean running = true;
        public List<SyncCallback> afterLogoutCallbacks = new ArrayList<SyncCallback>();

        @Override
        public void onPreExecute() {
            // Stored in the fragment's progressDialog field, which onPostExecute dismisses.
            progressDialog = ProgressDialog.show(getActivity(), "登出中",
                    "請稍後...");
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            // The body returns after its first pass, so the session is refreshed once and followed
            // by a 300 ms pause. A null userSession skips only the refresh.
            while (running) {
                // delay for 300 mseconds

                if (userSession != null) {
                    userSession.refresh();
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    AppUtils.checkShowLog("!!!!!!!!!!!", e.getMessage());
                }
                return null;
            }
            return null;
        }

        @Override
        public void onCancelled() {
            running = false;
            AppUtils.checkShowLog("onCancelled", "onCancelled");
            super.onCancelled();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            if (isCancelled() == false) {
                super.onProgressUpdate(values);
            }
        }

        @Override
        public void onPostExecute(Void result) {
            // After the callbacks run, the login state shown in the tabs is updated and one
            // back-stack entry is popped, if there is one and this page is still shown (the
            // callback's switch to the first tab has already left it).
            progressDialog.dismiss();

            for (SyncCallback callback : afterLogoutCallbacks) {
                callback.onSuccess();
            }
            adapter.notifyDataSetChanged();
            MainTabActivity.setBadgeCount(UserSession.getInstance()
                    .loginStatus, false);
            if (getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Binds the search bar. A prefilled keyword shows the clear and search buttons, and the field
     * icon chooses searchFieldIndex. The search button, Enter or D-pad center calls startSearch,
     * clears the text and hides the keyboard. searchFieldNames must be set before the icon is
     * tapped; for BookQuery, reloadData fills it before calling this.
     */
    public void setSearchView() {
        AppUtils.checkShowLog(TAG, "setSearchView");
        searchEdit = (EditText) contentView.findViewById(IdRes.search_edit);
        final ImageView imageDelete = (ImageView) contentView
                .findViewById(IdRes.search_delete);
        final ImageView imageCheck = (ImageView) contentView
                .findViewById(IdRes.search_btn);
        ImageView imageCombo = (ImageView) contentView
                .findViewById(IdRes.search_icon);
        if (keyword != null && keyword.length() > 0)

        {
            AppUtils.checkShowLog("keyword", keyword);
            searchEdit.setText(keyword);
            imageDelete.setVisibility(View.VISIBLE);
            imageCheck.setVisibility(View.VISIBLE);
        }
        imageCombo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] attributes = searchFieldNames
                        .toArray(new String[searchFieldNames.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle("搜尋欄位");

                // The dialog only stores the choice; the next startSearch uses it.
                builder.setSingleChoiceItems(attributes,
                        searchFieldIndex,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                searchFieldIndex = whichButton;
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(StringResources.common_cancel, null);
                builder.create().show();
            }
        });

        imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        imageCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(searchEdit);
                // The text is cleared only after startSearch has copied it into the new page's
                // arguments.
                searchEdit.setText("");

                // hide input method.
                ((InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });


        // The clear and search buttons stay visible only while the field has text.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    imageDelete.setVisibility(View.VISIBLE);
                    imageCheck.setVisibility(View.VISIBLE);
                } else {
                    imageDelete.setVisibility(View.GONE);
                    imageCheck.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event starts a search, so one key press does not search twice.
                // Returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER: {
                            startSearch(searchEdit);
                            if (searchEdit != null) {
                                searchEdit.setText("");
                            }

                            // hide input method.
                            ((InputMethodManager) getActivity()
                                    .getSystemService(
                                            Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(
                                            getActivity().getCurrentFocus()
                                                    .getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    // 統計資訊：同時有 userCode 與 sessionId 才送出，且只送一次
    public final void sendStatistics() {
        // Requires enableCustomStatistical. userInfoFunctions reports unit "2" and
        // notificationFunctions reports unit "3". Any other method sends nothing but still sets
        // statisticsSent.
        if (getActivity().getResources().getBoolean(BoolResourceIds.enableCustomStatistical)) {
            if ((userSession != null && !TextUtils.isEmpty(userSession
                    .userCode) && !TextUtils.isEmpty(userSession.getSessionId())) && !statisticsSent) {
                if ("userInfoFunctions".equals(method)) {
                    // 個人資訊
                    StatisticsTask task = new StatisticsTask(getActivity(), null, null);
                    String units = "2";
                    task.buildUrl(userSession.userCode, units);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if ("notificationFunctions".equals(method)) {
                    // 訊息通知
                    StatisticsTask task = new StatisticsTask(getActivity(), null, null);
                    String units = "3";
                    task.buildUrl(userSession.userCode, units);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                statisticsSent = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.checkShowLog(TAG, "onCreate");

        // Resets the shared scroll-restore state in AppUtils, so a new page does not reuse a
        // position saved by another page.
        AppUtils.restoreClickedPosition = false;
        AppUtils.debugMode = false;
        AppUtils.lastClickedPosition = 0;

        Bundle args = getArguments();

        args.getString(AppUtils.idKey);
        name = args.getString(AppUtils.textKey);
        module = args.getString(AppUtils.moduleKey);
        method = args.getString(AppUtils.methodKey);
        needLogin = args.getString(AppUtils.needLoginKey);
        action = args.getString(AppUtils.actionKey);
        sortParameter = args.getString("sortParameter");
        originalAction = action;
        submitType = args.getString("submitType");
        searchBox = args.getString("searchBox");
        keyword = args.getString("keyword");

        searchField = args.getString("search_field");
        orderField = args.getString("order_field");
        order = args.getString("order");
        AppUtils.checkShowLog("ok", "-------");

        if (searchField != null) {
            AppUtils.checkShowLog("ok search_field", searchField);
        }
        if (orderField != null) {
            AppUtils.checkShowLog("ok order_field", orderField);
        }
        // Maps the order argument to its index in sortTypeValues. Order "1" gives 1, and an
        // unknown value leaves 0.
        if (order != null) {
            AppUtils.checkShowLog("ok order", order);
            for (int i = 0; i < sortTypeValues.length; ++i) {
                if (order != null && order.equals(sortTypeValues[i])) {
                    sortOrderIndex = i;
                    break;
                }
            }
        }

        zero = args.getBoolean("zero");
        tmpParams = args.getString("tmpParams");
        if (tmpParams == null) {
            tmpParams = "";
        }

        // An empty action becomes module:method, for example "Mod:List"; originalAction keeps the
        // empty value.
        if (action == null || action.length() == 0) {
            action = module + ":" + method;
        }

        userSession = UserSession.getInstance();

        // Sends nothing when no session exists yet. onCreateView calls this again after it
        // confirms login.
        sendStatistics();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (method != null)
            Log.d(TAG, "onCreateOptionsMenu method:" + method);

        // Insert actions get ids 1 to N, so onOptionsItemSelected recovers the index as id minus
        // 1. Without insert actions, menu.add(null) is called instead.
        if (insertActionLists != null) {
            for (int i = 0; i < insertActionLists.size(); ++i) {
                menu.add(0, i + 1, 0, insertActionAttributesList.get(i).get("name").toString())
                        .setIcon(DrawableRes.content_new)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        } else {
            menu.add(null);
        }

        // 這些列表頁顯示排序與館藏地篩選選單
        if ((method != null && method.equals("GetHoldByBid"))
                || (method != null && method.equals("LendBookList")
                && getActivity().getString(StringResources.show_sort_option_in_list_page).equals("true"))
                || (method != null && method.equals("UserReserveList")
                && getActivity().getString(StringResources.show_sort_option_in_list_page).equals("true"))
                || (method != null && method.equals("LendfileHistoryList")
                && getActivity().getString(StringResources.show_sort_option_in_list_page).equals("true"))
                || (method != null && method.equals("ReserveHistoryList")
                && getActivity().getString(StringResources.show_sort_option_in_list_page).equals("true"))) {
            AppUtils.checkShowLog("isOrderItemAdd", "" + isOrderItemAdd);
            AppUtils.checkShowLog("!!!sortableFieldsList!!!", "" + sortableFieldsList);
            // Each of these two items appears only when the page supplied entries for it.
            if (sortableFieldsList != null && sortableFieldsList.size() > 0) {
                menu.add(0, SORT_MENU_ID, 0, "排序")
                        .setIcon(DrawableRes.collections_sort_by_size)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
            if (filterItemsList != null && filterItemsList.size() > 0) {
                menu.add(0, LOCATION_MENU_ID, 0, "館藏地篩選")
                        .setIcon(DrawableRes.location)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        } else {
            // Search pages get a single sort-options item instead, unless isOrderItemAdd is set.
            if (method != null && (method.equals("BookQuery") || (method.equals("NewBookQuery"))) && !isOrderItemAdd) {

                menu.add(0, SORT_OPTION_MENU_ID, 0, "排序選項")
                        .setIcon(DrawableRes.collections_sort_by_size)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        AppUtils.checkShowLog("onCreateOptionsMenu!!!", "onCreateOptionsMenu");

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MainTabActivity.updateTitle(name);
        AppUtils.setToolbarTitle(getActivity(), name, null);

        container.removeAllViews();

        AppUtils.checkShowLog(TAG, "onCreateView");
        Log.d(TAG, "needLogin:" + needLogin);

        contentView = inflater.inflate(LayoutRes.lp_valnovan_list, container,
                false);

        searchZone = (LinearLayout) contentView.findViewById(IdRes.searchZone);
        // The search bar appears only on BookQuery pages, and there only when searchBox is absent
        // or "true".
        if (method != null && method.equals("BookQuery")) {
            if (searchBox == null || searchBox.equals("true")) {
                searchZone.setVisibility(View.VISIBLE);
            }
        }

        userSession = UserSession.getInstance();

        // Pages that need login load only when the session has a session id. Otherwise a
        // LoginFragment replaces this page with the same arguments plus backHome. When
        // LoginFragment.loginOK is already set, the flag is reset to false and nothing loads.
        if (needLogin != null && needLogin.equals("true")) {
            if (userSession != null && userSession.session != null && userSession.getSessionId() != null) {
                AppUtils.checkShowLog(TAG, "user login OK");
                reloadData();
                sendStatistics();
            } else {

                if (!LoginFragment.loginOK) {
                    FragmentTransaction transaction = getActivity()
                            .getSupportFragmentManager().beginTransaction();
                    Bundle args = getArguments();
                    // getArguments returns this fragment's own bundle, so backHome is added to
                    // this page's arguments as well as to the login page's.
                    args.putBoolean("backHome", true);
                    args.toString();
                    Fragment fragment = new LoginFragment();
                    fragment.setArguments(args);
                    transaction.replace(IdRes.realtabcontent, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    LoginFragment.loginOK = false;
                }
            }
        } else {
            AppUtils.checkShowLog(TAG, "no login");
            reloadData();
        }

        scrollCover = contentView.findViewById(IdRes.view_scroll_cover);
        scrollCover.setVisibility(View.GONE);

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running request and detaches the adapter from the list.
        cancelLoadTask();
        if (listView != null) {
            listView.setAdapter(null);
        }

        Glide.get(getActivity()).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(getActivity()).clearDiskCache();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppUtils.checkShowLog(TAG, "onDetach");
        cancelLoadTask();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.checkShowLog("item.getItemId()", "" + item.getItemId());
        if (item.getItemId() != android.R.id.home) {
            AppUtils.checkShowLog("item.getItemId()", "" + item.getItemId());
            // Insert-action items were given ids of index + 1, so id 1 maps to index 0. Ids
            // outside 1 to size, such as the sort ids, fail the range check below.
            final int index = item.getItemId() - 1;
            if (insertActionAttributesList != null && insertActionAttributesList.size() > 0) {
                if (index < insertActionAttributesList.size() && index >= 0) {
                    AppUtils.checkShowLog("insertActionAttributesList", insertActionAttributesList.toString());
                    AppUtils.checkShowLog("insertActionList.get(position)", "" + insertActionLists.get(index));
                    Map<String, String> actionAttrs = insertActionAttributesList
                            .get(index);
                    String submitMethod = actionAttrs.get("submitMethod")
                            .toString();
                    String submitModule = actionAttrs.get("submitModule")
                            .toString();

                    // A form opens only when the action has fields. It gets the action name as
                    // title, submitModule:submitMethod as action and the field list as data.
                    if (insertActionLists.get(index).size() > 0) {
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        Bundle args = new Bundle();
                        args.putString("title", insertActionAttributesList.get(index)
                                .get("name").toString());
                        args.putString("action", submitModule + ":" + submitMethod);
                        args.putSerializable("data", insertActionLists.get(index));

                        Fragment fragment = new DynamicFormFragment();
                        fragment.setArguments(args);
                        transaction.replace(IdRes.realtabcontent, fragment);
                        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            }
        }

        // The sort and location items are handled only when the page returned sortable fields.
        if (sortableFieldsList != null) {
            if (item.getItemId() == LOCATION_MENU_ID) {
                if (filterItemsList != null && filterItemsList.size() != 0) {
                    if (locationNames == null) {
                        locationNames = new ArrayList<String>();
                        if (filterItemsList != null) {
                            if (filterItemsList.size() > 0) {
                                for (int i = 0; i < filterItemsList.size(); ++i) {
                                    locationNames.add(filterItemsList.get(i)
                                            .get("text").toString());
                                    if (filterAttributesMap != null
                                            && filterAttributesMap
                                            .get("defaultValue") != null
                                            && filterAttributesMap
                                            .get("defaultValue").equals(
                                                    filterItemsList.get(i)
                                                            .get("value")
                                                            .toString())) {
                                        locationIndex = i;
                                    }
                                }
                            }
                        }
                    }
                    View addDispView = LayoutInflater.from(getActivity())
                            .inflate(LayoutRes.cp_valnovan_add_dialog, null);
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                            getActivity(),
                            android.R.layout.simple_spinner_item,
                            locationNames);
                    spinnerAdapter
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    Spinner spinner = new Spinner(getActivity());
                    spinner.setAdapter(spinnerAdapter);
                    spinner.setSelection(locationIndex);
                    // The listeners receive this fragment. Because setCancelable is false, the
                    // dialog can only be closed with its buttons.
                    spinner.setOnItemSelectedListener(new LocationSelectListener(this));

                    ((LinearLayout) addDispView.findViewById(IdRes.add_layout)).addView(spinner);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    if (filterAttributesMap != null && filterAttributesMap.get("name") != null) {
                        builder.setTitle(filterAttributesMap.get("name").toString());
                    }
                    builder.setView(addDispView);
                    builder.setCancelable(false);
                    builder.setPositiveButton(StringResources.common_confirm,
                            new ParameterSubmitListener(this));
                    builder.setNegativeButton(StringResources.common_cancel,
                            new DismissClickListener(this));
                    builder.create().show();
                }
            } else if (item.getItemId() == SORT_MENU_ID) {


                // Two spinners: the sort field, starting at sortFieldIndex, and the sort order,
                // starting at sortOrderIndex. Each selection listener gets this fragment.
                Spinner spinner = new Spinner(getActivity());
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                        getActivity(), android.R.layout.simple_spinner_item,
                        sortFieldNames);
                spinnerAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner.setAdapter(spinnerAdapter);
                spinner.setSelection(sortFieldIndex);
                spinner.setOnItemSelectedListener(new SpinnerIndexListener(this));

                Spinner spinner2 = new Spinner(getActivity());
                ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<String>(
                        getActivity(), android.R.layout.simple_spinner_item,
                        sortTypeNames);
                spinnerAdapter2
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner2.setAdapter(spinnerAdapter2);
                spinner2.setSelection(sortOrderIndex);
                spinner2.setOnItemSelectedListener(new SortOrderSelectListener(this));

                View addDispView = LayoutInflater.from(getActivity()).inflate(LayoutRes.cp_valnovan_add_dialog, null);
                LinearLayout add_layout = (LinearLayout) addDispView.findViewById(IdRes.add_layout);
                add_layout.addView(spinner);
                add_layout.addView(spinner2);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("排序");

                builder.setView(addDispView);
                builder.setCancelable(false);
                builder.setPositiveButton(StringResources.common_confirm, new SortOrderListener(this));
                builder.setNegativeButton(StringResources.common_cancel, new DismissDialogListener(this));
                builder.create().show();
            } else if (item.getItemId() == SORT_OPTION_MENU_ID) {
                if (sortableFieldsList != null) {
                    View addDispView = LayoutInflater.from(getActivity()).inflate(LayoutRes.cp_valnovan_add_dialog, null);
                    LinearLayout add_layout2 = (LinearLayout) addDispView.findViewById(IdRes.add_layout);
                    Spinner spinner2 = new Spinner(getActivity());
                    ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, sortFieldNames);
                    spinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner2.setAdapter(spinnerAdapter2);

                    spinner2.setSelection(sortFieldIndex);
                    spinner2.setOnItemSelectedListener(new SpinnerSelectionListener(this));

                    add_layout2.addView(spinner2);

                    // sortOrderIndex is synced again from the order argument before the dialog
                    // shows, for example order "0" gives 0. With no match, the index keeps its
                    // value.
                    for (int i = 0; i < sortTypeValues.length; ++i) {
                        if (order != null && order.equals(sortTypeValues[i])) {
                            sortOrderIndex = i;
                            break;
                        }
                    }

                    Spinner spinner = new Spinner(getActivity());
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, sortTypeNames);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(spinnerAdapter);
                    spinner.setSelection(sortOrderIndex);
                    spinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this));

                    add_layout2.addView(spinner);

                    final AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                    builder2.setTitle("排序選項");
                    builder2.setView(addDispView);
                    builder2.setCancelable(false);
                    builder2.setPositiveButton(StringResources.common_confirm, new ClearSearchDialogListener(this));
                    builder2.setNegativeButton(StringResources.common_cancel, new DismissDialogListener2(this));
                    builder2.create().show();
                }
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        AppUtils.checkShowLog(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        // Marks the page stopped, which reloadData's empty-result check reads, and cancels the
        // pending request.
        stopped = true;
        cancelLoadTask();

        if (adapter != null) {
            // The live action mode belongs to the adapter. It is finished here and the field is
            // then cleared.
            actionMode = ((BatchListAdapter) adapter).actionMode;
            if (actionMode != null) {
                actionMode.finish();
                AppUtils.checkShowLog("TargetTypeValnoVanLp onStop", "finish");
            }
            actionMode = null;
        }
        super.onStop();
    }

    /**
     * Opens a new BaseAccountFragment for the search. Empty input only shows a toast when the
     * search bar is visible; with a null edit or a hidden bar, the empty text is searched.
     * sortFieldParams must contain sortFieldIndex, so a loaded page with at least one sortable
     * field is needed.
     */
    public void startSearch(EditText search_edit) {
        String log = "search_edit = " + search_edit;
        log = "searchZone = " + searchZone;

        if (search_edit != null && search_edit.getText().length() <= 0 && (searchZone.getVisibility() != View.GONE)) {
            final Toast toast = Toast.makeText(getActivity(), "請輸入搜尋文字", Toast.LENGTH_LONG);
            toast.show();
        } else {
            String inputCheck = "";
            if (search_edit != null) {
                inputCheck = search_edit.getText().toString();
            }

            // The input is URL-encoded with the platform default charset. For example, method
            // BookQuery, input "a b", field "title", sort field "year" and order 1 give
            // "BookSearchModel:BookQuery&parameter=input:a+b&parameter=field:title&parameter=sortfield:year&parameter=sorttype:1".
            String cc = "BookSearchModel:" + method + "&parameter=input:"
                    + URLEncoder.encode(inputCheck);

            if (searchFieldValues != null) {
                cc = cc + "&parameter=field:" + searchFieldValues.get(searchFieldIndex);
            }

            String searchAction = cc + "&parameter=sortfield:" + sortFieldParams.get(sortFieldIndex)
                    + "&parameter=sorttype:"
                    + sortTypeValues[sortOrderIndex];

            AppUtils.checkShowLog(TAG, "checkInput action:" + searchAction);

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

            Bundle args = new Bundle();
            args.putString("text", name);
            args.putString("module", "BookSearchModel");
            args.putString("text", name);
            args.putString("submitType", submitType);

            // NewBookQuery pages reopen with their original action and a hidden search bar. Other
            // methods carry the built search action, the keyword and the search field. In both
            // cases the sort parameters are also sent separately as sortParameter.
            if (method != null && method.equals("NewBookQuery")) {
                args.putString("method", "NewBookQuery");
                args.putString("searchBox", "false");
                args.putString("action", originalAction);
                args.putBoolean("zero", true);

                AppUtils.checkShowLog("action", searchAction);
            } else {
                args.putString("method", method);
                args.putString("action", searchAction);
                args.putBoolean("zero", true);
                if (tmpParams != null) {
                    args.putString("tmpParams", tmpParams);
                }
                args.putString("keyword", inputCheck);
                if (searchFieldValues != null) {
                    args.putString("search_field",
                            searchFieldValues.get(searchFieldIndex));
                }
            }

            // This string gives for example
            // "&parameter=sortfield:title&parameter=sorttype:0". It is appended to the next page's requests.
            String builder = "&parameter=sortfield:" + sortFieldParams.get(sortFieldIndex)
                    + "&parameter=sorttype:"
                    + sortTypeValues[sortOrderIndex];

            args.putString("sortParameter", builder);
            // order_field and order let the next page preselect the same sort field and order.
            args.putString("order_field", sortFieldParams.get(sortFieldIndex));
            args.putString("order", sortTypeValues[sortOrderIndex]);
            AppUtils.checkShowLog("ok2 order_field", sortFieldParams.get(sortFieldIndex));
            AppUtils.checkShowLog("ok2 order", sortTypeValues[sortOrderIndex]);

            Fragment fragment = new BaseAccountFragment();
            fragment.setArguments(args);

            // The page is added to the back stack, so Back returns to this page.
            transaction.replace(IdRes.realtabcontent, fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void reloadData() {
        try {
            AppUtils.debugMode = true;
            AppUtils.checkShowLog("toLoadData", "toLoadData");

            // The paging parameters are appended on every request, for example
            // "&parameter=nowpage:2&parameter=pagesize:20". Pages after the first reuse the
            // previous response's resid.
            String extraParamString = tmpParams + "&parameter=nowpage:"
                    + currentPage + "&parameter=pagesize:" + pageSize;

            // Pages after the first read resId from the previous loadTask's handler, which is why
            // this happens before loadTask is replaced below.
            if (currentPage > 1) {
                if (((PageXmlHandler) loadTask.handler).resId != null) {
                    extraParamString = extraParamString + "&parameter=resid:"
                            + ((PageXmlHandler) loadTask.handler).resId;
                }
            }

            // Final request order: action, tmpParams, paging, resid, extraParams and then
            // sortParameter.
            if (extraParams != null) {
                extraParamString += extraParams;
            }

            if (sortParameter != null)
                extraParamString += sortParameter;

            loadTask = new DataSyncTask(getActivity(), userSession, action + extraParamString);

            SyncCallback callback = new SyncCallback() {
                @Override
                public void onSuccess() {
                    // A failed request or a missing handler leaves the screen unchanged.
                    if (loadTask.handler == null
                            || loadTask.succeeded == false) {
                        return;
                    }

                    AppUtils.checkShowLog("de", "got rows => " + ((PageXmlHandler) loadTask.handler).rows.size());

                    String q = ((PageXmlHandler) loadTask.handler).msgText;
                    int rowSize = ((PageXmlHandler) loadTask.handler).rows.size();
                    totalCount = ((PageXmlHandler) loadTask.handler).rowCount;

                    // 顯示總筆數
                    if (((PageXmlHandler) loadTask.handler).rowCount > 0) {
                        String subtitle = "共" + ((PageXmlHandler) loadTask.handler).rowCount + "筆";
                        // The activity must be a MainTabActivity for this cast.
                        AppCompatActivity activity = (MainTabActivity) getActivity();
                        if (activity.getSupportActionBar() != null) {
                            activity.getSupportActionBar().setSubtitle(subtitle);
                        }
                    }

                    if (zero) {
                        AppUtils.checkShowLog("action", action + ".");
                        // A stopped hold page with no rows pops itself without a dialog. Any other
                        // empty result shows a dialog whose buttons can pop back.
                        if (stopped && (rowSize == 0) && action != null && (action.contains("GetReserveHoldByMarcId") || action.contains("GetIllHoldByMarcId"))) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            if (rowSize == 0) {
                                // A message containing "http" is treated as a link. The first
                                // button opens it as a url page.
                                if (q != null && q.length() > 0 && q.contains("http")) {
                                    final String url = q;
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(name)
                                            .setNegativeButton("圖書推薦系統",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            Bundle args = new Bundle();
                                                            args.putString(
                                                                    "targetType",
                                                                    "url");
                                                            args.putString(
                                                                    "targetUrl",
                                                                    url);
                                                            AppUtils.openFragment(
                                                                    getActivity(),
                                                                    args);
                                                        }
                                                    }).setMessage(
                                            StringResources.valnovan_lp_search_no_data_tmpl)
                                            .setPositiveButton(
                                                    StringResources.common_cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            getActivity().getSupportFragmentManager()
                                                                    .popBackStack();
                                                        }
                                                    }).show();
                                } else {
                                    // BookQuery uses the no-book text. GetIllHoldByMarcId and
                                    // GetReserveHoldByMarcId keep the server message, and every
                                    // other method, including a null one, uses the no-reserve
                                    // text.
                                    String msg = q;
                                    if (method != null && method.equals("BookQuery")) {
                                        msg = getActivity().getResources()
                                                .getString(StringResources.valnovan_lp_no_book_data);
                                    } else if (TextUtils.isEmpty(method)
                                            || !(method.equals("GetIllHoldByMarcId") || method
                                            .equals("GetReserveHoldByMarcId"))) {
                                        msg = getActivity().getResources()
                                                .getString(StringResources.valnovan_lp_search_no_reserve_data);
                                    }

                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(name)
                                            .setMessage(msg)
                                            .setPositiveButton(
                                                    StringResources.common_confirm,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            getActivity().getSupportFragmentManager()
                                                                    .popBackStack();
                                                        }
                                                    }).show();
                                }
                            }
                        }

                    }
                    // BookQuery must load its search field list before its search bar is bound.
                    // When pageLoading is set, the lists from the earlier load are reused;
                    // otherwise a BookmarkSyncTask fetches BookQueryItems first.
                    if (method != null && method.equals("BookQuery")) {
                        AppUtils.checkShowLog("toLoadData", "toLoadData");
                        if (pageLoading) {
                            setListView((PageXmlHandler) loadTask.handler);
                            setSearchView();
                        } else {
                            final BookmarkSyncTask newTask = new BookmarkSyncTask(
                                    getActivity(), userSession,
                                    "BookSearchModel:BookQueryItems");

                            SyncCallback newCallback = new SyncCallback() {
                                @Override
                                public void onSuccess() {
                                    if (newTask.handler == null
                                            || newTask.succeeded == false) {
                                        return;
                                    }

                                    searchFieldNames = new ArrayList<String>();
                                    searchFieldValues = new ArrayList<String>();

                                    List<Map<String, Object>> l = ((ItemsHandler) newTask.handler).results;
                                    // The first result's "item" list supplies labels from text and
                                    // values from value. The search_field argument preselects its
                                    // matching entry.
                                    List<Map<String, String>> items = (List<Map<String, String>>) l
                                            .get(0).get("item");
                                    for (Map<String, String> f : items) {
                                        searchFieldNames.add(f.get("text")
                                                .toString());
                                        searchFieldValues.add(f.get("value")
                                                .toString());
                                    }
                                    for (int i = 0; i < searchFieldValues.size(); ++i) {
                                        if (searchField != null && searchField.equals(searchFieldValues.get(i))) {
                                            searchFieldIndex = i;
                                            break;
                                        }
                                    }

                                    setListView((PageXmlHandler) loadTask.handler);
                                    setSearchView();
                                }
                            };
                            newTask.listeners.add(newCallback);
                            newTask.execute();
                        }
                    } else {
                        setListView((PageXmlHandler) loadTask.handler);
                    }

                    // Reset after each handled load, even when BookQuery builds its list later in
                    // the second request.
                    pageLoading = false;
                    AppUtils.debugMode = false;
                }
            };
            loadTask.listeners.add(callback);

            loadTask.execute();
        } catch (NullPointerException e) {
        }
    }

    /**
     * Lists the names of the row's item actions in a dialog, and ActionClickListener receives the
     * fragment, the position and the names. Nothing is shown when there are no rows or the row has
     * no actions. Each action must be a map holding an "itemAction" map with a name.
     */
    public static void showItemActionDialog(BaseAccountFragment fragment, int position) {
        if (fragment.rowItemslList.size() > 0) {
            AppUtils.checkShowLog("name", fragment.rowItemslList.get(position).toString());
            ArrayList<Map<String, Object>> action = (ArrayList<Map<String, Object>>) fragment.rowItemslList
                    .get(position);
            if (action.size() > 0) {
                ArrayList<String> names = new ArrayList<String>();
                AppUtils.checkShowLog("action.size()", "" + action.size());
                for (int i = 0; i < action.size(); ++i) {
                    Map<String, Object> data = action.get(i);
                    AppUtils.checkShowLog("data", data.get("itemAction").toString());
                    Map<String, Object> dataAttribute = (Map<String, Object>) data
                            .get("itemAction");
                    AppUtils.checkShowLog("actionDataAttribute", dataAttribute.get("name").toString());
                    names.add(dataAttribute.get("name").toString());
                }

                String[] attributes = names.toArray(new String[names.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setItems(attributes, new ActionClickListener(fragment, position, attributes));
                builder.show();
            }
        }
    }
}
