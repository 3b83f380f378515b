/*
 * Fetches this device's push messages from a server and lists them. onCreate reads the arguments
 * and creates an empty messages list. onCreateView then fetches at once, or first asks for a login
 * when the arguments require one. fetchMessages posts the stored push token, the OS and the
 * account if any through HttpRequester, and onResult parses the reply or records an error entry
 * before rebuilding the list view from messages.
 */
package app.content;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.account.UserSession;
import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.StringResources;
import app.list.AlternatingRowAdapter;
import app.ui.helpers.HttpRequester;
import app.ui.helpers.ResultListener;

import jaltetix.phone.gip.MainTabActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment implements ResultListener {
    public UserSession userSession;
    public String pageTitle;
    public String needLogin;

    public View rootView;
    /**
     * Each entry is a map with "message", "taskId" and "time", the three keys showList binds. The
     * list is created once in onCreate and is appended to by every result.
     */
    public List<Map<String, Object>> messages;
    public ListView listView;
    public Context context;
    public String defaultMessage;

    public NotificationFragment() {
        String apiUrl = AppUtils.absenceClassApiUrl;
        new ArrayList<Map<String, Object>>();
        // Replaced in onCreate by a string resource, which getString can only read once the
        // fragment is attached.
        defaultMessage = "";
    }

    /**
     * Static entry point that the login callback's thread uses to fetch again after the user
     * confirms.
     */
    public static void reload(NotificationFragment fragment) {
        fragment.fetchMessages();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.checkShowLog("TargetTypeValnoVanStudentClass", "onCreate");
        Bundle arguments = getArguments();

        needLogin = arguments.getString(AppUtils.needLoginKey);
        pageTitle=arguments.getString(AppUtils.textKey);
        userSession = UserSession.getInstance();


        context = this.getActivity();
        defaultMessage = getString(StringResources.gcm_server_receive_message);
        messages = new ArrayList<Map<String, Object>>();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        container.removeAllViews();
        AppUtils.checkShowLog("PushNotification", "onCreateView");

        rootView = inflater.inflate(LayoutRes.absence_class, container, false);

        MainTabActivity.updateTitle(pageTitle);
        // Only the exact string "true" requires a login. A session counts as logged in only when
        // it has both an account and login info.
        if (needLogin != null && needLogin.equals("true")) {
            if (userSession != null && userSession.account != null && userSession.getLoginInfo() != null) {
                AppUtils.checkShowLog("mydebug", "user login OK");
                fetchMessages();
            } else {
                AppUtils.checkShowLog("mydebug", "needs to log in");
                AppUtils.showLoginDialog(getActivity(), new AppUtils.LoginCallback() {
                    @Override
                    public void onConfirm() {
                        // After the login dialog confirms, the fetch is started from a new thread
                        // rather than the UI thread.
                        new Thread() {
                            @Override
                            public void run() {
                                reload(NotificationFragment.this);
                            }
                        }.start();
                    }
                }, false, null);
            }
        } else {
            AppUtils.checkShowLog("mydebug", "does't need to log in");
            fetchMessages();
        }
        return rootView;
    }
    public final void fetchMessages() {
        final HttpRequester messageRequestor = new HttpRequester();
        messageRequestor.listener = this;
        JSONObject params = new JSONObject();

        SharedPreferences preferences = context.getSharedPreferences("MyPreferences", Activity.MODE_PRIVATE);
        // The token defaults to an empty string when none was stored, and it is sent anyway.
        String gcmTokenId = preferences.getString("gcmTokenId", "");
        try {
            params.put("token",  gcmTokenId);
            params.put("OS", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String dupSno = userSession.account;
        if (dupSno != null) {
            try {
                params.put("account", dupSno);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // RequestTask is an inner class, so it is created through the requester instance. The
        // requester's listener was set to this fragment, whose onResult handles the reply.
        HttpRequester.RequestTask requestTask = messageRequestor.new RequestTask(null);
        requestTask.requester = messageRequestor;
        requestTask.execute(defaultMessage, "POST", "JSON", params);
    }

    @Override
    public void onResult(String sender, String methodType, Object jsonObj, Object tag) {
        // A null reply is recorded as an empty-status error entry. Any exception, including a
        // reply that is not a JSONObject, skips rebuilding the list.
        try {
            JSONObject json = (JSONObject) jsonObj;
            if (json != null) {
                parseMessages(json);
            } else {
                addErrorMessage("");
            }
            showList(messages);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }
    public final void parseMessages(JSONObject json) {
        try {
            String success = json.getString("success");
            // Only "YES", in any letter case, counts as success. The "messages" value is itself a
            // JSON string that is parsed again into an array. A JSONException partway through
            // keeps the entries already added.
            if (!success.isEmpty() && success.equalsIgnoreCase("YES")) {
                String messageString = json.getString("messages");
                JSONArray jsonArray = new JSONArray(messageString);
                if (jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject record = (JSONObject) jsonArray.get(i);
                        HashMap<String, Object> messageLog = new HashMap<>();
                        messageLog.put("message", record.getString("message"));
                        // Server messages get an empty taskId, which keeps them apart from the "0"
                        // and "1" error entries.
                        messageLog.put("taskId", "");
                        messageLog.put("time", record.getString("time"));
                        record.getString("message");
                        messages.add(messageLog);
                    }
                }
            } else {
                addErrorMessage(success);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void addErrorMessage(String success) {
        HashMap<String, Object> messageLog = new HashMap<>();
        // Example: "NO" or "false" adds an entry with taskId "0", and an empty status gives taskId
        // "1". Any other value adds an entry holding only the current time.
        if (success.equalsIgnoreCase("NO") || success.equalsIgnoreCase("false")) {
            messageLog.put("message", "推播訊息接收失敗，請檢查相關推播服務");
            messageLog.put("taskId", "0");
        } else if (success.isEmpty()) {
            messageLog.put("message", "推播訊息為空白，請檢查相關推播服務");
            messageLog.put("taskId", "1");
        }
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy年-MM月-dd日  HH:mm:ss");
        messageLog.put("time", simpleDate.format(new Date()));
        messages.add(messageLog);
    }
    public final void showList(List<Map<String, Object>> mapList) {
        listView = (ListView) rootView.findViewById(IdRes.absence_class_listview);
        String[] from = new String[]{"taskId", "time", "message"};
        // from and to are matched by position: taskId, time and message fill the three row views
        // in that order.
        int[] to = new int[]{IdRes.semaster, IdRes.classsName, IdRes.date_and_section};
        AlternatingRowAdapter mAdapter = new AlternatingRowAdapter(context, mapList, LayoutRes.absenceclass_simpleadapter, from, to);
        listView.setAdapter(mAdapter);
    }
}
