/*
 * Builds, from one table name and column list per subclass, the SQL that moves rows between pulled
 * server records and a local SQLite table, and reads local rows back into SyncRecord maps. The
 * constructor runs buildSql once, so every SQL field is set before any other method is called.
 * Pulled records go through saveOrUpdateByPulledRecords, which picks insertRecord or updateRecord
 * per id. Upload batches come from findUnpushedRecords, and the quoted id list it builds is later
 * handed to updatePushedRecords to set version and is_pushed. Reads use SQLiteOpenHelper.getDb(),
 * while writes use the database the caller passes in.
 */
package ue.core.sync.synchronizer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.constant.CommonAttributes;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.sync.vo.SyncRecord;

/**
 * 基础同步器
 * 获取不同类型的数据库同步结果并同步
 */
public abstract class BaseSynchronizer {
    /**
     * Appended to selectSql for find, so only a row with the given id that is not soft-deleted
     * matches.
     */
    protected static final String whereIdNotDeletedSuffix = " where id = ? and is_deleted = " + CommonAttributes.FALSE;
    protected static final String whereUnpushedSuffix = " where is_pushed = " + CommonAttributes.FALSE;
    /**
     * Tail of updatePushedSql: the version is bound as the only ?, and the id list is spliced in
     * by String.format through the "%s )" that buildSql adds.
     */
    protected static final String markPushedSqlPrefix = " set version = ?, is_pushed = " + CommonAttributes.TRUE + " where id in ( ";

    protected Context context;

    protected String selectSql; //select fields from table，完整sql
    protected String findByIdSql;           //select fields from where id = ? and is_deleted = 0
    protected String maxVersionSql;         //获取表的最大版本号
    protected String unpushedSql;           //获取未上传的数据 select fields from where is_pushed = 0
    protected String updatePushedSql;       //把数据设置为已经上传 update table set version = ?, is_pushed = 1 where id in ()
    protected String existsSql;             //判断存不存在
    /**
     * Parameter order for these two statements is fixed by buildSql, and insertRecord and
     * updateRecord must fill it in exactly that order.
     */
    protected String insertSql;
    protected String updateSql;

    /**
     * Called from the constructor through buildSql, so an override must not depend on subclass
     * instance fields, which are not yet initialized at that point.
     */
    public abstract String getTable();

    /**
     * Column order here fixes the parameter order of insertSql and updateSql; a null array leaves
     * every SQL field null.
     */
    protected abstract String[] getFields();

    /**
     * Subclass fields assigned in an overriding buildSql keep their value only if they have no
     * initializer, because initializers run after this constructor returns.
     */
    public BaseSynchronizer() {
        this.buildSql();
    }

    /**
     * For fields {id, name} on table t this yields: insert into `t` ( `id`, `name`, `is_pushed` )
     * values ( ?, ?, ? ); update `t` set `name` = ?, `is_pushed` = ? where id = ?; select `id`,
     * `name` from `t`. The id column is left out of the set list because it is bound last, in the
     * where clause.
     */
    protected void buildSql() {
        /**
         * 构建sql.
         */
        String table = this.getTable();
        String[] fields = this.getFields();

        if (fields != null) {
            StringBuilder insert = new StringBuilder("insert into ").append("`").append(table).append("`").append(" ( ");
            StringBuilder values = new StringBuilder();
            StringBuilder update = new StringBuilder("update ").append("`").append(table).append("`").append(" set ");
            StringBuilder select = new StringBuilder("select ");
            int fieldsLength = fields.length;
            int flMinusOne = fieldsLength - 1;

            for (int k = 0; k < fieldsLength; k++) {
                String field = fields[k];

                insert.append("`").append(field).append("`").append(", ");
                values.append("?, ");

                if (!"id".equals(field)) {
                    update.append("`").append(field).append("`").append(" = ?, ");
                }

                select.append("`").append(field).append("`");
                if (k < flMinusOne) {
                    select.append(", ");
                }
            }

            // is_pushed is added after the loop, so it is always the last insert column and the
            // last bound value, which insertRecord relies on.
            insert.append("`").append("is_pushed").append("`");
            values.append("?");

            update.append("`").append("is_pushed").append("`").append(" = ?"); // 最后一个set语句，所以最后不能加","

            insert.append(" ) values ( ").append(values).append(" )");
            select.append(" from ").append("`").append(table).append("`");

            String s = select.toString();
            selectSql = s;
            findByIdSql = s + whereIdNotDeletedSuffix;
            // coalesce turns the null max of an empty table into 0.
            maxVersionSql = "select coalesce(max(version), 0) from " + table;
            unpushedSql = s + whereUnpushedSuffix;
            // %s is left open for updatePushedRecords to fill with the quoted id list.
            updatePushedSql = "update " + table + markPushedSqlPrefix + "%s )";
            existsSql = "select 1 from " + table + " where id = ? limit 1";
            insertSql = insert.toString();
            updateSql = update.toString() + " where id = ?";
        }
    }

