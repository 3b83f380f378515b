/*
 * Keeps link navigation inside the ebook login dialog's WebView and shows the dialog's progress
 * bar while a page loads.
 */
package app.valnovan.list;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebDialogClient extends WebViewClient{
	public final EbookLoginDialog dialog;
	
	public WebDialogClient(EbookLoginDialog d){
        dialog = d;
    }
	
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)  {
    	dialog.webView.loadUrl(url);
    	return true;
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    super.onPageStarted(view, url, favicon);	
	    dialog.progressBar.setVisibility(View.VISIBLE);	  
	}
	
    @Override
    public void onPageFinished(WebView view, String url) {
	    // Hiding the progress bar here pairs with showing it in onPageStarted, so it is visible
	    // only while a page is loading.
	    super.onPageFinished(view, url);	
	    dialog.progressBar.setVisibility(View.GONE);					    
	}
}
