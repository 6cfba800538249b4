// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what this app calls.
package com.lidroid.xutils.http;

/**
 * The result of an asynchronous call, handed to {@link com.lidroid.xutils.http.callback.RequestCallBack#onSuccess}.
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
