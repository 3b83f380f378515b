/*
 * Finds which branches hold a given book id. The constructor builds the request URL and adds the
 * signed-in user's encoded id and password when a session with a user id exists. doInBackground
 * parses the returned aldavioId values with AldaVioIdHandler, looks each one up in the local
 * branch table, and keeps the matches in results in response order. onPostExecute notifies
 * listeners on a parsed 200 response and otherwise clears them and reports the status code.
 */
package app.aldavio.ui;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.account.UserSession;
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

public class BookHoldingTask extends AsyncTask<Void, Integer, Boolean> {
	
	public WeakReference<Context> contextRef;
	
	public ArrayList<SyncCallback> listeners;
	
	public List<AldaVio> results;
	
	public String url;
	
	public int statusCode;
	
	public BookHoldingTask(Context context, String bid) {
		super();
		
		contextRef = new WeakReference<Context>(context);
		listeners = new ArrayList<SyncCallback>();
		results = new ArrayList<AldaVio>();
		
		UserSession session = UserSession.getCurrent();
		
		// Without a session or user id, the request carries only the book id.
		if (session != null && session.userId != null) {
			url = AppUtils.dataSourceUrl
					+ "BookSearchModel:GetAtLibHoldByBid&id="
					+ Uri.encode(session.userId) + "&pw="
					+ Uri.encode(session.getPassword())
					+ "&parameter=id:" + bid;
		} else {
			url = AppUtils.dataSourceUrl
					+ "BookSearchModel:GetAtLibHoldByBid&parameter=id:"
					+ bid;
		}
	}
	
	@Override
	public Boolean doInBackground(Void... params) {
		try {
			PinnedHttpClient client = new PinnedHttpClient();
			InputStream inputStream = client.sendRequest(contextRef.get(), url);
			statusCode = client.responseCode;
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			AldaVioIdHandler handler = new AldaVioIdHandler();
			InputSource source = new InputSource(inputStream);
			source.setEncoding("UTF-8");
			
			parser.parse(source, handler);
			inputStream.close();
			
			if (handler.aldavioIds != null) {
				for (int i = 0; i < handler.aldavioIds.size(); i++) {
					String aldavioId = handler.aldavioIds.get(i);
					// each lookup closes its database, so a fresh DAO is needed per id
					AldaVioDao dao = new AldaVioDao(contextRef.get());
					AldaVio aldaVio = dao.findAldaVio(aldavioId);
					// Ids missing from the local table are skipped, so results can be shorter than
					// the id list.
					if(aldaVio != null) results.add(aldaVio);
				}
			}
			
			results.size();
		} catch (Exception e) {
			AppUtils.checkShowLog("de", "GetAtLibHoldByBidSyncTask exception..." + e.toString());
			return false;
		}
		
		return true;
	}
	
	@Override
	public void onPostExecute(Boolean result) {
		if (isCancelled())
			return;
		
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
			// If the request itself failed, statusCode is still 0 here.
			AppUtils.showServiceError(statusCode);
		}
	};
}
