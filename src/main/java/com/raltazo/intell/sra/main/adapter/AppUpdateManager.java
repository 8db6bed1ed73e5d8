/*
 * Builds the target file from the URL and hands the fetch to the inherited download.
 */
package com.raltazo.intell.sra.main.adapter;

import com.raltazo.intell.auriclibrary.common.storage.StorageManager;
import com.raltazo.intell.sra.base.BaseActivity;

import java.io.File;

/**
 * Downloads a new app version into StorageManager's temp folder.
 */
public class AppUpdateManager extends UpdateManager {

    public AppUpdateManager(BaseActivity activity) {
    }

    public void downloadApp(String apkUrl, UpdateManager.IDownloadStatus status) {
        // The name is the text after the last slash, e.g. ".../a/app.apk" gives "app.apk"; a URL
        // with no slash keeps its whole text, because lastIndexOf returns -1 and -1 + 1 is 0.
        download(apkUrl, new File(StorageManager.getTempPath(), apkUrl.substring(apkUrl.lastIndexOf("/") + 1)), status);
    }
}
