package com.lanvinex.miracle.nets;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a text with a key; NetClient signs requests with the secKey
 * {@code encrypt(coreToken, token)} and appends it to web URLs as strToken.
 * <p>
 * The algorithm, which the server mirrors to recompute secKey:
 * <ol>
 * <li>k = SHA-256 of the UTF-8 bytes of {@code key} (32 bytes);</li>
 * <li>AES-128 key = k[0..16), IV = k[16..32);</li>
 * <li>c = AES/CBC/PKCS5Padding encryption of the UTF-8 bytes of {@code plain} with that key and
 * IV;</li>
 * <li>the result is c as lowercase hex, two characters per byte, no separators (URL-safe).</li>
 * </ol>
 * Example: {@code encrypt("core", "token")} = {@code "b08ba6cbb268a0fe26d0f1998cd6a230"}.
 * A null plain or key throws NullPointerException.
 */
public class CryptoHelper {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String encrypt(String plain, String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(k, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(k, 16, 32)));
        byte[] c = cipher.doFinal(plain.getBytes("UTF-8"));
        char[] out = new char[c.length * 2];
        for (int i = 0; i < c.length; i++) {
            out[2 * i] = HEX[(c[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[c[i] & 0xf];
        }
        return new String(out);
    }
}
