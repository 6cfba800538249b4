/*
 * Fetches recent prices for a set of goods and one customer through
 * GoodsDao.findGoodsRecentPriceList. It wraps the GoodsRecentPriceVo list, or an error status, in
 * a LoadGoodsRecentPriceListAsyncTaskResult. The constructor stores the id list, customer id, both
 * units and the stock flag, and doInBackground passes the stock flag, the id list and the customer
 * id to the query.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsRecentPriceListAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.vo.GoodsRecentPriceVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载商品最近价格异步任务
 */
public class LoadGoodsRecentPriceListAsyncTask extends BaseAsyncTask {

    /**
     * Holds the caller's list reference as passed, so changes the caller makes to that list before
     * the query runs are seen by the query.
     */
    private List<String> goodsIds;
    private String unit;
    //支持单位
    private String luUnit;
    /**
     * The customer is identified by id here, whereas the negotiated-price, order-info and
     * price-for-order tasks take a customer name.
     */
    private String customerId;
    /* 商品在库状态 */
    private Boolean onlyAvailable;

    /**
     * 加载商品价格异步任务
     *
     * @param context      上下文
     * @param goodsIds       商品id
     * @param customerId       客户id
     * @param unit     单位
     * @param luUnit     支持单位
     */
    public LoadGoodsRecentPriceListAsyncTask(Context context, List<String> goodsIds, String customerId,String unit, String luUnit, Boolean onlyAvailable) {
        super(context);
        this.goodsIds = goodsIds;
        this.customerId = customerId;
        this.unit = unit;
        this.luUnit = luUnit;
        this.onlyAvailable = onlyAvailable;
    }

    @Override
    protected LoadGoodsRecentPriceListAsyncTaskResult doInBackground(Void... params) {
        LoadGoodsRecentPriceListAsyncTaskResult result;
        // 构建访问商品数据库需要的Dao
        GoodsDao dao = getDao(GoodsDao.class);
        // getDao runs before this try, so an exception from it propagates and does not become an
        // error status.
        try {

            // The argument order is onlyAvailable, goodsIds, customerId, and a null Boolean is
            // passed through unchanged.
            List<GoodsRecentPriceVo> recentPrices = dao.findGoodsRecentPriceList(onlyAvailable, goodsIds, customerId);

            // 获取商品后，封装结果
            result = new LoadGoodsRecentPriceListAsyncTaskResult(recentPrices);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods price.", e);
            result = new LoadGoodsRecentPriceListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods price.", e);
            // The network status is derived from the exception by the inherited toErrorStatus.
            result = new LoadGoodsRecentPriceListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods price.", e);
            result = new LoadGoodsRecentPriceListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
