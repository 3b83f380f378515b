/*
 * Chrome client for the web view of a TargetTypeFragment, which it reaches through the fragment
 * field to steer navigation. Every console message is marked handled, and one exact close-window
 * warning also sends the view back a page or reloads the fragment's url. Window close requests go
 * back when the view has history. Window creation and JS alerts keep the default behavior.
 */
package app.content;

import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ArticleChromeClient extends WebChromeClient {
    public final TargetTypeFragment fragment;

    public ArticleChromeClient(TargetTypeFragment targetTypeFragment) {
        this.fragment = targetTypeFragment;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
        final String newUrl = "onCreateWindow resultMsg: " + resultMsg;
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }


    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String message = consoleMessage.message();
        int lienNumber = consoleMessage.lineNumber();
        String sourceId = consoleMessage.sourceId();
        // Matches the whole console text exactly. On a match the view steps back in history, or
        // reloads fragment.url when there is nowhere to go back to.
        if ("Scripts may close only the windows that were opened by it.".equals(consoleMessage.message())) {
            if (fragment.webView.canGoBack()) fragment.webView.goBack();
            else fragment.webView.loadUrl(fragment.url);
        }
        // Returning true marks every console message as handled, including ones that don't match.
        return true;
    }

    @Override
    public void onCloseWindow(WebView view) {
        if (view.canGoBack())
            view.goBack();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        final String newUrl = "onJsAlert, url: " + url + ", message:" + message + ", result:" + result;
        return super.onJsAlert(view, url, message, result);
    }

}
