/*
 * Application subclass that publishes itself through the static instance field when created. It
 * serves login-screen strings from the "paramsOfService" preferences, falling back to bundled
 * string resources.
 */
package jaltetix.phone.gip;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.common.StringResources;

public class GipApplication extends Application {

    public String appName;

    /**
     * Null until onCreate runs. IndexCheck.startApp hands it to its sync tasks.
     */
    public static GipApplication instance;

    /**
     * Recognises five keys, and any other key returns null. Four of them fall back to a string
     * resource when no preference is stored, while "webpac.AppLogin.Message" falls back to an
     * empty string.
     */
    public String getLoginString(String key) {
        SharedPreferences prefs = getSharedPreferences("paramsOfService", Context.MODE_PRIVATE);
        String result = null;
        if ("webpac.AppLogin.idHint".equals(key)) {
            result = prefs.getString("webpac.AppLogin.idHint", getResources().getString(StringResources.valnovan_login_id_hint));
        } else if ("webpac.AppLogin.pwdHint".equals(key)) {
            result = prefs.getString("webpac.AppLogin.pwdHint", getResources().getString(StringResources.valnovan_login_pwd_hint));
        } else if ("webpac.AppLogin.btnLink.Message".equals(key)) {
            result = prefs.getString("webpac.AppLogin.btnLink.Message", getResources().getString(StringResources.valnovan_login_forget));
        } else if ("webpac.AppLogin.btnLink.Url".equals(key)) {
            result = prefs.getString("webpac.AppLogin.btnLink.Url", getResources().getString(StringResources.website_forget_pw));
        } else if ("webpac.AppLogin.Message".equals(key)) {
            result = prefs.getString("webpac.AppLogin.Message", "");
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
