/*
 * Carries a login outcome: an array of EnterpriseUserVo under return code 0, or a return code
 * alone, with ERROR_LOGIN giving 100.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 登录异步任务返回信息
 */
public final class LoginAsyncTaskResult extends AsyncTaskResult {

    /**
     * 登录错误码
     */
    public static final int ERROR_LOGIN = 100;

    private EnterpriseUserVo[] enterpriseUsers;

    public LoginAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoginAsyncTaskResult(EnterpriseUserVo[] enterpriseUsers) {
        super(0);

        this.enterpriseUsers = enterpriseUsers;
    }

    /**
     * Returns the stored array itself, so writing into it changes what later callers see; null
     * when built from a code.
     */
    public EnterpriseUserVo[] getEnterpriseUsers() {
        return enterpriseUsers;
    }

}
