/*
 * Declares the account operations. Network results come back asynchronously through a
 * RaltazoRequestCallback. The token expiry check, the first-start flag and the user id are
 * answered directly by return value, and logout takes no callback at all.
 */
package com.raltazo.intell.auriclibrary.business.account;

import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;

public interface AccountService {
    void getRegisterCode(String phoneNum, RaltazoRequestCallback callback);

    void register(String phoneNum, String code, RaltazoRequestCallback callback);

    void getLoginCode(String phone, RaltazoRequestCallback callback);

    void getToken(String phone, String code, RaltazoRequestCallback callback);

    void getReflashToken(RaltazoRequestCallback callback);

    boolean isTokenOutOffDay();

    boolean isFirstStart();

    void getStsToken(String type, RaltazoRequestCallback callback);

    String getUserId();

    void getMe(RaltazoRequestCallback callback);

    void logOut();
}
