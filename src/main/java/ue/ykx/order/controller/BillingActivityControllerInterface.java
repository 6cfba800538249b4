/*
 * Declares what the billing screen and its model objects can ask of the controller. This covers
 * shared order state with getters and setters, adapter and listener setup, data loading, cart
 * billing lookups and keyboard display. Models hold this interface, so they can both read and
 * update the state it exposes. Several getters return boolean while their setters take Boolean,
 * which leaves null handling to the implementation.
 */
package ue.ykx.order.controller;

import android.content.Intent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.OrderUtils;

/**
 * 开单控制层接口，用来控制和协调view层（BillingActivity界面）的数据和状态。
 */

public interface BillingActivityControllerInterface {
    void calculateTotal();

    void setTemporaryAndFinishVisibility();

    void setSmallTitle();

    void setBigTitle();

    void setDownTitle();

    /**
     * Gives the controller the goods and cart adapters; the list-refresh methods declared below
     * depend on these having been set first.
     */
    void setGoodsListViewAdapter(CommonAdapter<GoodsVo> _goodsListViewAdapter, ShoppingCartAdapter _shoppingCartListViewAdapter);

    boolean shoppingCartIsShowing();

    void setOperationType(int _operationType);

    void refreshStatusBar();

    void setShowDeliveryWarehouse();

    void initOrderButton(boolean openButton);

    boolean getIsPriceChangeByluQty();

    boolean getIsShowGoodsSpec();

    /**
     * BillingActivityController passes the Intent to its default-data model.
     */
    void processIntnet(Intent _intent);

    void processOnActivityResult(int _requestCode, int _resultCode, Intent _data);

    void getGoodsByClassify();

    String getKeyword();

    void setKeyword(String _keyword);

    /**
     * loadingData, loadingGoodsData and startLoadingData all reach one model method in
     * BillingActivityController; this parameterless form uses type 0.
     */
    void loadingData();

    void createListViewAdapter();

    /**
     * 创建滑动菜单实例对象
     */
    void createSwipeMenuCreator();
    /**
     * ListView中SwipeMenuItem中点击事件监听器
     */
    void createSwipeMenuItemOnClickListner();
    /**
     * ListView中普通Item长点击事件监听器
     */
    void createListViewOnItemLongClickListener();
    /**
     * 检索文本变化监听器
     */
    void createSearchBarTextSatausListner();
    /**
     * 上拉和下拉的监听器
     */
    void createPullDownAndPullUpMotionListener();

    boolean getIsAllowNegativeInventory();

    void setIsFirst(boolean _isFirst);

    boolean getIsUseTemporaryDeliveryWarehouse();

    void temporaryOrder(boolean _type);

    OrderVo getOrder();

    boolean getIsFirst();

    void loadGoodsDataList();

    void loadingDefaultDataAndShowInTheListView();

    void loadingGoodsData(int _type);

    String getGoodsCategoryLeves();

    /**
     * Takes a full list, whereas addItemsToGoodsListView adds items to those the adapter already
     * holds.
     */
    void notifyGoodsListViewDataSetChanged(List<GoodsVo> _goodsVos);

    void addItemsToGoodsListView(List<GoodsVo> _goodsVos);

    void shoppingCartListViewAdapterNotifyDataSetChanged(List<Billing> _billingList);

    void startLoadingData(int _type);

    /**
     * Removes a billing from the cart list that getBillings returns.
     */
    void removeBilling(Billing _billing);

    void removeGoodsListViewItem(GoodsVo _goodsVo);

    String getDeliverWarehouse();

    boolean getManualApproveOrderModifiedPrice();

    boolean getManualApproveOrderGift();

    boolean getManualApproveOrderUnnormalPrice();

    int getSetOrderGoodsPriceType();

    boolean getBillingGoodsQuantityChange();

    void setBillingGoodsQuantityChange(boolean _isChanged);

    FieldOrder[] getFieldOrder();

    void setFieldOrder(FieldOrder[] _fieldOrder);

    GoodsSelectType[] getGoodsSelectTypes();

    /**
     * Current page number, stored as given; it starts at 0 in BillingActivityController.
     */
    int getPage();

    void setPage(int _page);

    int getType();

    boolean getIsAllowSaleNegativeInventory();

    void setIsShowGoodsImage(boolean _isShowGoodsImage);

    boolean getIsFirstShowGoodsCode();

    void setIsFirstShowGoodsCode(boolean _isFirstShowGoodsCode);

    boolean getIsShowGoodsImage();

    /**
     * In BillingActivityController, stored business information is read first and then business
     * data is fetched, both through the default-data model.
     */
    void loadingBusinessData();

