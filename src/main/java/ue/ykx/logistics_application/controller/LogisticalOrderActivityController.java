/*
 * Acts as the shared state holder for the logistics order screen. Two models, one for general
 * actions and one that queries order data, are both given this controller and the view, and they
 * read or write the query state and list parts through its getters and setters. The query state is
 * the filter arrays, parameters, sort order, keyword, page, type and list type, plus a separate
 * pair of filters for today. Each list has a CommonAdapter that must be set through its setter
 * before the matching add or notify method runs, since those call the adapter directly and throw
 * NullPointerException on null. Most other methods forward a single call to one of the models.
 */
package ue.ykx.logistics_application.controller;

import android.content.Intent;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.Date;
import java.util.List;

import ue.core.biz.asynctask.LoadOrderListAsyncTask;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.biz.entity.Move;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.biz.vo.ReceiptVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.report.vo.SaleCustomerVo;
import ue.core.report.vo.SaleGoodsVo;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.model.LogisticalOrderActivityGeneralMethodModel;
import ue.ykx.logistics_application.model.LogisticalOrderActivityGetOrderDatasModel;
import ue.ykx.logistics_application.view.LogisticalOrderActivityInterface;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SelectCustomerManager;

/**
 * 物流管理   OrderActivity 的 Controller
 */

public class LogisticalOrderActivityController implements LogisticalOrderActivityControllerInterface {

    //Activity
    BaseActivity baseActivity;

    // view 的 接口类
    LogisticalOrderActivityInterface orderActivityView;

    ///////model 的 接口类///////

    //  功能模块根据条件查询获取数据的 model 类
    private final LogisticalOrderActivityGetOrderDatasModel getOrderDatasModel;

    //  功能模块 常用方法 的 model 类
    private LogisticalOrderActivityGeneralMethodModel generalMethodModel;

    //////////内部使用 私有 属性 初始化 start/////////////////

    //SelectCustomerManager
    private SelectCustomerManager selectCustomerManager;

    //    OrderListView
    private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Default swipe menu, returned by getMenuCreator for every list type except che_liang_diao_du;
     * null until setOrderListViewMenuCreator is called.
     */
    private SwipeMenuCreator mSwipeMenuCreator;

    //    车辆调度Listview
    private CommonAdapter<VehicleSchedulingVo> cheLiangDiaoDuAdapter;

    /**
     * Paired with cheLiangDiaoDuMenuCreator and returned by getMenuItemClickListener only when the
     * list type is che_liang_diao_du.
     */
    private SwipeMenuListView.OnMenuItemClickListener cheLiangDiaoDuMenuItemClickListener;

    /**
     * Chosen by getMenuCreator for the che_liang_diao_du list type and set through
     * setCheLiangDiaoDuMenuCreator.
     */
    private SwipeMenuCreator cheLiangDiaoDuMenuCreator;

    // 配送交账的ListView
    private CommonAdapter<DeliveryAccounts> peiSongJiaoZhangAdapter;

    private SwipeMenuListView.OnMenuItemClickListener peiSongJiaoZhangMenuItemClickListener;

    private SwipeMenuCreator peiSongJiaoZhangMenuCreator;

    //    待入库订单
    private CommonAdapter<PurchaseVo> daiRuKuDingDanAdapter;

    //    待确认调拨
    private CommonAdapter<Move> daiQueRenDiaoBoAdapter;

    //    今日送货
    private CommonAdapter<SaleTotalOrderVo> jinRiSongHuoAdapter;

    //    今日签收销售客户
    private CommonAdapter<SaleCustomerVo> qianShouKeHuAdapter;

    //    今日签收销售商品
    private CommonAdapter<SaleGoodsVo> qianShouShangPinAdapter;

    //    今日收款
    private CommonAdapter<ReceiptVo> jinRiShouKuanAdapter;

    //    今日签收左边的Menu
    private SwipeMenuCreator jinRiQianShouMenuCreator;

