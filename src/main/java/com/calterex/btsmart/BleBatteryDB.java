/*
 * Stores device names keyed by Bluetooth address in one SQLite table, with lookups, counts,
 * insert, delete and rename by address. Each method gets its database from SQLiteOpenHelper's
 * getReadableDatabase or getWritableDatabase. insert first calls select(address), so insert adds a
 * row only when that address has none yet.
 */
package com.calterex.btsmart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BleBatteryDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "battery.db";
	/**
	 * Raising this value makes the helper call onUpgrade, which drops every stored row.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "battery_table";
	private static final String BTNAME = "btname";
	private static final String BTADDRESS = "btaddress";
	private static final String ID = "_id";

	public BleBatteryDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The address column has no unique constraint, so only the check inside insert keeps
		// addresses from repeating.
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + ID
				+ " INTEGER primary key autoincrement, " + BTNAME + " text, "
				+ BTADDRESS + " text);";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards all saved devices and recreates the table empty.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * The caller receives an open cursor over every row and must close it.
	 */
	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}

	/**
	 * Counts rows by loading a cursor over the whole table, so an empty table returns 0.
	 */
	public int selectAll() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Counts rows whose address matches exactly. Rows added through insert make this 0 or 1. The
	 * address is bound as a parameter, not spliced into the SQL.
	 */
	public int select(String btaddress) // 查找此表数据中是否存在这个数据
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String str = BTADDRESS + "=" + "?";
		String[] value = { btaddress };
		Cursor cursor = db.query(TABLE_NAME, null, str, value, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Returns the name from the first matching row. It returns null when no row matches, or when
	 * the query throws; the exception is printed.
	 */
	public String getBtName(String btaddress) // 获取传递过来蓝牙地址的名称
	{
		String string = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String str = BTADDRESS
					+ "="
					+ "?";
			String[] value = {
					btaddress};
			Cursor cursor = db.query(TABLE_NAME, null, str, value, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				string = cursor.getString(cursor.getColumnIndex(BTNAME));
			}
			cursor.close();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return string;
	}

	/**
	 * Returns 0 without writing when the address is already stored. Otherwise it returns
	 * SQLiteDatabase.insert's row id, which is -1 on failure.
	 */
	public long insert(String btLocalName, String btAddress) // 创建插入方法
	{
		long var = 0;
		if (select(btAddress) == 0) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(BTNAME, btLocalName);
			cv.put(BTADDRESS, btAddress);
			var = db.insert(TABLE_NAME, null, cv);
		}

		return var;
	}

	public int delete(String btAddress) // 创建删除方法
	{

		SQLiteDatabase db = this.getWritableDatabase();
		String where = BTADDRESS + "=?";
		String[] whereValue = { btAddress };
		return db.delete(TABLE_NAME, where, whereValue);

	}

	/**
	 * Deletes every row whose address begins with the argument. For example, "00:41" removes every
	 * address starting with those characters. Any % or _ inside the argument also acts as a LIKE
	 * wildcard.
	 */
	public int deleteAll(String btAddress) // 创建删除所有数据方法
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = BTADDRESS + " like ?";
		String[] whereValue = { btAddress + "%" };

		return db.delete(TABLE_NAME, where, whereValue);

	}

	/**
	 * Renames only rows that already exist and returns how many changed, which is 0 when the
	 * address is absent.
	 */
	public int update(String btAddress, String btName) // 创建修改方法
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = BTADDRESS + "=?";
		String[] whereValue = { btAddress };
		ContentValues cv = new ContentValues();
		cv.put(BTNAME, btName);
		return db.update(TABLE_NAME, cv, where, whereValue);
	}

}
