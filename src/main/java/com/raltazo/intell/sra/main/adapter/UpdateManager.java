/*
 * Runs each download on a new thread and reports through an IDownloadStatus wrapped so that each
 * callback is posted to the main looper. Posts run in the order they are made, so listeners see
 * the worker's call order unchanged, and the worker never calls the caller's status directly.
 */
package com.raltazo.intell.sra.main.adapter;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The download engine behind AppUpdateManager and FileUtil.
 */
public class UpdateManager {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Fetches url into file on a worker thread. The status hears on the main thread downloadStart
     * first, then downLoading per block read, then downloadFinish(absolute path) or
     * downLoadError (the partial file deleted).
     */
    static void download(final String url, final File file, IDownloadStatus status) {
        final IDownloadStatus ui = onMainThread(status);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean started = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Allows up to 10 s to connect and up to 30 s without data between reads;
                    // either timeout throws and ends in the error path.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(30000);
                    // HttpURLConnection gives -1 when the server sends no length, and that value
                    // is passed on as the total.
                    int total = connection.getContentLength();
                    try (InputStream in = connection.getInputStream()) {
                        ui.downloadStart(total);
                        // Set only after the stream has opened, so the catch knows whether
                        // downloadStart was already sent.
                        started = true;
                        try (OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int read = 0;
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                read += n;
                                ui.downLoading(read, total);
                            }
                        }
                    }
                    // Runs after both streams are closed, so the file is complete on disk when its
                    // path is reported.
                    ui.downloadFinish(file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                    if (!started) {
                        // Keeps the promised order when the failure came before any data:
                        // downloadStart(0) is sent, then downLoadError.
                        ui.downloadStart(0);
                    }
                    ui.downLoadError(file.getAbsolutePath());
                }
            }
        }).start();
    }

    /**
     * A status whose every call is posted to the main thread.
     */
    private static IDownloadStatus onMainThread(final IDownloadStatus status) {
        return (IDownloadStatus) Proxy.newProxyInstance(IDownloadStatus.class.getClassLoader(),
                new Class<?>[]{IDownloadStatus.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args) {
                        // Arguments are boxed at call time, so each posted downLoading keeps its
                        // own count even if it runs after the worker has read further.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    method.invoke(status, args);
                                } catch (Exception e) {
                                    // A listener exception, including an IOException from
                                    // downloadFinish, arrives wrapped by reflection and is only
                                    // printed, so it cannot stop later callbacks.
                                    e.printStackTrace();
                                }
                            }
                        });
                        return null;
                    }
                });
    }

    public interface IDownloadStatus {
        void downloadFinish(String fileName) throws IOException;

        void downloadPause();

        void downloadStart(long length);

        void downLoading(int readLength, int totalLength);

        void downLoadError(String fileName);
    }
}
