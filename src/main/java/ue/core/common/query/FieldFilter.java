/*
 * One query condition: field, operator, value, optional table alias, how it joins with other
 * conditions, and whether the value is raw subquery SQL. Most instances come from the static
 * factories, which all pass through one private constructor. Instances are mutable, so setters can
 * change a filter after creation. compareTo orders filters by field and then operator, so sorting
 * a set of filters always gives the same order.
 */
package ue.core.common.query;

import java.io.Serializable;

/**
 * 字段过滤条件。
 * <p>
 * 本地查询由SQLUtils转成SQL子句，服务器查询由BaseDao以JSON形式作为fieldFilters参数发送。
 * </p>
 */
public class FieldFilter implements Serializable, Comparable<FieldFilter> {

	private static final long serialVersionUID = -1734208412785216530L;

	/**
	 * 操作符。
	 */
	public enum Operator {
		/**
		 * lt and isNotNull have no static factory; build them with the no-argument constructor and
		 * setters, or through subquery.
		 */
		eq, ne, gt, ge, lt, le, like, in, isNull, isNotNull
	}

	private String field;

	private Operator operator;

	private Object value;

	/**
	 * Null when no alias is given, in which case the field is used without a table prefix.
	 */
	private String tableAlias;

	/**
	 * 与其它条件的连接方式：true为and，false为or，null时由操作符决定。
	 */
	private Boolean isAnd;

	/**
	 * 值是否为子查询语句（原样写入SQL）。
	 */
	private boolean isSubquery;

	/**
	 * Leaves every reference field null and isSubquery false; set at least field before sorting,
	 * since compareTo reads it.
	 */
	public FieldFilter() {
	}

	/**
	 * @param tableAlias 表别名，可省略；只取第一个
	 */
	private FieldFilter(String field, Operator operator, Object value, String... tableAlias) {
		this.field = field;
		this.operator = operator;
		this.value = value;
		// Only the first alias counts; for example, eq("id", 5, "o", "x") stores "o", and eq("id",
		// 5) stores null.
		this.tableAlias = tableAlias.length > 0 ? tableAlias[0] : null;
	}

	public static FieldFilter eq(String field, Object value, String... tableAlias) {
		return new FieldFilter(field, Operator.eq, value, tableAlias);
	}

	public static FieldFilter ne(String field, Object value, String... tableAlias) {
		return new FieldFilter(field, Operator.ne, value, tableAlias);
	}

	public static FieldFilter gt(String field, Object value, String... tableAlias) {
		return new FieldFilter(field, Operator.gt, value, tableAlias);
	}

	public static FieldFilter ge(String field, Object value, String... tableAlias) {
		return new FieldFilter(field, Operator.ge, value, tableAlias);
	}

	public static FieldFilter le(String field, Object value, String... tableAlias) {
		return new FieldFilter(field, Operator.le, value, tableAlias);
	}

	public static FieldFilter like(String field, Object value, String... tableAlias) {
		return new FieldFilter(field, Operator.like, value, tableAlias);
	}

	/**
	 * The value is taken as a plain Object; its expected shape for in is up to the consumer.
	 */
	public static FieldFilter in(String field, Object value, String... tableAlias) {
		return new FieldFilter(field, Operator.in, value, tableAlias);
	}

	public static FieldFilter isNull(String field, String... tableAlias) {
		// The value is always null here; the operator alone decides the condition.
		return new FieldFilter(field, Operator.isNull, null, tableAlias);
	}

	/**
	 * 值为子查询语句的过滤条件，例如 id in ( select ... )。
	 */
	public static FieldFilter subquery(String field, Operator operator, String subquery) {
		// No alias is passed, so the varargs array is empty and tableAlias ends up null.
		FieldFilter fieldFilter = new FieldFilter(field, operator, subquery);
		fieldFilter.setIsSubquery(true);
		return fieldFilter;
	}

	/**
	 * 按字段名、再按操作符排序，使同一组条件生成的SQL及参数顺序固定。
	 */
	@Override
	public int compareTo(FieldFilter other) {
		// Throws NullPointerException if either filter's field is null.
		int result = field.compareTo(other.field);
		if (result == 0) {
			// Enum declaration order decides ties; for example, two filters on "date" put ge
			// (ordinal 3) before le (ordinal 5). Value, alias and isAnd are ignored, so filters
			// that differ only in value compare equal.
			result = operator.compareTo(other.operator);
		}
		return result;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}

	public Boolean getIsAnd() {
		return isAnd;
	}

	public void setIsAnd(Boolean isAnd) {
		this.isAnd = isAnd;
	}

	public boolean getIsSubquery() {
		return isSubquery;
	}

	public void setIsSubquery(boolean isSubquery) {
		this.isSubquery = isSubquery;
	}
}
