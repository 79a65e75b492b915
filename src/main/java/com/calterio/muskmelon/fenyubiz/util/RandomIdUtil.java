/*
 * Produces a random identifier by hashing a random UUID with MD5. The 16-byte digest is rendered
 * as 32 uppercase hex characters.
 */
package com.calterio.muskmelon.fenyubiz.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class RandomIdUtil {

    public static String generateRandomId() {
        String uuid = UUID.randomUUID().toString();
        return Md5(uuid);
    }

    private static String Md5(String str) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // UUID strings are ASCII, so str.length() equals the UTF-8 byte count and all 36 bytes
            // are hashed.
            md.update(str.getBytes(StandardCharsets.UTF_8), 0, str.length());
            byte[] mb = md.digest();
            for (byte temp : mb) {
                int val = temp & 0xff;
                // Pads single-digit values so each byte gives two characters, e.g. 0x0a becomes
                // "0a" rather than "a".
                if (val <= 0x0f) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(val));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sb.toString().toUpperCase();
    }
}
