/*
 * Loads one page of the sales ranking off the UI thread. The constructor turns a keyword and
 * parameters into filters and fixes the sort and the page size. doInBackground then hands these to
 * SaleRankDao.findPage. The DAO answers with a map whose "rsGoods" entry holds the ranked rows and
 * whose "cGoods" entry holds a count summary, and each is parsed from JSON into value objects.
 * Exceptions are caught and turned into a result carrying an error status, so the caller gets a
 * LoadSaleRankListAsyncTaskResult instead of an exception.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadSaleRankListAsyncTaskResult;
import ue.core.report.dao.SaleRankDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleRankVo;

/**
 * 销售排行榜
 */
public final class LoadSaleRankListAsyncTask extends BaseAsyncTask {

    /**
     * Ready-made single-field sort orders, one ascending and one descending per ranking column, to
     * pass as the constructor's orders argument. The field names here, including totalPofit, are
     * sent as they stand and must match what the DAO query accepts.
     */
    final static public FieldOrder[] orderNumAscOrders = {FieldOrder.asc("orderNum")};
    final static public FieldOrder[] orderNumDescOrders = {FieldOrder.desc("orderNum")};

    final static public FieldOrder[] totalNumAscOrders = {FieldOrder.asc("totalNum")};
    final static public FieldOrder[] totalNumDescOrders = {FieldOrder.desc("totalNum")};

    final static public FieldOrder[] totalMoneyAscOrders = {FieldOrder.asc("totalMoney")};
    final static public FieldOrder[] totalMoneyDescOrders = {FieldOrder.desc("totalMoney")};

    final static public FieldOrder[] totalPofitAscOrders = {FieldOrder.asc("totalPofit")};
    final static public FieldOrder[] totalPofitDescOrders = {FieldOrder.desc("totalPofit")};

    /**
     * Keyword search templates over four columns, each with no value yet.
     * TypeUtils.toFieldFilterArray combines them with the keyword and the parameters in the
     * constructor. The list is fixed-size, from Arrays.asList, and is static, so every instance
     * shares it.
     */
    private static final List<FieldFilter> likeFilters = Arrays.asList(
            FieldFilter.like("name", null),
            FieldFilter.like("property1", null),
            FieldFilter.like("property2", null),
            FieldFilter.like("property3", null));

    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    public LoadSaleRankListAsyncTask(Context context, int rows, String keyword, FieldFilterParameter[] params, FieldOrder[] orders) {
        super(context);

        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, params);
        this.orders = orders;
        this.pageable = new Pageable(rows);
    }

    protected LoadSaleRankListAsyncTaskResult loadSaleRankList(Void... params) {
        SaleRankDao dao = getDao(SaleRankDao.class);

        LoadSaleRankListAsyncTaskResult asyncTaskResult = null;
        try {
            // A key missing from the map leaves data or count null, and the result is still built
            // with those nulls, so callers must handle a null list and a null count.
            HashMap datas = dao.findPage(fieldFilters, orders, pageable);

            List<SaleRankVo> data = null;
            if (datas.get("rsGoods") != null) {
                data = JSONUtils.parseArray(datas.get("rsGoods").toString(), SaleRankVo.class);
            }

            CountVo count = null;
            if (datas.get("cGoods") != null) {
                count = JSONUtils.parseObject(datas.get("cGoods").toString(), CountVo.class);
            }

            asyncTaskResult = new LoadSaleRankListAsyncTaskResult(data, count);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleRankListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            // Only network failures get a status derived from the exception, through the base
            // class's toErrorStatus; database and other errors map to fixed codes.
            asyncTaskResult = new LoadSaleRankListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleRankListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return asyncTaskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadSaleRankList((Void[]) params);
    }
}
