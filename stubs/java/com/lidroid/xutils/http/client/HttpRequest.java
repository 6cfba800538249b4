// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what this app calls.
package com.lidroid.xutils.http.client;

/**
 * Holds the request methods the app uses; the request itself is made by {@link com.lidroid.xutils.HttpUtils}.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
