/*
 * Limits the fee filter-parameter task to customer fees, reusing the parent's FeeDao loading and
 * changing only the name list.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.biz.dao.FeeDao;
import ue.core.common.util.PrincipalUtils;

/**
 * 加载客户费用的筛选参数列表的异步任务。
 */
public final class LoadCustomerFeeFieldFilterParameterListAsyncTask extends LoadFeeFieldFilterParameterListAsyncTask {
    /**
     * factorySalesman gets fieldFilterParameterNamesForCustomerNotBrand, and every other role gets
     * the full customer list.
     */
    @Override
    public List<String> getFieldFilterParameterNames() {
        return PrincipalUtils.getLastRole(context).equals(EnterpriseUser.Role.factorySalesman) ?
               FeeDao.fieldFilterParameterNamesForCustomerNotBrand : FeeDao.fieldFilterParameterNamesForCustomer;
    }
}
