/*
 * Carries the outcome of loading the return report: ReturnReportVo rows with one
 * ReturnReportCountVo summary, or a result code alone.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.ReturnReportCountVo;
import ue.core.report.vo.ReturnReportVo;

public final class LoadReturnReportAsyncTaskResult extends AsyncTaskResult {

	private List<ReturnReportVo> returnReportVos;

	private ReturnReportCountVo returnReportCountVo;

	/**
	 * Both fields stay null, so both getters return null.
	 */
	public LoadReturnReportAsyncTaskResult(int returnCode) {
		super(returnCode);
	}

	/**
	 * Code is fixed at 0. The rows and summary are stored as passed, with no check that the
	 * summary matches the rows.
	 */
	public LoadReturnReportAsyncTaskResult(List<ReturnReportVo> returnReportVos, ReturnReportCountVo returnReportCountVo) {
		super(0);
		this.returnReportVos = returnReportVos;
		this.returnReportCountVo = returnReportCountVo;
	}

	public ReturnReportCountVo getReturnReportCountVo() {
		return returnReportCountVo;
	}

	public List<ReturnReportVo> getReturnReportVos() {
		return returnReportVos;
	}
}
