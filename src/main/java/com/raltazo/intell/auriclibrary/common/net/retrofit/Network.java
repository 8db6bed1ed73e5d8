/*
 * Builds one Retrofit instance for the normalised server root and caches one api proxy per
 * interface. resetRetrofit must run before getApi, which reads the retrofit field; each reset
 * builds a new OkHttp client and clears the cache, so proxies fetched earlier keep pointing at the
 * old root. Every request passes through send, which adds the headers and token and turns failures
 * into RaltazoHttpException.
 */
package com.raltazo.intell.auriclibrary.common.net.retrofit;

import android.content.Context;

import com.raltazo.intell.auriclibrary.RaltazoLibrary;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.common.util.DevicesUtil;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit instance for the server root and the api proxies built from it. Every
 * request gets the app headers and, except for the login urls, the stored token; a non-2xx reply
 * fails as RaltazoHttpException(status), a connection failure as RaltazoHttpException(0).
 */
public final class Network {
    /**
     * Server root without the trailing slash.
     */
    private static String url = "";
    private static Retrofit retrofit;
    /**
     * Keyed by api interface; filled lazily by getApi and emptied on every reset.
     */
    private static Map<Class<?>, Object> apis = new HashMap<Class<?>, Object>();

    private Network() {
    }

    public static void initUrl(String url) {
        resetRetrofit(url);
    }

    public static synchronized void resetRetrofit(String url) {
        // One trailing slash is stripped here and added back for baseUrl, which Retrofit requires
        // to end in "/": a root ending "/v1/" is stored ending "/v1" and used as base ending
        // "/v1/".
        Network.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return send(chain);
                    }
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(Network.url + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // Cached proxies were built from the previous instance, so they are dropped and getApi
        // rebuilds them against the new root.
        apis.clear();
    }

    public static synchronized <T> T getApi(Class<T> service) {
        Object api = apis.get(service);
        if (api == null) {
            api = retrofit.create(service);
            apis.put(service, api);
        }
        // The cast cannot fail, since each entry was created from its own key.
        return service.cast(api);
    }

    public static synchronized String getUrl() {
        return url;
    }

    private static Response send(Interceptor.Chain chain) throws IOException {
        Context ctx = RaltazoLibrary.getLibrary().getContext();
        Request request = chain.request();
        Request.Builder builder = request.newBuilder()
                .header("Accept", "application/json, text/javascript")
                .header("x-app-version", DevicesUtil.getVersion(ctx))
                .header("x-app-type", "android")
                .header("x-utd-id", DevicesUtil.getDeviceId(ctx));
        // Read on every request, so a newly stored token applies to the next call without a reset.
        String token = TokenUtil.getToken();
        // isNeedTokenUrl is true for the login urls, which go without a token; the refresh (PUT) carries it.
        boolean refresh = "PUT".equals(request.method()) && request.url().encodedPath().endsWith("/m/token");
        // With a stored token, a PUT whose path ends in "/m/token" gets the header even though
        // isNeedTokenUrl matches it, while a GET to a login url does not; with no token no header
        // is added.
        if (TextUtil.isNotEmpty(token) && (refresh || !TokenUtil.isNeedTokenUrl(request.url().toString()))) {
            builder.header("Authorization", "Bearer " + token);
        }
        Response response;
        try {
            response = chain.proceed(builder.build());
        } catch (RaltazoHttpException e) {
            throw e;
        } catch (IOException e) {
            throw new RaltazoHttpException(0, e.getMessage());
        }
        if (!response.isSuccessful()) {
            // The body is closed before throwing because the caller never receives this response
            // to close it.
            response.close();
            throw new RaltazoHttpException(response.code(), response.message());
        }
        return response;
    }
}
