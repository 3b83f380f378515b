/*
 * ItemFragment variant that shows the rows built from the menu XML through MessageListAdapter.
 * Every tap, an AccountManager entry included, simply opens the fragment its Bundle describes,
 * with no login or logout handling.
 */
package app.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.common.AppUtils;
import app.common.IdRes;
import app.list.MessageListAdapter;

import java.io.Serializable;

public class MenuBundleListFragment
  extends ItemFragment
{
  /**
   * Called from ItemFragment.onCreateView once items and bundles are filled.
   */
  @Override
  public void setListView()
  {
    Bundle b = new Bundle();
      b.putSerializable("bundleItem", (Serializable)this.bundles);

    ListView lv = (ListView)this.rootView.findViewById(IdRes.listView);

    this.adapter = new MessageListAdapter(getActivity(), this.items, b);
    lv.setAdapter(this.adapter);

    lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Looks up the navigation Bundle that the parent's XML walk stored for this position.
        Bundle b = (Bundle)MenuBundleListFragment.this.bundles.get(Integer.valueOf(position));

        AppUtils.openFragment(MenuBundleListFragment.this.getActivity(), b);
      }
    });
  }
}
