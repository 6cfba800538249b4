/*
 * Stores the chosen home-screen functions in four separate SQLite databases, one each for car
 * sales, promotion sales, logistics shipper and logistics warehouse keeper, and each holds a
 * functions_table created by FunctionDbHelpter. Save methods insert whole rows and get methods
 * read rows back filtered by camp. Refresh methods change only the is_use flag of rows matched by
 * name, and remove methods delete rows by name. Callers can collect changed beans with
 * bufferRefreshFunctions, then write them all with refreshBufferFunctions, which picks the
 * database from a camp string and empties the buffer. All members are static, so every caller
 * shares the helpers and the buffer.
 */
package ue.ykx.home.data_base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.YkxApplication;
import ue.ykx.home.bean.FunctionBean;

public class FunctionDbDao {

    /**
     * The helpers are created when the class is first loaded, using YkxApplication.getContext(),
     * so that context must already exist by then. Each helper has its own database file at version
     * 1, and all four share the same table schema.
     */
    private static FunctionDbHelpter functionsDbHelper = new FunctionDbHelpter(YkxApplication.getContext(), "functions_db", null, 1);
    private static FunctionDbHelpter promotionSalesDbHelper = new FunctionDbHelpter(YkxApplication.getContext(), "promotion_sales_functions_db", null, 1);
    private static FunctionDbHelpter logisticalShipperDbHelper = new FunctionDbHelpter(YkxApplication.getContext(), "logistical_shipper_functions_db", null, 1);
    private static FunctionDbHelpter logisticalWhKeeperDbHelper = new FunctionDbHelpter(YkxApplication.getContext(), "logistical_whKeeper_functions_db", null, 1);

    /**
     * Pending is_use changes, shared by all callers. bufferRefreshFunctions fills it, and
     * refreshBufferFunctions or clearBufferList empties it.
     */
    private static List<FunctionBean> bufferList = new ArrayList<>();//缓冲列表

    //增加单个常用功能
    public static void addSingleFunction(FunctionBean bean) {
        // Writes to the promotion-sales database. getReadableDatabase normally returns the same
        // writable database as getWritableDatabase, which is what lets the insert succeed. Closing
        // it afterwards makes the next call on this helper reopen the file.
        SQLiteDatabase db = promotionSalesDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", bean.getName());
        values.put("image_res", bean.getImageRes());
        values.put("image_res_string",bean.getImageResString());
        values.put("id", bean.getId());
        // Booleans are stored as integers, true as 1 and false as 0, which the get methods turn
        // back into booleans.
        if(bean.getIsUsing()){
            values.put("is_use", 1);
        }else {
            values.put("is_use", 0);
        }
        values.put("area_number", bean.getNumber());
        values.put("camp", bean.getCamp());
        // The table has no key, so inserting a bean whose name is already stored adds a second row
        // rather than replacing the first.
        db.insert("functions_table", null, values);
        db.close();
    }

    //加入缓冲列表
    public static void bufferRefreshFunctions(FunctionBean functionBean){
        // Null beans are skipped, so the buffer holds only non-null entries and the refresh loops
        // over it need no null check.
        if(functionBean!=null){
            bufferList.add(functionBean);
        }
    }

    public static void clearBufferList(){
        bufferList.clear();
    }

    /**
     * Empties functions_table in the car-sales, shipper and warehouse-keeper databases, and the
     * promotion-sales database is not touched here. The tables themselves remain, so later saves
     * can insert again.
     */
    public static void deleteAllData() {
        functionsDbHelper.getWritableDatabase().execSQL("delete from `functions_table`");
        logisticalShipperDbHelper.getWritableDatabase().execSQL("delete from `functions_table`");
        logisticalWhKeeperDbHelper.getWritableDatabase().execSQL("delete from `functions_table`");
    }