    //    今日送货左边的Menu
    private SwipeMenuCreator jinRiSongHuoMenuCreator;

    // 今日签收 OnMenuItemClickListener
    private SwipeMenuListView.OnMenuItemClickListener jinRiQiShouOnMenuItemClickListener;

    private SwipeMenuListView.OnMenuItemClickListener jinSongHuoMenuOnItemClickListener;

    /////订单列表////
    private FieldFilter[] fieldFilters;
    /**
     * Filter parameters kept beside fieldFilters; getParames returns them and setParams replaces
     * the whole array.
     */
    private FieldFilterParameter[] parames;
    /**
     * Null until setListType is called; the menu getters take their own list type argument and do
     * not read this field.
     */
    private String listType;
    /**
     * Starts as the shared descending-by-order-date order from LoadOrderListAsyncTask;
     * setFieldOrder replaces the reference rather than editing that shared array.
     */
    private FieldOrder[] fieldOrder = LoadOrderListAsyncTask.orderDateDescOrders;
    /**
     * Search keyword, where null means none; cleanKeyword restores null and also clears the view's
     * text.
     */
    private String mKeyword;
    /**
     * Defaults to 0 and changes only through setPage; this class never advances it itself.
     */
    private int page;
    /**
     * Null until setmLoadErroViewManager is called; createLoadErroViewManager forwards to the
     * model and does not assign this field itself.
     */
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Starts false and is changed only by setShowError.
     */
    private boolean isShowError = false;
    /**
     * Type code handed to the data model's setParames before each load in getOrderDatas.
     */
    private String mType;
    /**
     * Only its initializer assigns it, so getIsTemporary returns false.
     */
    private boolean temporary = false;
    /**
     * isGetOrderOnline reports true until setGetDataOnLine(false) is called.
     */
    private boolean getOrderOnline = true;
    //listViewAdapter
    private CommonAdapter<OrderVo> listViewAdapter;
    /**
     * Null until setOrderViewAnimation is called; getOrderViewAnimation does not create one,
     * unlike getScreenManager.
     */
    private OrderViewAnimation orderViewAnimation;
    /**
     * Created lazily by getScreenManager on first request, then reused.
     */
    private ScreenManager screenManager;

    private SwipeMenuCreator daiShouKuanDingDanMenuCreator;
    //    待收款DingDan Menu 的点击事件
    private SwipeMenuListView.OnMenuItemClickListener daiShouKuanDingDanItemClickListener;

    //    今日的筛选条件
    private FieldFilterParameter[] todayFieldFilterParameters;
    /**
     * Kept separately from fieldFilters and parames, so setting one pair leaves the other
     * unchanged.
     */
    private FieldFilter[] todayFieldFilters;

    ///////内部使用 私有 属性 初始化  end/////////////////

    //构造函数
    public LogisticalOrderActivityController(BaseActivity baseActivity, LogisticalOrderActivityInterface view) {
        this.baseActivity = baseActivity;
        this.orderActivityView = view;
        // Both models receive this controller and the same view, so they work on the state held in
        // these fields.
        this.generalMethodModel = new LogisticalOrderActivityGeneralMethodModel(this.baseActivity, this, this.orderActivityView);
        this.getOrderDatasModel = new LogisticalOrderActivityGetOrderDatasModel(baseActivity, this, this.orderActivityView);
        // The customer selector is created here in the constructor, so getSelectCustomerManager
        // returns this instance instead of building one.
        this.selectCustomerManager = new SelectCustomerManager(baseActivity, false);

    }

    /**
     * With a raw List parameter, the compiler does not check element types, so callers must pass
     * VehicleSchedulingVo items to match the adapter; throws NullPointerException if
     * setCheLiangDiaoDuAdapter has not run.
     */
    @Override
    public void addCheLinagDiaoDuListViewAdapterDatas(List list) {
        cheLiangDiaoDuAdapter.addItems(list);
    }

    @Override
    public void addDaiQueRenDiaoBoListViewAdapterDatas(List<Move> list) {
        daiQueRenDiaoBoAdapter.addItems(list);
    }

