/*
 * Runs the shared sync request for an action and parses the XML response with ItemsHandler.
 */
package app.request;

import android.content.Context;

import app.account.UserSession;
import app.library.parser.ItemsHandler;

public class BookmarkSyncTask extends BaseSyncTask
{
    public BookmarkSyncTask(Context context, UserSession userSession, String action)
    {
        super(context, userSession, action);
    }

    @Override
    public void createHandler()
    {
        this.handler = new ItemsHandler();
    }

}
