/*
 * Handles GCM callbacks. Registration and unregistration ids go to AccountHelper, and each
 * incoming message that has a "message" extra becomes a system notification. Tapping the
 * notification opens the app's launch activity. When the "additionalData" extra is JSON holding
 * both targetId and targetType, those values, the message text and a "notification" action are
 * added to that launch intent. AppUtils.initConfig runs at the start of every message.
 */
package jaltetix.phone.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.google.android.gcm.GCMBaseIntentService;

import app.common.AppUtils;
import app.push.AccountHelper;
import app.common.DrawableRes;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends com.google.android.gcm.GCMBaseIntentService {

    /**
     * The string passed to super is the sender id that GCMBaseIntentService is built with.
     */
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
        String senderId = AppUtils.gcmSenderId;
    }

    // GCM's registration result: the push server is told the device's token
    @Override
    protected void onRegistered(Context context, String registrationId) {
        AccountHelper.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // Forwards the id that GCM reports on unregistration to AccountHelper.unregister.
        AccountHelper.unregister(context, registrationId);
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        AppUtils.initConfig(context);

        // May be null. It is only checked after the launch intent is prepared.
        String message = intent.getStringExtra("message");
        String targetId = "";
        String targetType = "";

        // A missing key makes getString throw JSONException, which is caught here. So
        // {"targetId":"5"} leaves targetId "5" and targetType "", and no extras are attached
        // below.
        try {
            final String addtional = intent.getStringExtra("additionalData");
            if (addtional != null) {
                final JSONObject json = new JSONObject(intent.getStringExtra("additionalData"));
                targetId = json.getString("targetId");
                targetType = json.getString("targetType");
            }

        } catch (JSONException e) {
        }

        Intent localIntent = getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Both values must be non-empty. Otherwise the plain launch intent is used with no extras.
        if (targetType.length() > 0 && targetId.length() > 0) {
            localIntent.putExtra("TARGET_ID", targetId);
            localIntent.putExtra("TARGET_TYPE", targetType);
            localIntent.putExtra("MESSAGE", message);
            localIntent.setAction("notification");
            // the target replaces the app's running screens, so one main screen holds it
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // Without a message text nothing is shown, and the intent prepared above goes unused.
        if (message == null) {
            return;
        }

        final String messageString = message.toString();

        int iconId = DrawableRes.icon;
        // The same text fills the title and the body, and one icon resource serves as both the
        // small icon and the decoded large bitmap.
        Notification.Builder builder = new Notification.Builder(context).setContentTitle(messageString).setContentText(messageString).setSmallIcon(iconId).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableRes.icon));

        // Request code 0 with FLAG_UPDATE_CURRENT makes the extras of this intent replace those
        // held by an earlier pending intent for the same activity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        // Plain assignment replaces any flags the builder set. Auto-cancel dismisses the
        // notification once it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager notMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 0 means each new message replaces the previous notification instead of
        // stacking.
        notMgr.notify(0, notification);
    }
}
