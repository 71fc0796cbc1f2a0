package com.fenritor.service.download;

import java.io.File;

/**
 * The events of a download, sent from the thread that downloads.
 */
public interface IDownloadObjectCallback<T extends IHttpDownloadObject> {

    /** The item is about to be checked before its download. */
    void onDownloadObjectChecking(HttpDownloadObjectTask<T> task, T downloadObject);

    /** The content starts to be written to the file. */
    void onDownloadObjectStart(HttpDownloadObjectTask<T> task, T downloadObject, File downloadingFile);

    /** Bytes written so far of totalSize (-1 when the server does not tell). */
    void onDownloadingObject(HttpDownloadObjectTask<T> task, T downloadObject, File downloadingFile,
                             long bytesDownloading, long totalSize);

    /** The download ended; success tells whether the file is there. */
    void onDownloadObjectFinish(HttpDownloadObjectTask<T> task, T downloadObject, boolean success, File downloadedFile);

    /** The file already exists: true downloads it again, false keeps it. */
    boolean onDownloadOverwriteObjectConfirm(HttpDownloadObjectTask<T> task, T downloadObject, File overwriteFile);

    /** The download was stopped before its end and its partial file removed. */
    void onDownloadObjectForcedStop(HttpDownloadObjectTask<T> task, T downloadObject);

    /** The download failed. */
    void onDownloadObjectError(HttpDownloadObjectTask<T> task, T downloadObject, Exception e);
}
