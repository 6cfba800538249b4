/*
 * Holds the result of loading inspection image categories as plain strings. Built from a return
 * code, the list stays null. Built from a list, the code is 0 and getInspectionImageCategories
 * returns that same list reference.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取商品检查图片类别
 */
public final class LoadInspectionImageCategoryListAsyncTaskResult extends AsyncTaskResult {

    private List<String> inspectionImageCategories;

    public LoadInspectionImageCategoryListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadInspectionImageCategoryListAsyncTaskResult(List<String> inspectionImageCategories) {
        super(0);

        this.inspectionImageCategories = inspectionImageCategories;
    }

    public List<String> getInspectionImageCategories() {
        return inspectionImageCategories;
    }
}
