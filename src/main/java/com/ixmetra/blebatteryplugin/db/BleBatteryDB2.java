/*
 * SQLite helper for "battery.db" holding two tables: one pairing a Bluetooth address with a custom
 * name, and one of name/time text pairs. Tables are built on first open and rebuilt on a version
 * change; the address-keyed methods match by exact address except deleteAll, which matches by
 * prefix. Addresses are not unique in the schema, so several rows may share one.
 */
package com.ixmetra.blebatteryplugin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BleBatteryDB2 extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "battery.db";
	
	/**
	 * Raising this makes onUpgrade drop and recreate both tables, discarding all stored rows.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private static final String TABLE_NAME = "battery_table";
	
	private static final String ID = "_id";
	
	private static final String BTNAME = "btname";
	
	private static final String BTADDRESS = "btaddress";

	private static final String TIME_TABLE_NAME = "time_battery_table";
	
	private static final String TIME_ID = "tid";
	
	private static final String TIME_NAME = "tname";
	
	private static final String TIME = "time";
	
	public BleBatteryDB2(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}	
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String sql = "CREATE TABLE " + TABLE_NAME + " (" +
						ID + " INTEGER primary key autoincrement, " +
						BTNAME + " text, " +
						BTADDRESS + " text" +
						");";
		String sql_time = "CREATE TABLE " + TIME_TABLE_NAME + " (" +
				TIME_ID + " INTEGER primary key autoincrement, " +
				TIME_NAME + " text, " +
				TIME + " text" +
				");";
		db.execSQL(sql);
		db.execSQL(sql_time);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		String sql_time = "DROP TABLE IF EXISTS " + TIME_TABLE_NAME;
		db.execSQL(sql);
		db.execSQL(sql_time);
		onCreate(db);
	}
	
	
	//查询数据
	public Cursor select()
	{
		// The cursor is returned open over every row; the caller must close it.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}
	
	//查询选择时间
	public Cursor selectDate()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TIME_TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}
		
	//查询多条数据
	public int select(String btaddress)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns how many rows carry this exact address, 0 if none; the cursor is closed here.
		Cursor cursor = db.query(TABLE_NAME, null, BTADDRESS + "=?", new String[]{btaddress}, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	//获取已有蓝牙设备的自定义名称
	public String getBtName(String btaddress)
	{
		String btname = null;
		Cursor cursor = null;
		try 
		{
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.query(TABLE_NAME, null, BTADDRESS + "=?", new String[]{btaddress}, null, null, null);
			// Only the first matching row's name is taken; with no match, or if the query throws,
			// the method returns null.
			if ((cursor != null) && (cursor.moveToFirst()))
			{
				btname = cursor.getString(cursor.getColumnIndex(BTNAME));
			}
			cursor.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return btname;
	}
	
	//添加数据
	public long insert(String name, String address)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(BTNAME, name);
		cv.put(BTADDRESS, address);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure; no check for an existing
		// address is made, so repeats add duplicate rows.
		long row = db.insert(TABLE_NAME, null, cv);
		return row;
	}
	
	//添加时间数据
	public long insertDate(String name, String time)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(TIME_NAME, name);
		cv.put(TIME, time);
		long row = db.insert(TIME_TABLE_NAME, null, cv);
		return row;
	}
	
	//删除数据
	public int delete(String btaddress)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = BTADDRESS + "=?";
		String[] whereValue = {btaddress};
		return db.delete(TABLE_NAME, where, whereValue);
	}
	
	//删除地址以指定前缀开头的数据
	public int deleteAll(String address)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = BTADDRESS + " like ?";
		// The trailing % matches any address starting with the argument, e.g. "AB:CD" deletes
		// "AB:CD:01" and "AB:CD:02"; % or _ inside the argument also act as wildcards, and SQLite
		// LIKE ignores ASCII case.
		String[] whereValue = {address + "%"};
		return db.delete(TABLE_NAME, where, whereValue);
	}
	
	//更新数据
	public int update(String btaddress, String btname)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = BTADDRESS + "=?";
		String[] whereValue = { btaddress };
		ContentValues cv = new ContentValues();
		cv.put(BTNAME, btname);
		// Renames every row with this address and returns how many changed; 0 means no row matched
		// and nothing is inserted.
		return db.update(TABLE_NAME, cv, where, whereValue);
	}
	
}
