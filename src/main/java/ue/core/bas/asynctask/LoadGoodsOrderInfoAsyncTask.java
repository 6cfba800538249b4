/*
 * Fetches order-related data for one goods item from GoodsDao.findGoodsOrderInfo, keyed by goods
 * id, unit, customer name, warehouse and production date. The constructor only stores the five
 * keys. doInBackground passes them to the DAO in that order and wraps the returned
 * GoodsOrderInfoVo, or an error status, in a LoadGoodsOrderInfoAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsOrderInfoAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.vo.GoodsOrderInfoVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载商品订单信息异步任务
 */
public final class LoadGoodsOrderInfoAsyncTask extends BaseAsyncTask {
    /* 商品id */
    private String goodsId;
    /* 单位 */
    private String unit;
    /* 客户名称 */
    private String customerName;
    /* 仓库 */
    private String warehouse;
    /* 生产日期 */
    private String productionDate;

    /**
     * 加载商品订单信息异步任务
     *
     * @param context      上下文
     * @param goodsId      商品id
     * @param unit         单位
     * @param customerName   客户名称
     * @param productionDate 生产日期
     */
    public LoadGoodsOrderInfoAsyncTask(Context context, String goodsId, String unit, String customerName, String warehouse, String productionDate) {
        // Every key is stored as given, with no null or format checks here, so a null key reaches
        // the DAO query unchanged.
        super(context);
        this.goodsId = goodsId;
        this.unit = unit;
        this.customerName = customerName;
        this.warehouse = warehouse;
        this.productionDate = productionDate;
    }

    @Override
    protected LoadGoodsOrderInfoAsyncTaskResult doInBackground(Void... params) {
        LoadGoodsOrderInfoAsyncTaskResult result;
        // 构建访问商品数据库需要的Dao
        GoodsDao dao = getDao(GoodsDao.class);
        // getDao runs before this try, so an exception it throws propagates and is not turned into
        // an error result by the handlers below.
        try {
            GoodsOrderInfoVo goodsOrderInfo = dao.findGoodsOrderInfo(goodsId, unit, customerName, warehouse, productionDate);
            // 获取商品订单信息后，封装结果
            result = new LoadGoodsOrderInfoAsyncTaskResult(goodsOrderInfo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods order info.", e);
            result = new LoadGoodsOrderInfoAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods order info.", e);
            // Unlike the fixed ERROR_DB and ERROR statuses, the network status is derived from the
            // exception itself by the inherited toErrorStatus.
            result = new LoadGoodsOrderInfoAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods order info.", e);
            result = new LoadGoodsOrderInfoAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
