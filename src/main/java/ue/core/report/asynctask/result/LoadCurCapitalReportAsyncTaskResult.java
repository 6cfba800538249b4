/*
 * Holds the CurCapitalVo rows of a capital report load, set together with code 0, or only a return
 * code when the rows are absent.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CurCapitalVo;

public final class LoadCurCapitalReportAsyncTaskResult extends AsyncTaskResult {

    /**
     * Null on the return-code path.
     */
    private List<CurCapitalVo> curCapitalVos;

    public LoadCurCapitalReportAsyncTaskResult(int ret) {
        super(ret);
    }

    public LoadCurCapitalReportAsyncTaskResult(List<CurCapitalVo> curCapitalVos) {
        super(0);
        this.curCapitalVos = curCapitalVos;
    }

    public List<CurCapitalVo> getCurCapitalVos() {
        return curCapitalVos;
    }

}
