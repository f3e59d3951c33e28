/*
 * Encrypts and decrypts strings with AES. encrypt makes a new key on each call and saves it under
 * a fixed alias in a keystore file in app storage. It returns Base64 IV and ciphertext joined by
 * the separator, and decrypt reloads that key to reverse this. Each encrypt replaces the stored
 * key, so decrypt can only recover the newest value, and it needs encrypt to have run first.
 * decryptDns uses a fixed key, and sha1 produces a hex digest.
 */
package com.android.vpn.utils;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.android.vpn.MyApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtil {
    public static final String KEY_GENERATOR_INSTANCE = "AES";
    /**
     * A single shared generator supplies every IV.
     */
    public static SecureRandom secureRandom = new SecureRandom();
    /**
     * Standard Base64 output never contains ']', so splitting on it gives back exactly the IV and
     * ciphertext parts.
     */
    public static String separator = "]";

    public static class CriticalDecryptionException extends RuntimeException {
        public CriticalDecryptionException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    public static class KeyGeneratorException extends RuntimeException {
        public KeyGeneratorException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    @NonNull
    @WorkerThread
    public static String decryptDns(String str) {
        SecretKeySpec secretKeySpec;
        try {
            byte[] bytes = "DNS_KEY_PLACEHOLDER".getBytes("UTF-8");
            // Keeps 16 bytes for a 128-bit AES key; Arrays.copyOfRange fills with zero bytes if
            // the source is shorter.
            bytes = Arrays.copyOfRange(bytes, 0, 16);
            secretKeySpec = new SecretKeySpec(bytes, KEY_GENERATOR_INSTANCE);
        } catch (Exception e2) {
            throw new KeyGeneratorException("Could not generate proper decryption key.", e2);
        }
        try {
            Cipher instance = Cipher.getInstance("AES/ECB/NoPadding");
            instance.init(2, secretKeySpec);
            // With NoPadding the decoded input must be a multiple of 16 bytes and fill bytes stay
            // in the output; trim strips leading and trailing characters up to U+0020, which
            // includes NUL.
            return new String(instance.doFinal(Base64.decode(str, 16)), "UTF-8").trim();
        } catch (Exception e) {
            throw new CriticalDecryptionException("Could not properly decrypt!", e);
        }
    }

    public static byte[] fromBase64(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }

    public static byte[] generateIv(int i) {
        byte[] bArr = new byte[i];
        secureRandom.nextBytes(bArr);
        return bArr;
    }

    public static String toBase64(byte[] bArr) {
        return Base64.encodeToString(bArr, Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Throws FileNotFoundException if encrypt has never written the keystore file;
        // try-with-resources closes the stream either way.
        try (FileInputStream fis = MyApplication.Companion.get().openFileInput("password.keystore")) {
            keyStore.load(fis, "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray());
        }

        KeyStore.PasswordProtection entryPassword =
                new KeyStore.PasswordProtection("KEY_ENTRY_PASSWORD_PLACEHOLDER".toCharArray());

        KeyStore.Entry entry = keyStore.getEntry("hide.me.security.aes.secret.key", entryPassword);

        // Returns null when the alias is absent or holds something other than a secret key.
        if (entry instanceof KeyStore.SecretKeyEntry) {
            SecretKey passwordSpec = ((KeyStore.SecretKeyEntry) entry).getSecretKey();
            return decryptAesCbc(cipherText, passwordSpec);
        }
        return null;
    }

    public static String encrypt(String cipherText) throws Exception {

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

        // Loading from null starts an empty keystore, so the saved file holds only the new entry.
        keyStore.load(null, "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray());

        KeyGenerator keyGen = KeyGenerator.getInstance(KEY_GENERATOR_INSTANCE);
        SecretKey secretKey = keyGen.generateKey();

        KeyStore.PasswordProtection keyStorePP =
                new KeyStore.PasswordProtection("KEY_ENTRY_PASSWORD_PLACEHOLDER".toCharArray());

        KeyStore.Entry secret = new KeyStore.SecretKeyEntry(secretKey);
        keyStore.setEntry("hide.me.security.aes.secret.key", secret, keyStorePP);

        // Mode 0 is Context.MODE_PRIVATE, which overwrites the previous file and its key.
        FileOutputStream fos = MyApplication.Companion.get().openFileOutput("password.keystore", 0);
        keyStore.store(fos, "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray());
        fos.close();

        return encryptAesCbc(cipherText, secretKey);

    }


    public static String encryptAesCbc(String input, SecretKey secretKey) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES has a 16-byte block, so each call gets a fresh random 16-byte IV.
            byte[] iv = generateIv(cipher.getBlockSize());
            IvParameterSpec ivParams = new IvParameterSpec(iv);

            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParams);

            byte[] payload = cipher.doFinal(input.getBytes("UTF-8"));
            String ivBase64 = toBase64(iv);
            String dataBase64 = toBase64(payload);

            // Example: a 16-byte IV gives 24 Base64 characters; a 5-byte input pads to one 16-byte
            // block, which gives 24 more; the result is 49 characters with ']' at index 24.
            return String.format("%s%s%s", new Object[]{ivBase64, separator, dataBase64});

        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            e.printStackTrace();
            // Failure returns an empty string here, while decryptAesCbc throws instead.
            return "";
        }

    }

    public static String decryptAesCbc(String encrypted, SecretKey secretKey) {

        try {
            String[] parts = encrypted.split(separator);
            if (parts.length != 2) {
                // IllegalArgumentException, including one from bad Base64, is not caught below and
                // reaches the caller unwrapped.
                throw new IllegalArgumentException("Invalid encypted text format");
            }
            byte[] iv = fromBase64(parts[0]);
            byte[] cipherBytes = fromBase64(parts[1]);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // An IV that is not 16 bytes fails here, and the catch wraps it in
            // CriticalDecryptionException.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] plainText = cipher.doFinal(cipherBytes);
            return new String(plainText, "UTF-8");
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new CriticalDecryptionException("Could not properly decrypt!", e);
        }
    }

    public static String sha1(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // getBytes uses the platform default charset.
            byte[] textBytes = data.getBytes();
            md.update(textBytes, 0, textBytes.length);
            byte[] digest = md.digest();

            StringBuilder result = new StringBuilder();
            for (byte b : digest) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so a
                // leading zero is kept: 0x0A gives 266, "10a", then "0a". A SHA-1 digest gives 40
                // characters.
                result.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

}
