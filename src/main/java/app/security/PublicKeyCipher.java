/*
 * Keeps one lazily created, process-wide RSA cipher, built from a Base64 X.509 public key in
 * decrypt mode with PKCS#1 padding. setPublicKey rebuilds it only when the key text changes. An
 * empty argument falls back to the current user's privateKey field. A key that fails to parse
 * leaves cipher null, so callers must check it.
 */
package app.security;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import app.prefs.UserManager;

public class PublicKeyCipher {
    public static PublicKeyCipher instance = null;
    public Cipher cipher = null;
    public String publicKeyBase64;

    public static PublicKeyCipher getInstance() {
        if (null == instance) {
            // Checked again under the class lock so that concurrent first calls create a single
            // instance.
            synchronized (PublicKeyCipher.class) {
                if (null == instance) instance = new PublicKeyCipher();
            }
        }

        return instance;
    }

    public final void initCipher(String pk) {
        try {
            byte[] publicKeyBytes = Base64.decode(pk, Base64.NO_WRAP);
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
        } catch (Exception e) {
            cipher = null;
            Log.e("BookDecoder", "init cipher failed: public key :" + pk, e);
        }
    }

    public synchronized void setPublicKey(String pk) {
        // An unchanged key returns early; while no key is stored, every call is processed.
        if (!TextUtils.isEmpty(publicKeyBase64) && publicKeyBase64.equals(pk)) {
            return;
        }

        publicKeyBase64 = TextUtils.isEmpty(pk) ? UserManager.getInstance().getUser().privateKey : pk;

        // When both the argument and the fallback are empty, the existing cipher is left as it is.
        if (!TextUtils.isEmpty(publicKeyBase64)) {
            initCipher(publicKeyBase64);
        }
    }
}
