/*
 * Loads one page of a logistics document list and hands it to the controller's adapters.
 * setParames has to run first: it fixes the list type mType and that type's own filters, and for
 * today's delivery lists it may also store today's date range in the controller. loadingData then
 * picks the load task by mType and merges the type's filters with the user's. A PageCallback
 * replaces the list on page 0 or appends later pages, moves the page number held in the controller
 * and ends the refresh and loading states. synchronizationData runs a sync before reloading page
 * 0.
 */
package ue.ykx.logistics_application.model;

import android.view.View;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.LoadDeliveryAccountsListAsyncTask;
import ue.core.biz.asynctask.LoadMoveListAsyncTask;
import ue.core.biz.asynctask.LoadOrderListAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderReceivableListAsyncTask;
import ue.core.biz.asynctask.LoadPurchaseListAsyncTask;
import ue.core.biz.asynctask.LoadReceiptListAsyncTask;
import ue.core.biz.asynctask.LoadVehicleSchedulingListAsyncTask;
import ue.core.biz.asynctask.result.LoadDeliveryAccountsListAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.biz.entity.Move;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.biz.vo.ReceiptVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadDeliveryOrderListAsyncTask;
import ue.core.report.asynctask.LoadSaleCustomerListAsyncTask;
import ue.core.report.asynctask.LoadSaleGoodsListAsyncTask;
import ue.core.report.asynctask.result.LoadDeliveryOrderListAsyncTaskResult;
import ue.core.report.vo.SaleCustomerVo;
import ue.core.report.vo.SaleGoodsVo;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalOrderActivityControllerInterface;
import ue.ykx.logistics_application.view.LogisticalOrderActivityInterface;
import ue.ykx.util.ListAsyncTaskCallback;

/**
 * 物流单据列表的数据加载:按列表类型(mType)选择加载任务和筛选条件,
 * 第 0 页替换列表,之后的页追加到列表,页码保存在 controller 中。
 */
public class LogisticalOrderActivityGetOrderDatasModel {

    /**
     * The host screen. It supplies the intent extras, the loading dialog and the context for every
     * task.
     */
    private BaseActivity activity;
    /**
     * Holds the list state this class reads and writes: the keyword, user filters, sort order,
     * page number, error flag and the adapters.
     */
    private LogisticalOrderActivityControllerInterface mController;
    /**
     * Used only to end the list's pull-to-refresh once a page arrives.
     */
    private LogisticalOrderActivityInterface view;

    /**
     * The list type, set by setParames. loadingData switches on it, so setParames has to run
     * before the first load.
     */
    private String mType;

    /**
     * 列表类型自带的筛选条件(订单状态、退货单等),加载时放在用户筛选条件之前。
     */
    private FieldFilterParameter[] typeParams;

    public LogisticalOrderActivityGetOrderDatasModel(BaseActivity activity, LogisticalOrderActivityControllerInterface controller,
                                                     LogisticalOrderActivityInterface view) {
        this.activity = activity;
        this.mController = controller;
        this.view = view;
    }

    /**
     * Builds a filter on the status of alias o. The label key comes from the enum name, so
     * approved gives order_status_approved.
     */
    private static FieldFilterParameter statusParam(Order.Status status) {
        return new FieldFilterParameter("status", "order_status_" + status.name(), null, FieldFilter.eq("status", status, "o"));
    }

    /**
     * Builds a filter on is_return of alias o. Callers pass CommonAttributes.TRUE for return
     * orders and FALSE for sale orders.
     */
    private static FieldFilterParameter returnParam(Integer isReturn) {
        return new FieldFilterParameter("category_name", "order_category_returned", null, FieldFilter.eq("is_return", isReturn, "o"));
    }

    /**
     * 日报传来的业务员,未传时为当前登录用户
     */
    private String getSalesmanId() {
        // An empty extra counts as missing, since StringUtils.isNotEmpty rejects both null and the
        // empty string.
        String salesmanId = activity.getIntent().getStringExtra("saleman_id");
        return StringUtils.isNotEmpty(salesmanId) ? salesmanId : PrincipalUtils.getId(activity);
    }

    /**
     * 配送单报表的单据类型,与配送日报的送货、签收、退货、未签收对应
     */
    private String getDeliveryOrderType() {
        // Any other type, such as jin_ri_song_huo or jin_ri_pei_song, falls to ship.
        switch (mType) {
            case "jin_ri_qian_shou":
            case "jin_ri_qian_shou_from_daily":
                return "sign";
            case "jin_ri_tui_huo":
            case "jin_ri_tui_huo_from_daily":
                return "return";
            case "dai_qian_shou_ding_dan_from_daily":
                return "unSign";
            default:
                return "ship";
        }
    }

