/*
 * Encrypts and decrypts strings with Triple DES (DESede) in ECB mode with PKCS5 padding, and
 * carries the ciphertext as Base64 text without line breaks. setKey must run first. It fills the
 * shared static key bytes, which getKey turns into a fresh SecretKey on every cipher call. Until
 * setKey runs, keyBytes is null and both cipher methods throw.
 */
package com.Nornetec.dataStore;

import android.content.Context;
import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES (DESede/ECB/PKCS5Padding) with Base64 text, used by DataStore and by encrypted requests.
 */
public class AESEncryptUtil {

    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    private static byte[] keyBytes;

    /** The key's UTF-8 bytes, zero-padded or cut to 24 bytes. */
    public static void setKey(String key) {
        try {
            // Arrays.copyOf fits the key to the 24 bytes that DESedeKeySpec reads, so a 30-byte
            // key loses its last 6 bytes.
            keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 24);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static SecretKey getKey() throws Exception {
        return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESedeKeySpec(keyBytes));
    }

    public static String encryptThreeDESECB(Context context, String src) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey());
        return Base64.encodeToString(cipher.doFinal(src.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decryptThreeDESECB(Context context, String src) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey());
        // Reverses encryptThreeDESECB: Base64 decode, decrypt, then read as UTF-8. Text that is
        // not valid Base64, or whose decoded length is not a multiple of the 8-byte block, throws.
        return new String(cipher.doFinal(Base64.decode(src, Base64.NO_WRAP)), "UTF-8");
    }
}
