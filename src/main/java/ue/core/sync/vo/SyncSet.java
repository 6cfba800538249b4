/*
 * Stores elements in an ArrayList created with the given capacity. Size and iteration come
 * straight from that list, and AbstractSet builds contains and remove on top of the iterator.
 */
package ue.core.sync.vo;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 按加入顺序保存元素的集合，add总是追加（不去重），供{@link SyncRecord}和{@link SyncTable}保存键值对。
 */
public final class SyncSet<E> extends AbstractSet<E> {

	private final List<E> list;

	public SyncSet(int capacity) {
		this.list = new ArrayList<E>(capacity);
	}

	@Override
	public boolean add(E element) {
		return list.add(element);
	}

	@Override
	public Iterator<E> iterator() {
		return list.iterator();
	}

	@Override
	public int size() {
		return list.size();
	}

	/**
	 * Returns the backing list itself, not a copy.
	 */
	public List<E> getList() {
		return list;
	}
}
