package com.fenritor.service.download;

import android.content.Context;

import com.fenritor.network.util.HttpUtils;
import com.fenritor.sdcard.file.FileSizeOverException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads one item over HTTP into its file, on the calling thread, and reports each step to its
 * callback. {@link #stop()} ends the download at the next chunk and removes the partial file.
 */
public class HttpDownloadObjectTask<T extends IHttpDownloadObject> {

    private final IDownloadObjectCallback<T> mCallback;
    private final T mObject;
    private volatile boolean mIsForcedStop;
    private volatile boolean mIsDownloading;
    private File mDownloadedFile;

    public HttpDownloadObjectTask(IDownloadObjectCallback<T> callback, T object) {
        mCallback = callback;
        mObject = object;
    }

    public T getDownloadingObject() {
        return mObject;
    }

    /**
     * The file written, or the existing one kept; null until the download ended well.
     */
    public File getDownloadedFile() {
        return mDownloadedFile;
    }

    public boolean isDownloadThisObject(T object) {
        return mObject.equals(object);
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }

    public boolean isForcedStop() {
        return mIsForcedStop;
    }

    public void stop() {
        mIsForcedStop = true;
    }

    /**
     * Downloads the item: an existing file is kept unless the callback allows overwriting it, and
     * content larger than the free space fails with {@link FileSizeOverException}.
     */
    public void start(Context context) {
        mIsDownloading = true;
        HttpURLConnection conn = null;
        try {
            mCallback.onDownloadObjectChecking(this, mObject);
            File file = mObject.getDownloadFile(context);
            if (file.exists() && !mCallback.onDownloadOverwriteObjectConfirm(this, mObject, file)) {
                mDownloadedFile = file;
                return;
            }
            conn = HttpUtils.getHttpConnection(mObject.getDownloadUrl());
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage());
            }
            long totalSize = conn.getContentLength();
            File folder = file.getAbsoluteFile().getParentFile();
            folder.mkdirs();
            if (totalSize > folder.getUsableSpace()) {
                throw new FileSizeOverException(totalSize, folder.getUsableSpace());
            }
            mCallback.onDownloadObjectStart(this, mObject, file);
            if (write(conn.getInputStream(), file, totalSize)) {
                mDownloadedFile = file;
            } else {
                mCallback.onDownloadObjectForcedStop(this, mObject);
            }
        } catch (Exception e) {
            if (!mIsForcedStop) {
                mCallback.onDownloadObjectError(this, mObject, e);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            mIsDownloading = false;
        }
    }

    /**
     * Copies the content into the file; false, with the file removed, when stopped on the way.
     */
    private boolean write(InputStream content, File file, long totalSize) throws IOException {
        boolean complete = false;
        try (InputStream in = content; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long written = 0;
            int count;
            while (!mIsForcedStop && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                written += count;
                mCallback.onDownloadingObject(this, mObject, file, written, totalSize);
            }
            complete = !mIsForcedStop;
        } finally {
            if (!complete) {
                file.delete();
            }
        }
        return complete;
    }
}
