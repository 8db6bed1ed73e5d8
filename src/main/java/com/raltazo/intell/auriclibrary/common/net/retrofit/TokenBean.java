/*
 * Plain holder of a token, its expiry count, start time and refresh token.
 */
package com.raltazo.intell.auriclibrary.common.net.retrofit;

public class TokenBean {

    public String token_;
    public int    expires_in_;
    public String start_time_;
    public String refresh_token_;

}
