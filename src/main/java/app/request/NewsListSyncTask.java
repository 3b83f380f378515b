/*
 * Runs the shared sync request with no session, so the URL is just the data-source address plus
 * the action; MessageListHandler parses the reply.
 */
package app.request;

import android.content.Context;

import app.account.UserSession;
import app.library.parser.MessageListHandler;

public class NewsListSyncTask extends BaseSyncTask
{
    public NewsListSyncTask(Context context, String action)
    {
        super(context, (UserSession) null, action);
    }

    @Override
    public void createHandler()
    {
        this.handler = new MessageListHandler();
    }

}
