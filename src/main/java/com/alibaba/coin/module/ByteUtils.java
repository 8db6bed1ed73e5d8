package com.alibaba.coin.module;

import java.util.Arrays;

public class ByteUtils {

    /**
     * Consecutive pieces of data, each maxLen long except a shorter last one; no padding.
     */
    public static byte[][] splitBytes(byte[] data, int maxLen) {
        byte[][] pieces = new byte[(data.length + maxLen - 1) / maxLen][];
        for (int i = 0; i < pieces.length; i++) {
            pieces[i] = Arrays.copyOfRange(data, i * maxLen, Math.min(data.length, (i + 1) * maxLen));
        }
        return pieces;
    }
}
