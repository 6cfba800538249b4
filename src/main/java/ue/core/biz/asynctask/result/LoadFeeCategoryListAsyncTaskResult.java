/*
 * Wraps fee category names as plain strings, or an error type if loading failed.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 费用分类列表异步操作结果
 */
public final class LoadFeeCategoryListAsyncTaskResult extends AsyncTaskResult {

    private List<String> feeCategories;

    /**
     * Leaves the category list null rather than empty.
     */
    public LoadFeeCategoryListAsyncTaskResult(int errorType) {
        super(errorType);
    }

    /**
     * Passes 0 as the error type.
     */
    public LoadFeeCategoryListAsyncTaskResult(List<String> feeCategories) {
        super(0);
        this.feeCategories = feeCategories;
    }

    public List<String> getFeeCategories() {
        return feeCategories;
    }
}
