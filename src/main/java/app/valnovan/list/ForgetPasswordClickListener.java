/*
 * Click listener that opens the forgot-password web page, whose URL comes from a string resource,
 * in whatever app handles a VIEW intent for that URL. UserInfoFragment attaches it only when that
 * resource is non-empty.
 */
package app.valnovan.list;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.common.StringResources;

public class ForgetPasswordClickListener implements View.OnClickListener {

    public final Fragment fragment;

    public ForgetPasswordClickListener(final Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String url = fragment.getActivity().getString(StringResources.website_forget_pw);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        fragment.startActivity(intent);
    }
}
