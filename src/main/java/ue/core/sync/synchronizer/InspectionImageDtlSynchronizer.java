/*
 * Applies the base synchronizer unchanged to bas_inspection_image_dtl, taking its columns from
 * TableFieldConfiguration.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 陈列照片明细同步器
 */
public final class InspectionImageDtlSynchronizer extends BaseSynchronizer {

    @Override
    public String getTable() {
        return "bas_inspection_image_dtl";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
