/*
 * Runs the shared sync request for an action and parses the XML response with ResultMsgHandler.
 */
package app.request;

import android.content.Context;

import app.account.UserSession;
import app.library.parser.ResultMsgHandler;

public class ConfigSyncTask extends BaseSyncTask {
    public ConfigSyncTask(Context context, UserSession userSession, String action) {
        super(context, userSession, action);
    }

    @Override
    public void createHandler() {
        this.handler = new ResultMsgHandler();
    }
}
