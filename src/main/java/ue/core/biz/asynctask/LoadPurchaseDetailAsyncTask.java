/*
 * Loads one purchase order and its detail lines, looked up by id, in the background.
 * loadPurchaseDetail calls PurchaseDao.find and then findPurchaseDtlList with the same id, and
 * packs both into a LoadPurchaseDetailAsyncTaskResult. Database, network and other exceptions are
 * logged and turned into error statuses instead.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadPurchaseDetailAsyncTaskResult;
import ue.core.biz.dao.PurchaseDao;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载采购单异步任务类。
 *
 */
public final class LoadPurchaseDetailAsyncTask extends BaseAsyncTask {

    /**
     * 待加载采购单Id。
     */
    private String purchaseId;

    /**
     * The purchase id is stored unchecked, and both DAO calls use it.
     */
    public LoadPurchaseDetailAsyncTask(Context context, String purchaseId) {
        super(context);
        this.purchaseId = purchaseId;
    }

    protected LoadPurchaseDetailAsyncTaskResult loadPurchaseDetail(Void... params) {

        LoadPurchaseDetailAsyncTaskResult result;

        PurchaseDao dao = getDao(PurchaseDao.class);

        try {
            // If this lookup throws, the detail lines are never loaded.
            PurchaseVo purchase = dao.find(purchaseId);
            
            List<PurchaseDtlVo> purchaseDtlVos = dao.findPurchaseDtlList(purchaseId);

            // The header and its lines are returned together only when both queries finish without
            // an exception.
            result = new LoadPurchaseDetailAsyncTaskResult(purchase,purchaseDtlVos);
        } catch (DbException e) {
            // DbException maps to ERROR_DB, HttpException to toErrorStatus(e), and any other
            // Exception to ERROR.
            LogUtils.e("Encountered a db error when loading purchase.", e);
            result = new LoadPurchaseDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading purchase.", e);
            result = new LoadPurchaseDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading purchase.", e);
            result = new LoadPurchaseDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Passes params on as Void[]; the loader does not use them.
        return loadPurchaseDetail((Void[]) params);
    }
}
