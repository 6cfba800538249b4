/*
 * Wraps fastjson parsing and serialization so that failures become null results instead of
 * exceptions. Each parse method returns null for null or empty input, and catches any
 * RuntimeException from the parser, logging the text only while LogUtils.IS_ENABLED is true.
 * Loading this class also changes fastjson's process-wide output defaults.
 */
package ue.core.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.vo.Message;

public final class JSONUtils {

	public static final <T> List<T> parseArray(String content, Class<T> clazz) {
		List<T> list = null;

		if (StringUtils.isNotEmpty(content)) {
			try {
				list = JSON.parseArray(content, clazz);
			} catch (RuntimeException e) {
				if (LogUtils.IS_ENABLED) {
					LogUtils.e("Failed to convert json ( " + content + " ) to object.", e);
				}
			}
		}

		return list;
	}

	/**
	 * HttpUtils.readMessage passes null here when reading the response body failed, so a null
	 * Message can mean either an unreadable body or malformed JSON.
	 */
	public static final Message parseMessage(String content) {
		Message message = null;

		if (StringUtils.isNotEmpty(content)) {
			try {
				message = JSON.parseObject(content, Message.class);
			} catch (RuntimeException e) {
				if (LogUtils.IS_ENABLED) {
					LogUtils.e("Failed to convert json ( " + content + " ) to Message object.", e);
				}
			}
		}

		return message;
	}

	public static final <T> T parseObject(String content, Class<T> clazz) {
		T object = null;

		if (StringUtils.isNotEmpty(content)) {
			try {
				object = JSON.parseObject(content, clazz);
			} catch (RuntimeException e) {
				if (LogUtils.IS_ENABLED) {
					LogUtils.e("Failed to convert json ( " + content + " ) to object.", e);
				}
			}
		}

		return object;
	}

	public static final <T> T parseObject(String content, Type type, ParserConfig config, int featureValues, Feature... features) {
		T object = null;

		if (StringUtils.isNotEmpty(content)) {
			try {
				object = JSON.parseObject(content, type, config, featureValues, features);
			} catch (RuntimeException e) {
				if (LogUtils.IS_ENABLED) {
					LogUtils.e("Failed to convert json ( " + content + " ) to object.", e);
				}
			}
		}

		return object;
	}

	/**
	 * Unlike the parse methods, there is no empty-input check; a serializer exception yields null.
	 */
	public static final String toJSONString(Object object, SerializerFeature... features) {
		String content = null;

		try {
			content = JSON.toJSONString(object, features);
		} catch (RuntimeException e) {
			LogUtils.e("Failed to convert object to JSON.", e);
		}

		return content;
	}

	static {
		// ORed into the global default, these features apply to every later JSON.toJSONString call
		// in the process, including calls made outside this class.
		JSON.DEFAULT_GENERATE_FEATURE |= SerializerFeature.UseSingleQuotes.getMask();
		JSON.DEFAULT_GENERATE_FEATURE |= SerializerFeature.DisableCircularReferenceDetect.getMask();
	}

	private JSONUtils() {

	}
}
