package app.ui.helpers;

import android.util.Base64;

/**
 * Base64 text of bytes (the cipher bytes StorageUtils.encrypt gives, before they are stored).
 */
public class ByteEncoder {

    public static String encode(byte[] data) {
        // NO_WRAP keeps the output on a single line with no line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Gives the same text as encode.
     */
    public static String transform(byte[] data) {
        return encode(data);
    }
}
