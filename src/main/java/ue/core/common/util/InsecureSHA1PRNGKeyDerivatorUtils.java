/*
 * Stretches a seed to any key length by hashing the seed plus a counter byte with SHA-1 and
 * copying digest bytes until the array is full.
 */
package ue.core.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 由种子确定性地导出密钥字节：依次取 SHA-1(种子 + 块序号) 拼接，截取所需长度。
 * <p>
 * 同一种子总是得到同一密钥，供本地加密存储使用，不具备密码学意义上的强度。
 * </p>
 */
final class InsecureSHA1PRNGKeyDerivatorUtils {

	private InsecureSHA1PRNGKeyDerivatorUtils() {
	}

	static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		byte[] key = new byte[keySizeInBytes];
		int offset = 0;
		for (int block = 0; offset < keySizeInBytes; block++) {
			digest.update(seed);
			digest.update((byte) block);
			// digest() also resets the MessageDigest, so each block hashes only the seed and its
			// own counter.
			byte[] hash = digest.digest();
			// SHA-1 gives 20 bytes, so a 32-byte key takes all of block 0 and the first 12 bytes
			// of block 1.
			int count = Math.min(hash.length, keySizeInBytes - offset);
			System.arraycopy(hash, 0, key, offset, count);
			offset += count;
		}
		return key;
	}
}
