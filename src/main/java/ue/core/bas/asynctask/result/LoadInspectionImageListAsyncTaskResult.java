/*
 * Carries the list of InspectionImageVo objects produced by a load, with return code 0. When built
 * from an int it holds only that return code, and getInspectionImages returns null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.InspectionImageVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取商品检查图片列表
 */
public final class LoadInspectionImageListAsyncTaskResult extends AsyncTaskResult {

    private List<InspectionImageVo> inspectionImages;

    public LoadInspectionImageListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadInspectionImageListAsyncTaskResult(List<InspectionImageVo> inspectionImages) {
        super(0);

        this.inspectionImages = inspectionImages;
    }

    public List<InspectionImageVo> getInspectionImages() {
        return inspectionImages;
    }
}
