package com.fenritor.sdcard.file;

/**
 * Thrown when a download needs more space than is available.
 * 
 */
public class FileSizeOverException extends Exception {

	private static final long serialVersionUID = -4479241474869211180L;
	private long mRequestSpace = 0, mFreeSpace = 0;
	
	/**
	 * The sizes stay 0 with this constructor, so getters report 0 when only a cause was given.
	 */
	public FileSizeOverException(Throwable t) {
		super("Download size over", t);
	}

	public FileSizeOverException(long requestSpace, long freeSpace) {
		// Both sizes are divided by 1024 as longs before the cast, so the KB values in the message
		// are truncated; 1500 bytes shows as 1.0 KB.
		super("Download size over exception requestSpace: " + (double)((requestSpace / 1024)) + " KB, freeSpace: " + (double)(freeSpace / 1024) + "KB");
		mRequestSpace = requestSpace;
		mFreeSpace = freeSpace;
	}
	
	/**
	 * how many space need allocate?
	 * @return
	 */
	public long getRequestSpace() {
		return mRequestSpace;
	}
	
	/**
	 * how many space is available?
	 * @return
	 */
	public long getFreeSpace() {
		return mFreeSpace;
	}
}
