/*
 * Loads the settlement records in the background and wraps the list from SettlementDao.findList in
 * a LoadSettlementListAsyncTaskResult. The constructor only passes the context on, and
 * doInBackground forwards to loadList. DbException maps to ERROR_DB and any other exception to
 * ERROR. The class is not final, so loadList can be overridden.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadSettlementListAsyncTaskResult;
import ue.core.bas.dao.SettlementDao;
import ue.core.bas.entity.Settlement;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 公司结算信息列表载入异步任务。
 */
public class LoadSettlementListAsyncTask extends BaseAsyncTask {


    public LoadSettlementListAsyncTask(Context context) {
        super(context);

    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadList((Void[]) params);
    }

    /**
     * 载入公司结算信息列表。
     *
     * @param nothings nothings
     * @return 公司结算信息列表载入异步任务处理结果
     */
    protected LoadSettlementListAsyncTaskResult loadList(Void... nothings) {
        SettlementDao dao = getDao(SettlementDao.class);
        LoadSettlementListAsyncTaskResult result;
        try {
            // findList takes no arguments, so this task does no paging or filtering; the DAO's
            // whole list goes into one result.
            List<Settlement> companyList = dao.findList();
            result = new LoadSettlementListAsyncTaskResult(companyList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading settlements.", e);
            result = new LoadSettlementListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading settlements.", e);
            result = new LoadSettlementListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
