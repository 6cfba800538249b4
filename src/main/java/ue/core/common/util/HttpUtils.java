package ue.core.common.util;

import android.content.Context;
import android.os.Build;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

import ue.core.common.vo.Message;

/**
 * HTTP related utilities.
 * 
 */
public final class HttpUtils {

	/**
	 * Name of header variable to be used to send authorization information.
	 */
	public static final String AUTHORIZATION_HEADER = "Authorization";

	/**
	 * Value to be used as first part of authorization header when sending access token to remote server.
	 */
	public static final String AUTHORIZATION_HEADER_BEARER = "Bearer ";

	/**
	 * {@code HTTP} client with a time-out of 15 seconds.
	 */
	private static com.lidroid.xutils.HttpUtils shortTimeoutClient;

	/**
	 * {@code HTTP} client with a time-out of 90 seconds.
	 */
	private static com.lidroid.xutils.HttpUtils longTimeoutClient;

	private static final String TAG = HttpUtils.class.getSimpleName();

	/**
	 * Returns the same RequestParams it was given, or a new one when given null, so callers must
	 * use the returned value. A null Accept or a null access token means that header is left out.
	 */
	private static RequestParams addRequestHeaders(Context context, RequestParams requestParams, String acceptHeader) {

		if (requestParams == null) {
			requestParams = new RequestParams();
		}

		// Sets needed HTTP headers to the HTTP call.
		if (acceptHeader != null) {
			requestParams.setHeader("Accept", acceptHeader);
		}

		String accessToken = PrincipalUtils.getAccessToken(context);
		if (accessToken != null) {
			// With a token "abc" the header value is "Bearer abc"; the space comes from
			// AUTHORIZATION_HEADER_BEARER.
			requestParams.setHeader(AUTHORIZATION_HEADER, AUTHORIZATION_HEADER_BEARER + accessToken);
		}

		return requestParams;

	}

	/**
	 * Returns null when the response is null, when reading the body fails, or when the body is
	 * empty or cannot be parsed into a Message. Callers cannot tell these cases apart.
	 */
	private static Message readMessage(ResponseStream response) {
		String content = null;
		Message message = null;

		if (response != null) {
			try {
				content = response.readString();
			} catch (IOException e) {
				if (LogUtils.IS_ENABLED) {
					com.lidroid.xutils.util.LogUtils.w(TAG, e);
				}
			}

			if (LogUtils.IS_ENABLED) {
				long startTime = System.currentTimeMillis();
				// Parse time is measured only while logging is on. The parse call is repeated in
				// the else branch so both paths behave the same.
				message = JSONUtils.parseMessage(content);
				long endTime = System.currentTimeMillis();
				LogUtils.d(TAG, "Converted content to object, cost time " + (endTime - startTime) + " ms.");
			} else {
				message = JSONUtils.parseMessage(content);
			}
		}

		return message;
	}

