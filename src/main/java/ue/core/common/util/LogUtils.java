package ue.core.common.util;

import android.util.Log;

import com.lidroid.xutils.util.OtherUtils;

/**
 * A logger for internal use.
 * 
 */
public class LogUtils {

	/**
	 * {@code true} if this logger is enabled; {@code false} if this logger is disabled.
	 */
	public static boolean IS_ENABLED = true;

	private static String formatElement(StackTraceElement element) {
		// Simple name of the calling class, taken from its fully qualified name.
		String className = element.getClassName();
		className = className.substring(className.lastIndexOf('.') + 1);
		return String.format("%s.%s(L:%d)", className, element.getMethodName(), element.getLineNumber());
	}

	/**
	 * Sends a {@code DEBUG} log message.
	 * 
	 * @param message
	 *            The message you would like logged.
	 */
	public static void d(String message) {
		// The flag is checked before the stack lookup, so a disabled logger never walks the stack.
		if (IS_ENABLED) {
			Log.d(formatElement(OtherUtils.getCallerStackTraceElement()), message);
		}
	}

	/**
	 * Sends a {@code DEBUG} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param message
	 *            The message you would like logged.
	 */
	public static void d(String tag, String message) {
		if (IS_ENABLED) {
			Log.d(tag, message);
		}
	}

	/**
	 * Sends a {@code DEBUG} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param message
	 *            The message you would like logged.
	 * @param throwable
	 *            An exception to log
	 */
	public static void d(String tag, String message, Throwable throwable) {
		if (IS_ENABLED) {
			Log.d(tag, message, throwable);
		}
	}

	/**
	 * Sends a {@code DEBUG} log message and log the exception.
	 * 
	 * @param message
	 *            The message you would like logged.
	 * @param throwable
	 *            An exception to log
	 */
	public static void d(String message, Throwable throwable) {
		if (IS_ENABLED) {
			Log.d(formatElement(OtherUtils.getCallerStackTraceElement()), message, throwable);
		}
	}

	/**
	 * Sends an {@code ERROR} log message.
	 * 
	 * @param message
	 *            The message you would like logged.
	 */
	public static void e(String message) {
		if (IS_ENABLED) {
			Log.e(formatElement(OtherUtils.getCallerStackTraceElement()), message);
		}
	}

	/**
	 * Sends an {@code ERROR} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param message
	 *            The message you would like logged.
	 */
	public static void e(String tag, String message) {
		if (IS_ENABLED) {
			Log.e(tag, message);
		}
	}

	/**
	 * Sends an {@code ERROR} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param message
	 *            The message you would like logged.
	 * @param throwable
	 *            An exception to log
	 */
	public static void e(String tag, String message, Throwable throwable) {
		if (IS_ENABLED) {
			Log.e(tag, message, throwable);
		}
	}

	/**
	 * Sends an {@code ERROR} log message and log the exception.
	 * 
	 * @param message
	 *            The message you would like logged.
	 * @param throwable
	 *            An exception to log
	 */
	public static void e(String message, Throwable throwable) {
		if (IS_ENABLED) {
			Log.e(formatElement(OtherUtils.getCallerStackTraceElement()), message, throwable);
		}
	}

	/**
	 * Sends an {@code INFO} log message.
	 * 
	 * @param message
	 *            The message you would like logged.
	 */
	public static void i(String message) {
		if (IS_ENABLED) {
			Log.i(formatElement(OtherUtils.getCallerStackTraceElement()), message);
		}
	}

	/**
	 * Sends an {@code INFO} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param message
	 *            The message you would like logged.
	 */
	public static void i(String tag, String message) {
		if (IS_ENABLED) {
			Log.i(tag, message);
		}
	}

	/**
	 * Sends an {@code INFO} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param message
	 *            The message you would like logged.
	 * @param throwable
	 *            An exception to log
	 */
	public static void i(String tag, String message, Throwable throwable) {
		if (IS_ENABLED) {
			Log.i(tag, message, throwable);
		}
	}

