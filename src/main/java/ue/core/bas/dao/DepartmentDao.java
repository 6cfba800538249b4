package ue.core.bas.dao;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.entity.Department;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldOrder;
import ue.core.exception.DbException;

/**
 * department data access object
 */
public final class DepartmentDao extends BaseDao {

    /** department order by create date ascending */
    public static FieldOrder createDateAscOrders = FieldOrder.asc("create_date");

    /**
     * find department list
     * @return list of department
     */
    public List<Department> findList(FieldOrder[] orders) throws DbException, HttpException {
        // Filters and pageable are sent as null, so only orders shapes the request, for example
        // new FieldOrder[]{createDateAscOrders}.
        return super.queryList("https://api.example:443/app/department",
                "application/vnd.ykx.department-v1+json", null, orders, null, Department.class);
    }
}
