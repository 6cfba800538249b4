/*
 * Manages stock-check documents (盘点库存) against the check_stock endpoints with the check_stock-v1
 * media type: approve, delete, fetch a header and its detail lines, list pages, save and update.
 * Responses pass through the inherited parseMessage and are parsed with JSONUtils, or go through
 * the inherited getObject, deleteEntity and queryList helpers. getFieldFilterParameters supplies
 * filter choices, using static lists for date and status and live lookups for checker and
 * warehouse. Those lookups go through two DAOs that are created lazily and cached on the instance.
 * No request here carries a type parameter.
 */
package ue.core.biz.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.dao.WarehouseDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.CheckStock;
import ue.core.biz.entity.CheckStockDtl;
import ue.core.biz.vo.CheckStockDtlVo;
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
 * 盘点库存Dao类
 *
 */
public final class CheckStockDao extends BaseDao {
	
	/** 字段过滤参数名称列表 */
	public static final List<String> fieldFilterParameterNames = Arrays.asList("check_date", "warehouse", "checker", "status");
	/** 业务员字段过滤参数名称列表 */
	public static final List<String> fieldFilterParameterNamesForSaleman = Arrays.asList("check_date", "status");
	
	/** 盘点日期字段过滤参数值列表 */
	private static final List<FieldFilterParameter> checkDateFilterParameters = Arrays.asList(new FieldFilterParameter(
		"check_date", "begin_date", null, FieldFilter.ge("check_date", 0)),
		new FieldFilterParameter("check_date", "end_date", null, FieldFilter.le("check_date", 0)));
	/** 状态字段过滤参数值列表 */
	private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(new FieldFilterParameter("status",
		"check_stock_status_created", null, FieldFilter.eq("status", CheckStock.Status.created)), new FieldFilterParameter("status",
		"check_stock_status_finished", null, FieldFilter.eq("status", CheckStock.Status.finished)));
	
	/** 企业用户表Dao */
	private EnterpriseUserDao enterpriseUserDao;
	/** 仓库表Dao */
	private WarehouseDao warehouseDao;
	
	/**
	 * 获取企业用户表Dao
	 * @return 企业用户表Dao
	 */
	private EnterpriseUserDao getEnterpriseUserDao() {
		// Created on first need from the inherited context and reused afterwards; only the checker
		// filter uses it.
		if (enterpriseUserDao == null)
			enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
		return enterpriseUserDao;
	}
	
	/**
	 * 获取仓库表Dao
	 * @return 仓库表Dao
	 */
	private WarehouseDao getWarehouseDao() {
		// Also created lazily and cached; only the warehouse filter uses it.
		if (warehouseDao == null)
			warehouseDao = DaoUtils.getInstance(context, WarehouseDao.class);
		return warehouseDao;
	}
	
