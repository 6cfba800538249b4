/*
 * Describes one sort key made of a field name, an ascending or descending direction and an
 * optional table alias. Instances come from the static asc and desc factories, or from the
 * no-argument constructor followed by setters.
 */
package ue.core.common.query;

import java.io.Serializable;

/**
 * 字段排序。本地查询由SQLUtils转成order by子句，服务器查询以JSON形式作为fieldOrders参数发送。
 */
public class FieldOrder implements Serializable {

	private static final long serialVersionUID = 4425103618931384027L;

	/**
	 * 排序方向，名称即SQL关键字。
	 */
	public enum Direction {
		asc, desc
	}

	private String field;

	private Direction direction;

	/**
	 * Left null by the one-argument asc and desc factories.
	 */
	private String tableAlias;

	public FieldOrder() {
	}

	/**
	 * Private, so code outside the class gets a filled instance only through asc or desc, or
	 * builds one with the public no-argument constructor and setters.
	 */
	private FieldOrder(String field, Direction direction, String tableAlias) {
		this.field = field;
		this.direction = direction;
		this.tableAlias = tableAlias;
	}

	public static FieldOrder asc(String field) {
		return new FieldOrder(field, Direction.asc, null);
	}

	public static FieldOrder asc(String field, String tableAlias) {
		return new FieldOrder(field, Direction.asc, tableAlias);
	}

	public static FieldOrder desc(String field) {
		return new FieldOrder(field, Direction.desc, null);
	}

	public static FieldOrder desc(String field, String tableAlias) {
		return new FieldOrder(field, Direction.desc, tableAlias);
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}
}
