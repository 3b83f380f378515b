/*
 * Listens for multi-choice spinner changes and writes the result into the search fragment's
 * aldaVio field.
 */
package app.valnovan.list;

import java.util.List;
import java.util.Map;

/**
 * Turns the spinner's checked flags into owner.aldaVio, a comma-joined list of option values.
 */
public class CheckedOptionsListener implements MultiChoiceSpinner.SelectionListener {
    public final BookSearchFragment owner;
    public final List options;

    public CheckedOptionsListener(BookSearchFragment owner, List options) {
        this.owner = owner;
        this.options = options;
    }

    @Override
    public void onSelectionChanged(boolean[] selected) {
        // 變更選項
        owner.aldaVio = "";
        // Checking the first option overrides all others, and only its value is kept, so no comma
        // is added. This assumes options are index-aligned with selected and that selected is
        // non-empty.
        if (selected[0]) {
            Map<String, Object> option = (Map<String, Object>)options.get(0);
            owner.aldaVio = ((String) option.get("value")).toString();
        } else {
            for (int i = 0; i < selected.length; ++i) {
                if (selected[i]) {
                    Map<String, Object> option = (Map<String, Object>)options.get(i);
                    owner.aldaVio += ((String) option.get("value")).toString() + ",";
                }
            }
        }
        // Strips the trailing comma. For example, selected [false,true,true] over values
        // "a","b","c" builds "b,c," and becomes "b,c"; with nothing selected the result stays "".
        if (owner.aldaVio.indexOf(",") > -1) {
            owner.aldaVio = owner.aldaVio.substring(0, owner.aldaVio.length() - 1);
        }
    }
}
