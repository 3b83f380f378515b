/*
 * Fetches the news list for one branch while a progress dialog is shown. onPreExecute shows the
 * dialog, and doInBackground checks connectivity, then requests the URL and parses the rows with
 * XmlRowHandler into newsItems. onPostExecute dismisses the dialog and either notifies the
 * listeners or clears them and reports the status. Without a network, a progress value of 0 shows
 * a toast and turns off error reporting. The following onPostExecute sees a true result with
 * status 0, so it clears the listeners without a service error.
 */
package app.aldavio.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.common.AppUtils;
import app.common.StringResources;
import app.request.SyncCallback;
import app.ui.helpers.PinnedHttpClient;

import jaltetix.phone.gip.MainTabActivity;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class AldaVioNewsTask extends AsyncTask<Void, Integer, Boolean> {
	
	public WeakReference<Context> contextRef;
	
	public List<SyncCallback> listeners;
	
	public List<NewsItem> newsItems;
	
	public String url;
	
	public ProgressDialog progressDialog;
	
	public boolean showErrors = true;
	
	public int statusCode;
	
	public AldaVioNewsTask(Context context, String aldavioId) {
		super();
		
		contextRef = new WeakReference<Context>(context);
		listeners = new ArrayList<SyncCallback>();
		newsItems = new ArrayList<NewsItem>();
		
		// The branch id is appended as given, and ksFlag:Y is sent with every request.
		url = AppUtils.dataSourceUrl
				+ "LBSInfolModel:TPLibraryNewsList&parameter=ksFlag:Y&parameter=aldavioId:"
				+ aldavioId;
		
		// Built here, but its title and message are set only in onPreExecute.
		progressDialog = new ProgressDialog(contextRef.get());
	}
	
	@Override
	public Boolean doInBackground(Void... params) {
		if (AppUtils.isNetworkAvailable(contextRef.get())) {
			try {
				PinnedHttpClient client = new PinnedHttpClient();
				InputStream inputStream = client.sendRequest(contextRef.get(), url);
				statusCode = client.responseCode;

				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XmlRowHandler handler = new XmlRowHandler();
				InputSource source = new InputSource(inputStream);
				source.setEncoding("UTF-8");

				parser.parse(source, handler);
				inputStream.close();

				newsItems = handler.items;
				newsItems.size();
			} catch (Exception e) {
				AppUtils.checkShowLog("de", "AldaVioInfoSynchronizeTask exception..." + e.toString());
				return false;
			}
		} else {
			// No request is made, and statusCode stays 0, so the true result still takes the
			// non-200 branch in onPostExecute.
			publishProgress(0);
		}
		return true;
	}
	
	@Override
	public void onPostExecute(Boolean result) {
		if(progressDialog != null)
			progressDialog.dismiss();
		if (result == true) {
			if (statusCode == 200) {
				for (SyncCallback synchronizeCallback : listeners) {
					synchronizeCallback.onSuccess();
				}
			} else {
				listeners.clear();
				// showErrors is false only after the no-network progress update, which reaches the
				// main thread before onPostExecute.
				if (showErrors)
					AppUtils.showServiceError(statusCode);
			}
		}else{
			listeners.clear();
			if (showErrors)
				AppUtils.showServiceError(statusCode);
		}
	}
	
	@Override
	public void onPreExecute() {
		progressDialog.setTitle(StringResources.common_wait);
		progressDialog.setMessage(contextRef.get().getString(
				StringResources.common_processing));
		if (progressDialog != null) {
			progressDialog.show();
		}
	}
	
	@Override
	public void onProgressUpdate(Integer... values) {
		// 0 signals that no network connection was available
		if (values[0] == 0) {
			String message = contextRef.get().getResources().getText(StringResources.common_networkDisconnectkMsg).toString();
			AppUtils.showToast(message);
			showErrors = false;
			
			// Only the tabbed main screen has a loading state to clear.
			if (contextRef.get() instanceof MainTabActivity) {
				MainTabActivity.setLoading(false);
			}
		}
	}
}
