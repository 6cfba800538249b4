/*
 * Holds the tree-path area list from LoadAreaTreePathAsyncTask. The list constructor fixes the
 * status at 0, and the status constructor leaves areas null.
 */
package ue.core.sys.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.sys.entity.Area;

public final class LoadAreaTreePathAsyncTaskResult extends AsyncTaskResult {
    private List<Area> areas;

    public LoadAreaTreePathAsyncTaskResult(int status) {
        super(status);
    }

    public LoadAreaTreePathAsyncTaskResult(List<Area> areas) {
        // Success status is hard-wired here, so any list passed in, even an empty one, reads as
        // success.
        super(0);
        this.areas = areas;
    }

    public List<Area> getAreas() {
        return areas;
    }
}
