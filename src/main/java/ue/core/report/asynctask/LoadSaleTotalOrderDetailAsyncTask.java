/*
 * Loads, in the background, the order lines behind one sales total entry. The key given to the
 * constructor is the only input. loadOrderDetail passes it to SaleTotalDao.findOrderDetail, parses
 * the map's "rsOrderDetails" into detail rows and parses "cOrderDetails" into a list of count
 * objects. An absent entry leaves the matching list null, and database, network or other
 * exceptions produce a result carrying an error status instead.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadSaleTotalOrderDetailAsyncTaskResult;
import ue.core.report.dao.SaleTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderDetailVo;

public final class LoadSaleTotalOrderDetailAsyncTask extends BaseAsyncTask {


    /**
     * Identifies which sales total to expand. It is fixed at construction and not validated, so a
     * null value reaches the DAO unchanged.
     */
    private String saleTotalKey;

    public LoadSaleTotalOrderDetailAsyncTask(Context context, String saleTotalKey) {
        super(context);

        this.saleTotalKey = saleTotalKey;
    }

    protected LoadSaleTotalOrderDetailAsyncTaskResult loadOrderDetail(Void... params) {
        SaleTotalDao dao = getDao(SaleTotalDao.class);

        LoadSaleTotalOrderDetailAsyncTaskResult asyncTaskResult = null;
        try {
            HashMap datas = dao.findOrderDetail(saleTotalKey);

            List<SaleTotalOrderDetailVo> data = null;
            if (datas.get("rsOrderDetails") != null) {
                data = JSONUtils.parseArray(datas.get("rsOrderDetails").toString(), SaleTotalOrderDetailVo.class);
            }

            List<CountVo> counts = null;
            if (datas.get("cOrderDetails") != null) {
                // The counts are read as a JSON array, so the result may hold several CountVo
                // entries instead of one summary.
                counts = JSONUtils.parseArray(datas.get("cOrderDetails").toString(), CountVo.class);
            }

            asyncTaskResult = new LoadSaleTotalOrderDetailAsyncTaskResult(data, counts);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleTotalOrderDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            // toErrorStatus from the base class maps the network failure to a status code.
            asyncTaskResult = new LoadSaleTotalOrderDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleTotalOrderDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return asyncTaskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadOrderDetail((Void[]) params);
    }
}
