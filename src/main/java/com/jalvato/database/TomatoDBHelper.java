/*
 * Opens tomato.db at schema version 1 and, on first open, creates two tables: challenge, and
 * download_info, which holds the per-part rows Dao reads and writes.
 */
package com.jalvato.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库: 挑战记录(challenge)与下载进度(download_info)
 */
public class TomatoDBHelper extends SQLiteOpenHelper {

	public TomatoDBHelper(Context context) {
		super(context, "tomato.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table challenge(_id integer primary key autoincrement, challenge_id text, game_package text)");
		// url has no index and no unique constraint, so one URL has several rows, told apart by
		// thread_id.
		db.execSQL("create table download_info(_id integer primary key autoincrement, thread_id integer, "
				+ "start_pos integer, end_pos integer, compelete_size integer, url text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
