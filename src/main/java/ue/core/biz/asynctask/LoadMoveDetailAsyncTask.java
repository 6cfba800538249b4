/*
 * Loads a move record and its detail lines for a detail screen. Both reads go through MoveDao with
 * the same code and primaryFlag, and the second also takes detailFlag. The two results are
 * returned together in one result object.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadMoveDetailAsyncTaskResult;
import ue.core.biz.dao.MoveDao;
import ue.core.biz.vo.MoveDtlVo;
import ue.core.biz.vo.MoveVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载移库流水详细信息
 */
public final class LoadMoveDetailAsyncTask extends BaseAsyncTask {
    private String code;
    /**
     * Passed unchanged to both DAO calls; because it is a Boolean, null can get through.
     */
    private Boolean primaryFlag;
    /**
     * The false default is replaced by whatever the constructor receives, null included.
     */
    private Boolean detailFlag = false;

    public LoadMoveDetailAsyncTask(Context context, String code, Boolean primaryFlag,Boolean detailFlag) {
        super(context);
        this.code = code;
        this.primaryFlag = primaryFlag;
        this.detailFlag = detailFlag;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadMoveDetail((Void[]) params);
    }

    protected LoadMoveDetailAsyncTaskResult loadMoveDetail(Void... params) {

        MoveDao moveDao = getDao(MoveDao.class);

        LoadMoveDetailAsyncTaskResult result;
        try {
            // Both reads share one try block, so if either fails no partial data comes back and
            // the result holds only an error status.
            MoveVo moveVo = moveDao.find(primaryFlag, code);
            List<MoveDtlVo> moveDtlVos = moveDao.findMoveDtlList(primaryFlag,detailFlag,code);
            result = new LoadMoveDetailAsyncTaskResult(moveVo,moveDtlVos);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading move detail.", e);
            result = new LoadMoveDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading move detail.", e);
            result = new LoadMoveDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading move detail.", e);
            result = new LoadMoveDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
