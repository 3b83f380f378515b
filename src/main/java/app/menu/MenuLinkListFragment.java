/*
 * ItemFragment variant whose rows come from a news load instead of the menu XML. onCreateView
 * skips the parent's XML walk, so items stays null and bundles empty when setListView builds the
 * ImageTitleAdapter. setListView then starts a NewsListLoadTask whose LinkListRefresher fills the
 * adapter's visibleItems. A tap opens that row's targetUrl in a viewing activity.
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
import app.list.ImageTitleAdapter;
import app.request.NewsListLoadTask;

import jaltetix.phone.gip.MainTabActivity;

import java.io.Serializable;

public class MenuLinkListFragment extends ItemFragment
{
  /**
   * Title from the arguments, shown in the tab title and the action bar.
   */
  public String listTitle;
  
  @Override
  public void setListView()
  {
    Bundle b = new Bundle();
    b.putSerializable("bundleItem", (Serializable)this.bundles);

    ListView lv = (ListView)this.rootView.findViewById(IdRes.listView);

    this.adapter = new ImageTitleAdapter(getActivity(), this.items, b);
    lv.setAdapter(this.adapter);

    lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // The URL comes from visibleItems at the tapped position, the same list the refresher
        // replaces.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((ImageTitleAdapter)MenuLinkListFragment.this.adapter).visibleItems.get(position).targetUrl));
        MenuLinkListFragment.this.startActivity(intent);
      }
    });
    // A new load starts on every call, so each view creation fetches the news again.
    NewsListLoadTask task = new NewsListLoadTask(getActivity());
    task.listeners.add(new LinkListRefresher(this, task));
    task.execute(new Void[0]);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Replaces what the container shows; a null container is not handled.
    container.removeAllViews();

    this.rootView = inflater.inflate(LayoutRes.list, container, false);

    Bundle args = getArguments();

    this.listTitle = args.getString(AppUtils.textKey);

    setListView();

    MainTabActivity.updateTitle(this.listTitle);
    AppUtils.setActionBarTitle(getActivity(), this.listTitle);

    return this.rootView;
  }
}
