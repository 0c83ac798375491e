/*
 * Defines the SQLite schema for the transit cache: table names, the file name and the schema
 * version DataHelper opens with. Android's SQLiteOpenHelper calls onCreate when the file is new
 * and onUpgrade when the stored version is lower than the one requested. onUpgrade drops the
 * tables and rebuilds them through onCreate, so an upgrade discards cached rows instead of
 * migrating them.
 */
package com.soltefen.youmengcustomer.crossriderunion.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqliteHelper extends SQLiteOpenHelper {
	public static final String STATION_TABLE_NAME = "tb_station";
	public static final String LINE_TABLE_NAME = "tb_line";
	public static final String PUBLICLINE_TABLE_NAME = "tb_publine";
	public static final String PUBLICSITE_TABLE_NAME = "tb_site";
	public static final String CAR_TABLE_NAME = "tb_car";
	public static final String CARD_TABLE_NAME = "tb_card";
	public static final String COMMONLINE_TABLE_NAME = "tb_commonline";

	public static final String DATABASE_NAME = "db_cross";
	/**
	 * Raising this number makes existing installs run onUpgrade on their next open.
	 */
	public static final int DB_VERSION = 6;

	public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order in each statement sets the positions DataHelper reads with getInt and
		// getString, so new columns belong at the end.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + STATION_TABLE_NAME
				+ "(_id integer primary key," + "number varchar(100),"
				+ "name varchar(100)," + "longitude double,"
				+ "latitude double)");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + LINE_TABLE_NAME
				+ "(_id integer primary key," + "number varchar(100),"
				+ "name varchar(100)," + "serTime varchar(100),"
				+ "pNumbers varchar(250)," + "pNames varchar(250))");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + CARD_TABLE_NAME
				+ "(_id integer primary key," + "title varchar(100),"
				+ "content text," + "source varchar(100)," + "date varchar(250))");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + CAR_TABLE_NAME
				+ "(_id integer primary key," + "number varchar(100),"
				+ "plate varchar(100)," + "type varchar(100),"
				+ "isGinfoActive varchar(100)," + "speed real,"
				+ "longitude real," + "latitude real,"
				+ "lastUpdate varchar(100))");
		
		// nums holds how often a common line has been used; DataHelper orders by it and raises it
		// by one per use.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + COMMONLINE_TABLE_NAME
				+ "(_id integer primary key," 
				+ "number varchar(100)," 
				+ "depTime varchar(100)," 
				+ "pNames varchar(100)," 
				+ "pNumbers varchar(100)," 
				+ "isGpsEnabled varchar(100)," 
				+ "nums integer)");

		// Logged at error level so it shows up whenever the schema is built.
		Log.e("Database", "onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS keeps the drops from failing when a table is absent.
		db.execSQL("DROP TABLE IF EXISTS " + STATION_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + LINE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + CARD_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + CAR_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + COMMONLINE_TABLE_NAME);
		// Recreates the tables empty with the current schema, so callers must fill the cache
		// again.
		onCreate(db);
	}

}
