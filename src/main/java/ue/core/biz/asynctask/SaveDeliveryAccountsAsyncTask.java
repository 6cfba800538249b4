/*
 * Saves delivery accounts through DeliveryAccountsDao.save, passing the accounts entity, a flag
 * and two arrays of account ids and names. The constructor stores them, doInBackground forwards to
 * saveDeliveryAccounts, and the DAO outcome becomes an AsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.DeliveryAccountsDao;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 保存交货账目异步任务。
 */
public final class SaveDeliveryAccountsAsyncTask extends BaseAsyncTask {
    private DeliveryAccounts accounts;
    /**
     * Forwarded unchanged to the DAO; this class does not read it.
     */
    private Boolean flag;
    /**
     * Both arrays go to the DAO as given; no length or null check is made here.
     */
    private String[] accountIds;
    private String[] accountNames;

    public SaveDeliveryAccountsAsyncTask(Context context, DeliveryAccounts accounts, Boolean flag, String[] accountIds, String[] accountNames) {
        super(context);
        this.accounts = accounts;
        this.flag = flag;
        this.accountIds = accountIds;
        this.accountNames = accountNames;
    }

    protected AsyncTaskResult saveDeliveryAccounts(Void... params) {
        AsyncTaskResult result;
        DeliveryAccountsDao dao = getDao(DeliveryAccountsDao.class);
        try {
            dao.save(accounts, flag, accountIds, accountNames);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when save deliveryAccounts.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when save deliveryAccounts.", e);
            result = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when save deliveryAccounts.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered an already exists error when saving deliveryAccounts.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            // Any other exception, runtime ones included, ends in the generic error status without
            // a message.
            LogUtils.e("Encountered an unknown error when save deliveryAccounts.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveDeliveryAccounts((Void[]) params);
    }
}
