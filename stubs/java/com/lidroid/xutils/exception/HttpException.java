// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what this app calls.
package com.lidroid.xutils.exception;

/**
 * A failed HTTP call: the message is the reason phrase of a non-2xx answer (such as "Unauthorized"),
 * or the I/O error that stopped the call.
 */
public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
