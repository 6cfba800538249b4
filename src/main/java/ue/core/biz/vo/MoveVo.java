/*
 * Adds two warehouse strings to the move entity, each returned as last set; Cloneable lets
 * Object.clone run on it instead of throwing.
 */
package ue.core.biz.vo;

import ue.core.biz.entity.Move;

public final class MoveVo extends Move implements Cloneable {

	private String saleManWarehouse;

	private String carWarehouse;

	public String getCarWarehouse() {
		return carWarehouse;
	}

	public String getSaleManWarehouse() {
		return saleManWarehouse;
	}

	public void setCarWarehouse(String carWarehouse) {
		this.carWarehouse = carWarehouse;
	}

	public void setSaleManWarehouse(String saleManWarehouse) {
		this.saleManWarehouse = saleManWarehouse;
	}

}
