package kr.co.dratelix.cert2;

import java.util.Base64;

/**
 * Base64 인코딩/디코딩 (java.util.Base64 의 basic encoder/decoder 사용)
 */
public final class Base64Codec {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) {
        // The basic decoder throws IllegalArgumentException on line breaks or characters outside
        // the alphabet.
        return Base64.getDecoder().decode(data);
    }
}
