package app.busstop.nearby;

import android.view.View;
import android.widget.Toast;

import app.common.IdRes;

/**
 * Submit handler for TaiwanCopyQueryFragment; it only shows a toast using the fragment's context.
 */
public class UnitSubmitClickListener implements View.OnClickListener {
    public final TaiwanCopyQueryFragment unit;

    public UnitSubmitClickListener(TaiwanCopyQueryFragment unit) {
        this.unit = unit;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.submit) {
            Toast.makeText(unit.context, "查詢 實做中....", Toast.LENGTH_SHORT).show();
        }
    }
}
