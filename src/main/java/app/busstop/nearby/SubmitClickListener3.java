/*
 * Responds to the submit button of ChinaCopyQueryFragment by showing a short toast through that
 * fragment's context; clicks from views with any other id are ignored.
 */
package app.busstop.nearby;

import android.view.View;
import android.widget.Toast;

import app.common.IdRes;

public class SubmitClickListener3 implements View.OnClickListener {
    public final ChinaCopyQueryFragment fragment;

    public SubmitClickListener3(ChinaCopyQueryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.submit) {
            Toast.makeText(fragment.context, "查詢 實做中....", Toast.LENGTH_SHORT).show();
        }
    }
}
