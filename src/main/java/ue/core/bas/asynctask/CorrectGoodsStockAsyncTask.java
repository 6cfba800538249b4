/*
 * Runs a stock correction for one goods code, warehouse and owner in the background through
 * GoodsStockDao, passing the quantity, unit cost and total amount given to the constructor.
 * doInBackground delegates to correctGoodsStock, which turns the outcome into an AsyncTaskResult
 * instead of throwing. Callers read success or the error kind from the result.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.math.BigDecimal;

import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsStockDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * <b>功能描述：</b>修正库存AsyncTask<br>
 */
public final class CorrectGoodsStockAsyncTask extends BaseAsyncTask {

    /**
     * <b>功能描述：</b>构造函数<br>
     */
    public CorrectGoodsStockAsyncTask(Context context, String goodsCode, String warehouse, String ownerCode, BigDecimal quantity, BigDecimal unitCost, BigDecimal totalAmount) {
        super(context);
        this.goodsCode = goodsCode;
        this.warehouse = warehouse;
        this.ownerCode = ownerCode;
        this.quantity = quantity;
        this.unitCost = unitCost;
        this.totalAmount = totalAmount;
    }

    /** 物品编码 */
    private String goodsCode;

    /** 仓库编码 */
    private String warehouse;

    /** 所有者 */
    private String ownerCode;

    /** 物品数量 */
    private BigDecimal quantity;

    /** 单位成本 */
    private BigDecimal unitCost;

    /** 总价 */
    private BigDecimal totalAmount;

    /**
     * <b>功能描述：</b>修正库存<br>
     * 
     * @param params params
     * @return AsyncTaskResult
     */
    protected AsyncTaskResult correctGoodsStock(Void... params) {
        GoodsStockDao dao = getDao(GoodsStockDao.class);
        // Every branch below assigns result, so the method never returns null; each failure is
        // logged and mapped to its own result kind.
        AsyncTaskResult result = null;
        try {
            dao.correctStock(goodsCode, warehouse, ownerCode, quantity, unitCost, totalAmount);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when confirm move.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirm move.", e);
            result = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when confirm move.", e);
            // Only the dirty-data case copies the exception message into the result.
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when confirm move.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        return correctGoodsStock(params);
    }

}
