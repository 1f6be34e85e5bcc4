/*
 * Wraps a single SQLite database, opened through Mos_SqliteOpenhelper, behind a process-wide
 * singleton and runs reads and writes on the mosstatus table. Call getInstance first: it creates
 * the helper and opens the writable database, and both live in static fields that every query
 * method then uses. The select methods return open cursors, and this class never closes them.
 */
package com.chinamobile.ots.saga.moscheck.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Mos_Database{
private static Mos_Database instance=null;
private static Mos_SqliteOpenhelper sqliteOpenHelper;
private Cursor cursor;
private static SQLiteDatabase database;
private Mos_Database(Context context) {

	sqliteOpenHelper= new Mos_SqliteOpenhelper(context);
}
/**
 * Synchronized so that concurrent first calls create only one instance; only the first call's
 * context is used and later context arguments are ignored.
 */
public static synchronized Mos_Database getInstance(Context context){

	if(instance==null){
	instance= new Mos_Database(context);
    database=sqliteOpenHelper.getWritableDatabase();
    }
	return instance;
}//只允许初始化一次SQLiteOpenHelper
public Cursor selectmosstatus(){
	String sqlString="select * from mosstatus";
    // Each select overwrites the shared cursor field, so that field only refers to the most recent
    // result.
    cursor = this.database.rawQuery(sqlString, null);
	return cursor;
}
/**
 * Updates every row carrying the given tag, not just one row.
 */
public void updatemosstatus(String mosscore,String mostag){
	database.execSQL("update mosstatus set mosscore=? where mostag=?",new Object[]{mosscore,mostag});
}
/**
 * Matches rows by time and rewrites both score and tag on them.
 */
public void updatemos(String mosscore,String mostag,String time){
	database.execSQL("update mosstatus set mosscore=?,mostag=? where time=?",new Object[]{mosscore,mostag,time});
}
public void insertmosstatus(String time,String mostag,String mosscore,String appid,String audioid,String testmode){
database.execSQL("insert into mosstatus (time,mostag,mosscore,appid,audioid,testmode) values (?,?,?,?,?,?)",
		new Object[]{time,mostag,mosscore,appid,audioid,testmode});
}
public Cursor selectmos(String mostag){
	String sqlString="select * from mosstatus where mostag=?";
    cursor = database.rawQuery(sqlString, new String[]{mostag});
	return cursor;
}
public Cursor selectmostime(String time){
	String sqlString="select * from mosstatus where time=?";
    cursor = database.rawQuery(sqlString, new String[]{time});
	return cursor;
}
}
