package ue.core.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.constant.CommonAttributes;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;

/**
 * 数据类型转换。
 */
public final class TypeUtils {

	/**
	 * Utility class with only static members, so it is never instantiated.
	 */
	private TypeUtils() {
		// prevent instantiation
	}

	/**
	 * 将如下搜索内容转换为LIKE表达式的值。
	 * 
	 * @param search - 搜索内容
	 * @param suffixOnly - 是否只进行后面补百分号处理
	 * @return LIKE表达式的值
	 */
	private static String toLikePattern(final String search, final boolean suffixOnly) {
		// ASCII spaces and full-width spaces (U+3000) both become %, so the words match in order
		// with anything between them. "red car" gives "%red%car%", or "red%car%" with suffixOnly.
		return suffixOnly
				? search.replace(" ", "%").replace("　", "%") + "%"
						: "%" + search.replace(" ", "%").replace("　", "%") + "%";
	}

	/**
	 * 将浮点数转为高精度数值。
	 * 
	 * @param value - 浮点值
	 * @return - BigDecimal数据
	 */
	public static BigDecimal toBigDecimal(final double value) {
		// Going through String.valueOf keeps the short decimal form: 0.1 becomes 0.1, not the long
		// binary expansion that new BigDecimal(0.1) produces.
		return new BigDecimal(String.valueOf(value));
	}

	/**
	 * 将整数转为布尔值。
	 * 
	 * @param value - 整数型布尔值
	 * @return Boolean对象
	 */
	public static Boolean toBoolean(final int value) {
		return value != 0;
	}

	/**
	 * 将长整型值转换为日期格式。如果值小于等于0，则返回null。
	 * 
	 * @param longValue - 长整型值
	 * @return Date对象，如果输入值小于等于0，则返回null
	 */
	public static Date toDate(final long longValue) {
		// Zero and negative values are treated as absent, so the epoch instant itself maps to
		// null.
		return longValue <= 0L ? null : new Date(longValue);
	}

	/**
	 * 将BigDecimal值转换为double值。
	 * 
	 * @param value - BigDecimal值
	 * @return double值，如果输入值为null，则返回0.0D
	 */
	public static double toDouble(final BigDecimal value) {
		return value == null ? 0.0D : value.doubleValue();
	}

	/**
	 * 将对象值转换为双精度浮点数值。
	 * <p>
	 * 该转换的前提是该对象有对应的{@code toString()}方法。
	 * </p>
	 * 
	 * @param value - 要转换的值
	 * @return 如果值可以被转为Double，则返回相应的值；否则，返回null
	 */
	public static Double toDouble(final Object value) {
		Double doubleValue = null;
		if (value != null) {
			if (value instanceof Double) {
				doubleValue = (Double)value;
			} else if (value instanceof Number) {
				doubleValue = ((Number)value).doubleValue();
			} else if (value instanceof Boolean) {
				// Booleans map to 1.0/0.0. Strings use Double.parseDouble, which also accepts
				// forms like "1e3" and "NaN"; unparsable text gives null.
				doubleValue = (Boolean)value ? 1.0D : 0.0D;
			} else {
				try {
					doubleValue = Double.parseDouble(value.toString());
				} catch (final NumberFormatException e) {
					// Nothing to do.
				}
			}
		}
		return doubleValue;
	}

	/**
	 * 将BigDecimal值转换为double值，如果输入值为null，则返回给定的默认值。
	 * 
	 * @param value - BigDecimal值
	 * @param defaultValue - 默认值
	 * @return double值，如果输入值为null，则返回给定的默认值。
	 */
	public static Double toDouble(final BigDecimal value, final Double defaultValue) {
		return value == null ? defaultValue : Double.valueOf(value.doubleValue());
	}

