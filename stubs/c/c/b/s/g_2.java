package c.c.b.s;

import lib.common.io.storage.StorageUtils;

/**
 * Stand-in for an obfuscated byte codec of the saved accounts: b gives the cipher bytes (then
 * Base64'd by ByteEncoder), a reads that Base64 text back. It is the app's one stored-credentials
 * codec (StorageUtils.encrypt/decrypt), so Account, SaveAccountClickListener and
 * SaveStatementClickListener read what they write.
 */
public final class g_2 {
    private g_2() {
    }

    public static byte[] a(byte[] encoded) {
        return StorageUtils.decrypt(encoded);
    }

    public static byte[] b(byte[] data) {
        return StorageUtils.encrypt(data);
    }
}