    //取出车销常用功能
    public static List<FunctionBean> getFunctions(String camp) {
        List<FunctionBean> list = new ArrayList<>();
        SQLiteDatabase db = functionsDbHelper.getReadableDatabase();
        // Returns only rows whose camp equals the argument. No ORDER BY is given, so area_number
        // is read back but not used for ordering.
        Cursor cursor = db.query("functions_table", new String[]{"name", "image_res", "image_res_string", "id", "is_use", "area_number", "camp"}, "camp=?", new String[]{camp}, null, null, null);
        // An empty result skips the loop and yields an empty list, never null.
        if(cursor!=null&&cursor.getCount()>0){
            while (cursor.moveToNext()){
                FunctionBean functionBean = new FunctionBean();
                functionBean.setName(cursor.getString(cursor.getColumnIndex("name")));
                functionBean.setImageRes(cursor.getInt(cursor.getColumnIndex("image_res")));
                functionBean.setImageResString(cursor.getString(cursor.getColumnIndex("image_res_string")));
                functionBean.setId(cursor.getString(cursor.getColumnIndex("id")));
                // Any stored value other than 1 reads back as false.
                if(cursor.getInt(cursor.getColumnIndex("is_use"))==1){
                    functionBean.setIsUsing(true);
                }else {
                    functionBean.setIsUsing(false);
                }
                functionBean.setNumber(cursor.getInt(cursor.getColumnIndex("area_number")));
                functionBean.setCamp(cursor.getString(cursor.getColumnIndex("camp")));
                list.add(functionBean);
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        // Closing here means the next method that uses this helper opens the database again.
        db.close();
        return list;
    }

    //取出物流配送常用功能
    public static List<FunctionBean> getLogisticalShipperFunctions(String camp){
        List<FunctionBean> list = new ArrayList<>();
        SQLiteDatabase db = logisticalShipperDbHelper.getReadableDatabase();
        Cursor cursor = db.query("functions_table", new String[]{"name", "image_res", "image_res_string", "id", "is_use", "area_number", "camp"}, "camp=?", new String[]{camp}, null, null, null);
        if(cursor!=null&&cursor.getCount()>0){
            while (cursor.moveToNext()){
                FunctionBean functionBean = new FunctionBean();
                functionBean.setName(cursor.getString(cursor.getColumnIndex("name")));
                functionBean.setImageRes(cursor.getInt(cursor.getColumnIndex("image_res")));
                functionBean.setImageResString(cursor.getString(cursor.getColumnIndex("image_res_string")));
                functionBean.setId(cursor.getString(cursor.getColumnIndex("id")));
                if(cursor.getInt(cursor.getColumnIndex("is_use"))==1){
                    functionBean.setIsUsing(true);
                }else {
                    functionBean.setIsUsing(false);
                }
                functionBean.setNumber(cursor.getInt(cursor.getColumnIndex("area_number")));
                functionBean.setCamp(cursor.getString(cursor.getColumnIndex("camp")));
                list.add(functionBean);
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        db.close();
        return list;
    }

    //取出物流仓管常用功能
    public static List<FunctionBean> getLogisticalWhKeeperFunctions(String camp){
        List<FunctionBean> list = new ArrayList<>();
        SQLiteDatabase db = logisticalWhKeeperDbHelper.getReadableDatabase();
        Cursor cursor = db.query("functions_table", new String[]{"name", "image_res", "image_res_string", "id", "is_use", "area_number", "camp"}, "camp=?", new String[]{camp}, null, null, null);
        if(cursor!=null&&cursor.getCount()>0){
            while (cursor.moveToNext()){
                FunctionBean functionBean = new FunctionBean();
                functionBean.setName(cursor.getString(cursor.getColumnIndex("name")));
                functionBean.setImageRes(cursor.getInt(cursor.getColumnIndex("image_res")));
                functionBean.setImageResString(cursor.getString(cursor.getColumnIndex("image_res_string")));
                functionBean.setId(cursor.getString(cursor.getColumnIndex("id")));
                if(cursor.getInt(cursor.getColumnIndex("is_use"))==1){
                    functionBean.setIsUsing(true);
                }else {
                    functionBean.setIsUsing(false);
                }
                functionBean.setNumber(cursor.getInt(cursor.getColumnIndex("area_number")));
                functionBean.setCamp(cursor.getString(cursor.getColumnIndex("camp")));
                list.add(functionBean);
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        db.close();
        return list;
    }

    //取出促销员功能
    public static List<FunctionBean> getPromotionFunctions(String camp) {
        List<FunctionBean> list = new ArrayList<>();
        SQLiteDatabase db = promotionSalesDbHelper.getReadableDatabase();
        Cursor cursor = db.query("functions_table", new String[]{"name", "image_res", "image_res_string", "id", "is_use", "area_number", "camp"}, "camp=?", new String[]{camp}, null, null, null);
        if(cursor!=null&&cursor.getCount()>0){
            while (cursor.moveToNext()){
                FunctionBean functionBean = new FunctionBean();
                functionBean.setName(cursor.getString(cursor.getColumnIndex("name")));
                functionBean.setImageRes(cursor.getInt(cursor.getColumnIndex("image_res")));
                functionBean.setImageResString(cursor.getString(cursor.getColumnIndex("image_res_string")));
                functionBean.setId(cursor.getString(cursor.getColumnIndex("id")));
                if(cursor.getInt(cursor.getColumnIndex("is_use"))==1){
                    functionBean.setIsUsing(true);
                }else {
                    functionBean.setIsUsing(false);
                }
                functionBean.setNumber(cursor.getInt(cursor.getColumnIndex("area_number")));
                functionBean.setCamp(cursor.getString(cursor.getColumnIndex("camp")));
                list.add(functionBean);
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        db.close();
        return list;
    }

    //用缓冲列表刷新对应数据库
    public static void refreshBufferFunctions(String camp){
        if(bufferList!=null&&bufferList.size()>0){
            switch (camp){
                case "carSales" :
                    refreshFunctions(bufferList);
                    break;
                case "promotionSales":
                    refreshPromotionFunctions(bufferList);
                    break;
                case "logistical_whkeeper":
                    refreshLogisticalWhKeeperPromotionFunctions(bufferList);
                    break;
                case "logistical_shipper":
                    refreshLogisticalShipperPromotionFunctions(bufferList);
                    break;
                default:
                    break;
            }
            // Clearing after the write keeps the same changes from being applied again on the next
            // call.
            bufferList.clear();
        }
    }

    //多个常用功能刷新车销
    public static void refreshFunctions(List<FunctionBean> list) {
        if (list != null&&list.size()>0) {
            SQLiteDatabase db = functionsDbHelper.getReadableDatabase();
            for (FunctionBean function :
                    list) {
                ContentValues values = new ContentValues();
                if(function.getIsUsing()){
                    values.put("is_use", 1);
                }else {
                    values.put("is_use", 0);
                }
                db.update("functions_table", values, "name=?", new String[]{function.getName()});
            }
            db.close();
        }
    }


    //多个常用功能刷新物流配送
    public static void refreshLogisticalShipperPromotionFunctions(List<FunctionBean> list){
        if(list!=null&&list.size()>0){
            SQLiteDatabase db = logisticalShipperDbHelper.getReadableDatabase();
            for (FunctionBean function :list){
                ContentValues values = new ContentValues();
                if (function.getIsUsing()) {
                    values.put("is_use", 1);
                } else {
                    values.put("is_use", 0);
                }
                db.update("functions_table", values, "name=?", new String[]{function.getName()});
            }
            db.close();
        }
    }

    //刷新单个物流配送
    public static void refreshLogisticalShipperPromotionSingleFunction(FunctionBean functionBean){
        SQLiteDatabase db = logisticalShipperDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        if(functionBean.getIsUsing()){
            values.put("is_use", 1);
        }else {
            values.put("is_use", 0);
        }
        db.update("functions_table", values, "name=?", new String[]{functionBean.getName()});
        db.close();
    }


    //多个常用功能刷新物流仓管
    public static void refreshLogisticalWhKeeperPromotionFunctions(List<FunctionBean> list) {
        if (list != null && list.size() > 0) {
            SQLiteDatabase db = logisticalWhKeeperDbHelper.getReadableDatabase();
            for (FunctionBean function :
                    list) {
                ContentValues values = new ContentValues();
                if (function.getIsUsing()) {
                    values.put("is_use", 1);
                } else {
                    values.put("is_use", 0);
                }
                db.update("functions_table", values, "name=?", new String[]{function.getName()});
            }
            db.close();
        }
    }

    //刷新单个物流仓管
    public static void refreshLogisticalWhKeeperPromotionSinglFunction(FunctionBean functionBean){
        SQLiteDatabase db = logisticalWhKeeperDbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        if (functionBean.getIsUsing()) {
            values.put("is_use", 1);
        } else {
            values.put("is_use", 0);
        }
        db.update("functions_table", values, "name=?", new String[]{functionBean.getName()});
        db.close();
    }

    //多个常用功能刷新促销员
    public static void refreshPromotionFunctions(List<FunctionBean> list){
        if(list!=null&&list.size()>0){
            SQLiteDatabase db = promotionSalesDbHelper.getReadableDatabase();
            for (FunctionBean function :list){
                ContentValues values = new ContentValues();
                if (function.getIsUsing()) {
                    values.put("is_use", 1);
                } else {
                    values.put("is_use", 0);
                }
                db.update("functions_table", values, "name=?", new String[]{function.getName()});
            }
            db.close();
        }
    }

    //刷新单个常用功能（车销或促销员）
    public static void refreshSingleFunction(FunctionBean functionBean) {
        if(StringUtils.equals("carSales",functionBean.getCamp())){
            SQLiteDatabase db = functionsDbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            if(functionBean.getIsUsing()){
                values.put("is_use", 1);
            }else {
                values.put("is_use", 0);
            }
            db.update("functions_table", values, "name=?", new String[]{functionBean.getName()});
        }else {
            SQLiteDatabase db = promotionSalesDbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            if(functionBean.getIsUsing()){
                values.put("is_use", 1);
            }else {
                values.put("is_use", 0);
            }
            db.update("functions_table", values, "name=?", new String[]{functionBean.getName()});
        }
    }

    //删除多个车销常用功能
    public static void removeFunctions(List<FunctionBean> list) {
        if (list != null && list.size() > 0) {
            SQLiteDatabase db = functionsDbHelper.getReadableDatabase();
            for (FunctionBean function:
                    list        ) {
                db.delete("functions_table", "name=?", new String[]{function.getName()});
            }
            db.close();
        }
    }

    //促销员删除多个常用功能
    public static void removePromotionFunctions(List<FunctionBean> list){
        if(list!=null&&list.size()>0){
            SQLiteDatabase db = promotionSalesDbHelper.getReadableDatabase();
            for (FunctionBean function :list
                    ) {
                db.delete("functions_table","name=?",new String[]{function.getName()});
            }
            db.close();
        }
    }


    //删除单个车销常用功能
    public static void removeSingleFunction(FunctionBean functionBean) {
        SQLiteDatabase db = functionsDbHelper.getReadableDatabase();
        db.delete("functions_table", "name=?", new String[]{functionBean.getName()});
        db.close();
    }

    //保存多个车销常用功能
    public static void saveFunctions(List<FunctionBean> list) {
        if (list != null && list.size() > 0) {
            SQLiteDatabase db = functionsDbHelper.getReadableDatabase();
            for (FunctionBean functionBean :
                    list) {
                ContentValues values = new ContentValues();
                values.put("name", functionBean.getName());
                values.put("image_res", functionBean.getImageRes());
                values.put("image_res_string", functionBean.getImageResString());
                values.put("id", functionBean.getId());
                if(functionBean.getIsUsing()){
                    values.put("is_use", 1);
                }else {
                    values.put("is_use", 0);
                }
                values.put("area_number", functionBean.getNumber());
                values.put("camp", functionBean.getCamp());
                db.insert("functions_table", null, values);
            }
            db.close();
        }
    }

    //保存多个物流配送功能
    public static void saveShipperFunctions(List<FunctionBean> list){
       if(list!=null&&list.size()>0){
           SQLiteDatabase db = logisticalShipperDbHelper.getReadableDatabase();
           for (FunctionBean functionBean :
                   list) {
               ContentValues values = new ContentValues();
               values.put("name", functionBean.getName());
               values.put("image_res", functionBean.getImageRes());
               values.put("image_res_string", functionBean.getImageResString());
               values.put("id", functionBean.getId());
               if(functionBean.getIsUsing()){
                   values.put("is_use", 1);
               }else {
                   values.put("is_use", 0);
               }
               values.put("area_number", functionBean.getNumber());
               values.put("camp", functionBean.getCamp());
               db.insert("functions_table", null, values);
           }
           db.close();
       }
    }

    /**
     * Same full-row insert, into the warehouse-keeper database, and a null or empty list does
     * nothing.
     */
    public static void saveWhkeeperFunctions(List<FunctionBean> list){
        if(list!=null&&list.size()>0){
            SQLiteDatabase db = logisticalWhKeeperDbHelper.getReadableDatabase();
            for (FunctionBean functionBean :
                    list) {
                ContentValues values = new ContentValues();
                values.put("name", functionBean.getName());
                values.put("image_res", functionBean.getImageRes());
                values.put("image_res_string", functionBean.getImageResString());
                values.put("id", functionBean.getId());
                if(functionBean.getIsUsing()){
                    values.put("is_use", 1);
                }else {
                    values.put("is_use", 0);
                }
                values.put("area_number", functionBean.getNumber());
                values.put("camp", functionBean.getCamp());
                db.insert("functions_table", null, values);
            }
            db.close();
        }
    }

    /**
     * Same full-row insert, into the promotion-sales database also used by addSingleFunction and
     * getPromotionFunctions.
     */
    public static void savePromotionSalesFunctions(List<FunctionBean> list){
       if(list!=null&&list.size()>0){
           SQLiteDatabase db = promotionSalesDbHelper.getReadableDatabase();
           for (FunctionBean functionBean :
                   list) {
               ContentValues values = new ContentValues();
               values.put("name", functionBean.getName());
               values.put("image_res", functionBean.getImageRes());
               values.put("image_res_string", functionBean.getImageResString());
               values.put("id", functionBean.getId());
               if(functionBean.getIsUsing()){
                   values.put("is_use", 1);
               }else {
                   values.put("is_use", 0);
               }
               values.put("area_number", functionBean.getNumber());
               values.put("camp", functionBean.getCamp());
               db.insert("functions_table", null, values);
           }
           db.close();
       }
    }
}
