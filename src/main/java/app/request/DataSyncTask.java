/*
 * Runs the shared sync request for an action and parses the XML response with PageXmlHandler.
 */
package app.request;

import android.content.Context;

import app.account.UserSession;
import app.library.parser.PageXmlHandler;

public class DataSyncTask extends BaseSyncTask {
    public DataSyncTask(Context context, UserSession userSession, String action) {
        super(context, userSession, action);
    }

    @Override
    public void createHandler() {
        this.handler = new PageXmlHandler();
    }

}
