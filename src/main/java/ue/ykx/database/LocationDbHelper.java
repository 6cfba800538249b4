/*
 * Opens the locationMessage.db database at schema version 1 and creates its single Locations table
 * when the database is first created.
 */
package ue.ykx.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.umeng.socialize.utils.DeviceConfig;

/**
 * 类说明：Location表
 */
public class LocationDbHelper extends SQLiteOpenHelper {

	public LocationDbHelper(Context context) {
		super(context, "locationMessage.db", null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {		
		db.execSQL("create table if not exists " + "Locations("
				+ "ID Integer primary key," + "UserID text," + "Address text,"
				+ "Time text," + "Longitude text," + "Latitude text,"
				+ "LocationStyle text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops Locations, losing every stored row, and recreates the table
		// empty.
		db.execSQL("DROP TABLE IF EXISTS " + "Locations");
		onCreate(db);
	}

}
