/*
 * Delivers a single CurCapitalDetailVo from a capital detail load with code 0, or a return code by
 * itself with the detail left null.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CurCapitalDetailVo;

public final class LoadCurCapitalDetailReportAsyncTaskResult extends AsyncTaskResult {

    private CurCapitalDetailVo curCapitalDetailVo;

    public LoadCurCapitalDetailReportAsyncTaskResult(int ret) {
        super(ret);
    }

    /**
     * Passes 0 as the code whatever the detail holds.
     */
    public LoadCurCapitalDetailReportAsyncTaskResult(CurCapitalDetailVo curCapitalDetailVo) {
        super(0);
        this.curCapitalDetailVo = curCapitalDetailVo;
    }

    public CurCapitalDetailVo getCurCapitalDetailVo() {
        return curCapitalDetailVo;
    }

}
