/*
 * Carries the outcome of loading route info. It holds either an error code, or a list of
 * RouteInfoVo with the error code set to 0.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.RouteInfoVo;

/**
 * 加载路线信息异步任务结果
 */
public final class LoadRouteInfoAsyncTaskResult extends AsyncTaskResult {

    /**
     * Stays null when built from an error code.
     */
    private List<RouteInfoVo> routeInfoVos;

    public LoadRouteInfoAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    public LoadRouteInfoAsyncTaskResult(List<RouteInfoVo> routeInfoVos) {
        super(0);

        this.routeInfoVos = routeInfoVos;
    }

    public List<RouteInfoVo> getRouteInfoVos() {
        return routeInfoVos;
    }

}
