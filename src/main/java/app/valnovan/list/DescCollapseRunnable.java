package app.valnovan.list;

import android.text.Layout;
import android.view.View;
import android.widget.Button;

import at.blogc.android.views.ExpandableTextView;

/**
 * Runs once the collapsed description has been laid out: a text that fits in the collapsed lines
 * has nothing to expand, so its toggle button is hidden. The fragment argument is not stored.
 */
public class DescCollapseRunnable implements Runnable {

    public final ExpandableTextView expandableText;
    public final Button toggleButton;

    public DescCollapseRunnable(LibraryAccountFragment fragment, ExpandableTextView expandableText, Button toggleButton) {
        this.expandableText = expandableText;
        this.toggleButton = toggleButton;
    }

    @Override
    public void run() {
        Layout layout = expandableText.getLayout();
        // No layout means the text is not measured yet, and the button is left as it is.
        if (layout == null) {
            return;
        }
        int lines = layout.getLineCount();
        // The text fits only when its lines are within maxLines and the last line has no ellipsis;
        // e.g. 3 lines at maxLines 3 ending in an ellipsis still need the toggle.
        if (lines <= expandableText.getMaxLines() && layout.getEllipsisCount(lines - 1) == 0) {
            toggleButton.setVisibility(View.GONE);
        }
    }
}
