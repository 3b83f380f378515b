/*
 * Fetches library news published since a given begin date while a progress dialog is shown. The
 * dialog is configured in the constructor, shown in onPreExecute and dismissed in onPostExecute
 * whatever the outcome. doInBackground requests the URL, records the status and parses the rows
 * with XmlRowHandler into newsList. Listeners are notified only for a parsed 200 response;
 * otherwise a service error for the status code is shown and they are cleared.
 */
package app.aldavio.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.common.AppUtils;
import app.common.StringResources;
import app.request.SyncCallback;
import app.ui.helpers.PinnedHttpClient;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class LibraryNewsListTask extends AsyncTask<Void, Integer, Boolean> {
	
	public WeakReference<Context> contextRef;
	
	public List<SyncCallback> listeners;
	
	public List<NewsItem> newsList;
	
	public String url;
	
	public ProgressDialog progressDialog;
	
	public int statusCode;
	
	public LibraryNewsListTask(Context context, String beginDate) {
		super();
		
		contextRef = new WeakReference<Context>(context);
		listeners = new ArrayList<SyncCallback>();
		newsList = new ArrayList<NewsItem>();
		
		// beginDate is appended exactly as the caller passes it.
		url = AppUtils.dataSourceUrl
				+ "LBSInfolModel:TPLibraryNewsList&parameter=beginDate:"
				+ beginDate;
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(StringResources.common_wait);
		progressDialog.setMessage(context
				.getString(StringResources.common_processing));
	}
	
	@Override
	public Boolean doInBackground(Void... params) {
		try {
			PinnedHttpClient client = new PinnedHttpClient();
			InputStream inputStream = client.sendRequest(contextRef.get(), url);
			// If sendRequest throws, statusCode stays 0, and that value is what the error report
			// shows.
			statusCode = client.responseCode;
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XmlRowHandler handler = new XmlRowHandler();
			InputSource source = new InputSource(inputStream);
			source.setEncoding("UTF-8");
			
			parser.parse(source, handler);
			inputStream.close();
			
			// The list created in the constructor is replaced by the handler's list.
			newsList = handler.items;
			newsList.size();
		} catch (Exception e) {
			AppUtils.checkShowLog("de", "GetLibraryNewsListTask exception..." + e.toString());
			return false;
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
				AppUtils.showServiceError(statusCode);
			}
		} else {
			listeners.clear();
			AppUtils.showServiceError(statusCode);
		}
	}
	
	@Override
	public void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}
}
