package com.talmetec.xanalyticssdk.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Event contents are stored and uploaded as Base64 of AES/CBC/PKCS5Padding: a random 16-byte IV
 * followed by the ciphertext. The key is the UTF-8 bytes of the given string (16, 24 or 32 of
 * them; AppUtils.buildSignKey gives 32).
 */
public final class AesUtils
{
  private static final SecureRandom random = new SecureRandom();

  private AesUtils() {
  }

  public static String encryptBase64(byte[] data, String key) throws Exception {
    // A fresh IV per call, so the same data encrypts differently each time; a reader takes the IV
    // from the first 16 bytes.
    byte[] iv = new byte[16];
    random.nextBytes(iv);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    // A key whose UTF-8 length is not 16, 24 or 32 bytes makes init throw.
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
    byte[] encrypted = cipher.doFinal(data);
    byte[] out = new byte[iv.length + encrypted.length];
    System.arraycopy(iv, 0, out, 0, iv.length);
    System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
    // One line, no newlines: 20 bytes of data give 16 IV plus 32 ciphertext, 48 bytes, 64 Base64
    // characters.
    return Base64.encodeToString(out, Base64.NO_WRAP);
  }
}
