/*
 * Holds one row as key/value entries behind the Map interface, kept in a SyncSet whose backing
 * list cover scans directly. Only get, put, cover, entrySet, size, isEmpty and clear work. The
 * other lookups and removals throw UnsupportedOperationException, so a record is read through get
 * or by iterating entrySet.
 */
package ue.core.sync.vo;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class SyncRecord implements Map<String, Object> {
    private static final int DEFAULT_CAPACITY = 20;

    public SyncRecord() {

        this(DEFAULT_CAPACITY);
    }

    public SyncRecord(int capacity) {

        this.entries = new SyncSet<Entry<String, Object>>(capacity);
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

    /**
     * Replaces the value of the first entry with this key and returns the old value; if no entry
     * matches, it appends through put and returns null. For example, on a record holding a=1,
     * cover("a", 2) returns 1 and leaves a=2, while cover("b", 3) returns null and adds b=3.
     */
    public Object cover(String key, Object value) {

        Object oldValue = null;
        boolean isExisted = false;
        Iterator<Entry<String, Object>> iterator = this.entries.getList().iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> entry = iterator.next();
            if (entry.getKey().equals(key)) {
                isExisted = true;
                oldValue = entry.getValue();
                entry.setValue(value);
                break;
            }
        }
        if (isExisted == false) {
            put(key, value);
        }

        return oldValue;
    }

    @Override
    public Set<java.util.Map.Entry<String, Object>> entrySet() {

        // Returns the field itself, so changes made through the set change the record.
        return this.entries;
    }

    @Override
    public Object get(Object key) {

        // A linear scan that returns the first match's value, or null when nothing matches; a null
        // key throws NullPointerException.
        Object value = null;
        for (Entry<String, Object> entry : this.entries) {
            if (key.equals(entry.getKey())) {
                value = entry.getValue();
                break;
            }
        }

        return value;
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
    public Object put(String key, Object value) {

        // Does no key check of its own and always returns null rather than a previous value; cover
        // is the replacing form.
        this.entries.add(new SyncMapEntry<String, Object>(key, value));

        return null;
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> map) {

        throw new UnsupportedOperationException();
    }

    @Override
    public Object remove(Object key) {

        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {

        return this.entries.size();
    }

    @Override
    public Collection<Object> values() {

        throw new UnsupportedOperationException();
    }

    private SyncSet<Entry<String, Object>> entries;
}
