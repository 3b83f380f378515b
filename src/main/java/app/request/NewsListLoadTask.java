/*
 * Fetches a news list from a fixed action on the data-source URL, parses it with XmlRowHandler
 * into newsList, and shows a progress dialog while it runs. onPostExecute dismisses the dialog,
 * then calls every listener for HTTP 200, or clears them and shows a service error otherwise.
 */
package app.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.common.AppUtils;
import app.common.StringResources;
import app.aldavio.ui.NewsItem;
import app.aldavio.ui.XmlRowHandler;
import app.ui.helpers.PinnedHttpClient;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class NewsListLoadTask extends AsyncTask<Void, Void, Boolean>
{
    public WeakReference<Context> contextRef;
    public List<SyncCallback> listeners = null;

    public String url;
    public int statusCode;

    public List<NewsItem> newsList;

    public ProgressDialog progressDialog;

    public NewsListLoadTask(Context ctx)
    {
        super();
        this.contextRef = new WeakReference<Context>(ctx);

        // Fixed at construction with literal id and pw values rather than the session's
        // credentials.
        this.url = AppUtils.dataSourceUrl
                + "ReaderInfoModel:GIPNewsLP"
                + "&id=" + "YOUR_ID"
                + "&pw=" + "YOUR_PASSWORD";

        this.listeners = new ArrayList<SyncCallback>();
        this.newsList = new ArrayList<NewsItem>();

        // Created in the constructor, so the task must be built on the main thread with a context
        // that can show dialogs.
        this.progressDialog = new ProgressDialog(contextRef.get());
    }

    @Override
    public void onPreExecute()
    {
        String tmpStr2 = this.contextRef.get().getString(StringResources.common_processing);
        this.progressDialog.setTitle(StringResources.common_wait);
        this.progressDialog.setMessage(tmpStr2);

        if (this.progressDialog != null)
        {
            this.progressDialog.show();
        }
    }

    public Boolean doInBackground(Void... params)
    {
        // There is no network check, unlike the sync tasks; any failure of the request or parse
        // returns false.
        try
        {
            PinnedHttpClient phc = new PinnedHttpClient();
            InputStream is = phc.sendRequest(contextRef.get(), this.url);
            this.statusCode = phc.responseCode;

            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            XmlRowHandler handler = new XmlRowHandler();

            InputSource inputSource = new InputSource(is);
            inputSource.setEncoding("UTF-8");
            parser.parse(inputSource, handler);

            is.close();
            // newsList is replaced by the handler's list only on success, so after a failure it is
            // still the empty list made in the constructor.
            this.newsList = handler.items;

            int row_count = this.newsList.size();

        } catch (Exception ex)
        {
            AppUtils.checkShowLog("de", "GetNQULibraryNewsListTask exception..." + ex.toString());
            return false;
        }

        return true;
    }

    @Override
    public void onPostExecute(Boolean result)
    {
        // Dismissed before the result is handled, on success and failure alike.
        if (this.progressDialog != null)
        {
            this.progressDialog.dismiss();
        }

        // On false, statusCode is whatever the request set, or 0 if no response was read.
        if (result)
        {
            if (this.statusCode == 200)
            {

                for (SyncCallback callBack : this.listeners)
                {
                    callBack.onSuccess();
                }
            } else
            {
                this.listeners.clear();
                AppUtils.showServiceError(this.statusCode);
            }

        } else
        {
            this.listeners.clear();
            AppUtils.showServiceError(this.statusCode);
        }
    }
}
