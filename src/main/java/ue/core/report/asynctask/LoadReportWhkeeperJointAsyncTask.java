/*
 * Runs one warehouse-keeper joint report query off the UI thread and turns the JSON text from
 * ReportDao into typed value objects chosen by the report type. The constructor fixes the type,
 * filters, orders and a Pageable built from pageSize. doInBackground delegates to
 * loadWhkeeperJoint, which parses the text as PurchaseVo, MoveVo or OrderVo and puts the list in
 * the matching slot of the result. Failures do not escape: they are logged and turned into an
 * error-status result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.vo.MoveVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadReportWhkeeperJointAsyncTaskResult;
import ue.core.report.dao.ReportDao;

/**
 * 加载库管联合报表
 */
public final class LoadReportWhkeeperJointAsyncTask extends BaseAsyncTask {

    /**
     * The accepted values of type. Ship and return both parse into OrderVo and share the same
     * result slot.
     */
    public static String TYPE_PURCHASE="purchase";
    public static String TYPE_SHIP="ship";
    public static String TYPE_MOVE="move";
    public static String TYPE_RETURN="return";

    private String type;
    private Pageable pageable;
    private FieldFilter[] fieldFilters;// 检索字段
    private FieldOrder[] fieldOrders;// 排序字段

    public LoadReportWhkeeperJointAsyncTask(Context context, int pageSize,String type,FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) {
        super(context);
        this.type=type;
        this.fieldFilters = fieldFilters;
        this.fieldOrders = fieldOrders;
        // The Pageable is created once here and handed unchanged to the DAO, so the page size is
        // fixed for the life of the task.
        this.pageable = new Pageable(pageSize);
    }


    @Override
    protected LoadReportWhkeeperJointAsyncTaskResult doInBackground(Void... params) {
        return loadWhkeeperJoint(params);
    }

    protected LoadReportWhkeeperJointAsyncTaskResult loadWhkeeperJoint(Void ... params) {
        LoadReportWhkeeperJointAsyncTaskResult loadReportWhkeeperJointAsyncTaskResult = null;
        ReportDao reportDao = getDao(ReportDao.class);
        try {
          // The JSON is fetched before type is checked, so the DAO is called even for a type that
          // no branch below handles.
          String jsObjects= reportDao.findWhkeeperJoint(type,fieldFilters, fieldOrders, pageable);
            // The comparison is case-sensitive. A null type throws NullPointerException, which the
            // generic catch turns into ERROR. A type that matches none of the four constants
            // leaves the result null.
            if(type.equals(TYPE_PURCHASE)){
                List purchase=  JSONUtils.parseArray(jsObjects, PurchaseVo.class);

                // The constructor slots are (orders, purchases, moves), as the three branches
                // show; each branch fills exactly one of them.
                loadReportWhkeeperJointAsyncTaskResult = new LoadReportWhkeeperJointAsyncTaskResult(null, purchase,null);

            }else if(type.equals(TYPE_MOVE)){
                List move=  JSONUtils.parseArray(jsObjects, MoveVo.class);

                loadReportWhkeeperJointAsyncTaskResult = new LoadReportWhkeeperJointAsyncTaskResult(null, null,move);

            }else if(type.equals(TYPE_SHIP) || type.equals(TYPE_RETURN)){
                List order=  JSONUtils.parseArray(jsObjects, OrderVo.class);

                loadReportWhkeeperJointAsyncTaskResult = new LoadReportWhkeeperJointAsyncTaskResult(order, null,null);

            }

        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading ReportWhkeeperJoint.", e);
            loadReportWhkeeperJointAsyncTaskResult =new LoadReportWhkeeperJointAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading ReportWhkeeperJoint.", e);
            // Network failures carry a status derived from the exception by toErrorStatus rather
            // than a fixed code.
            loadReportWhkeeperJointAsyncTaskResult =new LoadReportWhkeeperJointAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading ReportWhkeeperJoint.", e);
            loadReportWhkeeperJointAsyncTaskResult =new LoadReportWhkeeperJointAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return loadReportWhkeeperJointAsyncTaskResult;
    }
}