	/**
	 * 根据{@code Enum}名称转换为对应类型的{@code Enum}。
	 * 
	 * @param enumName - {@code Enum}名称
	 * @param enumClass - {@code Enum}类型
	 * @return 对应类型的{@code Enum}
	 */
	public static <T> T toEnum(final String enumName, final Class<T> enumClass) {
		// Matches against toString() rather than name(). A blank or unmatched name gives null; a
		// non-enum class throws.
		if (enumClass == null || !Enum.class.isAssignableFrom(enumClass)) {
			throw new IllegalArgumentException("The argument 'enumClass' must be Class of a enum.");
		}

		T enumOut = null;
		if (StringUtils.isNotBlank(enumName)) {
			for (final T enumObj : enumClass.getEnumConstants()) {
				if (enumName.equals(enumObj.toString())) {
					enumOut = enumObj;
					break;
				}
			}
		}
		return enumOut;
	}

	/**
	 * 将字段过滤条件和短语解析后的字段过滤条件转换为字段过滤条件数组。
	 * 
	 * @param likeFieldFilters - 字段过滤条件列表
	 * @param search - 搜索内容，如果为null或全部为空白字符，则认为不进行模糊搜索
	 * @param suffixOnly - 是否只进行后面补百分号处理
	 * @param phraseParserParameters - 短语解析后的字段过滤条件
	 * @param fieldFilters - 字段过滤条件数组
	 * @return 字段过滤条件数组
	 */
	public static FieldFilter[] toFieldFilterArray(final List<FieldFilter> likeFieldFilters, final String search, final boolean suffixOnly,
			final FieldFilterParameter[] phraseParserParameters, final FieldFilter... fieldFilters) {
		FieldFilter[] filters;
		final boolean emptySearch = StringUtils.isBlank(search);
		final boolean noParameters = ArrayUtils.isEmpty(phraseParserParameters);
		final boolean noFieldFilters = ArrayUtils.isEmpty(fieldFilters);
		if (emptySearch && noParameters && noFieldFilters) {
			filters = CommonAttributes.EMPTY_FIELD_FILTERS;
		} else {
			final List<FieldFilter> filterList = new ArrayList<>(15);
			if (CollectionUtils.isNotEmpty(likeFieldFilters) && !emptySearch) { // 模糊搜索。
				final String likePattern = toLikePattern(search, suffixOnly);
				for (final FieldFilter likeFieldFilter : likeFieldFilters) {
					// This sets the value on the caller's filter objects in place, so later uses
					// of the same list see this pattern.
					likeFieldFilter.setValue(likePattern);
				}
				// Output order is like filters, then phrase-parser filters, then fieldFilters.
				// SQLUtils keeps this order within the or group.
				filterList.addAll(likeFieldFilters);
			}
			if (!noParameters) {
				for (final FieldFilterParameter fieldFilterParameter : phraseParserParameters) {
					final FieldFilter[] filterArray = fieldFilterParameter.getFieldFilters();
					if (ArrayUtils.isNotEmpty(filterArray)) {
						filterList.addAll(Arrays.asList(filterArray));
					}
				}
			}
			if (!noFieldFilters) {
				filterList.addAll(Arrays.asList(fieldFilters));
			}
			filters = filterList.toArray(CommonAttributes.EMPTY_FIELD_FILTERS);
		}

		return filters;
	}

	/**
	 * 将字段过滤条件和短语解析后的字段过滤条件转换为字段过滤条件数组。
	 * 
	 * @param likeFieldFilters - 字段过滤条件列表
	 * @param search - 搜索内容，如果为null或全部为空白字符，则认为不进行模糊搜索
	 * @param phraseParserParameters - 短语解析后的字段过滤条件
	 * @param fieldFilters - 字段过滤条件数组
	 * @return 字段过滤条件数组
	 */
	public static FieldFilter[] toFieldFilterArray(final List<FieldFilter> likeFieldFilters, final String search,
			final FieldFilterParameter[] phraseParserParameters, final FieldFilter... fieldFilters) {
		return toFieldFilterArray(likeFieldFilters, search, false, phraseParserParameters, fieldFilters);
	}

