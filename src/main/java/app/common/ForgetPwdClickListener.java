/*
 * Click handler that opens the address held in the website_forget_pw string resource with an
 * ACTION_VIEW intent; startActivity throws ActivityNotFoundException if nothing handles that URI.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class ForgetPwdClickListener implements View.OnClickListener {
    public final Context context;

    public ForgetPwdClickListener(Context context2) {
        this.context = context2;
    }

    public void onClick(View view) {
        this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.context.getString(StringResources.website_forget_pw))));
    }
}
