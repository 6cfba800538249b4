/*
 * Builds SQLite where, order by and limit text from FieldFilter, FieldOrder and Pageable query
 * objects. toWhereClause splits the filters into an and-group and an or-group and renders each
 * through buildFilterClause. That method quotes field names and uses toSqlValue to turn each
 * filter value into either inline literal text or a "?" placeholder plus a collected string
 * parameter. The or-group is wrapped in parentheses after the and-group, and the resulting
 * SQLClause pairs the text with its parameters in placeholder order. toOrderByClause and
 * toLimitClause produce plain text with no parameters, and toWhereAndOrderAndLimitClause joins the
 * three in that order.
 */
package ue.core.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.constant.CommonAttributes;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilter.Operator;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.vo.SQLClause;
import ue.core.exception.SQLParseException;

/**
 * SQL工具类。
 * 
 * 目前仅支持SQLite。
 */
public final class SQLUtils {

	/**
	 * 标识符正则表达式。
	 */
	private static final Pattern IDENTIFIER_PATTERN;
	static {
		// Matches bare names made only of ASCII letters, digits and underscores; quoteFieldName
		// rewrites only names that match it.
		IDENTIFIER_PATTERN = Pattern.compile("[a-zA-Z0-9_]+");
	}

	private SQLUtils() {
		// prevent instantiation
	}

	/**
	 * 根据指定的操作符获取其对应的符号。
	 * 
	 * @param operator - 操作符
	 * @return 操作符对应的符号
	 */
	private static String operatorSymbol(final Operator operator) {
		// Stays null for any operator without a case here, so callers only pass the operators
		// listed below.
		String symbol = null;
		// Switching on a null operator throws NullPointerException, so every filter needs an
		// operator.
		switch (operator) {
		case eq:
			symbol = "=";
			break;
		case ne:
			symbol = "<>";
			break;
		case gt:
			symbol = ">";
			break;
		case ge:
			symbol = ">=";
			break;
		case lt:
			symbol = "<";
			break;
		case le:
			symbol = "<=";
			break;
		case like:
			symbol = "like";
			break;
		case in:
			symbol = "in";
			break;
		case isNull:
			symbol = "is null";
			break;
		case isNotNull:
			symbol = "is not null";
			break;
		default:
			break;
		}
		return symbol;
	}

	/**
	 * 根据指定的子句连接符获取其关键字。
	 * 
	 * @param connector - 子句连接符
	 * @return 子句连接符关键字
	 */
	private static String connectorKeyword(final Connector connector) {
		// The result is joined into clause text with surrounding spaces by the callers; a null
		// connector would throw here, which is why toWhereClause and toOrderByClause test for null
		// before calling.
		String keyword = "";
		switch (connector) {
		case where:
			keyword = "where";
			break;
		case and:
			keyword = "and";
			break;
		case or:
			keyword = "or";
			break;
		case orderBy:
			keyword = "order by";
		default:
			break;
		}

		return keyword;
	}

