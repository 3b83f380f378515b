/*
 * ItemFragment variant for a calendar-style list built on CalendarListAdapter and the list_tpml2
 * layout. onCreateView skips the parent's XML walk and sets up the adapter and titles. It then
 * finds the DateChooser in the layout and passes this fragment to it. A tap opens the targetUrl of
 * the adapter's newsItems entry at that position. TpmlListRefresher is the callback that replaces
 * newsItems when a LibraryNewsListTask finishes.
 */
package app.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.list.CalendarListAdapter;

import jaltetix.phone.gip.MainTabActivity;
import jaltetix.phone.utils.DateChooser;

import java.io.Serializable;

public class MenuTpmlListFragment extends ItemFragment
{
  public String listTitle;
  /**
   * Looked up only after setListView, so the adapter already exists when the chooser receives this
   * fragment.
   */
  public DateChooser dateChooser;
  
  @Override
  public void setListView()
  {
    Bundle b = new Bundle();
      b.putSerializable("bundleItem", (Serializable)this.bundles);

    ListView lv = (ListView)this.rootView.findViewById(IdRes.listView);

    this.adapter = new CalendarListAdapter(getActivity(), this.items, b);
    lv.setAdapter(this.adapter);

    lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
      {
        // Reads newsItems, the list that TpmlListRefresher replaces, at the tapped position.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((CalendarListAdapter)MenuTpmlListFragment.this.adapter).newsItems.get(position).targetUrl));
        MenuTpmlListFragment.this.startActivity(intent);
      }
    });
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    container.removeAllViews();

    this.rootView = inflater.inflate(LayoutRes.list_tpml2, container, false);

    Bundle args = getArguments();

    this.listTitle = args.getString(AppUtils.textKey);

    setListView();

    MainTabActivity.updateTitle(this.listTitle);
    AppUtils.setActionBarTitle(getActivity(), this.listTitle);

    this.dateChooser = ((DateChooser)this.rootView.findViewById(IdRes.dateChooser));

    this.dateChooser.setMenuTypeListForTPML2(this);

    return this.rootView;
  }
}
