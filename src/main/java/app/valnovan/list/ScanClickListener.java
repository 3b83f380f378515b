/*
 * Starts the external barcode scanner for BookSearchFragment. When the installation check fails,
 * it shows an error dialog offering the store download instead.
 */
package app.valnovan.list;

import android.content.Intent;
import android.view.View;

import app.common.AppUtils;

public class ScanClickListener implements View.OnClickListener {
    private final BookSearchFragment fragment;

    public ScanClickListener(BookSearchFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View v) {
        boolean installed = BookSearchFragment.isAppInstalled(fragment, "com.google.zxing.client.android.SCAN");
        if (!installed) {
            fragment.showMessageDialog("發生錯誤!", "請上Google Play下載條碼掃描器程式",
                    true);
        } else {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            // The result returns to the fragment's onActivityResult under
            // AppUtils.loginRequestCode.
            fragment.startActivityForResult(intent, AppUtils.loginRequestCode);
        }
    }

}
