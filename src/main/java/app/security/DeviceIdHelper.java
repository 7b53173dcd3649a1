/*
 * Reads a device id from private shared preferences and accepts it only if it carries its own
 * checksum: 64 characters whose last 32 equal the uppercase MD5 hex of the first 32. The accepted
 * first half is cached in a static field, so later calls return it without touching preferences,
 * even when given a null context.
 */
package app.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIdHelper {
    public static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
    public static String deviceId = null;

    public static String getDeviceId(Context context) {
        // An empty result is never cached, so a failed lookup reads the preferences again on the
        // next call.
        if (!TextUtils.isEmpty(deviceId))
            return deviceId;

        if (null == context)
            return null;

        SharedPreferences sp = context.getSharedPreferences("__wk_agent_dhid", Context.MODE_PRIVATE);
        String storedId = sp.getString("dhid", "");

        if (isValidDeviceId(storedId)) {
            deviceId = getHashPrefix(storedId);

            return deviceId;
        }

        // An absent or malformed entry gives an empty string, while a null context gives null.
        return "";
    }

    public static boolean isValidDeviceId(String hash) {
        if (TextUtils.isEmpty(hash))
            return false;

        if (64 != hash.length())
            return false;

        String hashPrefix = getHashPrefix(hash);
        String suffix = hash.substring(32);

        String hashMd5str = md5Hex(hashPrefix);

        if (hashMd5str.equals(suffix)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getHashPrefix(String hash) {
        return hash.substring(0, 32);
    }

    public static String toHexString(byte[] all) {
        // Each byte becomes two uppercase hex characters, high nibble first; for example, 0xA5
        // becomes 165, then 'A' and '5'. MD5's 16 bytes therefore give 32 characters, matching the
        // suffix length.
        char[] chars = new char[all.length << 1];

        for (int i = 0; i < all.length; i++) {
            int a = all[i] & 0xFF;
            chars[i << 1] = HEX_CHARS[a >>> 4];
            chars[(i << 1) + 1] = HEX_CHARS[a & 0x0F];
        }

        return new String(chars);
    }

    public static String md5Hex(String in) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(in.getBytes("UTF-8"));
            byte[] digest = md5.digest();

            return toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
