package app.ui.helpers;

import android.view.View;

import jaltetix.phone.utils.DateChooser;

/**
 * Moves the chooser to the following week, and the list reloads.
 */
public class DateChooserNextWeekListener implements View.OnClickListener {
    public final DateChooser chooser;

    public DateChooserNextWeekListener(DateChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onClick(View v) {
        // 7L keeps the multiplication in long arithmetic, so a week of milliseconds cannot
        // overflow int.
        chooser.baseTime += 7L * chooser.dayMillis;
        // Dates are recomputed before refresh reads them.
        chooser.updateDates();
        chooser.refresh();
    }
}
