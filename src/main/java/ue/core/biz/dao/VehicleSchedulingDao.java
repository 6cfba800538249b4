/*
 * Manages vehicle dispatch records through the vehicle_scheduling endpoint: create, update,
 * delete, look up and list them, move a record through its begin and end sub-paths, and look up
 * the drivers, ship vehicles and orders tied to dispatching. Every request uses the same media
 * type and goes through the BaseDao helpers or parseMessage. save and update normalise the record
 * in place and send it as a JSON query parameter together with the comma-joined order IDs, and
 * save writes the server's returned ID onto the record. getFieldFilterParameters supplies the
 * choices in fieldFilterParameterNames, building the driver and principals choices from network
 * queries.
 */
package ue.core.biz.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.entity.ShipVehicle;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.VehicleScheduling;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 车次调度单数据访问类
 */
public final class VehicleSchedulingDao extends BaseDao {

    /**
     * 所有字段过滤器参数名称
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList(
            "principals", "driver",
            "send_date", "status");
    /**
     * 发送日期过滤器参数
     */
    private static final List<FieldFilterParameter> sendDateFilterParameters;
    /**
     * 车次调度单状态过滤器参数
     */
    private static final List<FieldFilterParameter> vehicleSchedulingStatusFilterParameters;

    static {
        // 车次调度单状态列表过滤器参数
        vehicleSchedulingStatusFilterParameters = Arrays.asList(
                new FieldFilterParameter("status", "vehicle_scheduling_created", null,
                        FieldFilter.eq("status", VehicleScheduling.Status.created)),
                new FieldFilterParameter("status", "vehicle_scheduling_beginned", null,
                        FieldFilter.eq("status", VehicleScheduling.Status.beginned)),
                new FieldFilterParameter("status", "vehicle_scheduling_ended", null,
                        FieldFilter.eq("status", VehicleScheduling.Status.ended)),
                new FieldFilterParameter("status", "vehicle_scheduling_finished", null,
                        FieldFilter.eq("status", VehicleScheduling.Status.finished)));

        // 发送日期过滤器参数
        sendDateFilterParameters = Arrays.asList(
                new FieldFilterParameter("send_date", "begin_date", null,
                        FieldFilter.ge("send_date", Integer.valueOf(0))),
                new FieldFilterParameter("send_date", "end_date", null,
                        FieldFilter.le("send_date", Integer.valueOf(0))));
    }

    /**
     * Stays null until getEnterpriseUserDao first runs; read it only through that getter.
     */
    private EnterpriseUserDao enterpriseUserDao;

