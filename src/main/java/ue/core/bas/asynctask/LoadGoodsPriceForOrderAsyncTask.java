/*
 * Looks up priced goods data for a single goods item and one customer through
 * GoodsDao.findGoodsPrices. The constructor stores the customer name and the goods id. It also
 * builds a one-element "in" filter on the id column qualified by "g", so the id reaches the DAO
 * both as a direct argument and as a filter. doInBackground wraps the returned GoodsVo list, or an
 * error status, in a LoadGoodsListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载订单中的商品价异步任务
 */
public final class LoadGoodsPriceForOrderAsyncTask extends BaseAsyncTask {
    /* 商品id */
    private String goodsId;
    /* 客户名称 */
    private String customerName;
    /* 字段过滤器 */
    private FieldFilter[] fieldFilters;

    /**
     * 加载订单中的商品价异步任务
     *
     * @param context      上下文
     * @param goodsId      商品id
     * @param customerName   客户名称
     */
    public LoadGoodsPriceForOrderAsyncTask(Context context, String customerName, String goodsId) {
        super(context);
        this.customerName = customerName;
        this.goodsId = goodsId;
        // The filter is created with a null value and then given a one-element String array, so
        // its in-list holds exactly this goods id. A null goodsId yields an array containing a
        // single null.
        FieldFilter goodsIdsFilter = FieldFilter.in("id", null, "g");
        goodsIdsFilter.setValue(new String[]{goodsId});
        this.fieldFilters = new FieldFilter[]{goodsIdsFilter};
    }

    @Override
    protected LoadGoodsListAsyncTaskResult doInBackground(Void... params) {
        LoadGoodsListAsyncTaskResult result;
        // 构建访问商品数据库需要的Dao
        GoodsDao dao = getDao(GoodsDao.class);
        try {
            // The DAO returns a List of GoodsVo even though only one id is requested, so callers
            // read the entry or entries from the list result.
            List<GoodsVo> bePricedGoodsList = dao.findGoodsPrices(customerName, goodsId, fieldFilters);
            // 获取商品价格后，封装结果
            result = new LoadGoodsListAsyncTaskResult(bePricedGoodsList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods prices.", e);
            result = new LoadGoodsListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods prices.", e);
            // The network status comes from the exception through the inherited toErrorStatus, not
            // from a fixed constant.
            result = new LoadGoodsListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods prices.", e);
            result = new LoadGoodsListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
