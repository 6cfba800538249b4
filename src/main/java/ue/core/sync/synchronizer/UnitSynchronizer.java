/*
 * Maps the bas_unit table onto the base synchronizer, taking its column list from
 * TableFieldConfiguration under that name.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class UnitSynchronizer extends BaseSynchronizer {

    @Override
    public String getTable() {

        return "bas_unit";
    }

    @Override
    protected String[] getFields() {

        return TableFieldConfiguration.getFields("bas_unit");
    }
}
