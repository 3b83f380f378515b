/*
 * Click handler that steps the given fragment's web view back one history entry, and does nothing
 * when there is no earlier page.
 */
package app.content;

import android.view.View;

public class BackButtonListener implements View.OnClickListener {

	public final TargetTypeFragment fragment;
	
	public BackButtonListener(TargetTypeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		if(fragment.webView.canGoBack())
		{
			fragment.webView.goBack();
		}
	}

}
