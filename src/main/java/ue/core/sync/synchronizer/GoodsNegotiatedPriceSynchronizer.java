/*
 * Binds the base synchronizer to bas_goods_negotiated_price with columns from
 * TableFieldConfiguration; its findUnpushedRecords override only delegates, so unpushed rows are
 * still returned.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 商品谈判价推拉同步 表名：bas_goods_negotiated_price
 * 
 */
public final class GoodsNegotiatedPriceSynchronizer extends BaseSynchronizer {

	@Override
	public String getTable() {
		return "bas_goods_negotiated_price";
	}

	@Override
	protected String[] getFields() {
		return TableFieldConfiguration.getFields(this.getTable());
	}

	@Override
	public Unpushed findUnpushedRecords() {
		return super.findUnpushedRecords();
	}
}
