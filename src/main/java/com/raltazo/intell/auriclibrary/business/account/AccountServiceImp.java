/*
 * Implements AccountService with Retrofit requests obtained from Network. Each asynchronous method
 * builds one request and subscribes to it once. On success, register, getToken and getReflashToken
 * store the returned token through TokenUtil before handing the bean to the callback.
 * isTokenOutOffDay and getUserId read from TokenUtil, and logOut clears it, so all of these share
 * that state. The first-start flag is kept separately in ShareDataManager.
 */
package com.raltazo.intell.auriclibrary.business.account;

import com.raltazo.intell.auriclibrary.RaltazoLibrary;
import com.raltazo.intell.auriclibrary.business.IRaltazoApi;
import com.raltazo.intell.auriclibrary.business.account.bean.AccountBean;
import com.raltazo.intell.auriclibrary.business.account.bean.STSTokenBean;
import com.raltazo.intell.auriclibrary.business.account.bean.UserBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.Network;
import com.raltazo.intell.auriclibrary.common.net.retrofit.TokenUtil;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoAction;
import com.raltazo.intell.auriclibrary.common.storage.ShareDataManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Every request subscribes on the io scheduler and observes on the Android main thread, so
 * onSuccess and the RaltazoAction error path both run on the main thread. A null callback is
 * accepted; the success result is then discarded, apart from a token, which is still saved.
 */
public class AccountServiceImp implements AccountService {
    @Override
    public void getRegisterCode(String phoneNum, final RaltazoRequestCallback callback) {
        // Network.getApi is called on every request rather than held in a field. The second
        // argument to subscribe is the error handler, so failures reach the callback through
        // RaltazoAction and never through onSuccess.
        Network.getApi(IRaltazoApi.class).getRegisterCode(phoneNum).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AccountBean>() {
                    @Override
                    public void call(AccountBean accountBean) {
                        if (callback != null) {
                            callback.onSuccess(accountBean);
                        }
                    }
                }, new RaltazoAction(callback));
    }

    @Override
    public void register(String phoneNum, String code, final RaltazoRequestCallback callback) {
        Network.getApi(IRaltazoApi.class).register(phoneNum, code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AccountBean>() {
                    @Override
                    public void call(AccountBean accountBean) {
                        // The token is stored before onSuccess, with or without a callback, so
                        // code in the callback that reads TokenUtil already sees the new token.
                        TokenUtil.saveToken(accountBean.getToken());
                        if (callback != null) {
                            callback.onSuccess(accountBean);
                        }
                    }
                }, new RaltazoAction(callback));
    }

    @Override
    public void getLoginCode(String phone, final RaltazoRequestCallback callback) {
        Network.getApi(IRaltazoApi.class).getLoginCode(phone).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AccountBean>() {
                    @Override
                    public void call(AccountBean accountBean) {
                        if (callback != null) {
                            callback.onSuccess(accountBean);
                        }
                    }
                }, new RaltazoAction(callback));
    }

    @Override
    public void getToken(String phone, String code, final RaltazoRequestCallback callback) {
        Network.getApi(IRaltazoApi.class).getToken(phone, code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AccountBean>() {
                    @Override
                    public void call(AccountBean accountBean) {
                        // The same order is used as in register: the token is saved first and then
                        // onSuccess runs. Whatever getToken returns, including null, is passed to
                        // saveToken unchecked.
                        TokenUtil.saveToken(accountBean.getToken());
                        if (callback != null) {
                            callback.onSuccess(accountBean);
                        }
                    }
                }, new RaltazoAction(callback));
    }

    @Override
    public void getReflashToken(final RaltazoRequestCallback callback) {
        Network.getApi(IRaltazoApi.class).getReflashToken().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AccountBean>() {
                    @Override
                    public void call(AccountBean accountBean) {
                        // The refreshed token replaces the stored one in the same way, before the
                        // callback runs.
                        TokenUtil.saveToken(accountBean.getToken());
                        if (callback != null) {
                            callback.onSuccess(accountBean);
                        }
                    }
                }, new RaltazoAction(callback));
    }

    @Override
    public boolean isTokenOutOffDay() {
        // No request is made here; the answer comes entirely from TokenUtil.
        return TokenUtil.isTimeOut();
    }

    @Override
    public boolean isFirstStart() {
        // The flag is read before it is overwritten with false. Swapping these two lines would
        // make the method report the value it had just written. The key string must be the same in
        // both calls.
        boolean isFirstStart = ShareDataManager.getInstance().getParaBool("is_first_start");
        // The Context for saving comes from RaltazoLibrary, so this depends on the library having
        // been set up first.
        ShareDataManager.getInstance().save(RaltazoLibrary.getLibrary().getContext(), "is_first_start", false);
        return isFirstStart;
    }

    @Override
    public void getStsToken(String type, final RaltazoRequestCallback callback) {
        // Unlike the login paths, the STS token is not stored through TokenUtil. It reaches the
        // caller only through onSuccess, and is dropped when callback is null.
        Network.getApi(IRaltazoApi.class).getStsToken(type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<STSTokenBean>() {
                    @Override
                    public void call(STSTokenBean stsTokenBean) {
                        if (callback != null) {
                            callback.onSuccess(stsTokenBean);
                        }
                    }
                }, new RaltazoAction(callback));
    }

    @Override
    public String getUserId() {
        // This is answered from TokenUtil without a request.
        return TokenUtil.getUserId();
    }

    @Override
    public void getMe(final RaltazoRequestCallback callback) {
        // The profile is handed to the callback as a UserBean, and nothing is cached here.
        Network.getApi(IRaltazoApi.class).getMe().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserBean>() {
                    @Override
                    public void call(UserBean userBean) {
                        if (callback != null) {
                            callback.onSuccess(userBean);
                        }
                    }
                }, new RaltazoAction(callback));
    }

    @Override
    public void logOut() {
        // The local token is cleared before the request, so the client counts as logged out even
        // if the server call fails. The response is ignored, and errors go to an RaltazoAction that
        // has no callback.
        TokenUtil.saveToken("");
        Network.getApi(IRaltazoApi.class).logOut().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new RaltazoAction(null));
    }
}
