/*
 * Web view client for a TargetTypeFragment, reading and updating the fragment's progress bar, web
 * view and URL. When a page finishes it hides the progress bar. If the fragment has a background
 * image and its URL shares the site's prefix, it also makes the web view transparent. SSL errors
 * are put to the user in a dialog whose buttons proceed or cancel, and tel: links go to the dialer
 * instead of loading in the view.
 */
package app.content;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import app.common.AppUtils;

public class ArticleWebViewClient extends WebViewClient {
    public final TargetTypeFragment fragment;
    public ArticleWebViewClient(TargetTypeFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Hidden for every finished page, including pages reached by later navigation.
        fragment.progressbar.setVisibility(View.GONE);
        super.onPageFinished(view, url);

        // With no background image set, the web view keeps its own background.
        if (fragment.backgroundImage != null && fragment.backgroundImage.length() > 0) {
            String url2 = AppUtils.websiteCpUrl;
            String libName = fragment.url;
            // Compares the prefix through "wsxd/" of the page URL and the site URL, cutting each
            // at its own position of "wsxd/".
            boolean loadFromLocal = (libName.indexOf("wsxd/") > 0 && AppUtils.websiteCpUrl.indexOf("wsxd/") > 0 && (libName.substring(0, libName.indexOf("wsxd/")+5).equalsIgnoreCase(AppUtils.websiteCpUrl.substring(0, AppUtils.websiteCpUrl.indexOf("wsxd/")+5))));
            if (loadFromLocal) fragment.webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int n, String string, String string2) {
        super.onReceivedError(webView, n, string, string2);
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        // With no attached activity no dialog can be built, so the method returns without calling
        // proceed or cancel on the handler.
        if (fragment.getActivity() == null) {
            return;
        }
        // The dialog text is Traditional Chinese. The title reads SSL certificate error, the
        // message asks whether to continue although the server certificate could not be verified,
        // and the buttons read continue and cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle("SSL 憑證錯誤");
        builder.setMessage("無法驗證伺服器SSL憑證。\n仍要繼續嗎?");
        builder.setPositiveButton("繼續", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // proceed lets this load go on, and cancel on the other button stops it. Each
                // button also dismisses the dialog.
                handler.proceed();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Opens the dialer with the number filled in rather than placing a call, and only when the
        // fragment is attached and some activity resolves the intent. Returns true either way, so
        // the web view never loads the tel: URL itself.
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(url));
            if (fragment.getActivity() != null) {
                if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                    fragment.startActivity(intent);
                }
            }
            return true;
        }
        // Any other URL returns false, and the web view loads it normally.
        return false;
    }

}
