/*
 * Sizes a HashMap so that an expected count fits without rehashing.
 */
package ue.core.common.util;

/**
 * HashMap工具。
 */
public final class HashMapUtils {

	private HashMapUtils() {
	}

	/**
	 * 存放size个元素而不需扩容的初始容量（默认负载因子0.75）。
	 */
	public static int bestInitialCapacity(int size) {
		// For 12 elements, 12 / 0.75 gives 16, and adding 1 gives 17.
		return (int) (size / 0.75f) + 1;
	}
}
