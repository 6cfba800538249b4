/*
 * Signs a user in on a background thread with the name and password captured by the constructor.
 * login asks EnterpriseUserDao to authenticate and wraps the returned array of EnterpriseUserVo in
 * the result. Failures are instead logged and turned into a status chosen by the exception's type.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoginAsyncTaskResult;
import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.LoginException;

/**
 * 登录的后台任务。
 */
public final class LoginAsyncTask extends BaseAsyncTask {

    private String name;
    private String password;

    public LoginAsyncTask(Context context, String name, String password) {
        super(context);
        this.name = name;
        this.password = password;
    }

    @Override
    protected LoginAsyncTaskResult doInBackground(Void... params) {
        return login(params);
    }

    protected LoginAsyncTaskResult login(Void... params) {
        EnterpriseUserDao userDao = getDao(EnterpriseUserDao.class);
        LoginAsyncTaskResult result;
        try {
            EnterpriseUserVo[] userEnterprises = userDao.login(name, password);
            result = new LoginAsyncTaskResult(userEnterprises);
        } catch (LoginException e) {
            LogUtils.e("Name or password is incorrect.", e);
            result = new LoginAsyncTaskResult(100);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when logining.", e);
            result = new LoginAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when logining.", e);
            result = new LoginAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when logining.", e);
            result = new LoginAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
