/*
 * Wraps run-time permission checks for one fragment. hasPermissions and shouldShowRationale each
 * test an array, and askThen asks only when something is missing, then continues with a Runnable.
 * Requests go through the activity's result registry instead of a launcher registered in advance.
 */
package app.ui.helpers;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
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
        // An empty array has nothing missing, so the result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Questions asked so far: each has its own key, so each answer runs its own next.
     */
    private static int questions;

    /**
     * Asks for the permissions unless all are given, then runs next once, whatever the answer.
     */
    @SuppressWarnings("unchecked")
    public void askThen(String[] permissions, Runnable next) {
        if (hasPermissions(permissions)) {
            next.run();
        } else {
            // A one-element array lets the callback reach its own launcher, even though the
            // assignment has not finished when the lambda is created.
            ActivityResultLauncher<String[]>[] question = new ActivityResultLauncher[1];
            // The growing static counter gives each request its own key, for example
            // "permissions1" then "permissions2", so a later request does not replace an earlier
            // callback.
            question[0] = activity.getActivityResultRegistry().register("permissions" + (++questions),
                    new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                        // Unregistering frees this key's entry in the registry, since each
                        // launcher is used only once.
                        question[0].unregister();
                        next.run();
                    });
            question[0].launch(permissions);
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
