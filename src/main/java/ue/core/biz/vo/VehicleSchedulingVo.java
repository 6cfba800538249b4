/*
 * Adds a vehicle's plate number, volume and weight to the VehicleScheduling entity as plain
 * properties. Volume and weight are BigDecimal so their values stay exact, and all three are null
 * until set.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;

import ue.core.biz.entity.VehicleScheduling;

public final class VehicleSchedulingVo extends VehicleScheduling {
	private String plateNumber;
	private BigDecimal volume;
	private BigDecimal weight;

	public String getPlateNumber() {
		return plateNumber;
	}

	public BigDecimal getVolume() {
		return volume;
	}

	public BigDecimal getWeight() {
		return weight;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public void setVolume(BigDecimal volume) {
		this.volume = volume;
	}

	public void setWeight(BigDecimal weight) {
		this.weight = weight;
	}
}
