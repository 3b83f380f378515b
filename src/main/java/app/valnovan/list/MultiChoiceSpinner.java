/*
 * Turns a spinner into a multi-select: tapping it opens a dialog of checkable items, and the
 * spinner shows one line that sums up the choice. The checkedStates array is shared with the
 * dialog, and the onClick callback keeps it in step. Closing the dialog by OK or by cancelling
 * runs onCancel, which settles the selection, refreshes the text and notifies the listener.
 * setItems must be called before the spinner is tapped.
 */
package app.valnovan.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner that lets the user pick several items in a dialog.
 */
public class MultiChoiceSpinner extends Spinner implements
        DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

    public List<String> items;
    public boolean[] checkedStates;
    public ArrayAdapter<String> adapter;
    public String defaultText;
    public AlertDialog.Builder dialogBuilder;
    public SelectionListener listener;

    public MultiChoiceSpinner(Context context) {
        super(context);
    }

    public void setItems(List<String> items, String allText, SelectionListener listener) {
        this.items = items;
        this.defaultText = allText;
        this.listener = listener;

        // items must be non-empty, since index 0 is marked checked right away.
        checkedStates = new boolean[items.size()];

        // set the first item selected by default
        checkedStates[0] = true;

        // all text on the spinner
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { allText });
        setAdapter(adapter);
    }


    /**
     * Returns the checked indices in ascending order; for example, states {true, false, true} give
     * [0, 2].
     */
    public List<Integer> getSelectedPositionList() {
        List<Integer> integers = new ArrayList<Integer>();

        for (int i = 0; i < items.size(); i++)
            if (checkedStates[i])
                integers.add(i);

        return integers;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        boolean noneSelected = true;
        for (int i = 0; i < items.size(); i++) {
            if (checkedStates[i])
                noneSelected = false;
        }

        // if nothing is selected, set the first as default
        if (noneSelected)
            checkedStates[0] = true;

        // refresh text on spinner; all items selected shows the default text
        StringBuffer spinnerBuffer = new StringBuffer();
        boolean someUnselected = false;
        // Builds the text from checked items in list order. With items A, B and C and only A and C
        // checked, the text is "A, C" once the trailing separator is cut; with all three checked,
        // it is defaultText.
        for (int i = 0; i < items.size(); i++) {
            if (checkedStates[i] == true) {
                spinnerBuffer.append(items.get(i));
                spinnerBuffer.append(", ");
            } else {
                someUnselected = true;
            }
        }
        String spinnerText;
        if (someUnselected) {
            spinnerText = spinnerBuffer.toString();
            // At least one item is checked by this point, so the buffer ends with ", ", which the
            // substring removes.
            if (spinnerText.length() > 2)
                spinnerText = spinnerText.substring(0, spinnerText
                        .length() - 2);
        } else {
            spinnerText = defaultText;
        }
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { spinnerText });
        setAdapter(adapter);

        // The listener receives the live array itself, not a copy.
        listener.onSelectionChanged(checkedStates);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked)
            checkedStates[which] = true;
        else
            checkedStates[which] = false;
    }

    @Override
    public boolean performClick() {
        dialogBuilder = new AlertDialog.Builder(getContext());
        // Passing checkedStates makes the dialog open with the current checks.
        dialogBuilder.setMultiChoiceItems(
                items.toArray(new CharSequence[items.size()]), checkedStates, this);
        dialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK cancels rather than dismisses, so onCancel runs for OK as well as for
                        // back or outside touches.
                        dialog.cancel();
                    }
                });

        dialogBuilder.setOnCancelListener(this);
        dialogBuilder.show();
        // Returning true without calling super reports the click as handled, so the default
        // spinner popup never opens.
        return true;
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean[] selections);
    }
}
