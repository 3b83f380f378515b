package core.util.file.storage;

import android.content.Context;

import lib.common.io.storage.StorageUtils;

public class StorageHelper {

    // the content storage dir, without the closing "/"
    public static String getStorageDir(Context context) {
        // Callers add their own "/" before file names.
        return StorageUtils.getAppFolderPath(context);
    }
}
