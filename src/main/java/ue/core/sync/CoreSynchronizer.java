/*
 * Keeps the local SQLite tables and the sync server in step for the tables held in a static
 * table-to-synchronizer map. The public table-list sync chooses one of three flows: a history pull
 * by version range or SQL, paged push-and-pull rounds of 10 records for the two image-bearing
 * tables, or one push-and-pull round for all other tables. A push-and-pull round gathers each
 * table's max local version and unpushed records and sends them as one JSON POST with any image
 * files attached. Inside a single database transaction it then marks pushed records with the
 * returned versions and saves the pulled records. Synchronizer instances are shared statically and
 * receive the caller's context on every lookup, while startAlarm schedules the same work through a
 * PendingIntent for SyncService.
 */
package ue.core.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.constant.CommonAttributes;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.HashMapUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.vo.Message;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.DeleteReferencedDataException;
import ue.core.exception.SyncException;
import ue.core.exception.UpdateDirtyDataException;
import ue.core.sync.synchronizer.BaseSynchronizer;
import ue.core.sync.synchronizer.BillCodeSynchronizer;
import ue.core.sync.synchronizer.CustomerBrandPriceSynchronizer;
import ue.core.sync.synchronizer.CustomerCategorySynchronizer;
import ue.core.sync.synchronizer.CustomerSynchronizer;
import ue.core.sync.synchronizer.EnterpriseUserCustomerRelationSynchronizer;
import ue.core.sync.synchronizer.EnterpriseUserSettingSynchronizer;
import ue.core.sync.synchronizer.GiftTypeSynchronizer;
import ue.core.sync.synchronizer.GoodsBrandSynchronizer;
import ue.core.sync.synchronizer.GoodsCategorySynchronizer;
import ue.core.sync.synchronizer.GoodsHistoryPriceSynchronizer;
import ue.core.sync.synchronizer.GoodsNegotiatedPriceSynchronizer;
import ue.core.sync.synchronizer.GoodsPriceCategorySynchronizer;
import ue.core.sync.synchronizer.GoodsPriceSynchronizer;
import ue.core.sync.synchronizer.GoodsStockAvailablePeriodSynchronizer;
import ue.core.sync.synchronizer.GoodsStockSynchronizer;
import ue.core.sync.synchronizer.GoodsSynchronizer;
import ue.core.sync.synchronizer.HomeGoodsSynchronizer;
import ue.core.sync.synchronizer.ImageSynchronizer;
import ue.core.sync.synchronizer.InspectionImageCategorySynchronizer;
import ue.core.sync.synchronizer.InspectionImageDtlSynchronizer;
import ue.core.sync.synchronizer.InspectionImageSynchronizer;
import ue.core.sync.synchronizer.MapLocationSynchronizer;
import ue.core.sync.synchronizer.MoveDtlSynchronizer;
import ue.core.sync.synchronizer.MoveSynchronizer;
import ue.core.sync.synchronizer.OrderDtlSynchronizer;
import ue.core.sync.synchronizer.OrderPlacingOrderSynchronizer;
import ue.core.sync.synchronizer.OrderReceiptSynchronizer;
import ue.core.sync.synchronizer.OrderStockDtlSynchronizer;
import ue.core.sync.synchronizer.OrderSynchronizer;
import ue.core.sync.synchronizer.PackagePromotionCustomerDtlSynchronizer;
import ue.core.sync.synchronizer.PackagePromotionGoodsDtlSynchronizer;
import ue.core.sync.synchronizer.PackagePromotionSynchronizer;
import ue.core.sync.synchronizer.ReceiptSynchronizer;
import ue.core.sync.synchronizer.ReturnReasonSynchronizer;
import ue.core.sync.synchronizer.RoleAppPermissionSynchronizer;
import ue.core.sync.synchronizer.SettingSynchronizer;
import ue.core.sync.synchronizer.SettlementSynchronizer;
import ue.core.sync.synchronizer.TimePromotionCustomerDtlSynchronizer;
import ue.core.sync.synchronizer.TimePromotionGoodsDtlSynchronizer;
import ue.core.sync.synchronizer.TimePromotionSynchronizer;
import ue.core.sync.synchronizer.UnitSynchronizer;
import ue.core.sync.synchronizer.WarehouseSynchronizer;
import ue.core.sync.vo.AppPull;
import ue.core.sync.vo.AppPushResult;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.AppSyncResult;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;
import ue.core.sync.vo.parser.ParserConfig;

/**
 * All members are static, so the synchronizer registry filled below lives as long as the class
 * stays loaded.
 */
