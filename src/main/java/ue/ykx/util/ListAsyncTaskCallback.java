/*
 * Turns the outcome of a list-loading async task into one call of the abstract callback, passing
 * the extracted list and a flag, with optional toasts and error callbacks along the way. action
 * receives the task result and asks extractList to pull the typed list out of whichever known
 * result class it is. From the status and whether the list is empty, action then decides what to
 * show and which flag to pass. The load mode fixed at construction picks the empty-list toast text
 * and gates loadError, which subclasses may override: 0 means refresh, and any other value is
 * handled as load more. The context is only passed on to AsyncTaskUtils calls.
 */
package ue.ykx.util;

import android.content.Context;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.result.LoadAnnounceMessageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerRoutesListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerVisitListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsAvailablePeriodStockListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListForMoveAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListForPurchaseAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsPriceCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsPriceListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsStockListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadInspectionImageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadPackagePromotionDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadPackagePromotionListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadRoutesListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSupplierListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadTimePromotionListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadCheckStockListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadFeeCategoryListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadFeeListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadHistoryPriceListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadInnerFeeListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadMoveListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOweOrderReceivableListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOweOrderReceiveListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadPreReceiptListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadPurchaseListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadReceiptListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadReceivableMoneyListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadUnApprovedItemListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadVehicleSchedulingListAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.asynctask.result.LoadBrandRankDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadBrandRankListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCarInOutStockListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCustomerRankListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadFactoryReportDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadFeeReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadFeeReportDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadGoodsCategorySaleListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadGoodsSaleTotalListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadInOutStockDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadInOutStockTotalAsyncTaskResult;
import ue.core.report.asynctask.result.LoadInnerReportDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleCustomerListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleGoodsListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleRankDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleRankListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSalemanRankListAsyncTaskResult;
import ue.ykx.R;

/**
 * 列表加载AsyncTask结果处理回调类
 */
public abstract class ListAsyncTaskCallback<Result extends AsyncTaskResult, T> implements AsyncTaskCallback<Result> {
    /**
     * 上下文
     */
    protected Context mContext;
    /**
     * 加载模式（0为刷新，1为加载更多）
     */
    protected int loadMode;
    /**
     * 是否显示错误信息
     */
    protected boolean isShowError = true;

    /**
     * @param loadMode 加载模式（0为刷新，1为加载更多）
     */
    @Deprecated
    public ListAsyncTaskCallback(int loadMode) {
        // Leaves mContext null, so the AsyncTaskUtils calls in action receive a null context; the
        // other two constructors set it.
        this.loadMode = loadMode;
    }

    /**
     * @param loadMode 加载模式（0为刷新，1为加载更多）
     * @param context  上下文
     */
    public ListAsyncTaskCallback(Context context,int loadMode) {
        mContext = context;
        this.loadMode = loadMode;
    }

    /**
     * @param loadMode 加载模式（0为刷新，1为加载更多）
     * @param context 上下文
     * @param isShowError  是否显示错误信息
     */
    public ListAsyncTaskCallback(Context context,int loadMode, boolean isShowError) {
        // isShowError only controls the empty-list toasts in action; the failure and null-result
        // paths go through AsyncTaskUtils.handleMessage and loadError whatever its value.
        mContext = context;
        this.loadMode = loadMode;
        this.isShowError = isShowError;
    }

    /**
     * 设置是否显示错误信息
     */
    public void setShowError(boolean isShowError) {
        // action reads the field each time it runs, so a change here applies to the next result
        // delivered.
        this.isShowError = isShowError;
    }

