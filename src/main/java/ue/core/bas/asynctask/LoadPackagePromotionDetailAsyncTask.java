/*
 * Loads one package promotion on the background thread, together with its goods detail rows and
 * customer detail rows, and puts all three into a single result. The constructor stores the
 * promotion id, and doInBackground forwards to loadDetail. loadDetail gets a PackagePromotionDao
 * through getDao and runs three queries in order. A DbException becomes an ERROR_DB result and any
 * other exception an ERROR result, so loadDetail returns a result object instead of throwing.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadPackagePromotionDetailAsyncTaskResult;
import ue.core.bas.dao.PackagePromotionDao;
import ue.core.bas.entity.PackagePromotion;
import ue.core.bas.vo.PackagePromotionCustomerDtlVo;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 套餐折扣明细载入异步任务。
 */
public final class LoadPackagePromotionDetailAsyncTask extends BaseAsyncTask {

    // 套餐折扣标识
    private String packagePromotionId;

    /**
     * 构造套餐折扣明细载入异步任务。
     *
     * @param context 上下文
     * @param packagePromotionId 套餐折扣标识
     */
    public LoadPackagePromotionDetailAsyncTask(Context context, String packagePromotionId) {
        super(context);
        this.packagePromotionId = packagePromotionId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the runtime argument array to be a Void[]; any other array type throws
        // ClassCastException here, before loadDetail's try block is reached.
        return loadDetail((Void[]) params);
    }

    /**
     * 载入套餐折扣明细。
     *
     * @param nothings nothings
     * @return 套餐折扣明细载入异步任务处理结果
     */
    protected LoadPackagePromotionDetailAsyncTaskResult loadDetail(Void... nothings) {
        PackagePromotionDao dao = getDao(PackagePromotionDao.class);
        LoadPackagePromotionDetailAsyncTaskResult result;
        try {
            // The promotion is read first because its type selects the customer detail rows below.
            // If find returns null, getType() throws NullPointerException and the generic catch
            // turns it into ERROR.
            PackagePromotion packagePromotion = dao.find(packagePromotionId);
            List<PackagePromotionGoodsDtlVo> goodsDtlList
                    = dao.findPackagePromotionGoodsDtlList(packagePromotionId);
            List<PackagePromotionCustomerDtlVo> customerDtlList = dao.findPackagePromotionCustomerDtlList(
                    packagePromotionId, packagePromotion.getType());
            result = new LoadPackagePromotionDetailAsyncTaskResult(packagePromotion, goodsDtlList,
                    customerDtlList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading package promotion detail.", e);
            result = new LoadPackagePromotionDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading package promotion detail.", e);
            result = new LoadPackagePromotionDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
