package app.content;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a file link of the web page to an outside viewer instead of the WebView.
 */
public class ArticleDownloadListener implements DownloadListener {
    public final TargetTypeFragment fragment;

    public ArticleDownloadListener(TargetTypeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Nothing is downloaded in the app: the URL goes to whichever app handles ACTION_VIEW, and
        // user agent, MIME type and length are ignored.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        fragment.startActivity(i);
    }
}
