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
	public final DataSyncTask configTask;

	public AppConfigLoader(GipApplication application, DataSyncTask configTask) {
		this.application = application;
		this.configTask = configTask;
	}

	/**
	 * Needs a PageXmlHandler once the task succeeded; nothing changes on failure or without a
	 * handler.
	 */
	@Override
	public void onSuccess() {
		// process settings
		if (configTask.handler != null && configTask.succeeded) {
			application.appName = ((PageXmlHandler) configTask.handler).messageText;
		}
	}
}
