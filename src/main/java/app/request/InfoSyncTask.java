/*
 * Runs the shared sync request for an action and parses the XML response with HomePageHandler.
 */
package app.request;

import android.content.Context;

import app.account.UserSession;
import app.library.parser.HomePageHandler;

public class InfoSyncTask extends BaseSyncTask
{
    public InfoSyncTask(Context context, UserSession userSession, String action)
    {
        super(context, userSession, action);
    }

    @Override
    public void createHandler()
    {
        this.handler = new HomePageHandler();
    }

}
