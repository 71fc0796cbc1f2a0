package com.fenritor.service.download;

import android.content.Context;

import java.io.File;

/**
 * An item that {@link BaseHttpDownloadService} downloads: where from, where to, and its place and
 * status in the download queue.
 */
public interface IHttpDownloadObject {

    /** The http or https address of the content. */
    String getDownloadUrl();

    /** The file the content is written to. */
    File getDownloadFile(Context context);

    /** Marks the item as no longer downloading or waiting. */
    void resetDownloadStatus();

    int getDownloadingQueueOrder();

    void setDownloadingQueueOrder(int order);
}
