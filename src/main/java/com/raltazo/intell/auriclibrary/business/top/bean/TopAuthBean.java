/*
 * Pairs an access token with a user id; both strings stay null until set and nothing here checks
 * them.
 */
package com.raltazo.intell.auriclibrary.business.top.bean;

public class TopAuthBean {
    private String accessToken;
    private String userId;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
