/*
 * Reads and writes borrow-in/out documents (领借退) over HTTP with the borrowing-v1 media type.
 * Requests run synchronously through HttpUtils or the inherited queryList. Each response Message
 * goes to the inherited parseMessage, and its returned data string is parsed into entities with
 * JSONUtils. Most operations forward the caller's type as a query parameter.
 * getFieldFilterParameters supplies selectable filter options: dates and status come from fixed
 * static lists, while operator options come from a live query through an EnterpriseUserDao that is
 * created lazily on first use.
 */
package ue.core.biz.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.BorrowInOut;
import ue.core.biz.entity.BorrowInOutDtl;
import ue.core.biz.vo.BorrowInOutDtlVo;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.vo.Message;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 领借退Dao类
 *
 */
public final class BorrowInOutDao extends BaseDao {
	
	/** 退库字段过滤参数名称列表 */
	public static final List<String> borrowInFieldFilterParameterNames = Arrays.asList("in_date", "operator", "status");
	/** 业务员退库字段过滤参数名称列表 */
	public static final List<String> borrowInFieldFilterParameterNamesForSaleman = Arrays.asList("in_date", "status");
	/** 领用字段过滤参数名称列表 */
	public static final List<String> borrowOutFieldFilterParameterNames = Arrays.asList("out_date", "operator", "status");
	/** 业务员领用字段过滤参数名称列表 */
	public static final List<String> borrowOutFieldFilterParameterNamesForSaleman = Arrays.asList("out_date", "status");
	
	/** 领用日期字段过滤参数值列表 */
	private static final List<FieldFilterParameter> outDateFilterParameters = Arrays.asList(new FieldFilterParameter(
		"out_date", "begin_date", null, FieldFilter.ge("out_date", 0)), new FieldFilterParameter(
		"out_date", "end_date", null, FieldFilter.le("out_date", 0)));
	/** 退库日期字段过滤参数值列表 */
	private static final List<FieldFilterParameter> inDateFilterParameters = Arrays.asList(new FieldFilterParameter("in_date",
		"begin_date", null, FieldFilter.ge("in_date", 0)), new FieldFilterParameter("in_date", "end_date",
		null, FieldFilter.le("in_date", 0)));
	/** 状态字段过滤参数值列表 */
	private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(new FieldFilterParameter("status",
		"borrow_status_created", null, FieldFilter.eq("status", BorrowInOut.Status.created)),
			new FieldFilterParameter("status", "borrow_status_finished", null, FieldFilter.eq("status", BorrowInOut.Status.finished)));
	
	/** 企业用户表Dao */
	private EnterpriseUserDao enterpriseUserDao;
	
	/**
	 * 获取企业用户表Dao
	 * @return 企业用户表Dao
	 */
	private EnterpriseUserDao getEnterpriseUserDao() {
		// Created on first call from the inherited context and cached in the field, so an instance
		// that never builds operator filters never creates one.
		if (enterpriseUserDao == null)
			enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
		return enterpriseUserDao;
	}
	
