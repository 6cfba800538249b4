/*
 * Carries a background task's outcome as an int status plus an optional message.
 * BaseAsyncTask.onPostExecute casts each task's return value to this type and hands it to the
 * callback. Each static factory returns a new instance that holds one code and no message.
 * Subclasses such as LoadFieldFilterParameterListAsyncTaskResult add a payload.
 */
package ue.core.common.asynctask.result;

import java.io.Serializable;

/**
 * Status codes of a task's result, which callers compare by these names. SUCCESS is 0; the
 * other codes use 1 to 9, each once, so a new code needs an unused value.
 */
public class AsyncTaskResult implements Serializable {

    public static final int ERROR = 1;
    public static final int ERROR_DELETE_REFERENCED_DATA = 7;
    public static final int ERROR_DB = 2;
    public static final int ERROR_NETWORK = 3;
    public static final int ERROR_OUT_OF_RANGE = 5;
    /**
     * BaseAsyncTask.toErrorStatus returns this code for an unauthenticated HttpException and
     * ERROR_NETWORK for any other HttpException.
     */
    public static final int ERROR_UNAUTHENTICATED_API = 8;
    public static final int ERROR_ALREADY_EXISTS = 4;
    public static final int ERROR_UPDATE_DIRTY_DATA = 6;
    public static final int SUCCESS = 0;
    public static final int ERROR_ONHAND_NUM = 9;

    /**
     * Leaves status at int's default of 0, which equals SUCCESS. A result built this way therefore
     * reads as success until setStatus is called.
     */
    public AsyncTaskResult() {

    }

    /**
     * Stores any int without a check, including values outside the codes above.
     */
    public AsyncTaskResult(int status) {
        this.status = status;
    }

    /**
     * Each factory builds a fresh object, so setting a message on one result never changes
     * another.
     */
    public static AsyncTaskResult error() {
        return new AsyncTaskResult(ERROR);
    }

    public static AsyncTaskResult errorAlreadyExists() {
        return new AsyncTaskResult(ERROR_ALREADY_EXISTS);
    }

    public static AsyncTaskResult errorDb() {
        return new AsyncTaskResult(ERROR_DB);
    }

    public static AsyncTaskResult errorDeleteReferencedData() {
        return new AsyncTaskResult(ERROR_DELETE_REFERENCED_DATA);
    }

    public static AsyncTaskResult errorNetwork() {
        return new AsyncTaskResult(ERROR_NETWORK);
    }

    public static AsyncTaskResult errorOutOfRange() {
        return new AsyncTaskResult(ERROR_OUT_OF_RANGE);
    }

    public static AsyncTaskResult errorUnauthenticatedApi() {
        return new AsyncTaskResult(ERROR_UNAUTHENTICATED_API);
    }

    public static AsyncTaskResult errorUpdateDirtyData() {
        return new AsyncTaskResult(ERROR_UPDATE_DIRTY_DATA);
    }

    public static AsyncTaskResult success() {
        return new AsyncTaskResult(SUCCESS);
    }

    public static AsyncTaskResult errorOnhandNum() {
        return new AsyncTaskResult(ERROR_ONHAND_NUM);
    }

    private int status;

    /**
     * Stays null unless setMessage is called, because no constructor or factory sets it.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
