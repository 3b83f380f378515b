/*
 * Click handler that moves the fragment's web view forward one page in its history, and does
 * nothing when there is no forward entry.
 */
package app.content;

import android.view.View;

public class ForwardClickListener implements View.OnClickListener {
    public final TargetTypeFragment fragment;

    public ForwardClickListener(TargetTypeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (this.fragment.webView.canGoForward()) {
            this.fragment.webView.goForward();
        }
    }
}