    /**
     * 根据同步方式存储同步数据: 增量/覆盖
     */
    public void saveOrUpdateByPulledRecords(List<SyncRecord> pulled, boolean isFullSync, SQLiteDatabase db) {
        // A null or empty list is a no-op.
        if (CollectionUtils.isEmpty(pulled)) {
            return;
        }

        String[] fields = this.getFields();

        for (SyncRecord syncRecord : pulled) {
            String id = MapUtils.getString(syncRecord, "id");

            if (id == null) {
                continue;
            }

            // Full sync inserts every record without checking for it; otherwise existsInDb, one
            // query per record, chooses between insert and update.
            if (isFullSync || !this.existsInDb(id, db)) {  // 还没有
                //已删除的记录不新增
                if (isDeleted(syncRecord)) {
                    // Deleted records are skipped only on the insert path; an existing row is
                    // still updated, so its local is_deleted value follows the pulled one.
                    continue;
                }
                insertRecord(syncRecord, db, fields);
            } else {                                        // 已经存在
                updateRecord(syncRecord, db, fields);
            }
        }
    }

    /**
     * 新增记录
     */
    protected void insertRecord(SyncRecord record, SQLiteDatabase db, String[] fields) {
        // One slot per configured field plus is_pushed; a field missing from the record binds
        // null, and each field scans the record's entries linearly.
        Object[] params = new Object[fields.length + 1];
        for (int i = 0, j = fields.length; i < j; i++) {
            String field = fields[i];
            Object fieldVal = null;

            for (Map.Entry<String, Object> entry : record.entrySet()) {
                if (field.equals(entry.getKey())) {
                    fieldVal = entry.getValue();
                    break;
                }
            }

            params[i] = fieldVal;
        }

        //已上传
        params[params.length - 1] = CommonAttributes.TRUE;


        // Pulled rows are stored as pushed, so unpushedSql, which filters on is_pushed = FALSE,
        // leaves them out.
        db.execSQL(insertSql, params);

    }

    /**
     * Compared with equals, so the pulled value must match CommonAttributes.TRUE in both type and
     * value; a missing key gives false.
     */
    protected boolean isDeleted(SyncRecord syncRecord) {
        return CommonAttributes.TRUE.equals(syncRecord.get("is_deleted"));
    }

    /**
     * 更新db记录
     */
    protected void updateRecord(SyncRecord record, SQLiteDatabase db, String[] fields) {
        // Layout matches updateSql: non-id fields in field order, then is_pushed, then the id. For
        // fields {id, name, price}, id is set aside, name goes to params[0], price to params[1],
        // TRUE to params[2] and the id to params[3].
        Object[] params = new Object[fields.length + 1];
        boolean hasSetId = false;
        String id = null;

        for (int i = 0, j = fields.length; i < j; i++) {
            String field = fields[i];
            boolean isIdField = !hasSetId && "id".equals(field);
            Object fieldVal = null;

            for (Map.Entry<String, Object> entry : record.entrySet()) {
                if (field.equals(entry.getKey())) {
                    if (isIdField) {
                        // The id value must be a String, or this cast throws ClassCastException.
                        id = (String) entry.getValue();
                        hasSetId = true;
                    } else {
                        fieldVal = entry.getValue();
                    }
                    break;
                }
            }

            if (!isIdField) {
                // Once id has been passed, each later field moves down one slot to close the gap
                // that id leaves.
                params[hasSetId ? i - 1 : i] = fieldVal;
            }
        }

        //已上传
        params[params.length - 2] = CommonAttributes.TRUE;
        //where条件的id
        params[params.length - 1] = id;

        db.execSQL(updateSql, params);
    }

