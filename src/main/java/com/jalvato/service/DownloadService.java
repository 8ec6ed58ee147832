/*
 * Android service that takes start and stop commands from intent extras and passes them to
 * Downloader objects kept in the shared DownloadingItems registry, keyed by URL. A start resolves
 * the file under a fixed apk directory and drops names that escape it. It then reuses or creates a
 * downloader and shows a notification. A stop pauses the registered downloader, if there is one.
 * The Dao opened in onCreate goes to each new downloader and is closed in onDestroy.
 */
package com.jalvato.service;

import java.io.File;
import java.io.IOException;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalvato.adapters.Dao;
import com.jalvato.adapters.Downloader;
import com.jalvato.adapters.DownloadingItems;
import com.jalvato.autoupdate.JalvaToPlatform;
import com.jalvato.domain.DownloadLoadingChild;

public class DownloadService extends Service {
	private Dao dao;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		dao = new Dao(this);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getStringExtra("action");
			String name = intent.getStringExtra("name");
			String url = intent.getStringExtra("url");
			// The action comes from the "action" extra; values other than "start" and "stop" do
			// nothing.
			if (action.equals("start")) {
				startDownload(name, url);
			} else if (action.equals("stop")) {
				stopDownload(url);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		dao.closeDb();
		super.onDestroy();
	}

	/**
	 * 开始下载
	 * 
	 * @param name
	 * @param url
	 */
	private void startDownload(String name, String url) {
		String baseDir = "/sdcard/JalvaTo/apkfile/";
		String filePath = baseDir + name;
		// Canonical-path check: a name such as "../x.apk" resolves to the parent folder, fails the
		// startsWith test and the request is dropped.
		if (!isInsideDir(baseDir, filePath)) {
			return;
		}

		int threadcount = 1;

		Downloader downloader = DownloadingItems.downloaders.get(url);
		if (downloader == null) {
			downloader = new Downloader(url, filePath, threadcount, this, dao);

			if (!downloader.isdownloading()) {
				DownloadLoadingChild item = new DownloadLoadingChild();
				item.setName(name);
				item.setUrl(url);
				item.setType("0");

				downloader.getDownloaderInfors();

				DownloadingItems.childLoading.add(item);
				// The item and the downloader are registered before download() runs, so a later
				// start or stop for the same URL finds this downloader.
				DownloadingItems.downloaders.put(url, downloader);

				downloader.download();
			}
		} else {
			downloader.download();
		}

		JalvaToPlatform.showNotificationWithTitle(this);
	}

	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 停止下载
	 * 
	 * @param url
	 */
	private void stopDownload(String url) {
		Downloader downloader = DownloadingItems.downloaders.get(url);
		if (downloader != null) {
			downloader.pause();
		}
	}

}
