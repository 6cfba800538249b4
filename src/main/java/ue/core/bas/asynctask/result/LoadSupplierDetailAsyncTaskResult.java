/*
 * Holds one SupplierVo with return code 0, or only a return code and a null supplier when built
 * from an int.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.vo.SupplierVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：加载供应商详细信息
 */
public class LoadSupplierDetailAsyncTaskResult extends AsyncTaskResult {

	private SupplierVo supplier;
	
	public LoadSupplierDetailAsyncTaskResult(int returnCode) {
		super(returnCode);
	}
	
	public LoadSupplierDetailAsyncTaskResult(SupplierVo supplier) {
		super(0);

		this.supplier = supplier;
	}
	
	public SupplierVo getSuppliers() {
		return supplier;
	}
	
}
