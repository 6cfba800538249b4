/*
 * Maps bas_package_promotion_goods_dtl onto the base synchronizer, reading its columns from
 * TableFieldConfiguration. It overrides the no-argument findUnpushedRecords to return null instead
 * of querying.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class PackagePromotionGoodsDtlSynchronizer extends BaseSynchronizer {

    @Override
    public Unpushed findUnpushedRecords() {

        return null;
    }

    @Override
    public String getTable() {

        return "bas_package_promotion_goods_dtl";
    }

    @Override
    protected String[] getFields() {

        return TableFieldConfiguration.getFields("bas_package_promotion_goods_dtl");
    }
}
