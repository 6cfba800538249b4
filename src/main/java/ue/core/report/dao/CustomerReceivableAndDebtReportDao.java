/*
 * Reads the customer receivable and debt reports by delegating to BaseDao.queryList. Each call
 * passes a URL, a media type string, filters, orders, paging and the element class. Two methods
 * return typed pages of CustomerReceivableAndDebtReportVo rows, and the third returns one count
 * summary.
 */
package ue.core.report.dao;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.exception.DbException;
import ue.core.report.vo.CustomerReceivableAndDebtReportCountVo;
import ue.core.report.vo.CustomerReceivableAndDebtReportVo;

/**
 * 客户应收欠款明细 dao
 */
public class CustomerReceivableAndDebtReportDao extends BaseDao {

    /**
     * The debt and receivable methods differ only in URL and media type string; both map rows to
     * the same VO.
     */
    public List<CustomerReceivableAndDebtReportVo> findDebtPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,
                                                                Pageable pageable) throws DbException, HttpException {
        String url = "https://api.example:443/app/report/customer_receivable_debt/debtList";
        return queryList(url, "application/vnd.ykx.report_customer_debt-v1+json",
                fieldFilters, fieldOrders, pageable, CustomerReceivableAndDebtReportVo.class);
    }

    public List<CustomerReceivableAndDebtReportVo> findReceivablePage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,
                                                                      Pageable pageable) throws DbException, HttpException {
        String url = "https://api.example:443/app/report/customer_receivable_debt/receivableList";
        return queryList(url, "application/vnd.ykx.report_customer_receivable-v1+json",
                fieldFilters, fieldOrders, pageable, CustomerReceivableAndDebtReportVo.class);
    }

    public CustomerReceivableAndDebtReportCountVo getCustomerReceivableAndDebtReportCount(
            FieldFilter[] filters)
            throws DbException, HttpException {
        String url = "https://api.example:443/app/report/customer_receivable_debt/count";
        // Orders and paging are passed as null, and only the first element of the returned list is
        // used. get(0) needs at least one element; an empty list throws IndexOutOfBoundsException.
        return queryList(url, "application/vnd.ykx.report_customer_receivable_debt_count-v1+json", filters, null, null,
                CustomerReceivableAndDebtReportCountVo.class).get(0);
    }
}
