/*
 * Creates and opens the SQLite database "tempo" with one table, "dati": an autoincrement id, a
 * text temperature, an integer code and a time that defaults to SQLite's current_timestamp.
 * getInstance hands every WeatherDbController the same helper, and WeatherColumns holds the column
 * names both classes use.
 */
package com.belvalix.fox.airunlock;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WeatherDbHelper extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "tempo";
	private static final int DB_VERSION = 1;
	
	private static final String DB_TABLE = "dati";
	private static final String DB_CREATE = "CREATE TABLE " + DB_TABLE + " (" + WeatherColumns.ID + " integer primary key autoincrement, " +
			WeatherColumns.TEMP + " text not null, " +
			WeatherColumns.CODE + " integer not null, " + 
			WeatherColumns.TIME + " not null default current_timestamp);";
	
	private static WeatherDbHelper instance = null;
	
    /**
     * The first caller's context builds the instance, and later calls return it whatever context
     * they pass.
     */
    public static WeatherDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new WeatherDbHelper(context, DB_NAME, null, DB_VERSION);
		}
		return instance;
    }
    
	
	private Context context;
	
	private WeatherDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// DB_NAME and DB_VERSION are passed instead of the name and version arguments, so those
		// arguments have no effect.
		super(context, DB_NAME, factory, DB_VERSION);
		this.context = context;
	}

	/**
	 * This runs only when the database file does not exist yet, so DB_CREATE is executed once per
	 * installation.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public static class WeatherColumns {
    	static final String TEMP = "temp";
    	static final String CODE = "code";
    	static final String ID = "_id";
    	static final String TIME = "ora";
    };
	

}
