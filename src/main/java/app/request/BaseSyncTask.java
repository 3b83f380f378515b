/*
 * Runs one XML request off the main thread. The constructor builds the URL from the data-source
 * address, the action and optional session credentials, and a subclass's createHandler supplies
 * the SAX handler that consumes the response. doInBackground fetches through PinnedHttpClient and
 * parses into that handler. onPostExecute then either calls every registered SyncCallback or shows
 * a service error. The MainTabActivity loading flag is raised in the constructor and in
 * onPreExecute, and lowered when offline or after execution.
 */
package app.request;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebSettings;

import app.account.UserSession;
import app.common.AppUtils;
import app.common.StringResources;
import app.ui.helpers.PinnedHttpClient;

import jaltetix.phone.gip.MainTabActivity;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseSyncTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Set only after the response has been fully parsed; any earlier failure leaves it false.
     */
    public boolean succeeded;
    /**
     * Cleared once the offline toast has been shown, so onPostExecute does not add a service error
     * on top of it.
     */
    public boolean showErrors;
    public WeakReference<Context> contextRef;
    public String url;
    public DefaultHandler handler;
    public ArrayList<SyncCallback> listeners;
    public int statusCode; // http status code

    public BaseSyncTask(Context context, UserSession userSession, String action) {
        this.succeeded = false;
        this.showErrors = true;
        this.contextRef = new WeakReference<Context>(context);
        this.listeners = new ArrayList<SyncCallback>();
        if (userSession != null && userSession.account != null) {
            // Credentials are URL-encoded, so an account "a b" is sent as id=a+b; without a
            // session or account, the action is appended on its own.
            this.url = AppUtils.dataSourceUrl + action + "&id=" + encodeParam(userSession.account) + "&pw=" + encodeParam(userSession.getPassword());
        } else {
            this.url = AppUtils.dataSourceUrl + action;
        }

        // Runs before any subclass constructor body, so implementations may only assign handler
        // and must not rely on subclass fields.
        this.createHandler();
        AppUtils.checkShowLog("de ValnovanSynchronizeTask action", "action=" + action);
        AppUtils.checkShowLog("ValnovanSynchronizeTask", "request=" + AppUtils.dataSourceUrl + action);

        if (contextRef.get() instanceof MainTabActivity)
            MainTabActivity.setLoading(true);
    }

    public void addListener(SyncCallback listener) {
        this.listeners.add(listener);
    }

    /**
     * Returns null for null input; if UTF-8 were unsupported, the value would be returned
     * unencoded.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public abstract void createHandler();

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    @Override
    public void onPreExecute() {
        if (contextRef.get() instanceof MainTabActivity)
            MainTabActivity.setLoading(true);
    }

    @Override
    public Boolean doInBackground(Void... params) {
        // A subclass whose createHandler left handler null fails here, before any request is made.
        if (this.handler == null) {
            throw new NullPointerException("handler is null in ValnovanSynchronizeTask");
        }

        // When offline, no request is made. Progress 0 tells the main thread to show the toast,
        // and true is still returned with statusCode left at 0. onPostExecute therefore clears the
        // listeners and, with showErrors now false, shows nothing more.
        if (AppUtils.isNetworkAvailable(this.contextRef.get())) {
            try {
                PinnedHttpClient phc = new PinnedHttpClient();
                phc.timeoutMillis = 30000;   // set 30 sec
                phc.headers.put("User-Agent", this.getUserAgent());
                InputStream is = phc.sendRequest(this.contextRef.get(), this.url);
                this.statusCode = phc.responseCode;

                SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
                InputSource inputSource = new InputSource(is);
                inputSource.setEncoding("UTF-8");
                // Parsed data stays inside the handler instance; nothing is copied out here.
                parser.parse(inputSource, this.handler);

                this.succeeded = true;
                is.close();
            } catch (Exception ex) {
                AppUtils.checkShowLog("de", "ValnovanSynchronizeTask exception..." + ex.getMessage());
                return false;
            }
        }
        else
        {
            this.publishProgress(0);
        }

        return true;
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        // 0 is the only code published, and it means there is no network.
        if (values[0] == 0) {
            AppUtils.showToast(this.contextRef.get().getResources().getText(StringResources.common_networkDisconnectkMsg).toString());
            this.showErrors = false;

            if (contextRef.get() instanceof MainTabActivity)
                MainTabActivity.setLoading(false);
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        // Cleared before anything else, so the loading state is hidden on error paths too.
        if (contextRef.get() instanceof MainTabActivity)
            MainTabActivity.setLoading(false);

        if (this.isCancelled())
            return;

        if (result) {
            // Listeners fire only for HTTP 200. Any other code, including 0 when no response was
            // read, clears them and reports the code.
            if (this.statusCode == 200) {
                for (SyncCallback callBack : this.listeners) {
                    callBack.onSuccess();
                }
            } else {
                this.listeners.clear();
                if (this.showErrors) {
                    AppUtils.showServiceError(this.statusCode);
                }
            }

        } else {
            this.listeners.clear();
            if (this.showErrors) {
                AppUtils.showServiceError(this.statusCode);
            }
        }
    }

    /**
     * Uses the WebView default user agent on API 17 and above, and falls back to the http.agent
     * system property if that throws or on older APIs.
     */
    public String getUserAgent() {
        String userAgent;
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(this.contextRef.get());
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }

        // escape characters outside printable ASCII
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c > 0x1F && c < 0x7F) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }

        return sb.toString();
    }
}
