/*
 * Looks up app menu permissions for an enterprise user role in the local database, either a single
 * entry for a role and permission code or every entry for a role. Role and code enums are bound by
 * their string form. Only sys_app_permission, plus code in the list query, is read from each row;
 * the role comes from the argument. Runtime failures become DbException and the cursor is closed
 * in finally.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.dao.BaseDao;
import ue.core.exception.DbException;

/**
 * app菜单权限
 *
 */
public final class RoleAppPermissionDao extends BaseDao {

    /**
     * 查询菜单权限
     *
     * @param role 用户角色
     * @param code 权限编码
     * @return 菜单权限
     */
    public RoleAppPermission find(EnterpriseUser.Role role, RoleAppPermission.Code code) throws DbException {

        String sql = "select sys_app_permission from bas_role_sys_app_permission where is_deleted = 0 and role = ? and code = ? limit 1";
        Cursor cursor = null;
        try {
            // toString runs inside the try, so a null role or code raises NullPointerException
            // that is rethrown as DbException.
            cursor = getDb().rawQuery(sql, new String[]{role.toString(), code.toString()});
            // limit 1 plus this check means no row yields null rather than an exception.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                RoleAppPermission roleAppPermission = new RoleAppPermission();
                roleAppPermission.setSysAppPermission(cursor.getString(0));
                // Role and code are copied from the arguments, since only sys_app_permission is
                // selected.
                roleAppPermission.setRole(role);
                roleAppPermission.setCode(code);
                return roleAppPermission;
            }
            return null;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 查询菜单权限
     *
     * @return 菜单权限列表
     */
    public List<RoleAppPermission> findList(EnterpriseUser.Role role) throws DbException {
        String sql = "select sys_app_permission, code from bas_role_sys_app_permission where is_deleted = 0 and role = ? ";
        Cursor cursor = null;
        List<RoleAppPermission> list = new ArrayList<>();
        try {
            cursor = getDb().rawQuery(sql, new String[]{role.toString()});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    RoleAppPermission roleAppPermission = new RoleAppPermission();
                    for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
                        String columnName = cursor.getColumnName(i);
                        if ("sys_app_permission".equals(columnName)) {
                            roleAppPermission.setSysAppPermission(cursor.getString(i));
                        } else if ("code".equals(columnName)) {
                            // Code.valueOf throws for a stored code that is not an enum constant,
                            // which fails the whole list as DbException instead of skipping that
                            // row.
                            roleAppPermission.setCode(RoleAppPermission.Code.valueOf(cursor.getString(i)));
                        }
                        roleAppPermission.setRole(role);
                    }
                    list.add(roleAppPermission);
                }
            } else {
                // No rows gives an immutable empty list, while any rows give a mutable ArrayList,
                // so callers should not add to the result.
                list = Collections.emptyList();
            }

        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }


}
