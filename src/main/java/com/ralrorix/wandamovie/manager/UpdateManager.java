/*
 * Chains a notice dialog, a progress dialog and a worker thread that streams the package into the
 * download folder. The worker checks the volatile mCancelled flag before each read. The progress
 * dialog's negative button sets that flag from the UI thread. The worker hands its result back to
 * the main looper through mHandler. There the dialog is dismissed and, if a file came back, the
 * package installer is started on it.
 */
package com.ralrorix.wandamovie.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.bean.AppVersion;
import com.ralrorix.wandamovie.utils.FileUtil;
import com.ralrorix.wandamovie.utils.ImageSDCard;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: offers a newer version, then downloads its package with a progress dialog and hands it
 * to the installer.
 */
public class UpdateManager {

    private static final String TAG = UpdateManager.class.getSimpleName();

    private Context mContext;
    /**
     * Bound to the main looper, so the code posted from the download thread can close the dialog
     * and start an activity.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by the UI thread and read by the download thread on each loop pass; volatile makes
     * the write seen there without a lock.
     */
    private volatile boolean mCancelled;

    public UpdateManager(Context context) {
        mContext = context;
    }

    public void showNoticeDialog(final AppVersion appVersion) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.new_version_app)
                .setMessage(mContext.getString(R.string.udpate_message) + "\n"
                        + appVersion.getChangeLogs())
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button starts a download; the negative one just closes
                        // the notice.
                        showDownloadDialog(appVersion.getDownloadUrl());
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .show();
    }

    private void showDownloadDialog(final String url) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.download_app_progress, null);
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.downloading_app)
                .setView(view)
                .setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only raises the flag. The worker stops at its next read, and download
                        // then returns null, so the installer is not started.
                        mCancelled = true;
                    }
                })
                .show();
        // The network read runs off the UI thread; its result is posted back to the main thread
        // rather than handled here.
        new Thread() {
            @Override
            public void run() {
                final File apk = download(url, progress);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed on both outcomes; the installer is started only for a non-null
                        // file.
                        dialog.dismiss();
                        if (apk != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apk),
                                    "application/vnd.android.package-archive");
                            // NEW_TASK lets the start succeed even when mContext is not an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * The downloaded package, or null if it failed or was cancelled.
     */
    private File download(String url, ProgressBar progress) {
        FileUtil.makeDir(ImageSDCard.DOWNLOAD_PATH);
        // Named after the URL's last path segment: a URL ending in /app-2.apk is saved as
        // app-2.apk in DOWNLOAD_PATH, replacing any file already there.
        File apk = new File(ImageSDCard.DOWNLOAD_PATH, Uri.parse(url).getLastPathSegment());
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // -1 when the server sends no length; the check below then leaves the bar where it is.
            int length = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[4096];
                int count = 0;
                int len;
                while (!mCancelled && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    count += len;
                    if (length > 0) {
                        // Percent done: 2048 of 8192 bytes gives 25.
                        progress.setProgress(count * 100 / length);
                    }
                }
            } finally {
                // Closed in finally, so the streams are released even when a read or write throws
                // before the catch runs.
                out.close();
                in.close();
            }
            // A cancel ends the loop early, and the partly written file is then not handed on.
            return mCancelled ? null : apk;
        } catch (IOException e) {
            LogUtil.error(TAG, e.toString());
            return null;
        }
    }
}
