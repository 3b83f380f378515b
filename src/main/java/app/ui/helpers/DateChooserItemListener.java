package app.ui.helpers;

import android.view.View;
import android.widget.AdapterView;

import jaltetix.phone.utils.DateChooser;

/**
 * A tapped day becomes the middle day of the chooser, and the list reloads.
 */
public class DateChooserItemListener implements AdapterView.OnItemClickListener {
    public final DateChooser chooser;

    public DateChooserItemListener(DateChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Moves baseTime by position minus (centerIndex - 1) days; e.g. centerIndex 4 and position
        // 5 move two days ahead. The long cast keeps the product out of int range limits.
        chooser.baseTime += (long) (position - (chooser.centerIndex - 1)) * chooser.dayMillis;
        // Dates are recomputed before refresh reads them.
        chooser.updateDates();
        chooser.refresh();
    }
}
