/*
 * Consumes key code 84, KEYCODE_SEARCH, on both down and up events; all other keys pass on.
 */
package app.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class SearchKeyListener implements DialogInterface.OnKeyListener {
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        return i == 84;
    }
}
