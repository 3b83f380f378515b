package app.busstop.nearby;

import android.view.View;
import android.widget.Toast;

import app.common.R;

/**
 * Handles the clear button for the owning TaiwanCopyQueryFragment; for now it only shows a
 * placeholder message.
 */
public class ClearButtonListener implements View.OnClickListener {

    public final TaiwanCopyQueryFragment owner;

    public ClearButtonListener(TaiwanCopyQueryFragment libraryAccountFragment) {
        this.owner = libraryAccountFragment;
    }

    @Override
    public void onClick(View v) {

        // switch the ID to handle button events separately
        switch (v.getId()) {
            case R.id.clear:
                // "Toast" simply displays a brief text message onscreen for a moment
                Toast.makeText(this.owner.context, "清除文字  實做中....", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;

        }
    }

}