    @Override
    public void addDaiRuKuDingDanListViewAdapterDatas(List<PurchaseVo> list) {
        daiRuKuDingDanAdapter.addItems(list);
    }

    @Override
    public void addJinRiShouKuanListViewAdapter(List<ReceiptVo> list) {
        jinRiShouKuanAdapter.addItems(list);
    }

    @Override
    public void addJinRiSongHuoListViewAdapterDatas(List<SaleTotalOrderVo> list) {
        jinRiSongHuoAdapter.addItems(list);
    }

    @Override
    public void addListViewAdapterDatas(List<OrderVo> list) {
        listViewAdapter.addItems(list);
    }

    @Override
    public void addPeiSongJiaoZhang(List<DeliveryAccounts> list){
        peiSongJiaoZhangAdapter.addItems(list);
    }

    @Override
    public void addQianShouKeHuAdapter(List<SaleCustomerVo> list) {
        qianShouKeHuAdapter.addItems(list);
    }

    /**
     * Also a raw List, so elements other than SaleGoodsVo are not caught at compile time even
     * though the adapter is typed for SaleGoodsVo.
     */
    @Override
    public void addQianShouShangPinAdapter(List list) {
        qianShouShangPinAdapter.addItems(list);
    }

    @Override
    public void cleanKeyword() {
        // Clears both the stored keyword and the view's text, keeping the two in step; setmKeyword
        // changes only the stored value.
        mKeyword = null;
        orderActivityView.cleanKeyWord();
    }

    @Override
    public void createDateFeildFilter(Date startDate, Date endDate) {
        // Only forwards the two dates; this controller stores nothing here itself.
        getOrderDatasModel.createDateFieldFilter(startDate, endDate);
    }

    @Override
    public void createEditTextViewTextChangeListener() {
        generalMethodModel.createEditTextViewTextChangeListener();
    }

    @Override
    public void createListViewAdapter() {
        // Assigns no adapter field itself, because the adapter fields are filled only through the
        // set...Adapter methods.
        generalMethodModel.createListViewAdapter();
    }

    @Override
    public void createListViewMotionListener() {
        generalMethodModel.createListViewMotionListener();
    }

    @Override
    public void createListViewOnItemClickListener() {
        generalMethodModel.createListViewOnItemClickListener();
    }

    @Override
    public void createLoadErroViewManager() {
        generalMethodModel.createLoadErrorViewManager();
    }

    @Override
    public void createNewOrder() {
        generalMethodModel.createNewOrder();
    }

    @Override
    public void createSlipLeftMenu() {
        generalMethodModel.createSlipLeftMenu();
    }



    /**
     * Returns the array itself, not a copy, so a caller editing its elements changes the filters
     * seen by later reads.
     */
    @Override
    public FieldFilter[] getFieldFilters() {
        return fieldFilters;
    }

    @Override
    public FieldOrder[] getFieldOrder() {
        return fieldOrder;
    }

    @Override
    public boolean getIsShowError() {
        return isShowError;
    }

    @Override
    public boolean getIsTemporary() {
        return temporary;
    }

    @Override
    public SwipeMenuCreator getJinRiQianShouMenuCreator() {
        return jinRiQianShouMenuCreator;
    }

    @Override
    public SwipeMenuCreator getJinRiSongHuoMenuCreator() {
        return jinRiSongHuoMenuCreator;
    }

    @Override
    public String getKeyword() {
        return mKeyword;
    }

    @Override
    public String getListType() {
        return listType;
    }

    /**
     * Returns null until setmLoadErroViewManager has run.
     */
    @Override
    public LoadErrorViewManager getLoadErrorViewManager() {
        return loadErrorViewManager;
    }

