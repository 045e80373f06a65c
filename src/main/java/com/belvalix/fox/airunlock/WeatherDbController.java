/*
 * Caches one weather reading, a temperature string and a numeric condition code, in the "dati"
 * table of the WeatherDbHelper database. Each row is stamped by the column default when it is
 * inserted. open must run before any query or setter, because they all use the db field it sets,
 * and close releases it. Each setter collects the values it needs, empties the table and inserts
 * one row, so after a set the single row's time marks the last write. The readers use the first
 * row and fall back to "--", 0, epoch 0 or null when the table is empty; isMoreThanHour checks
 * that row's age.
 */
package com.belvalix.fox.airunlock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.Timestamp;
import java.util.TimeZone;

public class WeatherDbController {
	
	private WeatherDbHelper dbHelper;
	private SQLiteDatabase db;
	private static final String DB_TABLE = "dati";
	
	public WeatherDbController(Context context) {
		dbHelper = WeatherDbHelper.getInstance(context);
	}
	
	public void open() {
		db = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		if (db!=null && db.isOpen())
			db.close();
	}
	
	public String getTemp() {
		String temp = "--";
		// Only the TEMP column is fetched, and only the first row is read.
		Cursor tempCursor = db.query(DB_TABLE, new String[] {WeatherDbHelper.WeatherColumns.TEMP}, null, null, null, null, null);
		if (tempCursor!=null) {
			if (tempCursor.moveToFirst()) {
				int tempcindex = tempCursor.getColumnIndex(WeatherDbHelper.WeatherColumns.TEMP);
				temp = tempCursor.getString(tempcindex);
			}
			tempCursor.close();
		}
		return temp;
	}
	
	public int getWeatherCode() {
		int code = 0;
		Cursor codeCursor = db.query(DB_TABLE, new String[] {WeatherDbHelper.WeatherColumns.CODE}, null, null, null, null, null);
		if (codeCursor!=null) {
			if (codeCursor.moveToFirst()) {
				int codeindex = codeCursor.getColumnIndex(WeatherDbHelper.WeatherColumns.CODE);
				code = codeCursor.getInt(codeindex);
			}
			codeCursor.close();
		}
		return code;
	}
	
	public Timestamp getTime() {
			Timestamp time = new Timestamp(0);
			Cursor timecursor = db.query(DB_TABLE, new String[] {WeatherDbHelper.WeatherColumns.TIME}, null, null, null, null, null);
			if (timecursor!=null) {
				if (timecursor.moveToFirst()) {
					int timeindex = timecursor.getColumnIndex(WeatherDbHelper.WeatherColumns.TIME);
					// Reads the text written by the column default, which has the form yyyy-MM-dd
					// HH:mm:ss that valueOf parses. current_timestamp is UTC, but valueOf reads local
					// time, so the zone's offset is added back.
					time = Timestamp.valueOf(timecursor.getString(timeindex));
					time = new Timestamp(time.getTime() + TimeZone.getDefault().getOffset(time.getTime()));
				}
				timecursor.close();
			}
			return time;
		}
	
	public WeatherJsonParser.Weather getWeatherInfo() {
		WeatherJsonParser.Weather weather = null;
		// A null projection returns every column, including TEMP and CODE.
		Cursor cursor = db.query(DB_TABLE, null, null, null,null,null,null);
		if (cursor!=null) {
			if (cursor.moveToFirst()) {
				int tempindex = cursor.getColumnIndex(WeatherDbHelper.WeatherColumns.TEMP);
				int codeindex = cursor.getColumnIndex(WeatherDbHelper.WeatherColumns.CODE);
				String temp = cursor.getString(tempindex);
				int code = cursor.getInt(codeindex);
				// The code is turned back into a string because Weather holds it as text, the same
				// form setWeatherInfo parses with Integer.parseInt.
				weather = new WeatherJsonParser.Weather(temp, String.valueOf(code));
			}
			cursor.close();
		}
		return weather;
	}
	
	/*
	 * SETTERS SECTION
	 */
	
	public boolean setTemperature(String temperature) {
		ContentValues values = new ContentValues();
		values.put(WeatherDbHelper.WeatherColumns.TEMP, temperature);
		// Keeps the stored code, since the column is not null.
		values.put(WeatherDbHelper.WeatherColumns.CODE, getWeatherCode());
		
		// The old values have already been read into values above, so clearing the table here
		// loses nothing.
		if(!isEmpty()) deleteAll();

		// insert returns the new row id, or -1 on failure; autoincrement ids start at 1, so a
		// successful insert gives true.
		return db.insert(DB_TABLE, null, values) > 0;
	}   
	
	public boolean setCode(int code) {
		ContentValues values = new ContentValues();
		values.put(WeatherDbHelper.WeatherColumns.CODE, code);
		// Keeps the stored temperature, since the column is not null.
		values.put(WeatherDbHelper.WeatherColumns.TEMP, getTemp());
		
		if(!isEmpty()) deleteAll();

		return db.insert(DB_TABLE, null, values) > 0;
	}
	
	public boolean setWeatherInfo(WeatherJsonParser.Weather weather) {
		String temperature = weather.getTemp();
		// A non-numeric code throws NumberFormatException here, before the table is changed.
		int code = Integer.parseInt(weather.getCode());
		
		ContentValues values = new ContentValues();
		
		if(!isEmpty()) deleteAll();
		
		values.put(WeatherDbHelper.WeatherColumns.TEMP, temperature);
		values.put(WeatherDbHelper.WeatherColumns.CODE, code);
		
		// insert returns -1 on failure, so this is false only when the row was not written.
		return db.insert(DB_TABLE, null, values) >= 0;
	}
	
	/*
	 * Fine Settori
	 *
	 */
	
	/*
	 * General Functions
	 * */
	
	public boolean isEmpty() {
		// Emptiness is judged by fetching every row and counting them; a null cursor counts as
		// empty.
		Cursor mCursor = db.query(DB_TABLE, null, null, null, null, null, null);
		if (null != mCursor) {
			boolean empty = mCursor.getCount() <= 0;
			mCursor.close();
	    	return empty;
		} else 
	    	return true;
	}
	
	public void deleteAll() {
		// With no WHERE clause every row is removed; autoincrement ids keep counting up, not
		// restarting.
		String query = "DELETE FROM " + DB_TABLE;
		db.execSQL(query);
	}
	
	public boolean isMoreThanHour() {
		// For example, a row stored at 13:00 read at 14:30 gives 5400 seconds and returns true;
		// exactly 3600 seconds returns false because the comparison is strict.
		Timestamp d = new Timestamp(System.currentTimeMillis());
		Timestamp ora = getTime();
		if (ora==null) return true;
		// Milliseconds divided by 1000 give seconds, and an hour is 3600 of them. An empty table
		// yields epoch 0, which also returns true.
		if (((d.getTime() - ora.getTime()) / 1000) > 3600) return true;
		else return false;
	}
}
