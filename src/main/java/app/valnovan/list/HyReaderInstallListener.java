package app.valnovan.list;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Answer to "install HyRead 3?": "yes" opens the app's store page (the market scheme first, the
 * web page when no app handles it); "no" only closes the dialog.
 */
public class HyReaderInstallListener implements DialogInterface.OnClickListener {

    public final BookSearchFragment fragment;

    public HyReaderInstallListener(BookSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                // The market scheme opens a store app and throws ActivityNotFoundException when no
                // app handles it.
                fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + "com.hyread.reader.v3")));
            } catch (ActivityNotFoundException anfe) {
                // Falls back to the store web page.
                fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + "com.hyread.reader.v3")));
            }
        } else {
            // Any other button only closes the dialog.
            dialog.dismiss();
        }
    }
}
