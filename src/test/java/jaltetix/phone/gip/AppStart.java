/*
 * Walks the app from its launcher to the main tabs and prints what each screen shows instead of
 * asserting. IndexCheck's next activity is either Guide, whose Skip button is clicked, or the home
 * grid. The grid's first cell is tapped, then the test prints the toolbar title, the tab labels,
 * the page class and the first text of each list row.
 */
package jaltetix.phone.gip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.IdRes;
import host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the stand-in server, then the app in Robolectric from its launcher through the splash
 * (and the guide, on a first run) to the home grid, whose first cell opens the main tabs; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun.device();
        Robolectric.buildActivity(IndexCheck.class).setup();
        android.content.Intent next = AppRun.nextStarted();
        // The launcher's choice is read from the class name in the intent, so this branch runs
        // only when it started Guide; otherwise next already names the grid.
        if (Guide.class.getName().equals(next.getComponent().getClassName())) {
            Guide guide = AppRun.start(next);
            System.out.println("Guide: " + guide.adapter.getCount() + " pages, Skip");
            guide.findViewById(IdRes.btn_skip).performClick();
            next = AppRun.nextStarted();
        }
        IndexPage grid = AppRun.start(next);
        StringBuilder cells = new StringBuilder("Home grid:");
        for (int i = 0; i < grid.items.size(); i++) {
            cells.append(" [").append(grid.items.get(i).get("text")).append(']');
        }
        System.out.println(cells);
        System.out.println("Tap [" + grid.items.get(0).get("text") + "]");
        // Position 0 taps the first cell, and the activity it starts is expected to be
        // MainTabActivity.
        grid.gridView.performItemClick(null, 0, 0);
        MainTabActivity main = AppRun.start(AppRun.nextStarted());

        System.out.println("Toolbar: " + main.getSupportActionBar().getTitle());
        StringBuilder tabs = new StringBuilder("Tabs:");
        for (View tab : MainTabActivity.tabViews) {
            tabs.append(" [").append(((TextView) tab.findViewById(IdRes.tab_text)).getText()).append(']');
        }
        System.out.println(tabs);
        Fragment page = AppRun.shown(main);
        System.out.println("Page: " + page.getClass().getSimpleName());
        ListView list = page.getView().findViewById(IdRes.listView);
        // list is null when the page has no view with IdRes.listView, and the loop condition then
        // skips printing rows.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            System.out.println("  - " + firstText(row));
        }
    }

    /**
     * Depth-first search over children in order for the first TextView with non-empty text. For
     * example, a row holding an empty TextView followed by a titled one returns the title; with no
     * match the result is null.
     */
    private static CharSequence firstText(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CharSequence text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