	/**
	 * 将布尔值转为整数（1：{@code true}，0：{@code false}）。
	 * 
	 * @param value - 布尔值
	 * @return 整数值
	 */
	public static Integer toInteger(final Boolean value) {
		// A null Boolean maps to 0.
		return BooleanUtils.isTrue(value) ? 1 : 0;
	}

	/**
	 * 将对象值转为Integer值。
	 * <p>
	 * 该转换的前提是该对象有对应的{@code toString()}方法，否则，返回null。
	 * </p>
	 * <strong>注意：</strong>即使是Boolean类型，也不能使用intValue方法进行转换，而应该使用{@link ue.core.common.util.TypeUtils#toInteger(Boolean)}方法。
	 * 
	 * @param value - 要转换的值
	 * @return Integer值
	 */
	public static Integer toInteger(final Object value) {
		Integer intValue = null;
		if (value != null) {
			if (value instanceof Long) {
				final Long longValue = (Long)value;
				// intValue keeps only the low 32 bits: 4294967297L gives 1. Other Numbers truncate
				// toward zero, e.g. 2.9 gives 2.
				intValue = longValue.intValue();
			} else if (value instanceof Number) {
				final Number numberValue = (Number)value;
				intValue = numberValue.intValue();
			} else if (value instanceof Boolean) {
				final Boolean booleanValue = (Boolean)value;
				intValue = booleanValue ? 1 : 0;
			} else {
				try {
					// Only whole-number text parses; "2.5" or "abc" gives null.
					intValue = Integer.parseInt(value.toString());
				} catch (final NumberFormatException e) {
					// Nothing to do.
				}
			}
		}
		return intValue;
	}

	/**
	 * 将对象值转为Long值。
	 * <p>
	 * 该转换的前提是该对象有对应的{@code toString()}方法，否则，返回null。
	 * </p>
	 * 
	 * @param value - 要转换的值
	 * @return Long值
	 */
	public static Long toLong(final Object value) {
		Long longValue;
		if (value != null) {
			if (value instanceof Long) {
				longValue = (Long)value;
			} else if (value instanceof Number) {
				final Number number = (Number)value;
				longValue = number.longValue();
			} else if (value instanceof Boolean) {
				final Boolean bool = (Boolean)value;
				longValue = bool ? 1L : 0L;
			} else if (value instanceof Date) {
				final Date date = (Date)value;
				// Dates convert to epoch milliseconds.
				longValue = date.getTime();
			} else {
				longValue = null;
				try {
					// Only whole-number text parses; decimal or other text gives null.
					longValue = Long.parseLong(value.toString());
				} catch (final NumberFormatException e) {
					// Nothing to do.
				}
			}
		} else {
			longValue = null;
		}

		return longValue;
	}

	/**
	 * 将给定日期转换为时间值。
	 * 
	 * @param dateValue - 日期值
	 * @return 时间值
	 */
	public static Long toLong(final Date dateValue) {
		return dateValue == null ? null : Long.valueOf(dateValue.getTime());
	}

	/**
	 * 在输入字符串为空字符串时，有些情况下我们需要返回一个空值。
	 * 
	 * @param input - 输入字符串
	 * @return 输入字符串。如果输入字符串为null或空字符串，则返回值为null。
	 */
	public static String toNullIfEmpty(final String input) {
		return StringUtils.isEmpty(input) ? null : input;
	}

	/**
	 * 将{@code Enum}转换为字符串。在输入参数为null时，返回值则为null。
	 * 
	 * @param enumValue - {@code Enum}值
	 * @return {@code Enum}的字符串表示形式
	 */
	public static String toString(final Enum<?> enumValue) {
		return enumValue == null ? null : enumValue.toString();
	}

	/**
	 * 将对象转换为字符串。在输入参数为null时，返回值则为null。
	 * 
	 * @param value - 对象
	 * @return 对象的字符串表示形式
	 */
	public static String toString(final Object value) {
		return value == null ? null : value.toString();
	}
}
