/*
 * Pairs a vehicle scheduling record with its order list as a load result. The two-value
 * constructor sets code 0, and the code-only constructor leaves both getters returning null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadVehicleSchedulingDetailAsyncTaskResult extends AsyncTaskResult {
	private VehicleSchedulingVo vehicleSchedulingVo;
	private List<OrderVo> orderVos;
	
	public LoadVehicleSchedulingDetailAsyncTaskResult(int code) {
		super(code);
	}
	
	/**
	 * Both references are stored without checks or copies, so callers share the same list.
	 */
	public LoadVehicleSchedulingDetailAsyncTaskResult(VehicleSchedulingVo vehicleSchedulingVo, List<OrderVo> orderVos) {
		super(0);
		this.vehicleSchedulingVo = vehicleSchedulingVo;
		this.orderVos = orderVos;
	}

	public List<OrderVo> getOrderVos() {
		return orderVos;
	}

	public VehicleSchedulingVo getVehicleSchedulingVo() {
		return vehicleSchedulingVo;
	}

}
