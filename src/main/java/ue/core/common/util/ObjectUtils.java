/*
 * Converts any object to text with its toString, and substitutes an empty or caller-chosen string
 * for null.
 */
package ue.core.common.util;

/**
 * 对象工具。
 */
public final class ObjectUtils {

	private ObjectUtils() {
	}

	/**
	 * null时返回空字符串。
	 */
	public static String toString(Object object) {
		return toString(object, "");
	}

	/**
	 * null时返回nullString。
	 */
	public static String toString(Object object, String nullString) {
		return object == null ? nullString : object.toString();
	}
}
