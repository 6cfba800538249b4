/*
 * Loads a sales goods list in the background through TruckSaleReportDao, for the list kind given
 * by listType and the chosen dimension. The constructor builds the filter array from ten default
 * like filters over goods text fields, together with the keyword and the filter parameters, and
 * appends any extra filters after them. loadSaleGoods then queries the DAO with that array, the
 * orders and a Pageable. It parses the rsGoodsList entry into SaleGoodsVo objects. Errors are
 * logged and returned as status results.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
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
import ue.core.report.asynctask.result.LoadSaleGoodsListAsyncTaskResult;
import ue.core.report.dao.TruckSaleReportDao;
import ue.core.report.vo.SaleGoodsVo;

/**
 * 加载销售商品列表
 */
public class LoadSaleGoodsListAsyncTask extends BaseAsyncTask {

    /**
     * The four listType values callers can pass; the task forwards listType to the DAO as is.
     */
    public static String LISTTYPE_PROMOTION_SALE="promotionSale";
    public static String LISTTYPE_TRUCK_SALE="truckSale";
    public static String LISTTYPE_DELIVERY="delivery";
    public static String LISTTYPE_FORGIFT="forGift";

    /**
     * Ready-made single-element sort arrays on code and date-bound filter templates for callers.
     * The task itself never adds them.
     */
    public static final FieldOrder[] codeAscOrders = {FieldOrder.asc("code")};
    public static final FieldOrder[] codeDescOrders = {FieldOrder.desc("code")};
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");


    /**
     * Ten like filters with no value, one per searchable goods field: name, code, the three
     * barcode fields, spec, pinyin acronym and the three property fields. They are handed to
     * TypeUtils.toFieldFilterArray with the keyword.
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(FieldFilter.like("name", null, "g"),
            FieldFilter.like("code", null, "g"),
            FieldFilter.like("barcode", null, "g"),
            FieldFilter.like("lu_barcode", null, "g"),
            FieldFilter.like("mid_barcode", null, "g"),
            FieldFilter.like("spec", null, "g"),
            FieldFilter.like("pinyin_acronym", null, "g"),
            FieldFilter.like("property1", null, "g"),
            FieldFilter.like("property2", null, "g"),
            FieldFilter.like("property3", null, "g")

    );

    private String dimension;
    private Pageable pageable;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private String listType;

    public LoadSaleGoodsListAsyncTask(Context context, int pageSize, String keyword,String dimension, String listType,
                                      FieldFilterParameter[] fieldParams,
                                      FieldFilter[] filters,
                                      FieldOrder[] orders) {
        super(context);
        this.dimension=dimension;
        this.listType=listType;
        // This array is built before the extra filters are handled, so caller filters always
        // follow the default-based ones.
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, keyword, fieldParams);

        // isNotEmpty is false for null or zero-length arrays, and such input leaves the array
        // unchanged. Otherwise addAll returns a new array; for example, n default-based filters
        // plus three caller filters give n + 3 entries.
        if(ArrayUtils.isNotEmpty(filters)){
            this.fieldFilters= ArrayUtils.addAll(this.fieldFilters,filters);

        }
        this.fieldOrders = orders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected LoadSaleGoodsListAsyncTaskResult doInBackground(Void... params) {
        return loadSaleGoods(params);
    }


    protected LoadSaleGoodsListAsyncTaskResult loadSaleGoods(Void ... params) {
        LoadSaleGoodsListAsyncTaskResult loadSaleGoodsAsyncTaskResult = null;
        TruckSaleReportDao truckSaleReportDao = getDao(TruckSaleReportDao.class);
        try {
            // The raw HashMap is read by key, and values are turned back into text with toString
            // for the JSON parser.
            HashMap map = truckSaleReportDao.findSaleGoodsList(dimension,listType,fieldFilters,fieldOrders,pageable);
            List saleGoods=null;
            // A missing or null entry leaves the list null, and the result is still built without
            // an error status.
            if(map.get("rsGoodsList")!=null){
                saleGoods=JSONUtils.parseArray( map.get("rsGoodsList").toString(),SaleGoodsVo.class);
            }
            loadSaleGoodsAsyncTaskResult=new LoadSaleGoodsListAsyncTaskResult(saleGoods);

        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading sale goods.", e);
            loadSaleGoodsAsyncTaskResult =new LoadSaleGoodsListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading sale goods.", e);
            // Network failures keep the status that toErrorStatus derives from the exception.
            loadSaleGoodsAsyncTaskResult =new LoadSaleGoodsListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading sale goods.", e);
            loadSaleGoodsAsyncTaskResult =new LoadSaleGoodsListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return loadSaleGoodsAsyncTaskResult;
    }
}
