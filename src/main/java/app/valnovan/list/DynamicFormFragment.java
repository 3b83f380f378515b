/*
 * Builds an input form at runtime from field definitions passed in the fragment arguments, then
 * turns what the user entered into "&parameter=name:value" pairs that are appended to an action
 * string and sent. onCreate reads the arguments into fields through loadArguments. onCreateView
 * then takes one of two paths: it builds the form from fieldData through buildFormFields, or, when
 * no field data came in, it checks SharedPreferences and starts a DataSyncTask to load the
 * definition. buildFormFields records every field in fieldViews as a map holding its type, name,
 * title, required flag, view and option values, and validateInputs reads those views back into
 * inputParams. The menu actions run validateInputs and then submitParameters, a book query
 * fragment or a ProfileSyncTask, and background tasks are cancelled in onStop and onDestroy.
 */
package app.valnovan.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.account.UserSession;
import app.common.AppUtils;
import app.common.IdRes;
import app.common.IntResourceIds;
import app.common.LayoutRes;
import app.common.StringResources;
import app.content.CpFragment;
import app.library.parser.ItemsHandler;
import app.request.BookmarkSyncTask;
import app.request.DataSyncTask;
import app.request.ProfileSyncTask;
import app.request.SyncCallback;

import lib.common.io.storage.StorageUtils;

import jaltetix.phone.gip.MainTabActivity;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * 動態表單：依欄位定義產生輸入畫面並送出
 */
public class DynamicFormFragment extends PagedListFragment {

    /**
     * Static, so every instance and DatePickerFragment share one date. A date field writes its
     * default here while the form is built, and the picker opens at these values. Month is
     * zero-based, as in Calendar. With several date fields, the last one built decides the values
     * until a date is picked.
     */
    public static int selectedYear, selectedMonth, selectedDay;
    /**
     * Names of row keys. When this is non-null, submitParameters sends, for each key, the values
     * from the checked rows in place of extraParams.
     */
    public List<String> keyAttributes;
    /**
     * One flag per entry of rows, at the same index; rows whose flag is true give their values to
     * the key parameters.
     */
    public boolean[] checkBoxStates;
    /**
     * Row maps that are read by the keys in keyAttributes at the positions flagged in
     * checkBoxStates.
     */
    public List<Map<String, Object>> rows;
    /**
     * Read from the "name" argument. When it is non-null, menu item 1 is labelled "確定" instead of
     * "新增", and the same text titles the confirmation dialog.
     */
    public String confirmTitle;
    /**
     * Read from "confirmText". When it is non-null, menu item 1 asks for confirmation in a dialog
     * before submitParameters runs.
     */
    public String confirmMessage;
    /**
     * List of entries, each with a "field" definition map and an optional "option" list. Null
     * means no definition was passed in, and onCreateView loads one instead of building the form.
     */
    public ArrayList<Map<String, Object>> fieldData;

    /**
     * Assigned in loadArguments only after field data was found.
     */
    public UserSession session;
    /**
     * Rebuilt by every validateInputs call as name/value maps holding only non-empty values. All
     * submit paths read it, so they must run after a validation.
     */
    public List<Map<String, String>> inputParams;
    /**
     * Action string from the arguments. Its second colon-separated segment serves as the
     * questionnaire key, submitParameters appends parameters to it, and buildFormFields checks it
     * for "CollectionAdd".
     */
    public String actionUrl;
    /**
     * Shown in the action bar. validateInputs replaces it with the common error text when it is
     * empty.
     */
    public String title;
    public View rootView;
    /**
     * Name/value pairs from the "param" argument. They are appended after the inputs without URL
     * encoding.
     */
    public ArrayList<Map<String, String>> extraParams;
    /**
     * Map being filled for the field currently under construction. It is replaced for each field,
     * so any callback that runs later must hold its own reference, as aldaVioField does.
     */
    public Map<String, Object> currentField;
    /**
     * Preassembled "&parameter=aldavio:" pairs from validateInputs, appended only on the query
     * submit path.
     */
    public String aldaVioQuery;
    /**
     * Picks the submit path for menu item 1: "query" opens a new query fragment, and null or any
     * other value calls submitParameters.
     */
    public String submitType;
    /**
     * The options query of an aldaVioSelect field. If several such fields are built, only the last
     * task is kept here and cancelled.
     */
    public BookmarkSyncTask queryTask;

    /**
     * Each entry holds a "tab_attr" map with a "text" title and a "tab_field" list of fields. When
     * this list is present, fieldData comes from the entry at selectedTabIndex.
     */
    public ArrayList<Map<String, Object>> tabList;
    /**
     * Its "text" value titles the tab spinner; blank text means no tab spinner is shown.
     */
    public Map<String, Object> tabAttributes;
    /**
     * Index into tabList of the tab whose fields are shown; it starts at the first tab.
     */
    public int selectedTabIndex = 0;
    /**
     * When non-empty, an extra required selector titled "取書館" is appended with this name.
     */
    public String otherParamId;
    /**
     * Text/value pairs offered by that extra selector, listed in display order.
     */
    public ArrayList<Map<String, String>> otherParamValues;
    /**
     * Result groups of the aldaVioSelect query, each with "id", "multiSection" and an "item"
     * option list.
     */
    public List<Map<String, Object>> responseItems;
    /**
     * Options of the result group whose id is "aldavio", indexed by spinner position in
     * validateInputs.
     */
    public List<Map<String, String>> aldaVioItems;

    /**
     * Task started by menu item 1001, kept here so cancelTasks can stop it.
     */
    public ProfileSyncTask submitTask;
    /**
     * Task that loads the form definition when none was passed in.
     */
    public DataSyncTask loadFormTask;
    /**
     * Set once actionUrl contains "CollectionAdd" and never set back to false here. It adds a
     * "請選擇" entry to the "oldcate" selector.
     */
    public boolean collectionAdd = false;

    /**
     * One map per built field, in layout order, with keys such as type, name, text, required, view
     * and option_value. It is null until buildFormFields runs, and validateInputs, findFieldView
     * and findField all search it.
     */
    public List<Map<String, Object>> fieldViews;
    /**
     * Its first entry's "submitModule" and "submitMethod" form the action used by menu item 1001,
     * so it must hold at least one entry on that path.
     */
    public List<Map<String, String>> insertAttrs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu is never invoked. The arguments are read right
        // after, so the menu and onCreateView both see the loaded fields.
        setHasOptionsMenu(true);
        AppUtils.checkShowLog("de", "TargetTypeValnoVanSdi onCreate");