public final class CoreSynchronizer {
	private static final String TAG = CoreSynchronizer.class.getSimpleName();
	/**
	 * Holds one shared synchronizer instance per table name, filled once by the static block. Keys
	 * come from each synchronizer's getTable(), so a second registration for the same table would
	 * replace the first. Lookups for unregistered names return null, and every caller in this
	 * class skips them.
	 */
	private static final Map<String, BaseSynchronizer> synchronizersByTable = new HashMap<String, BaseSynchronizer>();
	private static boolean syncRunning = false;

	static {
		// 注册需要处理的所有表
		registerSynchronizer(new SettingSynchronizer());
		registerSynchronizer(new CustomerSynchronizer());
		registerSynchronizer(new CustomerCategorySynchronizer());
		registerSynchronizer(new GoodsSynchronizer());
		registerSynchronizer(new GoodsCategorySynchronizer());
		registerSynchronizer(new GoodsBrandSynchronizer());
		registerSynchronizer(new GoodsPriceSynchronizer());
		registerSynchronizer(new GoodsPriceCategorySynchronizer());
		registerSynchronizer(new WarehouseSynchronizer());
		registerSynchronizer(new GoodsHistoryPriceSynchronizer());
		registerSynchronizer(new GoodsNegotiatedPriceSynchronizer());
		registerSynchronizer(new ImageSynchronizer());
		registerSynchronizer(new OrderSynchronizer());
		registerSynchronizer(new OrderDtlSynchronizer());
		registerSynchronizer(new OrderStockDtlSynchronizer());
		registerSynchronizer(new ReceiptSynchronizer());
		registerSynchronizer(new GoodsStockSynchronizer());
		registerSynchronizer(new TimePromotionSynchronizer());
		registerSynchronizer(new TimePromotionGoodsDtlSynchronizer());
		registerSynchronizer(new TimePromotionCustomerDtlSynchronizer());
		registerSynchronizer(new EnterpriseUserSettingSynchronizer());
		registerSynchronizer(new OrderReceiptSynchronizer());
		registerSynchronizer(new UnitSynchronizer());
		registerSynchronizer(new InspectionImageCategorySynchronizer());
		registerSynchronizer(new InspectionImageSynchronizer());
		registerSynchronizer(new InspectionImageDtlSynchronizer());
		registerSynchronizer(new PackagePromotionSynchronizer());
		registerSynchronizer(new PackagePromotionGoodsDtlSynchronizer());
		registerSynchronizer(new PackagePromotionCustomerDtlSynchronizer());
		registerSynchronizer(new SettlementSynchronizer());
		registerSynchronizer(new EnterpriseUserCustomerRelationSynchronizer());
		registerSynchronizer(new MapLocationSynchronizer());
		registerSynchronizer(new ReturnReasonSynchronizer());
		registerSynchronizer(new MoveSynchronizer());
		registerSynchronizer(new MoveDtlSynchronizer());
		registerSynchronizer(new GoodsStockAvailablePeriodSynchronizer());
		registerSynchronizer(new RoleAppPermissionSynchronizer());
		registerSynchronizer(new BillCodeSynchronizer());
		registerSynchronizer(new GiftTypeSynchronizer());
		registerSynchronizer(new OrderPlacingOrderSynchronizer());
		registerSynchronizer(new CustomerBrandPriceSynchronizer());
		registerSynchronizer(new HomeGoodsSynchronizer());
	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT yields one PendingIntent for every call, since
	 * Intent equality ignores extras, so the latest call's enterprise ID and table list overwrite
	 * earlier extras. Because AlarmManager.set replaces an alarm that uses an equal PendingIntent,
	 * only the most recently scheduled sync stays pending.
	 */
	private static PendingIntent buildSyncPendingIntent(Context context, String enterpriseId, String... tables) {
		Intent intent = new Intent(context, SyncService.class);
		intent.putExtra("EnterpriseId", enterpriseId);
		intent.putExtra("SyncTables", tables);
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 保存或更新服务器同步表中的数据
	 */
	private static void saveOrUpdatePulledTable(Context context, SQLiteDatabase db, SyncTable pulledTable,
												Set<String> initialTables) {
		// A null or empty pull result leaves the database untouched.
		if (!MapUtils.isNotEmpty(pulledTable)) {
			return;
		}
		for (Map.Entry<String, List<SyncRecord>> entry : pulledTable.entrySet()) {
			String table = entry.getKey();
			List<SyncRecord> records = entry.getValue();
			// A table counts as initial only when the caller passed it in initialTables, which the
			// push-and-pull rounds fill with tables whose local max version equals
			// INITIAL_VERSION; null means no table is initial, as in history pulls and
			// updateLocalDbBySyncTable.
			boolean initialData = (initialTables != null && initialTables.contains(table));
			// Tables the server returns without a registered synchronizer are skipped without
			// logging.
			BaseSynchronizer synchronizer = getSynchronizer(context, table);
			if (synchronizer == null) {
				continue;
			}

			if (LogUtils.IS_ENABLED) {
				LogUtils.d(TAG, "Starting updating " + table + ".");
			}
			// Writes go through the caller's db so they join its open transaction; tables are
			// handled in the pull map's iteration order.
			synchronizer.saveOrUpdateByPulledRecords(records, initialData, db);
			if (LogUtils.IS_ENABLED) {
				LogUtils.d(TAG, "Finished updating " + table + ". Pulled record size is " + records.size() + ".");
			}
		}
	}

	/**
	 * Sets the given context on the shared instance before returning it, so each lookup replaces
	 * the context left by the previous caller; unknown tables return null without touching any
	 * state.
	 */
	public static BaseSynchronizer getSynchronizer(Context context, String table) {
		BaseSynchronizer synchronizer = synchronizersByTable.get(table);
		if (synchronizer != null) {
			synchronizer.setContext(context);
		}
		return synchronizer;
	}


	private static void registerSynchronizer(BaseSynchronizer synchronizer) {
		synchronizersByTable.put(synchronizer.getTable(), synchronizer);
	}

	/**
	 * The trigger time is on the elapsed-realtime clock, so wall-clock changes do not move it. A
	 * delay adds 20000 ms, so a call at elapsed time 1,000,000 ms fires at 1,020,000 ms.
	 * ELAPSED_REALTIME_WAKEUP wakes the device to deliver the intent.
	 */
	public static void startAlarm(Context context, String enterpriseId, boolean delayed, String... tables) {
		long triggerAt = SystemClock.elapsedRealtime();
		if (delayed) {
			triggerAt += 20000;
		}
		AlarmManager alarmService = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt,
				buildSyncPendingIntent(context, enterpriseId, tables));
	}

	/**
	 * Entry point for syncing a list of tables, and it returns at once when that list is empty.
	 * Without network it throws a SyncException wrapping an HttpException only when
	 * syncFailureThrowEnable is set; otherwise it returns quietly without touching the database.
	 */
	public static void sync(Context context, boolean syncFailureThrowEnable, Long startVersion, Long endVersion,
							String sql, boolean pushLocalDataToServer, Map<String, String[]> uploadImageColumns,
							String... tables)
			throws SyncException {
		if (ArrayUtils.isEmpty(tables)) {
			return;
		}

		PrincipalUtils.getEnterpriseId(context);

		if (!NetworkUtils.isAvailable(context)) {
			if (syncFailureThrowEnable) {
				throw new SyncException(new HttpException());
			}
			return;
		}

		for (int i = 1; i <= 1; i++) {
			try {
				// 获取历史数据
				if (startVersion != null && endVersion != null || StringUtils.isNotBlank(sql)) {
					// The condition above reads as (both versions set) or (non-blank SQL), since
					// && binds tighter than ||. For example, startVersion 5 with endVersion null
					// and blank SQL falls to the normal branch. Each table here is pulled in its
					// own request and transaction.
					for (String table : tables) {
						syncPullHistory(context, new AppPull(table, startVersion, endVersion, sql));
					}
				} else {
					// Tables other than the two image tables are collected to share one
					// push-and-pull round, while each image table gets its own paged rounds. Those
					// paged rounds run during this loop, before the batch.
					List<String> localTables = new ArrayList<String>();

					for (int j = 0; j < tables.length; j++) {
						String table = tables[j];

						// 需要上传图片的表单独处理
						if (table.equals("bas_image") || table.equals("bas_inspection_image_dtl")) {
							syncTableWithImages(context, uploadImageColumns, table);
						} else {
							localTables.add(table);
						}
					}
					// The batch call is skipped when only image tables were requested.
					if (CollectionUtils.isNotEmpty(localTables)) {
						String[] localTableArr = new String[localTables.size()];
						localTableArr = localTables.toArray(localTableArr);
						syncTables(context, pushLocalDataToServer, uploadImageColumns, localTableArr);
					}
				}
				return;
			} catch (Exception e) {
				if (i < 1) {
					LogUtils.e(TAG, "Encountered a synchronization error. But synchronization count is " + i
							+ ", it will be retrying...");
					continue;
				}

				// Non-HTTP errors and unauthenticated HTTP errors are always rethrown as
				// SyncException. Other HttpExceptions are rethrown only when
				// syncFailureThrowEnable is set; otherwise they are swallowed and the method
				// returns normally.
				if (!(e instanceof HttpException)
						|| HttpUtils.isUnauthenticatedHttpException((HttpException)e) || syncFailureThrowEnable) {
					throw e instanceof SyncException ? (SyncException)e : new SyncException(e);
				}
			}
		}
	}

	/**
	 * 同步指定的元数据和业务表
	 * @param pushLocalDataToServer true 先提交本地数据到服务器并获取服务器数据
	 *                              false 直接从服务器获取数据
	 */
	private static void syncTables(Context context, boolean pushLocalDataToServer,
								   Map<String, String[]> uploadImageColumns, String... tables)
			throws SyncException, HttpException {
		// Local reads happen before the HTTP call and local writes after it. A network or server
		// failure therefore throws before any transaction is opened and leaves the database
		// unchanged.
		SQLiteDatabase db = null;

		// 获取当前登录的企业id
		String enterpriseId = PrincipalUtils.getEnterpriseId(context);

		if (LogUtils.IS_ENABLED) {
			LogUtils.i(TAG, "Starting synchronizing. Enterprise ID is " + enterpriseId + ". Tables are "
					+ StringUtils.join(tables, ", ") + ".");
			LogUtils.i(TAG, "Starting querying local data.");
		}

		// 1. appPullList 本地各表的最大版本号
		List<AppPull> appPullList  = new ArrayList<AppPull>(tables.length);

		// 2. appPushTable 获取要上传到服务器的记录
		// 表名	-> 该表应该提交的数据
		SyncTable appPushTable = new SyncTable(tables.length);

		// 表名	-> 提交数据所对应的id
		Map<String, String> appPushTableIds = new HashMap<String, String>(HashMapUtils.bestInitialCapacity(tables.length));

		// 记录本次同步中处于初始版本的表
		Set<String> initialTables = null;

		// For each registered table, builds its pull entry from the max local version. When
		// pushing, it also records the table's unpushed rows and their ID string under the table
		// name. Unregistered tables add nothing to the request.
		for (int i = 0; i < tables.length; i++) {
			String table = tables[i];
			BaseSynchronizer synchronizer = getSynchronizer(context, table);
			if (synchronizer == null) {
				continue;
			}
			try {
				// 2.1. 获取最大版本号
				Long maxVersion = synchronizer.findMaxVersion();
				// 2.2. 设置appPullList
				appPullList.add(new AppPull(table, maxVersion));

				// Marks a table still at INITIAL_VERSION so its pulled records are saved with
				// initialData set. The set is created lazily and stays null when no table is at
				// the initial version.
				if (CommonAttributes.INITIAL_VERSION.equals(maxVersion)) {
					if (initialTables == null) {
						initialTables = new HashSet<String>();
					}
					initialTables.add(table);
				}

				if (LogUtils.IS_ENABLED) {
					LogUtils.d(TAG, "Max version of " + table + " is " + maxVersion + ".");
				}

				// 2.3. push到服务器
				if (pushLocalDataToServer) {
					// 根据表的名称获得其需要上传的数据记录
					BaseSynchronizer.Unpushed unpushed = synchronizer.findUnpushedRecords();

					// A null Unpushed leaves the table out of both maps, so the request carries
					// only its pull entry.
					if (unpushed != null) {
						// 2.3.1 表中需要上传的数据追加到appPushTable
						appPushTable.put(table, unpushed.getRecords());
						// 2.3.2 需要上传的数据的id追加到appPushTableIds
						appPushTableIds.put(table, unpushed.getRecordIds());

						if (LogUtils.IS_ENABLED) {
							LogUtils.d(TAG, "Unpushed data in " + table + " are "
									+ unpushed.getRecordIds() + ".");
						}
					} else {
						if (LogUtils.IS_ENABLED) {
							LogUtils.d(TAG, "No unpushed data in " + table + ".");
						}
					}
				}
			} catch (RuntimeException e) {
				// Only runtime errors from the local queries are wrapped here, and the whole round
				// is abandoned before any request is sent.
				throw new SyncException("Encountered an error when querying local data.", e);
			}
		}

		// 3. 提交本地数据到服务器
		if (LogUtils.IS_ENABLED) {
			LogUtils.i(TAG, "Starting pushing local data into server.");
		}
		// One request carries both the push table and the pull versions; when
		// pushLocalDataToServer is false the push table stays empty and only pulling happens.
		AppSyncResult appSyncResult = sync(context, new AppSync(appPushTable, appPullList), uploadImageColumns);
		if (LogUtils.IS_ENABLED) {
			LogUtils.i(TAG, "Starting updating local data by server response.");
		}

		try {
			// Marking pushed records and saving pulled ones share one transaction, so on a
			// RuntimeException neither set of changes is kept.
			db = SQLiteOpenHelper.getDb();
			// 启动一个数据库事务，直到执行setTransactionSuccessful()方法时才提交事务
			db.beginTransaction();

			// 4. 遍历服务器返回的数据结果，然后去更新本地的记录，让其版本号及上传标识一致。
			if (LogUtils.IS_ENABLED) {
				LogUtils.i(TAG, "Starting updating local pushed data.");
			}

			// Maps each pushed table name to the version the server assigned to it.
			AppPushResult appPushResult = appSyncResult.getAppPushResult();

			if (MapUtils.isNotEmpty(appPushResult)) {
				for (Map.Entry<String, Long> entry : appPushResult.entrySet()) {
					String table = entry.getKey(); // 服务器返回数据的表名
					Long version = entry.getValue(); // 服务器返回的最新的版本号
					BaseSynchronizer synchronizer = getSynchronizer(context, table);
					if (synchronizer == null) {
						continue;
					}
					// Null when the server reports a table that had no entry in this round's push
					// map; that null is passed on to updatePushedRecords unchanged.
					String ids = appPushTableIds.get(table); // 提交的id列表

					if (LogUtils.IS_ENABLED) {
						LogUtils.d(TAG, "Starting updating " + table + ". New version is " + version + ". " +
								"IDs are " + ids + ".");
					}

					// 更新版本号和上传标识为已上传
					synchronizer.updatePushedRecords(ids, version, db);

					if (LogUtils.IS_ENABLED) {
						LogUtils.d(TAG, "Finished updating " + table + ".");
					}
				}
			}

			// 5. 根据服务器返回的实体数据，去更新本地的数据
			if (LogUtils.IS_ENABLED) {
				LogUtils.i(TAG, "Starting updating local data by pulled data.");
			}
			SyncTable appPullResult = appSyncResult.getAppPullResult();
			// Pushed records are updated before pulled records are saved, inside the same
			// transaction.
			saveOrUpdatePulledTable(context, db, appPullResult, initialTables);

			// 设置执行结果成功
			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			throw new SyncException("Encountered an error when updating local data.", e);
		} finally {
			// 如果事务被设置为成功的，那么提交
			// 如果没有，那么事务失败
			SQLiteOpenHelper.endTransaction(db);
		}

		if (LogUtils.IS_ENABLED) {
			LogUtils.i(TAG, "Finished synchronization successfully.");
		}
	}

	/**
	 * Pulls one table's version range or SQL-selected rows without pushing anything: the AppSync
	 * has a null push table and no image columns. Pulled records are never saved as initial data.
	 * The HTTP call completes before the transaction opens, and each call commits independently of
	 * the others in the caller's loop.
	 */
	private static void syncPullHistory(Context context, AppPull appPull)
			throws SyncException, HttpException {
		// 获取当前登录的企业id
		String enterpriseId = PrincipalUtils.getEnterpriseId(context);
		if (LogUtils.IS_ENABLED) {
			LogUtils.i(TAG, "Starting synchronizing history data. Enterprise ID is " + enterpriseId + ". Table is "
					+ appPull.getTable() + ".");
		}
		AppSyncResult appSyncResult = sync(context, new AppSync(null, Arrays.asList(appPull)), null);
		if (LogUtils.IS_ENABLED) {
			LogUtils.i(TAG, "Starting updating local data by server response.");
		}

		SQLiteDatabase db = null;
		try {
			db = SQLiteOpenHelper.getDb();
			db.beginTransaction();

			// 更新本地的数据
			if (LogUtils.IS_ENABLED) {
				LogUtils.i(TAG, "Starting updating local data by pulled data.");
			}

			SyncTable appPullResult = appSyncResult.getAppPullResult();
			saveOrUpdatePulledTable(context, db, appPullResult, null);

			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			throw new SyncException("Encountered an error when updating local data.", e);
		} finally {
			SQLiteOpenHelper.endTransaction(db);
		}

		if (LogUtils.IS_ENABLED) {
			LogUtils.i(TAG, "Finished synchronization successfully.");
		}
	}

	/**
	 * Syncs one image-bearing table in rounds of at most 10 unpushed records, each with its own
	 * request and transaction. Rounds that finish stay committed if a later one fails. An
	 * unregistered table returns without any network use.
	 */
	private static void syncTableWithImages(Context context, Map<String, String[]> uploadImageColumns, String table)
			throws SyncException, HttpException {
		// 获取当前登录的企业id
		String enterpriseId = PrincipalUtils.getEnterpriseId(context);

		if (LogUtils.IS_ENABLED) {
			LogUtils.i(TAG, "Starting synchronizing. Enterprise ID is " + enterpriseId + ". Tables are "
					+ StringUtils.join(new String[] { table, ", " }) + ".");
			LogUtils.i(TAG, "Starting querying local data.");
		}

		BaseSynchronizer synchronizer = getSynchronizer(context, table);
		if (synchronizer == null) {
			return;
		}

		// At least one round always runs, so a table with nothing to push still pulls. The count
		// is taken once from the full unpushed list: 25 records give 25 / 10 + 1 = 3 rounds of 10,
		// 10 and 5.
		int times = 1;
		try {
			// 根据表的名称获得其需要上传的数据记录
			BaseSynchronizer.Unpushed unpushed = synchronizer.findUnpushedRecords();

			// 按每页10条计算需要循环同步的次数
			if (unpushed != null && CollectionUtils.isNotEmpty(unpushed.getRecords())) {
				times = unpushed.getRecords().size() / 10 + 1;
			}
		} catch (RuntimeException e) {
			throw new SyncException("Encountered an error when querying local data.", e);
		}

		// 分页循环同步
		for (int i = 0; i < times; i++) {
			List<AppPull> localTableVersions = new ArrayList<AppPull>(1);
			Set<String> initialTables = null;
			SyncTable appPushTable = new SyncTable(1);
			Map<String, String> appPushTableIds = new HashMap<String, String>(
					HashMapUtils.bestInitialCapacity(1));
			try {
				// The max version is read again each round, after the previous round's writes
				// committed, so each round pulls from the newest local version.
				Long version = synchronizer.findMaxVersion();

				localTableVersions.add(new AppPull(table, version));

				if (CommonAttributes.INITIAL_VERSION.equals(version)) {
					if (initialTables == null) {
						initialTables = new HashSet<String>();
					}
					initialTables.add(table);
				}

				if (LogUtils.IS_ENABLED) {
					LogUtils.d(TAG, "Max version of " + table + " is " + version + ".");
				}

				// 根据表的名称获得其需要上传的数据记录，每页10条
				BaseSynchronizer.Unpushed unpushed = synchronizer.findUnpushedRecordsByPage(10);

				if (unpushed != null) {
					// 表中需要上传的数据追加到appPushTable
					appPushTable.put(table, unpushed.getRecords());
					// 需要上传的数据的id追加到appPushTableIds
					appPushTableIds.put(table, unpushed.getRecordIds());

					if (LogUtils.IS_ENABLED) {
						LogUtils.d(TAG, "Unpushed data in " + table + " are " + unpushed.getRecordIds() + ".");
					}
				} else {
					if (LogUtils.IS_ENABLED) {
						LogUtils.d(TAG, "No unpushed data in " + table + ".");
					}
				}
			} catch (RuntimeException e) {
				throw new SyncException("Encountered an error when querying local data.", e);
			}

			// 提交本地数据到服务器
			if (LogUtils.IS_ENABLED) {
				LogUtils.i(TAG, "Starting pushing local data into server.");
			}
			// The image column map is passed so file paths in this page's records are attached to
			// the request.
			AppSyncResult appSyncResult = sync(context, new AppSync(appPushTable, localTableVersions), uploadImageColumns);
			if (LogUtils.IS_ENABLED) {
				LogUtils.i(TAG, "Starting updating local data by server response.");
			}

			SQLiteDatabase db = null;

			try {
				db = SQLiteOpenHelper.getDb();
				// 启动一个数据库事务，直到执行setTransactionSuccessful()方法时才提交事务
				db.beginTransaction();

				// 遍历服务器返回的数据结果，然后去更新本地的记录，让其版本号及上传标识一致。
				if (LogUtils.IS_ENABLED) {
					LogUtils.i(TAG, "Starting updating local pushed data.");
				}

				AppPushResult appPushResult = appSyncResult.getAppPushResult();

				if (MapUtils.isNotEmpty(appPushResult)) {
					for (Map.Entry<String, Long> entry : appPushResult.entrySet()) {
						String table2 = entry.getKey(); // 服务器返回数据的表名
						Long version2 = entry.getValue(); // 服务器返回的最新的版本号
						BaseSynchronizer synchronizer2 = getSynchronizer(context, table2);
						if (synchronizer2 == null) {
							continue;
						}
						String ids = appPushTableIds.get(table2); // 提交的id列表

						if (LogUtils.IS_ENABLED) {
							LogUtils.d(TAG, "Starting updating " + table2 + ". New version is " + version2 + ". " +
									"IDs are " + ids + ".");
						}

						// 更新版本号和上传标识为已上传
						synchronizer2.updatePushedRecords(ids, version2, db);

						if (LogUtils.IS_ENABLED) {
							LogUtils.d(TAG, "Finished updating " + table2 + ".");
						}
					}
				}

				// 根据服务器返回的实体数据，去更新本地的数据
				if (LogUtils.IS_ENABLED) {
					LogUtils.i(TAG, "Starting updating local data by pulled data.");
				}
				SyncTable appPullResult = appSyncResult.getAppPullResult();
				saveOrUpdatePulledTable(context, db, appPullResult, initialTables);

				// 设置执行结果成功
				db.setTransactionSuccessful();
			} catch (RuntimeException e) {
				throw new SyncException("Encountered an error when updating local data.", e);
			} finally {
				// 如果事务被设置为成功的，那么提交
				// 如果没有，那么事务失败
				SQLiteOpenHelper.endTransaction(db);
			}

			if (LogUtils.IS_ENABLED) {
				LogUtils.i(TAG, "Finished synchronization successfully.");
			}
		}
	}

	/**
	 * Serializes the AppSync to JSON, sends it as the jsonData body field of a POST together with
	 * any image files, and returns the parsed result. A failed serialization throws SyncException
	 * before any network use.
	 */
	public static AppSyncResult sync(Context context, AppSync appSync, Map<String, String[]> uploadImageColumns)
			throws SyncException, HttpException, UpdateDirtyDataException {
		RequestParams params = new RequestParams();
		String jsonData = JSONUtils.toJSONString(appSync);
		if (jsonData == null) {
			throw new SyncException("Encountered an error when converting data to json.");
		}
		if (LogUtils.IS_ENABLED) {
			LogUtils.d(TAG, "Converted data json is " + jsonData + ".");
		}
		params.addBodyParameter("jsonData", jsonData);
		// 将图片拆成文件上传
		attachImageFiles(params, appSync.getAppPushTable(), uploadImageColumns);
		AppSyncResult appSyncResult = sync(context, HttpRequest.HttpMethod.POST, "https://sync.example:443/app/sync", "application/vnd.ykx.sync-v1+json", params);
		// Each pushed record takes the version the server returned for its table, so a caller that
		// stores the records it pushed does not keep them at INITIAL_VERSION.
		AppPushResult appPushResult = appSyncResult.getAppPushResult();
		// Only tables present in both the push table and the push result are touched; a table
		// missing from the result keeps its records' versions as they were.
		if (MapUtils.isNotEmpty(appSync.getAppPushTable()) && MapUtils.isNotEmpty(appPushResult)) {
			for (Map.Entry<String, List<SyncRecord>> entry : appSync.getAppPushTable().entrySet()) {
				Long version = appPushResult.get(entry.getKey());
				if (version == null) {
					continue;
				}
				for (SyncRecord syncRecord : entry.getValue()) {
					syncRecord.cover("version", version);
				}
			}
		}
		return appSyncResult;
	}

	/**
	 * 将图片拆成文件， 上传
	 */
	private static void attachImageFiles(RequestParams params, SyncTable appPushTable,
										 Map<String, String[]> uploadImageColumns) {
		// Does nothing unless there are pushed records and image columns are configured.
		if (MapUtils.isEmpty(appPushTable) || MapUtils.isEmpty(uploadImageColumns)) {
			return;
		}
		// Remembers paths already attached to this request, so a file referenced by several
		// records or columns is sent once.
		Set<String> uploadedImages = new HashSet<String>();

		// Part names are numbered across all tables in attach order. Two records pointing at
		// /a.jpg and one at /b.jpg give imageFiles0 for /a.jpg and imageFiles1 for /b.jpg. Missing
		// or unreadable files are skipped without using up a number.
		int imageCount = 0;
		for (Map.Entry<String, List<SyncRecord>> entry : appPushTable.entrySet()) {
			for (Map.Entry<String, String[]> entry2 : uploadImageColumns.entrySet()) {
				String table = entry.getKey();
				List<SyncRecord> records = entry.getValue();

				// Only the configured column list whose key matches this pushed table is applied
				// to its records.
				if (!entry2.getKey().equals(table)) {
					continue;
				}
				if (CollectionUtils.isEmpty(records)) {
					continue;
				}

				String[] columns = entry2.getValue();

				for (SyncRecord record : records) {
					for (String column : columns) {
						// Column values are cast to String and used as local file paths; null or
						// empty values are skipped.
						String value = (String)record.get(column);
						if (StringUtils.isEmpty(value)) {
							continue;
						}
						if (uploadedImages.contains(value)) {
							continue;
						}

						File file = new File(value);
						if (file.exists() && file.canRead()) {
							params.addBodyParameter("imageFiles" + imageCount, file);
							uploadedImages.add(value);
							imageCount++;
						}
					}
				}
			}
		}
	}

	/**
	 * 同步数据
	 */
	public static AppSyncResult sync(Context context, HttpRequest.HttpMethod method, String url,
									 String requestContentType, RequestParams params)
			throws SyncException, HttpException {
		// Sends the request and turns the server Message into a result or an exception. SUCCESS
		// must carry non-empty content that parses into AppSyncResult. Every other status throws:
		// each known status has its own exception type, unknown ones become SyncException, and the
		// server content serves as the message.
		Message message;
		String content;
		try {
			if (LogUtils.IS_ENABLED) {
				LogUtils.d(TAG, "Starting http request.");
			}
			long nStart = System.currentTimeMillis();

			message = HttpUtils.sendSyncReturnMessageForSync(context, method, url, requestContentType, params);

			long nHttpEnd = System.currentTimeMillis();

			if (LogUtils.IS_ENABLED) {
				LogUtils.d(TAG, "Http connection cost time " + (nHttpEnd - nStart) + " ms.");
			}
		} catch (HttpException e) {
			if (LogUtils.IS_ENABLED) {
				LogUtils.e(TAG, "Encountered an error when connecting to server.");
			}
			// Connection failures are rethrown unchanged as HttpException, which lets the
			// table-list sync tell them apart from other errors.
			throw e;
		}

		// A null Message is treated the same as a malformed response.
		if (message == null) {
			throw new SyncException("Synchronization result from server is not correct.");
		}

		content = message.getContent();

		switch (message.getStatus()) {
			case Message.SUCCESS: {
				if (StringUtils.isEmpty(content)) {
					throw new SyncException("Synchronization result from server is not correct.");
				}
				if (LogUtils.IS_ENABLED) {
					LogUtils.d(TAG, "Responsed content from server is " + content + ".");
				}

				long nStart2 = System.currentTimeMillis();
				// Parsing uses the shared ParserConfig instance with fastjson's default parser
				// features; a null result becomes a SyncException.
				AppSyncResult appSyncResult = JSONUtils.parseObject(content, AppSyncResult.class,
						ParserConfig.getInstance(),
						JSON.DEFAULT_PARSER_FEATURE);
				long nEnd2 = System.currentTimeMillis();
				if (appSyncResult == null) {
					throw new SyncException("Encountered an error when converting remote data to json.");
				}

				if (LogUtils.IS_ENABLED) {
					LogUtils.d(TAG, "Converted content to object, cost time " + (nEnd2 - nStart2) + " ms.");
				}
				return appSyncResult;
			}
			case Message.UPDATE_DIRTY_DATA: {
				throw new UpdateDirtyDataException(content);
			}
			case Message.DELETE_REFERENCED_DATA: {
				throw new DeleteReferencedDataException(null, content);
			}
			case Message.ALREADY_EXISTS: {
				throw new AlreadyExistsException(null, content);
			}
			default: {
				throw new SyncException(content);
			}
		}
	}

	/**
	 * Applies a SyncTable through the caller's database with no table treated as initial; any
	 * transaction around it is the caller's to manage.
	 */
	public static void updateLocalDbBySyncTable(Context context, SQLiteDatabase db, SyncTable table)
			throws DbException {
		saveOrUpdatePulledTable(context, db, table, null);
	}

	/**
	 * Wraps the overload above in its own transaction; a RuntimeException leaves the transaction
	 * unmarked as successful and is rethrown as DbException.
	 */
	public static void updateLocalDbBySyncTable(Context context, SyncTable table) throws DbException {
		SQLiteDatabase db = null;
		try {
			db = SQLiteOpenHelper.getDb();
			// 启动本地数据库事务
			db.beginTransaction();
			updateLocalDbBySyncTable(context, db, table);
			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			throw new DbException("Encountered an error when updating local data.", e);
		} finally {
			// 结束本地数据库事务
			SQLiteOpenHelper.endTransaction(db);
		}
	}

}
