/*
 * Handles page events for a WebView used by a LoginFragment. The given ProgressDialog is dismissed
 * when a page finishes loading, a load error shows a short toast with its description, and every
 * link is loaded in the same WebView.
 */
package app.valnovan.list;

import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class LoginWebViewClient extends WebViewClient {

    public final LoginFragment loginFragment;
    public final ProgressDialog progressDialog;

    public LoginWebViewClient(LoginFragment loginFragment, ProgressDialog progressDialog) {
        this.loginFragment = loginFragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        if (progressDialog.isShowing()) {

            progressDialog.dismiss();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        Toast.makeText(loginFragment.getActivity(), "Error:" + description, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returning true tells the WebView the link was handled here, and the view loads the URL
        // itself.
        view.loadUrl(url);
        return true;
    }

}
