/*
 * Loads the overdue-account report rows and their summary counts from OverdueAccountReportDao in
 * the background. Which DAO overload is called depends on whether a search key was given at
 * construction. The returned map holds the rows as a JSON array under "rsOverdueAccount" and a
 * single summary object under "cOverdueAccount". loadReport parses both into value objects and
 * wraps them in a result, or wraps an error status when any step throws.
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
import ue.core.report.asynctask.result.LoadOverdueAccountReportAsyncTaskResult;
import ue.core.report.dao.OverdueAccountReportDao;
import ue.core.report.vo.OverdueAccountReportCountVo;
import ue.core.report.vo.OverdueAccountReportVo;

public class LoadOverdueAccountReportAsyncTask extends BaseAsyncTask {
    /**
     * Left null by the one-argument constructor, and a null key later selects the unfiltered
     * query.
     */
    private String searchKey;

    public LoadOverdueAccountReportAsyncTask(Context androidContext) {
        super(androidContext);
    }
    public LoadOverdueAccountReportAsyncTask(Context androidContext,String searchKey) {
        super(androidContext);
        this.searchKey = searchKey;
    }
    /**
     * 加载欠款信息动态报表
     *
     * @return 结果
     */
    protected LoadOverdueAccountReportAsyncTaskResult loadReport(Void... params) {
        LoadOverdueAccountReportAsyncTaskResult result;
        OverdueAccountReportDao dao = getDao(OverdueAccountReportDao.class);
        List<OverdueAccountReportVo> resultList;
        OverdueAccountReportCountVo countVo;
        try {
            HashMap<String, Object> wrapper;
            // A null key calls the three-argument findOverdueAccountPage with all nulls. Any other
            // key, including an empty string, goes to the four-argument form with the key first
            // and the remaining arguments null.
            if(searchKey==null) {
                wrapper = dao.findOverdueAccountPage(null,null, null);
            }else {
                wrapper = dao.findOverdueAccountPage(searchKey,null, null, null);
            }
            // Absent entries give null rather than empty values. The rows are a JSON array and the
            // summary is a single object, which is why this line uses parseArray and the next uses
            // parseObject.
            resultList = wrapper.get("rsOverdueAccount") != null ? JSONUtils.parseArray(wrapper.get("rsOverdueAccount").toString(), OverdueAccountReportVo.class) : null;
            countVo= wrapper.get("cOverdueAccount") != null ? JSONUtils.parseObject(wrapper.get("cOverdueAccount").toString(), OverdueAccountReportCountVo.class) : null;
            result = new LoadOverdueAccountReportAsyncTaskResult(resultList,countVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading overdueAccount report.", e);
            result = new LoadOverdueAccountReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading overdueAccount report.", e);
            result = new LoadOverdueAccountReportAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading overdueAccount report.", e);
            result = new LoadOverdueAccountReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast parameters are passed through unused.
        return loadReport((Void[]) params);
    }
}
