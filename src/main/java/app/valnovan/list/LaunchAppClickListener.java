/*
 * Click listener that hands the user off to another app, or to that app's Play Store page. onClick
 * reads a scheme URL and an Android package name from the "param" entries of its params map. It
 * then asks the package manager whether the package is installed and shows a confirm dialog. The
 * credentials are AES-encrypted and appended to the URL as a tag parameter only when the app is
 * installed, a boolean resource allows it, and the fragment's session holds both an account and a
 * password; otherwise the plain URL is opened. When no package name is found, the click does
 * nothing.
 */
package app.valnovan.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import app.util.StringUtils;
import lib.common.io.storage.StorageUtils;

import app.common.AppUtils;
import app.common.BoolResourceIds;
import app.ui.helpers.ByteEncoder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LaunchAppClickListener implements View.OnClickListener {

    public final LibraryAccountFragment fragment;
    public final String appName;
    /**
     * A raw map. onClick expects its "param" key to hold a list of maps, each with "name" and
     * "value" entries.
     */
    public final Map params;

    public LaunchAppClickListener(final LibraryAccountFragment fragment, final String name, Map params) {
        this.fragment = fragment;
        this.appName = name;
        this.params = params;
    }

    @Override
    public void onClick(View v) {
        AppUtils.checkShowLog(LibraryAccountFragment.TAG, "launchAnotherApp");
        final String name = appName;
        String packageName = "";
        // A one-element array, so the anonymous dialog listener below can read the URL even though
        // the loop reassigns it. A plain local variable would not be effectively final.
        final String[] url = {""};
        String playStoreUrl = "";
        List<Map<String, String>> paramList = (ArrayList<Map<String, String>>) params.get("param");
        // Every entry needs a "name" key, or the equals call throws. If the same name appears more
        // than once, the last entry wins.
        for(int i=0;i<paramList.size();i++){
            if(paramList.get(i).get("name").equals("scheme")){
                url[0] = paramList.get(i).get("value");
            }
            else if (paramList.get(i).get("name").equals("androidPackageName")){
                packageName = paramList.get(i).get("value");
                // The store link is built only when a package name is found, and it asks for the
                // zh_TW listing language.
                playStoreUrl = StringUtils.concat("https://play.google.com/store/apps/details?id=", packageName, "&hl=zh_TW");
            }
        }


        if (packageName.length() > 0) {
            PackageManager pm = fragment.getActivity().getPackageManager();
            boolean isInstalled = false;
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed.
                // That exception is the only signal used to decide between opening the app and
                // offering the store.
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isInstalled = false;
            }

            //check the APP status of installation
            if (isInstalled) {

                //確認新版App可以帶帳密登入
                if (fragment.getActivity().getResources().getBoolean(BoolResourceIds.enableBringLoginHR3) && fragment.session != null && fragment.session.account != null && fragment.session.getPassword() != null) {
                    String scheme = Uri.parse(url[0]).getPathSegments().get(0);
                    String account = fragment.session.account;
                    String password = fragment.session.getPassword();

                    // The account and password are trimmed before being packed into a query-style
                    // string.
                    final String content = StringUtils.concat("account=").append(account.trim()).append("&password=").append(password.trim()).toString();
                    byte[] iv = new byte[16]; //IV length: must be 16 bytes long
                    String key = StorageUtils.encodeToString(scheme.trim().getBytes());
                    String encryptedContent = null;

                    try {
                        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        // AES accepts only 16-, 24- or 32-byte keys, so the encoded scheme must
                        // come out at one of those lengths. Otherwise init throws, and the
                        // exception is only printed.
                        SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
                        IvParameterSpec ivspec = new IvParameterSpec(iv);

                        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

                        byte[] encrypted = cipher.doFinal(content.getBytes());
                        encryptedContent = ByteEncoder.encode(encrypted);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The tag is appended with "&", so the scheme URL is expected to carry a query
                    // string already. The encoded ciphertext is URL-encoded so it travels as one
                    // query value.
                    final String urlFinal = StringUtils.concat(url[0], "&tag=frmlg:" , URLEncoder.encode(encryptedContent));
                    // Both launch dialogs can't be cancelled. "否" has a null listener, so it just
                    // dismisses the dialog without launching anything.
                    new AlertDialog.Builder(fragment.context)
                            .setMessage("是否開啟「" + name + "」並自動登入您的圖書館帳號以查看電子書資訊")
                            .setCancelable(false)
                            .setPositiveButton("是",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent(
                                                    Intent.ACTION_VIEW, Uri
                                                    .parse(urlFinal));
                                            fragment.startActivity(intent);
                                        }
                                    })
                            .setNegativeButton("否", null).show();
                } else {
                    new AlertDialog.Builder(fragment.context)
                            .setMessage("是否開啟「" + name + "」查看電子書資訊")
                            .setCancelable(false)
                            .setPositiveButton("是",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent(
                                                    Intent.ACTION_VIEW, Uri
                                                    .parse(url[0]));
                                            fragment.startActivity(intent);
                                        }
                                    })
                            .setNegativeButton("否", null).show();
                }

            } else {
                //if APP not installed, ask user to go download the APP
                final String url_playStore = playStoreUrl;
                // One listener serves both buttons. Only the positive button opens the store page;
                // the negative button just lets the dialog close.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW, Uri
                                        .parse(url_playStore));
                                fragment.startActivity(intent);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:

                                break;
                        }
                    }
                };
                final String msg = "您需安裝「" + name + "」來使用此功能。是否要至Google Play下載？";
                new AlertDialog.Builder(fragment.context)
                        .setMessage(msg)
                        .setPositiveButton("是", dialogClickListener)
                        .setNegativeButton("否", dialogClickListener)
                        .show();
            }
        }
    }
}
