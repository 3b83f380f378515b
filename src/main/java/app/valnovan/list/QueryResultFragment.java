/*
 * Fetches a query form definition from the server and then builds that form. onCreate starts a
 * DataSyncTask keyed by the module and method taken from its arguments. When that task succeeds,
 * the first parsed action and the tab data are packed into a Bundle and passed to loadArguments,
 * and then buildFormFields runs. onStop and onDestroy cancel an unfinished task, and onStart
 * starts a fresh one if the previous task was cancelled.
 */
package app.valnovan.list;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.AppUtils;
import app.library.parser.PageXmlHandler;
import app.request.DataSyncTask;
import app.request.SyncCallback;

public class QueryResultFragment extends DynamicFormFragment {
    public String queryModule;
    public String queryMethod;
    public DataSyncTask loadTask; //for fetching library remote data
    /**
     * Kept so that a replacement task started in onStart can reuse the same result handling.
     */
    private SyncCallback loadCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = this.getArguments();
        // Arguments must have been set, or getString fails on a null Bundle. The module and method
        // form the task key "module:method".
        queryModule = b.getString(AppUtils.moduleKey);
        queryMethod = b.getString(AppUtils.methodKey);
        loadTask = new DataSyncTask(this.getActivity(), null, queryModule + ":" + queryMethod);

        SyncCallback callback = new SyncCallback() {
            public void onSuccess() {
                if(loadTask.handler != null && loadTask.succeeded) {

                    ArrayList<Map<String,Object>> tabList = ((PageXmlHandler)loadTask.handler).tabs;
                    HashMap<String, Object> tabAttributes = ((PageXmlHandler)loadTask.handler).tabsAttrs;
                    List<Map<String, String>> actionList = ((PageXmlHandler)loadTask.handler).actionList;

                    // Only the first action is used. A null or empty list leaves the form unbuilt.
                    if(actionList != null && actionList.size() != 0) {
                        Map<String, String> actionInfo = actionList.get(0);

                        String action = actionInfo.get("name");
                        Bundle args = new Bundle();
                        // The "NewBookQueryItem" action gets a fixed display title; any other
                        // action name is used as the title itself. submitModule, submitMethod and
                        // submitType must each be present, or toString throws.
                        args.putString("title", action.toString().equals("NewBookQueryItem") ? "新到圖書" : action.toString());
                        args.putString("action", actionInfo.get("submitModule").toString() + ":" + actionInfo.get("submitMethod").toString());
                        args.putString("name", actionInfo.get("name").toString());
                        args.putString("submitType", actionInfo.get("submitType").toString());
                        args.putSerializable("tabList", tabList);
                        args.putSerializable("tabListAttributes", tabAttributes);
                        loadArguments(args);

                        AppUtils.setToolbarTitle(getActivity(), "新到圖書", null);
                        buildFormFields();
                    }

                }
            }
        };
        loadTask.listeners.add(callback);
        loadCallback = callback;
        loadTask.execute();
    }

    @Override
    public void onStart(){
        super.onStart();
        // An AsyncTask instance can run only once, so a task cancelled by onStop is replaced with
        // a new one that carries the same callback. On the first start the task has not been
        // cancelled, so nothing is restarted.
        if(loadTask!=null&&loadTask.isCancelled()&&loadCallback!=null){
            loadTask = new DataSyncTask(this.getActivity(), null, queryModule + ":" + queryMethod);
            loadTask.listeners.add(loadCallback);
            loadTask.execute();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 1 in group 0. It is shown in the action bar with its text when there is room.
        MenuItem item = menu.add(0, 1, 0, "確定");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(loadTask!=null&&loadTask.getStatus()!=AsyncTask.Status.FINISHED)
            loadTask.cancel(true);
    }

    @Override
    public void onStop(){
        super.onStop();
        if(loadTask!=null&&loadTask.getStatus()!=AsyncTask.Status.FINISHED)
            loadTask.cancel(true);
    }
}
