/*
 * Loads one supplier's details as a SupplierVo, by supplier id, in the background. The constructor
 * stores the id, and doInBackground forwards to loadDetail. loadDetail calls SupplierDao.find and
 * wraps the value object in a LoadSupplierDetailAsyncTaskResult. DbException maps to ERROR_DB,
 * HttpException to the status toErrorStatus derives from it, and any other exception to ERROR. The
 * class is not final.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadSupplierDetailAsyncTaskResult;
import ue.core.bas.dao.SupplierDao;
import ue.core.bas.vo.SupplierVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 供应商详细信息载入异步任务。
 */
public class LoadSupplierDetailAsyncTask extends BaseAsyncTask {

    /**
     * Supplier id passed to SupplierDao.find; only the constructor assigns it.
     */
    private String supplierId;

    /**
     * 构造供应商详细信息载入异步任务。
     *
     * @param context 上下文
     * @param supplierId 供应商标识
     */
    public LoadSupplierDetailAsyncTask(Context context, String supplierId) {
        super(context);
        this.supplierId = supplierId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the runtime argument array to be a Void[]; any other type throws
        // ClassCastException outside the try block.
        return loadDetail((Void[]) params);
    }

    /**
     * 载入供应商详细信息。
     *
     * @param nothings nothings
     * @return 供应商详细信息载入异步任务处理结果
     */
    protected LoadSupplierDetailAsyncTaskResult loadDetail(Void... nothings) {
        SupplierDao dao = getDao(SupplierDao.class);
        LoadSupplierDetailAsyncTaskResult result;
        try {
            SupplierVo supplierVo = dao.find(supplierId);
            result = new LoadSupplierDetailAsyncTaskResult(supplierVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading supplier.", e);
            result = new LoadSupplierDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading supplier.", e);
            result = new LoadSupplierDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading supplier.", e);
            result = new LoadSupplierDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