    /**
     * 生成日期区间的过滤条件,保存为 controller 的今日过滤条件
     */
    public void createDateFieldFilter(Date startDate, Date endDate) {
        // Both values come from the same range in epoch milliseconds, and the controller keeps
        // both. setParames then copies the first into the active field filters, which the delivery
        // and sale report tasks read.
        mController.setTodayFieldFilters(DateUtils.backTime2(startDate.getTime(), endDate.getTime()));
        mController.setTodayFieldFilterParameters(DateUtils.backTime(startDate.getTime(), endDate.getTime()));
    }

    /**
     * 按列表类型设置自带的筛选条件;首页打开的今日列表没有日期时取今天
     */
    public void setParames(String type) {
        // A null type becomes empty, so the switch cannot throw and the list takes the default
        // order branch. typeParams is cleared so that filters from an earlier type do not carry
        // over.
        mType = StringUtils.defaultString(type);
        typeParams = null;
        switch (mType) {
            case "dai_fa_huo_ding_dan": // 待发货:已审核的销售单
                typeParams = new FieldFilterParameter[]{statusParam(Order.Status.approved), returnParam(CommonAttributes.FALSE)};
                break;
            case "dai_qian_shou_ding_dan": // 待签收:已发货
                typeParams = new FieldFilterParameter[]{statusParam(Order.Status.shipped)};
                break;
            case "dai_shou_kuan_ding_dan": // 待收款:已签收且有欠款
                typeParams = new FieldFilterParameter[]{statusParam(Order.Status.signed), OrderDao.debtOrderFieldFilterParameter};
                break;
            case "dai_que_ren_tui_dan": // 待确认退单:已审核的退货单
                typeParams = new FieldFilterParameter[]{statusParam(Order.Status.approved), returnParam(CommonAttributes.TRUE)};
                break;
            case "return_order": // 退货单
                typeParams = new FieldFilterParameter[]{returnParam(CommonAttributes.TRUE)};
                break;
            case "jin_ri_song_huo":
            case "jin_ri_qian_shou":
            case "jin_ri_tui_huo":
                // getLongExtra returns 0 when the extra is absent, so today's range is applied
                // only when no start date was passed in. Otherwise the controller's field filters
                // stay as they are. These three types set no typeParams, because their task reads
                // field filters instead.
                if (activity.getIntent().getLongExtra("start_date_value", 0) == 0) {
                    createDateFieldFilter(DateUtils.getFirstSecondOfToday(), DateUtils.getLastSecondOfToday());
                    mController.setFieldFilters(mController.getTodayFieldFilters());
                }
                break;
            case "jin_ri_shou_Kuan": // 今日收款
                // Matches receipts dated from the first to the last second of today on alias r.
                // Only the lower bound carries label text.
                typeParams = new FieldFilterParameter[]{
                        new FieldFilterParameter("receipt_date", "receipt_datebegin_date", "今天",
                                FieldFilter.ge("receipt_date", DateUtils.getFirstSecondOfToday().getTime(), "r")),
                        new FieldFilterParameter("receipt_date", "receipt_dateend_date", null,
                                FieldFilter.le("receipt_date", DateUtils.getLastSecondOfToday().getTime(), "r"))};
                break;
            default:
                break;
        }
    }

