/*
 * Checks input against fixed patterns and maximum lengths; every check returns false for null
 * instead of throwing.
 */
package ue.core.common.util;

import java.util.regex.Pattern;

/**
 * 输入校验工具。
 */
public final class ValidationUtils {

	private static final Pattern MOBILE_PATTERN = Pattern.compile("1\\d{10}");

	private static final Pattern EMAIL_PATTERN = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");

	private ValidationUtils() {
	}

	/**
	 * 11位、以1开头的手机号。
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}

	/**
	 * 联系人：不超过20个字符。
	 */
	public static boolean isContactPerson(String contactPerson) {
		return isLengthWithin(contactPerson, 20);
	}

	/**
	 * 地址：不超过100个字符。
	 */
	public static boolean isAddress(String address) {
		return isLengthWithin(address, 100);
	}

	/**
	 * 客户名称：不超过50个字符。
	 */
	public static boolean isCustomerName(String customerName) {
		return isLengthWithin(customerName, 50);
	}

	private static boolean isLengthWithin(String text, int maxLength) {
		// Length is counted after trim, so surrounding spaces don't count: a 21-character string
		// with one leading space passes the 20 limit.
		return text != null && text.trim().length() <= maxLength;
	}
}
