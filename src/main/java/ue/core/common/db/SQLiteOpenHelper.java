/*
 * Wraps Android's SQLiteOpenHelper as a single shared instance. init stores one helper built on
 * the application context. getDb then hands out the writable database, and Android calls onCreate
 * or onUpgrade the first time the file is opened. The static endTransaction and closeCursor
 * tolerate null and finished objects, so finally blocks can call them unconditionally.
 */
package ue.core.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 本地数据库（SQLite）的唯一入口。
 * <p>
 * 应用启动时调用一次{@link #init(Context)}，之后各DAO和同步器通过静态方法取得数据库。表结构由{@link DbBuilder}建立。
 * </p>
 */
public final class SQLiteOpenHelper extends android.database.sqlite.SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ykx.db";

	/**
	 * Raising this makes Android call onUpgrade with the old and new numbers on the next open,
	 * which passes them to DbBuilder.migrate.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Created once by init and never cleared, so later init calls with other contexts are ignored.
	 */
	private static SQLiteOpenHelper instance;

	private SQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 以应用上下文创建唯一实例，重复调用无效果。
	 */
	public static synchronized void init(Context context) {
		if (instance == null) {
			// The application context is stored, so the helper does not keep the passed Activity
			// or Service alive.
			instance = new SQLiteOpenHelper(context.getApplicationContext());
		}
	}

	/**
	 * 获取可写的数据库；未调用{@link #init(Context)}时抛出IllegalStateException。
	 */
	public static SQLiteDatabase getDb() {
		if (instance == null) {
			throw new IllegalStateException("SQLiteOpenHelper is not initialized.");
		}
		// The first call opens or creates the file, which is when onCreate or onUpgrade run.
		return instance.getWritableDatabase();
	}

	/**
	 * 结束事务：已调用setTransactionSuccessful()时提交，否则回滚。db为null（未能打开数据库）时不做任何事。
	 */
	public static void endTransaction(SQLiteDatabase db) {
		// The inTransaction check avoids calling endTransaction when no transaction is open, which
		// Android would reject with an exception.
		if (db != null && db.inTransaction()) {
			db.endTransaction();
		}
	}

	public static void closeCursor(Cursor cursor) {
		// Skips null cursors and cursors that are already closed, so this can run twice on the
		// same cursor.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * 清空所有同步表的数据（切换用户、企业或角色时）。
	 */
	public static void cleanDb() {
		// Goes through getDb, so it also throws if init has not been called.
		DbBuilder.cleanData(getDb());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DbBuilder.createSchema(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DbBuilder.migrate(db, oldVersion, newVersion);
	}
}
