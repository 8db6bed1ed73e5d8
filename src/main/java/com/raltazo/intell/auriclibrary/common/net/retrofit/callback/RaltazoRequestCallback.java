package com.raltazo.intell.auriclibrary.common.net.retrofit.callback;

import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;

/**
 * 描述：回调接口
 */
public interface RaltazoRequestCallback<T> {

    /**
     * 请求成功
     */
    void onSuccess(T t);

    /**
     * 请求发生异常
     */
    void onException(RaltazoHttpException exception);


}
