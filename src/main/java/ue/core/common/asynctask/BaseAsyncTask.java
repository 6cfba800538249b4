package ue.core.common.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpException;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;

/**
 * AsyncTask is used raw, so results travel as Object and onPostExecute casts them to
 * AsyncTaskResult without a compile-time check. Tasks implement either the untyped
 * doInBackground(Object[]) or the typed doInBackground(Void...), which the untyped one calls.
 */
public abstract class BaseAsyncTask extends
    AsyncTask {

  protected AsyncTaskCallback callback;

  protected Context context;

  protected BaseAsyncTask() {

  }

  /**
   * Keeps only the application context, so the task holds no Activity. A null context leaves the
   * field null, and onPreExecute then cancels.
   */
  protected BaseAsyncTask(Context context) {
    if (context != null) {
      this.context = context.getApplicationContext();
    }
  }

  /**
   * Every failure other than an unauthenticated one maps to ERROR_NETWORK.
   */
  protected int toErrorStatus(HttpException e) {
    if (HttpUtils.isUnauthenticatedHttpException(e)) {
      return AsyncTaskResult.ERROR_UNAUTHENTICATED_API;
    } else {
      return AsyncTaskResult.ERROR_NETWORK;
    }
  }

  /**
   * With no callback set, the result is dropped silently.
   */
  protected void deliverResult(AsyncTaskResult result) {
    if (callback != null) {
      callback.action(result);
    }
  }

  @SuppressWarnings("unchecked")
  protected <T extends BaseDao> T getDao(Class<T> clazz) {
    return DaoUtils.getInstance(context, clazz);
  }

  /**
   * The tasks cast their params to Void[], so a plain execute() hands them a Void[].
   */
  public final AsyncTask execute() {
    return super.execute((Object[]) new Void[0]);
  }

  /**
   * Typed entry point for tasks that override it instead of doInBackground(Object[]).
   */
  protected Object doInBackground(Void... params) {
    return null;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return doInBackground(new Void[0]);
  }

  @Override
  protected void onPostExecute(Object result) {
    // A non-result object fails here with ClassCastException.
    deliverResult((AsyncTaskResult) result);
  }

  @Override
  protected void onPreExecute() {
    if (context == null) {
      // Cancelling before doInBackground starts means it never runs and onPostExecute is skipped,
      // so the callback is not called.
      cancel(true);
    }
  }

  public void setAsyncTaskCallback(AsyncTaskCallback callback) {
    this.callback = callback;
  }
}
