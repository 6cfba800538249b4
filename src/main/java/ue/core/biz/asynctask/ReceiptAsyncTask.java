/*
 * Records a receipt of money against one target through ReceiptDao, choosing the DAO call by pay
 * mode. The constructor only stores its many arguments. receipt then either performs a direct
 * receipt for cash and transfer, or starts an online payment and returns the pay data the DAO
 * gives back. Either outcome, or an error status, is wrapped in a ReceiptAsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.ReceiptAsyncTaskResult;
import ue.core.biz.dao.ReceiptDao;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Receipt;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 收款异步任务。
 */
public final class ReceiptAsyncTask extends BaseAsyncTask {
    /**
     * Passed only on the cash and transfer path; the online call takes no such flag.
     */
    private Boolean isCashOnly;
    private String targetId;
    private List<Map<String, String>> paymentMaps;
    private List<Map<String, String>> discountMaps;
    private List<String> receiptKeys;
    private List<Map<String, String>> feeMaps;
    /**
     * The money amounts go to the DAO as given; this class does no arithmetic or checks on them.
     */
    private BigDecimal receiptMoney;
    private BigDecimal receivableMoney;
    private BigDecimal preReceiptMoney;
    private BigDecimal feeMoney;
    private BigDecimal discountMoney;
    private Date receiptDate;
    private String type;
    private Receipt.PayMode payMode;
    /**
     * Used only by the direct receipt call; the online path does not forward it.
     */
    private Map<String, String> payInfo;
    private MapLocation location;
    private String remark;

    public ReceiptAsyncTask(Context context, Boolean isCashOnly, String targetId, List<Map<String, String>> paymentMaps, List<Map<String, String>> discountMaps, List<String> receiptKeys, List<Map<String, String>> feeMaps, BigDecimal receiptMoney, BigDecimal receivableMoney, BigDecimal preReceiptMoney, BigDecimal feeMoney, BigDecimal discountMoney, Date receiptDate, String type, Receipt.PayMode payMode, Map<String, String> payInfo, MapLocation location, String remark) {
        super(context);
        this.isCashOnly = isCashOnly;
        this.targetId = targetId;
        this.paymentMaps = paymentMaps;
        this.receiptKeys = receiptKeys;
        this.feeMaps = feeMaps;
        this.discountMaps = discountMaps;
        this.receiptMoney = receiptMoney;
        this.receivableMoney = receivableMoney;
        this.preReceiptMoney = preReceiptMoney;
        this.feeMoney = feeMoney;
        this.discountMoney = discountMoney;
        this.receiptDate = receiptDate;
        this.type = type;
        this.payMode = payMode;
        this.payInfo = payInfo;
        this.location = location;
        this.remark = remark;
    }

    /**
     * Exceptions from either DAO call are caught here and turned into a status; on failure no pay
     * data is returned.
     */
    protected ReceiptAsyncTaskResult receipt(Void... params) {
        ReceiptAsyncTaskResult result;
        ReceiptDao dao = getDao(ReceiptDao.class);
        try {
            // Cash and transfer go to dao.receipt; every other pay mode, null included, takes the
            // online branch, since both == tests are then false.
            if (payMode == Receipt.PayMode.cash ||
                    payMode == Receipt.PayMode.transfer
                    ) {
                dao.receipt(isCashOnly, targetId, paymentMaps, discountMaps, receiptKeys, feeMaps, receiptMoney, receivableMoney, preReceiptMoney, feeMoney, discountMoney, receiptDate, type, payMode, payInfo, location, remark);
                result = new ReceiptAsyncTaskResult(AsyncTaskResult.SUCCESS);
            }
            else {
                String payData = dao.receiptByOnlinePay(targetId, paymentMaps, discountMaps, receiptKeys, feeMaps, receiptMoney, receivableMoney, preReceiptMoney, feeMoney, discountMoney, receiptDate, type, payMode, location, remark);
                // On this path the result holds the pay data string the DAO returned, rather than
                // a bare SUCCESS status.
                result = new ReceiptAsyncTaskResult(payData);
            }
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when receipting.", e);
            result = new ReceiptAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when receipting.", e);
            // Unlike most sibling tasks, a network failure here always maps to ERROR_NETWORK
            // instead of going through toErrorStatus.
            result = new ReceiptAsyncTaskResult(AsyncTaskResult.ERROR_NETWORK);
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating fee.", e);
            result = new ReceiptAsyncTaskResult(AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA);
            // The dirty-data message is kept on the result for the caller.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when receipting.", e);
            result = new ReceiptAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return receipt((Void[]) params);
    }
}
