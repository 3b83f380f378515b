package app.common;

import app.library.parser.PageXmlHandler;
import app.request.DataSyncTask;
import app.request.SyncCallback;

import jaltetix.phone.gip.GipApplication;

/**
 * Copies the value parsed by a finished DataSync task into the application.
 */
public class AppConfigLoader implements SyncCallback {
	public final GipApplication application;
	public final DataSyncTask holder;

	public AppConfigLoader(GipApplication application, DataSyncTask holder) {
		this.application = application;
		this.holder = holder;
	}

	/**
	 * Needs a PageXmlHandler once the task succeeded; nothing changes on failure or without a
	 * handler.
	 */
	@Override
	public void onSuccess() {
		// process settings
		if (holder.handler != null && holder.succeeded) {
			application.appName = ((PageXmlHandler) holder.handler).messageText;
		}
	}
}
