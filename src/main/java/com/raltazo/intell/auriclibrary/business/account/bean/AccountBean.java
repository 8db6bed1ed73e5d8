package com.raltazo.intell.auriclibrary.business.account.bean;

/**
 * Reply of the login and register calls: the token, or the SMS code a dev server echoes.
 */
public class AccountBean {
    private String token;
    private String code;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
