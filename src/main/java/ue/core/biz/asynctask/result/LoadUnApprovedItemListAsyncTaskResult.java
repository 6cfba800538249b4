/*
 * Holds the list of unapproved items from a load. The list constructor fixes code 0 and stores the
 * reference as passed, the code-only constructor leaves it null, and the class is not final.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 加载未审单据列表异步任务返回结果
 */
public class LoadUnApprovedItemListAsyncTaskResult extends AsyncTaskResult {

    private List<UnApprovedItemVo> unApprovedItemVos;
    
    public LoadUnApprovedItemListAsyncTaskResult(int code) {
        super(code);
    }

    public LoadUnApprovedItemListAsyncTaskResult(List<UnApprovedItemVo> unApprovedItemVos) {
        super(0);
        this.unApprovedItemVos = unApprovedItemVos;
    }

    public List<UnApprovedItemVo> getUnApprovedItemVos() {
        return unApprovedItemVos;
    }
    
}
