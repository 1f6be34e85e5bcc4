/*
 * Creates and opens mos.db at version 1 with one mosstatus table whose six text columns hold time,
 * tag, score, app id, audio id and test mode for each row.
 */
package com.chinamobile.ots.saga.moscheck.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * MOS分数状态库。mosstatus表按列序号读取，列顺序不可改变
 */
public class Mos_SqliteOpenhelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "mos.db";
	private static final int DB_VERSION = 1;

	public Mos_SqliteOpenhelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The if not exists clause keeps the statement from failing if the table is already there.
		db.execSQL("create table if not exists mosstatus (time text, mostag text, mosscore text, appid text, audioid text, testmode text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