    /**
     * Creates the EnterpriseUserDao lazily with this DAO's context and caches it; only the
     * principals filter uses it.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null)
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        return enterpriseUserDao;
    }

    /**
     * 开始车次
     *
     * @param id 车次调度单ID
     * @throws DbException               数据访问异常
     * @throws HttpException             http异常
     * @throws UpdateDirtyDataException 更新脏数据异常
     */
    public void begin(String id) throws DbException, HttpException, UpdateDirtyDataException {
        // Rejects an empty ID before the begin path is built.
        checkStringNotEmpty(id, "ID is empty.");

        String path = String.format("https://api.example:443/app/vehicle_scheduling/begin/%s", id);
        // PUT with no body on the begin sub-path; the returned text is discarded.
        parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, path,
                "application/vnd.ykx.vehicle_scheduling-v1+json"));
    }

    /**
     * 删除车次调度单
     *
     * @param id 车次调度单ID
     * @throws DbException               数据访问异常
     * @throws HttpException             http异常
     * @throws UpdateDirtyDataException 更新脏数据异常
     */
    public void delete(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkStringNotEmpty(id, "ID is empty.");
        // deleteEntity receives the template with its %s unfilled, together with the ID.
        deleteEntity("https://api.example:443/app/vehicle_scheduling/%s",
                "application/vnd.ykx.vehicle_scheduling-v1+json", id);
    }

    /**
     * 结束车次
     *
     * @param id 车次调度单ID
     * @throws DbException               数据访问异常
     * @throws HttpException             http异常
     * @throws UpdateDirtyDataException 更新脏数据异常
     */
    public void end(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkStringNotEmpty(id, "ID is empty.");

        String path = String.format("https://api.example:443/app/vehicle_scheduling/end/%s", id);
        // Same request shape as begin, on the end sub-path.
        parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, path,
                "application/vnd.ykx.vehicle_scheduling-v1+json"));
    }

    /**
     * 获取指定的车次调度单信息
     *
     * @param id 车次调度单ID
     * @return 车次调度单信息
     * @throws DbException   数据访问异常
     * @throws HttpException http异常
     */
    public VehicleSchedulingVo find(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");
        // getObject receives the unformatted template, the ID and the target class
        // VehicleSchedulingVo.
        return getObject("https://api.example:443/app/vehicle_scheduling/%s",
                "application/vnd.ykx.vehicle_scheduling-v1+json", id, VehicleSchedulingVo.class);
    }

    /**
     * 查询车辆司机列表
     *
     * @return 车辆司机列表
     * @throws DbException 数据访问异常
     * @throws HttpException http异常
     */
    public List<String> findDriverList() throws DbException, HttpException {
        // All three query arguments are null, so this class sends no filter, order or paging for
        // the driver list. Each element of the response is read as a plain String driver name.
        return queryList("https://api.example:443/app/vehicle_scheduling/driver_list",
                "application/vnd.ykx.vehicle_scheduling-v1+json", null, null, null, String.class);
    }

    /**
     * 获取车次调度单的订单列表
     *
     * @param id 车次调度单ID
     * @return 订单列表
     * @throws DbException 数据访问异常
     * @throws HttpException http异常
     */
    public List<OrderVo> findOrderList(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");

        // Orders come from the record's order_dtl sub-resource through GET; the response body is
        // then parsed as a JSON array of OrderVo.
        String path = String.format("https://api.example:443/app/vehicle_scheduling/%s/order_dtl", id);
        String json = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, path,
                "application/vnd.ykx.vehicle_scheduling-v1+json"));
        return JSONUtils.parseArray(json, OrderVo.class);
    }

    /**
     * 查询车次调度单列表
     *
     * @param filters  过滤条件列表
     * @param orders   排序条件列表
     * @param pageable 分页器对象
     * @return 车次调度单列表
     * @throws DbException   数据访问异常
     * @throws HttpException http异常
     */
    public List<VehicleSchedulingVo> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable)
            throws DbException, HttpException {
        // Filters, orders and pageable pass through unchanged. The status and date choices offered
        // by this class use eq, ge and le without a table alias.
        return queryList("https://api.example:443/app/vehicle_scheduling",
                "application/vnd.ykx.vehicle_scheduling-v1+json", filters, orders, pageable,
                VehicleSchedulingVo.class);
    }

    /**
     * 查询车辆列表
     *
     * @param filters  过滤条件列表
     * @param orders   排序条件列表
     * @param pageable 分页器对象
     * @return 车辆列表
     * @throws DbException   数据访问异常
     * @throws HttpException http异常
     */
    public List<ShipVehicle> findShipVehicleList(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable)
            throws DbException, HttpException {
        // Ship vehicles are listed through a dispatch sub-path and parsed into ShipVehicle
        // entities, not into a view object.
        return queryList("https://api.example:443/app/vehicle_scheduling/ship_vehicle_list",
                "application/vnd.ykx.vehicle_scheduling-v1+json", filters, orders, pageable, ShipVehicle.class);
    }

    /**
     * 获取指定类型的条件参数列表
     *
     * @param filterName 条件参数名
     * @return 条件参数列表，如果filterName参数不正确，则返回空列表
     * @throws DbException 数据访问异常
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String filterName) throws DbException, HttpException {
        // Null for an unknown name or for an empty driver or shipper list; the return statement
        // turns these cases into an empty list.
        List<FieldFilterParameter> fieldFilterParameterList = null;

        // A null filterName throws NullPointerException from the String switch.
        switch (filterName) {
            case "status":
                // Fixed-size list shared by all callers, holding four status choices: created,
                // beginned, ended and finished.
                fieldFilterParameterList = vehicleSchedulingStatusFilterParameters;
                break;
            case "send_date":
                // begin_date applies ge and end_date applies le to send_date, so picking both
                // selects a range that includes both ends.
                fieldFilterParameterList = sendDateFilterParameters;
                break;
            case "driver":
                // Reuses findDriverList, so this case costs one network request. Each driver
                // string is both the choice's display text and the value matched: a driver "D1"
                // yields eq("driver", "D1").
                List<String> driverList = findDriverList();
                if (CollectionUtils.isNotEmpty(driverList)) {
                    fieldFilterParameterList = new ArrayList<>(driverList.size());
                    for(String driver:driverList) {
                        fieldFilterParameterList.add(
                                new FieldFilterParameter(filterName, null, driver,
                                        FieldFilter.eq("driver", driver)));
                    }
                }
                break;
            case "principals":
                // Queries users matching EnterpriseUserDao.shipperFilters, sorted by name, with a
                // null pageable. Each user becomes a choice matching principals against the user's
                // name, so shippers with the same name produce identical filters.
                List<EnterpriseUserVo> shipperList = getEnterpriseUserDao()
                        .findPage(EnterpriseUserDao.shipperFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(shipperList)) {
                    fieldFilterParameterList = new ArrayList<>(shipperList.size());
                    for(EnterpriseUserVo shipper:shipperList) {
                        fieldFilterParameterList.add(
                                new FieldFilterParameter(filterName, null, shipper.getName(),
                                        FieldFilter.eq("principals", shipper.getName())));
                    }
                }
                break;
        }

        return fieldFilterParameterList != null ? fieldFilterParameterList : Collections.<FieldFilterParameter>emptyList();
    }

    /**
     * 新增车次调度单
     *
     * @param vehicleScheduling 车次调度单信息
     * @param orderIds          车次调度单的订单编号列表
     * @throws DbException   数据访问异常
     * @throws HttpException http异常
     */
    public void save(VehicleScheduling vehicleScheduling, String[] orderIds) throws DbException, HttpException {
        // Only a null record is rejected; its fields are not validated here, and orderIds may be
        // null or empty.
        checkNotNull(vehicleScheduling, "VehicleScheduling is empty.");

        // Status is set to created whatever the caller supplied, so a new record always starts in
        // that state; update leaves status as given.
        vehicleScheduling.setStatus(VehicleScheduling.Status.created);
        // Empty driver and remark values become null and the enterprise is cleared; these changes
        // stay on the caller's object.
        vehicleScheduling.setDriver(TypeUtils.toNullIfEmpty(vehicleScheduling.getDriver()));
        vehicleScheduling.setRemark(TypeUtils.toNullIfEmpty(vehicleScheduling.getRemark()));
        vehicleScheduling.setEnterprise(null);

        String path = "https://api.example:443/app/vehicle_scheduling";
        RequestParams params = new RequestParams();
        String vehicleSchedulingJson = JSONUtils.toJSONString(vehicleScheduling);
        // The record is sent as a query string parameter even though the request is a POST. The
        // parameter is skipped if serialization yields a blank string.
        if (StringUtils.isNotBlank(vehicleSchedulingJson)) {
            params.addQueryStringParameter("vehicleSchedulingJson", vehicleSchedulingJson);
        }
        // Order IDs are joined with commas into one string, so {"o1", "o2"} becomes "o1,o2". A
        // null or empty array leaves out the orderIdsJson parameter entirely.
        if (null != orderIds && orderIds.length > 0) {
            params.addQueryStringParameter("orderIdsJson", StringUtils.join(orderIds, ","));
        }
        // The response text is taken as the new record's ID and written back only when it is
        // non-empty, so a non-empty response updates the caller's object.
        String id = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, path,
                "application/vnd.ykx.vehicle_scheduling-v1+json", params));
        if (StringUtils.isNotEmpty(id)) {
            vehicleScheduling.setId(id);
        }
    }

    /**
     * 更新车次调度单
     *
     * @param vehicleScheduling 车次调度单信息
     * @param orderIds          车次调度单的订单编号列表
     * @throws DbException               数据访问异常
     * @throws HttpException             http异常
     * @throws UpdateDirtyDataException 更新脏数据异常
     */
    public void update(VehicleScheduling vehicleScheduling, String[] orderIds)
            throws DbException, HttpException, UpdateDirtyDataException {
        checkNotNull(vehicleScheduling, "VehicleScheduling is empty.");
        // The ID must be non-empty because it forms the request path.
        checkStringNotEmpty(vehicleScheduling.getId(), "VehicleScheduling ID is empty.");

        // Same normalisation as save, except that status is left as the caller set it.
        vehicleScheduling.setDriver(TypeUtils.toNullIfEmpty(vehicleScheduling.getDriver()));
        vehicleScheduling.setRemark(TypeUtils.toNullIfEmpty(vehicleScheduling.getRemark()));
        vehicleScheduling.setEnterprise(null);

        // The update is a POST to the record's own path and carries the same two query parameters
        // as save; a null or empty orderIds leaves out orderIdsJson.
        String path = String.format("https://api.example:443/app/vehicle_scheduling/%s", vehicleScheduling.getId());
        RequestParams params = new RequestParams();
        String vehicleSchedulingJson = JSONUtils.toJSONString(vehicleScheduling);
        if (StringUtils.isNotBlank(vehicleSchedulingJson)) {
            params.addQueryStringParameter("vehicleSchedulingJson", vehicleSchedulingJson);
        }
        if (null != orderIds && orderIds.length > 0) {
            params.addQueryStringParameter("orderIdsJson", StringUtils.join(orderIds, ","));
        }
        // The returned text is not used, since the record's ID is already known.
        parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, path,
                "application/vnd.ykx.vehicle_scheduling-v1+json", params));
    }

}