    /**
     * 加载第 page 页数据
     */
    public void loadingData(final int page) {
        String keyword = mController.getKeyword();
        // ArrayUtils.addAll puts the type's filters before the user's. If either array is null,
        // the result holds only the other's entries, and it is null when both are null.
        FieldFilterParameter[] params = ArrayUtils.addAll(typeParams, mController.getParames());
        BaseAsyncTask task;
        // Each branch builds one task and a callback. The callback sends page 0 to the adapter's
        // notify method and later pages to its add method.
        switch (mType) {
            case "che_liang_diao_du": // 车辆调度
                task = new LoadVehicleSchedulingListAsyncTask(activity, page, keyword, params, mController.getFieldOrder());
                task.setAsyncTaskCallback(new PageCallback<VehicleSchedulingVo>(page) {
                    @Override
                    void show(List<VehicleSchedulingVo> list, boolean first) {
                        if (first) {
                            mController.notifyCheLiangDiaoDuListViewAdapterDatas(list);
                        } else {
                            mController.addCheLinagDiaoDuListViewAdapterDatas(list);
                        }
                    }
                });
                break;
            case "dai_ru_ku_ding_dan": // 待入库采购单
                task = new LoadPurchaseListAsyncTask(activity, page, keyword, params, mController.getFieldOrder());
                task.setAsyncTaskCallback(new PageCallback<PurchaseVo>(page) {
                    @Override
                    void show(List<PurchaseVo> list, boolean first) {
                        if (first) {
                            mController.notifyDaiRuKuDingDanListViewAdapterDatas(list);
                        } else {
                            mController.addDaiRuKuDingDanListViewAdapterDatas(list);
                        }
                    }
                });
                break;
            case "dai_que_ren_diao_bo": // 待确认调拨单
                task = new LoadMoveListAsyncTask(activity, false, page, keyword, params, mController.getFieldOrder());
                task.setAsyncTaskCallback(new PageCallback<Move>(page) {
                    @Override
                    void show(List<Move> list, boolean first) {
                        if (first) {
                            mController.notifyDaiQueRenDiaoBoListViewAdapterDatas(list);
                        } else {
                            mController.addDaiQueRenDiaoBoListViewAdapterDatas(list);
                        }
                    }
                });
                break;
            case "jin_ri_song_huo":
            case "jin_ri_qian_shou":
            case "jin_ri_tui_huo":
            case "dai_qian_shou_ding_dan_from_daily":
            case "jin_ri_pei_song":
            case "jin_ri_qian_shou_from_daily":
            case "jin_ri_tui_huo_from_daily":
                // The delivery report task takes the controller's field filters instead of params,
                // so neither the type's nor the user's filter parameters apply. For example,
                // jin_ri_qian_shou opened from home with no date loads type sign for the current
                // user over today's range.
                task = new LoadDeliveryOrderListAsyncTask(activity, page, keyword, getDeliveryOrderType(), getSalesmanId(),
                        mController.getFieldFilters(), null);
                task.setAsyncTaskCallback(new PageCallback<SaleTotalOrderVo>(page) {
                    @Override
                    protected List<SaleTotalOrderVo> extractList(AsyncTaskResult result) {
                        return ((LoadDeliveryOrderListAsyncTaskResult) result).getSaleTotalOrderVos();
                    }

                    @Override
                    void show(List<SaleTotalOrderVo> list, boolean first) {
                        if (first) {
                            mController.notifyJinRiSongHuo(list);
                        } else {
                            mController.addJinRiSongHuoListViewAdapterDatas(list);
                        }
                    }
                });
                break;
            case "jin_ri_shou_Kuan": // 今日收款
                task = new LoadReceiptListAsyncTask(activity, page, keyword, mController.isGetOrderOnline(), params, mController.getFieldOrder());
                task.setAsyncTaskCallback(new PageCallback<ReceiptVo>(page) {
                    @Override
                    void show(List<ReceiptVo> list, boolean first) {
                        if (first) {
                            mController.notifyJinRiShouKuanListViewAdapter(list);
                        } else {
                            mController.addJinRiShouKuanListViewAdapter(list);
                        }
                    }
                });
                break;
            case "pei_song_jiao_zhang": // 配送交账
                task = new LoadDeliveryAccountsListAsyncTask(activity, page, keyword, params, null);
                task.setAsyncTaskCallback(new PageCallback<DeliveryAccounts>(page) {
                    @Override
                    protected List<DeliveryAccounts> extractList(AsyncTaskResult result) {
                        return ((LoadDeliveryAccountsListAsyncTaskResult) result).getDeliveryAccounts();
                    }

                    @Override
                    void show(List<DeliveryAccounts> list, boolean first) {
                        if (first) {
                            mController.notifyPeiSongJiaoZhang(list);
                        } else {
                            mController.addPeiSongJiaoZhang(list);
                        }
                    }
                });
                break;
            case "qian_shou_ke_hu_qing_dan": // 签收客户清单
                // The customer and goods lists take params, the controller's field filters and its
                // list type. Of the two, only the goods list passes a sort order.
                task = new LoadSaleCustomerListAsyncTask(activity, page, keyword, getSalesmanId(), mController.getListType(),
                        params, mController.getFieldFilters(), null);
                task.setAsyncTaskCallback(new PageCallback<SaleCustomerVo>(page) {
                    @Override
                    void show(List<SaleCustomerVo> list, boolean first) {
                        if (first) {
                            mController.notifyQianShouKeHuAdapter(list);
                        } else {
                            mController.addQianShouKeHuAdapter(list);
                        }
                    }
                });
                break;
            case "qian_shou_shang_pin_qing_dan": // 签收商品清单
                task = new LoadSaleGoodsListAsyncTask(activity, page, keyword, getSalesmanId(), mController.getListType(),
                        params, mController.getFieldFilters(), mController.getFieldOrder());
                task.setAsyncTaskCallback(new PageCallback<SaleGoodsVo>(page) {
                    @Override
                    void show(List<SaleGoodsVo> list, boolean first) {
                        if (first) {
                            mController.notifyQianShouShangPinAdapter(list);
                        } else {
                            mController.addQianShouShangPinAdapter(list);
                        }
                    }
                });
                break;
            case "yi_ling_yong_qian_dan": // 已领用欠单
            case "wei_shou_kaun_qian_dan_from_daily": // 未收款欠单(日报)
                // The salesman is written into a filter held as a static field of the task class,
                // and that same instance goes to the task. The value therefore stays until the
                // next load of these types sets it again.
                LoadOweOrderReceivableListAsyncTask.receiverIdFieldFilter.setValue(getSalesmanId());
                task = new LoadOweOrderReceivableListAsyncTask(activity, page, keyword, params,
                        new FieldFilter[]{LoadOweOrderReceivableListAsyncTask.receiverIdFieldFilter}, mController.getFieldOrder());
                task.setAsyncTaskCallback(new OrderPageCallback(page));
                break;
            default: // 订单
                // Covers every other type, including the status and return lists set up in
                // setParames and the empty type.
                task = new LoadOrderListAsyncTask(activity, page, keyword, mController.isGetOrderOnline(), mController.getIsTemporary(),
                        params, mController.getFieldOrder());
                task.setAsyncTaskCallback(new OrderPageCallback(page));
                break;
        }
        // Every branch assigns task, so each call starts exactly one task.
        task.execute();
    }

