/*
 * Manages supplier records through a remote HTTP API rather than the local database. It uses the
 * BaseDao helpers for get, post, put, delete and paged list calls, all with the same supplier
 * media type. Before save and update, optional text fields pass through TypeUtils.toNullIfEmpty,
 * and save also zeroes the debt and trade totals of a new supplier. getFieldFilterParameters
 * builds selectable filter choices for the purchaser field from the enterprise user list, fetched
 * through an EnterpriseUserDao created on first use.
 */
package ue.core.bas.dao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpException;

import ue.core.bas.entity.Supplier;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.SupplierVo;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

/**
 * 供应商档案数据访问接口
 */
public final class SupplierDao extends BaseDao {

	/**
	 * Created on first use by getEnterpriseUserDao and reused afterwards.
	 */
	private EnterpriseUserDao enterpriseUserDao;

	private EnterpriseUserDao getEnterpriseUserDao() {
		if (enterpriseUserDao == null) {
			enterpriseUserDao = DaoUtils.getInstance(context,
					EnterpriseUserDao.class);
		}
		return enterpriseUserDao;
	}

	/**
	 * 删除
	 * 
	 * @param id
	 *            供应商档案ID
	 * @throws DbException
	 *             数据库异常
	 * @throws HttpException
	 *             Http请求异常
	 */
	public void delete(String id) throws DbException, HttpException {
		checkStringNotEmpty(id, "ID is empty.");
		// The id fills the %s placeholder of the URL template.
		deleteEntity("https://api.example:443/app/supplier/%s",
				"application/vnd.ykx.supplier-v1+json", id);
	}

	/**
	 * 查询供应商档案
	 * 
	 * @param id
	 *            供应商档案ID
	 * @return 如果不存在则返回<code>null</code>
	 * @throws DbException
	 *             数据库异常
	 * @throws HttpException
	 *             Http请求异常
	 */
	public SupplierVo find(String id) throws DbException, HttpException {
		checkStringNotEmpty(id, "ID is empty.");
		return getObject("https://api.example:443/app/supplier/%s",
				"application/vnd.ykx.supplier-v1+json", id,
				SupplierVo.class);
	}

	/**
	 * 分页查询供应商档案集合
	 * 
	 * @param fieldFilters
	 *            字段过滤器
	 * @param fieldOrders
	 *            字段排序器
	 * @param pageable
	 *            分页
	 * @return 如果不存在则返回空的List，不返回<code>null</code>
	 * @throws DbException
	 *             数据库异常
	 * @throws HttpException
	 *             Http请求异常
	 */
	public List<SupplierVo> findPage(FieldFilter[] fieldFilters,
			FieldOrder[] fieldOrders, Pageable pageable) throws DbException,
			HttpException {
		// Filters, orders and paging pass straight through to queryList, and results are mapped to
		// SupplierVo.
		return queryList("https://api.example:443/app/supplier",
				"application/vnd.ykx.supplier-v1+json", fieldFilters,
				fieldOrders, pageable, SupplierVo.class);
	}

	/**
	 * Field names for which getFieldFilterParameters builds choices; "purchaser" is the only
	 * entry.
	 */
	public static final List<String> fieldFilterParameterNames = Arrays
			.asList("purchaser");

