/*
 * Rx error action that forwards each throwable to a request callback as a RaltazoHttpException,
 * optionally logging it first through LogManager. With a null callback, nothing is forwarded.
 */
package com.raltazo.intell.auriclibrary.common.net.retrofit.exception;

import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.storage.LogManager;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;

import rx.functions.Action1;

/**
 * 描述：我的回调
 */
public class RaltazoAction<T> implements Action1<T> {

    public static final String TAG     = "RaltazoAction";

    protected           RaltazoRequestCallback callback;
    /**
     * Null when the one-argument constructor is used, which turns the log step off.
     */
    private String message;

    public RaltazoAction(RaltazoRequestCallback callback) {
        this.callback = callback;
    }

    public RaltazoAction(RaltazoRequestCallback callback, String saveToLogMessage) {
        this.callback = callback;
        this.message = saveToLogMessage;
    }

    @Override
    public void call(T throwable) {
        // T is cast to Throwable here and below, so passing a non-Throwable causes a
        // ClassCastException.
        if (TextUtil.isNotEmpty(message)) {
            LogManager.getInstance().w(TAG, message + " : " + ((Throwable) throwable).getMessage());
        }
        // A RaltazoHttpException is passed through unchanged; any other throwable is wrapped with
        // code -1 and its own message.
        if (throwable instanceof RaltazoHttpException) {
            RaltazoHttpException httpException = (RaltazoHttpException) throwable;
            if (callback != null) {
                callback.onException(httpException);
            }
        } else if (callback != null) {
            callback.onException(new RaltazoHttpException(-1, ((Throwable) throwable).getMessage()));
        }
    }
}
