/*
 * Generic envelope for a server reply holding a status code, a message and a typed body; isSuccess
 * is true only when status equals 200.
 */
package com.raltazo.intell.auriclibrary.common.net.retrofit.callback;

/**
 * 描述：对应服务器放回的数据结构
 */
public class RaltazoResult<T> {

    /**
     * 请求成功
     */
    public static final int SUCCESS = 200;


    /**
     * 状态码
     */
    public int    status;
    /**
     * 消息提示
     */
    public String msg;

    /**
     * 数据实体
     */
    public T body;


    /**
     * 请求是否成功
     *
     * @return 请求是否成功
     */
    public boolean isSuccess() {
        return this.status == SUCCESS;
    }

}