	/**
	 * 解析并构造{@link SQLValue}对象。
	 * 
	 * @param fieldFilter - 字段过滤条件
	 * @return SQLValue对象
	 * @throws SQLParseException 解析失败时抛出
	 */
	private static SQLValue toSqlValue(final FieldFilter fieldFilter) throws SQLParseException {
		final SQLValue sqlValue = new SQLValue();
		final Object value = fieldFilter.getValue();
		// A null value is rejected up front, because the type checks below cannot tell how to
		// render it.
		if (value == null) {
			throw new SQLParseException("Value of field filter cannot be null.");
		}

		final Operator operator = fieldFilter.getOperator();
		final Class<?> valueClass = value.getClass();
		// Scalar types are tested before the operator, so a String, Number or Enum value is
		// handled the same way for every operator, including "in".
		if (value instanceof String) {
			sqlValue.value = value;
			// Plain strings become "?" placeholders bound as parameters; a string marked as a
			// subquery is inserted into the SQL text as written.
			sqlValue.parameterized = !fieldFilter.getIsSubquery();
		} else if (value instanceof Number) {
			sqlValue.value = value;
		} else if (value instanceof Enum<?>) {
			// Enum values are inlined as quoted text, e.g. a constant ACTIVE becomes 'ACTIVE'.
			sqlValue.value = "'" + value + "'";
		} else if (Operator.in.equals(operator)) {
			if (value instanceof Collection<?>) {
				final Collection<?> collection = (Collection<?>)value;
				if (collection.isEmpty()) {
					throw new SQLParseException("Value of field filter cannot be empty when using 'in' operator.");
				}

				// Only the first element decides how the whole collection is rendered, so the
				// elements are expected to share one type; if that first element is none of
				// String, Number or Enum, value stays null and the check at the end throws.
				final Object element = collection.iterator().next();
				if (element == null) {
					throw new SQLParseException("Element in value of field filter cannot be null.");
				}

				if (element instanceof String) {
					sqlValue.value = value;
					sqlValue.parameterized = true;
				} else if (Number.class.isAssignableFrom(element.getClass())) {
					sqlValue.value = value;
				} else if (element instanceof Enum<?>) {
					final List<Object> list = new ArrayList<>(collection.size());
					for (final Object ele : collection) {
						list.add("'" + ele + "'");
					}
					sqlValue.value = list;
				}
				sqlValue.multiValued = true;
			} else if (valueClass.isArray()) {
				final Class<?> componentType = valueClass.getComponentType();
				// Primitive arrays are boxed into lists so buildFilterClause can iterate them as a
				// Collection; char[] and boolean[] match no branch, leave value null and end in
				// the exception below.
				if (componentType.isPrimitive()) { // Primitive types.
					if (double.class.equals(componentType)) {
						final double[] typedArray = (double[])value;
						sqlValue.value = Arrays.asList(ArrayUtils.toObject(typedArray));
					} else if (long.class.equals(componentType)) {
						final long[] typedArray = (long[])value;
						sqlValue.value = Arrays.asList(ArrayUtils.toObject(typedArray));
					} else if (int.class.equals(componentType)) {
						final int[] typedArray = (int[])value;
						sqlValue.value = Arrays.asList(ArrayUtils.toObject(typedArray));
					} else if (short.class.equals(componentType)) {
						final short[] typedArray = (short[])value;
						sqlValue.value = Arrays.asList(ArrayUtils.toObject(typedArray));
					} else if (byte.class.equals(componentType)) {
						final byte[] typedArray = (byte[])value;
						sqlValue.value = Arrays.asList(ArrayUtils.toObject(typedArray));
					} else if (float.class.equals(componentType)) {
						final float[] typedArray = (float[])value;
						sqlValue.value = Arrays.asList(ArrayUtils.toObject(typedArray));
					}
				} else { // Others.
					// Object arrays are checked for emptiness, since "in ( )" would be invalid
					// SQL.
					final Object[] typedArray = (Object[])value;
					if (typedArray.length <= 0) { // Empty array.
						throw new SQLParseException("Value of field filter cannot be empty when using 'in' operator.");
					}

					if (String.class.isAssignableFrom(componentType)) {
						sqlValue.value = Arrays.asList((String[])typedArray);
						sqlValue.parameterized = true;
					} else if (Number.class.isAssignableFrom(componentType)) {
						sqlValue.value = Arrays.asList(typedArray);
					} else if (Enum.class.isAssignableFrom(componentType)) {
						final List<Object> list = new ArrayList<>(typedArray.length);
						for (final Object ele : typedArray) {
							list.add("'" + ele + "'");
						}
						sqlValue.value = list;
					}
				}
				sqlValue.multiValued = true;
			}
		}

		// Every unsupported combination, such as a Date value or a non-"in" operator with a
		// collection, ends here with the operator and value class in the message.
		if (sqlValue.value == null) {
			throw new SQLParseException("Unsupported field filter: operator=" + operator + ", value="
					+ valueClass.getName() + ".");
		}

		return sqlValue;
	}

