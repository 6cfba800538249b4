// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what this app calls.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP client over the JDK's HttpURLConnection. An answer outside 2xx fails with an
 * {@link HttpException} whose message is the reason phrase (such as "Unauthorized").
 */
public class HttpUtils {

    /**
     * A cached pool starts a new thread whenever no idle one is free, with no upper limit, whereas
     * xUtils runs requests on a pool of bounded size that configRequestThreadPoolSize can change.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "xutils-http");
        thread.setDaemon(true);
        return thread;
    });

    private final int timeout;
    private final String userAgent;

    /**
     * @param connTimeout connect and read time-out in milliseconds
     */
    public HttpUtils(int connTimeout, String userAgent) {
        this.timeout = connTimeout;
        this.userAgent = userAgent;
    }

    // This client keeps no response cache, so every call goes to the network whatever the three
    // cache settings say; the app sets them all to 0, which is that behaviour.
    public HttpUtils configHttpCacheSize(int httpCacheSize) {
        return this;
    }

    public HttpUtils configDefaultHttpCacheExpiry(long defaultExpiry) {
        return this;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        return this;
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    /**
     * Answers the body as a String.
     */
    @SuppressWarnings("unchecked")
    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        return start(new HttpHandler<T>(() -> (T) sendSync(method, url, params).readString(), callBack));
    }

    public ResponseStream sendSync(HttpMethod method, String url) throws HttpException {
        return sendSync(method, url, null);
    }

    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
        try {
            return new ResponseStream(connect(method, url, params).getInputStream());
        } catch (IOException e) {
            throw new HttpException(e.toString(), e);
        }
    }

    public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
            RequestCallBack<File> callback) {
        return download(method, url, target, params, false, false, callback);
    }

    public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
            boolean autoResume, RequestCallBack<File> callback) {
        return download(method, url, target, params, autoResume, false, callback);
    }

    /**
     * Saves the body to target. autoResume asks only for the bytes target lacks and appends them
     * when the server answers 206; autoRename saves under the file name of Content-Disposition.
     */
    public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
            boolean autoResume, boolean autoRename, RequestCallBack<File> callback) {
        return start(new HttpHandler<File>(() -> {
            RequestParams requestParams = params == null ? new RequestParams() : params;
            File file = new File(target);
            if (autoResume && file.length() > 0) {
                requestParams.setHeader("Range", "bytes=" + file.length() + "-");
            }
            HttpURLConnection conn = connect(method, url, requestParams);
            boolean append = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            String disposition = conn.getHeaderField("Content-Disposition");
            int at = disposition == null ? -1 : disposition.indexOf("filename=");
            if (autoRename && at >= 0) {
                file = new File(file.getAbsoluteFile().getParentFile(), disposition.substring(at + 9).replace("\"", "").trim());
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                in.transferTo(out);
            }
            return file;
        }, callback));
    }

    public HttpHandler<File> download(String url, String target, RequestParams params, RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, params, false, false, callback);
    }

    public HttpHandler<File> download(String url, String target, RequestParams params, boolean autoResume,
            RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, params, autoResume, false, callback);
    }

    public HttpHandler<File> download(String url, String target, RequestParams params, boolean autoResume,
            boolean autoRename, RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, params, autoResume, autoRename, callback);
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, null, false, false, callback);
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, null, autoResume, false, callback);
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, null, autoResume, autoRename, callback);
    }

    /**
     * The handler is handed back only as a reference: unlike xUtils, it has no cancel, and the
     * callback never gets onStart or onLoading progress calls, only onSuccess or onFailure.
     */
    private static <T> HttpHandler<T> start(HttpHandler<T> handler) {
        EXECUTOR.execute(handler);
        return handler;
    }

    private HttpURLConnection connect(HttpMethod method, String url, RequestParams params) throws HttpException {
        try {
            HttpURLConnection conn = (params == null ? new RequestParams() : params).open(method, url, timeout, userAgent);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                String reason = conn.getResponseMessage();
                conn.disconnect();
                // Only the reason phrase survives. The status code is dropped, whereas xUtils's
                // HttpException also carries it as its exception code.
                throw new HttpException(reason, null);
            }
            return conn;
        } catch (IOException e) {
            throw new HttpException(e.toString(), e);
        }
    }
}
