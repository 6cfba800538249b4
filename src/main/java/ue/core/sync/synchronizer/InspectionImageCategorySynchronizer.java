/*
 * Binds the base synchronizer to bas_inspection_image_category with columns from
 * TableFieldConfiguration; findUnpushedRecords returns null instead of querying.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class InspectionImageCategorySynchronizer extends BaseSynchronizer {
    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }

    @Override
    public String getTable() {
        return "bas_inspection_image_category";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
