package com.raltazo.intell.auriclibrary.common.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * String helpers. LogUtil calls this class, so nothing here logs.
 */
public class TextUtil {
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Two nulls are equal; a null never equals a string.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True when any CJK ideograph occurs in s.
     */
    public static boolean isChinese(String s) {
        return s != null && CHINESE.matcher(s).find();
    }

    /**
     * 32 lower-case hex digits of the MD5 of s in UTF-8; null is hashed as "".
     */
    public static String md5Lower(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((s == null ? "" : s).getBytes(Charset.forName("UTF-8")));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
