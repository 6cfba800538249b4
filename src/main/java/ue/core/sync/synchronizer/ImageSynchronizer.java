/*
 * Applies the base synchronizer unchanged to bas_image, with columns from TableFieldConfiguration.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class ImageSynchronizer extends BaseSynchronizer {

    public String getTable() {
        return "bas_image";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