	/**
	 * 审核盘点库存
	 * @param id 盘点库存ID
	 * @throws DbException 数据库操作异常抛出此异常
	 * @throws HttpException Http访问异常抛出此异常
	 * @throws UpdateDirtyDataException 更新脏数据异常抛出此异常
	 */
	public void approve(String id) throws DbException, HttpException, UpdateDirtyDataException {
		// The ID is checked before the URI is built.
		checkStringNotEmpty(id, "ID is empty.");
		
		// Approval is a PUT to /approve/{id} with no parameters; for example, id "C01" gives
		// .../check_stock/approve/C01.
		String uri = String.format("https://api.example:443/app/check_stock/approve/%s", id);
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.PUT, uri,
			"application/vnd.ykx.check_stock-v1+json");
		// The returned data is discarded.
		parseMessage(message);
	}
	
	/**
	 * 删除盘点库存
	 * @param id 盘点库存ID
	 * @throws DbException 数据库操作异常抛出此异常
	 * @throws HttpException Http访问异常抛出此异常
	 * @throws UpdateDirtyDataException 更新脏数据异常抛出此异常
	 */
	public void delete(String id) throws DbException, HttpException, UpdateDirtyDataException {
		checkStringNotEmpty(id, "ID is empty.");
		
		// The URI template is passed unformatted, together with the ID, to the inherited
		// deleteEntity.
		deleteEntity("https://api.example:443/app/check_stock/%s", "application/vnd.ykx.check_stock-v1+json", id);
	}
	
	/**
	 * 根据盘点库存ID查找盘点库存
	 * @param id 盘点库存ID
	 * @return 盘点库存
	 * @throws DbException 数据库操作异常抛出此异常
	 * @throws HttpException Http访问异常抛出此异常
	 */
	public CheckStock find(String id) throws DbException, HttpException {
		checkStringNotEmpty(id, "ID is empty.");
		
		// This uses the same template-plus-ID pattern, with the inherited getObject sending the
		// request and mapping the result to CheckStock.
		return getObject("https://api.example:443/app/check_stock/%s", "application/vnd.ykx.check_stock-v1+json", id,
			CheckStock.class);
	}
	
	/**
	 * 根据盘点库存ID查找盘点库存明细（虚拟）列表
	 * @param id 盘点库存ID
	 * @return 盘点库存明细（虚拟）列表
	 * @throws DbException 数据库操作异常抛出此异常
	 * @throws HttpException Http访问异常抛出此异常
	 */
	public List<CheckStockDtlVo> findCheckStockDtlList(String id) throws DbException, HttpException {
		checkStringNotEmpty(id, "ID is empty.");
		
		// Detail lines come from the check_stock_dtl sub-resource of the given ID.
		String uri = String.format("https://api.example:443/app/check_stock/%s/check_stock_dtl", id);
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.GET, uri,
			"application/vnd.ykx.check_stock-v1+json");
		String data = parseMessage(message);
		
		// The payload is parsed as an array, one CheckStockDtlVo per line.
		return JSONUtils.parseArray(data, CheckStockDtlVo.class);
	}
	
	/**
	 * 根据查询信息查找盘点库存列表
	 * @param fieldFilters 字段过滤参数数组
	 * @param fieldOrders 字段排序数组
	 * @param pageable 分页信息
	 * @return 盘点库存列表
	 * @throws DbException 数据库操作异常抛出此异常
	 * @throws HttpException Http访问异常抛出此异常
	 */
	public List<CheckStock> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException,
		HttpException {
		// Filters, orders and paging go unchanged to the inherited queryList.
		return queryList("https://api.example:443/app/check_stock",
			"application/vnd.ykx.check_stock-v1+json", fieldFilters, fieldOrders, pageable, CheckStock.class);
	}
	
	/**
	 * 根据字段名称获取字段过滤参数列表
	 * @param fieldName 字段名称
	 * @return 字段过滤参数列表
	 * @throws DbException 数据库操作异常抛出此异常
	 * @throws HttpException Http访问异常抛出此异常
	 */
	public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {
		List<FieldFilterParameter> fieldFilterParameters;
		// fieldName must be non-null, because a switch on a null String throws
		// NullPointerException; unrecognised names reach default.
		switch (fieldName) {
			case "check_date":
				fieldFilterParameters = checkDateFilterParameters;
				break;
			case "checker":
				// Checker options come from a fresh query of enterprise users on every call, one
				// option per user, labelled with the name and filtering checker by the user ID.
				List<EnterpriseUserVo> enterpriseUserVos = getEnterpriseUserDao().findPage(
					EnterpriseUserDao.incumbencyFilters, EnterpriseUserDao.nameAscOrders, null);
				if (CollectionUtils.isNotEmpty(enterpriseUserVos)) {
					fieldFilterParameters = new ArrayList<FieldFilterParameter>(enterpriseUserVos.size());
					for (EnterpriseUserVo enterpriseUserVo : enterpriseUserVos)
						fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, enterpriseUserVo.getName(), FieldFilter
							.eq("checker", enterpriseUserVo.getId())));
				} else
					fieldFilterParameters = null;
				break;
			case "status":
				fieldFilterParameters = statusFilterParameters;
				break;
			case "warehouse":
				// Warehouse names are fetched with a null argument to findList.
				List<String> warehouseNames = getWarehouseDao().findList(null);
				if (CollectionUtils.isNotEmpty(warehouseNames)) {
					fieldFilterParameters = new ArrayList<FieldFilterParameter>(warehouseNames.size());
					// Each name is both the label and the equality value, so this filter matches
					// on the warehouse name, not an ID; names A and B give two options.
					for (String warehouseName : warehouseNames)
						fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, warehouseName, FieldFilter.eq(fieldName,
							warehouseName)));
				} else
					fieldFilterParameters = null;
				break;
			default:
				fieldFilterParameters = null;
		}
		// Any null result, from unknown field names or empty lookups, becomes an immutable empty
		// list.
		if (fieldFilterParameters == null)
			fieldFilterParameters = Collections.emptyList();
		return fieldFilterParameters;
	}
	
	/**
	 * 保存盘点库存
	 * @param checkStock 盘点库存
	 * @param checkStockDtls 盘点库存明细（虚拟）列表
	 * @throws AlreadyExistsException 已存在数据异常抛出此异常
	 * @throws DbException 数据库操作异常抛出此异常
	 * @throws HttpException Http访问异常抛出此异常
	 */
	public void save(CheckStock checkStock, List<? extends CheckStockDtl> checkStockDtls) throws AlreadyExistsException,
		DbException, HttpException {
		// The header and a non-empty detail list are required before anything is sent.
		checkNotNull(checkStock, "CheckStock is empty.");
		checkCollectionNotEmpty(checkStockDtls, "CheckStock details are empty.");
		
		// Normalizing the remark and clearing enterprise change the caller's objects in place.
		checkStock.setRemark(TypeUtils.toNullIfEmpty(checkStock.getRemark()));
		checkStock.setEnterprise(null);
		// Each detail line receives the same treatment as the header.
		if (checkStockDtls != null && !checkStockDtls.isEmpty())
			for (CheckStockDtl checkStockDtl : checkStockDtls) {
				checkStockDtl.setRemark(TypeUtils.toNullIfEmpty(checkStockDtl.getRemark()));
				checkStockDtl.setEnterprise(null);
			}
		
		// The header and details go as two JSON body parameters, checkStockJson and
		// checkStockDtlsJson, with no query parameters.
		RequestParams params = new RequestParams();
		String checkStockJson = JSONUtils.toJSONString(checkStock);
		String checkStockDtlsJson = JSONUtils.toJSONString(checkStockDtls);
		params.addBodyParameter("checkStockJson", checkStockJson);
		params.addBodyParameter("checkStockDtlsJson", checkStockDtlsJson);
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.POST, "https://api.example:443/app/check_stock",
			"application/vnd.ykx.check_stock-v1+json", params);
		// The returned data is discarded.
		parseMessage(message);
	}
	
	/**
	 * 更新盘点库存
	 * @param checkStock 盘点库存
	 * @param checkStockDtls 盘点库存明细（虚拟）列表
	 * @throws AlreadyExistsException 已存在数据异常抛出此异常
	 * @throws DbException 数据库操作异常抛出此异常
	 * @throws HttpException Http访问异常抛出此异常
	 * @throws UpdateDirtyDataException 更新脏数据异常抛出此异常
	 */
	public void update(CheckStock checkStock, List<? extends CheckStockDtl> checkStockDtls) throws AlreadyExistsException,
		DbException, HttpException, UpdateDirtyDataException {
		checkNotNull(checkStock, "CheckStock is empty.");
		// The ID is required because it forms the target URI.
		checkNotNull(checkStock.getId(), "CheckStock Id is empty.");
		checkCollectionNotEmpty(checkStockDtls, "CheckStock details are empty.");
		
		checkStock.setRemark(TypeUtils.toNullIfEmpty(checkStock.getRemark()));
		checkStock.setEnterprise(null);
		if (checkStockDtls != null && !checkStockDtls.isEmpty())
			for (CheckStockDtl checkStockDtl : checkStockDtls) {
				checkStockDtl.setRemark(TypeUtils.toNullIfEmpty(checkStockDtl.getRemark()));
				checkStockDtl.setEnterprise(null);
			}
		
		// Update posts to the ID path, using POST rather than PUT, with the same body layout as
		// save.
		String uri = String.format("https://api.example:443/app/check_stock/%s", checkStock.getId());
		RequestParams params = new RequestParams();
		String checkStockJson = JSONUtils.toJSONString(checkStock);
		String checkStockDtlsJson = JSONUtils.toJSONString(checkStockDtls);
		params.addBodyParameter("checkStockJson", checkStockJson);
		params.addBodyParameter("checkStockDtlsJson", checkStockDtlsJson);
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.POST, uri,
			"application/vnd.ykx.check_stock-v1+json", params);
		parseMessage(message);
	}
	
}