    /**
     * Every path that does not throw ends in exactly one callback call. Success returns right
     * after callback(list, status), while the failure branch and the null-result branch fall
     * through to callback(null, status) at the end.
     */
    @Override
    public void action(Result result) {
        // The flag becomes 1 only when a successful result carries at least one item; 0 covers
        // empty lists, null lists, failed statuses and a null result.
        int status = 0;
        if (result != null) {
            switch (result.getStatus()) {
                case AsyncTaskResult.SUCCESS:
                    // extractList throws RuntimeException for a result class it does not know;
                    // that exception leaves action before callback runs.
                    List<T> list = extractList(result);
                    // CollectionUtils.isEmpty treats null and an empty list alike, so both reach
                    // callback with flag 0. The list handed on here may be null or empty, whereas
                    // the failure path always passes null.
                    if (CollectionUtils.isEmpty(list)) {
                        if (isShowError) {
                            // Example: a refresh (loadMode 0) that returns zero rows toasts the
                            // no_data text, while a load-more (loadMode 1) that returns zero rows
                            // toasts no_more_data; the result itself is passed along with the
                            // fallback string id.
                            if (loadMode == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(mContext, result, R.string.no_data));
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(mContext, result, R.string.no_more_data));
                            }
                        }
                    } else {
                        // Example: a LoadCustomerListAsyncTaskResult holding three customers with
                        // loadMode 1 yields callback(customers, 1) and no toast.
                        status = 1;
                    }
                    callback(list, status);
                    return;
                default:
                    // Any status other than SUCCESS is handed to AsyncTaskUtils.handleMessage
                    // together with the constant 6 and an ErrorCallback; what gets displayed is
                    // decided there.
                    AsyncTaskUtils.handleMessage(mContext, result, 6, new AsyncTaskUtils.ErrorCallback() {
                        @Override
                        public void loadError(String message) {
                            // The message is forwarded to loadError only for refresh loads, and a
                            // failed load-more still reaches callback(null, 0) below. The call is
                            // qualified with ListAsyncTaskCallback.this because the anonymous
                            // class declares its own loadError.
                            if (loadMode == 0) {
                                ListAsyncTaskCallback.this.loadError(message);
                            }
                        }
                    });
                    // break rather than return, so the failure path also ends in callback(null, 0)
                    // after the message handling.
                    break;
            }
        } else if (loadMode == 0) {
            // A null result counts as a failed load: refresh mode reports the loading_fail text
            // through loadError, load-more mode reports nothing, and both then get callback(null,
            // 0).
            loadError(AsyncTaskUtils.getMessageString(mContext, R.string.loading_fail));
        }
        callback(null, status);
    }

    /**
     * 获取数据集合
     */
    protected List<T> extractList(Result result) {
        // Tests the result against each known result class in turn and returns that class's list
        // getter. The first matching instanceof wins, so if one of these classes extends another,
        // the branch listed earlier decides which getter is used.
        List<T> list;
        if (result instanceof LoadOrderListAsyncTaskResult) {
            // Each cast to List<T> is unchecked: nothing verifies that T matches the element type,
            // so a mismatch surfaces as ClassCastException only where the caller reads elements.
            list = (List<T>) ((LoadOrderListAsyncTaskResult) result).getOrders();
        } else if (result instanceof LoadCustomerListAsyncTaskResult) {
            list = (List<T>) ((LoadCustomerListAsyncTaskResult) result).getCustomers();
        } else if (result instanceof LoadGoodsListAsyncTaskResult) {
            list = (List<T>) ((LoadGoodsListAsyncTaskResult) result).getGoodses();
        } else if (result instanceof LoadGoodsCategoryListAsyncTaskResult) {
            list = (List<T>) ((LoadGoodsCategoryListAsyncTaskResult) result).getGoodsCategories();
        } else if (result instanceof LoadGoodsStockListAsyncTaskResult) {
            list = (List<T>) ((LoadGoodsStockListAsyncTaskResult) result).getGoodsStockVos();
        } else if(result instanceof LoadGoodsAvailablePeriodStockListAsyncTaskResult){
            list = (List<T>) ((LoadGoodsAvailablePeriodStockListAsyncTaskResult) result).getGoodsAvailablePeriodStockVos();
        } else if (result instanceof LoadCheckStockListAsyncTaskResult) {
            list = (List<T>) ((LoadCheckStockListAsyncTaskResult) result).getCheckStocks();
        } else if (result instanceof LoadOweOrderReceiveListAsyncTaskResult) {
            list = (List<T>) ((LoadOweOrderReceiveListAsyncTaskResult) result).getOweOrderReceives();
        } else if (result instanceof LoadGoodsPriceListAsyncTaskResult) {
            list = (List<T>) ((LoadGoodsPriceListAsyncTaskResult) result).getGoodsPrices();
        } else if (result instanceof LoadFeeCategoryListAsyncTaskResult) {
            list = (List<T>) ((LoadFeeCategoryListAsyncTaskResult) result).getFeeCategories();
        } else if (result instanceof LoadGoodsPriceCategoryListAsyncTaskResult) {
            list = (List<T>) ((LoadGoodsPriceCategoryListAsyncTaskResult) result).getGoodsPriceCategories();
        } else if (result instanceof LoadFeeListAsyncTaskResult) {
            list = (List<T>) ((LoadFeeListAsyncTaskResult) result).getFees();
        } else if (result instanceof LoadReceivableMoneyListAsyncTaskResult) {
            list = (List<T>) ((LoadReceivableMoneyListAsyncTaskResult) result).getReceivableMonies();
        } else if (result instanceof LoadReceiptListAsyncTaskResult) {
            list = (List<T>) ((LoadReceiptListAsyncTaskResult) result).getReceipts();
        } else if (result instanceof LoadPreReceiptListAsyncTaskResult) {
            list = (List<T>) ((LoadPreReceiptListAsyncTaskResult) result).getPreReceiptVos();
        } else if (result instanceof LoadEnterpriseUserListAsyncTaskResult) {
            list = (List<T>) ((LoadEnterpriseUserListAsyncTaskResult) result).getEnterpriseUsers();
        } else if (result instanceof LoadSupplierListAsyncTaskResult) {
            list = (List<T>) ((LoadSupplierListAsyncTaskResult) result).getSuppliers();
        } else if (result instanceof LoadGoodsListForPurchaseAsyncTaskResult) {
            list = (List<T>) ((LoadGoodsListForPurchaseAsyncTaskResult) result).getGoodses();
        } else if (result instanceof LoadPurchaseListAsyncTaskResult) {
            list = (List<T>) ((LoadPurchaseListAsyncTaskResult) result).getPurchases();
        } else if (result instanceof LoadBrandRankListAsyncTaskResult) {
            list = (List<T>) ((LoadBrandRankListAsyncTaskResult) result).getBrandRankVos();
        } else if (result instanceof LoadBrandRankDetailAsyncTaskResult) {
            list = (List<T>) ((LoadBrandRankDetailAsyncTaskResult) result).getBrandDetailVos();
        } else if (result instanceof LoadSalemanRankListAsyncTaskResult) {
            list = (List<T>) ((LoadSalemanRankListAsyncTaskResult) result).getSalemanRankVos();
        } else if (result instanceof LoadSaleRankListAsyncTaskResult) {
            list = (List<T>) ((LoadSaleRankListAsyncTaskResult) result).getSaleRankVos();
        } else if (result instanceof LoadSaleRankDetailAsyncTaskResult) {
            list = (List<T>) ((LoadSaleRankDetailAsyncTaskResult) result).getSaleDetailVos();
        } else if (result instanceof LoadCustomerRankListAsyncTaskResult) {
            list = (List<T>) ((LoadCustomerRankListAsyncTaskResult) result).getCustomerRankVos();
        } else if (result instanceof LoadTimePromotionListAsyncTaskResult) {
            list = (List<T>) ((LoadTimePromotionListAsyncTaskResult) result).getTimePromotions();
        } else if (result instanceof LoadCustomerVisitListAsyncTaskResult) {
            list = (List<T>) ((LoadCustomerVisitListAsyncTaskResult) result).getCustomerVisitVos();
        } else if (result instanceof LoadCustomerRoutesListAsyncTaskResult) {
            list = (List<T>) ((LoadCustomerRoutesListAsyncTaskResult) result).getCustomerRoutes();
        } else if (result instanceof LoadRoutesListAsyncTaskResult) {
            list = (List<T>) ((LoadRoutesListAsyncTaskResult) result).getRoutes();
        } else if(result instanceof LoadAnnounceMessageListAsyncTaskResult){
            list = (List<T>) ((LoadAnnounceMessageListAsyncTaskResult) result).getMessages();
        } else if (result instanceof LoadCarInOutStockListAsyncTaskResult) {
            list = (List<T>) ((LoadCarInOutStockListAsyncTaskResult) result).getCarInOutStockVos();
        } else if (result instanceof LoadInOutStockTotalAsyncTaskResult) {
            // This branch and the car in-out stock list branch above read the same getter name,
            // getCarInOutStockVos, from their respective result classes.
            list = (List<T>) ((LoadInOutStockTotalAsyncTaskResult) result).getCarInOutStockVos();
        } else if (result instanceof LoadInOutStockDetailAsyncTaskResult) {
            list = (List<T>) ((LoadInOutStockDetailAsyncTaskResult) result).getInOutStockDetailVos();
        }else if (result instanceof LoadUnApprovedItemListAsyncTaskResult) {
            list = (List<T>)((LoadUnApprovedItemListAsyncTaskResult) result).getUnApprovedItemVos();
        } else if (result instanceof LoadFeeReportAsyncTaskResult) {
            list = (List<T>) ((LoadFeeReportAsyncTaskResult) result).getFeeReportVos();
        } else if (result instanceof LoadFeeReportDetailAsyncTaskResult) {
            list = (List<T>) ((LoadFeeReportDetailAsyncTaskResult) result).getFeeDetailReportVos();
        } else if (result instanceof LoadInnerReportDetailAsyncTaskResult) {
            // The inner report detail, fee report detail and factory report detail results all
            // expose getFeeDetailReportVos, each tested as its own class.
            list = (List<T>) ((LoadInnerReportDetailAsyncTaskResult) result).getFeeDetailReportVos();
        } else if (result instanceof LoadInnerFeeListAsyncTaskResult) {
            list = (List<T>) ((LoadInnerFeeListAsyncTaskResult) result).getInnerFees();
        } else if (result instanceof LoadFactoryReportDetailAsyncTaskResult) {
            list = (List<T>) ((LoadFactoryReportDetailAsyncTaskResult) result).getFeeDetailReportVos();
        } else if (result instanceof LoadInspectionImageListAsyncTaskResult) {
            list = (List<T>) ((LoadInspectionImageListAsyncTaskResult) result).getInspectionImages();
        } else if(result instanceof LoadHistoryPriceListAsyncTaskResult){
            list = (List<T>) ((LoadHistoryPriceListAsyncTaskResult) result).getHistoryPrices();
        } else if(result instanceof LoadHandOverAccountsListAsyncTaskResult){
            list = (List<T>)((LoadHandOverAccountsListAsyncTaskResult) result).getHandOverAccounts();
        } else if(result instanceof LoadPackagePromotionListAsyncTaskResult){
            list = (List<T>)((LoadPackagePromotionListAsyncTaskResult)result).getPackagePromotions();
        }  else if(result instanceof LoadPackagePromotionDetailAsyncTaskResult){
            list = (List<T>)((LoadPackagePromotionDetailAsyncTaskResult) result).getPackagePromotionGoodsDtlVos();
        }else if(result instanceof LoadMoveListAsyncTaskResult){
            list = (List<T>)((LoadMoveListAsyncTaskResult) result).getMoves();
        }else if(result instanceof LoadGoodsListForMoveAsyncTaskResult) {
            list = (List<T>)((LoadGoodsListForMoveAsyncTaskResult) result).getGoodsVoForMoves();
        }else if(result instanceof LoadGoodsSaleTotalListAsyncTaskResult){
            list = (List<T>)((LoadGoodsSaleTotalListAsyncTaskResult) result).getSaleGoodsVos();
        }else if(result instanceof LoadGoodsCategorySaleListAsyncTaskResult){
            list = (List<T>)((LoadGoodsCategorySaleListAsyncTaskResult) result).getGoodsCategorySaleVos();
        }else if(result instanceof LoadOweOrderReceivableListAsyncTaskResult){
            list = (List<T>)((LoadOweOrderReceivableListAsyncTaskResult) result).getOrderVos();
        }else if(result instanceof LoadOweOrderReceiveListAsyncTaskResult){
            list = (List<T>)((LoadOweOrderReceiveListAsyncTaskResult) result).getOweOrderReceives();
        }else if(result instanceof LoadVehicleSchedulingListAsyncTaskResult){
            list = (List<T>)((LoadVehicleSchedulingListAsyncTaskResult) result).getVehicleSchedulingVos();
        }else if(result instanceof LoadSaleCustomerListAsyncTaskResult){
            list = (List<T>)((LoadSaleCustomerListAsyncTaskResult) result).getSaleCustomerVos();
        }else if(result instanceof LoadSaleGoodsListAsyncTaskResult){
            list = (List<T>)((LoadSaleGoodsListAsyncTaskResult) result).getSaleGoodsVos();
        }else {
            // A result class not listed above ends here with a RuntimeException rather than a null
            // list. A new list result type must get its own branch above, or a subclass must
            // override this protected method, before it can be used with this callback.
            throw new RuntimeException("请到ListAsyncTaskCallback的getData方法中，添加你所需要的异步加载结果类型。");
        }
        // A getter that returns null yields null, which action handles the same way as an empty
        // list.
        if (list == null) {
            return null;
        }
        return list;
    }

    /**
     * 加载失败后回调
     */
    public void loadError(String message) {
    }

    /**
     * 回调
     *
     * @param dataList 数据集合
     * @param flag     标志
     */
    public abstract void callback(List<T> dataList, int flag);
}