    @Override
    public SwipeMenuCreator getMenuCreator(String listType) {
        SwipeMenuCreator creator;
        // The parameter shadows the listType field, and a null argument makes this string switch
        // throw NullPointerException. For example, "che_liang_diao_du" returns
        // cheLiangDiaoDuMenuCreator, while any other string returns mSwipeMenuCreator, which is
        // itself null if never set.
        switch (listType) {
            case "che_liang_diao_du":
                creator = cheLiangDiaoDuMenuCreator;
                break;
            default:
                creator = mSwipeMenuCreator;
                break;
        }
        return creator;
    }

    @Override
    public SwipeMenuListView.OnMenuItemClickListener getMenuItemClickListener(String listType) {
        SwipeMenuListView.OnMenuItemClickListener mClickListener;
        // Uses the same selection as getMenuCreator, so a given list type always gets its creator
        // and listener from the same pair.
        switch (listType) {
            case "che_liang_diao_du":
                mClickListener = cheLiangDiaoDuMenuItemClickListener;
                break;
            default:
                mClickListener = mOnMenuItemClickListener;
                break;
        }
        return mClickListener;
    }

    @Override
    public void getOrderDatas(int position) {
        // The current mType goes to setParames before loadingData runs with the position, so
        // setType should be called before this method.
        getOrderDatasModel.setParames(mType);
        getOrderDatasModel.loadingData(position);
    }

    @Override
    public OrderViewAnimation getOrderViewAnimation() {
        return orderViewAnimation;
    }

    @Override
    public int getPage() {
        return page;
    }

    /**
     * Like getFieldFilters, this returns the stored array reference, not a copy.
     */
    @Override
    public FieldFilterParameter[] getParames() {
        return parames;
    }

    @Override
    public ScreenManager getScreenManager() {
        // Created on the first call with the activity and cached, so every later call returns the
        // same instance.
        if (screenManager == null) {
            screenManager = new ScreenManager(baseActivity);
        }
        return screenManager;
    }

    @Override
    public SelectCustomerManager getSelectCustomerManager() {
        if (selectCustomerManager == null) {
            selectCustomerManager = new SelectCustomerManager(baseActivity, false);
        }
        return selectCustomerManager;
    }

    @Override
    public void getSynchronizationData() {
        getOrderDatasModel.synchronizationData();
    }

    @Override
    public FieldFilterParameter[] getTodayFieldFilterParameters() {
        return todayFieldFilterParameters;
    }

