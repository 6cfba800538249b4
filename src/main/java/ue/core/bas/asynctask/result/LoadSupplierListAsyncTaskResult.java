/*
 * Wraps a list of SupplierVo from a load under return code 0; built from an int, it records only
 * the code and getSuppliers returns null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.SupplierVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：加载供应商列表
 */
public class LoadSupplierListAsyncTaskResult extends AsyncTaskResult {

	private List<SupplierVo> suppliers;
	
	public LoadSupplierListAsyncTaskResult(int returnCode) {
		super(returnCode);
	}
	
	public LoadSupplierListAsyncTaskResult(List<SupplierVo> suppliers) {
		super(0);

		this.suppliers = suppliers;
	}
	
	public List<SupplierVo> getSuppliers() {
		return suppliers;
	}
	
}
