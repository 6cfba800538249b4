/*
 * Same kind of helper as FunctionDbHelpter, but its functions_table has six columns and no
 * image_res_string. Code that reads or writes that column fails against a database created here.
 */
package ue.ykx.home.data_base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *
 * DESC：促销常用功能数据库
 *
 */
public class PromotionSalesFunctionDbHelpter extends SQLiteOpenHelper {

    public PromotionSalesFunctionDbHelpter(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table functions_table(name varchar(100),image_res int,id varchar(40),is_use int,area_number int,camp varchar(100))");
    }

    /**
     * Does nothing when the version changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
