/*
 * Inherits the order filter-parameter loading and only replaces the name list with
 * OrderDao.oweOrderFieldFilterParameterNames.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.biz.dao.OrderDao;

/**
 * 加载欠单的筛选参数列表的异步任务。
 */
public final class LoadOweOrderFieldFilterParameterListAsyncTask extends LoadOrderFieldFilterParameterListAsyncTask {
    @Override
    public List<String> getFieldFilterParameterNames() {
        return OrderDao.oweOrderFieldFilterParameterNames;
    }
}