	/**
	 * 获取字段过滤器参数集合
	 * 
	 * @param fieldName
	 *            字段名称
	 * @return 返回字段过滤器参数集合，如果不存在则返回空的List，不返回<code>null</code>
	 * @throws DbException
	 *             数据库异常
	 * @throws HttpException
	 *             Http请求异常
	 */
	public List<FieldFilterParameter> getFieldFilterParameters(
			final String fieldName) throws DbException, HttpException {
		List<FieldFilterParameter> parameters = null;

		// A switch on a String throws NullPointerException for a null fieldName, and that
		// exception is not wrapped. Any name other than "purchaser" leaves parameters null and
		// yields an empty list.
		switch (fieldName) {
		case "purchaser":
			// Asks EnterpriseUserDao for purchaser users ordered by name, with no paging object.
			List<EnterpriseUserVo> users = getEnterpriseUserDao()
					.findPage(EnterpriseUserDao.purchaserFilters,
							EnterpriseUserDao.nameAscOrders, null);
			if (CollectionUtils.isNotEmpty(users)) {
				parameters = new ArrayList<FieldFilterParameter>(users.size());
				for (EnterpriseUserVo user : users) {
					// Builds one choice per user, labelled with the user's name, whose filter
					// compares fieldName with that user's id. For example, two users A and B give
					// two parameters, each filtering on its own id.
					parameters.add(new FieldFilterParameter(fieldName, null,
							user.getName(), FieldFilter.eq(fieldName,
									user.getId(), new String[] { null })));
				}
			}
			break;
		default:
			break;
		}

		// Covers both unknown field names and a purchaser query that returned no users.
		if (parameters == null) {
			return Collections.emptyList();
		}
		return parameters;
	}

	/**
	 * 保存供应商档案
	 * 
	 * @param model
	 *            供应商档案
	 * @throws DbException
	 *             数据库异常
	 * @throws HttpException
	 *             Http请求异常
	 */
	public void save(Supplier model) throws AlreadyExistsException, DbException,
			HttpException {
		checkNotNull(model, "Supplier is null.");

		DateUtils.now();

		// The code is normalized through toNullIfEmpty before the totals are reset below.
		model.setCode(TypeUtils.toNullIfEmpty(model.getCode()));

		// 欠账单数初始化为0
		model.setDebtBills(0);

		// 欠款总金额初始化为0
		model.setDebtMoney(BigDecimal.ZERO);

		// 交易总金额初始化为0
		model.setTradeMoneySum(BigDecimal.ZERO);

		// The same normalization is applied to the contact fields and the remark before the model
		// is posted as the request body.
		model.setContactPerson(TypeUtils.toNullIfEmpty(model.getContactPerson()));
		model.setMobile(TypeUtils.toNullIfEmpty(model.getMobile()));
		model.setPhone(TypeUtils.toNullIfEmpty(model.getPhone()));
		model.setEmail(TypeUtils.toNullIfEmpty(model.getEmail()));
		model.setAddress(TypeUtils.toNullIfEmpty(model.getAddress()));
		model.setRemark(TypeUtils.toNullIfEmpty(model.getRemark()));

		postEntity("https://api.example:443/app/supplier",
				"application/vnd.ykx.supplier-v1+json", model);
	}

	/**
	 * 修改供应商档案
	 * 
	 * @param model
	 *            供应商
	 * @throws DbException
	 *             数据库异常
	 * @throws HttpException
	 *             Http请求异常
	 */
	public void update(Supplier model) throws DbException, HttpException {
		checkNotNull(model, "Supplier is empty.");
		// An id is required here, unlike in save.
		checkStringNotEmpty(model.getId(), "Supplier ID is empty.");

		// The same normalization as in save, but the debt and trade totals keep whatever values
		// the caller set.
		model.setCode(TypeUtils.toNullIfEmpty(model.getCode()));
		model.setContactPerson(TypeUtils.toNullIfEmpty(model.getContactPerson()));
		model.setMobile(TypeUtils.toNullIfEmpty(model.getMobile()));
		model.setPhone(TypeUtils.toNullIfEmpty(model.getPhone()));
		model.setEmail(TypeUtils.toNullIfEmpty(model.getEmail()));
		model.setAddress(TypeUtils.toNullIfEmpty(model.getAddress()));
		model.setRemark(TypeUtils.toNullIfEmpty(model.getRemark()));

		putEntity("https://api.example:443/app/supplier/%s",
				"application/vnd.ykx.supplier-v1+json", model);
	}

}