	/**
	 * Size and both expiry values are set to zero so no response is kept and every call goes to
	 * the network.
	 */
	private static void disableCache(com.lidroid.xutils.HttpUtils httpUtils) {
		httpUtils.configHttpCacheSize(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configCurrentHttpCacheExpiry(0);
	}

	public static HttpHandler<File> download(
			final HttpRequest.HttpMethod method,
			final String url,
			final String target,
			final RequestParams params,
			final RequestCallBack<File> callBack) {

		// Every client call here needs refresh(Context) to have run first. Until then both clients
		// are null and this throws NullPointerException.
		return shortTimeoutClient.download(method, url, target, params, callBack);

	}

	public static HttpHandler<File> download(
			final HttpRequest.HttpMethod method,
			final String url,
			final String target,
			final RequestParams params,
			final boolean autoResume,
			final RequestCallBack<File> requestCallBack) {

		return shortTimeoutClient.download(method, url, target, params, autoResume, requestCallBack);

	}

	public static HttpHandler<File> download(
			final HttpRequest.HttpMethod method,
			final String url,
			final String target,
			final RequestParams params,
			final boolean autoResume,
			final boolean autoRename,
			final RequestCallBack<File> requestCallBack) {

		return shortTimeoutClient.download(method, url, target, params, autoResume, autoRename, requestCallBack);

	}

	public static HttpHandler<File> download(
			final String url,
			final String target,
			final RequestParams params,
			final RequestCallBack<File> callBack) {

		return shortTimeoutClient.download(url, target, params, callBack);

	}

	public static HttpHandler<File> download(
			final String url,
			final String target,
			final RequestParams params,
			final boolean autoResume,
			final RequestCallBack<File> requestCallBack) {

		return shortTimeoutClient.download(url, target, params, autoResume, requestCallBack);

	}

	public static HttpHandler<File> download(
			final String url,
			final String target,
			final RequestParams params,
			final boolean autoResume,
			final boolean autoRename,
			final RequestCallBack<File> requestCallBack) {

		return shortTimeoutClient.download(url, target, params, autoResume, autoRename, requestCallBack);

	}

	public static HttpHandler<File> download(final String url, final String target, final RequestCallBack<File> callBack) {
		return shortTimeoutClient.download(url, target, callBack);
	}

	public static HttpHandler<File> download(
			final String url,
			final String target,
			final boolean autoResume,
			final RequestCallBack<File> callBack) {

		return shortTimeoutClient.download(url, target, autoResume, callBack);

	}

	public static HttpHandler<File> download(
			final String url,
			final String target,
			final boolean autoResume,
			final boolean autoRename,
			final RequestCallBack<File> callBack) {

		return shortTimeoutClient.download(url, target, autoResume, autoRename, callBack);

	}

	public static String getUserAgent(Context context) {
		// Example with version code 12 and name "1.2" on API 19: "YKX/12/1.2 (Maker; Model;
		// Android/4.4; API/19; IMEI/...)". The first two placeholders depend on the %d and %s
		// types matching their arguments.
		return String.format(
				"YKX/%d/%s (%s; %s; Android/%s; API/%d; IMEI/%s)",
				ContextUtils.getVersionCode(context),
				ContextUtils.getVersionName(context),
				Build.MANUFACTURER,
				Build.MODEL,
				Build.VERSION.RELEASE,
				Build.VERSION.SDK_INT,
				ContextUtils.getImei(context));
	}

	/**
	 * True only when the wrapped cause's message is exactly "Unauthorized". A null exception or a
	 * null cause gives false.
	 */
	public static boolean isUnauthenticatedHttpException(HttpException e) {
		return e != null && e.getCause() != null && "Unauthorized".equals(e.getCause().getMessage());
	}

	/**
	 * Rebuilds both clients with the current user agent: 15000 ms for short calls and 90000 ms for
	 * the "ForSync" call. Call it again after anything in the user agent changes, because the old
	 * clients keep the old value.
	 */
	public static void refresh(Context context) {
		final String userAgent = getUserAgent(context);
		shortTimeoutClient = new com.lidroid.xutils.HttpUtils(15000, userAgent);
		disableCache(shortTimeoutClient);

		longTimeoutClient = new com.lidroid.xutils.HttpUtils(90000, userAgent);
		disableCache(longTimeoutClient);
	}

	public static <T> HttpHandler<T> send(
			Context context,
			HttpRequest.HttpMethod httpMethod,
			String url,
			String acceptHeader,
			RequestCallBack<T> callBack) {
		RequestParams params = addRequestHeaders(context, null, acceptHeader);
		return shortTimeoutClient.send(httpMethod, url, params, callBack);
	}
	
	public static <T> HttpHandler<T> send(
			Context context,
			HttpRequest.HttpMethod httpMethod,
			String url,
			String acceptHeader,
			RequestParams params,
			RequestCallBack<T> callBack) {
		params = addRequestHeaders(context, params, acceptHeader);
		return shortTimeoutClient.send(httpMethod, url, params, callBack);
	}

	/**
	 * Sends no Accept or Authorization header, unlike the Context overloads.
	 */
	@Deprecated
	public static <T> HttpHandler<T> send(HttpRequest.HttpMethod httpMethod, String url, RequestCallBack<T> callBack) {
		return shortTimeoutClient.send(httpMethod, url, callBack);
	}

	@Deprecated
	public static <T> HttpHandler<T> send(
			HttpRequest.HttpMethod httpMethod,
			String url,
			RequestParams params,
			RequestCallBack<T> callBack) {

		return shortTimeoutClient.send(httpMethod, url, params, callBack);

	}

	/**
	 * Wraps the library exception in org.apache.http.HttpException and keeps it as the cause,
	 * which isUnauthenticatedHttpException relies on.
	 */
	public static ResponseStream sendSync(HttpRequest.HttpMethod httpMethod, String url) throws HttpException {
		try {
			return shortTimeoutClient.sendSync(httpMethod, url);
		} catch (com.lidroid.xutils.exception.HttpException e) {
			throw new HttpException("Encountered a network error.", e);
		}
	}

	public static ResponseStream sendSync(HttpRequest.HttpMethod httpMethod, String url, RequestParams params)
			throws HttpException {
		try {
			return shortTimeoutClient.sendSync(httpMethod, url, params);
		} catch (com.lidroid.xutils.exception.HttpException e) {
			throw new HttpException("Encountered a network error.", e);
		}
	}

	/**
	 * Sends an {@code HTTP} request to remote server, with specified request method, request {@code URL} and accept HTTP header. Reads returned {@code JSON}
	 * stream as message to return.
	 * 
	 * @param context
	 *            {@link Context} object corresponding to the caller's context.
	 * @param httpMethod
	 *            Request method.
	 * @param url
	 *            Request {@code URL}.
	 * @param acceptHeader
	 *            Accept {@code HTTP} header.
	 * @throws org.apache.http.HttpException
	 *             Raised when unable to complete the {@code HTTP} call.
	 */
	public static Message sendSyncReturnMessage(
			Context context,
			HttpRequest.HttpMethod httpMethod,
			String url,
			String acceptHeader) throws HttpException {
		RequestParams requestParams = addRequestHeaders(context, null, acceptHeader);
		ResponseStream response = null;

		try {
			response = shortTimeoutClient.sendSync(httpMethod, url, requestParams);
		} catch (com.lidroid.xutils.exception.HttpException e) {
			throw new HttpException("Encountered a network error.", e);
		}

		// May return null even when the request succeeded; see readMessage.
		return readMessage(response);
	}

	/**
	 * Sends an {@code HTTP} request to remote server, with specified request method, request {@code URL}, accept {@code HTTP} header and request parameters.
	 * Reads returned {@code JSON} stream as message to return.
	 * 
	 * @param context
	 *            {@link Context} object corresponding to the caller's context.
	 * @param httpMethod
	 *            Request method.
	 * @param url
	 *            Request {@code URL}.
	 * @param acceptHeader
	 *            Accept {@code HTTP} header.
	 * @param requestParams
	 *            Request parameters.
	 * @return Message object returned from remote server.
	 * @throws org.apache.http.HttpException
	 *             Raised when unable to complete the {@code HTTP} call.
	 */
	public static Message sendSyncReturnMessage(
			Context context,
			HttpRequest.HttpMethod httpMethod,
			String url,
			String acceptHeader,
			RequestParams requestParams) throws HttpException {
		requestParams = addRequestHeaders(context, requestParams, acceptHeader);
		ResponseStream response;

		try {
			response = shortTimeoutClient.sendSync(httpMethod, url, requestParams);
		} catch (com.lidroid.xutils.exception.HttpException e) {
			throw new HttpException("Encountered a network error.", e);
		}

		return readMessage(response);
	}

	/**
	 * Sends an {@code HTTP} request to remote server, with specified request method, request {@code URL}, accept {@code HTTP} header and request parameters.
	 * Reads returned {@code JSON} stream as message to return. With a long time-out period as 90 seconds.
	 * 
	 * @param context
	 *            {@link Context} object corresponding to the caller's context.
	 * @param method
	 *            Request method.
	 * @param url
	 *            Request {@code URL}.
	 * @param acceptHeader
	 *            Accept {@code HTTP} header.
	 * @param requestParams
	 *            Request parameters.
	 * @return Message object returned from remote server.
	 * @throws org.apache.http.HttpException
	 *             Raised when unable to complete the {@code HTTP} call.
	 */
	public static Message sendSyncReturnMessageForSync(
			Context context,
			HttpRequest.HttpMethod method,
			String url,
			String acceptHeader,
			RequestParams requestParams) throws HttpException {
		// Same as sendSyncReturnMessage, but it uses the 90-second client.
		requestParams = addRequestHeaders(context, requestParams, acceptHeader);
		ResponseStream response;

		try {
			if (LogUtils.IS_ENABLED) {
				final long start = System.currentTimeMillis();
				response = longTimeoutClient.sendSync(method, url, requestParams);
				final long end = System.currentTimeMillis();
				LogUtils.d(TAG, "Responsed from remote http server, cost time " + (end - start) + " ms.");
			} else {
				response = longTimeoutClient.sendSync(method, url, requestParams);
			}
		} catch (com.lidroid.xutils.exception.HttpException e) {
			throw new HttpException("Encountered a network error.", e);
		}

		return readMessage(response);
	}
}