    /**
     * Returns null until setTodayFieldFilters runs, independent of getFieldFilters.
     */
    @Override
    public FieldFilter[] getTodayFieldFilters() {
        return todayFieldFilters;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public boolean isGetOrderOnline() {
        return getOrderOnline;
    }

    @Override
    public void notifyCheLiangDiaoDuListViewAdapterDatas(List<VehicleSchedulingVo> list) {
        // Follows the same null rule as the add methods: throws NullPointerException if
        // setCheLiangDiaoDuAdapter has not stored an adapter.
        cheLiangDiaoDuAdapter.notifyDataSetChanged(list);
    }

    @Override
    public void notifyDaiQueRenDiaoBoListViewAdapterDatas(List<Move> list) {
        daiQueRenDiaoBoAdapter.notifyDataSetChanged(list);
    }

    @Override
    public void notifyDaiRuKuDingDanListViewAdapterDatas(List<PurchaseVo> list) {
        daiRuKuDingDanAdapter.notifyDataSetChanged(list);
    }

    @Override
    public void notifyJinRiShouKuanListViewAdapter(List<ReceiptVo> list) {
        jinRiShouKuanAdapter.notifyDataSetChanged(list);
    }

    @Override
    public void notifyJinRiSongHuo(List<SaleTotalOrderVo> list) {
        jinRiSongHuoAdapter.notifyDataSetChanged(list);
    }

    @Override
    public void notifyListViewAdapterDatas(List<OrderVo> list) {
        listViewAdapter.notifyDataSetChanged(list);
    }

    @Override
    public void notifyPeiSongJiaoZhang(List<DeliveryAccounts> list) {
        peiSongJiaoZhangAdapter.notifyDataSetChanged(list);
    }

    @Override
    public void notifyQianShouKeHuAdapter(List<SaleCustomerVo> list) {
        qianShouKeHuAdapter.notifyDataSetChanged(list);
    }

    @Override
    public void notifyQianShouShangPinAdapter(List list) {
        // Raw List again, so element types are not checked against the SaleGoodsVo adapter.
        qianShouShangPinAdapter.notifyDataSetChanged(list);
    }

    @Override
    public void paiXu() {
        // Sorting and filtering (paiXu, startPaiXu, shaiXuan) are all delegated to the general
        // model, and this controller keeps no sorting logic of its own.
        generalMethodModel.paiXu();
    }

    @Override
    public void processIntent(Intent intent) {
        // The intent is handed to the general model as is; this class does not read it.
        this.generalMethodModel.processIntent(intent);
    }

    @Override
    public void setCheLiangDiaoDuAdapter(CommonAdapter<VehicleSchedulingVo> cheLiangDiaoDuAdapter) {
        this.cheLiangDiaoDuAdapter = cheLiangDiaoDuAdapter;
    }

    @Override
    public void setCheLiangDiaoDuMenuCreator(SwipeMenuCreator creator) {
        this.cheLiangDiaoDuMenuCreator = creator;
    }

    @Override
    public void setCheLiangDiaoDuMenuItemOnClickListener(SwipeMenuListView.OnMenuItemClickListener mClickListener) {
        this.cheLiangDiaoDuMenuItemClickListener = mClickListener;
    }

    @Override
    public void setDaiQueRenDiaoBoAdapter(CommonAdapter<Move> daiQueRenDiaoBoAdapter) {
        this.daiQueRenDiaoBoAdapter = daiQueRenDiaoBoAdapter;
    }

    @Override
    public void setDaiRuKuDingDanAdapter(CommonAdapter<PurchaseVo> daiRuKuDingDanAdapter) {
        this.daiRuKuDingDanAdapter = daiRuKuDingDanAdapter;
    }

    @Override
    public void setDaiShouKuanDingDanItemClickListener(SwipeMenuListView.OnMenuItemClickListener daiShouKuanDingDanItemClickListener) {
        this.daiShouKuanDingDanItemClickListener = daiShouKuanDingDanItemClickListener;
    }

    @Override
    public void setDaiShouKuanDingDanMenuCreator(SwipeMenuCreator creator) {
        this.daiShouKuanDingDanMenuCreator = creator;
    }

    @Override
    public void setFieldFilters(FieldFilter[] fieldFilters) {
        this.fieldFilters = fieldFilters;
    }

    @Override
    public void setFieldOrder(FieldOrder[] fieldOrder) {
        // Replaces only the reference; the shared default from LoadOrderListAsyncTask is not
        // modified here.
        this.fieldOrder = fieldOrder;
    }

    @Override
    public void setGetDataOnLine(boolean b) {
        // Stores the flag read by isGetOrderOnline; after a false it stays false until this is
        // called with true.
        this.getOrderOnline = b;
    }

    @Override
    public void setJinRiQiShouOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener jinRiQiShouOnMenuItemClickListener) {
        this.jinRiQiShouOnMenuItemClickListener = jinRiQiShouOnMenuItemClickListener;
    }

    @Override
    public void setJinRiQianShouMenuCreator(SwipeMenuCreator jinRiQianShouMenuCreator) {
        this.jinRiQianShouMenuCreator = jinRiQianShouMenuCreator;
    }

    @Override
    public void setJinRiShouKuanAdapter(CommonAdapter<ReceiptVo> jinRiShouKuanAdapter) {
        this.jinRiShouKuanAdapter = jinRiShouKuanAdapter;
    }

    @Override
    public void setJinRiSongHuoAdapter(CommonAdapter<SaleTotalOrderVo> jinRiSongHuoAdapter) {
        this.jinRiSongHuoAdapter = jinRiSongHuoAdapter;
    }

