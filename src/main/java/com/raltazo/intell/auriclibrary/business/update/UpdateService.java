/*
 * Contract for an update check that reports its outcome through a request callback.
 */
package com.raltazo.intell.auriclibrary.business.update;

import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;

public interface UpdateService {
    void check(RaltazoRequestCallback callback);
}