        // 設定動態表單屬性
        loadArguments(getArguments());
    }

    /**
     * Item ids decide the action in onOptionsItemSelected: 1 confirms or adds, 1001 sends a loaded
     * form, and 2 cancels. For example, a non-null confirmTitle gives "確定" with id 1. Otherwise,
     * passed-in field data gives "新增" with id 1, and its absence gives "送出" with id 1001.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (confirmTitle != null) {
            // 確定
            menu.add(Menu.NONE, 1, Menu.NONE, "確定").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                    | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else {
            if (fieldData != null) {
                // 新增
                menu.add(Menu.NONE, 1, Menu.NONE, "新增").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            } else {
                // 送出
                menu.add(Menu.NONE, 1001, Menu.NONE, "送出").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        }
        // Cancel appears only when the form was built from passed-in data, the case where this
        // fragment sits on the back stack over another screen.
        if (fieldData != null) {
            // 取消
            menu.add(Menu.NONE, 2, Menu.NONE, "取消").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                    | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears whatever the container held before, so only this form remains. The inflated
        // layout is not attached here because attachToRoot is false; the framework adds the
        // returned view.
        container.removeAllViews();
        // 產生fragment主畫面, inflate()第3個參數代表是否要將產生的view加在指定的container
        rootView = inflater.inflate(LayoutRes.cp_valnovan_add_template, container, false);

        // Shows the title both in the main tab activity and in the action bar.
        if (title != null) {
            MainTabActivity.updateTitle(title);
            AppUtils.setActionBarTitle(getActivity(), title);
        }

        // With passed-in field data, the form is built at once. Otherwise the definition has to be
        // loaded first.
        if (fieldData != null) {
            AppUtils.checkShowLog("TargetTypeValnoVanForm", "data != null");
            buildFormFields();
        } else {
            AppUtils.checkShowLog("TargetTypeValnoVanForm", "data == null");

            // Takes the second colon-separated segment as the key in the "QuestionnaireSubmitted"
            // preferences. If actionUrl has no colon, nothing is loaded and the layout stays
            // empty.
            String[] splitName = actionUrl.split(":");
            if (splitName != null && splitName.length >= 2) {
                final String imgId = splitName[1];
                SharedPreferences prefs = getActivity().getSharedPreferences("QuestionnaireSubmitted", Context.MODE_PRIVATE);

                // A stored key means this questionnaire was already answered. The dialog cannot be
                // cancelled, so the user must confirm and is then sent to the content screen.
                if (prefs.contains(imgId)) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("重複填寫")
                            .setCancelable(false)
                            .setMessage("您已填寫過，謝謝您！")
                            .setPositiveButton(StringResources.common_confirm, new DialogInterface.OnClickListener() {

                                // Pops this form off the back stack first, then pushes a
                                // CpFragment for the same key in its place, so Back does not
                                // return to the form.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 1.destroy DynamicForm 2.顯示 Questionnaire
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    // update the main content by
                                    // replacing fragments
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    Fragment fragment = new CpFragment();
                                    Bundle args = new Bundle();
                                    // The CpFragment arguments: target type "cp", the
                                    // questionnaire key as its id, updatable mode and a fixed
                                    // title.
                                    args.putString("targetType", "cp");
                                    args.putString("targetId", imgId);
                                    args.putString("updateMode", "updatable");
                                    args.putString("text", "問卷回饋");
                                    fragment.setArguments(args);

                                    // Replaces the main tab content area and records the change on
                                    // the back stack.
                                    transaction.replace(IdRes.realtabcontent, fragment);
                                    transaction
                                            .setTransition(FragmentTransaction.TRANSIT_NONE);
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                }
                            }).show();
                } else {
                    // Starts loading the definition, with a TaskReadyListener that receives this
                    // fragment. An exception while starting the task is caught without further
                    // handling, so the layout is still returned.
                    try {
                        // 載入表單定義
                        AppUtils.checkShowLog("TargetTypeValnoVanForm", "loadFormData");
                        TaskReadyListener loadFormDataTaskListener = new TaskReadyListener(this);
                        loadFormTask = new DataSyncTask(getActivity(), session, actionUrl);
                        loadFormTask.listeners.add(loadFormDataTaskListener);
                        loadFormTask.execute();
                    } catch (Exception e) {
                    }
                }
            }

        }

        // The same root view is kept in rootView, where buildFormFields later finds the form
        // container.
        return rootView;
    }

    /**
     * 讀取 fragment arguments 中的表單設定
     */
    public void loadArguments(Bundle arguments) {
        // Null arguments leave every field unset.
        if (arguments == null) {
            return;
        }

        title = arguments.getString("title");
        // The action string is stored under the key named by AppUtils.actionKey.
        actionUrl = arguments.getString(AppUtils.actionKey);

        submitType = arguments.getString("submitType");
        tabList = (ArrayList<Map<String, Object>>) arguments.getSerializable("tabList");
        tabAttributes = (Map<String, Object>) arguments.getSerializable("tabListAttributes");

        // With tabs, the fields of the tab at selectedTabIndex are used, which is the first tab at
        // this point, and any "data" argument is ignored.
        if (tabList != null) {
            ArrayList<Map<String, Object>> tabFieldData = (ArrayList<Map<String, Object>>) tabList.get(selectedTabIndex).get(
                    "tab_field");
            fieldData = tabFieldData;
        } else {
            fieldData = (ArrayList<Map<String, Object>>) arguments.getSerializable("data");
        }

        // Without field data, the remaining settings, including session, stay null.
        if (fieldData == null) {
            return;
        }
        extraParams = (ArrayList<Map<String, String>>) arguments.getSerializable("param");
        keyAttributes = (List<String>) arguments.getSerializable("KeyAttribute");
        // submitParameters indexes rows with every position of this array, so rows must be at
        // least as long.
        checkBoxStates = arguments.getBooleanArray("checkBoxStateList");
        rows = (List<Map<String, Object>>) arguments.getSerializable("rows");
        confirmMessage = arguments.getString("confirmText");
        // The "name" argument serves as the confirmation title and also switches the menu label.
        confirmTitle = arguments.getString("name");

        // The shared user session, later passed to the aldaVioSelect query task.
        session = UserSession.getInstance();
        // Name and options of the extra "取書館" selector, used only when the name is non-empty.
        otherParamId = arguments.getString("other_param_id");
        otherParamValues = (ArrayList<Map<String, String>>) arguments.getSerializable("other_param_value");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.checkShowLog("item.getItemId()", item.getItemId() + "");
        // Item 1 validates first; nothing happens, and the item stays enabled, when validation
        // fails.
        if (item.getItemId() == 1) {
            boolean pass = validateInputs();
            if (pass) {
                // Disabled to stop a second tap while the action runs. Only the dialog's cancel
                // button enables it again.
                item.setEnabled(false);
                if (confirmMessage != null) {
                    final MenuItem confirmItem = item;
                    // Confirmation dialog that cannot be dismissed by Back, so the user must
                    // choose cancel or confirm.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(confirmTitle)
                            .setMessage(confirmMessage)
                            .setNegativeButton(StringResources.common_cancel,
                                    new DialogInterface.OnClickListener() {
                                        // Cancelling only enables the menu item again; the filled
                                        // form stays as it is.
                                        public void onClick(DialogInterface dialog, int id) {
                                            confirmItem.setEnabled(true);
                                        }
                                    })
                            .setCancelable(false)
                            .setPositiveButton(StringResources.common_confirm,
                                    new DialogInterface.OnClickListener() {
                                        // Confirming submits with the inputParams built by the
                                        // validation just above, without validating again.
                                        public void onClick(DialogInterface dialog, int id) {
                                            // 執行送出 submit
                                            triggerSubmit(DynamicFormFragment.this);
                                        }
                                    }).show();

                } else {
                    // A null submitType goes straight to submitParameters.
                    if (submitType == null) {
                        // 使用者填入表單繼續查詢
                        submitParameters();
                    } else if (submitType.equals("query")) {
                        // The query path opens a new fragment with a BookSearchModel query action
                        // instead of calling submitParameters.
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        Bundle extras = new Bundle();
                        extras.putString("text", title);
                        extras.putString("module", "BookSearchModel");
                        extras.putString("method", "NewBookQuery");
                        extras.putString("searchBox", "false");
                        StringBuffer queryString = new StringBuffer();
                        // Each input becomes "&parameter=name:value" with the value URL-encoded.
                        // For example, name "q" and value "a b" give "&parameter=q:a+b".
                        for (int i = 0; i < inputParams.size(); i++) {
                            queryString.append(("&parameter=" + inputParams.get(i)
                                    .get("name")) + ":"
                                    + URLEncoder.encode(inputParams.get(i).get("value")));
                        }
                        // aldaVioQuery was rebuilt by the validateInputs call above, so it
                        // reflects the current library selection.
                        if (aldaVioQuery != null && aldaVioQuery.length() > 0) {
                            queryString.append(aldaVioQuery);
                        }
                        // For example, input "q" with value "a b" and aldaVioQuery
                        // "&parameter=aldavio:X" give
                        // "BookSearchModel:NewBookQuery&parameter=q:a+b&parameter=aldavio:X".
                        String action = "BookSearchModel:NewBookQuery" + queryString.toString();
                        extras.putString("action", action);
                        // 此行會影響到每個部分都是BookQuery
                        extras.putBoolean("zero", true);
                        // Passes submitType on to the new fragment along with the action.
                        extras.putString("submitType", submitType);
                        AppUtils.checkShowLog("action", action);
                        // 呼叫HyLibListFragment產生查詢資料
                        Fragment fragment = new BaseAccountFragment();
                        fragment.setArguments(extras);

                        transaction.replace(IdRes.realtabcontent, fragment);
                        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                        // On the back stack, so Back returns to the filled form.
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else {
                        // 使用者填入表單繼續查詢
                        submitParameters();
                    }
                }
            }
        } else if (item.getItemId() == 2) {
            // Cancel pops this form off the back stack without validating or sending anything.
            AppUtils.checkShowLog("count",
                    getActivity().getSupportFragmentManager().getBackStackEntryCount() + ".");
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (item.getItemId() == 1001 && validateInputs()) {

            // Reached only for id 1001 after validateInputs passed. Because of the && order,
            // validation runs only for that id. Input values are URL-encoded here, as on the other
            // paths.
            StringBuffer queryString = new StringBuffer();
            for (int i = 0; i < inputParams.size(); i++) {
                queryString.append(("&parameter=" + inputParams.get(i)
                        .get("name")) + ":"
                        + URLEncoder.encode(inputParams.get(i).get("value")));
            }

            AppUtils.checkShowLog("TargetTypeValnoVanForm", "parameter = " + queryString.toString()
                    + ", action = " + actionUrl);
            AppUtils.checkShowLog("TargetTypeValnoVanForm", "insertAttrList = " + insertAttrs);

            // 額外的查詢參數
            StringBuffer parameterBuffer = new StringBuffer();
            // Extra parameters are appended raw, after the user inputs.
            if (extraParams != null) {

                for (int i = 0; i < extraParams.size(); i++) {
                    parameterBuffer.append("&parameter")
                            .append("=")
                            .append(extraParams.get(i).get("name"))
                            .append(":")
                            .append(extraParams.get(i).get("value"));
                }
            }

            // 表單設定
            String submitMethod = insertAttrs.get(0).get("submitMethod");
            // Local string that hides the field of the same name. For example, module "M", method
            // "Send", input x=1 and param p=2 give "M:Send&parameter=x:1&parameter=p:2".
            String actionUrl = insertAttrs.get(0).get("submitModule") + ":"
                    + insertAttrs.get(0).get("submitMethod") + queryString.toString()
                    + parameterBuffer.toString();
            AppUtils.checkShowLog("actionUrl", actionUrl);

            // The task sends the action with the shared session and title, and the callback is
            // given this fragment and the submit method.
            ProfileSyncTask profileSyncTask = new ProfileSyncTask(getActivity(),
                    UserSession.getInstance(), actionUrl, title);
            QuestionnaireDialogCallback questionnaireDialogCallback = new QuestionnaireDialogCallback(
                    this, submitMethod);
            // Stored in the field so that onStop or onDestroy can cancel it.
            submitTask = profileSyncTask;
            submitTask.listeners.add(questionnaireDialogCallback);
            submitTask.execute();
        }
        // The parent's result is returned for every item id, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 取消未完成工作
     */
    private void cancelTasks() {
        // Each task is cancelled, with interruption allowed, only if it exists and has not
        // finished. Null tasks are skipped.
        if (loadFormTask != null
                && loadFormTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadFormTask.cancel(true);
        }
        if (submitTask != null
                && submitTask.getStatus() != AsyncTask.Status.FINISHED) {
            submitTask.cancel(true);
        }
        if (queryTask != null
                && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
            queryTask.cancel(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tasks are cancelled as soon as the fragment stops, not only when it is destroyed.
        cancelTasks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the same cancellation again for a fragment destroyed without a prior stop.
        cancelTasks();
    }

    @Override
    public void reloadData() {
        // Does nothing when the fragment is no longer attached to an activity.
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window's token, as no view may have focus (a form of selects only).
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow()
                    .getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Instead of reloading, the form closes itself by popping the back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Static entry point used by the confirmation dialog's listener. It submits without
     * validating.
     */
    public static void triggerSubmit(DynamicFormFragment fragment) {
        fragment.submitParameters();
    }

    /**
     * Needs inputParams from a prior validateInputs call. With keyAttributes it sends the checked
     * row values, and otherwise it sends extraParams.
     */
    public final void submitParameters() {
        // 查詢已填的資料
        StringBuffer queryString = new StringBuffer();
        // Each input value is URL-encoded, while names are appended as they are.
        for (int i = 0; i < inputParams.size(); i++) {
            queryString.append(("&parameter=")).append(inputParams.get(i).get("name")).append(":")
                    .append(URLEncoder.encode(inputParams.get(i).get("value")));
        }

        AppUtils.checkShowLog("parameter", queryString.toString());

        // 額外的查詢參數
        // 這邊要判斷邏輯哪個不用帶參數,KeyAttribute
        if (keyAttributes != null) {
            // Example: key [id], rows with ids 5, 7 and 9, and states [true, false, true] give
            // "&parameter=id:5,9". A second key adds its own "&parameter=key:" section. With no
            // row checked, the value after the colon stays empty.
            StringBuffer parameterBuffer = new StringBuffer("&parameter=");
            AppUtils.checkShowLog("parameterBuffer",
                    "KeyAttribute = " + keyAttributes);
            for (int i = 0; i < keyAttributes.size(); i++) {
                // Each further key starts its own "&parameter=" after the previous values.
                if (i > 0) {
                    parameterBuffer.append("&parameter=");
                }
                parameterBuffer.append(keyAttributes.get(i) + ":");
                AppUtils.checkShowLog("!!! checkBoxStateList",
                        checkBoxStates.toString());

                // Reset for each key, so the first checked row of every key is written without a
                // leading comma.
                boolean firstSeparator = true;
                // checkBoxStates size與rows size 相同,勾選列的值以逗號分隔
                for (int checkBoxStateIndex = 0; checkBoxStateIndex < checkBoxStates.length; checkBoxStateIndex++) {
                    if (checkBoxStates[checkBoxStateIndex]) {
                        if (firstSeparator) {
                            // A row missing the key appends the text "null", because StringBuffer
                            // writes null objects that way.
                            parameterBuffer.append(rows.get(checkBoxStateIndex)
                                    .get(keyAttributes.get(i)));
                            firstSeparator = false;
                        } else {
                            parameterBuffer.append("," + rows.get(checkBoxStateIndex)
                                    .get(keyAttributes.get(i)));
                        }
                        AppUtils.checkShowLog("keyAttributeList",
                                keyAttributes.get(i));
                        AppUtils.checkShowLog("listItemsData.get(j).get(keyAttributeList.get(i))",
                                rows.get(checkBoxStateIndex).get(keyAttributes.get(i))
                                        + "");
                    }
                }
            }
            AppUtils.checkShowLog("parameterBuffer", parameterBuffer.toString());
            // Key values come after the user inputs; extraParams are not sent on this path.
            String actionUrl = this.actionUrl + queryString.toString()
                    + parameterBuffer.toString();
            AppUtils.checkShowLog("111 actionUrl", actionUrl);
            // Both paths end in performAction with the assembled action and the title.
            performAction(actionUrl, title);
        } else {
            // 額外的查詢參數
            StringBuffer parameterBuffer = new StringBuffer();
            // Without key attributes, the extra parameters follow the inputs.
            if (extraParams != null) {

                for (int i = 0; i < extraParams.size(); i++) {
                    parameterBuffer.append("&parameter")
                            .append("=")
                            .append(extraParams.get(i).get("name")).append(":")
                            .append(extraParams.get(i).get("value"));
                }
            }

            // The final form is the stored action, then the inputs, then the extras.
            String actionUrl = this.actionUrl + queryString.toString() + parameterBuffer.toString();
            AppUtils.checkShowLog("actionUrl", actionUrl);

            performAction(actionUrl, title);
        }
    }

    /**
     * 產生需要填寫的表單,針對EditText and drop down list 型態
     */
    @SuppressWarnings("unchecked")
    public void buildFormFields() {

        // Nothing is built without field data.
        if (fieldData == null) {
            return;
        }

        // A new list each time, so a tab switch drops the maps of the previous tab's fields.
        fieldViews = new ArrayList<Map<String, Object>>();

        // 取得主要layout
        final LinearLayout ll = (LinearLayout) rootView.findViewById(IdRes.add_layout);
        // Clears the previous build so that a rebuild replaces the fields instead of stacking
        // them.
        ll.removeAllViews();

        // 檢查資料大小
        AppUtils.checkShowLog("data.size()", fieldData.size() + "");

        // The tab selector is shown only when tab attributes exist and their title is not blank.
        if (tabAttributes != null) {
            if (!tabAttributes.get("text").toString().trim().equals("")) {
                // 分頁選單標題
                TextView fieldTextView = new TextView(getActivity());
                fieldTextView.setText(tabAttributes.get("text").toString());

                fieldTextView.setTextSize(getActivity().getResources().getInteger(
                        IntResourceIds.lib_add_title_text_size));
                fieldTextView.setPadding(0, getActivity().getResources().getInteger(
                        IntResourceIds.lib_add_title_space_top), 0, 0);
                ll.addView(fieldTextView);

                // 建立tab list資料
                final List<String> list = new ArrayList<String>();
                // Titles are collected in tabList order, so a spinner position equals a tabList
                // index.
                for (Map<String, Object> myTab : tabList) {
                    Map<String, Object> tabField = (Map<String, Object>) myTab.get("tab_attr");
                    list.add(tabField.get("text").toString());
                }

                // item for Spinner
                Spinner tabSpinner = new Spinner(getActivity());

                // Creating adapter for Spinner
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, list.toArray(new String[0]));

                // Drop down layout style - list view with radio button
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // attaching data adapter to spinner
                tabSpinner.setAdapter(spinnerAdapter);

                // select an item at start up
                tabSpinner.setSelection(selectedTabIndex);

                // handle selection event
                tabSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    // The spinner reports its initial selection too. The guard skips a rebuild
                    // when the position already matches, which stops setSelection from rebuilding
                    // the form right away. A real change replaces fieldData and rebuilds the whole
                    // form, discarding entered values.
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (selectedTabIndex != position) {
                            selectedTabIndex = position;
                            // 先取得每個分頁
                            Map<String, Object> tabMap = tabList.get(position);
                            // 傳遞分頁資料內容,重新產生表單
                            fieldData = (ArrayList<Map<String, Object>>) tabMap.get("tab_field");
                            buildFormFields();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

                // The tab spinner is placed under its title and before all fields.
                ll.addView(tabSpinner);
            }
        }

        // Checked on every build; once set, the flag stays true.
        if (actionUrl.contains("CollectionAdd")) {
            collectionAdd = true;

        }

        // Reassigned from each field's definition before use.
        String readonly = "";

        // 產生表單
        for (int i = 0; i < fieldData.size(); i++) {
            // 每一個表單欄位定義
            Map<String, Object> field = (Map<String, Object>) fieldData.get(i)
                    .get("field");
            // 清單定義
            final List<Map<String, String>> option = (List<Map<String, String>>) fieldData
                    .get(i).get("option");
            // 非隱藏欄位需要顯示標題
            if (!((String) field.get("type")).equals("hidden")) {
                // Every field type except hidden gets a title line above its input;
                // setFieldVisibility and copyCheckbox rely on that title being right before the
                // field.
                TextView fieldTextView = new TextView(getActivity());
                fieldTextView.setText((CharSequence) field.get("text"));
                fieldTextView.setTextSize(getActivity().getResources().getInteger(
                        IntResourceIds.lib_add_title_text_size));
                fieldTextView.setPadding(0, getActivity().getResources().getInteger(
                        IntResourceIds.lib_add_title_space_top), 0, 0);
                ll.addView(fieldTextView);
            }
            // A fresh map for each field, later appended to fieldViews.
            currentField = new HashMap<String, Object>();

            // Each branch uses this default differently: as a value to match, a number, plain text
            // or a date string.
            String defaultValue = (String) field.get("defaultValue");
            readonly = (String) field.get("readonly");

            String type = ((String) field.get("type"));
            // 選單
            if (((String) field.get("type")).equals("select")) {
                // 產生選單,依照clicked的內容來取得所有option的資料
                final ArrayList<String> optionContent = new ArrayList<String>();
                // Labels and submitted values are kept at matching positions, so validateInputs
                // can turn a selected position into its value.
                final ArrayList<String> optionValue = new ArrayList<String>();
                int defaultValueIndex = 0;
                // CollectionAdd 的 oldcate 選單加上未選擇項目
                if (collectionAdd && ((String) field.get("name")).equals("oldcate")) {
                    // The placeholder has an empty value, so a required "oldcate" left at "請選擇"
                    // fails validation.
                    optionContent.add("請選擇");
                    optionValue.add("");
                }
                // 1 when the placeholder was added and 0 otherwise. Example: values [A, B, C],
                // default B and the placeholder give a spinner index of 1 + 1 = 2.
                final int optionOffset = optionValue.size();

                // If no option matches defaultValue, the first spinner entry stays selected.
                for (int j = 0; j < option.size(); j++) {
                    optionContent.add(option.get(j).get("text").toString());
                    optionValue.add(option.get(j).get("value").toString());
                    // defaultValueIndex is a spinner index, so it counts the "請選擇" entry when
                    // that entry is inserted first.
                    if (option.get(j).get("value").toString().equals(defaultValue)) {
                        defaultValueIndex = j + optionOffset;
                    }

                }
                String[] items = new String[optionContent.size()];

                // item for Spinner
                Spinner spinner = new Spinner(getActivity());

                // Creating adapter for Spinner
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(),
                        LayoutRes.custom_simple_spinner_item, optionContent);

                // Drop down layout style - list view with radio button
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // attaching data adapter to spinner
                spinner.setAdapter(spinnerAdapter);

                // select an item at start up
                spinner.setSelection(defaultValueIndex);

                // handle selection event: 依選項顯示或隱藏其他欄位
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    // Each option may name comma-separated fields to show and to hide when it is
                    // selected.
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {

                        // The spinner position is shifted by the "請選擇" entry, which has no
                        // matching option and is skipped by the guard.
                        int optionIndex = position - optionOffset;
                        if (option != null && option.size() > 0 && optionIndex >= 0 && option.size() > optionIndex) {

                            // Either value may be missing; setFieldVisibility skips null or empty
                            // lists.
                            String hideElement = option.get(optionIndex).get("hideElement");
                            String showElement = option.get(optionIndex).get("showElement");

                            // Showing runs before hiding, so a field named in both lists ends up
                            // hidden.
                            setFieldVisibility(DynamicFormFragment.this, showElement, ll, View.VISIBLE);
                            setFieldVisibility(DynamicFormFragment.this, hideElement, ll, View.GONE);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

                // 圓角
                GradientDrawable shape = new GradientDrawable();
                // Rounded white background with a grey outline, the same as the other inputs;
                // radius and stroke are in pixels.
                shape.setCornerRadius(15);
                shape.setStroke(1, Color.GRAY);
                shape.setColor(Color.WHITE);
                spinner.setBackgroundDrawable(shape);

                // A readonly field keeps its shown value but cannot be opened by the user.
                if (readonly.equals("true")) {
                    spinner.setClickable(false);
                    spinner.setFocusable(false);
                }
                ll.addView(spinner);

                // option_value lets validateInputs read the submitted value instead of the shown
                // label.
                currentField.put("type", field.get("type"));
                currentField.put("text", field.get("text"));
                currentField.put("name", field.get("name"));
                currentField.put("view", spinner);
                currentField.put("required", field.get("required"));
                currentField.put("option_value", optionValue);
            } else if (((String) field.get("type")).equals("number")) {
                // 產生數字選單
                final ArrayList<String> optionContent = new ArrayList<String>();
                // A selector of every whole number from minValue to maxValue, inclusive.
                final ArrayList<String> optionValue = new ArrayList<String>();
                int defaultValueIndex = 0;

                // Both bounds must be numeric strings, or parseInt throws NumberFormatException.
                // If maxValue is below minValue, the list is empty.
                int minValue = Integer.parseInt((String) field.get("minValue"));
                int maxValue = Integer.parseInt((String) field.get("maxValue"));

                // Example: min 1, max 5 and default "3" give entries "1" to "5", with index 3 - 1
                // = 2 preselected.
                for (int j = minValue; j <= maxValue; j++) {
                    optionContent.add(j + "");
                    optionValue.add(j + "");
                    // The value equal to defaultValue is preselected. Without a default, the
                    // first value stays selected.
                    if (!TextUtils.isEmpty(defaultValue) && Integer.parseInt(defaultValue) == j) {
                        defaultValueIndex = j - minValue;
                    }
                }
                String[] items = new String[optionContent.size()];

                // item for Spinner
                Spinner spinner = new Spinner(getActivity());

                // Creating adapter for Spinner
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, optionContent);

                // Drop down layout style - list view with radio button
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // attaching data adapter to spinner
                spinner.setAdapter(spinnerAdapter);

                // select an item at start up
                spinner.setSelection(defaultValueIndex);

                // 圓角
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(15);
                shape.setStroke(1, Color.GRAY);
                shape.setColor(Color.WHITE);
                spinner.setBackgroundDrawable(shape);

                // Readonly blocks both clicks and focus on the number selector.
                if (readonly.equals("true")) {
                    spinner.setClickable(false);
                    spinner.setFocusable(false);
                }
                ll.addView(spinner);

                // Labels and values are equal here, yet validateInputs still reads option_value
                // like a select field.
                currentField.put("type", field.get("type"));
                currentField.put("text", field.get("text"));
                currentField.put("name", field.get("name"));
                currentField.put("view", spinner);
                currentField.put("required", field.get("required"));
                currentField.put("option_value", optionValue);
            } else if (((String) field.get("type")).equals("text")) {
                // 產生文字輸入框
                EditText editText = new EditText(getActivity());
                // Text size comes from an integer resource and is passed to setTextSize as scaled
                // pixels.
                editText.setTextSize(getActivity().getResources().getInteger(
                        IntResourceIds.lib_add_field_text_size));
                editText.setPadding(10, 10, 10, 10);
                // The default value prefills the box, and the user can edit it unless it is
                // readonly.
                editText.setText(defaultValue);
                // 圓角
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(15);
                shape.setStroke(1, Color.GRAY);
                shape.setColor(Color.WHITE);
                editText.setBackgroundDrawable(shape);

                // A readonly text box is neither clickable nor focusable, so the prefilled default
                // is what gets sent.
                if (readonly.equals("true")) {
                    editText.setClickable(false);
                    editText.setFocusable(false);
                }
                ll.addView(editText);

                // Text and hidden fields share one reading path in validateInputs, through the
                // EditText.
                currentField.put("type", field.get("type"));
                // 負責存類型是text的NAME
                currentField.put("name", field.get("name"));
                currentField.put("text", field.get("text"));
                currentField.put("view", editText);
                currentField.put("required", field.get("required"));

            } else if (((String) field.get("type")).equals("hidden")) {
                // 產生不顯示的欄位
                EditText editText = new EditText(getActivity());
                // Never added to the layout; it only carries its default value, which is sent like
                // a text field.
                editText.setText(defaultValue);
                currentField.put("type", field.get("type"));
                currentField.put("name", field.get("name"));
                currentField.put("text", field.get("text"));
                currentField.put("view", editText);
                currentField.put("required", field.get("required"));
            } else if (((String) field.get("type")).equals("date")) {
                // 產生新的日期
                final TextView dateTextView = new TextView(getActivity());

                // 給點空間
                dateTextView.setPadding(10, 10, 10, 10);
                // The date is shown in a rounded, outlined TextView and chosen through a picker
                // rather than typed.
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(15);
                shape.setStroke(1, Color.GRAY);
                shape.setColor(Color.WHITE);
                dateTextView.setBackgroundDrawable(shape);

                // minValue and maxValue are stored as "yyyy-MM-dd" strings for the range check in
                // validateInputs.
                currentField.put("type", field.get("type"));
                currentField.put("name", field.get("name"));
                currentField.put("text", field.get("text"));

                // 最大值 最小值
                currentField.put("minValue", field.get("minValue"));
                currentField.put("maxValue", field.get("maxValue"));

                // The TextView is the view that validateInputs reads and that findFieldView
                // returns.
                currentField.put("view", dateTextView);
                currentField.put("required", field.get("required"));

                // A default with three dash-separated parts sets the shared date. The month part
                // is reduced by one because Calendar and DatePicker count months from zero; any
                // other default gives today.
                String[] defaultValueArray = defaultValue.split("-");
                if (defaultValueArray.length == 3) {
                    selectedYear = Integer.parseInt(defaultValueArray[0]);
                    selectedMonth = Integer.parseInt(defaultValueArray[1]) - 1;
                    selectedDay = Integer.parseInt(defaultValueArray[2]);
                } else {
                    // 取得今天日期
                    Calendar calendar = Calendar.getInstance();
                    selectedYear = calendar.get(Calendar.YEAR);
                    selectedMonth = calendar.get(Calendar.MONTH);
                    selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                }
                // Shown as year-month-day without zero padding. Lenient SimpleDateFormat parsing
                // in validateInputs still reads single-digit months and days.
                dateTextView.setText(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
                dateTextView.setTextSize(getActivity().getResources().getInteger(
                        IntResourceIds.lib_add_field_text_size));
                // Opens the picker dialog; the chosen date is written back into this TextView.
                dateTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // 開啟日期選取器
                        DialogFragment newFragment = new DatePickerFragment();
                        Bundle args = new Bundle();
                        args.putInt("title", StringResources.common_alert);
                        newFragment.setArguments(args);
                        // Static target, so the picker always writes into the date field that was
                        // tapped last.
                        DatePickerFragment.dateTarget = dateTextView;
                        newFragment.show(getActivity().getSupportFragmentManager(), "dialog");

                    }
                });

                // Readonly date fields ignore taps, so the picker never opens for them.
                if (readonly.equals("true")) {
                    dateTextView.setClickable(false);
                    dateTextView.setFocusable(false);
                }
                ll.addView(dateTextView);
            } else if (((String) field.get("type")).equals("zipCode")) {
                // 從 Excel 檔讀取縣市與區域
                String fileName = StorageUtils.getStorageDir(getActivity()) + "area_code_data.xls";
                // Reads the area table from an Excel sheet in the app storage directory. On a read
                // error the exception is printed and the spinners get only the rows grouped before
                // it, possibly none.
                File areafile = new File(fileName);
                List<String> areaList = new ArrayList<String>();
                List<List<String>> areaDistrict = new ArrayList<List<String>>();
                List<String> district = null;
                try {
                    // 取得第一個工作表
                    Sheet sheet = Workbook.getWorkbook(areafile).getSheet(0);
                    // 設定讀取終點
                    int endRow = sheet.getRows();
                    // Both lists are replaced once the workbook opens, so the grouping starts from
                    // empty.
                    areaList = new ArrayList<String>();
                    areaDistrict = new ArrayList<List<String>>();
                    String preArea = null;
                    // 第一列為標題,從第二列開始讀取
                    int nowRow = 1;

                    // Row 0 is skipped as the header; every later row up to getRows is read.
                    while (nowRow < endRow) {
                        // 欄位依序為 縣市、區域、郵遞區號
                        Cell area = sheet.getCell(0, nowRow);

                        Cell code = sheet.getCell(1, nowRow);
                        Cell zip = sheet.getCell(2, nowRow);

                        // Groups consecutive rows of the same city, so the sheet must be sorted by
                        // city. Rows (A,x,100), (A,y,101) and (B,z,200) give cities [A, B] and
                        // districts [[x(100), y(101)], [z(200)]].
                        if (preArea == null || !preArea.equals(area.getContents())) {
                            if (district != null) {
                                areaDistrict.add(district);
                            }
                            district = new ArrayList<>();
                            areaList.add(area.getContents());
                            preArea = area.getContents();
                        }
                        // The "name(zip)" label is split apart again at the parentheses by
                        // validateInputs.
                        district.add(code.getContents() + "(" + zip.getContents() + ")");

                        nowRow++;

                    }
                    // The last city's group is closed here, as no later city change triggers it.
                    if (district != null) {
                        areaDistrict.add(district);
                    }
                } catch (BiffException be) {
                    // Each read failure is only printed, so the field still appears with whatever
                    // data was read.
                    be.printStackTrace();
                } catch (IOException io) {
                    io.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // item for Spinner
                final Spinner areaSpinner = new Spinner(getActivity());
                // The district spinner stays empty until a city selection fills it.
                final Spinner districtSpinner = new Spinner(getActivity());

                // Creating adapter for Spinner
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item,
                        areaList.toArray(new String[0]));

                // Drop down layout style - list view with radio
                // button
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // attaching data adapter to spinner
                areaSpinner.setAdapter(dataAdapter);

                // Index i of this list holds the districts of city i in areaList.
                final List<List<String>> districtLists = areaDistrict;
                // Selecting a city replaces the district adapter. The spinner's initial selection
                // also fires this, so the district spinner is filled without user action.
                areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // 依選取的縣市更新區域選單
                        List<String> myDistrict = districtLists.get(position);

                        ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_spinner_item,
                                myDistrict.toArray(new String[0]));

                        districtAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // attaching data adapter to spinner
                        districtSpinner.setAdapter(districtAdapter);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

                // "disableCity" set to "true" locks the city selector while the district stays
                // selectable.
                if (field.get("disableCity") != null) {
                    if (field.get("disableCity").toString().equals("true")) {
                        areaSpinner.setClickable(false);
                        areaSpinner.setFocusable(false);
                    }
                }
                // The "spinner" tag marks the pair for copyCheckbox. Child 0 is the city and child
                // 1 the district, the order validateInputs reads.
                LinearLayout spinnerLayout = new LinearLayout(getActivity());
                spinnerLayout.setTag("spinner");
                spinnerLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                spinnerLayout.addView(areaSpinner);
                spinnerLayout.addView(districtSpinner);

                // An optional non-empty "msg" note appears between the title and the selectors.
                if (field.get("msg") != null) {
                    if (field.get("msg").toString().length() > 0) {
                        TextView text1 = new TextView(getActivity());
                        text1.setText((CharSequence) field.get("msg"));
                        ll.addView(text1);
                    }
                }
                ll.addView(spinnerLayout);

                // The wrapper layout, not a spinner, is stored as this field's view.
                currentField.put("type", field.get("type"));
                currentField.put("name", field.get("name"));
                currentField.put("text", field.get("text"));
                currentField.put("view", spinnerLayout);
                currentField.put("required", field.get("required"));
            } else if (((String) field.get("type"))
                    .equals("copyCheckbox")) {
                // 產生新的CheckBox
                final CheckBox checkBox = new CheckBox(getActivity());
                // Comma-separated field names, paired by position: the first name in fromId copies
                // into the first in toId, and so on.
                final String fromId = (String) field.get("fromId");
                final String toId = (String) field.get("toId");
                // 把上一個標題移到 CheckBox 旁
                final TextView current = (TextView) ll.getChildAt(ll
                        .getChildCount() - 1);
                // The last child is this field's own title, added just above, since this type is
                // not hidden. It is taken out and placed beside the checkbox.
                current.setPadding(0, 0, 0, 0);
                ll.removeView(current);

                // Copying happens only when the box becomes checked; unchecking leaves the copied
                // values in place.
                checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (checkBox.isChecked()) {
                            if (fromId != null && toId != null) {
                                String[] fromIdArray = fromId.split(",");
                                String[] toIdArray = toId.split(",");

                                // Lists of unequal length copy nothing.
                                if (fromIdArray.length != toIdArray.length) {
                                    return;
                                }
                                for (int i = 0; i < fromIdArray.length; i++) {
                                    final String formIdSub = fromIdArray[i];
                                    final String toIdSub = toIdArray[i];
                                    // Text boxes copy their current text; fields are found by name
                                    // through findFieldView.
                                    if (findFieldView(DynamicFormFragment.this, formIdSub) instanceof EditText
                                            && findFieldView(DynamicFormFragment.this, toIdSub) instanceof EditText) {
                                        // 開始從view取值
                                        EditText fromText = (EditText) findFieldView(DynamicFormFragment.this, formIdSub);
                                        EditText toText = (EditText) findFieldView(DynamicFormFragment.this, toIdSub);
                                        if (fromText != null && toText != null) {
                                            toText.setText(fromText.getText().toString());
                                        }
                                    } else if (findFieldView(DynamicFormFragment.this, formIdSub) instanceof LinearLayout
                                            && findFieldView(DynamicFormFragment.this, toIdSub) instanceof LinearLayout) {
                                        // Layout pairs are copied only when the source carries the
                                        // "spinner" tag, which is set by zipCode fields.
                                        final LinearLayout fromLayout = (LinearLayout) findFieldView(DynamicFormFragment.this, formIdSub);
                                        final LinearLayout toLayout = (LinearLayout) findFieldView(DynamicFormFragment.this, toIdSub);
                                        if (fromLayout.getTag() != null) {
                                            if (fromLayout.getTag().toString()
                                                    .equals("spinner")) {
                                                // 只能處理指定的情況,主要給地址wrapper使用
                                                new Thread() {

                                                    // Runs on a background thread. Each selection is
                                                    // posted to the UI thread, then the thread sleeps
                                                    // 300 ms so the city change can refill the district
                                                    // spinner before the district position is copied,
                                                    // and the district then gets the source's position.
                                                    @Override
                                                    public void run() {
                                                        for (int i = 0; i < fromLayout
                                                                .getChildCount(); i++) {
                                                            if (fromLayout
                                                                    .getChildAt(i) instanceof Spinner
                                                                    && toLayout
                                                                    .getChildAt(i) instanceof Spinner) {
                                                                final Spinner fromText = (Spinner) fromLayout
                                                                        .getChildAt(i);
                                                                final Spinner toText = (Spinner) toLayout
                                                                        .getChildAt(i);
                                                                // Spinner selections have to be changed on the UI
                                                                // thread, hence runOnUiThread.
                                                                getActivity()
                                                                        .runOnUiThread(
                                                                                new Runnable() {

                                                                                    @Override
                                                                                    public void run() {
                                                                                        toText.setSelection(fromText
                                                                                                .getSelectedItemPosition());
                                                                                    }
                                                                                });
                                                                // Without the pause, the district position could be
                                                                // applied before the district adapter is replaced,
                                                                // and the new adapter would reset it.
                                                                try {
                                                                    // 等待選單更新後再處理下一個
                                                                    Thread.sleep(300);
                                                                } catch (InterruptedException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }.start();

                                            }
                                        }

                                    }
                                }

                            }
                        }

                    }
                });

                // The title lost its top padding above, so the row that holds the checkbox and
                // title takes that spacing instead.
                LinearLayout l = new LinearLayout(getActivity());
                l.setPadding(0,
                        getActivity().getResources().getInteger(
                                IntResourceIds.lib_add_title_space_top), 0, 0);
                l.addView(checkBox);
                l.addView(current);
                ll.addView(l);
                // The stored view is the row layout, which holds both the checkbox and its title.
                currentField.put("type", field.get("type"));
                currentField.put("name", field.get("name"));
                currentField.put("text", field.get("text"));
                currentField.put("view", l);
                currentField.put("required", field.get("required"));
            } else if (((String) field.get("type")).equals("aldaVioSelect")) {

                // No "view" is stored yet; it arrives with the query result, and validateInputs
                // refuses to submit until then.
                currentField.put("type", field.get("type"));
                currentField.put("text", field.get("text"));
                currentField.put("name", field.get("name"));
                currentField.put("required", field.get("required"));
                // Captured so the callback writes into this field's map even after currentField
                // has moved on.
                final Map<String, Object> aldaVioField = currentField;
                // 查詢館別選項
                queryTask = new BookmarkSyncTask(getActivity(), session,
                        "BookSearchModel:BookQueryItems");

                // The callback that receives the aldaVioSelect options query.
                SyncCallback bookmarkQueryTaskListener = new SyncCallback() {

                    @Override
                    public void onSuccess() {
                        // This callback runs after the loop in buildFormFields has finished, so
                        // it writes into the map captured for this field.
                        ArrayList<String> tabList = new ArrayList<String>();
                        final ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
                        // Fields are filled only when the task has a handler and reports success;
                        // otherwise the field keeps no view.
                        if (queryTask.handler != null && queryTask.succeeded) {
                            // 已取得結果
                            responseItems = ((ItemsHandler) queryTask.handler).results;

                            // 將查詢資料放入欄位
                            for (int resultIndex = 0; resultIndex < responseItems.size(); resultIndex++) {
                                // One result group per iteration, each with an id, a multiSection
                                // flag and its option list.
                                final Map<String, Object> fieldMap = responseItems
                                        .get(resultIndex);
                                String id = (String) fieldMap.get("id");
                                String multiSection = (String) fieldMap.get("multiSection");

                                // Groups with an empty id are still turned into selectors if they
                                // are multi-select.
                                if (!TextUtils.isEmpty(id)) {
                                    // The options of the group whose id is "aldavio" are kept so
                                    // that validateInputs can map selected positions back to their
                                    // values.
                                    if (id.equals("aldavio")) {
                                        aldaVioItems = (List<Map<String, String>>) fieldMap.get("item");
                                    }
                                }

                                // Only groups flagged multiSection "true" get a selector. Each one
                                // is appended to the end of the form and replaces the "view"
                                // stored for this field, so the last such group is the one
                                // validated.
                                final List<Map<String, String>> options = (List<Map<String, String>>) fieldMap.get("item");
                                // 選單內容
                                ArrayList<String> optionContent = new ArrayList<String>();

                                // Every option must carry "text", since toString is called on it.
                                for (Map<String, String> subMap : options) {
                                    optionContent.add(subMap.get("text").toString());
                                }

                                // Selectors are added only while the fragment is still attached to
                                // an activity.
                                if (multiSection != null && multiSection.equals("true")) {
                                    // 可以多選的部分
                                    if (getActivity() != null) {
                                        MultiChoiceSpinner areaSpinner = new MultiChoiceSpinner(
                                                getActivity());

                                        ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>(
                                                getActivity(),
                                                android.R.layout.simple_spinner_item,
                                                optionContent.toArray(new String[0]));

                                        districtAdapter
                                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        // attaching data adapter to spinner
                                        areaSpinner.setAdapter(districtAdapter);

                                        // 設定選項與「全部」提示文字
                                        areaSpinner.setItems(optionContent, "全部",
                                                new MultiChoiceSpinner.SelectionListener() {

                                                    // Position 0 counts as "all" and sends only the
                                                    // first option's value. Otherwise the checked values
                                                    // are joined: [false, true, true] with values a, b,
                                                    // c builds "b,c," and then "b,c".
                                                    @Override
                                                    public void onSelectionChanged(boolean[] selected) {
                                                        String selectionValue = "";

                                                        // 使用者選擇全部
                                                        if (selected[0]) {
                                                            selectionValue = options
                                                                    .get(0)
                                                                    .get("value")
                                                                    .toString();
                                                        } else {
                                                            for (int i = 0; i < selected.length; i++) {
                                                                if (selected[i]) {
                                                                    selectionValue = new StringBuilder(
                                                                            selectionValue)
                                                                            .append(
                                                                                    options.get(i).get(
                                                                                            "value")
                                                                                            .toString()).append(",")
                                                                            .toString();
                                                                }
                                                            }
                                                        }
                                                        // 最後一個需要把","拿掉
                                                        if (selectionValue
                                                                .indexOf(",") > -1) {
                                                            // Removes the trailing comma left by the join loop.
                                                            selectionValue = selectionValue.substring(0, selectionValue.length() - 1);
                                                        }
                                                    }
                                                });

                                        // Stores the selector in the captured map, which makes the
                                        // field ready for validation.
                                        aldaVioField.put("view", areaSpinner);
                                        ll.addView(areaSpinner);
                                    }
                                }
                            }
                        }
                    }

                };

                // The listener is registered before execute so that the result cannot arrive
                // unheard.
                queryTask.listeners.add(bookmarkQueryTaskListener);
                queryTask.execute();
            }

            // 所有欄位都需要加入
            fieldViews.add(currentField);
        }
        // An extra required "取書館" selection is added after all fields when other_param_id is set.
        // It has no readonly of its own, so the last field's readonly is not carried over to it.
        readonly = "";
        // The extra selector is added only for a non-empty otherParamId; otherParamValues must
        // then be non-null.
        if (otherParamId != null && otherParamId.length() > 0) {
            // 取書館選單
            TextView fieldTextView = new TextView(getActivity());
            // Fixed title; unlike the defined fields, it has no definition to take text from.
            fieldTextView.setText("取書館");
            fieldTextView.setTextSize(getActivity().getResources().getInteger(IntResourceIds.lib_add_title_text_size));
            fieldTextView.setPadding(0, getActivity().getResources().getInteger(
                    IntResourceIds.lib_add_title_space_top), 0, 0);
            ll.addView(fieldTextView);

            // 產生選單,依照clicked的內容來取得所有option的資料
            final ArrayList<String> optionContent = new ArrayList<String>();
            final ArrayList<String> optionValue = new ArrayList<String>();
            // The first option is always preselected.
            final int defaultValueIndex = 0;
            // Labels and values are kept at matching positions, as for the defined select fields.
            for (int j = 0; j < otherParamValues.size(); j++) {
                optionContent.add(otherParamValues.get(j).get(
                        "text").toString());
                optionValue.add(otherParamValues.get(j)
                        .get("value").toString());

            }
            String[] items = new String[optionContent.size()];

            // item for Spinner
            final Spinner spinner = new Spinner(getActivity());

            // Creating adapter for Spinner
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item,
                    optionContent);

            // Drop down layout style - list view with radio button
            spinnerAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            spinner.setAdapter(spinnerAdapter);

            // select an item at start up
            spinner.setSelection(defaultValueIndex);

            // 圓角
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(15);
            shape.setStroke(1, Color.GRAY);
            shape.setColor(Color.WHITE);
            spinner.setBackgroundDrawable(shape);

            if (readonly.equals("true")) {
                spinner.setClickable(false);
                spinner.setFocusable(false);
            }
            ll.addView(spinner);

            // Stored as a required "select" so validateInputs maps the position through
            // option_value and rejects an empty value.
            currentField = new HashMap<String, Object>();
            currentField.put("type", "select");
            currentField.put("text", "取書館");
            currentField.put("name", otherParamId);
            currentField.put("view", spinner);
            currentField.put("required", "true");
            currentField.put("option_value", optionValue);

            // 所有欄位都需要加入
            fieldViews.add(currentField);
        }
    }

    /**
     * Rebuilds inputParams from the current views and returns true only when every required check
     * passes. It returns false early while fieldViews or a aldaVioSelect view is not ready yet.
     */
    public boolean validateInputs() {
        // Reset at every call, even when the method returns false early.
        inputParams = new ArrayList<>();
        // The build has not run yet, so no field can be read.
        if (fieldViews == null) {
            Toast toast = Toast.makeText(getActivity(), "查詢欄位準備中，請稍後再試", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        AppUtils.checkShowLog("ViewMapList.size()",
                fieldViews.size() + "");
        // 先行重置字串
        String aletdialogmessage = "";
        String value = null;
        for (int i = 0; i < fieldViews.size(); i++) {
            HashMap<String, String> entries = new HashMap<String, String>();
            String type = "", name = "", required = "", text = "";
            Map<String, Object> item = fieldViews.get(i);
            // Every field map must supply type, name, required and text, since toString is called
            // on each.
            type = item.get("type").toString();
            name = item.get("name").toString();
            required = item.get("required").toString();
            text = item.get("text").toString();

            // 沒有標題時沿用前一個欄位的標題
            if (text.length() == 0) {
                // A field with empty text reports errors under the previous field's title. For
                // example, a field "" after one titled X shows "必填欄位:X".
                if (i > 0 && fieldViews.get(i - 1) != null) {
                    text = fieldViews.get(i - 1).get("text").toString();
                }
            }

            View fieldView = (View) item.get("view");
            // Text and hidden fields are read straight from their EditText.
            if (type.equals("text") || type.equals("hidden")) {
                EditText editText = (EditText) fieldView;
                value = editText.getText().toString();
                AppUtils.checkShowLog("value", value);

                if (required.equals("true")) {
                    // 應該要檢查各種formate 但先簡單檢查有無輸入
                    if (value == null || value.length() == 0) {
                        aletdialogmessage += "必填欄位:" + text + "\n";
                    }
                }

            } else if (type.equals("select") || type.equals("number")) {
                // 取得下拉式清單內容
                Spinner spinner = (Spinner) fieldView;
                // The selected position picks the submitted value, so the "請選擇" placeholder yields
                // an empty string.
                value = ((ArrayList<String>) item
                        .get("option_value")).get(spinner
                        .getSelectedItemPosition());

                if (required.equals("true")) {
                    // An empty value of a required selector adds a required-field message.
                    if (TextUtils.isEmpty(value)) {
                        aletdialogmessage += "必填欄位:" + text + "\n";
                    }
                }

            } else if (type.equals("date")) {
                // 處理日期
                TextView dateTextView = (TextView) fieldView;
                // Makes the date view focusable each time validation runs.
                dateTextView.setFocusable(true);
                dateTextView.setFocusableInTouchMode(true);
                value = dateTextView.getText().toString();
                // Range checks run only for required dates; an empty required date is reported by
                // its title alone.
                if (required.equals("true")) {
                    // 應該要檢查各種formate 但先簡單檢查有無輸入

                    if (value == null || value.length() == 0) {
                        aletdialogmessage += text + "\n";
                    }
                    // 進行日期的值檢查 檢查是否介於最小值與最大值之間

                    if (value != null && value.length() > 0) {
                        String minValue = (String) item.get("minValue");
                        String maxValue = (String) item.get("maxValue");

                        // A malformed date or bound throws inside the try, so the exception is
                        // printed and the range check of that field is skipped.
                        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date inputDate = sdFormat.parse(value);

                            // A date equal to a bound passes, because only dates strictly before
                            // minValue or after maxValue are reported.
                            if (minValue != null && sdFormat.parse(minValue).after(inputDate)) {
                                aletdialogmessage += text + "不能小於" + minValue
                                        + "\n";
                            }

                            if (maxValue != null && sdFormat.parse(maxValue).before(inputDate)) {
                                aletdialogmessage += text + "不能大於" + maxValue
                                        + "\n";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else if (type.equals("zipCode")) {
                // 郵遞區號:組合成 區號~縣市~區域
                LinearLayout linearLayout = (LinearLayout) fieldView;
                // Child 0 is the city spinner and child 1 the district spinner, in the order
                // zipCode fields add them.
                Spinner spinner1 = (Spinner) linearLayout.getChildAt(0);
                Spinner spinner2 = (Spinner) linearLayout.getChildAt(1);

                String zipCodeString1 = (String) spinner1
                        .getAdapter()
                        .getItem(
                                spinner1.getSelectedItemPosition());
                String zipCodeString2 = (String) spinner2
                        .getAdapter()
                        .getItem(
                                spinner2.getSelectedItemPosition());

                // Builds "zip~city~district". City A with district "x(100)" gives "100~A~x". Zip
                // code fields have no required check.
                value = zipCodeString2.substring(
                        zipCodeString2.indexOf("(") + 1,
                        zipCodeString2.indexOf(")"))
                        + "~"
                        + zipCodeString1
                        + "~"
                        + zipCodeString2.substring(0,
                        zipCodeString2.indexOf("("));
            } else if (type.equals("aldaVioSelect")) {
                // 把館別使用parameter送出
                aldaVioQuery = "";
                // The aldaVioSelect view is attached only once its query task returns. Until
                // then, submitting is refused with a "please try again" toast.
                if (fieldView == null) {
                    Toast toast = Toast.makeText(getActivity(), "查詢欄位準備中，請稍後再試", Toast.LENGTH_SHORT);
                    toast.show();
                    return false;
                }
                // Once the query has returned, the stored view is the multi-choice spinner.
                MultiChoiceSpinner spinnerLayout = (MultiChoiceSpinner) fieldView;
                AppUtils.checkShowLog("TargetTypeValnoVanForm", "spinnerLayout = " + spinnerLayout);

                // 選項內容的部分
                List<Integer> selectedList = spinnerLayout.getSelectedPositionList();

                // Each selected position becomes its own "&parameter=aldavio:<value>" pair. These
                // pairs are sent through aldaVioQuery rather than inputParams, which is why value
                // is set to "".
                for (int i1 = 0; i1 < selectedList.size(); i1++) {
                    // 依選取的索引取得館別的值
                    aldaVioQuery += "&parameter=aldavio:"
                            + aldaVioItems.get(selectedList.get(i1))
                            .get("value").toString();
                }

                value = "";
            }

            // Only non-empty values are sent, so an optional field left blank does not appear in
            // inputParams.
            if (value != null && value.length() > 0) {
                // add to valueMapList
                entries.put("name", name);
                entries.put("value", value);
                inputParams.add(entries);
            }
        }
        AppUtils.checkShowLog("inputList", inputParams.toString());
        // Replaces the title for good, so later dialogs and submit calls also use the error text.
        if (TextUtils.isEmpty(title)) {
            title = getResources().getText(StringResources.common_error).toString();
        }

        // All messages are shown together in one dialog. The method returns false even though
        // inputParams has been filled.
        if (aletdialogmessage.length() > 0) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(
                            title)
                    .setMessage(
                            aletdialogmessage)
                    .setPositiveButton(
                            StringResources.common_confirm,
                            null).show();
            // 有錯誤時顯示訊息
            return false;
        }

        // Every check passed, and inputParams is ready for the submit paths.
        return true;
    }

    /**
     * Returns the view of the first field with this name, or null when the fields are not built,
     * the name is null or no field matches. An aldaVioSelect field gives null until its query
     * returns.
     */
    public static View findFieldView(DynamicFormFragment fragment, String name) {
        if (fragment.fieldViews != null && name != null) {
            for (Map<String, Object> map : fragment.fieldViews) {
                if (map.get("name") != null
                        && name.equals(map.get("name").toString())) {
                    return (View) map.get("view");
                }
            }
        }

        return null;
    }

    /**
     * Shows or hides each comma-separated field together with its title. Each key must name a
     * field in fieldViews, since the returned map is used without a null check.
     */
    public static void setFieldVisibility(DynamicFormFragment fragment, String keys, LinearLayout linearLayout,
                                          int visibility) {
        if (keys != null && keys.length() > 0) {
            String[] splitedKey = keys.split(",");
            for (int i = 0; i < splitedKey.length; i++) {
                String key = splitedKey[i];
                Map<String, Object> currentField = fragment.findField(key);

                View fieldView = (View) currentField.get("view");
                if (fieldView != null) {
                    int viewIndex;
                    // The field's view must be a direct child of linearLayout with its title right
                    // before it.
                    for (viewIndex = 0; viewIndex < linearLayout.getChildCount()
                            && fieldView != linearLayout.getChildAt(viewIndex); viewIndex++) {
                    }
                    // 欄位前一個子元件是它的標題
                    viewIndex = viewIndex - 1;

                    linearLayout.getChildAt(viewIndex).setVisibility(visibility);

                    fieldView.setVisibility(visibility);

                    // Visibility also sets the required flag: hidden fields become optional, and
                    // shown ones become required whatever their definition said.
                    if (visibility == View.GONE
                            || visibility == View.INVISIBLE) {
                        currentField.put("required", "false");
                    } else {
                        currentField.put("required", "true");
                    }
                }
            }

        }
    }

    /**
     * Same name lookup as findFieldView, but it returns the whole field map so its required flag
     * can be changed.
     */
    private Map<String, Object> findField(String name) {
        if (fieldViews != null && name != null) {
            for (Map<String, Object> map : fieldViews) {
                if (map.get("name") != null
                        && name.equals(map.get("name").toString())) {

                    return map;
                }
            }
        }

        return null;
    }

    /**
     * Static nested class, so the framework can recreate the dialog without an outer instance.
     * dateTarget must be set before show.
     */
    public static class DatePickerFragment extends DialogFragment {
        public static TextView dateTarget;

        /**
         * Opens at the shared date, which is the last picked or last built default.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // 以目前選取的日期開啟日期選取器

            DatePickerDialog dp = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(
                                DatePicker dPicker, int yr,
                                int month, int day) {
                            // Stores the pick back into the shared fields, so the next picker
                            // opens there whichever date field was tapped.
                            selectedYear = yr;
                            selectedMonth = month;
                            selectedDay = day;

                            // Adds one to the zero-based month, matching the format used when the
                            // field was built.
                            dateTarget.setText(yr + "-" + (month + 1)
                                    + "-" + day);
                        }
                    }, selectedYear, selectedMonth, selectedDay);

            return dp;
        }

    }

}
