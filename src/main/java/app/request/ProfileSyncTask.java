/*
 * Runs the shared sync request for an action and parses the response with StatusHandler; only
 * context, session and action reach the base constructor.
 */
package app.request;

import android.content.Context;

import app.account.UserSession;
import app.library.parser.StatusHandler;

public class ProfileSyncTask extends BaseSyncTask
{
    public ProfileSyncTask(Context context, UserSession userSession, String action, String extra)
    {
        super(context, userSession, action);
    }

    @Override
    public void createHandler()
    {
        this.handler = new StatusHandler();
    }
}
