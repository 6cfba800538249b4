/*
 * Wraps a list of map locations, or an error type when loading failed.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 地图位置列表异步操作结果
 */
public final class LoadMapLocationListAsyncTaskResult extends AsyncTaskResult {

    private List<MapLocation> mapLocations;

    /**
     * Leaves the list null; the list constructor passes 0 as the error type instead.
     */
    public LoadMapLocationListAsyncTaskResult(int errorType) {
        super(errorType);
    }

    public LoadMapLocationListAsyncTaskResult(List<MapLocation> mapLocations) {
        super(0);
        this.mapLocations = mapLocations;
    }

    public List<MapLocation> getMapLocations() {
        return mapLocations;
    }
}
