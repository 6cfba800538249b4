/*
 * Handles map-location sign records. checkTodaySign answers whether a source already has a record
 * for today, either from the local biz_map_location table when offline or from the server when
 * online. save stamps a new record and pushes it through CoreSynchronizer as a one-record sync
 * table, then applies that same table to the local database. The offline check reads those local
 * rows, so save feeds it. findPage reads from the server, and update sends the entity through
 * putEntity.
 */
package ue.core.biz.dao;

import android.database.Cursor;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.entity.MapLocation;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DateUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.Message;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

public final class MapLocationDao extends BaseDao {

    /**
     * Returns a record id or "0". Offline, it gives the id of the newest non-deleted record for
     * this source and type, but only if that record was made today. For example, if the latest
     * record is from yesterday 23:00, the result is "0". Online, it returns whatever string the
     * server sends back.
     */
    public String checkTodaySign(Boolean online, String sourceId, MapLocation.Type type) throws DbException, HttpException {
        checkStringNotEmpty(sourceId, new String[]{"sourceId is empty."});

        String result;
        // online is unboxed here, so it must be non-null.
        if (!online) {
            result = "0";
            MapLocation mapLocation = null;

            Cursor cursor = null;
            try {
                // Sorting by record_date descending puts the latest record first, so only that one
                // row is read.
                cursor =
                        getDb().rawQuery(
                                "select " +
                                        "m.id, m.enterprise, m.record_date, m.type, m.source_id, m.longitude, m.dimension, m.location " +
                                        "from biz_map_location m " +
                                        "where m.is_deleted = 0 and m.source_id = ? and m.type = ? order by m.record_date desc",
                                new String[]{sourceId, type.name()});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToNext()) {
                            mapLocation = new MapLocation();
                            int columnCount = cursor.getColumnCount();
                            // Columns are matched by name, not position, so the select list can be
                            // reordered without changing the mapping.
                            for (int i = 0; i < columnCount; i++) {
                                String columnName = cursor.getColumnName(i);

                                if ("id".equals(columnName)) {
                                    mapLocation.setId(cursor.getString(i));
                                } else if ("enterprise".equals(columnName)) {
                                    mapLocation.setEnterprise(cursor.getString(i));
                                } else if ("record_date".equals(columnName)) {
                                    // record_date is stored as a long and converted back to a
                                    // Date.
                                    mapLocation.setRecordDate(TypeUtils.toDate(cursor.getLong(i)));
                                } else if ("type".equals(columnName)) {
                                    mapLocation.setType(TypeUtils.toEnum(cursor.getString(i), MapLocation.Type.class));
                                } else if ("source_id".equals(columnName)) {
                                    mapLocation.setSourceId(cursor.getString(i));
                                } else if ("longitude".equals(columnName)) {
                                    mapLocation.setLongitude(cursor.getString(i));
                                } else if ("dimension".equals(columnName)) {
                                    mapLocation.setDimension(cursor.getString(i));
                                } else if ("location".equals(columnName)) {
                                    mapLocation.setLocation(cursor.getString(i));
                                }
                            }

                        }
                    }
                }
            } catch (RuntimeException e) {
                // Runtime failures from the query or the cursor are rethrown as DbException, and
                // the finally block closes the cursor on every path.
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }
            // the latest record only counts when it was made today
            if (mapLocation != null) {
                // Both bounds are inclusive: a record made exactly at today's first or last second
                // still counts.
                Long nowTime = mapLocation.getRecordDate().getTime();
                Long todayStartTime = DateUtils.getFirstSecondOfToday().getTime();
                Long todayEndTime = DateUtils.getLastSecondOfToday().getTime();
                if (nowTime != null && nowTime >= todayStartTime && nowTime <= todayEndTime) {
                    result = mapLocation.getId();
                }
            }
        }else {
            // Online, this is a GET to {sourceId}/checkSign, and type is sent as a query parameter
            // only when it is non-null.
            String requestUrl = String.format("https://api.example:443/app/mapLocation/%s/checkSign", sourceId);
            //创建查询参数对象
            RequestParams requestParams = new RequestParams();
            if (type != null) {
                requestParams.addQueryStringParameter("type", type.name());
            }
            Message responseMessage =
                    HttpUtils.sendSyncReturnMessage(
                            context,
                            HttpRequest.HttpMethod.GET,
                            requestUrl,
                            "application/vnd.ykx.mapLocation-v1+json",
                            requestParams);
            // The payload that parseMessage extracts is read as a JSON string value.
            result = JSONUtils.parseObject(
                    parseMessage(responseMessage),
                    String.class);
        }
        return result;
    }

    /**
     * Server-side paged query mapped to MapLocation; no local rows are consulted.
     */
    public List<MapLocation> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        return queryList("https://api.example:443/app/mapLocation",
                "application/vnd.ykx.mapLocation-v1+json",
                fieldFilters,
                fieldOrders,
                pageable,
                MapLocation.class);
    }

    /**
     * Any id the caller set is overwritten with a fresh UUID. The creation, edit and record dates
     * all share one instant, and creator, editor and enterprise come from the current principal.
     */
    public void save(MapLocation mapLocation) throws AlreadyExistsException, DbException, HttpException {
        checkNotNull(mapLocation, "MapLocation is null.");

        Date now = DateUtils.now();
        String mapLocationId = UUIDUtils.generate();
        mapLocation.setId(mapLocationId);
        mapLocation.setIsDeleted(false);
        mapLocation.setCreateDateAndEditDate(now);
        mapLocation.setCreatorAndEditor(PrincipalUtils.getName(context));
        mapLocation.setEnterprise(PrincipalUtils.getEnterpriseId(context));
        mapLocation.setRecordDate(now);
        mapLocation.setLocation(TypeUtils.toNullIfEmpty(mapLocation.getLocation()));
        mapLocation.setRemark(TypeUtils.toNullIfEmpty(mapLocation.getRemark()));

        //同步到服务器
        String[] fields = TableFieldConfiguration.getFields("biz_map_location");
        // Capacity comes from the configured column list for biz_map_location.
        SyncRecord syncRecord = new SyncRecord(fields.length);
        syncRecord.put("id", mapLocationId);
        // Booleans and dates are stored as integers and longs, matching the offline query, which
        // filters is_deleted = 0 and reads record_date with getLong.
        syncRecord.put("is_deleted", TypeUtils.toInteger(mapLocation.getIsDeleted()));
        syncRecord.put("create_date", TypeUtils.toLong(now));
        syncRecord.put("edit_date", TypeUtils.toLong(now));
        syncRecord.put("creator", mapLocation.getCreator());
        syncRecord.put("editor", mapLocation.getCreator());
        // The record starts at the initial version, already flagged as pushed, because it is sent
        // to the server right away.
        syncRecord.put("version", CommonAttributes.INITIAL_VERSION);
        syncRecord.put("is_pushed", CommonAttributes.TRUE);
        syncRecord.put("enterprise", mapLocation.getEnterprise());
        syncRecord.put("record_date", TypeUtils.toLong(mapLocation.getRecordDate()));
        syncRecord.put("type", TypeUtils.toString(mapLocation.getType()));
        syncRecord.put("source_id", mapLocation.getSourceId());
        syncRecord.put("longitude", mapLocation.getLongitude());
        syncRecord.put("dimension", mapLocation.getDimension());
        syncRecord.put("location", mapLocation.getLocation());
        syncRecord.put("remark", mapLocation.getRemark());

        // One table holding exactly this one record. The same syncTable is then used for the local
        // update, so server and local rows get identical values.
        SyncTable syncTable = new SyncTable(1);
        syncTable.put("biz_map_location", Arrays.asList(syncRecord));
        AppSync appSync = new AppSync(syncTable, null);
        CoreSynchronizer.sync(context, appSync, null);

        //更新本地数据库
        CoreSynchronizer.updateLocalDbBySyncTable(context, syncTable);
    }

    /**
     * Only location is normalised; unlike save, remark, dates and editor are sent as they are.
     */
    public void update(MapLocation mapLocation) throws DbException, HttpException {
        checkNotNull(mapLocation, "MapLocation is null.");
        checkStringNotEmpty(mapLocation.getId(), new String[]{"MapLocation ID is empty."});

        mapLocation.setLocation(TypeUtils.toNullIfEmpty(mapLocation.getLocation()));

        putEntity("https://api.example:443/app/mapLocation/%s", "application/vnd.ykx.mapLocation-v1+json", mapLocation);
    }

}
