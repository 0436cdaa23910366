/*
 * Stores download records in a SQLite database through one process-wide helper: one download row
 * per package name, plus thread_info rows holding per-block progress for a URL. Download rows are
 * read back into DownloadTask objects and moved between states with updateStatus. Block rows are
 * written in bulk before blocks start, updated one at a time as blocks end, and checked with
 * allBlocksDone. The block methods are synchronized on the helper, so writes from several block
 * threads run one after another.
 */
package com.dalrozo.vj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrozo.vj.model.DownloadTask;
import com.dalrozo.vj.model.ProgressInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录:每个包一条(状态存于status: 1下载中 3已下载 4失败 5已安装待倒计时),以及断点续传的分块记录
 */
public class DownloadDao extends SQLiteOpenHelper {

	private static DownloadDao instance;

	/**
	 * Keeps the application context rather than the caller's, and is synchronized so two first
	 * callers get the same helper.
	 */
	public static synchronized DownloadDao getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDao(context.getApplicationContext());
		}
		return instance;
	}

	private DownloadDao(Context context) {
		super(context, "vj_download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE download (package_name TEXT PRIMARY KEY, url TEXT, app_name TEXT,"
				+ " file_name TEXT, save_path TEXT, request_method TEXT, request_type INTEGER,"
				+ " request_action TEXT, extra_data TEXT, request_params TEXT, status INTEGER)");
		// thread_info has no key, so inserting the same url and block twice leaves two rows;
		// DownloadNotifier deletes a URL's rows before reinserting them.
		db.execSQL("CREATE TABLE thread_info (url TEXT, block INTEGER, count INTEGER, state INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns null when nothing matches; package_name is the primary key, so at most one row can
	 * match.
	 */
	public DownloadTask getByPackageName(String packageName) {
		List<DownloadTask> list = query("package_name = ?", packageName);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<DownloadTask> queryByStatus(int status) {
		return query("status = ?", String.valueOf(status));
	}

	/**
	 * Runs one query with a single bound argument, copies every column of each row into a new
	 * DownloadTask and closes the cursor; no match gives an empty list.
	 */
	private List<DownloadTask> query(String where, String arg) {
		List<DownloadTask> list = new ArrayList<DownloadTask>();
		Cursor c = getReadableDatabase().query("download", null, where, new String[] { arg }, null, null, null);
		while (c.moveToNext()) {
			DownloadTask task = new DownloadTask();
			task.setPackageName(c.getString(c.getColumnIndex("package_name")));
			task.setUrl(c.getString(c.getColumnIndex("url")));
			task.setAppName(c.getString(c.getColumnIndex("app_name")));
			task.setFileName(c.getString(c.getColumnIndex("file_name")));
			task.setSavePath(c.getString(c.getColumnIndex("save_path")));
			task.setRequestMethodName(c.getString(c.getColumnIndex("request_method")));
			task.setRequestType(c.getInt(c.getColumnIndex("request_type")));
			task.setRequestAction(c.getString(c.getColumnIndex("request_action")));
			task.setExtraData(c.getString(c.getColumnIndex("extra_data")));
			task.setRequestParams(c.getString(c.getColumnIndex("request_params")));
			task.setStatus(c.getInt(c.getColumnIndex("status")));
			list.add(task);
		}
		c.close();
		return list;
	}

	/**
	 * A new or replaced row starts at status 1 whatever the task holds; CONFLICT_REPLACE
	 * overwrites any row with the same package name.
	 */
	public void insert(DownloadTask task) {
		ContentValues values = new ContentValues();
		values.put("package_name", task.getPackageName());
		values.put("url", task.getUrl());
		values.put("app_name", task.getAppName());
		values.put("file_name", task.getFileName());
		values.put("save_path", task.getSavePath());
		values.put("request_method", task.getRequestMethodName());
		values.put("request_type", task.getRequestType());
		values.put("request_action", task.getRequestAction());
		values.put("extra_data", task.getExtraData());
		values.put("request_params", task.getRequestParams());
		values.put("status", 1);
		getWritableDatabase().insertWithOnConflict("download", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * An unknown package name updates no row and raises nothing.
	 */
	public void updateStatus(String packageName, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		getWritableDatabase().update("download", values, "package_name = ?", new String[] { packageName });
	}

	public void deleteByPackageName(String packageName) {
		getWritableDatabase().delete("download", "package_name = ?", new String[] { packageName });
	}

	public synchronized ArrayList<ProgressInfo> getThreadInfos(String url) {
		ArrayList<ProgressInfo> list = new ArrayList<ProgressInfo>();
		// Ordered by block, so list index equals block number when all blocks 0 to 4 are stored.
		Cursor c = getReadableDatabase().query("thread_info", null, "url = ?", new String[] { url }, null, null, "block");
		while (c.moveToNext()) {
			ProgressInfo info = new ProgressInfo();
			info.setUrl(url);
			info.setBlock(c.getInt(c.getColumnIndex("block")));
			info.setCount(c.getInt(c.getColumnIndex("count")));
			info.setState(c.getInt(c.getColumnIndex("state")));
			list.add(info);
		}
		c.close();
		return list;
	}

	public synchronized void deleteThreadInfos(String url) {
		getWritableDatabase().delete("thread_info", "url = ?", new String[] { url });
	}

	public synchronized void insertThreadInfos(ArrayList<ProgressInfo> infos) {
		SQLiteDatabase db = getWritableDatabase();
		for (ProgressInfo info : infos) {
			ContentValues values = new ContentValues();
			values.put("url", info.getUrl());
			values.put("block", info.getBlock());
			values.put("count", info.getCount());
			values.put("state", info.getState());
			db.insert("thread_info", null, values);
		}
	}

	/**
	 * count receives the given value as an absolute byte count, not an increment, for the one url
	 * and block pair.
	 */
	public synchronized void updateThreadInfo(String url, int block, int bytes, int state) {
		ContentValues values = new ContentValues();
		values.put("count", bytes);
		values.put("state", state);
		getWritableDatabase().update("thread_info", values, "url = ? AND block = ?",
				new String[] { url, String.valueOf(block) });
	}

	/**
	 * True only when rows exist and each has state 1: five rows with one at state 0 give false,
	 * and no rows also give false.
	 */
	public synchronized boolean allBlocksDone(String url) {
		ArrayList<ProgressInfo> infos = getThreadInfos(url);
		for (ProgressInfo info : infos) {
			if (info.getState() != 1) {
				return false;
			}
		}
		return !infos.isEmpty();
	}
}
