/*
 * Reads enterprise-user settings from the local bas_enterprise_user_setting table with raw SQL.
 * Edits are written by changing the matching sync records, pushing them through CoreSynchronizer
 * and then applying the same table to the local database. Both readers map columns to fields by
 * column name, wrap any RuntimeException in DbException, and close the cursor in finally. The
 * synchronizer for the table is looked up once and cached.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.DateUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.synchronizer.EnterpriseUserSettingSynchronizer;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

public final class EnterpriseUserSettingDao extends BaseDao {

    private EnterpriseUserSettingSynchronizer synchronizer;

    /**
     * Looked up by table name on first use, cast to the specific synchronizer type, then reused.
     */
    private EnterpriseUserSettingSynchronizer getSynchronizer() {
        if (this.synchronizer == null)
            this.synchronizer = (EnterpriseUserSettingSynchronizer) CoreSynchronizer
                    .getSynchronizer(context, "bas_enterprise_user_setting");
        return this.synchronizer;
    }

    /**
     * Returns null when no non-deleted row has this code, and reads at most one row. A null code
     * fails inside the try at toString, so it surfaces as DbException.
     */
    public EnterpriseUserSetting find(EnterpriseUserSetting.Code code) throws DbException {
        EnterpriseUserSetting enterpriseUserSetting = null;
        Cursor cursor = null;

        try {
            cursor = getDb().rawQuery("select e.id, e.enterprise, e.enterprise_user, e.role_owners, e.value"
                    + ", e.remark from bas_enterprise_user_setting e where e.is_deleted = 0 and e.code = ?"
                    + " limit 1", new String[] { code.toString() });
            if (cursor != null && cursor.getCount() > 0) {
                enterpriseUserSetting = new EnterpriseUserSetting();
                // The code column is not selected. It is taken from the argument instead.
                enterpriseUserSetting.setCode(code);
                if (cursor.moveToNext()) {
                    int columnCount = cursor.getColumnCount();
                    // Matching by column name rather than position keeps the mapping correct if
                    // the select list is reordered.
                    for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                        String columnName = cursor.getColumnName(columnIndex);
                        if ("id".equals(columnName))
                            enterpriseUserSetting.setId(cursor.getString(columnIndex));
                        else if ("enterprise".equals(columnName))
                            enterpriseUserSetting.setEnterprise(cursor.getString(columnIndex));
                        else if ("enterprise_user".equals(columnName))
                            enterpriseUserSetting.setEnterpriseUser(cursor.getString(columnIndex));
                        else if ("role_owners".equals(columnName))
                            enterpriseUserSetting.setRoleOwners(cursor.getInt(columnIndex));
                        else if ("value".equals(columnName))
                            enterpriseUserSetting.setValue(cursor.getString(columnIndex));
                        else if ("remark".equals(columnName))
                            enterpriseUserSetting.setRemark(cursor.getString(columnIndex));
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
        return enterpriseUserSetting;
    }

    /**
     * A row matches when every bit of roleOwners is set in its role_owners. For example, with
     * roleOwners 6 (binary 110), 7 matches because 7&6=6, while 5 does not because 5&6=4. A
     * roleOwners of 0 matches every non-deleted row.
     */
    public Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> findList(int roleOwners) throws DbException {
        Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> enterpriseUserSettings = null;
        Cursor cursor = null;
        // roleOwners is an int, so it is concatenated into the SQL text rather than bound.
        String sql = "select id, enterprise, enterprise_user, role_owners, code, value, remark"
                + " from bas_enterprise_user_setting where is_deleted = 0 and role_owners & " + roleOwners
                + " = " + roleOwners;

        try {
            cursor = getDb().rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                enterpriseUserSettings = new HashMap<EnterpriseUserSetting.Code, EnterpriseUserSetting>();
                while (cursor.moveToNext()) {
                    EnterpriseUserSetting enterpriseUserSetting = new EnterpriseUserSetting();
                    int columnCount = cursor.getColumnCount();
                    for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                        String columnName = cursor.getColumnName(columnIndex);
                        if ("id".equals(columnName))
                            enterpriseUserSetting.setId(cursor.getString(columnIndex));
                        else if ("enterprise".equals(columnName))
                            enterpriseUserSetting.setEnterprise(cursor.getString(columnIndex));
                        else if ("enterprise_user".equals(columnName))
                            enterpriseUserSetting.setEnterpriseUser(cursor.getString(columnIndex));
                        else if ("role_owners".equals(columnName))
                            enterpriseUserSetting.setRoleOwners(cursor.getInt(columnIndex));
                        else if ("code".equals(columnName))
                            enterpriseUserSetting.setCode(TypeUtils.toEnum(cursor.getString(columnIndex),
                                    EnterpriseUserSetting.Code.class));
                        else if ("value".equals(columnName))
                            enterpriseUserSetting.setValue(cursor.getString(columnIndex));
                        else if ("remark".equals(columnName))
                            enterpriseUserSetting.setRemark(cursor.getString(columnIndex));
                    }
                    // Rows whose code converts to null are dropped. If two rows share a code, the
                    // later one replaces the earlier in the map.
                    if (enterpriseUserSetting.getCode() != null)
                        enterpriseUserSettings.put(enterpriseUserSetting.getCode(), enterpriseUserSetting);
                }
            } else {
                // With no rows the result is the immutable empty map, so callers must not put into
                // it.
                enterpriseUserSettings = Collections.emptyMap();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
        return enterpriseUserSettings;
    }

    public void update(Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> enterpriseUserSettings)
            throws AlreadyExistsException, DbException, HttpException {
        // A null or empty map is rejected before any record is read or changed.
        if (enterpriseUserSettings == null || enterpriseUserSettings.size() < 1)
            throw new DbException("Enterprise user settings are empty.");

        List<SyncRecord> syncEnterpriseUserSettings = new ArrayList<SyncRecord>(enterpriseUserSettings.size());
        // One timestamp is shared by every setting in the batch.
        Date date = DateUtils.now();
        for (Map.Entry<EnterpriseUserSetting.Code, EnterpriseUserSetting> entry : enterpriseUserSettings
                .entrySet()) {
            EnterpriseUserSetting enterpriseUserSetting = entry.getValue();
            // The caller's entities are modified in place: edit date, editor, and the enterprise
            // of the current principal.
            enterpriseUserSetting.setEditDate(date);
            enterpriseUserSetting.setEditor(PrincipalUtils.getName(context));
            enterpriseUserSetting.setEnterprise(PrincipalUtils.getEnterpriseId(context));
            // Only existing records can be updated. Each setting's id must already have a sync
            // record, and there is no insert path.
            SyncRecord syncRecord = getSynchronizer().find(enterpriseUserSetting.getId());
            if (syncRecord == null)
                throwDbException("The updating enterpriseUserSetting does not exist.");
            // Whatever cover returns for edit_date is stored as previous_edit_date. The new
            // edit_date is the batch timestamp converted by TypeUtils.toLong.
            syncRecord.put("previous_edit_date",
                    (Long) syncRecord.cover("edit_date", TypeUtils.toLong(date)));
            syncRecord.cover("editor", enterpriseUserSetting.getEditor());
            // Each changed record is marked with is_pushed set to TRUE.
            syncRecord.cover("is_pushed", CommonAttributes.TRUE);
            syncRecord.cover("enterprise_user", enterpriseUserSetting.getEnterpriseUser());
            syncRecord.cover("role_owners", enterpriseUserSetting.getRoleOwners());
            syncRecord.cover("code", enterpriseUserSetting.getCode());
            syncRecord.cover("value", enterpriseUserSetting.getValue());
            syncRecord.cover("remark", enterpriseUserSetting.getRemark());
            syncEnterpriseUserSettings.add(syncRecord);
        }
        // All changed records go into a single SyncTable under this table's name, so the batch is
        // pushed in one sync call.
        SyncTable syncTable = new SyncTable(1);
        syncTable.put("bas_enterprise_user_setting", syncEnterpriseUserSettings);
        AppSync appSync = new AppSync(syncTable, null);

        // The remote sync runs before the local write. If sync throws, updateLocalDbBySyncTable is
        // never reached and the local table stays unchanged.
        CoreSynchronizer.sync(context, appSync, null);
        CoreSynchronizer.updateLocalDbBySyncTable(context, syncTable);
    }

}
