/*
 * Base class for data access objects that reach both a remote server over HTTP and a local SQLite
 * database. Each HTTP helper builds its request, often with a JSON body or JSON-encoded query
 * parameters, and sends it synchronously through HttpUtils. It then passes the returned Message to
 * parseMessage, which either yields the content string or throws an exception chosen by the
 * status. The SQLite helpers and endTransaction turn RuntimeException into DbException, so callers
 * deal with one checked type. The check helpers throw DbException or OutOfRangeException carrying
 * the first message given.
 */
package ue.core.common.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.apache.http.entity.StringEntity;

import ue.core.common.constant.CommonAttributes;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.entity.BaseEntity;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.vo.Message;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.DeleteReferencedDataException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.OutOfRangeException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * Dao基类。
 */
public abstract class BaseDao {

	protected static final String TAG = BaseDao.class.getSimpleName();

	/**
	 * SQL fragment starting at " set", so it must follow an "update <table>" clause; its two
	 * placeholders bind the edit date first and then the id.
	 */
	private static final String markDeletedSql = " set is_deleted = " + CommonAttributes.TRUE + ", edit_date = ?, "
			+ "is_pushed = " + CommonAttributes.FALSE + " where id = ?";

	/**
	 * Stays null until setContext is called; every HTTP helper passes it to HttpUtils, so
	 * setContext must come before any request.
	 */
	protected Context context;

