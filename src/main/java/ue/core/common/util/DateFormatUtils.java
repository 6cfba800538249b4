/*
 * Turns a Date or epoch milliseconds into text using shared FastDateFormat instances, and returns
 * a fallback string instead of formatting when the value is null.
 */
package ue.core.common.util;

import java.text.Format;
import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * 日期格式化工具。未指定格式时使用{@link #yyyyMmDd}；日期为null时返回空字符串（或指定的默认值）。
 */
public final class DateFormatUtils {

	/**
	 * FastDateFormat instances are thread-safe, so these shared constants can be used from any
	 * thread without copying.
	 */
	public static final FastDateFormat yyyyMmDd = FastDateFormat.getInstance("yyyy-MM-dd");

	public static final FastDateFormat yyyyMmDdHhMm = FastDateFormat.getInstance("yyyy-MM-dd HH:mm");

	public static final FastDateFormat yyyyMM = FastDateFormat.getInstance("yyyy-MM");

	public static final FastDateFormat yyMMdd = FastDateFormat.getInstance("yy-MM-dd");

	private DateFormatUtils() {
	}

	public static String format(Date date) {
		return format(date, yyyyMmDd);
	}

	public static String format(Date date, Format format) {
		return date == null ? "" : format.format(date);
	}

	/**
	 * Delegates to the String overload, so null gives an empty string and any other value prints
	 * as yyyy-MM-dd.
	 */
	public static String format(Long millis) {
		return format(millis, "");
	}

	public static String format(Long millis, Format format) {
		return millis == null ? "" : format.format(new Date(millis));
	}

	/**
	 * @param defaultValue 毫秒数为null时返回的文字
	 */
	public static String format(Long millis, String defaultValue) {
		return millis == null ? defaultValue : yyyyMmDd.format(new Date(millis));
	}
}
