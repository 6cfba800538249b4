/*
 * Loads one page of map location records from MapLocationDao. The constructor combines keyword
 * matching on the location column with filter parameters and any extra filters. The background
 * method runs findPage with those filters, the stored orders and the page index, and wraps the
 * list or an error status in the result.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadMapLocationListAsyncTaskResult;
import ue.core.biz.dao.MapLocationDao;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 加载地图位置数据
 *
 */

public final class LoadMapLocationListAsyncTask extends BaseAsyncTask {

    /**
     * Public date-range and source filters on alias m, declared with the values shown. The
     * constructor does not add them, so they apply only when a caller includes them in
     * extraFieldFilter.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("record_date", 0, "m");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("record_date",  0, "m");
    public static final FieldFilter sourceIdFieldFilter = FieldFilter.eq("source_id",  null, "m");
    /**
     * Single keyword template for the location column on alias m.
     */
    private static final List<FieldFilter> likeFilters = Arrays.asList(
            FieldFilter.like("location", null, "m")
    );

    private Pageable pageable;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;


    public LoadMapLocationListAsyncTask(Context context, int pageIndex, String keywords, FieldFilterParameter[] parameters, FieldFilter[] extraFieldFilter, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keywords, parameters );
        // Null or empty extras are skipped, leaving the array from toFieldFilterArray as it is.
        if (ArrayUtils.isNotEmpty(extraFieldFilter)) {
            fieldFilters = ArrayUtils.addAll(fieldFilters, extraFieldFilter );
        }
        // No default order is supplied; a null orders argument goes straight to findPage.
        this.orders = orders;
        this.pageable = new Pageable(pageIndex);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadMapLocationList((Void[])params);
    }
    protected LoadMapLocationListAsyncTaskResult loadMapLocationList(Void... params) {

        MapLocationDao mapLocationDao = getDao(MapLocationDao.class);

        LoadMapLocationListAsyncTaskResult result;
        try {
            List<MapLocation> mapLocations = mapLocationDao.findPage(fieldFilters, orders,pageable);
            result = new LoadMapLocationListAsyncTaskResult(mapLocations);
        } catch (DbException e) {
            // DB failures give ERROR_DB, HTTP failures give a mapped status, and anything else
            // gives ERROR. The specific catches must stay above the Exception catch.
            LogUtils.e("Encountered a db error when loading mapLocation list.", e);
            result = new LoadMapLocationListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading mapLocation list.", e);
            result = new LoadMapLocationListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading mapLocation list.", e);
            result = new LoadMapLocationListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }


}
