package app.content;

import app.callback.StringCallback;

/**
 * Carries the text from the landing page's search back to it: stores the keyword and restarts
 * loading from the first page.
 */
public class ResultCallback implements StringCallback {
    public final LandingPageFragment.LoadTask owner;
    public ResultCallback(LandingPageFragment.LoadTask task) {
        owner = task;
    }

    @Override
    public void onResult(String result) {
        owner.landingPage.keyword = result;
        owner.landingPage.pageNumber = 1;
        owner.landingPage.startLoad();
    }
}
