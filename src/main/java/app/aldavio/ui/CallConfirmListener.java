/*
 * Starts an ACTION_CALL intent to "tel:" plus the owner's phone number when the call dialog's
 * confirm button is pressed; a number 123 becomes "tel:123".
 */
package app.aldavio.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.util.StringUtils;

public class CallConfirmListener implements DialogInterface.OnClickListener {
    public final AldaVioDetailFragment owner;

    public CallConfirmListener(AldaVioDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_CALL,
                Uri.parse(StringUtils.builder("tel:").append(this.owner.aldaVio.tel).toString()));
        this.owner.startActivity(intent);
    }
}
