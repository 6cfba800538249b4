/*
 * Overrides the parameter-name hook so the inherited customer filter loader works from the
 * salesman list held as a shared static field on CustomerDao.
 */
package ue.core.bas.asynctask;

import java.util.List;

import ue.core.bas.dao.CustomerDao;

/**
 * 加载客户字段过滤器参数列表（不含业务员）。
 */
public class LoadCustomerFieldFilterParameterListForSalesmanAsyncTask extends
		LoadCustomerFieldFilterParameterListAsyncTask {

	@Override
	public List<String> getFieldFilterParameterNames() {
		return CustomerDao.fieldFilterParameterNamesForSalesman;
	}
}
