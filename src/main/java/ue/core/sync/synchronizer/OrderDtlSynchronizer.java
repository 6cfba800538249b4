/*
 * Applies the base synchronizer to biz_order_dtl and adds findByOrderId, which returns the
 * non-deleted detail rows for one order id, or null for an empty id or no match.
 */
package ue.core.sync.synchronizer;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.constant.CommonAttributes;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.vo.SyncRecord;

/**
 * 订单明细处理器
 */
public final class OrderDtlSynchronizer extends BaseSynchronizer {
	/**
	 * order is backquoted because ORDER is an SQL keyword.
	 */
	protected static final String whereOrderSuffix = " where `order` = ? and is_deleted = " + CommonAttributes.FALSE;

	/**
	 * Assigned in buildSql during the base constructor; having no initializer keeps that value.
	 */
	private String findByOrderIdSql;

	public List<SyncRecord> findByOrderId(String id) {
		List<SyncRecord> result = null;
		if(StringUtils.isNotEmpty(id)) {
			String[] params = new String[] {id};

			Unpushed unpushed = this.findUnpushedRecords(this.findByOrderIdSql, params, false);
			if(unpushed != null) {
				result = unpushed.getRecords();
			}
		}

		return result;
	}

	@Override
	public String getTable() {
		return "biz_order_dtl";
	}

	@Override
	protected String[] getFields() {
		return TableFieldConfiguration.getFields(this.getTable());
	}

	@Override
	protected void buildSql() {
		super.buildSql();

		this.findByOrderIdSql = this.selectSql + whereOrderSuffix;
	}

}
