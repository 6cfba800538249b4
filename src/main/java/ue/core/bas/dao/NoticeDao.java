/*
 * Reads notices from a remote HTTP service instead of the local database. Every request is
 * delegated to the inherited getObject and queryList helpers, each given a URL template, a
 * versioned media type and Notice as the target class. Single lookups take an ID, and list lookups
 * pass filters, orders and paging through unchanged. The enterprise variants differ only in their
 * path. The static filter templates let callers turn the notice_date field into begin and end date
 * conditions.
 */
package ue.core.bas.dao;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.entity.Notice;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.exception.DbException;

/**
 * 公告
 *
 */
public final class NoticeDao extends BaseDao {

    /**
     * 可用于查询过滤的字段名
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("notice_date");

    /**
     * Two templates for the notice_date field: begin_date maps to a greater-or-equal comparison
     * and end_date to a less-or-equal one, so used together they bound an inclusive date range.
     */
    private static final List<FieldFilterParameter> dateFilterParameters = Arrays.asList(
            new FieldFilterParameter("notice_date", "begin_date", null, FieldFilter.ge("notice_date", 0)),
            new FieldFilterParameter("notice_date", "end_date", null, FieldFilter.le("notice_date", 0))
    );

    /**
     * 查询公告
     *
     * @param id 公告ID
     * @return 公告
     */
    public Notice find(String id) throws DbException, HttpException {
        // Checked before the request is built, so an empty ID never reaches the URL template.
        checkStringNotEmpty(id, "ID is empty.");

        // The ID fills the %s slot of the template, giving one path segment per notice.
        return getObject("https://api.example:443/app/notice/%s", "application/vnd.ykx.notice-v1+json", id, Notice.class);
    }

    /**
     * 查询公司公告
     *
     * @param id 公告ID
     * @return 公告
     */
    public Notice findEnterprise(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");

        return getObject("https://api.example:443/app/notice/enterprise/%s", "application/vnd.ykx.notice-v1+json", id, Notice.class);
    }

    /**
     * 查询公司公告 列表
     *
     * @param filters  过滤条件
     * @param orders   排序
     * @param pageable 分页参数
     * @return 列表
     */
    public List<Notice> findEnterprisePage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // Filters, orders and paging go to the remote query as given; nothing is filtered locally.
        return queryList("https://api.example:443/app/notice/enterprise", "application/vnd.ykx.notice-v1+json", filters, orders, pageable, Notice.class);
    }

    /**
     * 查询公告，根据条件过滤，排序，分页
     *
     * @param filters  过滤条件
     * @param orders   排序
     * @param pageable 分页参数
     * @return 公告列表
     */
    public List<Notice> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // Same as the enterprise list except for the path, so both share one media type and result
        // class.
        return queryList("https://api.example:443/app/notice", "application/vnd.ykx.notice-v1+json", filters, orders, pageable, Notice.class);
    }

    /**
     * 查询指定字段可用于过滤的参数
     *
     * @param fieldName 字段名
     * @return 过滤参数列表
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters = null;
        // A null fieldName makes this switch throw NullPointerException; any name other than
        // notice_date leaves the result null.
        switch (fieldName) {
            case "notice_date":
                fieldFilterParameters = dateFilterParameters;
                break;
        }
        // Unknown fields get an empty list rather than null, while a match returns the shared
        // static list itself, which Arrays.asList makes fixed-size.
        return fieldFilterParameters == null ? Collections.emptyList() : fieldFilterParameters;
    }
}