	/**
	 * 确认领借退
	 * @param id 领借退ID
	 * @param type 领借退类型
	 * @throws DbException 数据库操作异常抛出此异常
	 * @throws HttpException Http访问异常抛出此异常
	 * @throws UpdateDirtyDataException 更新脏数据异常抛出此异常
	 */
	public void confirm(String id, String type) throws DbException, HttpException, UpdateDirtyDataException {
		// The ID is checked through the inherited checkStringNotEmpty with the given message
		// before any URI is built or request sent.
		checkStringNotEmpty(id, "ID is empty.");
		
		// The ID is inserted verbatim into the path under /confirm/, without URL-encoding; for
		// example, id "B01" gives .../borrowing/confirm/B01.
		String uri = String.format("https://api.example:443/app/borrowing/confirm/%s", id);
		RequestParams params = new RequestParams();
		// type travels in the query string even on this PUT, so it appears in the URL rather than
		// in the body.
		params.addQueryStringParameter("type", type);
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.PUT, uri,
			"application/vnd.ykx.borrowing-v1+json", params);
		// The returned data is discarded; only what parseMessage does with the message matters
		// here.
		parseMessage(message);
	}
	
	/**
	 * 删除领借退
	 * @param id 领借退ID
	 * @param type 领借退类型
	 * @throws DbException 数据库操作异常抛出此异常
	 * @throws HttpException Http访问异常抛出此异常
	 * @throws UpdateDirtyDataException 删除脏数据异常抛出此异常
	 */
	public void deleteBorrow(String id, String type) throws DbException, HttpException, UpdateDirtyDataException {
		checkStringNotEmpty(id, "ID is empty.");
		
		// This is the same URI as find; only the DELETE method distinguishes removal from
		// retrieval, so changing the method changes the operation.
		String uri = String.format("https://api.example:443/app/borrowing/%s", id);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", type);
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.DELETE, uri,
			"application/vnd.ykx.borrowing-v1+json", params);
		parseMessage(message);
	}
	
	/**
	 * 根据领借退ID查找领借退
	 * @param id 领借退ID
	 * @param type 领借退类型
	 * @return 领借退
	 * @throws DbException 数据库操作异常抛出此异常
	 * @throws HttpException Http访问异常抛出此异常
	 */
	public BorrowInOut find(String id, String type) throws DbException, HttpException {
		checkStringNotEmpty(id, "ID is empty.");
		
		String uri = String.format("https://api.example:443/app/borrowing/%s", id);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", type);
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.GET, uri, "application/vnd.ykx.borrowing-v1+json",
			params);
		// parseMessage yields the payload string, which JSONUtils then maps onto a single
		// BorrowInOut.
		String data = parseMessage(message);
		
		return JSONUtils.parseObject(data, BorrowInOut.class);
	}
	
	/**
	 * 根据领借退ID查找领借退明细虚拟列表
	 * @param id 领借退ID
	 * @param type 领借退类型
	 * @return 领借退明细虚拟列表
	 * @throws DbException 数据库操作异常抛出此异常
	 * @throws HttpException Http访问异常抛出此异常
	 */
	public List<BorrowInOutDtlVo> findBorrowInOutDtlList(String id, String type) throws DbException, HttpException {
		checkStringNotEmpty(id, "ID is empty.");
		
		// Details live under the /dtl sub-resource of the same ID; for example, id "B01" gives
		// .../borrowing/B01/dtl.
		String uri = String.format("https://api.example:443/app/borrowing/%s/dtl", id);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", type);
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.GET, uri, "application/vnd.ykx.borrowing-v1+json",
			params);
		String data = parseMessage(message);
		
		// The payload is parsed as an array, one BorrowInOutDtlVo per detail line.
		return JSONUtils.parseArray(data, BorrowInOutDtlVo.class);
	}
	
	/**
	 * 根据查询信息查找退库明细（虚拟）列表
	 * @param fieldFilters 字段过滤条件数组
	 * @param fieldOrders 字段排序数组
	 * @param pageable 分页信息
	 * @throws DbException 数据库操作异常抛出此异常
	 * @throws HttpException Http访问异常抛出此异常
	 */
	public List<BorrowInOutDtlVo> findBorrowInPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
		throws DbException, HttpException {
		// Unlike the other queries, no type parameter is sent; the borrow_in_dtl path alone fixes
		// the scope, and filters, orders and paging go to the inherited queryList.
		return queryList("https://api.example:443/app/borrowing/borrow_in_dtl",
			"application/vnd.ykx.borrowing-v1+json", fieldFilters, fieldOrders, pageable, BorrowInOutDtlVo.class);
	}
	
	/**
	 * 根据查询信息查找领借退列表
	 * @param type 领借退类型
	 * @param fieldFilters 字段过滤条件数组
	 * @param fieldOrders 字段排序数组
	 * @param pageable 分页信息
	 * @return 领借退列表
	 * @throws DbException 数据库操作异常抛出此异常
	 * @throws HttpException Http访问异常抛出此异常
	 */
	public List<BorrowInOut> findPage(String type, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
		throws DbException, HttpException {
		// Parameters are built by hand rather than through queryList, because type must be sent
		// alongside the query arguments.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", type);
		// Null or empty filter and order arrays are omitted entirely; non-empty ones are sent as
		// JSON strings in the query string.
		if (ArrayUtils.isNotEmpty(fieldFilters))
			params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
		if (ArrayUtils.isNotEmpty(fieldOrders))
			params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
		// Paging is optional: a null pageable sends neither page nor rows, while page 2 with 20
		// rows adds page=2 and rows=20.
		if (pageable != null) {
			params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
			params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
		}
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.GET, "https://api.example:443/app/borrowing",
			"application/vnd.ykx.borrowing-v1+json", params);
		String data = parseMessage(message);
		
		// Each array element becomes a BorrowInOut header; its detail lines must be fetched
		// separately with findBorrowInOutDtlList.
		return JSONUtils.parseArray(data, BorrowInOut.class);
	}
	
	/**
	 * 根据字段名称获取字段过滤参数值列表
	 * @param fieldName 字段名称
	 * @return 字段过滤参数列表
	 * @throws DbException 数据库操作异常抛出此异常
	 * @throws HttpException Http访问异常抛出此异常
	 */
	public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {
		List<FieldFilterParameter> fieldFilterParameters;
		// fieldName must be non-null, because a switch on a null String throws
		// NullPointerException; unrecognised names fall through to default.
		switch (fieldName) {
			case "in_date":
				// The shared static list is returned as is; it comes from Arrays.asList, so
				// callers cannot add or remove entries, and any change to its elements affects
				// every later call.
				fieldFilterParameters = inDateFilterParameters;
				break;
			case "out_date":
				fieldFilterParameters = outDateFilterParameters;
				break;
			case "operator":
				// Operator options are rebuilt on every call from a live query of enterprise
				// users, using the shared incumbency filters and name ordering with no paging.
				List<EnterpriseUserVo> enterpriseUserVos = getEnterpriseUserDao().findPage(
					EnterpriseUserDao.incumbencyFilters, EnterpriseUserDao.nameAscOrders, null);
				// Each user yields one option, labelled with the user name and filtering operator
				// by the user ID; two users give two options, and a null or empty result falls
				// through to the empty list.
				if (CollectionUtils.isNotEmpty(enterpriseUserVos)) {
					fieldFilterParameters = new ArrayList<FieldFilterParameter>(enterpriseUserVos.size());
					for (EnterpriseUserVo enterpriseUserVo : enterpriseUserVos)
						fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, enterpriseUserVo.getName(), FieldFilter
							.eq("operator", enterpriseUserVo.getId())));
				} else
					fieldFilterParameters = null;
				break;
			case "status":
				fieldFilterParameters = statusFilterParameters;
				break;
			default:
				fieldFilterParameters = null;
		}
		// A null from any branch becomes an immutable empty list, so callers never receive null.
		if (fieldFilterParameters == null)
			fieldFilterParameters = Collections.emptyList();
		return fieldFilterParameters;
	}
	
	/**
	 * 保存领借退
	 * @param type 领借退类型
	 * @param borrowInOut 领借退
	 * @param borrowInOutDtlVos 领借退明细（虚拟）列表
	 * @throws AlreadyExistsException 已存在数据异常抛出此异常
	 * @throws DbException 数据库操作异常抛出此异常
	 * @throws HttpException Http访问异常抛出此异常
	 */
	public void save(String type, BorrowInOut borrowInOut, List<? extends BorrowInOutDtlVo> borrowInOutDtlVos)
		throws AlreadyExistsException, DbException, HttpException {
		// The header and at least one detail are checked before anything is modified or sent.
		checkNotNull(borrowInOut, "BorrowInOut is empty.");
		checkCollectionNotEmpty(borrowInOutDtlVos, "BorrowInOut details are empty.");
		
		// These steps change the caller's header in place: the remark goes through
		// TypeUtils.toNullIfEmpty and enterprise is set to null, and both changes stay visible
		// after the call returns.
		borrowInOut.setRemark(TypeUtils.toNullIfEmpty(borrowInOut.getRemark()));
		borrowInOut.setEnterprise(null);
		// Each detail gets the same remark and enterprise treatment as the header; the loop walks
		// the list as BorrowInOutDtl, the supertype of its element type.
		if (borrowInOutDtlVos != null && !borrowInOutDtlVos.isEmpty())
			for (BorrowInOutDtl borrowInOutDtl : borrowInOutDtlVos) {
				borrowInOutDtl.setRemark(TypeUtils.toNullIfEmpty(borrowInOutDtl.getRemark()));
				borrowInOutDtl.setEnterprise(null);
			}
		
		// type goes in the query string, while the header and detail JSON go as the body
		// parameters borrowJson and borrowDtlsJson.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", type);
		String borrowJson = JSONUtils.toJSONString(borrowInOut);
		String borrowDtlsJson = JSONUtils.toJSONString(borrowInOutDtlVos);
		params.addBodyParameter("borrowJson", borrowJson);
		params.addBodyParameter("borrowDtlsJson", borrowDtlsJson);
		// The request is posted to the collection root, and the returned data is discarded.
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.POST, "https://api.example:443/app/borrowing",
			"application/vnd.ykx.borrowing-v1+json", params);
		parseMessage(message);
	}
	
	/**
	 * 更新领借退
	 * @param type 领借退类型
	 * @param borrowInOut 领借退
	 * @param borrowInOutDtlVos 领借退明细（虚拟）列表
	 * @throws AlreadyExistsException 已存在数据异常抛出此异常
	 * @throws DbException 数据库操作异常抛出此异常
	 * @throws HttpException Http访问异常抛出此异常
	 * @throws UpdateDirtyDataException 更新脏数据异常抛出此异常
	 */
	public void update(String type, BorrowInOut borrowInOut, List<? extends BorrowInOutDtlVo> borrowInOutDtlVos)
		throws AlreadyExistsException, DbException, HttpException, UpdateDirtyDataException {
		checkNotNull(borrowInOut, "BorrowInOut is empty.");
		// An ID is also required here, because it forms the update URI.
		checkNotNull(borrowInOut.getId(), "BorrowInOut Id is empty.");
		checkCollectionNotEmpty(borrowInOutDtlVos, "BorrowInOut details are empty.");
		
		borrowInOut.setRemark(TypeUtils.toNullIfEmpty(borrowInOut.getRemark()));
		borrowInOut.setEnterprise(null);
		if (borrowInOutDtlVos != null && !borrowInOutDtlVos.isEmpty())
			for (BorrowInOutDtl borrowInOutDtl : borrowInOutDtlVos) {
				borrowInOutDtl.setRemark(TypeUtils.toNullIfEmpty(borrowInOutDtl.getRemark()));
				borrowInOutDtl.setEnterprise(null);
			}
		
		// Update targets the ID path and still uses POST rather than PUT; the body layout matches
		// save.
		String uri = String.format("https://api.example:443/app/borrowing/%s", borrowInOut.getId());
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", type);
		String borrowJson = JSONUtils.toJSONString(borrowInOut);
		String borrowDtlsJson = JSONUtils.toJSONString(borrowInOutDtlVos);
		params.addBodyParameter("borrowJson", borrowJson);
		params.addBodyParameter("borrowDtlsJson", borrowDtlsJson);
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.POST, uri,
			"application/vnd.ykx.borrowing-v1+json", params);
		parseMessage(message);
	}
	
}
