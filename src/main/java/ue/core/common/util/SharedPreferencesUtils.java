package ue.core.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 首选项读写工具类。
 */
public final class SharedPreferencesUtils {

	/**
	 * Utility class with only static members, so it is never instantiated.
	 */
	private SharedPreferencesUtils() {
		// prevent instantiation
	}

	/**
	 * 删除指定{@link SharedPreferences}所有数据项。
	 * 
	 * @param context - 应用程序上下文
	 * @param name - 指定{@link SharedPreferences}名称
	 */
	public static void clear(final Context context, final String name) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// commit() writes synchronously before returning; every writer in this class uses it.
		sharedPreferences.edit().clear().commit();
	}

	/**
	 * 判断指定的首选项是否包含指定的键名。
	 * 
	 * @param context - 应用程序上下文
	 * @param name - 指定{@link SharedPreferences}名称
	 * @param key - 键名
	 * @return true - 包含；false - 不包含
	 */
	public static boolean contains(final Context context, final String name, final String key) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sharedPreferences.contains(key);
	}

	/**
	 * 获取指定{@link SharedPreferences}所有数据项。
	 * 
	 * @param context - 应用程序上下文
	 * @param file - 指定{@link SharedPreferences}名称
	 * @return 所有数据项
	 */
	public static Map<String, ?> getAll(final Context context, final String file) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return sharedPreferences.getAll();
	}

	/**
	 * 获取指定首选项的布尔值。
	 * 
	 * @param context - 应用程序上下文
	 * @param name - 指定{@link SharedPreferences}名称
	 * @param key - 键名
	 * @param defValue - 默认值
	 * @return 首选项的布尔值
	 */
	public static boolean getBoolean(final Context context, final String name, final String key, final boolean defValue) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, defValue);
	}

	/**
	 * 获取指定首选项的字符串值，会进行解密。
	 * <p>
	 * 该方法为了弥补{@code get}开头的方法无法对字符串进行加密解密的问题，仅适用于String类型的数据。
	 * </p>
	 * 
	 * @param context - 应用程序上下文
	 * @param name - 指定{@link SharedPreferences}名称
	 * @param key - 键名
	 * @param defValue - 默认值
	 * @return 首选项的String值
	 */
	public static String getCryptographicString(final Context context, final String name, final String key,
			final String defValue) {
		String decryptedDefValue = defValue;
		// The stored form is the ciphertext's signed byte values joined by commas, as written by
		// putCryptographicString.
		String value = getString(context, name, key, null); // 获取密文。
		if (value != null) {
			// 解密密文。
			final String[] split = StringUtils.split(value, ',');
			final byte[] encryptedBytes = new byte[split.length];
			for (int i = 0; i < split.length; i++) {
				// Byte.parseByte throws NumberFormatException if the stored value is not in that
				// comma-separated form. An empty stored string yields a zero-length array.
				encryptedBytes[i] = Byte.parseByte(split[i]);
			}
			// The key must be derived exactly as it was when writing. If aesDecrypt returns null,
			// defValue is returned.
			final byte[] decryptedBytes = EncryptDecryptUtils.aesDecrypt(encryptedBytes, deriveKey(context, key));
			if (decryptedBytes != null) {
				// Decoding uses the platform default charset, matching value.getBytes() in
				// putCryptographicString.
				decryptedDefValue = new String(decryptedBytes);
			}
		}
		return decryptedDefValue;
	}

	/**
	 * 获取指定首选项的浮点数值。
	 * 
	 * @param context - 应用程序上下文
	 * @param name - 指定{@link SharedPreferences}名称
	 * @param key - 键名
	 * @param defValue - 默认值
	 * @return 首选项的浮点数值
	 */
	public static float getFloat(final Context context, final String name, final String key, final float defValue) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sharedPreferences.getFloat(key, defValue);
	}

	/**
	 * 获取指定首选项的整型值。
	 * 
	 * @param context - 应用程序上下文
	 * @param name - 指定{@link SharedPreferences}名称
	 * @param key - 键名
	 * @param defValue - 默认值
	 * @return 首选项的整型值
	 */
	public static int getInt(final Context context, final String name, final String key, final int defValue) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, defValue);
	}

	/**
	 * 获取指定首选项的长整型值。
	 * 
	 * @param context - 应用程序上下文
	 * @param name - 指定{@link SharedPreferences}名称
	 * @param key - 键名
	 * @param defValue - 默认值
	 * @return 首选项的长整型值
	 */
	public static long getLong(final Context context, final String name, final String key, final long defValue) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(key, defValue);
	}

	/**
	 * 获取指定首选项的字符串值。
	 * 
	 * @param context - 应用程序上下文
	 * @param name - 指定{@link SharedPreferences}名称
	 * @param key - 键名
	 * @param defValue - 默认值
	 * @return 首选项的String值
	 */
	public static String getString(final Context context, final String name, final String key, final String defValue) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defValue);
	}

	/**
	 * 获取指定首选项的字符串集合。
	 * 
	 * @param context - 应用程序上下文
	 * @param name - 指定{@link SharedPreferences}名称
	 * @param key - 键名
	 * @param defValues - 默认值
	 * @return 首选项字符串集合
	 */
	public static Set<String> getStringSet(
			final Context context,
			final String name,
			final String key,
			final Set<String> defValues) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sharedPreferences.getStringSet(key, defValues);
	}

	/**
	 * 更新或添加指定键的布尔值。
	 * 
	 * @param context - 应用程序上下文
	 * @param name - 指定{@link SharedPreferences}名称
	 * @param key - 键名
	 * @param value - 待更新的数据项值
	 */
	public static void putBoolean(final Context context, final String name, final String key, final boolean value) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * 更新或添加指定键的字符串值，会进行加密。
	 * <p>
	 * 该方法为了弥补{@code put}开头的方法无法对字符串进行加密的问题，仅适用于String类型的数据。
	 * </p>
	 * 
	 * @param context - 应用程序上下文
	 * @param name - 指定{@link SharedPreferences}名称
	 * @param key - 键名
	 * @param value - 待更新的数据项String值
	 */
	public static void putCryptographicString(final Context context, final String name, final String key,
			final String value) {
		String encryptedValue = value;
		// A null value is passed through, so putString stores null for this key.
		if (value != null) {
			// 密钥。
			final byte[] keyBytes = deriveKey(context, key);

			// 加密数据。
			final byte[] encrypted = EncryptDecryptUtils.aesEncrypt(value.getBytes(), keyBytes);
			if (encrypted != null) {
				// 构造可以保存到磁盘文件的字符串。
				final StringBuilder record = new StringBuilder();
				// Each byte is written as a signed decimal, e.g. bytes {-12, 5, 0} become
				// "-12,5,0".
				for (int i = 0; i < encrypted.length; i++) {
					record.append(encrypted[i]);
					if (i < encrypted.length - 1) {
						record.append(',');
					}
				}
				encryptedValue = record.toString();
			}
		}

		putString(context, name, key, encryptedValue);
	}

	/**
	 * 更新或添加指定键的浮点值。
	 * 
	 * @param context - 应用程序上下文
	 * @param name - 指定{@link SharedPreferences}名称
	 * @param key - 键名
	 * @param value - 待更新的数据项浮点值
	 */
	public static void putFloat(final Context context, final String name, final String key, final float value) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		sharedPreferences.edit().putFloat(key, value).commit();
	}

	/**
	 * 更新或添加指定键的整型值。
	 * 
	 * @param context - 应用程序上下文
	 * @param name - 指定{@link SharedPreferences}名称
	 * @param key - 键名
	 * @param value - 待更新的数据项整型值
	 */
	public static void putInt(final Context context, final String name, final String key, final int value) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(key, value).commit();
	}

	/**
	 * 更新或添加指定键的长整型值。
	 * 
	 * @param context - 应用程序上下文
	 * @param name - 指定{@link SharedPreferences}名称
	 * @param key - 键名
	 * @param value - 待更新的数据项长整型值
	 */
	public static void putLong(final Context context, final String name, final String key, final long value) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		sharedPreferences.edit().putLong(key, value).commit();
	}

	/**
	 * 更新或添加指定键的字符串值。
	 * 
	 * @param context - 应用程序上下文
	 * @param name - 指定{@link SharedPreferences}名称
	 * @param key - 键名
	 * @param value - 待更新的数据项String值
	 */
	public static void putString(final Context context, final String name, final String key, final String value) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(key, value).commit();
	}

	/**
	 * 更新或添加指定键的字符串集合。
	 * 
	 * @param context - 应用程序上下文
	 * @param name - 指定{@link SharedPreferences}名称
	 * @param key - 键名
	 * @param value - 待更新的数据项String集合值
	 */
	public static void putStringSet(
			final Context context,
			final String name,
			final String key,
			final Set<String> value) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		sharedPreferences.edit().putStringSet(key, value).commit();
	}

	/**
	 * 删除指定键的数据项。
	 * 
	 * @param context - 应用程序上下文
	 * @param name - 指定{@link SharedPreferences}名称
	 * @param key - 键名
	 */
	public static void remove(final Context context, final String name, final String key) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		sharedPreferences.edit().remove(key).commit();
	}

	/**
	 * 根据键名生成加解密所用的密钥。
	 * 
	 * @param context - 应用程序上下文
	 * @param key - 键名
	 * @return 密钥
	 */
	private static byte[] deriveKey(final Context context, final String key) {
		// The key depends only on the value from ContextUtils.getImei and the key name, not on the
		// preferences name. If either input changes, earlier values can no longer be read back
		// with the same key.
		final String plainKey = "I am a good developer." + ContextUtils.getImei(context) + key;
		final String md5Key = EncryptDecryptUtils.md5(plainKey);
		// Falls back to the raw concatenated string when md5 returns null. Both encryption and
		// decryption pass through here, so they take the same branch for the same inputs.
		return md5Key == null ? plainKey.getBytes() : md5Key.getBytes();
	}
}
