/*
 * WebView client whose onPageFinished only runs the default behaviour; it keeps no reference to
 * the fragment passed to its constructor.
 */
package app.busstop.nearby;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebPageClient extends WebViewClient{
	
	public WebPageClient(TargetTypeFragment activity) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}    

	}
