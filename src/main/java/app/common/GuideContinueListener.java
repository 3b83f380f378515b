package app.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jaltetix.phone.gip.Guide;
import jaltetix.phone.gip.IndexPage;
import jaltetix.phone.gip.MainTabActivity;

/**
 * Leaves the Guide for MainTabActivity or IndexPage when the intent extras ask for it.
 */
public class GuideContinueListener implements View.OnClickListener {
	public final Guide guide;

	public GuideContinueListener(Guide guide) {
		this.guide = guide;
	}

	@Override
	public void onClick(View v) {
		// Assumes the Guide was started with extras; a missing bundle throws here.
		Bundle bundle = guide.getIntent().getExtras();
		// Only StartActivity equal to MainTabActivity or IndexPage leaves the guide, passing the
		// action and all extras on; any other click does nothing.
		if (bundle.getString("StartActivity") != null
				&& (bundle.getString("StartActivity").equals("MainTabActivity") || bundle.getString("StartActivity").equals("IndexPage")))
		{

			Intent intent = new Intent(guide.getIntent().getAction());
			intent.putExtras(bundle);
			intent.setClass(guide, bundle.getString("StartActivity").equals("IndexPage") ? IndexPage.class : MainTabActivity.class);
			guide.startActivity(intent);
			guide.finish();

		}
	}
}
