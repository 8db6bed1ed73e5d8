/*
 * Declares two content requests whose results are delivered asynchronously through a
 * RaltazoRequestCallback.
 */
package com.raltazo.intell.auriclibrary.business.content;

import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;

public interface ContentService {
    void cherrypick( RaltazoRequestCallback callback);

    void albums(String id, RaltazoRequestCallback callback);
}
