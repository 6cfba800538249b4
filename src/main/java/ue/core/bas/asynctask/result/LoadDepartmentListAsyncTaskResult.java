/*
 * Wraps a department-list load: an error code alone, or the departments stored with error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.Department;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadDepartmentListAsyncTaskResult extends AsyncTaskResult {
	private List<Department> departments;

	public LoadDepartmentListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public LoadDepartmentListAsyncTaskResult(List<Department> departments) {
		super(0);
		this.departments = departments;
	}

	/**
	 * Returns null after an error result.
	 */
	public List<Department> getDepartments() {
		return departments;
	}
}