	/**
	 * 根据字段过滤条件数组生成SQL子句。
	 * 
	 * @param fieldFilters - 字段过滤条件数组
	 * @param connector - 子句连接符
	 * @return SQL子句。
	 * @throws SQLParseException SQL解析异常
	 */
	private static SQLClause buildFilterClause(final FieldFilter[] fieldFilters, final Connector connector)
			throws SQLParseException {
		final SQLClause sqlClause;
		// An empty group yields SQLClause.empty(), which toWhereClause treats as absent.
		if (ArrayUtils.isEmpty(fieldFilters)) {
			sqlClause = SQLClause.empty();
		} else {
			final StringBuilder conditions = new StringBuilder();
			final String connectorKeyword = " " + connectorKeyword(connector) + " ";
			final List<String> parameters = new ArrayList<>(fieldFilters.length);

			boolean first = true;
			for (final FieldFilter fieldFilter : fieldFilters) {
				final String tableAlias = fieldFilter.getTableAlias();
				final Operator operator = fieldFilter.getOperator();
				if (first) {
					first = false;
				} else {
					// An explicit isAnd on a filter overrides the group connector for the join in
					// front of it; the first filter never gets a join word.
					if (fieldFilter.getIsAnd() != null) {
						conditions.append(fieldFilter.getIsAnd() ? " and " : " or ");
					} else {
						conditions.append(connectorKeyword);
					}
				}

				switch (operator) {
				case eq:
				case ne:
				case gt:
				case ge:
				case lt:
				case le:
				case like:
				case in:
					// Example with connector and: filters age gt 18 and name eq "Tom" render as
					// "age > 18 and name = ?" with parameters ["Tom"].
					conditions.append(quoteFieldName(fieldFilter.getField(), tableAlias)).append(" ")
							.append(operatorSymbol(operator)).append(" ");
					final SQLValue sqlValue = toSqlValue(fieldFilter);
					// Multi-valued values render as "( a, b )"; for strings each element becomes
					// its own "?", so ["x","y"] gives "in ( ?, ? )" with two parameters.
					if (sqlValue.multiValued) {
						conditions.append("( ");

						boolean firstElement = true;
						for (final Object ele : (Collection<?>)sqlValue.value) {
							if (firstElement) {
								firstElement = false;
							} else {
								conditions.append(", ");
							}

							if (sqlValue.parameterized) {
								conditions.append("?"); // Parameter placeholder.

								// Parameters are appended in the same order as their placeholders,
								// which callers rely on when binding.
								parameters.add((String)ele);
							} else {
								conditions.append(ele);
							}
						}

						conditions.append(" )");
					} else {
						if (sqlValue.parameterized) {
							conditions.append("?"); // Parameter placeholder.

							parameters.add((String)sqlValue.value);
						} else {
							conditions.append(sqlValue.value);
						}
					}
					break;
				case isNull:
				case isNotNull:
					conditions.append(quoteFieldName(fieldFilter.getField(), tableAlias)).append(" ")
							.append(operatorSymbol(operator));
					break;
				default:
					break;
				}
			}

			// EMPTY_STRING_ARRAY only supplies the element type, so the array is sized to the
			// collected parameters.
			sqlClause = new SQLClause(conditions.toString(), parameters.toArray(ArrayUtils.EMPTY_STRING_ARRAY));
		}

		return sqlClause;
	}

