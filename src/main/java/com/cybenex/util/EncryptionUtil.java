package com.cybenex.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a password for the server with the public key the server hands out
 * (hub/encryption): RSA with PKCS#1 padding, the key and the result in Base64.
 */
public final class EncryptionUtil {

    private EncryptionUtil() {
    }

    public static String encrypt(String plainText, String publicKeyBase64) throws Exception {
        // Takes either bare Base64 or a PEM block; the header, footer and every whitespace
        // character are removed before decoding.
        String pem = publicKeyBase64
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")
                .replaceAll("\\s", "");
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)));
        // PKCS#1 padding caps the input at the key size minus 11 bytes, e.g. 245 bytes for a
        // 2048-bit key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // NO_WRAP keeps the result on one line.
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
