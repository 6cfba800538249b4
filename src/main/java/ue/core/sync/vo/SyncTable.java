/*
 * Holds pairs of a table name and its record list behind the Map interface, stored as entries in a
 * SyncSet. Writes go through put, and reads go only through entrySet iteration. get, containsKey,
 * containsValue, keySet, values, putAll and remove all throw UnsupportedOperationException; size,
 * isEmpty and clear work.
 */
package ue.core.sync.vo;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SyncTable implements Map<String, List<SyncRecord>> {
    private static final int DEFAULT_CAPACITY = 20;

    public SyncTable() {

        this(DEFAULT_CAPACITY);
    }

    public SyncTable(int capacity) {

        this.entries = new SyncSet<Entry<String, List<SyncRecord>>>(capacity);
    }

    @Override
    public void clear() {

        this.entries.clear();
    }

    @Override
    public boolean containsKey(Object key) {

        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsValue(Object value) {

        throw new UnsupportedOperationException();
    }

    @Override
    public Set<java.util.Map.Entry<String, List<SyncRecord>>> entrySet() {

        // Returns the field itself, which is the only way to read the stored lists.
        return this.entries;
    }

    @Override
    public List<SyncRecord> get(Object key) {

        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isEmpty() {

        return this.entries.isEmpty();
    }

    @Override
    public Set<String> keySet() {

        throw new UnsupportedOperationException();
    }

    @Override
    public List<SyncRecord> put(String key, List<SyncRecord> value) {

        // Does no key check of its own and always returns null rather than any previous list.
        this.entries.add(new SyncMapEntry<String, List<SyncRecord>>(key, value));

        return null;
    }

    @Override
    public void putAll(Map<? extends String, ? extends List<SyncRecord>> map) {

        throw new UnsupportedOperationException();
    }

    @Override
    public List<SyncRecord> remove(Object key) {

        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {

        return this.entries.size();
    }

    @Override
    public Collection<List<SyncRecord>> values() {

        throw new UnsupportedOperationException();
    }

    /**
     * Declared as a plain Set, but both constructors end in SyncTable(int), which always assigns a
     * SyncSet.
     */
    private Set<Entry<String, List<SyncRecord>>> entries;
}
