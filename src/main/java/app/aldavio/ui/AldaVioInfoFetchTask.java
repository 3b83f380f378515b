/*
 * Downloads the full branch list in the background and parses it with AldaVioInfoHandler.
 * doInBackground records the HTTP status, then copies the parsed branches into items and the Root
 * status into status. onPostExecute calls each listener's onSuccess only when parsing succeeded
 * and the status was 200; otherwise it drops all listeners without any message. Listeners must be
 * added before execute, and items stays null until a parse succeeds.
 */
package app.aldavio.ui;

import android.content.Context;
import android.os.AsyncTask;

import app.common.AppUtils;
import app.request.SyncCallback;
import app.ui.helpers.PinnedHttpClient;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class AldaVioInfoFetchTask extends AsyncTask<Void, Integer, Boolean> {
	
	public WeakReference<Context> contextRef;
	
	public ArrayList<SyncCallback> listeners;
	
	public List<AldaVio> items;
	
	public String url;
	
	public int statusCode;
	
	public String status;
	
	public AldaVioInfoFetchTask(Context context) {
		super();
		
		contextRef = new WeakReference<Context>(context);
		listeners = new ArrayList<SyncCallback>();
		
		url = AppUtils.dataSourceUrl + "LBSInfolModel:AldavioInfo";
		String request = "request=" + url + "AldaVioInfo";
	}
	
	@Override
	public Boolean doInBackground(Void... params) {
		try {
			PinnedHttpClient client = new PinnedHttpClient();
			InputStream inputStream = null;
			inputStream = client.sendRequest(contextRef.get(), url);
			
			// Recorded before parsing, so it is set even when the body later fails to parse; if
			// sendRequest throws, it stays 0.
			statusCode = client.responseCode;
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			AldaVioInfoHandler handler = new AldaVioInfoHandler();
			InputSource source = new InputSource(inputStream);
			source.setEncoding("UTF-8");
			
			parser.parse(source, handler);
			inputStream.close();
			
			items = handler.branches;
			status = handler.status;
			items.size();
		} catch (Exception e) {
			// Any exception during the request or the parse becomes a false result.
			AppUtils.checkShowLog("de", "AldaVioInfoSynchronizeTask exception..." + e.toString());
			return false;
		}
		
		return true;
	}
	
	@Override
	public void onPostExecute(Boolean result) {
		// A cancelled task notifies no one.
		if (isCancelled())
			return;
		
		if (result == true) {
			if (statusCode == 200) {
				for (SyncCallback synchronizeCallback : listeners) {
					synchronizeCallback.onSuccess();
				}
			} else {
				listeners.clear();
			}
		} else {
			listeners.clear();
		}
	};
}
