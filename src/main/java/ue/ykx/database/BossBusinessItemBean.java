/*
 * A plain menu entry whose public fields are read and written directly, without accessors.
 */
package ue.ykx.database;

import ue.core.bas.entity.RoleAppPermission;

/**
 * 老板业务功能菜单中的一项
 */
public class BossBusinessItemBean {
    public int id;
    public String name;
    // 图标资源
    public int image_url;
    // 对应的权限编码
    public RoleAppPermission.Code code;
}
