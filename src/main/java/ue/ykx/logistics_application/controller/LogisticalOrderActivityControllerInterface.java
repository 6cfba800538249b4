/*
 * Declares the operations an order-list screen controller offers, built around one shared query
 * state and several kinds of list. The query state is a keyword, a page number, field filters with
 * their parameters, a field order, a separate today-only filter set, a type and a list type, each
 * read and written through getter/setter pairs. Most list kinds get a setter for a CommonAdapter
 * of that kind's value object plus add and notify methods taking a List. Some kinds also get a
 * swipe-menu creator and a menu-click listener setter. Creation hooks build the adapters,
 * listeners and error-view manager, and getOrderDatas starts loading.
 */
package ue.ykx.logistics_application.controller;

import android.content.Intent;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.Date;
import java.util.List;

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
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SelectCustomerManager;

public interface LogisticalOrderActivityControllerInterface {

	// 创建新订单
	public void createNewOrder();

	// 初始化侧滑菜单
	public void createSlipLeftMenu();

	//获取ScreenManager管理器
	public ScreenManager getScreenManager();

	/**
	 * Counterpart to getScreenManager for customer selection; both managers are only handed out,
	 * since no setter for either is declared.
	 */
	public SelectCustomerManager getSelectCustomerManager();

	/**
	 * Screening entry point with no arguments, so the filters it applies must come from state the
	 * controller already holds, such as getFieldFilters and getParames.
	 */
	public void shaiXuan();

	/**
	 * Takes the whole Intent instead of parsed values, so reading its extras is left to the
	 * implementation.
	 */
	public void processIntent(Intent data);

	// 获取订单数据
	public void getOrderDatas(int values);

	//获取搜索关键字
	public String getKeyword();

	// 排序
	public void paiXu();

	/**
	 * A second sort call next to paiXu, also without arguments; the order to apply comes from the
	 * getFieldOrder/setFieldOrder state.
	 */
	public void startPaiXu();

	//获取页数
	public int getPage();

	//获取本地数据
	public void getSynchronizationData();

	//添加列表数据
	public void addListViewAdapterDatas(List<OrderVo> datas);

	//创建加载错误页面管理器
	public void createLoadErroViewManager();

	//获取加载错误页面管理器
	public LoadErrorViewManager getLoadErrorViewManager();

	/**
	 * Boolean flag paired with getIsShowError, kept beside the LoadErrorViewManager accessors.
	 */
	public void setShowError(boolean isShow);

	public boolean getIsShowError();

	//设置加载错误页面管理器
	public void setmLoadErroViewManager(LoadErrorViewManager mLoadErroViewManager);

	/**
	 * Named differently from its getter isGetOrderOnline; the two form one pair for choosing
	 * online loading over the local data that getSynchronizationData reads.
	 */
	public void setGetDataOnLine(boolean getDataOnLine);

	//获取是否在线获取数据
	public boolean isGetOrderOnline();

	//设置关键字属性数据
	public void setmKeyword(String mKeyword);

	//设置页数
	public void setPage(int page);

	//设置查询所有订单属性
	public void setFieldFilters(FieldFilter[] mFieldFilters);

	//获取所有订单属性
	public FieldFilter[] getFieldFilters();

	/**
	 * Sort order used alongside getFieldFilters when querying; setFieldOrder replaces the whole
	 * array at once.
	 */
	public FieldOrder[] getFieldOrder();

	public void setFieldOrder(FieldOrder[] fieldOrder);

	public OrderViewAnimation getOrderViewAnimation();

	public void setOrderViewAnimation(OrderViewAnimation mOperationTransactionAnimation);

	/**
	 * setParams and getParames, spelled as they stand, are the pair for the filter parameters that
	 * go with getFieldFilters.
	 */
	public void setParams(FieldFilterParameter[] mParams);

	public FieldFilterParameter[] getParames();


