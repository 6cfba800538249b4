/*
 * Carries the ShipVehicle list from a load with return code 0, or only a return code when built
 * from an int, in which case getShipVehicles returns null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.ShipVehicle;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取运输车辆列表
 */
public final class LoadShipVehicleListAsyncTaskResult extends AsyncTaskResult {

    private List<ShipVehicle> shipVehicles;

    public LoadShipVehicleListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadShipVehicleListAsyncTaskResult(List<ShipVehicle> shipVehicles) {
        super(0);

        this.shipVehicles = shipVehicles;
    }

    public List<ShipVehicle> getShipVehicles() {
        return shipVehicles;
    }
}
