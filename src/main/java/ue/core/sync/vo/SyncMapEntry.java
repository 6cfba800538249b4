/*
 * A mutable map entry whose key is fixed at construction; setValue swaps in the new value and
 * returns the one it replaced.
 */
package ue.core.sync.vo;

import java.util.Map;

/**
 * {@link SyncRecord}和{@link SyncTable}的键值对，值可以替换。
 */
public final class SyncMapEntry<K, V> implements Map.Entry<K, V> {

	private final K key;

	private V value;

	public SyncMapEntry(K key, V value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public K getKey() {
		return key;
	}

	@Override
	public V getValue() {
		return value;
	}

	@Override
	public V setValue(V value) {
		V oldValue = this.value;
		this.value = value;
		return oldValue;
	}
}
