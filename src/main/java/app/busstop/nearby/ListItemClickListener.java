/*
 * Opens a new fragment when an article-list row is tapped. The tapped row's data and the list's
 * display settings are written into the list fragment's arguments bundle, which is then passed to
 * AppUtils.openFragment.
 */
package app.busstop.nearby;

import android.view.View;
import android.widget.AdapterView;

import app.common.AppUtils;

public class ListItemClickListener implements AdapterView.OnItemClickListener{
    public final ArticleListFragment fragment;
    public ListItemClickListener(ArticleListFragment fragment){
        this.fragment = fragment;
    }
    /**
     * position indexes fragment.rows directly, so rows must be in list order; the same bundle is
     * changed in place, so each tap overwrites the previous keys.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.fragment.arguments.putSerializable("ARTICLES", this.fragment.elements);
        this.fragment.arguments.putSerializable("Title", (String)this.fragment.rows.get(position).get("title"));
        this.fragment.arguments.putSerializable("TEMPLATE", this.fragment.template);
        this.fragment.arguments.putSerializable("BACKGROUND_CELL_COLOR", this.fragment.cellBackgroundColor);
        this.fragment.arguments.putSerializable("BACKGROUND_CELL_IMAGE", this.fragment.cellBackgroundImage);
        this.fragment.arguments.putBoolean("COME_FROM_CAT", true);
        this.fragment.arguments.putString("CAT_CODE", (String)this.fragment.rows.get(position).get("CatCode"));
        AppUtils.openFragment(this.fragment.getActivity(), this.fragment.arguments);
    }
}