	/**
	 * Today's filters and parameters are held apart from the general ones, so a today list can be
	 * queried without overwriting getFieldFilters or getParames.
	 */
	public FieldFilter[] getTodayFieldFilters();

	public FieldFilterParameter[] getTodayFieldFilterParameters();

	public void setTodayFieldFilters(FieldFilter[] fieldFilters);

	public void setTodayFieldFilterParameters(FieldFilterParameter[] params);

	/**
	 * Resets the keyword that getKeyword returns; unlike setmKeyword, it takes no value.
	 */
	public void cleanKeyword();

	public void createListViewAdapter();

	/**
	 * Picks a swipe-menu creator by a type string; implementations define which strings are
	 * accepted, and getType/setType hold one such type.
	 */
	public SwipeMenuCreator getMenuCreator(String type);

	public void setListViewAdapter(CommonAdapter<OrderVo> mListViewAdapter);

	public void setOrderListViewMenuCreator(SwipeMenuCreator mOrderListViewMenuCreator);

	/**
	 * Uses the same type string as getMenuCreator, so looking both up with one value keeps the
	 * menu buttons and their click actions matched.
	 */
	public SwipeMenuListView.OnMenuItemClickListener getMenuItemClickListener(String type);

	public void setOrderListViewMenuItemOnClickListener(SwipeMenuListView.OnMenuItemClickListener mOrderListViewMenuItemOnClickListener);

	//创建监听器
	public void createEditTextViewTextChangeListener();

	public boolean getIsTemporary();

	//添加待入库订单数据
	public void addDaiRuKuDingDanListViewAdapterDatas(List<PurchaseVo> list);

	/**
	 * Takes the same List<OrderVo> as addListViewAdapterDatas, so one query result can feed either
	 * call.
	 */
	public void notifyListViewAdapterDatas(List<OrderVo> datas);

	/**
	 * Pairs with addDaiRuKuDingDanListViewAdapterDatas on the same List<PurchaseVo> element type.
	 */
	public void notifyDaiRuKuDingDanListViewAdapterDatas(List<PurchaseVo> purchases);

	//创建onitemListener
	public void createListViewOnItemClickListener();

	/**
	 * Hook that installs a motion listener on the list, beside createListViewOnItemClickListener.
	 */
	public void createListViewMotionListener();

	//设置车辆调度adapter
	public void setCheLiangDiaoDuAdapter(CommonAdapter<VehicleSchedulingVo> mCheLinagDiaoDuAdapter);

	//设置车辆调度的菜单创建器
	public void setCheLiangDiaoDuMenuCreator(SwipeMenuCreator mCheLiangDiaoDuMenuCreator);

	//设置车辆调度的菜单点击监听器
	public void setCheLiangDiaoDuMenuItemOnClickListener(SwipeMenuListView.OnMenuItemClickListener mCheLiangDiaoDuMenuItemOnClickListener);

	//获取类型
	public String getType();

	//设置类型
	public void setType(String type);

	/**
	 * Stored apart from getType/setType; the two strings are set and read independently.
	 */
	public String getListType();

	public void setListType(String listType);

	//设置待收款订单的菜单创建器
	public void setDaiShouKuanDingDanMenuCreator(SwipeMenuCreator mDaiShouKuanDingDanMenuCreator);

	//设置对应菜单监听事件
	public void setDaiShouKuanDingDanItemClickListener(SwipeMenuListView.OnMenuItemClickListener mDaiShouKuanDingDanItemClickListener);

	//设置待入库订单的adapter
	public void setDaiRuKuDingDanAdapter(CommonAdapter<PurchaseVo> mDaiRuKuDingDanAdapter);

	//设置签收商品的adapter
	public void setQianShouShangPinAdapter(CommonAdapter<SaleGoodsVo> mQianShouShangPinAdapter);

	//添加签收商品数据
	public void addQianShouShangPinAdapter(List datas);

	//根据日期创建查询条件
	public void createDateFeildFilter(Date startDate, Date endDate);

