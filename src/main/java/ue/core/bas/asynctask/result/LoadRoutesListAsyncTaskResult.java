/*
 * Holds the Route list from a load with return code 0, or just a result code, in which case
 * getRoutes returns null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.Route;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取线路列表
 */
public final class LoadRoutesListAsyncTaskResult extends AsyncTaskResult {

    private List<Route> routes;

    public LoadRoutesListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public LoadRoutesListAsyncTaskResult(List<Route> routes) {
        super(0);
        this.routes = routes;
    }

    public List<Route> getRoutes() {
        return routes;
    }
}