    void startCart(int _StartCart);

    BaseActivity.BaseFragment getScreenFragment();

    void showFragment(String _fragmentName);

    void setTemporaryNum(int _temporaryNum);

    int getTemporaryNum();

    void setGoodsSelectTypes(GoodsSelectType[] _goodsSelectTypes);

    boolean getIsBillingReturn();

    void setIsBillingReturn(Boolean _isBillingReturn);

    /**
     * Returns the single current select type, as distinct from the array returned by
     * getGoodsSelectTypes.
     */
    GoodsSelectType getmGoodsSelectType();

    void setGoodsSelectType(GoodsSelectType _goodsSelectType);

    String getApproveOrderGiftControl();

    void setGoodsCategoryLeves(String _goodsCategoryLeves);

    void setGoodsSaleMode(Goods.SaleMode _saleMode);

    void setApproveOrderGiftControl(String _approveOrderGiftControl);

    void setApproveOrderUnnormalCreditLimitControl(String _approveOrderUnnormalCreditLimitControl);

    String getApproveOrderUnnormalPriceControl();

    void setApproveOrderUnnormalPriceControl(String _approveOrderUnnormalPriceControl);

    String getApproveOrderModifiedPriceControl();

    void setApproveOrderModifiedPriceControl(String _approveOrderModifiedPriceControl);

    void setUseDiscountRate(Boolean _useDiscountRate);

    void setSettingMap(Map<Setting.Code, Setting> _settingMap);

    void setGoodsSelectTypeByClassifysResult();

    void setIsScreening(boolean _isScreening);

    void setIsAllowLocation(Boolean _isAllowLocation);

    void setIsPriceChangeByluQty(Boolean _isPriceChangeByluQty);

    void setDeliveryWarehouse(String _deliveryWarehouse);

    void setTemporaryDeliveryWarehouse(String _temporaryDeliveryWarehouse);

    /**
     * Stores the value that getIsAllowSaleNegativeInventory returns.
     */
    void setIsAllowSaleNegativeInvertory(Boolean _isAllowSaleNegativeInventory);

    void setIsAllowNegativeInventory(Boolean _isAllowNegativeInventory);

    void setCustomer(Customer _customer);

    void setIsShowGoodsSpec(boolean _isShowGoodsSpec);

    void selectLargeImage(ArrayList<String> _paths);

    void setOrderGoodsQtys(OrderUtils.OrderGoodsQty[] _orderGoodsQtys);

    OrderUtils.OrderGoodsQty[] getOrderGoodsQtys();

    List<Record> getRecords();

    void setRecords(List<Record> _records);

    /**
     * Truck-sale status is read by both getIsTruckSale and isTrucSale; in
     * BillingActivityController, both return the same value from the general-method model.
     */
    void setIsTruckSale(boolean _isTurckSale);

    boolean getIsTruckSale();

    void setManualApproveOrderUnnormalCreditLimit(Boolean _manualApproveOrderUnnormalCreditLimit);

    void setManualApproveOrderUnnormalPrice(Boolean _manualApproveOrderUnnormalPrice);

    void setManualApproveOrderGift(Boolean _manualApproveOrderGift);

    void setManualApproveOrderModifiedPrice(Boolean _manualApproveOrderModifiedPrice);

    void setSetOrderGoodsPriceType(int setOrderGoodsPriceType);

    boolean getIsRecord();

    boolean getUseDiscountRate();

    boolean isTrucSale();

    /**
     * In BillingActivityController this returns the cart list itself, so changes made through the
     * returned list alter the cart state.
     */
    List<Billing> getBillings();

    Customer getCustomer();

    FieldFilterParameter[] getParams();

    void setBillings(List<Billing> _billings);

    /**
     * Looks up a billing by goods ID. The three variants below also take a unit object, one each
     * for the big, small and center unit.
     */
    Billing getBilling(String _goodsId);

    Billing getBillingToBig(String _goodsId, Object _unit);

    Billing getBillingToSmall(String _goodsId, Object _unit);

    Billing getBillingToCenter(String _goodsId, Object _unit);


    /**
     * Opens an input keyboard for the given billing and goods. BillingActivityController forwards
     * the three-key, double and number variants to its general-method model.
     */
    void showThreeKeyboard(Billing _billing, GoodsVo _goodsVo);

    void showDoubleKeyboard(Billing _billing, GoodsVo _goodsVo);

    void showNumberKeyboard(Billing _billing, GoodsVo _goodsVo);

    /**
     * In BillingActivityController, the discount is null until setDiscount is called.
     */
    BigDecimal getDiscount();

    void setDiscount(BigDecimal _discount);

    void setOrder(OrderVo _order);

}
