/*
 * Caches transit data in a local SQLite database and maps it to and from the javabean types:
 * lines, public lines, stations, public sites, cars, cards and frequently used lines. A
 * constructor opens a writable database through SqliteHelper, every method then works on that one
 * handle, and close releases it. Each bulk add clears its table before inserting, so a list
 * replaces the cached contents. Readers fetch every column and read them by position, so they rely
 * on the column order in the CREATE statements.
 */
package com.soltefen.youmengcustomer.crossriderunion.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soltefen.youmengcustomer.crossriderunion.javabean.CarInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.CommonLineInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.LineInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.PublicCardInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.PublicLineInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.PublicSiteInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.StationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataHelper {
	/**
	 * Opened writable in the constructor and shared by every method; it stays open until close is
	 * called.
	 */
	private SQLiteDatabase db;
	private SqliteHelper dbHelper;

	/**
	 * The version passed here is SqliteHelper.DB_VERSION. Opening an existing file created
	 * with a lower version runs onUpgrade, which drops the cached tables.
	 */
	public DataHelper(Context context) {
		dbHelper = new SqliteHelper(context, SqliteHelper.DATABASE_NAME, null,
				SqliteHelper.DB_VERSION);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Lets the caller pick the file name and version; the same onCreate and onUpgrade still decide
	 * the schema.
	 */
	public DataHelper(Context context, String dbName, int dbVersion) {
		dbHelper = new SqliteHelper(context, dbName, null, dbVersion);
		db = dbHelper.getWritableDatabase();
	}

	public List<LineInfo> getAllLines() {
		List<LineInfo> infoList = new ArrayList<LineInfo>();
		// A null column list returns all columns in table order, so indexes 0 to 5 are _id,
		// number, name, serTime, pNumbers and pNames.
		Cursor c = db.query(SqliteHelper.LINE_TABLE_NAME, null, null, null,
				null, null, "_id asc");
		// On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			LineInfo info = new LineInfo();
			info.setId(c.getInt(0));
			info.setNumber(c.getString(1));
			info.setName(c.getString(2));
			info.setSerTime(c.getString(3));
			info.setpNumbers(c.getString(4));
			info.setpNames(c.getString(5));
			infoList.add(info);
			c.moveToNext();
		}
		c.close();
		// Reorders by LineInfo's natural ordering, so the _id order from the query is not kept in
		// the result.
		Collections.sort(infoList);
		return infoList;
	}

	public List<PublicLineInfo> getAllPublicLines() {
		List<PublicLineInfo> infos = new ArrayList<PublicLineInfo>();
		Cursor c = db.query(SqliteHelper.PUBLICLINE_TABLE_NAME, null, null,
				null, null, null, "_id asc");
		c.moveToFirst();
		while (!c.isAfterLast()) {
			PublicLineInfo info = new PublicLineInfo();
			info.setId(c.getInt(0));
			info.setNumber(c.getString(1));
			info.setDepTime(c.getString(2));
			info.setPrice(c.getString(3));
			info.setConNumbe(c.getString(4));
			info.setDuration(c.getString(5));
			info.setOperator(c.getString(6));
			info.setIsGpsEnabled(c.getString(7));
			info.setpNumbers(c.getString(8));
			info.setpNames(c.getString(9));
			infos.add(info);
			c.moveToNext();
		}
		c.close();
		return infos;
	}

	public List<StationInfo> getAllStations() {
		List<StationInfo> infoList = new ArrayList<StationInfo>();
		Cursor c = db.query(SqliteHelper.STATION_TABLE_NAME, null, null, null,
				null, null, "_id asc");
		c.moveToFirst();
		while (!c.isAfterLast()) {
			StationInfo info = new StationInfo();
			info.setId(c.getInt(0));
			info.setNumber(c.getString(1));
			info.setName(c.getString(2));
			// Longitude and latitude are read as doubles from positions 3 and 4, matching the
			// double columns of tb_station.
			info.setLongitude(c.getDouble(3));
			info.setLatitude(c.getDouble(4));
			infoList.add(info);
			c.moveToNext();
		}
		c.close();
		return infoList;
	}

	public List<PublicSiteInfo> getAllPublicSite() {
		List<PublicSiteInfo> infoList = new ArrayList<PublicSiteInfo>();
		Cursor c = db.query(SqliteHelper.PUBLICSITE_TABLE_NAME, null, null,
				null, null, null, "_id asc");
		c.moveToFirst();
		while (!c.isAfterLast()) {
			PublicSiteInfo info = new PublicSiteInfo();
			info.setId(c.getInt(0));
			info.setNumber(c.getString(1));
			info.setName(c.getString(2));
			info.setLongitude(c.getDouble(3));
			info.setLatitude(c.getDouble(4));
			info.setType(c.getString(5));
			infoList.add(info);
			c.moveToNext();
		}
		c.close();
		return infoList;
	}

	public List<CarInfo> getAllCars() {
		List<CarInfo> infoList = new ArrayList<CarInfo>();
		Cursor c = db.query(SqliteHelper.CAR_TABLE_NAME, null, null, null,
				null, null, "_id asc");
		c.moveToFirst();
		while (!c.isAfterLast()) {
			CarInfo info = new CarInfo();
			info.setId(c.getInt(0));
			info.setNumber(c.getString(1));
			info.setPlate(c.getString(2));
			info.setType(c.getString(3));
			info.setIsGinfoActive(c.getString(4));
			// Positions 5 to 7 are the real columns speed, longitude and latitude, so they are
			// read with getDouble.
			info.setSpeed(c.getDouble(5));
			info.setLongitude(c.getDouble(6));
			info.setLatitude(c.getDouble(7));
			info.setLastUpdate(c.getString(8));
			infoList.add(info);
			c.moveToNext();
		}
		c.close();
		return infoList;
	}

	public List<PublicCardInfo> getAllCards() {
		List<PublicCardInfo> infoList = new ArrayList<PublicCardInfo>();
		Cursor c = db.query(SqliteHelper.CARD_TABLE_NAME, null, null, null,
				null, null, "_id asc");
		c.moveToFirst();
		while (!c.isAfterLast()) {
			PublicCardInfo info = new PublicCardInfo();
			info.setId(c.getInt(0));
			info.setTitle(c.getString(1));
			info.setContent(c.getString(2));
			info.setSource(c.getString(3));
			info.setDate(c.getString(4));
			infoList.add(info);
			c.moveToNext();
		}
		c.close();
		// Cards are returned in PublicCardInfo's natural order rather than by _id.
		Collections.sort(infoList);
		return infoList;
	}

	public void addAllLines(List<LineInfo> lineInfos) {
		// Deletes all rows first, so the table ends up holding only the given list; an empty list
		// leaves the table empty.
		delAllLines();
		for (LineInfo lineInfo : lineInfos) {
			ContentValues cvInsert = new ContentValues();
			cvInsert.put("_id", lineInfo.getId());
			cvInsert.put("number", lineInfo.getNumber());
			cvInsert.put("name", lineInfo.getName());
			cvInsert.put("serTime", lineInfo.getSerTime());
			cvInsert.put("pNumbers", lineInfo.getpNumbers());
			cvInsert.put("pNames", lineInfo.getpNames());
			// _id is the primary key, so a second entry with the same id fails;
			// SQLiteDatabase.insert reports that by returning -1, not by throwing, and the loop
			// goes on.
			db.insert(SqliteHelper.LINE_TABLE_NAME, null, cvInsert);
		}
	}

	public void addAllPublicLines(List<PublicLineInfo> publicLineInfos) {
		delAllPublicLines();
		for (PublicLineInfo lineInfo : publicLineInfos) {
			ContentValues cvInsert = new ContentValues();
			cvInsert.put("_id", lineInfo.getId());
			cvInsert.put("number", lineInfo.getNumber());
			cvInsert.put("depTime", lineInfo.getDepTime());
			cvInsert.put("price", lineInfo.getPrice());
			cvInsert.put("conNumbe", lineInfo.getConNumbe());
			cvInsert.put("duration", lineInfo.getDuration());
			cvInsert.put("operator", lineInfo.getOperator());
			cvInsert.put("isGpsEnabled", lineInfo.getIsGpsEnabled());
			cvInsert.put("pNumbers", lineInfo.getpNumbers());
			cvInsert.put("pNames", lineInfo.getpNames());
			db.insert(SqliteHelper.PUBLICLINE_TABLE_NAME, null, cvInsert);
		}
	}

	public void addAllCars(List<CarInfo> carInfos) {
		delAllCars();
		for (CarInfo carInfo : carInfos) {
			ContentValues cvInsert = new ContentValues();
			cvInsert.put("_id", carInfo.getId());
			cvInsert.put("number", carInfo.getNumber());
			cvInsert.put("plate", carInfo.getPlate());
			cvInsert.put("type", carInfo.getType());
			cvInsert.put("isGinfoActive", carInfo.getIsGinfoActive());
			cvInsert.put("speed", carInfo.getSpeed());
			cvInsert.put("longitude", carInfo.getLongitude());
			cvInsert.put("latitude", carInfo.getLatitude());
			cvInsert.put("lastUpdate", carInfo.getLastUpdate());
			db.insert(SqliteHelper.CAR_TABLE_NAME, null, cvInsert);
		}
	}

	public void addAllStations(List<StationInfo> stationInfos) {
		delAllStations();
		for (StationInfo stationInfo : stationInfos) {
			ContentValues cvInsert = new ContentValues();
			cvInsert.put("_id", stationInfo.getId());
			cvInsert.put("number", stationInfo.getNumber());
			cvInsert.put("name", stationInfo.getName());
			cvInsert.put("longitude", stationInfo.getLongitude());
			cvInsert.put("latitude", stationInfo.getLatitude());
			db.insert(SqliteHelper.STATION_TABLE_NAME, null, cvInsert);
		}
	}

	public void addAllPublicSite(List<PublicSiteInfo> psiteInfos) {
		delAllPublicSites();
		for (PublicSiteInfo psiteInfo : psiteInfos) {
			ContentValues cvInsert = new ContentValues();
			cvInsert.put("_id", psiteInfo.getId());
			cvInsert.put("number", psiteInfo.getNumber());
			cvInsert.put("name", psiteInfo.getName());
			cvInsert.put("longitude", psiteInfo.getLongitude());
			cvInsert.put("latitude", psiteInfo.getLatitude());
			cvInsert.put("type", psiteInfo.getType());
			db.insert(SqliteHelper.PUBLICSITE_TABLE_NAME, null, cvInsert);
		}
	}

	/**
	 * Adds one card without clearing the table, so cards build up over calls; a card whose _id
	 * already exists is not inserted.
	 */
	public void addCard(PublicCardInfo info) {
		ContentValues cvInsert = new ContentValues();
		cvInsert.put("_id", info.getId());
		cvInsert.put("title", info.getTitle());
		cvInsert.put("content", info.getContent());
		cvInsert.put("source", info.getSource());
		cvInsert.put("date", info.getDate());
		db.insert(SqliteHelper.CARD_TABLE_NAME, null, cvInsert);
	}

	public void delAllLines() {
		// The table name is a constant, so the statement carries no caller data.
		db.execSQL("delete from " + SqliteHelper.LINE_TABLE_NAME);
	}

	public void delAllStations() {
		db.execSQL("delete from " + SqliteHelper.STATION_TABLE_NAME);
	}

	public void delAllCars() {
		db.execSQL("delete from " + SqliteHelper.CAR_TABLE_NAME);
	}

	public void delAllPublicLines() {
		db.execSQL("delete from " + SqliteHelper.PUBLICLINE_TABLE_NAME);
	}

	public void delAllPublicSites() {
		db.execSQL("delete from " + SqliteHelper.PUBLICSITE_TABLE_NAME);
	}
	
	public List<CommonLineInfo> getAllCommonLines() {
		List<CommonLineInfo> lines = new ArrayList<CommonLineInfo>();
		// Sorted by nums descending, so the most often used lines come first; rows with equal
		// counts have no set order.
		Cursor c = db.query(SqliteHelper.COMMONLINE_TABLE_NAME, null, null,
				null, null, null, "nums desc");
		c.moveToFirst();
		while (!c.isAfterLast()) {
			CommonLineInfo cl = new CommonLineInfo();
			cl.setId(c.getInt(0));
			cl.setNumber(c.getString(1));
			cl.setDepTime(c.getString(2));
			cl.setpNames(c.getString(3));
			cl.setpNumbers(c.getString(4));
			cl.setIsGpsEnabled(c.getString(5));
			// Position 6 is nums, the usage count written by addCommonLine and raised by the
			// update methods.
			cl.setNums(c.getInt(6));
			lines.add(cl);
			// Writes each line's number and count to standard output as it is read.
			System.out.println("线路信息：" + cl.getNumber() + "," + cl.getNums());
			c.moveToNext();
		}
		c.close();
		return lines;
	}

	public void addCommonLine(CommonLineInfo commonlineInfo) {
		ContentValues cvInsert = new ContentValues();
		cvInsert.put("_id", commonlineInfo.getId());
		cvInsert.put("number", commonlineInfo.getNumber());
		cvInsert.put("depTime", commonlineInfo.getDepTime());
		cvInsert.put("pNames", commonlineInfo.getpNames());
		cvInsert.put("pNumbers", commonlineInfo.getpNumbers());
		cvInsert.put("isGpsEnabled", commonlineInfo.getIsGpsEnabled());
		// Every new common line starts with a count of 1 whatever the bean holds; later uses raise
		// it through the update methods.
		cvInsert.put("nums", 1);
		db.insert(SqliteHelper.COMMONLINE_TABLE_NAME, null, cvInsert);
	}

	public void delCommonLine(int lineid) {
		// The id is an int, so only a number is concatenated into the WHERE clause; an id with no
		// row deletes nothing.
		db.execSQL("delete from " + SqliteHelper.COMMONLINE_TABLE_NAME
				+ " where _id=" + lineid);

	}

	/**
	 * Records one more use of a line: if a row with this _id exists its nums goes up by one, for
	 * example 3 becomes 4, and only nums changes; otherwise the line is inserted with nums 1.
	 */
	public void updateCommonLineById(CommonLineInfo commonlineInfo) {
		Cursor c = db.query(SqliteHelper.COMMONLINE_TABLE_NAME, null, "_id="
				+ commonlineInfo.getId(), null, null, null, "_id asc");
		if (c.getCount() > 0) {
			c.moveToFirst();
			ContentValues values = new ContentValues();
			// The column is looked up by name here instead of by position.
			int nm = c.getInt(c.getColumnIndex("nums"));

			values.put("nums", nm + 1);
			db.update(SqliteHelper.COMMONLINE_TABLE_NAME, values, "_id="
					+ commonlineInfo.getId(), null);
		} else {
			addCommonLine(commonlineInfo);
		}

		c.close();
	}

	/**
	 * Matches the row by _id, exactly as updateCommonLineById does, and counts one more use or
	 * inserts the line with nums 1.
	 */
	public void updateCommonLineByNumTime(CommonLineInfo commonlineInfo) {
		Cursor c = db.query(SqliteHelper.COMMONLINE_TABLE_NAME, null, "_id="
				+ commonlineInfo.getId(), null, null, null, "_id asc");
		if (c.getCount() > 0) {
			c.moveToFirst();
			ContentValues values = new ContentValues();
			int nm = c.getInt(c.getColumnIndex("nums"));
			values.put("nums", nm + 1);
			db.update(SqliteHelper.COMMONLINE_TABLE_NAME, values, "_id="
					+ commonlineInfo.getId(), null);
		} else {
			addCommonLine(commonlineInfo);
		}

		c.close();
	}
	/**
	 * Closes the database before its helper; the null and isOpen checks let it run more than once
	 * without closing twice.
	 */
	public void close() {

		if (db != null && db.isOpen()) {
			db.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
}