    @Override
    public void setJinRiSongHuoMenuCreator(SwipeMenuCreator jinRiSongHuoMenuCreator) {
        this.jinRiSongHuoMenuCreator = jinRiSongHuoMenuCreator;
    }

    @Override
    public void setJinSongHuoMenuOnItemClickListener(SwipeMenuListView.OnMenuItemClickListener jinSongHuoMenuOnItemClickListener) {
        this.jinSongHuoMenuOnItemClickListener = jinSongHuoMenuOnItemClickListener;
    }

    @Override
    public void setListType(String listType) {
        this.listType = listType;
    }

    @Override
    public void setListViewAdapter(CommonAdapter<OrderVo> listViewAdapter) {
        this.listViewAdapter = listViewAdapter;
    }

    @Override
    public void setOrderListViewMenuCreator(SwipeMenuCreator creator) {
        this.mSwipeMenuCreator = creator;
    }

    @Override
    public void setOrderListViewMenuItemOnClickListener(SwipeMenuListView.OnMenuItemClickListener mClickListener) {
        this.mOnMenuItemClickListener = mClickListener;
    }

    @Override
    public void setOrderViewAnimation(OrderViewAnimation orderViewAnimation) {
        this.orderViewAnimation = orderViewAnimation;
    }

    @Override
    public void setPage(int page) {
        // No bounds check is made, so any int, including a negative one, is stored as given.
        this.page = page;
    }

    @Override
    public void setParams(FieldFilterParameter[] params) {
        // getParames returns exactly the array stored here.
        this.parames = params;
    }

    @Override
    public void setPeiSongJiaoZhangAdapter(CommonAdapter<DeliveryAccounts> peiSongJiaoZhangAdapter) {
        this.peiSongJiaoZhangAdapter = peiSongJiaoZhangAdapter;
    }

    @Override
    public void setPeiSongJiaoZhangMenuCreator(SwipeMenuCreator peiSongJiaoZhangMenuCreator) {
        this.peiSongJiaoZhangMenuCreator = peiSongJiaoZhangMenuCreator;
    }

    @Override
    public void setPeiSongJiaoZhangMenuItemOnClickListener(SwipeMenuListView.OnMenuItemClickListener peiSongJiaoZhangMenuItemClickListener) {
        this.peiSongJiaoZhangMenuItemClickListener = peiSongJiaoZhangMenuItemClickListener;
    }

    @Override
    public void setQianShouKeHuAdapter(CommonAdapter<SaleCustomerVo> qianShouKeHuAdapter) {
        this.qianShouKeHuAdapter = qianShouKeHuAdapter;
    }

    @Override
    public void setQianShouShangPinAdapter(CommonAdapter<SaleGoodsVo> qianShouShangPinAdapter) {
        this.qianShouShangPinAdapter = qianShouShangPinAdapter;
    }

    @Override
    public void setShowError(boolean showError) {
        this.isShowError = showError;
    }

    @Override
    public void setTodayFieldFilterParameters(FieldFilterParameter[] todayFieldFilterParameters) {
        this.todayFieldFilterParameters = todayFieldFilterParameters;
    }

    @Override
    public void setTodayFieldFilters(FieldFilter[] todayFieldFilters) {
        this.todayFieldFilters = todayFieldFilters;
    }

    @Override
    public void setType(String type) {
        // Read back by getType and by getOrderDatas, which passes it to the data model.
        this.mType = type;
    }

    @Override
    public void setmKeyword(String mKeyword) {
        // Unlike cleanKeyword, this updates only the stored keyword and leaves the view's text
        // alone.
        this.mKeyword = mKeyword;
    }

    @Override
    public void setmLoadErroViewManager(LoadErrorViewManager loadErrorViewManager) {
        this.loadErrorViewManager = loadErrorViewManager;
    }

    @Override
    public void shaiXuan() {
        generalMethodModel.shaiXuan();
    }

    @Override
    public void startPaiXu() {
        generalMethodModel.startPaiXu();
    }

}
