/*
 * Loads the details of one inner fee, chosen by its code, in the background. The constructor
 * stores the code, and loadInnerFeeDetail passes it to InnerFeeDao.find and wraps the returned
 * InnerFeeVo, or an error status when the lookup fails.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadInnerFeeDetailAsyncTaskResult;
import ue.core.biz.dao.InnerFeeDao;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载内部费用详情任务
 */
public final class LoadInnerFeeDetailAsyncTask extends BaseAsyncTask {

    /**
     * Set once by the constructor and passed to find unchanged, null or empty included.
     */
    private String innerFeeCode;

    public LoadInnerFeeDetailAsyncTask(Context context, String innerFeeCode) {
        super(context);
        this.innerFeeCode = innerFeeCode;
    }

    protected LoadInnerFeeDetailAsyncTaskResult loadInnerFeeDetail(Void... voids) {
        InnerFeeDao innerFeeDao = getDao(InnerFeeDao.class);

        LoadInnerFeeDetailAsyncTaskResult loadInnerFeeDetailAsyncTaskResult = null;

        try {
            // The result wraps whatever find returns, with no check.
            InnerFeeVo innerFeeVo = innerFeeDao.find(innerFeeCode);
            loadInnerFeeDetailAsyncTaskResult = new LoadInnerFeeDetailAsyncTaskResult(innerFeeVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading inner fee.", e);
            loadInnerFeeDetailAsyncTaskResult = new LoadInnerFeeDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading inner fee.", e);
            loadInnerFeeDetailAsyncTaskResult = new LoadInnerFeeDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading inner fee.", e);
            loadInnerFeeDetailAsyncTaskResult = new LoadInnerFeeDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return loadInnerFeeDetailAsyncTaskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadInnerFeeDetail((Void[]) params);
    }

}
