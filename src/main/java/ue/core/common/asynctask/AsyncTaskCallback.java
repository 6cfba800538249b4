/*
 * Single-method callback that receives a task's result, typed as AsyncTaskResult or a subclass.
 */
package ue.core.common.asynctask;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务完成后在主线程收到结果的回调。
 */
public interface AsyncTaskCallback<Result extends AsyncTaskResult> {

	void action(Result result);
}
