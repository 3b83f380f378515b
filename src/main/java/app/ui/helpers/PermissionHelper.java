package app.ui.helpers;

import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Checks run-time permissions for a fragment.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    public final FragmentActivity activity;
    public final Fragment fragment;

    public PermissionHelper(FragmentActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions unless all are given, then runs next, whatever the answer.
     */
    public void askThen(String[] permissions, Runnable next) {
        if (hasPermissions(permissions)) {
            next.run();
        } else {
            activity.getActivityResultRegistry().register("permissions",
                    new ActivityResultContracts.RequestMultiplePermissions(), result -> next.run()).launch(permissions);
        }
    }

    public boolean shouldShowRationale(String[] permissions) {
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
