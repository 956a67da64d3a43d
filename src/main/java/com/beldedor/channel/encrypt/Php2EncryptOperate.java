package com.beldedor.channel.encrypt;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * A reversible encoding of the values the channel stores and uploads: the UTF-8 bytes XOR a fixed
 * key, in Base64. deencryptByte(encryptStr(x)) equals x.
 */
public class Php2EncryptOperate {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * The key repeats every 8 bytes: byte i is XORed with KEY[i % 8].
     */
    private static final byte[] KEY = "beldedor".getBytes(UTF_8);

    private static byte[] xor(byte[] bytes) {
        // XORs the given array in place. Applying it twice restores the input, which is what makes
        // deencryptByte the inverse of encryptStr.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= KEY[i % KEY.length];
        }
        return bytes;
    }

    public static String encryptStr(String value) {
        // Null encodes as "", which decodes back to "", not to null.
        if (value == null) {
            return "";
        }
        return Base64.encodeToString(xor(value.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    public static String deencryptByte(String value) {
        try {
            // Input that is not valid Base64 yields "".
            return new String(xor(Base64.decode(value, Base64.NO_WRAP)), UTF_8);
        } catch (Throwable t) {
            return "";
        }
    }
}
