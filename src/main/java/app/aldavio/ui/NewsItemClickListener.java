package app.aldavio.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens a branch news row's link (the row's targetUrl, kept in summary), as the news calendar
 * list does.
 */
public class NewsItemClickListener implements View.OnClickListener {
	public final AldaVioDetailFragment owner;
	public final NewsItem item;

	public NewsItemClickListener(AldaVioDetailFragment owner, NewsItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// Any app that handles the link's scheme may open it; with none installed, startActivity
		// throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.targetUrl));
		owner.startActivity(intent);
	}
}
