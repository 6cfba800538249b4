/*
 * Reads and writes rows of the Locations table created by LocationDbHelper. Each method opens the
 * writable database, runs one insert, delete, update or select, and closes it before returning, so
 * no connection is kept between calls. Results come back as booleans, or for the query as a list
 * that is empty when the table has no rows.
 */
package ue.ykx.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ue.core.biz.entity.MapLocation;

/**
 * 类说明：操作Location
 */
public class LocationDbDao {
    private LocationDbHelper LocationDbHelper;

    public LocationDbDao(Context context) {
        LocationDbHelper = new LocationDbHelper(context);
    }

    //插入地址表
    public boolean add(String userID, String address, String ltime,
                       String longitudeString, String latitudeString, String locationStyle) {
        SQLiteDatabase db = LocationDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("UserID", userID);
        values.put("Address", address);
        values.put("Time", ltime);
        values.put("Longitude", longitudeString);
        values.put("Latitude", latitudeString);
        values.put("LocationStyle", locationStyle);
        // SQLiteDatabase.insert returns -1 on failure, so the result is true only when a row was
        // written; ID is not set here and SQLite assigns it as the integer primary key.
        long rowId = db.insert("Locations", null, values);
        db.close();
        return rowId != -1;
    }

    //删除地址表

    public boolean delete(int rowId) {
        SQLiteDatabase db = LocationDbHelper.getWritableDatabase();
        // Matches on the ID column; returns true when at least one row was removed and false for
        // an id that is not present.
        int count = db.delete("Locations", "ID = ?",
                new String[]{String.valueOf(rowId)});
        db.close();
        return count != 0;
    }

    //更新地址表
    public boolean updata(int rowId, String userID, String address, String ltime,
                          String longitudeString, String latitudeString, String location) {
        SQLiteDatabase db = LocationDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("UserID", userID);
        values.put("Address", address);
        values.put("Time", ltime);
        values.put("Longitude", longitudeString);
        values.put("Latitude", latitudeString);
        values.put("LocationStyle", location);
        // All six data columns are overwritten, so a null argument stores NULL; the ID itself
        // stays unchanged.
        int count = db.update("Locations", values, "ID = ?",
                new String[]{String.valueOf(rowId)});
        db.close();
        return count != 0;
    }

    //查询所有信息
    public List<MapLocation> queryAllLocationMessages() {
        List<MapLocation> messagesList = new ArrayList<MapLocation>();
        SQLiteDatabase db = LocationDbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from Locations", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MapLocation location = new MapLocation();
                // Columns are read by position from select *, which follows the CREATE order: 2 is
                // Address, 4 Longitude, 5 Latitude; UserID, Time and LocationStyle are not copied.
                location.setLocation(cursor.getString(2));
                location.setLongitude(cursor.getString(4));
                location.setDimension(cursor.getString(5));
                messagesList.add(location);
            }
            cursor.close();
        }
        db.close();
        return messagesList;
    }
}
