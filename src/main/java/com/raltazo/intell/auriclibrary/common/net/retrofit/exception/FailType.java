/*
 * Integer constants for failure kinds: 0 for normal, then connection failure, no response, and
 * HTTP 401, 403 and 404. IFailType is a source-only marker for ints holding one of them.
 */
package com.raltazo.intell.auriclibrary.common.net.retrofit.exception;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class FailType {
    public static final int NORMAL_TYPE = 0;
    public static final int CONNECT_FAIL = 1;
    public static final int NO_RESPONSE = 2;
    public static final int FAIL_401 = 3;
    public static final int FAIL_403 = 4;
    public static final int FAIL_404 = 5;

    /**
     * 标记取值为上述失败类型的int
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface IFailType {

    }
}
