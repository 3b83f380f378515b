/*
 * Builds each path from the one before it: a root directory with a trailing slash, then the assets
 * folder, then a closing slash. getStorageDir and getBaseDir return the same string as
 * getStoragePath. Every codec name leads to one private AES helper. decrypt takes Base64 text as
 * input, while encrypt returns raw cipher bytes, and encodeToString combines encrypt with Base64.
 */
package lib.common.io.storage;

import android.content.Context;
import android.util.Base64;

import app.common.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Storage paths of the bundled content mirror (assets/&lt;assets_folder&gt;/** copied under
 * getRootPath()), file reading, and the codec of the saved credentials (files/tmp.data) and
 * accounts: encrypt (also named protect, scramble, encode) gives cipher bytes that the writers
 * pass through ByteEncoder.encode (Base64); decrypt (also named unprotect, decode) reads that
 * Base64 text back.
 */
public class StorageUtils {

    // placeholder key, as in EbookLoginDialog
    private static final SecretKeySpec KEY = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES");

    public static String getRootPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used instead.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Has no closing slash; getStoragePath adds one.
     */
    public static String getAppFolderPath(Context context) {
        return getRootPath(context) + AppUtils.assetsFolder;
    }

    public static String getStoragePath(Context context) {
        return getAppFolderPath(context) + "/";
    }

    public static String getStorageDir(Context context) {
        return getStoragePath(context);
    }

    public static String getBaseDir(Context context) {
        return getStoragePath(context);
    }

    /**
     * Deletes the children first, because deleting a non-empty directory fails. Only the result
     * for this top-level file or directory is returned.
     */
    public static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDirectory(file);
            }
        }
        return dir.delete();
    }

    /**
     * Reads in 1 KB chunks and returns null on any IOException, so callers must check for null.
     */
    public static byte[] readFile(File file) {
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            AppUtils.checkShowLog("StorageUtils", e.toString());
            return null;
        }
    }

    public static byte[] readBytes(File file) {
        return readFile(file);
    }

    public static byte[] encrypt(byte[] data) {
        return cipher(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decrypt(byte[] base64Data) {
        // NO_WRAP decoding expects a single line of Base64, such as encodeToString produces.
        // Malformed Base64 throws IllegalArgumentException here, before the cipher runs.
        return cipher(Cipher.DECRYPT_MODE, Base64.decode(base64Data, Base64.NO_WRAP));
    }

    public static byte[] protect(byte[] data) {
        return encrypt(data);
    }

    public static byte[] unprotect(byte[] base64Data) {
        return decrypt(base64Data);
    }

    public static byte[] scramble(byte[] data) {
        return encrypt(data);
    }

    public static byte[] encode(byte[] data) {
        return encrypt(data);
    }

    public static byte[] decode(byte[] base64Data) {
        return decrypt(base64Data);
    }

    public static String encodeToString(byte[] data) {
        // PKCS5 padding always adds at least one byte. So 5 bytes become one 16-byte block, which
        // is 24 Base64 characters, and 16 bytes become 32 bytes, which is 44 characters.
        return Base64.encodeToString(encrypt(data), Base64.NO_WRAP);
    }

    private static byte[] cipher(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Every cipher failure, including bad padding from data that was not produced by
            // encrypt, surfaces as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
