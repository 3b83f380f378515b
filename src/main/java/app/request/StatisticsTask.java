/*
 * Sends a statistics request. buildUrl replaces the inherited URL with the statistics API address,
 * and AppReportHandler parses the response.
 */
package app.request;

import android.content.Context;

import app.account.UserSession;
import app.common.StringResources;
import app.library.parser.AppReportHandler;

public class StatisticsTask extends BaseSyncTask {
    public Context context;

    public StatisticsTask(Context context, UserSession userSession, String action) {
        super(context, userSession, action);
        this.context = context;
    }

    /**
     * Must be called before execute; id and function are appended exactly as given, without URL
     * encoding.
     */
    public void buildUrl(String id, String function) {
        this.url = context.getString(StringResources.statistics_api)
                + "id=" + id + "&function=" + function;
    }

    @Override
    public void createHandler() {
        this.handler = new AppReportHandler();
    }

    /**
     * Empty, so no offline toast appears.
     */
    @Override
    public void onProgressUpdate(Integer... values) {
    }

    /**
     * Replaces the base handling completely: no listeners are called and no service error is
     * shown.
     */
    @Override
    public void onPostExecute(Boolean result) {
        if (result)
        {
            String status = ((AppReportHandler) this.handler).resultStatus;
        }
    }
}
