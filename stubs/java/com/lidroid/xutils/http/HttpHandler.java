// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what this app calls.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.concurrent.Callable;

/**
 * One asynchronous call: run on a background thread, it makes the call and hands the outcome to
 * its callback on the main thread.
 */
public class HttpHandler<T> implements Runnable {

    private final Callable<T> call;
    private final RequestCallBack<T> callBack;

    public HttpHandler(Callable<T> call, RequestCallBack<T> callBack) {
        this.call = call;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        try {
            final T result = call.call();
            mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<T>(result)));
        } catch (Exception e) {
            final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e.toString(), e);
            mainHandler.post(() -> callBack.onFailure(error, error.getMessage()));
        }
    }
}
