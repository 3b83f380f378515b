/*
 * Click handler for the setting item built in setListView. It opens a NotificationSettingDialog
 * with the option labels and the fragment's current choice, and gives the dialog to a
 * SettingDismissListener together with the submit module, method and title array.
 */
package app.valnovan.list;

import android.view.View;

public class SettingClickListener implements View.OnClickListener {

    public final BaseAccountFragment fragment;
    public final String[] optionLabels;
    public final String module;
    public final String method;
    /**
     * The same one-element array the fragment built, whose element 0 holds the prefixed title.
     */
    public final String[] titleArray;

    public SettingClickListener(BaseAccountFragment fragment, String[] optionLabels, String module, String method, String[] titleArray) {
        this.fragment = fragment;
        this.optionLabels = optionLabels;
        this.module = module;
        this.method = method;
        this.titleArray = titleArray;
    }

    @Override
    public void onClick(View v) {
        // The dialog starts on the fragment's selectedSettingIndex, which was set from the setting's
        // defaultValue.
        NotificationSettingDialog dialog = new NotificationSettingDialog(fragment.getActivity(), optionLabels, fragment.selectedSettingIndex);
        dialog.setOnDismissListener(new SettingDismissListener(this, dialog));
        dialog.show();
    }
}
