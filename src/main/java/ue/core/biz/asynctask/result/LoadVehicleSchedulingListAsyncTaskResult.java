/*
 * Wraps a vehicle scheduling list load. Supplying the list records code 0 with the reference kept
 * unchanged, while supplying only a code leaves getVehicleSchedulingVos returning null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadVehicleSchedulingListAsyncTaskResult extends AsyncTaskResult {
	private List<VehicleSchedulingVo> vehicleSchedulingVos;
	
	public LoadVehicleSchedulingListAsyncTaskResult(int code) {
		super(code);
	}
	
	public LoadVehicleSchedulingListAsyncTaskResult(List<VehicleSchedulingVo> vehicleSchedulingVos) {
		super(0);
		this.vehicleSchedulingVos = vehicleSchedulingVos;
	}

	public List<VehicleSchedulingVo> getVehicleSchedulingVos() {
		return vehicleSchedulingVos;
	}


}
