/*
 * Opens the "location" SQLite database at version 5. On first creation it builds the zn_city
 * table, then fills it from the city.txt asset, where each line is one SQL statement run in file
 * order. The table must exist before those statements run. Reading the asset needs the stored
 * context, which only the one-argument constructor sets.
 */
package com.calvenia.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	private Context mContext;
	public static final String DB_NAME = "location";// 数据库名称
	public static final int DB_VERSION = 5;// 数据库版本
	public static final int DB_OLD_VERSION = 1;
	public static final String CRATE_TABLE_CITY = "create table zn_city (_id integer primary key autoincrement,"
			+ "province_id integer,city_name varchar,city_zitpcode varchar,state varchar)";

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The asset is read only after CREATE TABLE, so its insert lines find the table in place.
		db.execSQL(CRATE_TABLE_CITY);  List<String> cityList = getLocationSqlList("city.txt");
		for (String sql : cityList) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * Reads the asset as UTF-8 and returns one list entry per line. An empty file gives an empty
	 * list, and an IOException gives null.
	 */
	public List<String> getLocationSqlList(String fileName) {
		try {
			List<String> list = new ArrayList<String>();
			InputStream open = mContext.getResources().getAssets().open(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(open, "UTF-8"));
			String sql = null;
			while ((sql = br.readLine()) != null) {
				list.add(sql);
			}
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
