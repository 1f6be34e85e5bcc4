/*
 * Keeps one process-wide ReportDBCRUD behind a lazily built singleton. init creates it once from
 * the application context and a database path, and getInstance returns that same object. close or
 * deleteDBFile release it and clear the singleton, so a later init builds a fresh one. The query
 * and update methods are synchronized on the instance and pass straight through to the wrapped
 * object.
 */
package com.chinamobile.ots.engine.auto.db.util;

import android.content.Context;

import com.chinamobile.ots.engine.auto.db.dao.ReportDBCRUD;

import java.util.List;

public class ReportDBCRUDUtil {

	private ReportDBCRUD dbCrud = null;
	private static ReportDBCRUDUtil instance = null;

	private ReportDBCRUDUtil(Context context, String dbPath) {
		dbCrud = new ReportDBCRUD(context, dbPath);
	}

	/**
	 * Only the first call builds the instance; later calls return it unchanged and ignore their
	 * dbPath until close clears it.
	 */
	public static ReportDBCRUDUtil init(Context context, String dbPath) {
		if (instance == null) {
			synchronized (ReportDBCRUDUtil.class) {
				if (instance == null) {
					instance = new ReportDBCRUDUtil(context.getApplicationContext(), dbPath);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns null before init or after close.
	 */
	public static ReportDBCRUDUtil getInstance() {
		return instance;
	}

	public void close() {
		if (dbCrud != null) {
			dbCrud.close();
			dbCrud = null;
		}
		instance = null;
	}

	/**
	 * Returns false when already closed; otherwise closes after deleting.
	 */
	public boolean deleteDBFile() {
		if (dbCrud == null) {
			return false;
		}
		boolean deleteResult = dbCrud.deleteDBFile();
		close();
		return deleteResult;
	}

	public synchronized Object insert(Object obj, boolean autoCloseDb) {
		return dbCrud.insert(obj, autoCloseDb);
	}

	public synchronized int delete(Object obj) {
		return dbCrud.delete(obj);
	}

	public synchronized Object queryByPrimaryKey(Object entity) {
		return dbCrud.queryByPrimaryKey(entity);
	}

	public synchronized List queryAll(Object entity, String postfix) {
		return dbCrud.queryAll(entity, postfix);
	}

	public synchronized int updateByPrimaryKey(Object obj, boolean autoCloseDb) {
		return dbCrud.updateByPrimaryKey(obj, autoCloseDb);
	}

	public synchronized Object queryByPosition(Object entity, int postion) {
		return dbCrud.queryByPosition(entity, postion);
	}

	public synchronized List queryByCondition(Object entity, String[] postions, String condition,
			String[] args, String groupBy, String having, String orderBy) {
		return dbCrud.queryByCondition(entity, postions, condition, args, groupBy, having, orderBy);
	}

}
