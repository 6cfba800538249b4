/*
 * Saves a business order either as a full order through OrderDao or as a temporary order through
 * TemporaryOrderDao. The temporary flag picks the DAO. The sync flag decides whether
 * SyncService.sync runs for the related tables after a successful save. Failures become
 * AsyncTaskResult values. A DbException whose cause is an OnhandNumException is reported
 * separately, as an on-hand quantity error that carries the exception's message.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.biz.dao.OrderDao;
import ue.core.biz.dao.TemporaryOrderDao;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.biz.entity.OrderStockDtl;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.OutOfRangeException;
import ue.core.sync.SyncService;

/**
 * 保存单据异步任务类。
 * 
 */
public final class SaveOrderAsyncTask extends BaseAsyncTask {
	private Order order;
	private List<? extends OrderDtl> orderDtls;
	private List<? extends OrderStockDtl> stockDtls;
	private MapLocation location;
	private List<OrderPlacingOrder> placingOrders;
	private boolean sync;
	/**
	 * The constructor always replaces these initial false values with its arguments, even when
	 * those arguments are null.
	 */
	private Boolean temporary = false;
	private Boolean skipOnhandCheck = false;

	/**
	 * 使用上下文对象初始化一个保存单据异步任务类的新实例。
	 * 
	 * @param context
	 *            给定的上下文对象。
	 */
	public SaveOrderAsyncTask(Context context, Order order,
			List<? extends OrderDtl> details,
			List<? extends OrderStockDtl> stockDtls, MapLocation location,
			List<OrderPlacingOrder> placingOrders, boolean sync,Boolean temporary,Boolean skipOnhandCheck) {
		super(context);

		this.order = order;
		this.orderDtls = details;
		this.stockDtls = stockDtls;
		this.location = location;
		this.placingOrders = placingOrders;
		this.sync = sync;
		this.temporary = temporary;
		this.skipOnhandCheck = skipOnhandCheck;
	}

	protected AsyncTaskResult save(Void... arg0) {
		OrderDao dao = getDao(OrderDao.class);
		TemporaryOrderDao temporaryOrderDao = getDao(TemporaryOrderDao.class);
		AsyncTaskResult result;

		try {
			// A null temporary throws NullPointerException when it is unboxed here, and the final
			// Exception clause turns that into error(). The temporary path passes only order and
			// details; stock details, location, placing orders and skipOnhandCheck go unused.
			if(!temporary){
				dao.save(order, orderDtls, stockDtls, location, placingOrders,skipOnhandCheck);
			}else{
				temporaryOrderDao.save(order, orderDtls);
			}
			// The result is set to success before the sync runs. If SyncService.sync throws, a
			// catch clause overwrites the result with an error, even though dao.save has already
			// returned.
			result = AsyncTaskResult.success();

			if (sync) {
				SyncService.sync(context, "biz_order", "biz_order_dtl","biz_order_stock_dtl", "bas_customer", "biz_receipt",
						"biz_goods_stock", "biz_order_placing_order");
			}
		} catch (OutOfRangeException e) {
			LogUtils.e("Encountered a out of range error when saving order.", e);
			result = AsyncTaskResult.errorOutOfRange();

		} catch (DbException e) {
			Throwable cause = e.getCause();
			// For example, a DbException wrapping an OnhandNumException yields errorOnhandNum()
			// with the exception's message, while one with no cause or another cause yields
			// errorDb().
			if (cause == null || !(cause instanceof OnhandNumException)) {
				LogUtils.e("Encountered a db error when saving order.", e);
				result = AsyncTaskResult.errorDb();

			} else {
				LogUtils.e("Encountered a onhand num error when saving order.",
						e);
				result = AsyncTaskResult.errorOnhandNum();
				result.setMessage(e.getMessage());
			}

		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when saving order.", e);
			result = AsyncTaskResult.error();
		}

		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return save((Void[]) params);
	}
}
