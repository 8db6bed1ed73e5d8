/*
 * Shows a bottom dialog announcing a new app version; tapping download fetches the APK over Wi-Fi,
 * checks its MD5 against the expected checksum and opens the system installer. setUrlAndCheckSum
 * must be called before the download button is tapped, and setContent only works after the dialog
 * is shown. The download callbacks drive an OTAPorgressView that is created on the first start
 * event.
 */
package com.raltazo.intell.sra.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.common.storage.StorageManager;
import com.raltazo.intell.auriclibrary.common.util.DevicesUtil;
import com.raltazo.intell.auriclibrary.common.util.LogUtil;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.main.adapter.AppUpdateManager;
import com.raltazo.intell.sra.main.adapter.UpdateManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * 类简述：提示有新版app 的view
 * 功能详细描述：提示有新版app 的view
 */
public class NewAppVersionTipView extends Dialog {

    private Context context;
    private boolean isCancelable;
    private boolean isBackCancelable;
    private TextView tv_content;
    private Button btn_cancle;
    private Button btn_download;
    public static final String TAG="NewAppVersionTipView";
    private String apk_url;
    /**
     * Expected MD5 in hex, compared ignoring case; if it is null the comparison fails and the
     * downloaded file is deleted.
     */
    private String checksum;

    public void setUrlAndCheckSum(String apk_url, String checksum) {
        this.apk_url = apk_url;
        this.checksum = checksum;

    }

    public NewAppVersionTipView(@NonNull Context context, boolean isCancelable, boolean isBackCancelable) {
        super(context, R.style.bottom_dialog);
        this.context=context;
        this.isCancelable=isCancelable;
        this.isBackCancelable=isBackCancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_new_app_version);
        setCancelable(isCancelable);

        setCanceledOnTouchOutside(isBackCancelable);
        tv_content=findViewById(R.id.tv_content);
        btn_cancle=findViewById(R.id.btn_cancle);
        btn_download=findViewById(R.id.btn_download);

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                //下载APP
                downloadApp();
            }
        });
    }

    /**
     * 设置内容
     * @param content
     */
    public void setContent(String content){
        // tv_content is null until onCreate runs, so text set before show() is dropped; empty text
        // keeps whatever the layout holds.
        if(TextUtil.isNotEmpty(content) && tv_content!=null){
            tv_content.setText(content);
        }
    }

    /**
     * 下载APK（仅在wifi下）
     */
    private void downloadApp() {
        // A URL that does not start with http and end in .apk, or a device that is not on Wi-Fi,
        // makes the tap do nothing.
        if (TextUtil.isEmpty(apk_url) || !TextUtil.isNotEmpty(apk_url) || !apk_url.startsWith("http") || !apk_url.endsWith(".apk") || !DevicesUtil.isWifi(context)) {
            return;
        }

        //先删除之前已下载的同名文件
        File file = new File(StorageManager.getTempPath(), apk_url.substring(apk_url.lastIndexOf("/") + 1));
        // The file name is the part of the URL after the last slash, e.g. .../app-release.apk
        // gives app-release.apk in the temp directory; an existing copy is deleted and a failed
        // delete is ignored.
        if(file!=null){
            try {
                if(file.exists()){
                    file.delete();
                }
            }catch (Exception e){

            }
        }

        //开启下载任务
        AppUpdateManager appUpdateManager = new AppUpdateManager((BaseActivity) context);
        // The cast above requires a BaseActivity context, otherwise it throws before the download
        // starts.
        appUpdateManager.downloadApp(apk_url, new UpdateManager.IDownloadStatus() {
            private OTAPorgressView mOTAPorgressView;
            private int download_progress=0;
            @Override
            public void downloadFinish(String fileName) throws IOException {
                // Relies on downloadStart having created the progress dialog.
                mOTAPorgressView.setProgress(100);
                mOTAPorgressView.dismiss();
                LogUtil.e(TAG,"downloadFinish====fileName="+fileName);
                File file = new File(fileName);
                //校验checksum（文件的MD5）一致才进行安装
                if (!md5(file).equalsIgnoreCase(checksum)) {
                    // A mismatch discards the file so it is not installed.
                    file.delete();
                    Toast.makeText(context, "下载失败",Toast.LENGTH_SHORT).show();
                    return;
                }
                installApk(file);
            }

            @Override
            public void downloadPause() {

            }

            @Override
            public void downloadStart(long length) {
                if (mOTAPorgressView == null) {
                    mOTAPorgressView = new OTAPorgressView(context, true, true);
                }

                // Progress is set only after show(), since the progress dialog finds its seek bar
                // in onCreate, which show() triggers.
                if (!mOTAPorgressView.isShowing()) {
                    mOTAPorgressView.show();
                    mOTAPorgressView.setProgress(2);
                }
            }

            @Override
            public void downLoading(int readLength, int totalLength) {
                // Each callback adds a random 0 to 9, ignoring the reported lengths, and caps at
                // 99 so only downloadFinish shows 100; for example 95 plus 7 is clamped to 99.
                download_progress+=new Random().nextInt(10);
                if(download_progress>99){
                    download_progress=99;
                }
                mOTAPorgressView.setProgress(download_progress);
            }

            @Override
            public void downLoadError(String fileName) {
                mOTAPorgressView.dismiss();
                Toast.makeText(context, "下载失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static String md5(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks so the whole APK is never held in memory.
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            in.close();
            // %032x restores leading zeros dropped by BigInteger, so a digest starting with byte
            // 0x00 still yields 32 hex digits instead of 30.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private void installApk(File file) {
        Intent intent=new Intent(Intent.ACTION_VIEW);
        // From Android N a file URI cannot be passed to another app, so the APK is exposed through
        // FileProvider with a read grant; the authority must match a declared provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context,
                    "com.raltazo.intell.sra.fileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

        } else {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