	/**
	 * Sends an {@code INFO} log message and log the exception.
	 * 
	 * @param message
	 *            The message you would like logged.
	 * @param throwable
	 *            An exception to log
	 */
	public static void i(String message, Throwable throwable) {
		if (IS_ENABLED) {
			Log.i(formatElement(OtherUtils.getCallerStackTraceElement()), message, throwable);
		}
	}

	/**
	 * Sends a {@code VERBOSE} log message.
	 * 
	 * @param message
	 *            The message you would like logged.
	 */
	public static void v(String message) {
		if (IS_ENABLED) {
			Log.v(formatElement(OtherUtils.getCallerStackTraceElement()), message);
		}
	}

	/**
	 * Sends a {@code VERBOSE} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param message
	 *            The message you would like logged.
	 */
	public static void v(String tag, String message) {
		if (IS_ENABLED) {
			Log.v(tag, message);
		}
	}

	/**
	 * Sends a {@code VERBOSE} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param message
	 *            The message you would like logged.
	 * @param throwable
	 *            An exception to log
	 */
	public static void v(String tag, String message, Throwable throwable) {
		if (IS_ENABLED) {
			Log.v(tag, message, throwable);
		}
	}

	/**
	 * Sends a {@code VERBOSE} log message and log the exception.
	 * 
	 * @param message
	 *            The message you would like logged.
	 * @param throwable
	 *            An exception to log
	 */
	public static void v(String message, Throwable throwable) {
		if (IS_ENABLED) {
			Log.v(formatElement(OtherUtils.getCallerStackTraceElement()), message, throwable);
		}
	}

	/**
	 * Sends a {@code WARN} log message.
	 * 
	 * @param message
	 *            The message you would like logged.
	 */
	public static void w(String message) {
		if (IS_ENABLED) {
			Log.w(formatElement(OtherUtils.getCallerStackTraceElement()), message);
		}
	}

	/**
	 * Sends a {@code WARN} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param message
	 *            The message you would like logged.
	 */
	public static void w(String tag, String message) {
		if (IS_ENABLED) {
			Log.w(tag, message);
		}
	}

	/**
	 * Sends a {@code WARN} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param message
	 *            The message you would like logged.
	 * @param throwable
	 *            An exception to log
	 */
	public static void w(String tag, String message, Throwable throwable) {
		if (IS_ENABLED) {
			Log.w(tag, message, throwable);
		}
	}

	/**
	 * Sends a {@code WARN} log message and log the exception.
	 * 
	 * @param message
	 *            The message you would like logged.
	 * @param throwable
	 *            An exception to log
	 */
	public static void w(String message, Throwable throwable) {
		if (IS_ENABLED) {
			Log.w(formatElement(OtherUtils.getCallerStackTraceElement()), message, throwable);
		}
	}

	/**
	 * Sends a <font color="red">WTF ( What a Terrible Failure )</font> log message.
	 * 
	 * @param message
	 *            The message you would like logged.
	 */
	public static void wtf(String message) {
		if (IS_ENABLED) {
			Log.wtf(formatElement(OtherUtils.getCallerStackTraceElement()), message);
		}
	}

	/**
	 * Sends a <font color="red">WTF ( What a Terrible Failure )</font> log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param message
	 *            The message you would like logged.
	 */
	public static void wtf(String tag, String message) {
		if (IS_ENABLED) {
			Log.wtf(tag, message);
		}
	}

	/**
	 * Sends a <font color="red">WTF ( What a Terrible Failure )</font> log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param message
	 *            The message you would like logged.
	 * @param throwable
	 *            An exception to log
	 */
	public static void wtf(String tag, String message, Throwable throwable) {
		if (IS_ENABLED) {
			Log.wtf(tag, message, throwable);
		}
	}

	/**
	 * Sends a <font color="red">WTF ( What a Terrible Failure )</font> log message and log the exception. .
	 * 
	 * @param message
	 *            The message you would like logged.
	 * @param throwable
	 *            An exception to log
	 */
	public static void wtf(String message, Throwable throwable) {
		if (IS_ENABLED) {
			Log.wtf(formatElement(OtherUtils.getCallerStackTraceElement()), message, throwable);
		}
	}

	private LogUtils() {

	}
}
