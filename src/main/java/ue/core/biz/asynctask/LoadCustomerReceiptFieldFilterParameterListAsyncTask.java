/*
 * Keeps the loading behaviour of LoadReceiptFieldFilterParameterListAsyncTask and only returns
 * ReceiptDao's customer-receipt list of parameter names instead.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.biz.dao.ReceiptDao;

/**
 * 加载客户收款的筛选参数列表的异步任务。
 */
public final class LoadCustomerReceiptFieldFilterParameterListAsyncTask extends LoadReceiptFieldFilterParameterListAsyncTask {
    @Override
    public List<String> getFieldFilterParameterNames() {
        return ReceiptDao.customerReceiptFieldFilterParameterNames;
    }
}
