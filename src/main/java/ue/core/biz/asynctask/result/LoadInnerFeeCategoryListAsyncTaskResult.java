/*
 * Wraps inner fee category names as strings, or an error type when loading failed.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 内部费用分类列表异步操作结果
 */
public final class LoadInnerFeeCategoryListAsyncTaskResult extends AsyncTaskResult {

    private List<String> innerFeeCategories;

    /**
     * Leaves the list null rather than empty, so callers must check the error type.
     */
    public LoadInnerFeeCategoryListAsyncTaskResult(int errorType) {
        super(errorType);
    }

    public LoadInnerFeeCategoryListAsyncTaskResult(List<String> innerFeeCategories) {
        super(0);
        this.innerFeeCategories = innerFeeCategories;
    }

    public List<String> getInnerFeeCategories() {
        return innerFeeCategories;
    }
}
