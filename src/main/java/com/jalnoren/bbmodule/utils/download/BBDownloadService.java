/*
 * Runs each download request on its own thread, saves the file under the requested directory, and
 * opens the package installer on it once the download succeeds. A static map of in-flight keys,
 * locked on itself, drops duplicate requests for the same key. The service stops itself when the
 * last running download ends. A watcher thread started in onCreate checks every 20 seconds and,
 * about an hour after creation, stops the service and clears the map.
 */
package com.jalnoren.bbmodule.utils.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.jalnoren.bbmodule.utils.NetUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class BBDownloadService extends Service {

	/**
	 * Maps each in-flight file key to its URL; being static, it is shared by every runnable and by
	 * the watcher thread.
	 */
	private static HashMap<String, String> apkMap = new HashMap<String, String>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		final long lastTime = System.currentTimeMillis();
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(1000 * 20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					long curTime = System.currentTimeMillis();
					// 1000 * 60 * 60 = 3,600,000 ms, one hour after onCreate; the map is cleared
					// whether or not downloads are still running.
					if (curTime - lastTime > 1000 * 60 * 60) {
						stopSelf();
						apkMap.clear();
						break;
					}
				}
			}
		}).start();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no extras to read, so no download starts.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		String babybusdir = intent.getStringExtra("babybusdir");
		String key = intent.getStringExtra("key");
		String url = intent.getStringExtra("url");
		new Thread(new BBDownloadRunnable(babybusdir, key ,url)).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Cuts a dir that doesn't end in '/' back to its last '/', e.g. "/sdcard/apks/a" gives
	 * "/sdcard/apks/"; a null dir, or one with no '/', becomes "" and resolves to the working
	 * directory. True only when target's canonical path starts with that base, and any IOException
	 * counts as outside.
	 */
	private static boolean isInsideDir(String dir, File target) {
		String basePath = dir == null ? "" : dir;
		if (basePath.length() > 0 && !basePath.endsWith("/")) {
			basePath = basePath.substring(0, basePath.lastIndexOf('/') + 1);
		}
		try {
			String base = new File(basePath).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public class BBDownloadRunnable implements Runnable{

		private String babybusdir;
		private String key;
		private String url;

		public BBDownloadRunnable(String babybusdir,String key ,String url){
			this.babybusdir = babybusdir;
			this.key = key;
			this.url = url;
		}

		@Override
		public void run() {
			// A key such as "../x" that resolves outside the directory is refused; the service is
			// stopped only when nothing else is downloading.
			if (!isInsideDir(babybusdir, new File(babybusdir + key))) {
				if (apkMap.size() == 0) {
					stopSelf();
				}
				return;
			}
			// The check and insert share one lock, so two requests for the same key cannot both
			// download.
			synchronized (apkMap) {
				if (apkMap.containsKey(key)) {
					return;
				}
				apkMap.put(key, url);
			}
			// The download runs outside the lock so other keys can proceed at the same time.
			boolean downloaded = NetUtil.downloadFile(url, new File(babybusdir + key));
			synchronized (apkMap) {
				apkMap.remove(key);
				if (apkMap.size() == 0) {
					stopSelf();
				}
			}
			if (!downloaded) {
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + babybusdir + key),
					"application/vnd.android.package-archive");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}

	}

}
