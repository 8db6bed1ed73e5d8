/*
 * Checks for an app update by sending the installed version name to the API and handing the
 * resulting AppBean to the caller's callback. The request runs on an IO thread and its result is
 * delivered on the Android main thread. Errors go to RaltazoAction, which passes them to the same
 * callback as a RaltazoHttpException.
 */
package com.raltazo.intell.auriclibrary.business.update;

import com.raltazo.intell.auriclibrary.RaltazoLibrary;
import com.raltazo.intell.auriclibrary.business.IRaltazoApi;
import com.raltazo.intell.auriclibrary.business.update.bean.AppBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.Network;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoAction;
import com.raltazo.intell.auriclibrary.common.util.DevicesUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpdatesServiceImp implements UpdateService {
    /**
     * 检测更新
     */
    @Override
    public void check(final RaltazoRequestCallback callback) {
        // The version string comes from the library's stored context and is the only value sent to
        // the check endpoint.
        String      versionName = DevicesUtil.getVersion(RaltazoLibrary.getLibrary().getContext());
        IRaltazoApi   netApi      = Network.getApi(IRaltazoApi.class);

        // Subscribing starts the request at once, and the returned subscription is not kept, so
        // this method offers no way to cancel it.
        netApi
                .check(versionName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AppBean>() {
                    @Override
                    public void call(AppBean appBean) {
                        // A null callback is allowed; the result is then dropped, and RaltazoAction
                        // drops errors the same way.
                        if (callback != null) {
                            callback.onSuccess(appBean);
                        }
                    }
                }, new RaltazoAction(callback));
    }



}
