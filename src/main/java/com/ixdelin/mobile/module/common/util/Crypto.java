/*
 * Encrypts text with AES in CBC mode with PKCS5 padding under one fixed key. encrypt puts a fresh
 * random IV before the cipher text and Base64-encodes the whole. decrypt splits the first 16
 * decoded bytes off as the IV and decrypts the rest.
 */
package com.ixdelin.mobile.module.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the files the app keeps: a random IV before the cipher text, all in Base64 text.
 */
public class Crypto {

    private static final SecretKeySpec KEY = new SecretKeySpec("ixdelin#account!".getBytes(StandardCharsets.UTF_8), "AES");
    private static final int IV_LENGTH = 16;

    public static String encrypt(String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            // A fresh IV on each call makes equal texts encrypt differently. Example: a 5-byte
            // text pads to 16 cipher bytes, so out holds 32 bytes, which is 44 Base64 characters.
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text) {
        try {
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            // Corrupt or wrongly padded cipher text raises GeneralSecurityException, which is
            // rethrown unchecked below.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LENGTH)).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a new Cipher on each call, because Cipher objects hold state between calls.
     */
    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, KEY, new IvParameterSpec(iv));
        return cipher;
    }
}
