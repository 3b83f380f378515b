/*
 * Sends one HTTP request on an AsyncTask and passes the parsed reply, or null, to the owning
 * requester's listener. A caller makes a RequestTask with a tag, sets its requester field and
 * executes it. url and method are copied from the params in the background and read back in
 * onPostExecute.
 */
package app.ui.helpers;

import android.os.AsyncTask;

import app.common.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;

/**
 * Runs one request in the background and hands the parsed reply to listener on the main thread.
 * RequestTask.execute(url, "GET"|"POST", "XML"|"JSON"[, JSON body]).
 */
public class HttpRequester {

    public ResultListener listener;

    public class RequestTask extends AsyncTask<Object, Void, Object> {

        public HttpRequester requester;
        public Object tag;
        public String url;
        public String method;

        public RequestTask(Object tag) {
            this.tag = tag;
        }

        @Override
        protected Object doInBackground(Object... params) {
            url = (String) params[0];
            method = (String) params[1];
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod(method);
                // A fourth parameter means there is a body: it is sent as UTF-8 JSON, and output
                // must be enabled before the stream is opened.
                if (params.length > 3) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(params[3].toString().getBytes("UTF-8"));
                    out.close();
                }
                InputStream in = conn.getInputStream();
                Object result;
                if ("XML".equals(params[2])) {
                    result = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                } else {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        body.write(buffer, 0, count);
                    }
                    result = new JSONObject(body.toString("UTF-8"));
                }
                in.close();
                return result;
            } catch (Exception e) {
                AppUtils.checkShowLog("HttpRequester", e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // requester must be set before execute, because the reply is delivered through its
            // listener.
            requester.listener.onResult(url, method, result, tag);
        }
    }
}
