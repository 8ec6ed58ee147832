/*
 * Stores and reads per-part download progress in the download_info table, one row per part, keyed
 * by URL. Downloader reads the rows once with getInfos and inserts fresh rows with saveInfos after
 * splitting a new file. It calls updateInfos after every chunk and delete once the file is
 * complete. Every method is synchronized on the Dao, so download threads sharing one instance
 * reach the database one at a time.
 */
package com.jalvato.adapters;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvato.database.TomatoDBHelper;

/**
 * 保存每个下载线程的进度, 以便暂停或重启后续传. 每项为 {thread_id, start_pos, end_pos, compelete_size}
 */
public class Dao {
	private TomatoDBHelper dbHelper;

	public Dao(Context context) {
		dbHelper = new TomatoDBHelper(context);
	}

	/**
	 * Each row comes back as {thread_id, start_pos, end_pos, compelete_size}, ordered by
	 * thread_id. An unknown URL gives an empty list, which Downloader treats as a new download.
	 */
	public synchronized List<int[]> getInfos(String url) {
		List<int[]> infos = new ArrayList<int[]>();
		Cursor cursor = dbHelper.getReadableDatabase().query("download_info",
				new String[] { "thread_id", "start_pos", "end_pos", "compelete_size" },
				"url=?", new String[] { url }, null, null, "thread_id");
		while (cursor.moveToNext()) {
			infos.add(new int[] { cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3) });
		}
		cursor.close();
		return infos;
	}

	/**
	 * Inserts one row per part and removes none already stored for the URL. Downloader calls it
	 * only from init, when it holds no parts.
	 */
	public synchronized void saveInfos(String url, List<int[]> infos) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (int[] info : infos) {
			ContentValues values = new ContentValues();
			values.put("thread_id", info[0]);
			values.put("start_pos", info[1]);
			values.put("end_pos", info[2]);
			values.put("compelete_size", info[3]);
			values.put("url", url);
			db.insert("download_info", null, values);
		}
	}

	/**
	 * Overwrites the byte count of one part; a threadId and url pair with no row changes nothing.
	 */
	public synchronized void updateInfos(int threadId, int compeleteSize, String url) {
		ContentValues values = new ContentValues();
		values.put("compelete_size", compeleteSize);
		dbHelper.getWritableDatabase().update("download_info", values, "thread_id=? and url=?",
				new String[] { String.valueOf(threadId), url });
	}

	public synchronized void delete(String url) {
		dbHelper.getWritableDatabase().delete("download_info", "url=?", new String[] { url });
	}

	public synchronized void closeDb() {
		dbHelper.close();
	}
}
