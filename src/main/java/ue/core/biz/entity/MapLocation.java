/*
 * Holds one location record for the biz_map_location table: a Type saying which kind of event it
 * belongs to, a record date, enterprise and source ids, and text fields for location, longitude,
 * dimension and remark. Callers fill it through setters and read it back through getters, and no
 * method validates, converts or relates the fields.
 */
package ue.core.biz.entity;

import java.util.Date;

import ue.core.common.entity.SyncEntity;

/**
 * Declared final, so it cannot be subclassed; other shared members come from SyncEntity.
 */
public final class MapLocation extends SyncEntity {
    /**
     * fastjson writes enum values by name by default, so renaming a constant changes the JSON this
     * class produces and accepts.
     */
    public enum Type {
        order,
        receipt,
        inspectionImage,
        fee,
        signIn,
        signOut,
        clockIn,
        clockOut
    }

    public static final String TABLE = "biz_map_location";

    /**
     * Java serialization checks this value, so changing it makes instances serialized earlier
     * unreadable.
     */
    private static final long serialVersionUID = -2113947109674489001L;

    private Date recordDate;

    private Type type;

    private String enterprise;

    private String sourceId;

    private String location;

    /**
     * Coordinates are kept as strings, so no numeric parsing or range check happens here.
     */
    private String longitude;

    private String dimension;

    private String remark;

    public String getDimension() {
        return dimension;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getLocation() {
        return location;
    }

    public String getLongitude() {
        return longitude;
    }

    public Date getRecordDate() {
        return recordDate;
    }

    public String getRemark() {
        return remark;
    }

    public String getSourceId() {
        return sourceId;
    }

    public Type getType() {
        return type;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setRecordDate(Date recordDate) {
        this.recordDate = recordDate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
