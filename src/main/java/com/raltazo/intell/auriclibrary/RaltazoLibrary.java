/*
 * Keeps one process-wide library object that init creates, after setting up shared data, the
 * xUtils extension, file storage paths, the log store and the network base URL, in that order.
 * getLibrary throws until init has run, so init must come first. getService hands out one cached
 * dynamic proxy per requested interface name. The proxy wraps a freshly built implementation and
 * logs around each call. resetServerUrl only rebuilds the network client and leaves the cached
 * services in place.
 */
package com.raltazo.intell.auriclibrary;

import android.app.Application;
import android.content.Context;

import com.raltazo.intell.auriclibrary.business.account.AccountServiceImp;
import com.raltazo.intell.auriclibrary.business.content.ContentServiceImp;
import com.raltazo.intell.auriclibrary.business.top.TopServiceImp;
import com.raltazo.intell.auriclibrary.business.update.UpdatesServiceImp;
import com.raltazo.intell.auriclibrary.common.net.retrofit.Network;
import com.raltazo.intell.auriclibrary.common.storage.LogManager;
import com.raltazo.intell.auriclibrary.common.storage.ShareDataManager;
import com.raltazo.intell.auriclibrary.common.storage.StorageManager;
import com.raltazo.intell.auriclibrary.common.util.LogUtil;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

public class RaltazoLibrary {
    private static final String TAG = RaltazoLibrary.class.getSimpleName();
    /**
     * Null until init runs. Each later init call replaces it with a new instance, whose service
     * cache starts empty.
     */
    private static RaltazoLibrary library;
    private Context context;
    /**
     * Keyed by the fully qualified interface name, valued by the logging proxy, so each interface
     * gets one implementation per library instance.
     */
    private Map<String, Object> serivceMap = new HashMap<String, Object>();

    private RaltazoLibrary() {
    }

    static void init(Context context, String helper, String url) {
        library = new RaltazoLibrary();
        library.context = context;
        ShareDataManager.getInstance().init(context, helper);
        // The cast requires the given context to be an Application, so passing any other Context
        // type fails here with a ClassCastException.
        x.Ext.init((Application) context);
        StorageManager.initFilePath(context, helper);
        LogManager.init(context);
        Network.initUrl(url);
    }

    static void resetServerUrl(String url) {
        Network.resetRetrofit(url);
    }

    public static RaltazoLibrary getLibrary() {
        if (library == null) {
            throw new RuntimeException("please invoke RaltazoSDK.init(app) before use this library");
        }
        return library;
    }

    public Context getContext() {
        return context;
    }

    <T> T getService(final Class<T> classz) {
        LogUtil.w("-----", classz.getName());
        // A cache hit returns the same proxy object, so state held inside an implementation
        // persists across getService calls.
        if (serivceMap.get(classz.getName()) != null) {
            return (T) serivceMap.get(classz.getName());
        }
        T proxy;
        final T serviceImp = getServiceImpClass(classz);
        // Wrap the implementation so every call is logged before and after
        proxy = (T) Proxy.newProxyInstance(serviceImp.getClass().getClassLoader(), serviceImp.getClass().getInterfaces(), new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                LogUtil.w(TAG, "befault method " + method.getName());
                Object obj;
                try {
                    // For a method with no parameters, args is null, and reflective invoke accepts
                    // null for an empty argument list.
                    obj = method.invoke(serviceImp, args);
                } catch (InvocationTargetException e) {
                    // The implementation's own exception reaches the caller unwrapped.
                    throw e.getCause();
                }
                // Reached only on normal return. When the implementation throws, the after line is
                // not logged.
                LogUtil.w(TAG, "after method " + method.getName());
                return obj;
            }
        });
        serivceMap.put(classz.getName(), proxy);
        return proxy;
    }

    /**
     * Picks the implementation by comparing the interface's full name against four fixed strings,
     * and returns null for any other interface.
     */
    private <T> T getServiceImpClass(Class<T> classz) {
        if (TextUtil.equals(classz.getName(), "com.raltazo.intell.auriclibrary.business.account.AccountService")) {
            return (T) new AccountServiceImp();
        }
        if (TextUtil.equals(classz.getName(), "com.raltazo.intell.auriclibrary.business.top.TopService")) {
            return (T) new TopServiceImp();
        }
        if (TextUtil.equals(classz.getName(), "com.raltazo.intell.auriclibrary.business.update.UpdateService")) {
            return (T) new UpdatesServiceImp();
        }
        if (TextUtil.equals(classz.getName(), "com.raltazo.intell.auriclibrary.business.content.ContentService")) {
            return (T) new ContentServiceImp();
        }
        return null;
    }

}