    /**
     * 数据库中是否存在同样id的记录
     */
    protected boolean existsInDb(String id, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // limit 1 in existsSql keeps the count at 0 or 1; the finally block closes the cursor
            // even if the query throws.
            cursor = db.rawQuery(existsSql, new String[]{id});
            return cursor != null && cursor.getCount() > 0;
        } finally {
            SQLiteOpenHelper.closeCursor(cursor);
        }
    }

    /**
     * 根据id查找未删除的记录
     */
    public SyncRecord find(String id) {
        SyncRecord syncRecord = null;
        // A null or empty id returns null without querying.
        if (StringUtils.isNotEmpty(id)) {
            String[] params = new String[]{id};

            // Uses the shared row reader with findByIdSql; pushed rows match as well, and only the
            // first row is returned.
            Unpushed unpushed = this.findUnpushedRecords(this.findByIdSql, params, false);
            List<SyncRecord> result = unpushed != null ? unpushed.getRecords() : null;

            if (CollectionUtils.isNotEmpty(result)) {
                syncRecord = result.get(0);
            }
        }

        return syncRecord;
    }

    /**
     * 获取最大版本号
     */
    public Long findMaxVersion() {
        // Null only when no row comes back; an empty table yields 0 through coalesce.
        Long version = null;
        Cursor cursor = null;

        try {
            cursor = SQLiteOpenHelper.getDb().rawQuery(this.maxVersionSql, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                version = cursor.getLong(0);
            }
        } finally {
            SQLiteOpenHelper.closeCursor(cursor);
        }

        return version;
    }

    /**
     * 获取未上传记录和记录ids
     */
    public Unpushed findUnpushedRecords() {
        // Reads the full unpushed set and builds its id list; several subclasses override this to
        // return null.
        return this.findUnpushedRecords(this.unpushedSql, null, true);
    }

    /**
     * 按查询语句获取记录，needIds为true时同时拼接记录ids
     */
    public Unpushed findUnpushedRecords(String query, String[] params, boolean needIds) {
        // Null when the query returns no rows; otherwise an Unpushed whose list can still be empty
        // if no row had a string id.
        Unpushed unpushed = null;
        Cursor cursor = null;

        try {
            cursor = SQLiteOpenHelper.getDb().rawQuery(query, params);

            if (cursor != null && cursor.getCount() > 0) {
                List<SyncRecord> records = new ArrayList<>(cursor.getCount());

                StringBuilder tempRecordIds = null;
                if (needIds) {
                    tempRecordIds = new StringBuilder();
                }

                String quotes = "'";

                // Only a capacity hint; the columns actually read come from the cursor.
                int totalColumnCount = this.getFields().length;
                while (cursor.moveToNext()) {
                    SyncRecord record = new SyncRecord(totalColumnCount); //初始容量为字段数

                    int columnCount = cursor.getColumnCount();
                    String id = null;
                    for (int i = 0; i < columnCount; i++) {
                        String fieldName = cursor.getColumnName(i);
                        int fieldType = cursor.getType(i);

                        // INTEGER is stored as Long, FLOAT as Double and TEXT as String; NULL and
                        // BLOB columns are left out of the map.
                        switch (fieldType) {
                            case Cursor.FIELD_TYPE_INTEGER: {
                                record.put(fieldName, cursor.getLong(i));
                                break;
                            }
                            case Cursor.FIELD_TYPE_FLOAT: {
                                record.put(fieldName, cursor.getDouble(i));
                                break;
                            }
                            case Cursor.FIELD_TYPE_STRING: {
                                if ("id".equals(fieldName)) {
                                    id = cursor.getString(i);
                                    record.put(fieldName, id);
                                } else {
                                    record.put(fieldName, cursor.getString(i));
                                }
                                break;
                            }
                            default:{
                                //no operator
                            }
                        }
                    }

                    if (id != null) {   //只有设定过id值的，才有效
                        records.add(record);
                        if (needIds) {
                            if (tempRecordIds.length() > 0) {
                                tempRecordIds.append(",");
                            }
                            // Each id is single-quoted with embedded quotes doubled, and ids are
                            // joined by commas: ids a and o'b give 'a','o''b', ready for the in (
                            // ) of updatePushedSql.
                            tempRecordIds.append(quotes).append(StringUtils.replace(id, quotes, quotes + quotes)).append(quotes);
                        }
                    }
                }

                String ids = null;
                if (needIds) {
                    ids = tempRecordIds.toString();
                }
                unpushed = new Unpushed(records, ids);
            }
        } finally {
            SQLiteOpenHelper.closeCursor(cursor);
        }

        return unpushed;
    }

    /**
     * 分页获取未上传记录，pageSize为0时获取全部
     */
    public Unpushed findUnpushedRecordsByPage(int pageSize) {
        // A positive pageSize adds limit n offset 0, so 50 yields "... limit 50 offset 0" and each
        // call returns the first n unpushed rows. Rows drop out of later pages once is_pushed is
        // set, for example by updatePushedRecords.
        return pageSize == 0 ? findUnpushedRecords(this.unpushedSql, null, true) : findUnpushedRecords(unpushedSql + " limit " + pageSize + " offset " +0 + " ", null, true);
    }

    /**
     * 把数据设置为已经上传 update table set version = ?, is_pushed = 1 where id in ()
     * 并且不是初始化的数据
     */
    public void updatePushedRecords(String recordIds, Long version, SQLiteDatabase db) {
        // Skips an empty id list, a null version and any version not above INITIAL_VERSION; the
        // ids are spliced into the SQL text, while the version is bound.
        if (!StringUtils.isEmpty(recordIds) && version != null && version > CommonAttributes.INITIAL_VERSION.intValue()) {
            db.execSQL(String.format(this.updatePushedSql, recordIds), new Object[]{version});
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Result of a row read: the records plus the quoted, comma-joined id list, which is null when
     * ids were not requested.
     */
    public static class Unpushed {
        private String recordIds;
        private List<SyncRecord> records;

        public Unpushed(List<SyncRecord> records, String recordIds) {
            this.records = records;
            this.recordIds = recordIds;
        }

        public String getRecordIds() {
            return recordIds;
        }

        public List<SyncRecord> getRecords() {
            return records;
        }
    }

}
