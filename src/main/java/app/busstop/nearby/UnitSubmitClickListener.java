package app.busstop.nearby;

import android.view.View;
import android.widget.Toast;

import app.common.IdRes;

/**
 * Submit handler for TaiwanCopyQueryFragment; it only shows a toast using the fragment's context.
 */
public class UnitSubmitClickListener implements View.OnClickListener {
    public final TaiwanCopyQueryFragment owner;

    public UnitSubmitClickListener(TaiwanCopyQueryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.submit) {
            Toast.makeText(owner.context, "查詢 實做中....", Toast.LENGTH_SHORT).show();
        }
    }
}
