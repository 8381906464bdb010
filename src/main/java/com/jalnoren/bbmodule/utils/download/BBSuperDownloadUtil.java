/*
 * Downloads an app package through the system DownloadManager into a fixed folder on external
 * storage, opens the installer when the download completes, and deletes the file after a package
 * is installed. Callers set a Context first, call init to register the completion and install
 * receivers, then call download. onResume and onPause attach and detach the progress observer, and
 * onDestory unregisters the receivers. download decides what to do by checking whether key.apk
 * exists and whether a DownloadManager row whose local URI contains the folder and key is pending,
 * paused or running. A new download goes through one of two handlers: one enqueues the stored URL
 * directly, the other first asks BBUmeng for a URL. A failed download falls back to opening the
 * market page for its key.
 */
package com.jalnoren.bbmodule.utils.download;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalnoren.bbmodule.utils.BBResources;
import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.jalnoren.bbmodule.utils.common.BBApplication;
import com.jalnoren.bbmodule.utils.common.BBUmeng;
import com.jalnoren.bbmodule.utils.common.IBBUmengDownloadListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Description : 下载工具类
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BBSuperDownloadUtil {

	/**
	 * 资源下载目录
	 */
	public static final String DOWNLOAD_FOLDER_NAME = "com.ralbetec.jalnoren/apks/";
	/**
	 * Static and overwritten by every download call, so the handlers and the Umeng callback always
	 * act on the most recent key.
	 */
	private static String key = "";
	private String name = "";
	private String url = "";
	private String umKey = "";
	/**
	 * Must be set through setActivity before any other method runs; umDownload also casts it to
	 * Activity.
	 */
	private Context context;
	private DownloadManager downloadManager;
	private BBDownloadManagerPro downloadManagerPro;
	private BBDownloadChangeObserver downloadObserver;
	private BBDownloadCompleteReceiver completeReceiver;
	private BBApkInstallReceiver mApkInstallReceiver;
	private BBDownloadChangeObserverHandler downloadObserverHandler;
	/**
	 * Last path passed to install; the install receiver deletes this file on the next
	 * package-added broadcast.
	 */
	private String deleteFilePath = "";

	//memory cache
	private long downloadId = -1;
	/**
	 * Maps each enqueued DownloadManager id to its key so that a failed download can open the
	 * market page for that key; entries are removed only on that failure path.
	 */
	private Map<Long, BBDownloadPo> webViewDownloadPoMap = new HashMap<Long, BBDownloadPo>();

	private BBSuperDownloadUtil() {
	}

	// 单例
	public static synchronized BBSuperDownloadUtil getInstance() {
		// The holder class is loaded on first access, so the single instance is created lazily.
		return BBSuperDownloadUtilHolder.INSTANCE;
	}

	public void setActivity(Context context) {
		this.context = context;
	}

	/**
	 * Stores url, key, name and umKey in fields for the handlers to read later, so a second call
	 * before the handler runs replaces what the first one queued.
	 */
	public void download(String url, String key, String name, String umKey) {
		// 判断apk是否已经下载
		this.url = url;
		BBSuperDownloadUtil.key = key;
		this.name = name;
		this.umKey = umKey;
		// The file can already exist while its download is unfinished, so DownloadManager is asked
		// before installing.
		if (SDCardUtil.checkFileExist(SDCardUtil.getSDPATH()
				+ DOWNLOAD_FOLDER_NAME + key + ".apk")) {
			// A running download shows a toast, a paused one does nothing, and only a finished
			// file is installed.
			if (isDownloadInPaused(key) || isDownloadInRunning(key)) {
				if (isDownloadInRunning(key)) {
					Message m = new Message();
					Bundle data = new Bundle();
					data.putString(
							"message",
							"^_^ "
									+ context.getResources()
											.getString(
													BBResources.getIdentifier(
															context,
															"bb_downloading",
															"string")));
					m.setData(data);
					// The toast goes through mHandler so it shows on the thread that created that
					// handler.
					mHandler.sendMessage(m);
				}
			} else {
				install(context,
						SDCardUtil.getSDPATH() + DOWNLOAD_FOLDER_NAME + key
								+ ".apk");
			}
		} else {
			// 查询apk是否在下载中
			if (!isDownloadInPending(key) && !isDownloadInRunning(key)) {
				// Only this branch creates downloadManagerPro, so the folder setup runs once per
				// instance; the query helpers above create downloadManager alone, lazily.
				if (downloadManagerPro == null) {
					downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					downloadManagerPro = new BBDownloadManagerPro(downloadManager);
					if (!SDCardUtil.checkDirExist(SDCardUtil.getSDPATH() + SDCardUtil.JALNOREN_PATH)) {
						SDCardUtil.createDir2SDCard(SDCardUtil.getSDPATH() + SDCardUtil.JALNOREN_PATH);
					}
					if (!SDCardUtil.checkDirExist(SDCardUtil.getSDPATH() + DOWNLOAD_FOLDER_NAME)) {
						SDCardUtil.createDir2SDCard(SDCardUtil.getSDPATH() + DOWNLOAD_FOLDER_NAME);
					}
				}
				// A non-empty umKey sends the request through the Umeng lookup; otherwise the
				// stored URL is used directly. Both handlers ignore the message contents.
				if (umKey != null && !"".equals(umKey)) {
					mUMDownloadHandler.sendEmptyMessage(0);
				}else {
					mBBDownloadHandler.sendEmptyMessage(0);
					
				}
			}
		}
	}

	/**
	 * Scans successful rows for a local URI containing folder plus key; this is a substring match,
	 * so key "a" also matches ".../apks/ab.apk".
	 */
	private boolean isDownloadSuccess(String appKey) {
		boolean flag = false;
		if (appKey == null || "".equals(appKey)) {
			return flag;
		}
		if (downloadManager == null) {
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		Cursor c = null;
		try {
			DownloadManager.Query dm = new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
			c = downloadManager.query(dm);
			// A row with a null local URI throws inside the loop; the catch then returns false
			// even if a later row would have matched.
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					String localPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					if (localPath.contains(DOWNLOAD_FOLDER_NAME + appKey)) {
						flag = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return flag;
	}

	/**
	 * True only when the given id appears among rows with STATUS_FAILED; any query error also
	 * yields false.
	 */
	private boolean isDownloadFailed(long downloadid) {
		boolean flag = false;
		if (downloadManager == null) {
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		Cursor c = null;
		try {
			DownloadManager.Query dm = new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_FAILED);
			c = downloadManager.query(dm);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					long id = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID));
					if (id == downloadid) {
						flag = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return flag;
	}

	/**
	 * Same scan as isDownloadFailed, but over STATUS_SUCCESSFUL rows; the completion receiver uses
	 * it to choose between installing and falling back.
	 */
	private boolean isDownloadSuccess(long downloadid) {
		boolean flag = false;
		if (downloadManager == null) {
			downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		Cursor c = null;
		try {
			DownloadManager.Query dm = new DownloadManager.Query()
					.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
			c = downloadManager.query(dm);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					long id = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID));
					if (id == downloadid) {
						flag = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return flag;
	}

	/**
	 * Returns the COLUMN_LOCAL_FILENAME of the successful row with this id, or an empty string
	 * when nothing matches or the query throws; install then refuses that path because no such
	 * file exists.
	 */
	private String getDownloadSuccessLocalFilePath(long downloadid) {
		String localFilePath = "";
		if (downloadManager == null) {
			downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		Cursor c = null;
		try {
			DownloadManager.Query dm = new DownloadManager.Query()
					.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
			c = downloadManager.query(dm);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					long id = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID));
					if (id == downloadid) {
						localFilePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return localFilePath;
	}

	/**
	 * Same lookup as getDownloadSuccessLocalFilePath, but over STATUS_FAILED rows.
	 */
	private String getDownloadFailedLocalFilePath(long downloadid) {
		String localFilePath = "";
		if (downloadManager == null) {
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		Cursor c = null;
		try {
			DownloadManager.Query dm = new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_FAILED);
			c = downloadManager.query(dm);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					long id = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID));
					if (id == downloadid) {
						localFilePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return localFilePath;
	}

	/**
	 * 判断是否在下载等待中
	 */
	private boolean isDownloadInPending(String appKey) {
		// Uses the same folder-plus-key substring match as the other key queries; a null or empty
		// key is never pending.
		boolean flag = false;
		if (appKey == null || "".equals(appKey)) {
			return flag;
		}
		if (downloadManager == null) {
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		Cursor c = null;
		try {
			DownloadManager.Query dm = new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING);
			c = downloadManager.query(dm);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					String localPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					if (localPath.contains(DOWNLOAD_FOLDER_NAME + appKey)) {
						flag = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return flag;
	}

	/**
	 * 判断是否从暂停中
	 */
	private boolean isDownloadInPaused(String appKey) {
		// A null or empty key is reported as not paused; download uses this to leave a paused
		// download alone.
		boolean flag = false;
		if (appKey == null || "".equals(appKey)) {
			return flag;
		}
		if (downloadManager == null) {
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		Cursor c = null;
		try {
			DownloadManager.Query dm = new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PAUSED);
			c = downloadManager.query(dm);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					String localPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					if (localPath.contains(DOWNLOAD_FOLDER_NAME + appKey)) {
						flag = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return flag;
	}

	/**
	 * 判断是否在下载过程中
	 */
	private boolean isDownloadInRunning(String appKey) {
		// download checks this both before installing an existing file and before starting a new
		// download.
		boolean flag = false;
		if (appKey == null || "".equals(appKey)) {
			return flag;
		}
		if (downloadManager == null) {
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		Cursor c = null;
		try {
			DownloadManager.Query dm = new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_RUNNING);
			c = downloadManager.query(dm);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					String localPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					if (localPath.contains(DOWNLOAD_FOLDER_NAME + appKey)) {
						flag = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return flag;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the singleton; it
	 * expects a "message" string in the data bundle.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String content = msg.getData().getString("message");
			Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
		}
	};

	private Handler mUMDownloadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			umDownload();
		}
	};

	private Handler mBBDownloadHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			bbDownload();
		}
	};

	/**
	 * Unless a pending row already matches the key, enqueues a request that saves to
	 * folder/key.apk with a completion notification, and records the returned id. An empty URL
	 * opens the market page instead. If downloadManager is still null, nothing is enqueued.
	 */
	private void bbDownload(){
		String content = "^_^ "
				+ context.getResources().getString(
				BBResources.getIdentifier(context,
						"bb_ready_to_download", "string"));
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();

		// 查询apk是否在下载中
		if (!isDownloadInPending(key)) {
			if (url != null && !"".equals(url)) {
				DownloadManager.Request request = new DownloadManager.Request(
						Uri.parse(url));
				request.setDestinationUri(Uri.fromFile(new File(
						SDCardUtil.getSDPATH() + DOWNLOAD_FOLDER_NAME, key + ".apk")));
				request.setTitle(name);
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				request.setVisibleInDownloadsUi(true);
				if (downloadManager != null) {
					downloadId = downloadManager.enqueue(request);
					addDownloadPo(downloadId, key);
				}
			}else {
				BBApplication.getInstance().openMarket(context, key);
			}
		}
	}

	/**
	 * Registers a listener with BBUmeng before the lookup request is made, so the callback is in
	 * place when the URL arrives.
	 */
	private void umDownload(){
		String content = "^_^ "
				+ context.getResources().getString(
						BBResources.getIdentifier(context,
								"bb_ready_to_download", "string"));
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
		try {
			BBUmeng mBBUmeng = new BBUmeng();
			mBBUmeng.setActivity((Activity) context);
			mBBUmeng.setBBUmengDownloadListener(new IBBUmengDownloadListener() {
				@Override
				public void download(String umUrl) {
					// The callback runs later, so key, name and url are read as they are at that
					// moment, not as they were at the download call.
					if (!isDownloadInPending(key)) {
						if (umUrl != null && !"".equals(umUrl)) {
							// An empty Umeng result keeps the URL passed to download; if that is
							// empty too, the market page opens.
							url = umUrl;
						} 
						if (url != null && !"".equals(url)) {
							DownloadManager.Request request = new DownloadManager.Request(
									Uri.parse(url));
							request.setDestinationUri(Uri.fromFile(new File(
									SDCardUtil.getSDPATH() + DOWNLOAD_FOLDER_NAME, key + ".apk")));
							request.setTitle(name);
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							request.setVisibleInDownloadsUi(true);
							if (downloadManager != null) {
								downloadId = downloadManager.enqueue(request);
								addDownloadPo(downloadId, key);
							}							
						} else {
							BBApplication.getInstance().openMarket(context, key);
						}
					}
				}
			});
			BBApplication.getInstance().bbref_UmengUpdate_requestUrl(umKey, "A012", mBBUmeng);
		} catch (Exception e) {
			// Any failure during setup, including a context that isn't an Activity, falls back to
			// the market page.
			e.printStackTrace();
			BBApplication.getInstance().openMarket(context, key);
		}
	}

	private void addDownloadPo(long id, String key) {
		BBDownloadPo po = new BBDownloadPo();
		po.setId(id);
		po.setKey(key);
		webViewDownloadPoMap.put(id, po);
	}

	private void removeDownloadPo(long id) {
		// Boxed to Long so that the lookup matches the map's key type.
		webViewDownloadPoMap.remove(new Long(id));
	}

	/**
	 * Requires the context from setActivity; each call registers the receivers again.
	 */
	public void init() {
		// 注册监听软件下载
		registerApkDownloadReceiver();
		// 注册监听软件安装
		registerApkInstallReceiver();
	}

	/**
	 * Registers for changes under CONTENT_URI and its descendants; it does nothing until init has
	 * created the observer. Pair it with onPause.
	 */
	public void onResume() {
		if (downloadObserver != null) {
			context.getContentResolver().registerContentObserver(BBDownloadManagerPro.CONTENT_URI, true,
					downloadObserver);
		}
	}

	public void onPause() {
		if (downloadObserver != null) {
			context.getContentResolver()
					.unregisterContentObserver(downloadObserver);
		}
	}

	/**
	 * Unregisters both receivers but keeps the references, so calling init again reuses the same
	 * objects.
	 */
	public void onDestory() {
		if (mApkInstallReceiver != null) {
			context.unregisterReceiver(mApkInstallReceiver);
		}

		if (completeReceiver != null) {
			context.unregisterReceiver(completeReceiver);
		}
	}

	/**
	 * Reads bytes and status for the most recent downloadId only and posts them with arg1 = [0],
	 * arg2 = [1] and obj = [2]; the handler reads obj as the status.
	 */
	public void updateDownloadInfo() {
		if (downloadManagerPro != null) {
			int[] bytesAndStatus = downloadManagerPro
					.getBytesAndStatus(downloadId);
			if (downloadObserverHandler != null) {
				downloadObserverHandler.sendMessage(downloadObserverHandler
						.obtainMessage(BBDownloadChangeObserverHandler.UPDATEVIEW, bytesAndStatus[0], bytesAndStatus[1],
								Integer.valueOf(bytesAndStatus[2])));
			}
		}
	}

	/**
	 * Running, paused and pending count as in progress; successful and failed do not.
	 */
	public static boolean isDownloading(int downloadManagerStatus) {
		return downloadManagerStatus == DownloadManager.STATUS_RUNNING
				|| downloadManagerStatus == DownloadManager.STATUS_PAUSED
				|| downloadManagerStatus == DownloadManager.STATUS_PENDING;
	}

	private boolean install(Context context, String filePath) {
		deleteFilePath = filePath;
		Intent i = new Intent(Intent.ACTION_VIEW);
		boolean isInstall = false;
		File file = new File(filePath);
		if (file == null || file.length() <= 0 || !file.exists()
				|| !file.isFile()) {
			return isInstall;
		}
		isInstall = true;
		i.setDataAndType(Uri.parse("file://" + filePath),
				"application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		return isInstall;
	}

	// 广播接受者，接收下载状态
	private class BBDownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1. Success installs from the row's local filename, failure
			// opens the market for the recorded key and drops the record, and any other status
			// does nothing.
			long completeDownloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			boolean isDownloadSuccess = isDownloadSuccess(completeDownloadId);
			if (isDownloadSuccess) {
				String localFilePath = getDownloadSuccessLocalFilePath(completeDownloadId);
				install(context, localFilePath);
			} else {
				boolean isDownloadFailed = isDownloadFailed(completeDownloadId);
				if (isDownloadFailed) {
					BBDownloadPo po = webViewDownloadPoMap.get(new Long(
							completeDownloadId));
					if (po != null) {
						BBApplication.getInstance()
								.openMarket(context, po.getKey());
						removeDownloadPo(po.getId());
					}
				}
			}
		}
	}

	/**
	 * Deletes the last file passed to install on any package-added broadcast, whichever package
	 * was added.
	 */
	private class BBApkInstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter also lists ACTION_MEDIA_MOUNTED, but only ACTION_PACKAGE_ADDED leads to a
			// deletion.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				File file = new File(deleteFilePath);
				if (file == null || file.length() <= 0 || !file.exists()
						|| !file.isFile()) {
					return;
				}
				SDCardUtil.deleteFile4SDCard(file.getPath());
			}
		}
	}

	private static class BBSuperDownloadUtilHolder {
		private static final BBSuperDownloadUtil INSTANCE = new BBSuperDownloadUtil();
	}

	/**
	 * Bound to the Looper of the thread that calls init; it is also the Handler the content
	 * observer delivers onChange on.
	 */
	private class BBDownloadChangeObserverHandler extends Handler {

		public static final int UPDATEVIEW = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATEVIEW:
				// Assumes obj holds an Integer, which updateDownloadInfo always supplies for
				// UPDATEVIEW.
				int status = ((Integer) msg.obj).intValue();
				if (BBSuperDownloadUtil.isDownloading(status)) {
					int curSize = msg.arg2;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	class BBDownloadChangeObserver extends ContentObserver {
		/**
		 * Reads downloadObserverHandler when constructed, so that handler must exist first;
		 * registerApkDownloadReceiver creates them in that order.
		 */
		public BBDownloadChangeObserver() {
			super(downloadObserverHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			updateDownloadInfo();
		}
	}

	/**
	 * 注册监听软件下载
	 */
	private void registerApkDownloadReceiver() {

		// Each null check lets repeated init calls reuse existing objects instead of creating new
		// ones.
		if (downloadObserverHandler == null) {
			downloadObserverHandler = new BBDownloadChangeObserverHandler();
		}
		if (downloadObserver == null) {
			downloadObserver = new BBDownloadChangeObserver();
		}

		if (completeReceiver == null) {
			completeReceiver = new BBDownloadCompleteReceiver();
		}

		// Only the completion receiver is registered here; the observer is attached in onResume.
		IntentFilter downloadCompletedIntentFilter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);

		context.registerReceiver(completeReceiver,
				downloadCompletedIntentFilter);
	}

	/**
	 * 注册监听软件安装
	 */
	private void registerApkInstallReceiver() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// With the "package" data scheme, only broadcasts whose data uses that scheme are
		// delivered, such as package-added ones.
		intentFilter.addDataScheme("package");

		if (mApkInstallReceiver == null) {
			mApkInstallReceiver = new BBApkInstallReceiver();
		}

		context.registerReceiver(mApkInstallReceiver, intentFilter);

	}
}
