/*
 * Holds either a return code with no images, leaving getImageList null, or a list of Image
 * entities paired with return code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.Image;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取图片列表
 */
public final class LoadImageListAsyncTaskResult extends AsyncTaskResult {

    private List<Image> imageList;

    public LoadImageListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadImageListAsyncTaskResult(List<Image> imageList) {
        super(0);

        this.imageList = imageList;
    }

    public List<Image> getImageList() {
        return imageList;
    }
}
