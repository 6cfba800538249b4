/*
 * Applies the base synchronizer unchanged to biz_map_location, with columns from
 * TableFieldConfiguration.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class MapLocationSynchronizer extends BaseSynchronizer {

	public String getTable() {
		return "biz_map_location";
	}

	@Override
	protected String[] getFields() {
		return TableFieldConfiguration.getFields(this.getTable());
	}
}
