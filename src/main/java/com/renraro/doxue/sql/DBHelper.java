/*
 * Manages the SQLite file doxue.db with five tables: a local account row (username, uid, signature
 * and more), bought items, watched videos, settings and bought courses. Each insert opens a
 * writable database, inserts, closes it and clears the cached db field. The delete methods reuse
 * that cached handle and open a new one only when it is null. The query methods return cursors
 * over every row of one table and leave them open for the caller.
 */
package com.renraro.doxue.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * onCreate sets this handle and the delete methods use it. Each insert closes its database and
	 * nulls this field, so a later delete opens a new handle instead of reusing a closed one.
	 */
	private SQLiteDatabase db;

	private static final String DB_NAME = "doxue.db";
	private static final String TBL_NAME = "Doxue_table01";
	private static final String BUIED_TBL_NAME = "Buied_table";
	private static final String LOOKED_TBL_NAME = "Looked_table";
	private static final String SET_TBL_NAME = "Set_table";
	private static final String HAVE_BUIED_TBL = "Have_buied_table";

	/**
	 * "if not exists" lets onUpgrade re-run every create statement without failing on tables that
	 * are already there.
	 */
	private static final String CREATE_TBL = " create table if not exists  "
			+ TBL_NAME
			+ "(_id integer primary key autoincrement,username text,password text,uid text ,imgurl text,nickname text,signature text) ";

	private static final String BUIED_TBL = " create table if not exists  "
			+ BUIED_TBL_NAME
			+ "(_id integer primary key autoincrement,imgurl text,"
			+ "title text,vid text ,uid text,price text) ";
	private static final String LOOKED_TBL = " create table if not exists  "
			+ LOOKED_TBL_NAME
			+ "(_id integer primary key autoincrement,videoid text,"
			+ "videotitle text,isfree text,vid text)";
	private static final String SET_TBL = " create table if not exists  "
			+ SET_TBL_NAME + "(_id integer primary key,clarity text,wifi text)";
	private static final String C_HAVE_BUIED_TBL = " create table if not exists  "
			+ HAVE_BUIED_TBL
			+ "(_id integer primary key autoincrement,vid text,uid text,coursename text) ";

	public DBHelper(Context c) {
		// Schema version 4; opening a file with a lower stored version runs onUpgrade.
		super(c, DB_NAME, null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Caches the database being created so that later delete calls can reuse it.
		this.db = db;
		db.execSQL(CREATE_TBL);
		db.execSQL(BUIED_TBL);
		db.execSQL(LOOKED_TBL);
		db.execSQL(SET_TBL);
		db.execSQL(C_HAVE_BUIED_TBL);

	}

	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TBL_NAME, null, values);
		db.close();
		this.db = null;// 已关闭，删除方法不再沿用缓存的db
	}

	public void update(String signature_text, String signature) {
		if (db == null) {
			db = getWritableDatabase();
		}
	}

	public void insert_BuiedTable(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(BUIED_TBL_NAME, null, values);
		db.close();
		this.db = null;
	}

	public void insert_LookedTable(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(LOOKED_TBL_NAME, null, values);
		db.close();
		this.db = null;
	}

	public void insert_SetTable(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(SET_TBL_NAME, null, values);
		db.close();
		this.db = null;
	}

	public void insert_HaveBuiedTable(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(HAVE_BUIED_TBL, null, values);
		db.close();
		this.db = null;
	}

	public Cursor query() {
		// The first call to getWritableDatabase creates or upgrades the file through onCreate or
		// onUpgrade.
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(TBL_NAME, null, null, null, null, null, null);
		return c;
	}

	public Cursor querySettable() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(SET_TBL_NAME, null, null, null, null, null, null);
		return c;
	}

	public Cursor queryBuied() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(BUIED_TBL_NAME, null, null, null, null, null, null);
		return c;
	}

	public Cursor queryLooked() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db
				.query(LOOKED_TBL_NAME, null, null, null, null, null, null);
		return c;
	}

	public Cursor queryHaveBuied() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db
				.query(HAVE_BUIED_TBL, null, null, null, null, null, null);
		return c;
	}

	public void delHaveBuied() {
		if (db == null) {
			db = getWritableDatabase();
		}
		// Removes every row from the bought-courses table but keeps the table itself.
		db.execSQL("DELETE FROM " + HAVE_BUIED_TBL);
	}

	public void delSettable() {
		if (db == null) {
			db = getWritableDatabase();
		}
		db.execSQL("DELETE FROM " + SET_TBL_NAME);
	}

	public void del(int _id) {
		if (db == null) {
			db = getWritableDatabase();
		}
		// Deletes at most one account row, matched by its autoincrement _id.
		db.delete(TBL_NAME, "_id=?", new String[] { String.valueOf(_id) });
	}

	public void del01() {
		if (db == null) {
			db = getWritableDatabase();
		}
		db.execSQL("delete from " + TBL_NAME);
	}

	public void del02() {
		if (db == null) {
			db = getWritableDatabase();
		}
		db.execSQL("delete from " + BUIED_TBL_NAME);
	}

	public void delBuiedTable(int _id) {
		if (db == null) {
			db = getWritableDatabase();
		}
		db.delete(BUIED_TBL_NAME, "_id=?", new String[] { String.valueOf(_id) });
	}

	public void delBuiedTableDaLiBao(String title) {
		if (db == null) {
			db = getWritableDatabase();
		}
		// Deletes every bought row whose title equals the argument.
		db.delete(BUIED_TBL_NAME, "title=?",
				new String[] { String.valueOf(title) });
	}

	public void delBuiedTable01(String id) {
		if (db == null) {
			db = getWritableDatabase();
		}
		db.delete(BUIED_TBL_NAME, "vid=?", new String[] { String.valueOf(id) });
	}

	public void delBuiedTableTitle(String title) {
		if (db == null) {
			db = getWritableDatabase();
		}
		// Matches the argument against the price column and deletes every bought row with an equal
		// price.
		db.delete(BUIED_TBL_NAME, "price=?",
				new String[] { String.valueOf(title) });
	}

	public void delLookedTable(int vid) {
		if (db == null) {
			db = getWritableDatabase();
		}
		// The int is turned into text and compared with the text vid column; for example, 42
		// matches the stored value "42".
		db.delete(LOOKED_TBL_NAME, "vid=?",
				new String[] { String.valueOf(vid) });
	}

	/**
	 * Closes only the cached handle; after any insert that field is null, so this call then does
	 * nothing.
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Creates only the watched-videos table on the given database and caches that database for
	 * later deletes.
	 */
	public void onCreate_lookedtable(SQLiteDatabase db) {
		this.db = db;
		db.execSQL(LOOKED_TBL);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// On any version change it re-runs all five create statements. Tables that already exist
		// keep their columns and rows, and only missing tables are added.
		int upgradeVersion = oldVersion;
		if (upgradeVersion != newVersion) {
			db.execSQL(CREATE_TBL);
			db.execSQL(BUIED_TBL);
			db.execSQL(LOOKED_TBL);
			db.execSQL(SET_TBL);
			db.execSQL(C_HAVE_BUIED_TBL);

		}

	}

}
