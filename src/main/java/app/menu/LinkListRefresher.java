/*
 * Registered by MenuLinkListFragment on the NewsListLoadTask it starts, and holds both the
 * fragment and the task. This lets onSuccess reach the fragment's ImageTitleAdapter and the task's
 * loaded newsList.
 */
package app.menu;

import app.aldavio.ui.NewsItem;
import app.list.ImageTitleAdapter;
import app.request.NewsListLoadTask;
import app.request.SyncCallback;

import java.util.List;

/** Replaces the link list's items with the loaded news once loading finishes. */
public class LinkListRefresher implements SyncCallback {
  public final MenuLinkListFragment fragment;
  public final NewsListLoadTask loader;

  public LinkListRefresher(MenuLinkListFragment fragment, NewsListLoadTask loader) {
    this.fragment = fragment;
    this.loader = loader;
  }
  
  @Override
  public void onSuccess()
  {
    ImageTitleAdapter adp = (ImageTitleAdapter)this.fragment.adapter;
    List<NewsItem> newData = loader.newsList;
    
    // The old list is emptied before the swap, so any other holder of it also sees it empty;
    // newsList is used as is, not copied, and a null old list is skipped.
    List<NewsItem> oldData = adp.visibleItems;
    if (oldData != null) {
      oldData.clear();
    }
    adp.visibleItems = newData;
    this.fragment.adapter.notifyDataSetChanged();
  }
}
