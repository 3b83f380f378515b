/*
 * Broadcast receiver that routes GCM intents to GCMIntentService, named by its fully qualified
 * class name.
 */
package jaltetix.phone.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {

    @Override
    public String getGCMIntentServiceClassName(Context context){
        return "jaltetix.phone.gcm.GCMIntentService";
    }

}