    /**
     * 新开单据后同步业务数据,再重新加载第一页
     */
    public void synchronizationData() {
        // The loading dialog shown here is dismissed by the page callback of the reload.
        activity.showLoading();
        SyncAsyncTask task = new SyncAsyncTask(activity, false);
        task.setAsyncTaskCallback(new ue.core.common.asynctask.AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // Reloads page 0 whatever the sync result, which replaces the list rather than
                // appending to it.
                loadingData(0);
            }
        });
        task.execute();
    }

    /**
     * 列表分页回调:第 0 页替换数据并把下一页设为 1,之后的页追加并按返回的标记前进
     */
    private abstract class PageCallback<T> extends ListAsyncTaskCallback<AsyncTaskResult, T> {
        /**
         * The page this callback was created for. It decides replace or append when the result
         * arrives, even if the controller's page has changed in the meantime.
         */
        private final int page;

        PageCallback(int page) {
            // The error flag is read when the callback is built. callback sets it to true
            // afterwards, so only loads started while it was false are built with false.
            super(activity, page, mController.getIsShowError());
            this.page = page;
        }

        /**
         * Subclasses route the list to their adapter. first is true only for page 0.
         */
        abstract void show(List<T> list, boolean first);

        @Override
        public void callback(List<T> list, int flag) {
            if (page == 0) {
                show(list, true);
                // After page 0 the next page is 1.
                mController.setPage(1);
            } else {
                show(list, false);
                // Otherwise the next page is this page plus the flag from the base callback. For
                // example, page 2 with flag 1 moves to 3, and with flag 0 it stays at 2.
                mController.setPage(page + flag);
            }
            // Turns error display back on for the loads that follow.
            mController.setShowError(true);
            // A null list leaves the error view as it is.
            if (list != null) {
                mController.getLoadErrorViewManager().hide();
            }
            // Runs for every delivered page, empty or not.
            view.setListViewOnRefreshCompleted();
            activity.dismissLoading();
        }

        @Override
        public void loadError(String message) {
            // The retry button reloads from page 0, so a failed later page is not retried on its
            // own; the whole list is replaced.
            mController.getLoadErrorViewManager().show(message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showLoading();
                    loadingData(0);
                }
            });
        }
    }

    /**
     * Feeds the main order adapter. Both the owe order lists and the default order list use it.
     */
    private class OrderPageCallback extends PageCallback<OrderVo> {
        OrderPageCallback(int page) {
            super(page);
        }

        @Override
        void show(List<OrderVo> list, boolean first) {
            if (first) {
                mController.notifyListViewAdapterDatas(list);
            } else {
                mController.addListViewAdapterDatas(list);
            }
        }
    }
}
