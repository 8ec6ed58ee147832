/*
 * Downloads one URL into a local file in parallel byte ranges, resuming from progress kept in Dao.
 * getDownloaderInfors restores saved parts and totals. download then starts a background thread
 * that, when there are no parts, asks the server for the length, sizes the file and splits it, and
 * starts one DownloadThread per part. Each DownloadThread requests only its unfinished range,
 * writes at its own offset, and reports each chunk to Dao and to loaded. loaded broadcasts the
 * running total and, once it reaches fileSize, runs finish on the main thread.
 */
package com.jalvato.adapters;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jalvato.autoupdate.JalvaToPlatform;
import com.jalvato.domain.DownloadLoadingChild;

/**
 * 断点续传下载: 每个线程下载文件的一段, 进度保存在Dao中, 暂停或重启后只请求余下的部分
 */
public class Downloader {
	private static final int INIT = 1;
	public static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	private static final int FINISH = 4;
	private String urlstr;
	private String localfile;
	private int threadcount;
	private Context context;
	private Dao dao;
	/** 每个线程一项: {thread_id, start_pos, end_pos, compelete_size} */
	private List<int[]> infos = new ArrayList<int[]>();
	/**
	 * loaded runs on download threads, so finish is posted to the main looper through this
	 * handler.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Shared by all threads: download sets DOWNLOADING, pause or any IOException sets PAUSE, and
	 * the last byte sets FINISH. Every DownloadThread stops reading once it is no longer
	 * DOWNLOADING.
	 */
	public int state = INIT;
	public int fileSize;
	public int loadedSize;

	public Downloader(String urlstr, String localfile, int threadcount, Context context, Dao dao) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.context = context;
		this.dao = dao;
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/**
	 * 读取保存的进度; 新的下载没有, 由download()取得文件大小后分段
	 */
	public void getDownloaderInfors() {
		infos = dao.getInfos(urlstr);
		for (int[] info : infos) {
			// Rows come ordered by thread_id and the last part ends at the final byte, so fileSize
			// ends up as that end plus one; parts 0-32767 and 32768-65535 give 65536.
			fileSize = info[2] + 1;
			loadedSize += info[3];
		}
	}

	public void download() {
		// A second call while running starts nothing, so no part gets two threads.
		if (state == DOWNLOADING) {
			return;
		}
		state = DOWNLOADING;
		new Thread() {
			@Override
			public void run() {
				try {
					if (infos.isEmpty()) {
						init();
					}
					for (int[] info : infos) {
						new DownloadThread(info).start();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// With the state at PAUSE and no parts yet, a later download call tries init
					// again.
					state = PAUSE;
				}
			}
		}.start();
	}

	public void pause() {
		state = PAUSE;
	}

	/** 取得文件大小, 建立本地文件并分段保存 */
	private void init() throws IOException {
		// Only the content length is read here; a length of -1 or 0 stops the download with an
		// IOException.
		HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
		int length = conn.getContentLength();
		conn.disconnect();
		if (length <= 0) {
			throw new IOException("no content length: " + urlstr);
		}
		// The file is presized so that each part can seek and write at its own offset, in any
		// order.
		new File(localfile).getParentFile().mkdirs();
		RandomAccessFile file = new RandomAccessFile(localfile, "rw");
		file.setLength(length);
		file.close();
		List<int[]> parts = new ArrayList<int[]>();
		// Parts split the length evenly and the last takes the remainder: 65536 bytes over 3
		// threads gives range 21845 and parts 0-21844, 21845-43689, 43690-65535.
		int range = length / threadcount;
		for (int i = 0; i < threadcount; i++) {
			parts.add(new int[] { i, i * range, i == threadcount - 1 ? length - 1 : (i + 1) * range - 1, 0 });
		}
		// Rows are saved before any thread starts, so every updateInfos call has a row to change.
		dao.saveInfos(urlstr, parts);
		infos = parts;
		fileSize = length;
	}

	/**
	 * synchronized so that chunk sizes from concurrent threads are added one at a time.
	 */
	private synchronized void loaded(int length) {
		loadedSize += length;
		context.sendBroadcast(new Intent("DOWNLOAD_RECEIVER").putExtra("url", urlstr)
				.putExtra("compeleteSize", loadedSize));
		// The parts never overlap, so the total reaches fileSize exactly.
		if (loadedSize == fileSize) {
			state = FINISH;
			handler.post(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	}

	/** 下载完成: 清除进度, 离开正在下载列表 */
	private void finish() {
		// Runs on the main thread. Refreshing the notification afterwards either drops this
		// download from its count or cancels the notification.
		dao.delete(urlstr);
		DownloadingItems.downloaders.remove(urlstr);
		Iterator<DownloadLoadingChild> it = DownloadingItems.childLoading.iterator();
		while (it.hasNext()) {
			if (it.next().getUrl().equals(urlstr)) {
				it.remove();
			}
		}
		JalvaToPlatform.showNotificationWithTitle(context);
	}

	private class DownloadThread extends Thread {
		private int[] info;

		DownloadThread(int[] info) {
			this.info = info;
		}

		@Override
		public void run() {
			// The request resumes at start plus the bytes already saved: a part starting at 32768
			// with 4096 saved asks from 36864. A part that is already full makes no request.
			int from = info[1] + info[3];
			if (from > info[2]) {
				return;
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
				conn.setRequestProperty("Range", "bytes=" + from + "-" + info[2]);
				InputStream in = conn.getInputStream();
				RandomAccessFile file = new RandomAccessFile(localfile, "rw");
				file.seek(from);
				byte[] buffer = new byte[4096];
				int length;
				// state is checked before each read, so after a pause a thread handles at most one
				// more chunk.
				while (state == DOWNLOADING && (length = in.read(buffer)) != -1) {
					file.write(buffer, 0, length);
					info[3] += length;
					// Progress is stored after every write, so a restart requests at most one
					// chunk again.
					dao.updateInfos(info[0], info[3], urlstr);
					loaded(length);
				}
				file.close();
				in.close();
				conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				state = PAUSE;
			}
		}
	}
}
