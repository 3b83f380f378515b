/*
 * Toggles an expandable text view and relabels its button. The label is chosen from the state
 * before toggling, so a view that is collapsing shows "more" and one that is expanding shows
 * "less".
 */
package app.valnovan.list;

import android.view.View;
import android.widget.Button;

import at.blogc.android.views.ExpandableTextView;

public class ExpandToggleListener implements View.OnClickListener{


    public final Button toggleButton;
    public final ExpandableTextView expandableText;

    public ExpandToggleListener(LibraryAccountFragment bookDetailFragment, Button toggleButton, ExpandableTextView expandableText) {
        this.toggleButton = toggleButton;
        this.expandableText = expandableText;
    }

    @Override
    public void onClick(View v) {
        toggleButton.setText(expandableText.isExpanded() ? "more" : "less");
        expandableText.toggle();
    }
}
