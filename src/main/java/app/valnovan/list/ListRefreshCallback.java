/*
 * Copies the parsed result of the owner's hot-lend request into the owner's fields and into the
 * list adapter once the sync finishes.
 */
package app.valnovan.list;

import java.util.List;

import app.library.parser.PageXmlHandler;
import app.list.PopularRankAdapter;
import app.request.SyncCallback;

public class ListRefreshCallback implements SyncCallback {
    public final BookSearchFragment owner;
    public final PopularRankAdapter adapter;

    public ListRefreshCallback(BookSearchFragment owner, PopularRankAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public void onSuccess() {
        // If the task has no handler or did not succeed, the owner's fields and the adapter are
        // left unchanged.
        if (owner.hotLendTask.handler != null && owner.hotLendTask.succeeded) {
            PageXmlHandler xmlHandler = (PageXmlHandler)owner.hotLendTask.handler;
            // The adapter and owner.newBooks share the same list object, so a later change to
            // either shows in both.
            List items = owner.newBooks = xmlHandler.rows;
            owner.newBookTargets = xmlHandler.rowMetas;
            owner.newBookRowParams = xmlHandler.paramLists;
            owner.newBookDispTags = xmlHandler.displayTags;
            owner.newBookDispTypes = xmlHandler.displayTypes;

            adapter.items = items;
            adapter.notifyDataSetChanged();
        }
    }
}
