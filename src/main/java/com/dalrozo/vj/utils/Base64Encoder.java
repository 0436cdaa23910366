/*
 * Encodes a byte array as standard Base64 with "=" padding, inserting a space after every 15
 * four-character groups, that is after every 60 characters built from full three-byte groups.
 */
package com.dalrozo.vj.utils;

import java.util.Vector;

/**
 * base64编码的帮助方法
 */
public class Base64Encoder
{

    private static final char base64EncodeChars[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    @SuppressWarnings({ "rawtypes", "unused", "unchecked" })
    private static Vector pendingItems = new Vector();

    /**
     * raw must not be null; an empty array skips the loop and both tail branches and returns an
     * empty string.
     */
    public static String encodeBase64(byte raw[])
    {
        int start = 0;
        int len = raw.length;
        StringBuffer sb = new StringBuffer(raw.length * 3 / 2);
        // Last index at which a full triple still starts; for 4 bytes end is 1, so only the triple
        // at 0 is encoded and i stops at 3.
        int end = len - 3;
        int i = start;
        int y = 0;
        do
        {
            if (i > end)
                break;
            // Masking with 0xff turns signed bytes into 0..255 before packing them into 24 bits;
            // bytes 0x00, 0x00, 0x01 give d = 1 and the output "AAAB".
            int d = ((raw[i] & 0xff) << 16 | (raw[i + 1] & 0xff) << 8 | (raw[i + 2] & 0xff)) & 0xffffff;
            sb.append(base64EncodeChars[d >> 18 & 0x3f]);
            sb.append(base64EncodeChars[d >> 12 & 0x3f]);
            sb.append(base64EncodeChars[d >> 6 & 0x3f]);
            sb.append(base64EncodeChars[d & 0x3f]);
            i += 3;
            // y counts groups since the last space and the test is true on the 15th group, so 45
            // input bytes produce 60 characters followed by a space.
            if (y++ >= 14)
            {
                y = 0;
                sb.append(" ");
            }
        } while (true);
        // Two leftover bytes give three characters plus "="; one leftover byte, as in the 4-byte
        // example where i is 3, gives two characters plus "==", for 8 characters in total.
        if (i == (start + len) - 2)
        {
            int d = ((raw[i] & 0xff) << 16 | (raw[i + 1] & 0xff) << 8) & 0xffffff;
            sb.append(base64EncodeChars[d >> 18 & 0x3f]);
            sb.append(base64EncodeChars[d >> 12 & 0x3f]);
            sb.append(base64EncodeChars[d >> 6 & 0x3f]);
            sb.append("=");
        }
        else if (i == (start + len) - 1)
        {
            int d = (raw[i] & 0xff) << 16 & 0xffffff;
            sb.append(base64EncodeChars[d >> 18 & 0x3f]);
            sb.append(base64EncodeChars[d >> 12 & 0x3f]);
            sb.append("==");
        }
        return sb.toString();

    }
}
