/*
 * Fragment showing a two-level list of related links. onCreate starts one LinkListLoadTask load,
 * and RelatedLoadListener stores its result in items and pushes it into the adapter. depth records
 * whether the list shows top-level items (1) or one node's children (2). ItemClickListener raises
 * it, while BackClickListener and the key listener from onResume lower it by restoring items.
 * onResume installs the toolbar back handler and the title, onStop restores the activity's default
 * handler, and onDestroy cancels a load still running.
 */
package app.content;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.account.UserSession;
import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.MainTabActionListener;
import app.request.LinkListLoadTask;
import app.list.InfoAdapter;
import app.model2.TreeNode;

import jaltetix.phone.gip.MainTabActivity;

import java.util.List;

public class RelatedFragment extends Fragment {
    /**
     * Read from the arguments under AppUtils.textKey; stays null when there are no arguments.
     */
    public String title;
    public int depth;
    /**
     * Top-level nodes from the last successful load, put back into the adapter when stepping back
     * to depth 1.
     */
    public List<TreeNode> items;
    public LinkListLoadTask loader;
    public ListView listView;
    public InfoAdapter adapter;

    public RelatedFragment() {
        depth = 1;
    }

    public final void loadTitle() {
        // Shows the fragment's own title at every depth, including while children are shown.
        AppUtils.setToolbarTitle(getActivity(), this.title, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        final Bundle arguments = this.getArguments();
        if (this.getArguments() != null) {
            this.title = arguments.getString(AppUtils.textKey);
        }
        UserSession.checkSession();
        // The adapter exists before any view, so a load that finishes before onCreateView can
        // still fill it.
        adapter = new InfoAdapter(getActivity());
        loader = new LinkListLoadTask(getActivity(), null, "LBSInfolModel:RelatedURL");
        RelatedLoadListener listener = new RelatedLoadListener(this);
        // The listener is registered before execute so it is in place when the task reports.
        loader.listeners.add(listener);
        loader.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View frame = inflater.inflate(LayoutRes.fragment_multilayer_info, container, false);
        this.listView = (ListView) frame.findViewById(IdRes.infoListView);
        // Binds the adapter made in onCreate. Each new view gets a fresh item click listener.
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new ItemClickListener(this));
        return frame;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels with interruption only while the task has not finished; a finished task is left
        // as it is.
        if (this.loader != null && this.loader.getStatus() != AsyncTask.Status.FINISHED) {
            this.loader.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set twice: through AppUtils.setToolbarTitle, and directly on the support
        // action bar when there is one.
        this.loadTitle();
        MainTabActivity mainTabActivity = (MainTabActivity) this.getActivity();
        String title = this.title;
        if (mainTabActivity.getSupportActionBar() != null) {
            mainTabActivity.getSupportActionBar().setTitle(title);
        }
        // Replaces the navigation handler on the activity's static toolbar, which every screen
        // shares; onStop puts the default one back.
        MainTabActivity.toolbar.setNavigationOnClickListener(new BackClickListener(this));
        // The view must hold focus to receive the back key through the key listener below.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acts only on key down, so the matching key-up of the same press doesn't step
                // back a second time.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: {
                            // Mirrors BackClickListener: depth 1 leaves the screen, and depth 2
                            // restores the top-level items. Back is consumed at every depth, so at
                            // any other depth it does nothing.
                            if (depth == 1) {
                                ((MainTabActivity) getActivity()).navigateBack();
                            } else if (depth == 2) {
                                depth--;
                                RelatedFragment.this.adapter.infos = RelatedFragment.this.items;
                                RelatedFragment.this.adapter.notifyDataSetChanged();
                                RelatedFragment.this.loadTitle();
                            }
                            return true;
                        }
                        default:
                            return false;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores the activity's own navigation handler so other screens no longer route back
        // presses through this fragment.
        MainTabActivity.toolbar.setNavigationOnClickListener(new MainTabActionListener((MainTabActivity) this.getActivity()));
    }
}
