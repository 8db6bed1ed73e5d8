/*
 * Implements ContentService with Retrofit requests from Network. Each method subscribes once and
 * forwards the whole list response to the callback's onSuccess.
 */
package com.raltazo.intell.auriclibrary.business.content;

import com.raltazo.intell.auriclibrary.business.IRaltazoApi;
import com.raltazo.intell.auriclibrary.business.content.bean.AlbumBean;
import com.raltazo.intell.auriclibrary.business.content.bean.CherryPickBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.Network;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoAction;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Requests run on the io scheduler. Results and errors are delivered on the Android main thread,
 * and errors go through RaltazoAction.
 */
public class ContentServiceImp implements ContentService {
    @Override
    public void cherrypick(final RaltazoRequestCallback callback) {
        // The request is only sent when subscribe runs. Until then, the io and main-thread
        // schedulers just describe where work and delivery will happen.
        Network.getApi(IRaltazoApi.class).cherrypick().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<CherryPickBean>>() {
                    @Override
                    public void call(List<CherryPickBean> res) {
                        // The list is forwarded exactly as received, with no copying, filtering or
                        // null check. With a null callback the result is dropped, while errors
                        // still go to RaltazoAction.
                        if (callback != null) {
                            callback.onSuccess(res);
                        }
                    }
                }, new RaltazoAction(callback));
    }

    @Override
    public void albums(String id, final RaltazoRequestCallback callback) {
        // id is passed straight to the albums request; a null or empty id is not checked here.
        Network.getApi(IRaltazoApi.class).albums(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AlbumBean>>() {
                    @Override
                    public void call(List<AlbumBean> res) {
                        if (callback != null) {
                            callback.onSuccess(res);
                        }
                    }
                }, new RaltazoAction(callback));
    }
}