	/**
	 * Null or empty filter and order arrays are left out of the query string, as is paging when
	 * pageable is null; the result is the raw content returned by parseMessage.
	 */
	private String queryContent(String url, String tag, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,
			Pageable pageable) throws DbException, HttpException {
		RequestParams requestParams = new RequestParams();
		if (ArrayUtils.isNotEmpty(fieldFilters)) {
			requestParams.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
		}
		if (ArrayUtils.isNotEmpty(fieldOrders)) {
			requestParams.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
		}
		if (pageable != null) {
			requestParams.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
			requestParams.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
		}
		return parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, tag,
				requestParams));
	}

	/**
	 * Ending the transaction is wrapped so a runtime failure surfaces as the checked DbException.
	 */
	protected static void endTransaction(final SQLiteDatabase db) throws DbException {
		try {
			SQLiteOpenHelper.endTransaction(db);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/**
	 * urlTemplate needs one %s placeholder for the id, so "/items/%s" with id "7" becomes
	 * "/items/7"; the response content is parsed as a JSON object of clazz.
	 */
	protected <T> T getObject(String urlTemplate, String tag, String id, final Class<T> clazz) throws DbException,
			HttpException {
		String url = String.format(urlTemplate, id);
		return JSONUtils.parseObject(
				parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, tag)), clazz);
	}

	/**
	 * Maps the server response status to the content or the matching exception.
	 */
	protected String parseMessage(Message message) throws DbException, UpdateDirtyDataException {
		// A null message means no usable response arrived, so it is reported as a general
		// DbException.
		if (message == null) {
			throw new DbException("Result from server is not correct.");
		}
		String content = message.getContent();
		// Only SUCCESS returns the content; each known failure status throws its own exception
		// with the server content as the message, and any other status falls to DbException.
		switch (message.getStatus()) {
			case Message.SUCCESS:
				if (LogUtils.IS_ENABLED) {
					LogUtils.d(TAG, "Responsed content from server is " + content + ".");
				}
				break;
			case Message.UPDATE_DIRTY_DATA:
				throw new UpdateDirtyDataException(content);
			case Message.DELETE_REFERENCED_DATA:
				throw new DeleteReferencedDataException(null, content);
			case Message.ALREADY_EXISTS:
				throw new AlreadyExistsException(null, content);
			case Message.ON_HAND_NUM:
				throw new OnhandNumException(content);
			default:
				throw new DbException(content);
		}
		return content;
	}

	protected <T> List<T> queryList(String url, String tag, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,
			Pageable pageable, final Class<T> clazz) throws DbException, HttpException {
		// Expects the content to be a JSON array.
		return JSONUtils.parseArray(queryContent(url, tag, fieldFilters, fieldOrders, pageable), clazz);
	}

	protected <T> T queryObject(String url, String tag, FieldFilter[] fieldFilters,
			FieldOrder[] fieldOrders, Pageable pageable, final Class<T> clazz) throws DbException, HttpException {
		// Expects the content to be a single JSON object.
		return JSONUtils.parseObject(queryContent(url, tag, fieldFilters, fieldOrders, pageable), clazz);
	}

	/**
	 * 对象是否为null的检查。
	 * 
	 * @param object
	 *            被检查的对象
	 * @param messages
	 *            错误信息
	 * @throws DbException
	 */
	protected void checkNotNull(Object object, String... messages) throws DbException {
		if (object == null) {
			throwDbException(messages);
		}
	}

	/**
	 * The server's response content is taken as the new id; empty content leaves the entity's id
	 * untouched.
	 */
	protected void postEntity(String url, String tag, BaseEntity entity) throws DbException, HttpException {
		RequestParams requestParams = new RequestParams();
		String body = JSONUtils.toJSONString(entity);
		try {
			requestParams.setBodyEntity(new StringEntity(body, "UTF-8"));
		} catch (UnsupportedCharsetException e) {
			// Never happen.
		}
		String id = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, url, tag,
				requestParams));
		if (StringUtils.isNotEmpty(id)) {
			entity.setId(id);
		}
	}

	protected void putEntity(String urlTemplate, String tag, BaseEntity entity) throws DbException, HttpException {
		// The entity must already have an id, because it fills the template's placeholder.
		String url = String.format(urlTemplate, entity.getId());
		RequestParams requestParams = new RequestParams();
		String body = JSONUtils.toJSONString(entity);
		try {
			requestParams.setBodyEntity(new StringEntity(body, "UTF-8"));
		} catch (UnsupportedCharsetException e) {
			// Never happen.
		}
		// The returned content is discarded; the call only checks the status, so a failure status
		// throws.
		parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url, tag, requestParams));
	}

	protected void deleteEntity(String urlTemplate, String tag, String id)
			throws DbException, HttpException {
		// The id fills the template's one placeholder, as in getObject.
		String url = String.format(urlTemplate, id);
		parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.DELETE, url, tag));
	}

	protected void checkNumberRange(final BigDecimal value, final String... errorMessages)
			throws OutOfRangeException {
		// A null value passes, and both bounds are inclusive: a value equal to the maximum
		// compares as 0 and is accepted.
		if ((value != null) && ((value.compareTo(CommonAttributes.MAX_NUMBER_VALUE_BIG_DECIMAL) > 0) ||
								(value.compareTo(CommonAttributes.MIN_NUMBER_VALUE_BIG_DECIMAL) < 0))) {
			throwOutOfRangeException(errorMessages);
		}
		return;
	}

	protected void checkCollectionNotEmpty(Collection<?> collection, String... messages)
			throws DbException {
		if (CollectionUtils.isEmpty(collection)) {
			throwDbException(messages);
		}
	}

	protected void checkStringNotBlank(String string, String... messages) throws DbException {
		if (StringUtils.isBlank(string)) {
			throwDbException(messages);
		}
	}

	protected void checkStringNotEmpty(String string, String... messages) throws DbException {
		if (StringUtils.isEmpty(string)) {
			throwDbException(messages);
		}
	}

	/**
	 * Always throws, so the check helpers never return after a failed check; only the first
	 * message is used, and an empty or null array gives an exception without a message.
	 */
	protected void throwDbException(String... messages) throws DbException {
		if (messages != null && messages.length > 0) {
			throw new DbException(messages[0]);
		}
		throw new DbException();
	}

	/**
	 * Works like throwDbException, but throws OutOfRangeException.
	 */
	protected void throwOutOfRangeException(String... messages)
			throws OutOfRangeException {
		if ((messages != null) && (messages.length > 0)) {
			throw new OutOfRangeException(messages[0]);
		}
		throw new OutOfRangeException();
	}

	/**
	 * bindArgs fill the ? placeholders in order, and any runtime failure from the database becomes
	 * DbException.
	 */
	protected void execSQL(String sql, Object... bindArgs) throws DbException {
		try {
			getDb().execSQL(sql, bindArgs);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/**
	 * Closing goes through SQLiteOpenHelper, with runtime failures wrapped in DbException.
	 */
	protected void closeCursor(Cursor cursor) throws DbException {
		try {
			SQLiteOpenHelper.closeCursor(cursor);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/**
	 * Fetches the database from SQLiteOpenHelper on each call rather than keeping a field.
	 */
	protected SQLiteDatabase getDb() throws DbException {
		try {
			return SQLiteOpenHelper.getDb();
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
