/*
 * Loads a list of articles with a sync task and shows them in a card list. Tapping a row is
 * handled by TargetItemClickListener, which reads the parsed handler kept in dataSource. The task
 * is cancelled when the fragment stops or is destroyed.
 */
package app.valnovan.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ListView;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.StringResources;
import app.library.parser.HomePageHandler;
import app.list.AbstractActionAdapter;
import app.list.RichCardAdapter;
import app.request.InfoSyncTask;
import app.request.SyncCallback;

import java.util.ArrayList;
import java.util.Map;

public class TargetListFragment extends BaseAccountFragment {

    /**
     * Set only when the load succeeds; TargetItemClickListener reads it, so rows are clickable
     * only after that.
     */
    public HomePageHandler dataSource;
    public InfoSyncTask loadTask2;
    public ArrayList<Map<String, Object>> items;
    public int imageId;

    @Override
    public void reloadData() {
        // Request path is the inherited action plus tmpParams.
        loadTask2 = new InfoSyncTask(getActivity(), null,
                action + tmpParams);
        SyncCallback callback2 = new SyncCallback() {
            @Override
            public void onSuccess() {
                dataSource = (HomePageHandler)loadTask2.handler;
                items = dataSource.getArticles();
                // An empty result shows a dialog whose confirm button leaves the screen, but the
                // empty list is still bound below.
                if(items.size() == 0 && getActivity() != null) {
                    (new AlertDialog.Builder(getActivity()))
                        .setTitle(name)
                        .setMessage(StringResources.valnovan_lp_no_data)
                        .setPositiveButton(StringResources.common_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        })
                        .show();
                }
                if (getActivity() != null) {
                    // imageId 0 means no "image" argument was given, so rows keep their own image
                    // values.
                    if(imageId != 0) {
                        for (Map<String, Object> map : items) {
                            map.put("imageId", imageId);
                        }
                    }
                    ListView listView = (ListView) contentView.findViewById(IdRes.listView);
                    final AbstractActionAdapter adapter = AppUtils.createTemplateView(
                            getActivity(), "t8", items, null);
                    if(adapter instanceof RichCardAdapter) {
                        ((RichCardAdapter)adapter).fieldStyles = dataSource.getFields();
                    }
                    listView.setAdapter(adapter);
                    listView.setOnTouchListener(scrollListener);
                    listView.setOnItemClickListener(new TargetItemClickListener(TargetListFragment.this));
                }
            }
        };
        loadTask2.listeners.add(callback2);
        loadTask2.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must not be null here; a missing "image" entry yields 0.
        imageId = args.getInt("image");
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (loadTask2 != null && loadTask2.getStatus() != AsyncTask.Status.FINISHED) loadTask2.cancel(true);
    }
    @Override
    public void onStop(){
        super.onStop();
        // Cancelling with interrupt stops a load that is still pending or running once the
        // fragment is no longer visible.
        if (loadTask2 != null && loadTask2.getStatus() != AsyncTask.Status.FINISHED) loadTask2.cancel(true);
    }
}
