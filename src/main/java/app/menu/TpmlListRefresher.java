/*
 * When the LibraryNewsListTask it holds succeeds, onSuccess points the fragment's
 * CalendarListAdapter at the task's newsList, uncopied, and tells the list to redraw.
 */
package app.menu;

import app.aldavio.ui.LibraryNewsListTask;
import app.aldavio.ui.NewsItem;
import app.list.CalendarListAdapter;
import app.request.SyncCallback;

import java.util.List;

/** Replaces the calendar list's items with the loaded news once loading finishes. */
public class TpmlListRefresher implements SyncCallback {
  public final MenuTpmlListFragment fragment;
  public final LibraryNewsListTask loader;
  
  public TpmlListRefresher(MenuTpmlListFragment fragment, LibraryNewsListTask loader) {
    this.fragment = fragment;
    this.loader = loader;
  }
  
  @Override
  public void onSuccess()
  {
    CalendarListAdapter lta = (CalendarListAdapter)this.fragment.adapter;
    List<NewsItem> newData = this.loader.newsList;
    

    // Emptying the old list first means anyone still holding it sees no items; a null old list is
    // skipped.
    List<NewsItem> oldData = lta.newsItems;
    if (oldData != null) {
      oldData.clear();
    }
    lta.newsItems = newData;
    this.fragment.adapter.notifyDataSetChanged();
  }
}
