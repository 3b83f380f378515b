/*
 * Click handler that reloads the current page in the fragment's web view; it holds no state beyond
 * the fragment.
 */
package app.content;

import android.view.View;

public class ReloadClickListener implements View.OnClickListener {
    public final TargetTypeFragment fragment;

    public ReloadClickListener(TargetTypeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.webView.reload();
    }
}