	/**
	 * 根据{@link FieldFilter#isAnd}属性值将指定的字段过滤条件分为两组。
	 * 
	 * @param fieldFilters - 字段过滤条件
	 * @return 返回值为长度为2的二维数组。第一个数组存放需要用and连接的字段过滤条件；第二个数组存放需要用or连接的字段过滤条件。
	 */
	private static FieldFilter[][] splitByConnector(final FieldFilter[] fieldFilters) {
		final FieldFilter[][] array = new FieldFilter[2][];

		final List<FieldFilter> andFilters = new ArrayList<>(fieldFilters.length);
		final List<FieldFilter> orFilters = new ArrayList<>(fieldFilters.length);
		for (final FieldFilter fieldFilter : fieldFilters) {
			// Like filters join the and-group only when isAnd is explicitly true; other filters
			// join the or-group only when isAnd is explicitly false, so a null isAnd sends a like
			// filter to or and any other filter to and.
			if (Operator.like.equals(fieldFilter.getOperator())) {
				if (fieldFilter.getIsAnd() != null && fieldFilter.getIsAnd()) {
					andFilters.add(fieldFilter);
				} else {
					orFilters.add(fieldFilter);
				}
			} else if (fieldFilter.getIsAnd() != null && !fieldFilter.getIsAnd()) {
				orFilters.add(fieldFilter);
			} else {
				andFilters.add(fieldFilter);
			}
		}
		// Sorting needs FieldFilter to be Comparable and fixes the and-group order, and so the
		// parameter order; the or-group keeps input order.
		Collections.sort(andFilters);

		array[0] = andFilters.toArray(CommonAttributes.EMPTY_FIELD_FILTERS);
		array[1] = orFilters.toArray(CommonAttributes.EMPTY_FIELD_FILTERS);

		return array;
	}

	/**
	 * 引用字段名称。
	 * <p>
	 * 对于SQL关键字进行处理，例如DATE字段需要加上反引号，否则查询的时候可能会有问题。
	 * </p>
	 * 
	 * @param fieldName - 字段名称
	 * @param tableAlias - 表别名
	 * @return 返回引用后的字段名称
	 */
	private static String quoteFieldName(final String fieldName, final String tableAlias) {
		String quotedFieldName;
		// Names outside the identifier pattern, such as "t.name" or "count(*)", pass through
		// unchanged and never get the table alias.
		if (IDENTIFIER_PATTERN.matcher(fieldName).matches()) {
			quotedFieldName = fieldName.toLowerCase();

			// binarySearch needs SQLITE_KEYWORDS sorted and lowercase, hence the lowercasing
			// first; e.g. "Order" with alias "o" gives "o.`order`" when "order" is in that list.
			if (Collections.binarySearch(CommonAttributes.SQLITE_KEYWORDS, quotedFieldName) >= 0) {
				quotedFieldName = "`" + quotedFieldName + "`";
			}

			if (StringUtils.isNotEmpty(tableAlias)) {
				quotedFieldName = tableAlias + "." + quotedFieldName;
			}
		} else {
			quotedFieldName = fieldName;
		}

		return quotedFieldName;
	}

	/**
	 * 根据分页对象构造SQL Limit子句。
	 * 
	 * @param pageable - 分页对象
	 * @return Limit子句
	 */
	public static String toLimitClause(final Pageable pageable) {
		final String limitClause;
		if (pageable == null) {
			limitClause = "";
		} else {
			final int rows = pageable.getRows();
			// The page number is multiplied straight into the offset, so pages count from 0: rows
			// 20 and page 2 give " limit 20 offset 40".
			limitClause = " limit " + rows + " offset " + rows * pageable.getPage();
		}

		return limitClause;
	}

	/**
	 * 根据字段排序对象构造SQL Order By子句。
	 * 
	 * @param connector - 子句连接符
	 * @param fieldOrders - 字段排序对象
	 * @return Order By子句
	 */
	public static String toOrderByClause(final Connector connector, final FieldOrder... fieldOrders) {
		final String orderByClause;
		if (ArrayUtils.isEmpty(fieldOrders)) {
			orderByClause = "";
		} else {
			final StringBuilder orderByItems = new StringBuilder();

			boolean first = true;
			for (final FieldOrder fieldOrder : fieldOrders) {
				if (first) {
					first = false;
				} else {
					orderByItems.append(", ");
				}
				// Each item is the quoted field plus the string form of its direction, e.g. "name
				// asc, id desc".
				orderByItems.append(quoteFieldName(fieldOrder.getField(), fieldOrder.getTableAlias())).append(" ")
						.append(fieldOrder.getDirection());
			}

			String orderBy = orderByItems.toString();
			// With a null connector only the items are returned, with no leading keyword or space.
			if (StringUtils.isNotEmpty(orderBy) && connector != null) {
				orderBy = " " + connectorKeyword(connector) + " " + orderBy;
			}
			orderByClause = orderBy;
		}

		return orderByClause;
	}

