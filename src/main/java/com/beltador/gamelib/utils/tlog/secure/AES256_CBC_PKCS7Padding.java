/*
 * Encrypts and decrypts UTF-8 text with a key text. encrypt puts a fresh random IV in front of the
 * cipher bytes and Base64-encodes both. decrypt splits the decoded bytes at 16 to get back the IV
 * and the cipher bytes. Errors come out as IllegalStateException, except that an
 * IllegalArgumentException from decrypt, such as a too short input, is passed on as is.
 */
package com.beltador.gamelib.utils.tlog.secure;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS#7 padding (the JCE name for it is PKCS5Padding).
 * The 32 key bytes are SHA-256 of the key text (UTF-8). The text form of a ciphertext is
 * Base64 (no line breaks) of: 16 random IV bytes followed by the cipher bytes.
 */
public class AES256_CBC_PKCS7Padding {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    public AES256_CBC_PKCS7Padding() {
    }

    public String encrypt(String plainText, String key) {
        try {
            byte[] iv = new byte[IV_SIZE];
            // A new IV for every call makes two encryptions of the same text differ.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // Example: a 20-byte plaintext pads to 32 cipher bytes, so out holds 48 bytes and the
            // Base64 text is 64 characters.
            byte[] out = new byte[IV_SIZE + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_SIZE);
            System.arraycopy(encrypted, 0, out, IV_SIZE, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    public String decrypt(String cipherText, String key) {
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            // At least one cipher byte must follow the IV; an input of 16 bytes or fewer holds no
            // ciphertext.
            if (in.length <= IV_SIZE) {
                throw new IllegalArgumentException("cipher text too short");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(Arrays.copyOf(in, IV_SIZE)));
            byte[] plain = cipher.doFinal(in, IV_SIZE, in.length - IV_SIZE);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("decrypt failed", e);
        }
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        byte[] bytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(bytes, "AES");
    }
}
