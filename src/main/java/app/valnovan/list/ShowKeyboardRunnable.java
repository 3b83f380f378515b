/*
 * Opens the soft keyboard on the nickname field once the posted runnable runs.
 */
package app.valnovan.list;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class ShowKeyboardRunnable implements Runnable {
    public final AddAccountFragment fragment;

    public ShowKeyboardRunnable(AddAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The fragment may have been detached between posting and running, in which case nothing
        // happens.
        if (fragment.getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(fragment.nicknameField, 0);
        }
    }
}
