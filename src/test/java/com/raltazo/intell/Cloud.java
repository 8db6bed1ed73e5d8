package com.raltazo.intell;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stub.cloud.CloudStub;

/** Test helpers: the cloud stand-in in this process, its hooks, and waiting on the main looper. */
public final class Cloud {
    public static final String URL = "http://127.0.0.1:8787";
    private static CloudStub stub;

    /** Starts the stand-in once per JVM (Robolectric may load this class again), then resets it. */
    public static void start() {
        if (stub == null) {
            try {
                stub = CloudStub.start(8787, 50000);
                return;
            } catch (UncheckedIOException alreadyRunning) {
                // started by this class under another sandbox class loader
            }
        }
        hook("POST", "/_stub/reset");
    }

    /** Sends a test hook or a plain request and returns the body. */
    public static String hook(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
            c.setRequestMethod(method);
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(out);
            }
            return out.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String state() {
        return hook("GET", "/_stub/state");
    }

    /** The stand-in's state, parsed. */
    public static JsonObject json() {
        return JsonParser.parseString(state()).getAsJsonObject();
    }

    /** Runs the main looper until the condition holds, while io threads answer. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records a request's answer. */
    public static class Reply<T> implements RaltazoRequestCallback<T> {
        public T value;
        public RaltazoHttpException error;
        private boolean done;

        @Override
        public void onSuccess(T t) {
            value = t;
            done = true;
        }

        @Override
        public void onException(RaltazoHttpException exception) {
            error = exception;
            done = true;
        }

        public Reply<T> await() {
            waitFor(() -> done);
            return this;
        }
    }
}
