package com.jalnoren.bbmodule.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The codec of the ad data protocol: encode() XORs the UTF-8 bytes with the key sk (repeated) and
 * writes them as URL-safe Base64; decode() reverses it. The key comes with the data.
 */
public class BBCodeC {

    public static String sk = "";

    public static String encode(String plain) {
        return Base64.encodeToString(xor(plain.getBytes(StandardCharsets.UTF_8)),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String decode(String coded) {
        return new String(xor(Base64.decode(coded, Base64.URL_SAFE)), StandardCharsets.UTF_8);
    }

    public static String encodeBase64(String plain) {
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeBase64(String coded) {
        return new String(Base64.decode(coded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data) {
        byte[] key = sk.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = key.length == 0 ? data[i] : (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
