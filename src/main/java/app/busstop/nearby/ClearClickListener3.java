/*
 * Responds to the clear button of ChinaCopyQueryFragment by showing a short toast through that
 * fragment's context; clicks from views with any other id do nothing.
 */
package app.busstop.nearby;

import android.view.View;
import android.widget.Toast;

import app.common.IdRes;

public class ClearClickListener3 implements View.OnClickListener {
    public final ChinaCopyQueryFragment fragment;

    public ClearClickListener3(ChinaCopyQueryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.clear) {
            Toast.makeText(fragment.context, "清除文字  實做中....", Toast.LENGTH_SHORT).show();
        }
    }
}