	/**
	 * 生成SQL where、order by和limit子句。
	 * 
	 * @param connector - 子句连接符
	 * @param fieldFilters - 字段过滤条件
	 * @param fieldOrders - 字段排序
	 * @param pageable - 分页对象
	 * @return SQL子句
	 * @throws SQLParseException SQL解析异常
	 */
	public static SQLClause toWhereAndOrderAndLimitClause(final Connector connector, final FieldFilter[] fieldFilters,
			final FieldOrder[] fieldOrders, final Pageable pageable) throws SQLParseException {
		final SQLClause whereClause = toWhereClause(connector, fieldFilters);
		// The order by keyword is always used here, whatever connector the caller passes for the
		// where part.
		final String orderByClause = toOrderByClause(Connector.orderBy, fieldOrders);
		final String limitClause = toLimitClause(pageable);

		final String fullClause = whereClause + orderByClause + limitClause;
		// Only the where clause carries parameters, and it comes first in the text, so its
		// parameters line up with all placeholders.
		return new SQLClause(fullClause, whereClause.getParameters());
	}

	/**
	 * 根据字段过滤条件数组构造SQL where子句。
	 * 
	 * @param connector - 子句连接符
	 * @param fieldFilters - 字段过滤条件数组
	 * @return Where子句
	 * @throws SQLParseException SQL解析异常
	 */
	public static SQLClause toWhereClause(final Connector connector, final FieldFilter... fieldFilters)
			throws SQLParseException {
		final SQLClause whereClause;
		if (ArrayUtils.isEmpty(fieldFilters)) {
			whereClause = SQLClause.empty();
		} else {
			String whereClauseItems = null;
			String[] parameters = null;

			final FieldFilter[][] splitedFieldFilters = splitByConnector(fieldFilters);

			final SQLClause andClause = buildFilterClause(splitedFieldFilters[0], Connector.and);
			final SQLClause orClause = buildFilterClause(splitedFieldFilters[1], Connector.or);
			// Both flags are true when the clause text is non-empty, despite the names.
			final boolean emptyAndClause = StringUtils.isNotEmpty(andClause.toString());
			final boolean emptyOrClause = StringUtils.isNotEmpty(orClause.toString());
			if (emptyAndClause && emptyOrClause) { // Both the and and the or clauses are not empty.
				// The or-group is parenthesised so its "or" cannot bind across the and-group: e.g.
				// "a = ? and ( b like ? or c like ? )", with the and-group parameters first to
				// match the text.
				whereClauseItems = andClause + " and ( " + orClause + " )";

				parameters = ArrayUtils.addAll(andClause.getParameters(), orClause.getParameters());
			} else if (emptyAndClause) { // Only the and clause is not empty.
				whereClauseItems = andClause.toString();

				parameters = andClause.getParameters();
			} else if (emptyOrClause) { // Only the or clause is not empty.
				whereClauseItems = "( " + orClause + " )";

				parameters = orClause.getParameters();
			}

			// The leading space lets the result be appended to a statement; a null connector
			// leaves out the keyword, for appending to an existing condition.
			final String whereClauseString = " "
					+ (connector != null ? connectorKeyword(connector) + " " + whereClauseItems : whereClauseItems);

			whereClause = new SQLClause(whereClauseString, parameters);
		}

		return whereClause;
	}

	/**
	 * SQL子句连接符。
	 */
	public static enum Connector {

		/**
		 * where。
		 */
		where,

		/**
		 * and。
		 */
		and,

		/**
		 * or。
		 */
		or,
		
		/**
		 * order by。
		 */
		orderBy;
	}

	/**
	 * SQL值。
	 */
	private static class SQLValue {
		// Indicates whether the SQL value is parameterized.
		private boolean parameterized;

		// Indicates whether the value is a collection.
		private boolean multiValued;

		// SQL value.
		private Object value;
	}
}