	//刷新签收商品数据
	public void notifyQianShouShangPinAdapter(List datas);

	/**
	 * One of only two kind-specific menu-creator getters, the other being
	 * getJinRiSongHuoMenuCreator; the remaining kinds' creators can only be set.
	 */
	public SwipeMenuCreator getJinRiQianShouMenuCreator();

	//设置今日签收的菜单创建器
	public void setJinRiQianShouMenuCreator(SwipeMenuCreator mJinRiQianShouMenuCreator);

	/**
	 * Sets the click listener for the menus whose creator is given to setJinRiQianShouMenuCreator.
	 */
	public void setJinRiQiShouOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener mJinRiQiShouOnMenuItemClickListener);

	//添加签收客户数据
	public void addQianShouKeHuAdapter(List<SaleCustomerVo> datas);

	//刷新数据
	public void notifyQianShouKeHuAdapter(List<SaleCustomerVo> datas);

	//设置签收客户的adapter
	public void setQianShouKeHuAdapter(CommonAdapter<SaleCustomerVo> mQianShouKeHuAdapter);

	//刷新车辆调度数据
	public void notifyCheLiangDiaoDuListViewAdapterDatas(List<VehicleSchedulingVo> orders);

	//添加车辆调度adapter数据List
	public void addCheLinagDiaoDuListViewAdapterDatas(List datas);

	//待确认调拨单setAdapter
	public void setDaiQueRenDiaoBoAdapter(CommonAdapter<Move> mDaiQueRenDiaoBoAdapter);

	//添加待确认调拨单数据
	public void addDaiQueRenDiaoBoListViewAdapterDatas(List<Move> datas);

	//通知数据改变
	public void notifyDaiQueRenDiaoBoListViewAdapterDatas(List<Move> data);

	//建立今日配送设置的adapter
	public void setJinRiSongHuoAdapter(CommonAdapter<SaleTotalOrderVo> mJinRiSongHuoAdapter);

	//添加到今日配送的adapter中
	public void addJinRiSongHuoListViewAdapterDatas(List<SaleTotalOrderVo> datas);

	//通知改变
	public void notifyJinRiSongHuo(List<SaleTotalOrderVo> totalOrders);

	//设置今日配送的菜单创造器
	public void setJinRiSongHuoMenuCreator(SwipeMenuCreator mJinRiSongHuoMenuCreator);

	public SwipeMenuCreator getJinRiSongHuoMenuCreator();

	//今日配送的menuItemClick监听器
	public void setJinSongHuoMenuOnItemClickListener(SwipeMenuListView.OnMenuItemClickListener mJinSongHuoMenuOnItemClickListener);

	//建立今日收款adapter
	public void setJinRiShouKuanAdapter(CommonAdapter<ReceiptVo> mJinRiShouKuanAdapter);

	//新增到今日收款中
	public void addJinRiShouKuanListViewAdapter(List<ReceiptVo> datas);

	//今日收款的数据通知
	public void notifyJinRiShouKuanListViewAdapter(List<ReceiptVo> datas);

	//建立配送交帐的adapter
	public void setPeiSongJiaoZhangAdapter(CommonAdapter<DeliveryAccounts> mPeiSongJiaoZhangAdapter);

	//添加配送交帐数据
	public void addPeiSongJiaoZhang(List<DeliveryAccounts> datas);

	//通知数据
	public void notifyPeiSongJiaoZhang(List<DeliveryAccounts> datas);

	//建立配送交帐中的 menuCreator
	public void setPeiSongJiaoZhangMenuCreator(SwipeMenuCreator mPeiSongJiaoZhangMenuCreator);

	//建立配送交帐的menuItemClickListener
	public void setPeiSongJiaoZhangMenuItemOnClickListener(SwipeMenuListView.OnMenuItemClickListener mPeiSongJiaoZhangMenuItemOnClickListener);


}
