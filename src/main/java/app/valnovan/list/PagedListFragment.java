/*
 * Base class for list fragments that page through server data and run one-off server actions.
 * Subclasses implement reloadData. The touch listener changes currentPage and the loading flags
 * before calling it, so reloadData must read those fields to fetch the right page. performAction
 * runs a ProfileSyncTask, reports its status in a dialog and reloads on confirm; onStop and
 * onDestroy cancel that task if it is still running. Permission requests go through
 * permissionHelper and report a single granted-or-denied result to permissionCallback.
 */
package app.valnovan.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import app.common.AppUtils;
import app.common.StringResources;
import app.library.parser.StatusHandler;
import app.request.ProfileSyncTask;
import app.request.SyncCallback;
import app.ui.helpers.PermissionHelper;

import app.account.UserSession;

import java.util.Map;

public abstract class PagedListFragment extends Fragment {

    public View contentView;
    public ProfileSyncTask actionTask;
    public int currentPage = 1;      //first page, for paged support
    /**
     * Parsed from a string resource in onCreate. The resource must hold a valid integer, or
     * parseInt throws.
     */
    public int pageSize;             //data count per page
    /**
     * The total number of rows on the server, set by subclasses. The next-page check compares
     * against it.
     */
    public int totalCount;
    public boolean pageLoading = false;     //for loading data from server
    /**
     * True when the pending reload goes back a page, and false when it goes forward.
     */
    public boolean loadingPrevious = false;
    public PermissionHelper permissionHelper;
    public PermissionHelper.PermissionCallback permissionCallback;

    public abstract void reloadData();

    /**
     * Paging is driven by vertical swipes longer than 200 pixels, measured from the last
     * ACTION_DOWN, not by scroll position alone. The listener returns false on every path, so the
     * ListView still scrolls normally.
     */
    public View.OnTouchListener scrollListener = new View.OnTouchListener() {
        float touchStartY = 0f;
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            //在debug模式下不作讀取下一頁的動作
            if(AppUtils.debugMode){
                return false;
            }

            ListView listview = (ListView) view;

            // The finger moved up by more than 200 pixels, which asks for the next page. This is
            // honoured only when the last row is visible.
            if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < touchStartY - 200) {

                if (listview.getAdapter().getCount() == (listview.getLastVisiblePosition()+1)) {
                    // Rows seen so far are the full pages before this one plus the rows in the
                    // adapter. For example, with pageSize 20, currentPage 2, 20 rows shown and
                    // totalCount 55, the count is 40, which is below 55, so page 3 loads. With
                    // totalCount 40 the two values are equal, and only a log line is written.
                    if (((currentPage - 1) * pageSize + listview.getAdapter().getCount()) < totalCount) {
                        AppUtils.checkShowLog("de", "need to load next data");
                        currentPage++;
                        pageLoading = true;
                        loadingPrevious = false;
                        reloadData();
                    } else if (totalCount == (((currentPage - 1) * pageSize + listview.getAdapter().getCount()))) {
                        AppUtils.checkShowLog("de", "no next data");
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && event.getY() - 200 > touchStartY) {

                // The finger moved down by more than 200 pixels. This goes back a page, but only
                // from the top row and never below page 1.
                if ((listview.getFirstVisiblePosition()) == 0 && currentPage > 1) {
                    AppUtils.checkShowLog("de", "need to load before data");
                    currentPage--;
                    pageLoading = true;
                    loadingPrevious = true;
                    reloadData();
                }

            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Stored in the listener so the next ACTION_UP can measure the swipe distance.
                touchStartY = event.getY();
            }

            return false;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        AppUtils.setActionBarSubtitle(this.getActivity(), null);

        pageSize = Integer.parseInt(this.getString(StringResources.pagesize));
        permissionHelper = new PermissionHelper(getActivity(), this);

    }

    /**
     * Does nothing for a null or empty URL. Each call replaces actionTask with a new task, so
     * onStop and onDestroy can cancel only the latest one.
     */
    public void performAction(String url, final String title) {
        if(url!=null&&url.length()!=0) {
            AppUtils.checkShowLog("de", "DO ACTION, actionUrl = "+url);
            actionTask = new ProfileSyncTask(this.getActivity(), UserSession.getInstance(), url, title);
            SyncCallback callback = new SyncCallback() {
                public void onSuccess() {
                    // Starts as the generic failure text and stays that way unless the task
                    // succeeded and the handler reports status "success" or "fail". Any other
                    // status, or a failed task, shows the generic text with type "normal".
                    String message = getResources().getText(StringResources.common_faild).toString();
                    String type = "normal";
                    if(actionTask.succeeded && actionTask.handler != null &&
                            (((StatusHandler) actionTask.handler).status.equals("success")||
                                    (((StatusHandler) actionTask.handler).status.equals("fail")))) {
                        message = ((StatusHandler) actionTask.handler).message;
                        type = ((StatusHandler) actionTask.handler).messageType;
                    }
                    // An "error" message type, matched in any case, is shown in red through
                    // Html.fromHtml, so the message is interpreted as HTML on that path.
                    if (type.equalsIgnoreCase("error")) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(title)
                                .setCancelable(false)
                                .setMessage(Html.fromHtml("<font color='#FF0000'>"+ message + "</font>"))
                                .setPositiveButton(StringResources.common_confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Both kinds of dialog reload the list after the
                                                // user confirms, whatever the outcome.
                                                reloadData();
                                            }
                                        }).show();
                    }
                    else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(title)
                                .setCancelable(false)
                                .setMessage(message)
                                .setPositiveButton(StringResources.common_confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                reloadData();
                                            }
                                        }).show();
                    }
                }
            };
            actionTask.listeners.add(callback);
            actionTask.execute();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(actionTask!=null&&actionTask.getStatus()!= AsyncTask.Status.FINISHED) {
            actionTask.cancel(true);
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        // The task is cancelled here as well as in onDestroy, so an action left running when the
        // fragment stops is not kept alive until destroy.
        if(actionTask!=null&&actionTask.getStatus()!= AsyncTask.Status.FINISHED) {
            actionTask.cancel(true);
        }
    }

    /**
     * AndroidX权限请求启动器
     */
    public ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissions -> {
                // Registered in a field initializer because AndroidX requires registration before
                // the fragment is created. The result is true only when every permission in the
                // map was granted. An empty map also counts as granted.
                boolean allGranted = true;
                for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
                    String permission = entry.getKey();
                    boolean isGranted = entry.getValue();
                    if (!isGranted) {
                        allGranted = false;
                    }
                }

                if (allGranted) {
                    // When no permissionCallback is set, the result is dropped.
                    if (permissionCallback != null) {
                        permissionCallback.onResult(true);
                    }
                } else {
                    if (permissionCallback != null) {
                        permissionCallback.onResult(false);
                    }
                }
            });

    /**
     * 请求权限（AndroidX方式）
     *
     * @param perms 要请求的权限列表
     */
    public void requestPermissions(String[] perms) {
        // Before Android 6.0, permissions are granted at install time, so success is reported at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permissions that are already held skip the system prompt and report success straight
            // away.
            if (permissionHelper.hasPermissions(perms)) {
                if (permissionCallback != null) {
                    permissionCallback.onResult(true);
                }
            } else {
                if (permissionHelper.shouldShowRationale(perms)) {
                    permissionLauncher.launch(perms);
                } else {
                    permissionLauncher.launch(perms);
                }
            }
        } else {
            if (permissionCallback != null) {
                permissionCallback.onResult(true);
            }
        }
    }
}
