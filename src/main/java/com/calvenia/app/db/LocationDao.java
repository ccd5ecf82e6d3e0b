/*
 * Finds a city's row id in zn_city by partial name match. DBHelper opens the database, and on the
 * first open it creates and fills the table. Every lookup opens and closes its own database
 * handle.
 */
package com.calvenia.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LocationDao {

	private Context mContext;
	private DBHelper dbHelper;

	public LocationDao(Context context) {
		this.mContext = context;
		dbHelper = new DBHelper(mContext);
	}

	/**
	 * 获取本地列表
	 * 
	 * @param fileName
	 * @return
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

	/**
	 * Returns the _id of the first row whose city_name contains the given text, for example "Shen"
	 * matches any name with that substring. Returns null when no row matches or the query throws.
	 * A null argument is concatenated into the literal pattern "%null%".
	 */
	public Integer getCityIdByName(String city) {
		Integer cityId = null;
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select _id,city_name from zn_city where city_name like ?";
			cursor = database.rawQuery(sql, new String[] { "%" + city + "%" });
			if (cursor.moveToFirst()) {
				cityId = cursor.getInt(0);
			}
			return cityId;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the database and cursor on return and on exception alike,
			// so no handle outlives the call.
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return cityId;
	}
}
