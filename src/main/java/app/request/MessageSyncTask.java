/*
 * Runs the shared sync request for an action and parses the XML response with RowXmlHandler.
 */
package app.request;

import android.content.Context;

import app.account.UserSession;
import app.library.parser.RowXmlHandler;

public class MessageSyncTask extends BaseSyncTask {
    public MessageSyncTask(Context context, UserSession userSession, String action) {
        super(context, userSession, action);
    }

    @Override
    public void createHandler() {
        this.handler = new RowXmlHandler();
    }

}
