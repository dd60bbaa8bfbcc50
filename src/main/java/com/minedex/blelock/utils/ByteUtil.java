package com.minedex.blelock.utils;

/**
 * Byte array helpers for the lock protocol.
 */
public final class ByteUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteUtil() {
    }

    /**
     * Upper-case hex of every byte joined by sep, e.g. {0xA6, 0x5A, 0x00} with " " gives
     * "A6 5A 00". A null array gives "".
     */
    public static String byteArrToHexString(byte[] data, String sep) {
        if (data == null) {
            return "";
        }
        if (sep == null) {
            sep = "";
        }
        StringBuilder sb = new StringBuilder(data.length * (2 + sep.length()));
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            // A byte is sign-extended to int, so the high nibble needs & 0x0F. For 0xA6, >> 4
            // gives 0xFFFFFFFA, masked to A.
            sb.append(HEX[(data[i] >> 4) & 0x0F]);
            sb.append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Packs a decimal string as BCD, two digits a byte, right-aligned and zero-padded to len
     * bytes: ("954781", 4) gives 00 95 47 81. Extra leading digits are dropped. A non-digit
     * char counts as its low four bits; null gives all zeros. Never throws.
     */
    public static byte[] String2Byte(String str, int len) {
        if (len < 0) {
            len = 0;
        }
        byte[] result = new byte[len];
        if (str == null) {
            return result;
        }
        int pos = str.length() - 1;
        for (int i = len - 1; i >= 0 && pos >= 0; i--) {
            // Chars are read from the end, low digit first. An odd count pads the top nibble with
            // 0: ("12345", 3) gives 01 23 45. The loop stops once the array is full, which drops
            // the leading digits.
            int low = str.charAt(pos--) & 0x0F;
            int high = pos >= 0 ? (str.charAt(pos--) & 0x0F) : 0;
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /**
     * The first aLen bytes of a followed by the first bLen bytes of b.
     */
    public static byte[] getMergeBytes(byte[] a, int aLen, byte[] b, int bLen) {
        // Each length must not exceed its array, or arraycopy throws IndexOutOfBoundsException. A
        // null array throws NullPointerException.
        byte[] result = new byte[aLen + bLen];
        System.arraycopy(a, 0, result, 0, aLen);
        System.arraycopy(b, 0, result, aLen, bLen);
        return result;
    }
}
