/*
 * Applies the base synchronizer unchanged to bas_inspection_image, taking its columns from
 * TableFieldConfiguration.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class InspectionImageSynchronizer extends BaseSynchronizer {
    @Override
    public String getTable() {
        return "bas_inspection_image";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
