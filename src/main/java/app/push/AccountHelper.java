/*
 * Keeps a device's push token registered with a remote server over HTTP POST and sends which
 * notification nodes the user picked. The token lives under "gcmTokenId" in the "MyPreferences"
 * shared preferences: register writes it, init, sendNodes and associateUser read it, and
 * unregister takes it as an argument. register, associateUser and unregister all post through
 * postToServer, which builds the form fields and sets the RegistrationStore flag from the reply.
 * register retries on I/O failure and falls back to sendNodes. init and sendNodes start background
 * threads, while the other methods block the calling thread.
 */
package app.push;

import android.content.Context;
import android.content.SharedPreferences;

import app.gcm.RegistrationStore;
import app.util.StringUtils;

import app.common.AppUtils;
import app.common.StringResources;
import app.model2.LocalizedItem;
import app.ui.helpers.AppState;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class AccountHelper {
    /**
     * Replaced by a fresh map on every register and associateUser call, which then pass it to
     * postToServer.
     */
    public static Map<String, String> params;
    /**
     * Supplies the random starting delay for register's retries.
     */
    public static final Random random = new Random();

    /**
     * At start-up, sends the stored push token again when the server has not recorded it yet.
     */
    public static void init(final Context context) {
        final String regId = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("gcmTokenId", "");
        // An empty stored token means there is nothing to resend, and a token the store already
        // marks as registered is skipped.
        if (regId.length() > 0 && !RegistrationStore.isRegistered(context)) {
            // register sleeps and makes blocking HTTP calls, so it runs off the caller's thread,
            // and its result is dropped.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    register(context, regId);
                }
            }).start();
        }
    }

    public static void sendNodes(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        String notificationNodes = "";
        String deviceToken = prefs.getString("gcmTokenId", "");
        // No request is made without a stored token, since the token is sent as the deviceToken
        // field.
        if (deviceToken.length() == 0) {
            return;
        }
        // AppState.init(context) runs before settingItems is read; a null or empty list ends the
        // method without a request.
        AppState.init(context);
        if (AppState.settingItems != null && AppState.settingItems.size() > 0) {
            int locatedItemsCount = AppState.settingItems.size();
            for (int itemIndex = 0; itemIndex < locatedItemsCount; itemIndex++) {
                LocalizedItem item = AppState.settingItems.get(itemIndex);
                // Only the first item named "notification_nodes" is used; the return after its
                // thread starts ends the search.
                if (item.name.equals("notification_nodes")) {
                    int sectionsCount = item.sections.size();
                    for (int i = 0; i < sectionsCount; i++) {
                        // Titles of collapsed sections are joined with commas: sections A
                        // (collapsed), B (not) and C (collapsed) give "A,C".
                        if (item.sections.get(i).collapsed) {
                            if (notificationNodes.length() > 0) {
                                // The comma is added only once the string already holds a title,
                                // so the result never starts with a comma.
                                notificationNodes = StringUtils.concat(notificationNodes, ",");
                            }
                            notificationNodes = StringUtils.newBuilder(notificationNodes).append(item.sections.get(i).title).toString();
                        }
                    }
                    // The map is sent even when no section is collapsed, with "nodes" as an empty
                    // string.
                    Map<String, String> params2 = new HashMap<>();
                    params2.put("deviceToken", deviceToken);
                    params2.put("nodes", notificationNodes);
                    String registerUrl = context.getResources().getString(StringResources.register_favorite_nodes_url);
                    try {
                        final String url = registerUrl;
                        final Map<String, String> params = params2;
                        // Posts the selected nodes in the background; "nodes" is sent as one "nodes[]" field per id
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    new URL(url);
                                } catch (MalformedURLException e) {
                                }
                                HttpPost httpPost = new HttpPost(url);
                                BasicHttpParams httpParams = new BasicHttpParams();
                                // Both the connect wait and the socket read wait are capped at
                                // 5000 ms.
                                HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                                HttpConnectionParams.setSoTimeout(httpParams, 5000);
                                DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParams);
                                try {
                                    List<NameValuePair> list = new ArrayList<>();
                                    Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();

                                    while (it.hasNext()) {
                                        Map.Entry<String, String> pairs = it.next();
                                        if (pairs.getKey().equals("nodes")) {
                                            String strIds = pairs.getValue();
                                            // An empty "nodes" value still splits into one empty
                                            // string, so one empty nodes[] field is sent; "A,C"
                                            // gives two fields.
                                            String[] arrayIds = strIds.split(",");
                                            for (int i = 0; i < arrayIds.length; i++) {
                                                list.add(new BasicNameValuePair("nodes[]", arrayIds[i]));
                                            }
                                        } else {
                                            list.add(new BasicNameValuePair(pairs.getKey(), pairs.getValue()));
                                        }
                                    }
                                    httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
                                    HttpResponse execute = defaultHttpClient.execute(httpPost);
                                    if (execute.getStatusLine().getStatusCode() == 200) {
                                        EntityUtils.toString(execute.getEntity());
                                    }
                                } catch (IOException e2) {
                                    e2.getLocalizedMessage();
                                }
                            }
                        }).start();
                    } catch (NumberFormatException e) {
                    }
                    return;
                }
            }
        }
    }

    public static boolean associateUser(Context context, String id) {
        // Posts to the same base server url as register; only the userId field differs from a
        // registration post.
        String serverUrl = AppUtils.gcmServerUrl;
        boolean status = false;
        String deviceToken = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("gcmTokenId", "");
        params = new HashMap();
        // Without a stored token, no request is made and false is returned, though params has
        // still been replaced with an empty map.
        if (deviceToken.length() > 0) {
            params.put("regId", deviceToken);
            params.put("userId", id);
            try {
                // An I/O failure is printed and reported as false; postToServer has already marked
                // the device unregistered by then.
                status = postToServer(context, serverUrl, params).booleanValue();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    public static void unregister(Context context, String regId) {
        String serverUrl = StringUtils.appendAll(new StringBuilder(), AppUtils.gcmServerUrl, "/unregister");
        Map<String, String> params = new HashMap();
        params.put("regId", regId);
        try {
            // The post's result is not checked. Whenever the post returns without throwing, the
            // next line clears the registered flag, even after an "OK" reply has set it.
            postToServer(context, serverUrl, params);
            RegistrationStore.setRegistered(context, false);
            context.getString(StringResources.server_unregistered);
        } catch (IOException e) {
            context.getString(StringResources.server_unregister_error, new Object[]{e.getMessage()});
        }
    }

    public static boolean register(Context context, String regId) {
        String serverUrl = AppUtils.gcmServerUrl;
        SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The token is committed synchronously before any network call, so init and sendNodes can
        // read it even if every post fails.
        editor.putString("gcmTokenId", regId);
        editor.commit();
        params = new HashMap();
        params.put("regId", regId);
        AppUtils.pushRegistrationId = regId;
        // The first wait is 2000–2999 ms and doubles after each failure: a draw of 500 gives waits
        // of 2500, 5000, 10000 and 20000 ms.
        long backoff = ((long) random.nextInt(1000)) + 2000;
        int i = 1;
        // Up to five attempts, with at most four sleeps between them.
        while (i <= 5) {
            try {
                // Only an IOException leads to a retry; a false result, such as a non-200 reply,
                // is returned at once. The IllegalArgumentException for a malformed url is not
                // caught and leaves register.
                boolean postToServer = postToServer(context, serverUrl, params).booleanValue();
                context.getString(StringResources.server_registered);
                return postToServer;
            } catch (IOException e) {
                // After the fifth failure the loop ends without sleeping again.
                if (i == 5) {
                    break;
                }
                try {
                    Thread.sleep(backoff);
                    backoff *= 2;
                    i++;
                } catch (InterruptedException e2) {
                    // Restores the interrupt flag for the caller and gives up with false, skipping
                    // sendNodes.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        context.getString(StringResources.server_register_error, new Object[]{Integer.valueOf(5)});
        // After all five attempts fail, the selected nodes are still posted, on sendNodes' own
        // thread.
        sendNodes(context);
        return false;
    }

    /**
     * Returns true only for a 200 response whose body is exactly "OK" or contains "success":"YES",
     * and records the registered state to match. Every other response or protocol failure records
     * the device as unregistered and returns false; other I/O failures record it and are rethrown.
     * A malformed url throws
     * IllegalArgumentException instead.
     */
    public static Boolean postToServer(Context context, String serverUrl, Map<String, String> params) throws IOException {
        URL url;
        try {
            url = new URL(serverUrl);
        } catch (MalformedURLException e) {
            // A malformed url becomes an unchecked IllegalArgumentException, which neither
            // register nor associateUser catches.
            throw new IllegalArgumentException(StringUtils.concat("invalid url: ", serverUrl));
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = (Map.Entry) iterator.next();
            if (param.getKey().equals("regId")) {
                bodyBuilder.append("token").append('=').append(param.getValue());
            }
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String postingMessage = "Posting '" + bodyBuilder.toString() + "' to " + url;
        HttpPost httpPost = new HttpPost(serverUrl);
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        List<NameValuePair> formParams = new ArrayList();
        // register's map has no userId, so a registration sends userId as an empty string.
        String uId = params.get("userId");
        if (uId != null) {
            formParams.add(new BasicNameValuePair("userId", uId));
        } else {
            formParams.add(new BasicNameValuePair("userId", ""));
        }
        formParams.add(new BasicNameValuePair("OS", "Android"));
        formParams.add(new BasicNameValuePair("app_id", "1"));
        formParams.add(new BasicNameValuePair("AppId", context.getString(StringResources.gcm_application_id)));
        // The same regId value is sent under both deviceToken and token.
        formParams.add(new BasicNameValuePair("deviceToken", params.get("regId")));
        formParams.add(new BasicNameValuePair("token", params.get("regId")));
        formParams.toString();
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // A non-200 status returns false here, before any RegistrationStore call, so the
            // stored flag keeps its previous value.
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                return Boolean.valueOf(false);
            }
            String entityStr = EntityUtils.toString(httpResponse.getEntity());
            // The body must be exactly "OK", while a JSON-style reply only needs to contain
            // "success":"YES" somewhere.
            if (entityStr.equals("OK")) {
                RegistrationStore.setRegistered(context, true);
                return Boolean.valueOf(true);
            } else if (entityStr.indexOf("\"success\":\"YES\"") >= 0) {
                RegistrationStore.setRegistered(context, true);
                return Boolean.valueOf(true);
            } else {
                RegistrationStore.setRegistered(context, false);
                return Boolean.valueOf(false);
            }
        } catch (ClientProtocolException e2) {
            RegistrationStore.setRegistered(context, false);
            return Boolean.valueOf(false);
        } catch (IOException e3) {
            RegistrationStore.setRegistered(context, false);
            throw e3;
        } catch (Exception e4) {
            RegistrationStore.setRegistered(context, false);
            e4.printStackTrace();
            return Boolean.valueOf(false);
        }
    }

}
