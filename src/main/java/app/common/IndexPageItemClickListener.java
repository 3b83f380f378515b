package app.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import jaltetix.phone.gip.IndexPage;
import jaltetix.phone.gip.MainTabActivity;

/**
 * Listen to click/touch event on the index page item.
 */
public class IndexPageItemClickListener implements AdapterView.OnItemClickListener {
	public final IndexPage indexPage;

	public IndexPageItemClickListener(IndexPage indexPage) {
		this.indexPage = indexPage;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The progress view is shown here and nothing in this listener hides it.
		indexPage.progressBar.setVisibility(View.VISIBLE);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		indexPage.items.get(position).get("id");
		// The item must have an "id" entry; MainTabActivity receives it with the grid position.
		bundle.putString("id", indexPage.items.get(position).get("id").toString());
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		intent.setClass(indexPage, MainTabActivity.class);
		indexPage.startActivity(intent);
		// the tabs take over: leaving them leaves the app, and their first tab starts a new grid
		indexPage.finish();
	}
}
