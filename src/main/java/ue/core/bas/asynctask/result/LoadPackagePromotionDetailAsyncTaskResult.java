/*
 * Groups one PackagePromotion with its goods detail rows and customer detail rows, so a single
 * result carries the whole promotion. The three-argument constructor sets all three under return
 * code 0; the int constructor sets only the code, leaving every getter returning null. Getters
 * return the stored references, so changes a caller makes to the lists are seen by anyone else
 * holding this result.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.PackagePromotion;
import ue.core.bas.vo.PackagePromotionCustomerDtlVo;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取套餐促销详细信息
 */
public final class LoadPackagePromotionDetailAsyncTaskResult extends AsyncTaskResult {

    private PackagePromotion packagePromotion;

    private List<PackagePromotionGoodsDtlVo> packagePromotionGoodsDtlVos;

    private List<PackagePromotionCustomerDtlVo> packagePromotionCustomerDtlVos;

    public LoadPackagePromotionDetailAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadPackagePromotionDetailAsyncTaskResult(PackagePromotion packagePromotion,
            List<PackagePromotionGoodsDtlVo> packagePromotionGoodsDtlVos,
            List<PackagePromotionCustomerDtlVo> packagePromotionCustomerDtlVos) {
        super(0);

        this.packagePromotion = packagePromotion;
        this.packagePromotionGoodsDtlVos = packagePromotionGoodsDtlVos;
        this.packagePromotionCustomerDtlVos = packagePromotionCustomerDtlVos;
    }

    public PackagePromotion getPackagePromotion() {
        return packagePromotion;
    }

    public List<PackagePromotionCustomerDtlVo> getPackagePromotionCustomerDtlVos() {
        return packagePromotionCustomerDtlVos;
    }

    public List<PackagePromotionGoodsDtlVo> getPackagePromotionGoodsDtlVos() {
        return packagePromotionGoodsDtlVos;
    }
}
