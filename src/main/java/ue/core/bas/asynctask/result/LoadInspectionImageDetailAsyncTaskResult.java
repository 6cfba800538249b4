/*
 * Bundles one InspectionImageVo with its list of InspectionImageDtlVo entries as a single result
 * under return code 0, or carries only a return code with both left null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.InspectionImageDtlVo;
import ue.core.bas.vo.InspectionImageVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取商品检查图片详细信息
 */
public final class LoadInspectionImageDetailAsyncTaskResult extends AsyncTaskResult {

    private InspectionImageVo inspectionImage;

    /**
     * Package-private rather than private, so code in this package can read or replace it
     * directly, not only through the constructor and getter.
     */
    List<InspectionImageDtlVo> inspectionImageDtls;

    public LoadInspectionImageDetailAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadInspectionImageDetailAsyncTaskResult(InspectionImageVo inspectionImage,
            List<InspectionImageDtlVo> inspectionImageDtls) {
        super(0);

        this.inspectionImage = inspectionImage;
        this.inspectionImageDtls = inspectionImageDtls;
    }

    public InspectionImageVo getInspectionImage() {
        return inspectionImage;
    }

    public List<InspectionImageDtlVo> getInspectionImageDtls() {
        return inspectionImageDtls;
    }
}
