package com.raltazo.intell.auriclibrary.common.net.retrofit.exception;

import java.io.IOException;

/**
 * Error handed to RaltazoRequestCallback.onException. code is the HTTP status of a non-2xx reply,
 * 0 when no connection could be made, -1 for anything else.
 */
public class RaltazoHttpException extends IOException {
    private int code;

    public RaltazoHttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
