package com.fenritor.service.download;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.fenritor.android.task.BaseAsyncTask;
import com.fenritor.sdcard.file.FileSizeOverException;
import com.fenritor.service.BaseAsyncService;
import com.fenritor.ui.app.kbase.KUtils;
import com.fenritor.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * download job service base on {@link BaseAsyncService}.</br>
 * It only work with http/https link. </br>
 * Extend methods like:</br>
 * {@link #queryWaitingDownloadingObjectsInDb()}, {@link #clearDownloadStatusOfAllItemsInDb()},</br>
 * {@link #updateDownloadItemToDb(IHttpDownloadObject)}, {@link #saveDownloadedItemToDb(IHttpDownloadObject, File)}
 * @param <T> the download object.
 */
public abstract class BaseHttpDownloadService<T extends IHttpDownloadObject> 
	extends BaseAsyncService implements IDownloadObjectCallback<T> {

	/**
	 * The tag comes from the runtime class, so log lines carry the subclass name.
	 */
	private String TAG = getClass().getSimpleName();
	//lock while downloading file to avoid issue with sleeping mode.
	private WifiManager.WifiLock mWifiLock;
	/**
	 * Next queue order given to a new download; seeded one past the last item loaded from the db,
	 * then incremented after each enqueue.
	 */
	private int mLastDownloadingQueueOrder = 0;
	//list task for downloading.
	private ArrayList<HttpDownloadObjectTask<T>> mDownloadObjectTasks = new ArrayList<HttpDownloadObjectTask<T>>();
	
	private IDownloadObjectCallback<T> mDownloadObjectCallback;//callback to forward event to another.
	
	@Override
	public void onCreate() {
		super.onCreate();
		enqueueDownloadFromDb();
	}

	/**
	 * set callback process or events back to caller. the task run in background thread,
	 * so events are delivered on that thread.
	 * @param callback
	 */
	public void setDownloaderCallback(IDownloadObjectCallback<T> callback) {
		mDownloadObjectCallback = callback;
	}

	private void lockWifi() {
		// Any earlier lock is released first so at most one wifi lock is held by this service.
		unLockWifi();
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "WifiLock");
		mWifiLock.acquire();
	}
	
	private void unLockWifi() {
		if (mWifiLock != null && mWifiLock.isHeld()) {
			mWifiLock.release();
		}
		mWifiLock = null;
	}
	
	@Override
	public Object onDoInBackgroundTask(BaseAsyncTask task, Intent intent) {
		Log.d(TAG, "onStartDownloads in task queue size: " + mDownloadObjectTasks.size());
		lockWifi();
		// Each pass handles the head of the queue; the loop ends when finish, cancel or error
		// handling has removed every task.
		while (mDownloadObjectTasks.size() > 0) {
			if (task.isForcedStop()) {
				return null;
			}
			HttpDownloadObjectTask<T> downloadTask = getCurrentDownloadingTask();
			if (downloadTask == null) break;
			//check internet connection first.
			if (!KUtils.isConnectedNetwork(BaseHttpDownloadService.this)) {
				onDownloadObjectError(downloadTask, downloadTask.getDownloadingObject(), new NetworkErrorException());
				return null;
			}
			
			downloadTask.start(BaseHttpDownloadService.this);
			// The background task may have been stopped while the download ran; its result must
			// then not be saved or dequeued here.
			if (task.isForcedStop()) {
				return null;
			}
			
			// A stopped task is removed by identity rather than by index, because a cancel may
			// already have removed it and shifted the list.
			if (downloadTask.isForcedStop()) {
				synchronized (mDownloadObjectTasks) {
					if (mDownloadObjectTasks.isEmpty() == false) {
						mDownloadObjectTasks.remove(downloadTask);
					}
				}
			}
			else {
				// Only a task that ran without a forced stop is saved to the db and dequeued.
				onDownloadFinish(downloadTask);
			}
		}
		
		Log.d(TAG, "endStartDownloads in task");
		
		return null;
	}

	private void onDownloadFinish(HttpDownloadObjectTask<T> task) {
		T downloadedObject = task.getDownloadingObject();
		// Status is reset before saving, so the stored item no longer shows as downloading.
		downloadedObject.resetDownloadStatus();
		File fileDownloaded = task.getDownloadedFile();
		saveDownloadedItemToDb(downloadedObject, fileDownloaded);
		
		synchronized (mDownloadObjectTasks) {
			if (mDownloadObjectTasks.isEmpty() == false) {
				// Removed by identity, as a cancel may already have removed it and shifted the list.
				mDownloadObjectTasks.remove(task);//remove this task from list
			}
		}
		
		if (mDownloadObjectCallback != null) {
			// Success means a file was returned and exists on disk; a null file is reported as a
			// failure.
			boolean result = fileDownloaded != null && fileDownloaded.exists();
			mDownloadObjectCallback.onDownloadObjectFinish(task, downloadedObject, result, fileDownloaded);
		}
	} 
	
	@Override
	public void onBackgroundTaskResult(BaseAsyncTask task, Intent intent, Object result) {
		// Runs when the background loop ends, so the wifi lock is held only while downloads run.
		unLockWifi();//unlock wifi when finish task.
	}
	
	//**************************
	//Methods for queue
	protected void enqueueDownloadFromDb() {
		ArrayList<T> list = queryWaitingDownloadingObjectsInDb();
		for (T item : list) {
			HttpDownloadObjectTask<T> task = initDownloaderTask(item);
			synchronized (mDownloadObjectTasks) {
				mDownloadObjectTasks.add(task);
			}
		}
		
		if (list.isEmpty() == false) {
			// The db list is expected in ascending queue order, so the last item holds the highest
			// order.
			mLastDownloadingQueueOrder = list.get(list.size() - 1).getDownloadingQueueOrder() + 1;
		}
		
		startDownload();
	}
	
	/**
	 * request start download form internal queue.</br>
	 * If there are not any object in downloading queue, request will be ignored.
	 */
	public void startDownload() {
		Log.d(TAG, "request start downloader service queue size: " + mDownloadObjectTasks.size());
		//nothing to download when the queue is empty.
		if (mDownloadObjectTasks.isEmpty()) return;
		checkAndStartAsyncTask(null);
	}
	
	/**
	 * enqueue the new downloading object.
	 * @param object the new object to download.
	 * @return true if enqueued or false if the object is downloading.
	 */
	public boolean enqueueDownload(T object) {
		Log.d(TAG, "enqueueDownload item: " + object);
		/*
		 * Check object is already in downloading queue
		 */
		if (findDownloadHandler(object) != null) {
			startDownload();
			return false;
		}
		
		HttpDownloadObjectTask<T> task = initDownloaderTask(object);
		synchronized (mDownloadObjectTasks) {
			mDownloadObjectTasks.add(task);
			// The order is assigned and persisted under the same lock as the add, so queue
			// position and stored order agree.
			object.setDownloadingQueueOrder(mLastDownloadingQueueOrder);
			updateDownloadItemToDb(object);
			mLastDownloadingQueueOrder++;
		}
		startDownload();
		return true;
	}

	/**
	 * Create HttpDownloadObjectTask instance for the downloading object.
	 * @param object the downloading object.
	 * @return
	 */
	protected HttpDownloadObjectTask<T> initDownloaderTask(T object) {
		return new HttpDownloadObjectTask<T>(this, object);
	}
	
	/**
	 * check whether the object is in downloading queue.
	 * @param object the downloading object.
	 * @return true if a task in downloading queue downloads this object.
	 */
	public boolean isInDownloadQueue(T object) {
		synchronized (mDownloadObjectTasks) {
			for (HttpDownloadObjectTask<T> downloader : mDownloadObjectTasks) {
				if (downloader.isDownloadThisObject(object)) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * get the first downloading task in downloading queue.</br>
	 * @return the downloading task or null the downloading queue is empty.
	 */
	public HttpDownloadObjectTask<T> getCurrentDownloadingTask() {
		synchronized (mDownloadObjectTasks) {
			if (mDownloadObjectTasks.isEmpty()) {
				return null;
			}
			
			return mDownloadObjectTasks.get(0);
		}
	}
	
	/**
	 * get count of downloading tasks in download queue. <br/>
	 * It includes the current task.
	 * @return count of downloading tasks in download queue.
	 */
	public int getDownloadingQueueSize() {
		// Read without the lock, so the size may be stale while another thread changes the queue.
		return mDownloadObjectTasks.size();
	}
	
	/**
	 * cancel the downloading task.
	 */
	public void cancelCurrentDownloading() {
		HttpDownloadObjectTask<T> downloader = getCurrentDownloadingTask(); 
		cancelDownloadTask(downloader);
	}
	
	/**
	 * Remove the downloading task from {@link #mDownloadObjectTasks}
	 * @param downloader
	 * @return
	 */
	private boolean removeDownloader(HttpDownloadObjectTask<T> downloader) {
		if (downloader == null) return false;
		synchronized (mDownloadObjectTasks) {
			if (mDownloadObjectTasks.isEmpty() == false) {
				boolean result = mDownloadObjectTasks.remove(downloader);
				// The object status is reset and saved even if the task was already gone from the
				// queue.
				T object = downloader.getDownloadingObject();
				if (object != null) {
					object.resetDownloadStatus();
					updateDownloadItemToDb(object);
				}
				
				return result;
			}
		}
		return false;
	}
	
	/**
	 * cancel download object and reset download status at a time.<br/> 
	 * request cancel download task if task is in downloading queue.
	 * @param object the downloading object to cancel.
	 */
	public void cancelDownloadObject(T object) {
		Log.d(TAG, "----request to cancel download obj " + object);
		//reset download status
		object.resetDownloadStatus();
		if (mDownloadObjectTasks.size() <= 0) {
			return;
		}
		cancelDownloadTask(findDownloadHandler(object));
	} 

	/**
	 * cancel the download task and reset the downloading object status. 
	 * @param downloader the download task will cancel.
	 */
	private void cancelDownloadTask(HttpDownloadObjectTask<T> downloader) {
		Log.d(TAG, "----request to cancel download task " + downloader);
		if (downloader == null) return;
		
		//Calculate this task is downloading or not.
		boolean isCancelDownloading = downloader.isDownloading();
		
		downloader.stop();//signal stop
		removeDownloader(downloader);
		
		if (isCancelDownloading) {
			//If task is downloading required to restart thread to continue downloading next one.
			Log.w(TAG, "Cancel this book is downloading we restart thread.");
			// Cancelling the running task ends the background loop, so a new task is started for
			// the remaining queue.
			stopTask();
			
			//get the new first task and start it.
			if (mDownloadObjectTasks.isEmpty() == false) {
				startDownload();
			}
		}
	}
	
	/**
	 * stop the current download task and the background task.<br/>
	 * It does not change download status of the current downloading object.
	 * @see #mDownloadObjectTasks 
	 */
	public void stopDownload() {
		// The task is signalled first so the running download stops before the background task is
		// stopped.
		stopCurrentDownloading();
		stopTask();
	}
	
	public void stopCurrentDownloading() {
		HttpDownloadObjectTask<T> downloader = getCurrentDownloadingTask(); 
		if (downloader == null) return;

		downloader.stop();//signal stop
	}
	
	/**
	 * cancel all downloads task and update all items status to normal.<br/>
	 */
	public void cancelAllDownloads() {
		stopDownload();
		
		// Db statuses are cleared before the in-memory queue, so a restart from the db finds
		// nothing waiting.
		clearDownloadStatusOfAllItemsInDb();
		
		synchronized (mDownloadObjectTasks) {
			if (mDownloadObjectTasks.isEmpty()) {
				return;
			}
			
			mDownloadObjectTasks.clear();
		}
	}
	
	/**
	 * find the download task of object.
	 * @param object the downloading object.
	 * @return the downloading task or null if not in downloading queue.
	 */
	public HttpDownloadObjectTask<T> findDownloadHandler(T object) {
		synchronized (mDownloadObjectTasks) {
			if (mDownloadObjectTasks.size() > 0) {
				for (HttpDownloadObjectTask<T> downloader : mDownloadObjectTasks) {
					if (downloader.isDownloadThisObject(object)) {
						return downloader;
					}
				}
			}
		}
		
		return null;
	}
	
	@Override
	public void onDestroy() {
		stopDownload();
		super.onDestroy();
		// Cleared after stopping so late events from the worker are not forwarded to the caller.
		mDownloadObjectCallback = null;
	}
	
	@Override
	public void stopTask(boolean removeAllQueued) {
		super.stopTask(removeAllQueued);
		// Every stop path releases the wifi lock, including stops made from error handling.
		unLockWifi();
	}

	//**********************************
	//Callback from downloader
	
	@Override
	public void onDownloadObjectChecking(HttpDownloadObjectTask<T> task,
			T downloadObject) {
		if (mDownloadObjectCallback != null) {
			mDownloadObjectCallback.onDownloadObjectChecking(task, downloadObject);
		}
	}

	@Override
	public void onDownloadObjectStart(HttpDownloadObjectTask<T> task,
			T downloadObject, File downloadingFile) {
		if (mDownloadObjectCallback != null) {
			mDownloadObjectCallback.onDownloadObjectStart(task, downloadObject, downloadingFile);
		}
	}

	@Override
	public void onDownloadingObject(HttpDownloadObjectTask<T> task,
			T downloadObject, File downloadingFile, long bytesDownloading,
			long totalSize) {
		if (mDownloadObjectCallback != null) {
			mDownloadObjectCallback.onDownloadingObject(task, downloadObject, downloadingFile, bytesDownloading, totalSize);
		}
	}

	@Override
	public void onDownloadObjectFinish(HttpDownloadObjectTask<T> task,
			T downloadObject, boolean success, File downloadedFile) {
	}

	@Override
	public boolean onDownloadOverwriteObjectConfirm(
			HttpDownloadObjectTask<T> task, T downloadObject,
			File overwriteFile) {
		if (mDownloadObjectCallback != null) {
			return mDownloadObjectCallback.onDownloadOverwriteObjectConfirm(task, downloadObject, overwriteFile);
		}
		// Without a callback, existing files are never overwritten.
		return false;
	}

	@Override
	public void onDownloadObjectForcedStop(HttpDownloadObjectTask<T> task,
			T downloadObject) {
		if (mDownloadObjectCallback != null) {
			mDownloadObjectCallback.onDownloadObjectForcedStop(task, downloadObject);
		}
	}

	@Override
	public void onDownloadObjectError(final HttpDownloadObjectTask<T> task,
			final T downloadObject, final Exception e) {
		// if space error occur, stop current task and ui alert any
		Exception eCallback = e;
		// A space error drops only the head task and stops the worker without clearing the queue;
		// the caller gets the original exception.
		if (FileSizeOverException.class.isInstance(e)) {//write file error
			if (mDownloadObjectCallback != null) {
				mDownloadObjectCallback.onDownloadObjectError(task, downloadObject, e);
			}
			
			removeDownloader(getCurrentDownloadingTask());
			stopTask(false);
			return;
		}
		else {
			// When the network is gone, all downloads are cancelled and the caller receives a
			// NetworkErrorException instead of the original error.
			if (KUtils.isConnectedNetwork(BaseHttpDownloadService.this) == false) {
				stopTask(false);
				cancelAllDownloads();
				eCallback = new NetworkErrorException();//replace by a NetworkErrorException
			}
			else {//ignore error and continue next download object.
				// Other errors cancel only the current task; cancelling the running task restarts
				// the worker for the next one.
				cancelCurrentDownloading();
			}
		}
		
		if (mDownloadObjectCallback != null) {
			mDownloadObjectCallback.onDownloadObjectError(task, downloadObject, eCallback);
		}
	}

	/**
	 * subclass implement method for saving downloaded item to db.<br/>
	 * Must be implement this method and save downloaded item to to db ensuring that data is correct state because 
	 * after save download finished next task will get a new one.
	 * @param downloadedObject
	 * @param fileDownloaded
	 */
	protected abstract void saveDownloadedItemToDb(T downloadedObject, File fileDownloaded);

	/**
	 * get all waiting downloading objects in db,
	 * ordered by {@link IHttpDownloadObject#setDownloadingQueueOrder(int)} ascending
	 * @return
	 */
	protected abstract ArrayList<T> queryWaitingDownloadingObjectsInDb();

	/**
	 * clear all items' downloading status to normal because of no longer available in downloading queue.
	 */
	protected abstract void clearDownloadStatusOfAllItemsInDb();

	/**
	 * subclass implement method for updating downloading item status to db. 
	 * @param downloadingobject
	 */
	protected abstract void updateDownloadItemToDb(T downloadingobject);

	@Override
	protected boolean autoStopSelfWhenFinishTask() {
		//do not stop when finish doing task until we call stop explicit.
		return false;
	}
}
