/*
 * Downloads one image URL off the main thread and decodes it into bitmap, retrying up to three
 * times while decoding yields nothing. The result is true only when a bitmap was decoded.
 * onPostExecute then calls the listeners if the last attempt's HTTP status was 200, and otherwise
 * shows a service error.
 */
package app.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import app.common.AppUtils;
import app.ui.helpers.PinnedHttpClient;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageLoadTask extends AsyncTask<Void, Integer, Boolean> {
    public WeakReference<Context> contextRef;
    public String url;
    public int statusCode;
    public List<SyncCallback> listeners;
    /**
     * Stays null until a decode succeeds.
     */
    public Bitmap bitmap;

    public ImageLoadTask(Context ctx, String tmpUrl) {
        super();
        this.contextRef = new WeakReference<Context>(ctx);
        this.listeners = new ArrayList<SyncCallback>();
        this.url = tmpUrl;
        AppUtils.checkShowLog("de", "url=" + this.url);
    }

    public Boolean doInBackground(Void... params) {
        // A null URL or no network skips the loop, so the task returns false with statusCode 0.
        if (this.url != null && AppUtils.isNetworkAvailable(this.contextRef.get())) {
            // up to three attempts until an image is decoded
            int requestCount = 0;
            while (requestCount < 3 && this.bitmap == null) {
                AppUtils.checkShowLog("de", "get image..." + requestCount);
                try {
                    PinnedHttpClient phc = new PinnedHttpClient();
                    InputStream is = phc.sendRequest(this.contextRef.get(), this.url);
                    this.statusCode = phc.responseCode;
                    // decodeStream returns null for data it cannot decode, which keeps the loop
                    // running for another attempt.
                    this.bitmap = BitmapFactory.decodeStream(is);
                } catch (Exception ex) {
                    AppUtils.checkShowLog("de", "LoadImgSynchronizeTask exception..." + ex.toString());
                }

                // Counted even after an exception, so at most three requests are made.
                requestCount++;
            }
        }
        return this.bitmap != null;
    }

    @Override
    public void onProgressUpdate(Integer... values) {

    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onPostExecute(Boolean result) {
        if (!this.isCancelled()) {
            if (result) {
                // A decoded image with a non-200 status is still treated as a failure and clears
                // the listeners.
                if (this.statusCode == 200) {
                    for (SyncCallback callBack : this.listeners) {
                        callBack.onSuccess();
                    }
                } else {
                    this.listeners.clear();
                    AppUtils.showServiceError(this.statusCode);
                }

            } else {
                this.listeners.clear();
                AppUtils.showServiceError(this.statusCode);
            }
        }
    }
}
