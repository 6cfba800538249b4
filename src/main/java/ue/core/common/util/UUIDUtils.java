/*
 * Generates random 32-character hexadecimal keys and checks whether a string has that shape.
 */
package ue.core.common.util;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 主键工具：主键为32位十六进制字符（不带横线的UUID）。
 */
public final class UUIDUtils {

	private static final Pattern UUID_PATTERN = Pattern.compile("[0-9a-fA-F]{32}");

	private UUIDUtils() {
	}

	public static String generate() {
		// Removing the four hyphens from the 36-character UUID text leaves exactly 32 hex digits,
		// which isUUID accepts.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * null或不是32位十六进制字符时返回false。
	 */
	public static boolean isUUID(String id) {
		return id != null && UUID_PATTERN.matcher(id).matches();
	}
}
