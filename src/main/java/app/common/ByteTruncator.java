package app.common;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Byte transforms on fetched and stored content. The forms that take a key and IV from the caller
 * are AES-128/CBC decryption (HLS segments, site images); the forms keyed by a name hand the bytes
 * on unchanged.
 */
public class ByteTruncator {

    public static byte[] truncate(byte[] data, String name) {
        return data;
    }

    public static byte[] truncate(byte[] data, int size) {
        return data;
    }

    public static byte[] process(byte[] data, String name) {
        return data;
    }

    /**
     * Decrypts a stream with the given AES key and IV, as HLS segments are encrypted.
     */
    public static InputStream truncate(InputStream in, byte[] key, byte[] iv) throws Exception {
        return new CipherInputStream(in, cipher(key, iv));
    }

    /**
     * Decrypts data with an AES key and IV given as text; without a key the data is not encrypted.
     */
    public static byte[] transform(byte[] data, String key, String iv) throws Exception {
        if (data == null || key == null || iv == null) {
            return data;
        }
        return cipher(key.getBytes("UTF-8"), iv.getBytes("UTF-8")).doFinal(data);
    }

    public static Cipher cipher(byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
