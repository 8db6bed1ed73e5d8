package com.raltazo.intell.sra.main.adapter;

import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.raltazo.intell.sra.RaltazoSRAApplication;

import java.io.File;

/**
 * Downloads message audio into the cache folder, one file per URL.
 */
public class FileUtil {

    /**
     * The listener hears on the main thread the file's absolute path, or null and false on any
     * failure.
     */
    public static void downLoadFile(String url, final OnDownListener listener) {
        File file = new File(RaltazoSRAApplication.getApplication().getCacheDir(), "audio_" + TextUtil.md5Lower(url));
        UpdateManager.download(url, file, new UpdateManager.IDownloadStatus() {
            @Override
            public void downloadFinish(String fileName) {
                listener.onResult(fileName, true);
            }

            @Override
            public void downLoadError(String fileName) {
                listener.onResult(null, false);
            }

            @Override
            public void downloadPause() {
            }

            @Override
            public void downloadStart(long length) {
            }

            @Override
            public void downLoading(int readLength, int totalLength) {
            }
        });
    }

    public interface OnDownListener {
        void onResult(String path, boolean isSuccess);
    }
}
