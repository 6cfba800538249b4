/*
 * Keeps the working state of a sales-order billing screen and passes screen operations on to four
 * model objects that the constructor creates. Each model receives the activity, the view and this
 * controller, so the models can read and write shared state back through the controller's
 * interface. That state includes the order, customer, cart billings, paging, approval flags and
 * display switches. Most members are plain getters and setters over this state. List-refresh calls
 * go straight to the two adapters handed in by setGoodsListViewAdapter, so that setter has to run
 * before any of them. Truck-sale status is kept inside the general-method model rather than in a
 * field here.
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
import ue.ykx.order.model.BillingActivityAdaptersAndListenersModel;
import ue.ykx.order.model.BillingActivityAdaptersAndListenersModelInterface;
import ue.ykx.order.model.BillingActivityDefaultDataModel;
import ue.ykx.order.model.BillingActivityDefaultDataModelInterface;
import ue.ykx.order.model.BillingActivityEditViewModel;
import ue.ykx.order.model.BillingActivityEditViewModelInterface;
import ue.ykx.order.model.BillingActivityGeneralMethodModel;
import ue.ykx.util.OrderUtils;
import ue.ykx.view.BillingActivityForMVCInterface;

/**
 * BillingActivity的控制层，保存开单状态，并将操作委托给各个Model层对象。
 */

public class BillingActivityController implements BillingActivityControllerInterface {

    /*
     * 当前销售订单
     */
    private OrderVo order;
    /**
     * 记录模式标记
     */
    private boolean isRecord = false;
    /**
     * 是否使用临时销售单仓库
     */
    private boolean isUseTemporaryDeliveryWarehouse = false;
    /**
     * 配货单仓库
     */
    private String deliveryWarehouse;
    /***
     * 临时销售单仓库
     */
    private String temporaryDeliveryWarehouse;
    /**
     * 客户
     */
    private Customer customer;
    /**
     * 临时单据数量
     */
    private int temporaryNum;
    /**
     * 排序字段
     */
    private FieldOrder[] fieldOrder;
    /**
     * 单据
     */
    private List<Billing> billings = new ArrayList<>();
    /**
     * 订购商品的订购数量
     */
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    /**
     * 检索使用的参数
     */
    public FieldFilterParameter[] mParams;
    /**
     * 记录
     */
    private List<Record> records;
    /**
     * 商品的关键字
     */
    private String mKeyword;
    /**
     * 商品筛选类型集合
     */
    private GoodsSelectType[] goodsSelectTypes;
    /**
     * 当前商品筛选类型
     */
    private GoodsSelectType goodsSelectType;
    /**
     * 商品分类级别
     */
    private String goodsCategoryLeves;
    /**
     * 商品销售模式
     */
    private Goods.SaleMode goodsSaleMode;
    /**
     * 操作类型
     */
    private int type;
    /**
     * 当前页
     */
    private int page;
    /**
     * 折扣
     */
    private BigDecimal discount;
    /**
     * 是否使用折扣率
     */
    private Boolean useDiscountRate;
    /**
     * 是否是退货开单
     */
    private Boolean isBillingReturn;
    /**
     * 设置项
     */
    private Map<Setting.Code, Setting> settingMap;
    /**
     * 是否允许定位
     */
    private Boolean isAllowLocation;
    /**
     * 修改价格是否需要手动审核
     */
    private Boolean manualApproveOrderModifiedPrice;
    /**
     * 赠品是否需要手动审核
     */
    private Boolean manualApproveOrderGift;
    /**
     * 超信用额度是否需要手动审核
     */
    private Boolean manualApproveOrderUnnormalCreditLimit;
    /**
     * 异常价格是否需要手动审核
     */
    private Boolean manualApproveOrderUnnormalPrice;
    /**
     * 赠品审核控制
     */
    private String approveOrderGiftControl;
    /**
     * 修改价格审核控制
     */
    private String approveOrderModifiedPriceControl;
    /**
     * 异常价格审核控制
     */
    private String approveOrderUnnormalPriceControl;
    /**
     * 超信用额度审核控制
     */
    private String approveOrderUnnormalCreditLimitControl;
    /**
     * 单据商品数量是否改变
     */
    private boolean billingGoodsQuantityChange;
    /**
     * 订单商品的价格类型
     */
    private int setOrderGoodsPriceType;
    /**
     * 是否允许销售负库存
     */
    private Boolean isAllowSaleNegativeInventory;
    /**
     * 是否允许负库存
     */
    private Boolean isAllowNegativeInventory;
    /**
     * 是否第一次进入
     */
    private boolean isFirst;
    /**
     * 价格是否随数量变化
     */
    private Boolean isPriceChangeByluQty;
    /**
     * 是否显示商品规格
     */
    private boolean isShowGoodsSpec;
    /**
     * 是否显示商品图片
     */
    private boolean isShowGoodsImage;
    /**
     * 是否优先显示商品编号
     */
    private boolean isFirstShowGoodsCode;
    /**
     * 商品列表适配器
     */
    private CommonAdapter<GoodsVo> mBillingAdapter;
    /**
     * 购物车列表适配器
     */
    private ShoppingCartAdapter shoppingCartAdapter;
    /**
     * 购物车是否显示
     */
    private boolean shoppingCartShowing = false;
    /**
     * 当前activity对象实例
     */
    private BaseActivity activity;
    /**
     * 当前View层对象实例
     */
    private BillingActivityForMVCInterface view;
    /**
     * 默认数据的模型对象实例
     */
    private BillingActivityDefaultDataModelInterface defaultDataModel;
    /**
     * 编辑视图的模型实例
     */
    private BillingActivityEditViewModelInterface editViewModel;
    /**
     * AdapterView适配器与监听器的模型实例
     */
    private BillingActivityAdaptersAndListenersModelInterface adaptersAndListenersModel;
    /**
     * 通用方法的模型实例
     */
    private final BillingActivityGeneralMethodModel generalMethodModel;


    /**
     * 创建控制层并实例化各个Model层对象。
     *
     * @param _activity
     * @param _view
     */
    public BillingActivityController(BaseActivity _activity, BillingActivityForMVCInterface _view) {
        //Activity上下文
        activity = _activity;
        //View层
        view = _view;

        // Activity and view are assigned before the models are built because every model receives
        // them. Passing this hands each model a controller whose other fields still hold their
        // defaults (null, false or 0), so no model can count on stored state while it is being
        // constructed. The default-data model takes the view before the controller, unlike the
        // other three.
        defaultDataModel = new BillingActivityDefaultDataModel(_activity, view,this);
        editViewModel = new BillingActivityEditViewModel(_activity, this, view);
        adaptersAndListenersModel=new BillingActivityAdaptersAndListenersModel(_activity,this,view);
        // generalMethodModel is final and assigned only here; it is the sole holder of truck-sale
        // status, which getIsTruckSale and isTrucSale both read.
        generalMethodModel = new BillingActivityGeneralMethodModel(_activity,this,view);
    }

    @Override
    public void startCart(int _StartCart) {

    }

    @Override
    public BaseActivity.BaseFragment getScreenFragment() {
        return null;
    }

    @Override
    public void showFragment(String _fragmentName) {

    }

    @Override
    public void loadGoodsDataList() {

    }

    @Override
    public void loadingDefaultDataAndShowInTheListView() {

    }

    @Override
    public String getGoodsCategoryLeves() {
        return null;
    }

    @Override
    public void setGoodsSelectTypeByClassifysResult() {

    }

    @Override
    public String getDeliverWarehouse() {
        return null;
    }

    @Override
    public boolean getBillingGoodsQuantityChange() {
        return false;
    }

    @Override
    public void calculateTotal() {

    }


    @Override
    public void setTemporaryAndFinishVisibility() {

    }

    @Override
    public void setSmallTitle() {

    }

    @Override
    public void setBigTitle() {

    }

    @Override
    public void setDownTitle() {

    }

    @Override
    public void setGoodsListViewAdapter(CommonAdapter<GoodsVo> mBillingAdapter, ShoppingCartAdapter shoppingCartAdapter) {
        // Stores references only. notifyGoodsListViewDataSetChanged, addItemsToGoodsListView,
        // removeGoodsListViewItem and shoppingCartListViewAdapterNotifyDataSetChanged dereference
        // these, so calling any of them before this setter, or after passing null, throws
        // NullPointerException.
        this.mBillingAdapter = mBillingAdapter;
        this.shoppingCartAdapter = shoppingCartAdapter;

    }

    @Override
    public void createListViewAdapter() {
        // The adapter is built by the adapters-and-listeners model; this controller only holds
        // adapter references that reach it through setGoodsListViewAdapter.
        adaptersAndListenersModel.createGoodsListViewAdapter();
    }

    @Override
    public void createListViewOnItemLongClickListener() {
        adaptersAndListenersModel.createGoodsListViewOnItemLongClickListener();
    }

    @Override
    public void notifyGoodsListViewDataSetChanged(List<GoodsVo> _goodsVos) {
        mBillingAdapter.notifyDataSetChanged(_goodsVos);
    }

    @Override
    public boolean shoppingCartIsShowing() {
        // Returns the stored flag, which starts as false.
        return shoppingCartShowing;
    }

    @Override
    public void shoppingCartListViewAdapterNotifyDataSetChanged(List<Billing> _billingList) {
        shoppingCartAdapter.notifyDataSetChanged(_billingList);
    }

    @Override
    public void setOperationType(int _operationType) {
        // Stores the operation type that getType hands back to the models; no check is made on its
        // value.
        type = _operationType;
    }

    @Override
    public void refreshStatusBar() {
        // Status-bar refresh, delivery-warehouse display and order-button setup are all carried
        // out by the edit-view model; the controller only forwards these three calls.
        editViewModel.refreshStatusBar();
    }

    @Override
    public void setShowDeliveryWarehouse() {
        editViewModel.setShowDeliveryWarehouse();
    }

    @Override
    public void initOrderButton(boolean openButton) {
        editViewModel.initOrderButton(openButton);
    }

    @Override
    public boolean getIsPriceChangeByluQty() {
        // Unboxes a Boolean field, so this throws NullPointerException until
        // setIsPriceChangeByluQty has stored a non-null value. The same holds for every boolean
        // getter here that reads a Boolean field, such as getIsAllowNegativeInventory, the
        // manual-approve getters, getIsBillingReturn and getUseDiscountRate.
        return isPriceChangeByluQty;
    }

    @Override
    public boolean getIsShowGoodsSpec() {
        return isShowGoodsSpec;
    }

    @Override
    public void processIntnet(Intent _intent) {
        // Intent handling is done entirely by the default-data model's processIntent. Because that
        // model holds this controller, values it derives from the Intent can be stored back
        // through the setters here.
        defaultDataModel.processIntent(_intent);
    }

    @Override
    public void processOnActivityResult(int _requestCode, int _resultCode, Intent _data) {

    }

    @Override
    public void getGoodsByClassify() {
        generalMethodModel.getGoodsByClassify();
    }

    @Override
    public String getKeyword() {
        return mKeyword;
    }

    @Override
    public void setKeyword(String _keyword) {
        // Only stores the keyword; no reload is triggered by this call.
        mKeyword = _keyword;
    }

    @Override
    public void loadingData() {
        // Equivalent to startLoadingData(0) and loadingGoodsData(0): all three reach
        // generalMethodModel.loadingData, and this one passes a fixed type of 0.
        generalMethodModel.loadingData(0);
    }

    /**
     * Each create method from here to createSearchBarTextSatausListner asks the
     * adapters-and-listeners model to build one goods-list helper. The controller keeps no
     * reference to what is built.
     */
    @Override
    public void createSwipeMenuCreator() {
        adaptersAndListenersModel.createGoodsListViewSwipeMenuCreator();
    }


    @Override
    public void createSwipeMenuItemOnClickListner() {
        adaptersAndListenersModel.createGoodsListViewSwipeMenuOnItemClickListener();
    }

    @Override
    public void createPullDownAndPullUpMotionListener() {
        adaptersAndListenersModel.createGoodsListViewMotionListener();
    }

    @Override
    public void createSearchBarTextSatausListner() {
        adaptersAndListenersModel.createEditTextTextChangeListener();
    }

    @Override
    public boolean getIsAllowNegativeInventory() {
        return isAllowNegativeInventory;
    }

    @Override
    public void setIsFirst(boolean _isFirst) {
        isFirst = _isFirst;
    }

    @Override
    public boolean getIsUseTemporaryDeliveryWarehouse() {
        return isUseTemporaryDeliveryWarehouse;
    }

    @Override
    public void temporaryOrder(boolean _temporaryOrder) {
        // Passes the temporary-order flag straight to the general-method model; temporaryNum is
        // not changed by this call.
        generalMethodModel.temporaryOrder(_temporaryOrder);
    }

    @Override
    public OrderVo getOrder() {
        return order;
    }

    @Override
    public boolean getIsFirst() {
        return isFirst;
    }

    /**
     * Makes the same call as loadingGoodsData; both forward the type unchanged.
     */
    @Override
    public void startLoadingData(int _type) {
        generalMethodModel.loadingData(_type);
    }

    @Override
    public void loadingGoodsData(int _type) {
        generalMethodModel.loadingData(_type);
    }

    @Override
    public void addItemsToGoodsListView(List<GoodsVo> _goodsVos) {
        // Appends to the goods adapter's items, unlike notifyGoodsListViewDataSetChanged, which is
        // handed a whole list.
        mBillingAdapter.addItems(_goodsVos);
    }

    @Override
    public void removeBilling(Billing _billing) {
        // Removes the first element equal to the argument from whichever list setBillings last
        // installed. A billing that is not in the list leaves it unchanged.
        billings.remove(_billing);
    }

    @Override
    public void removeGoodsListViewItem(GoodsVo _goodsVo) {
        mBillingAdapter.removeItem(_goodsVo);
    }

    @Override
    public boolean getManualApproveOrderModifiedPrice() {
        return manualApproveOrderModifiedPrice;
    }

    @Override
    public boolean getManualApproveOrderGift() {
        return manualApproveOrderGift;
    }

    @Override
    public boolean getManualApproveOrderUnnormalPrice() {
        return manualApproveOrderUnnormalPrice;
    }

    @Override
    public int getSetOrderGoodsPriceType() {
        // Starts at 0 until setSetOrderGoodsPriceType stores a value.
        return setOrderGoodsPriceType;
    }

    @Override
    public void setBillingGoodsQuantityChange(boolean _billingGoodsQuantityChange) {
        billingGoodsQuantityChange = _billingGoodsQuantityChange;
    }

    @Override
    public FieldOrder[] getFieldOrder() {
        return fieldOrder;
    }

    @Override
    public void setGoodsSelectTypes(GoodsSelectType[] _goodsSelectTypes) {
        goodsSelectTypes = _goodsSelectTypes;
    }

    @Override
    public int getPage() {
        // Current page, starting at 0; only setPage changes it.
        return page;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean getIsAllowSaleNegativeInventory() {
        return isAllowSaleNegativeInventory;
    }

    @Override
    public void setIsShowGoodsImage(boolean _isShowGoodsImage) {
        isShowGoodsImage = _isShowGoodsImage;
    }

    @Override
    public boolean getIsFirstShowGoodsCode() {
        return isFirstShowGoodsCode;
    }

    @Override
    public void setIsFirstShowGoodsCode(boolean _isFirstShowGoodsCode) {
        isFirstShowGoodsCode = _isFirstShowGoodsCode;
    }

    @Override
    public boolean getIsShowGoodsImage() {
        return isShowGoodsImage;
    }

    @Override
    public void loadingBusinessData() {
        // Stored business information is read first and business data fetched second, both through
        // the default-data model.
        defaultDataModel.getBusinessInformationBySharePreferenceUtils();
        defaultDataModel.getBusinessData();
    }


    @Override
    public GoodsSelectType[] getGoodsSelectTypes() {
        return goodsSelectTypes;
    }

    @Override
    public void setIsBillingReturn(Boolean _isBillingReturn) {
        isBillingReturn = _isBillingReturn;
    }

    @Override
    public void setGoodsSelectType(GoodsSelectType _goodsSelectType) {
        goodsSelectType = _goodsSelectType;
    }

    @Override
    public void setGoodsCategoryLeves(String _goodsCategoryLeves) {
        goodsCategoryLeves = _goodsCategoryLeves;
    }

    @Override
    public void setGoodsSaleMode(Goods.SaleMode _saleMode) {
        goodsSaleMode = _saleMode;
    }

    @Override
    public void setApproveOrderGiftControl(String _approveOrderGiftControl) {
        approveOrderGiftControl = _approveOrderGiftControl;
    }

    @Override
    public void setApproveOrderUnnormalCreditLimitControl(String _approveOrderUnnormalCreditLimitControl) {
        approveOrderUnnormalCreditLimitControl = _approveOrderUnnormalCreditLimitControl;
    }

    @Override
    public void setApproveOrderUnnormalPriceControl(String _approveOrderUnnormalPriceControl) {
        approveOrderUnnormalPriceControl = _approveOrderUnnormalPriceControl;
    }

    @Override
    public void setApproveOrderModifiedPriceControl(String _approveOrderModifiedPriceControl) {
        approveOrderModifiedPriceControl = _approveOrderModifiedPriceControl;
    }

    @Override
    public void setUseDiscountRate(Boolean _useDiscountRate) {
        useDiscountRate = _useDiscountRate;
    }

    @Override
    public void setSettingMap(Map<Setting.Code, Setting> _settingMap) {
        settingMap = _settingMap;
    }

    @Override
    public void setIsScreening(boolean _isScreening) {

    }

    @Override
    public void setIsAllowLocation(Boolean _isAllowLocation) {
        isAllowLocation = _isAllowLocation;
    }

    @Override
    public void setIsPriceChangeByluQty(Boolean _isPriceChangeByluQty) {
        isPriceChangeByluQty = _isPriceChangeByluQty;
    }

    @Override
    public void setDeliveryWarehouse(String _deliveryWarehouse) {
        deliveryWarehouse = _deliveryWarehouse;
    }

    @Override
    public void setTemporaryDeliveryWarehouse(String temporaryDeliveryWarehouse) {
        this.temporaryDeliveryWarehouse = temporaryDeliveryWarehouse;
    }



    @Override
    public void setIsAllowSaleNegativeInvertory(Boolean _isAllowSaleNegativeInventory) {
        isAllowSaleNegativeInventory = _isAllowSaleNegativeInventory;
    }

    @Override
    public void setIsAllowNegativeInventory(Boolean _isAllowNegativeInventory) {
        isAllowNegativeInventory = _isAllowNegativeInventory;
    }

    @Override
    public void setCustomer(Customer _customer) {
        customer = _customer;
    }

    @Override
    public void setTemporaryNum(int temporaryNum) {
        this.temporaryNum = temporaryNum;
    }

    @Override
    public int getTemporaryNum() {
        // Starts at 0 until setTemporaryNum is called.
        return temporaryNum;
    }

    @Override
    public void setIsShowGoodsSpec(boolean _isShowGoodsSpec) {
        isShowGoodsSpec = _isShowGoodsSpec;
    }

    @Override
    public boolean getIsBillingReturn() {
        return isBillingReturn;
    }

    @Override
    public void setRecords(List<Record> _records) {
        records = _records;
    }

    @Override
    public String getApproveOrderGiftControl() {
        return approveOrderGiftControl;
    }

    @Override
    public String getApproveOrderModifiedPriceControl() {
        return approveOrderModifiedPriceControl;
    }

    @Override
    public String getApproveOrderUnnormalPriceControl() {
        return approveOrderUnnormalPriceControl;
    }


    @Override
    public void selectLargeImage(ArrayList<String> _paths) {
        // Forwards to the model method named selectLageImage, passing the paths list on as given.
        generalMethodModel.selectLageImage(_paths);
    }

    @Override
    public void setIsTruckSale(boolean _isTruckSale) {
        // Truck-sale status has no field here. This setter and both getters, getIsTruckSale and
        // isTrucSale, go through the general-method model, so the two getters always return the
        // same value.
        generalMethodModel.setIsTruckSale(_isTruckSale);
    }

    @Override
    public boolean getIsTruckSale() {
        return generalMethodModel.getIsTruckSale();
    }

    @Override
    public void setManualApproveOrderUnnormalCreditLimit(Boolean _manualApproveOrderUnnormalCreditLimit) {
        manualApproveOrderUnnormalCreditLimit = _manualApproveOrderUnnormalCreditLimit;
    }

    @Override
    public void setManualApproveOrderUnnormalPrice(Boolean _manualApproveOrderUnnormalPrice) {
        manualApproveOrderUnnormalPrice = _manualApproveOrderUnnormalPrice;
    }

    @Override
    public void setManualApproveOrderGift(Boolean _manualApproveOrderGift) {
        manualApproveOrderGift = _manualApproveOrderGift;
    }

    @Override
    public void setManualApproveOrderModifiedPrice(Boolean _manualApproveOrderModifiedPrice) {
        manualApproveOrderModifiedPrice = _manualApproveOrderModifiedPrice;
    }

    @Override
    public void setOrder(OrderVo _order) {
        order = _order;
    }

    @Override
    public void setSetOrderGoodsPriceType(int setOrderGoodsPriceType) {
        this.setOrderGoodsPriceType = setOrderGoodsPriceType;
    }

    @Override
    public boolean getIsRecord() {
        return isRecord;
    }

    @Override
    public boolean getUseDiscountRate() {
        return useDiscountRate;
    }


    @Override
    public boolean isTrucSale() {
        return generalMethodModel.getIsTruckSale();
    }

    @Override
    public void setPage(int _page) {
        page = _page;
    }

    @Override
    public List<Billing> getBillings() {
        // Returns the field itself rather than a copy, so callers that add or remove billings
        // change the controller's cart state directly.
        return billings;
    }

    @Override
    public Customer getCustomer() {
        return customer;
    }

    @Override
    public void setBillings(List<Billing> _billings) {
        // Replaces the list reference. Later calls to removeBilling and getBillings act on the new
        // list, and the old list is no longer touched by this class.
        billings = _billings;
    }

    @Override
    public Billing getBilling(String _goodsId) {
        // Lookup by goods ID is done in the general-method model, which holds this controller and
        // so can reach the cart through getBillings.
        return generalMethodModel.getBilling(_goodsId);
    }

    @Override
    public Billing getBillingToBig(String _goodsId, Object _unit) {
        // The big, small and center unit lookups each forward the goods ID and unit object
        // unchanged to the matching general-method model method.
        return generalMethodModel.getBillingToBig(_goodsId, _unit);
    }

    @Override
    public Billing getBillingToSmall(String _goodsId, Object _unit) {
        return generalMethodModel.getBillingToSmall(_goodsId, _unit);
    }

    @Override
    public Billing getBillingToCenter(String _goodsId, Object _unit) {
        return generalMethodModel.getBillingToCenter(_goodsId, _unit);
    }


    @Override
    public void showThreeKeyboard(Billing _billing, GoodsVo _goodsVo) {
        // The three-key, double and number keyboard variants each pass the billing being edited
        // and its goods unchanged to the general-method model.
        generalMethodModel.showThreeKeyboard(_billing, _goodsVo);
    }

    @Override
    public void showDoubleKeyboard(Billing _billing, GoodsVo _goodsVo) {
        generalMethodModel.showDoubleKeyboard(_billing, _goodsVo);
    }

    @Override
    public void showNumberKeyboard(Billing _billing, GoodsVo _goodsVo) {
        generalMethodModel.showNumberKeyboard(_billing, _goodsVo);
    }

    @Override
    public BigDecimal getDiscount() {
        // Returns null until setDiscount is called; the BigDecimal is kept exactly as given, with
        // no rounding.
        return discount;
    }


    @Override
    public void setDiscount(BigDecimal _discount) {
        discount = _discount;
    }

    @Override
    public GoodsSelectType getmGoodsSelectType() {
        // Returns the single current selection set by setGoodsSelectType, not the array returned
        // by getGoodsSelectTypes.
        return goodsSelectType;
    }

    @Override
    public OrderUtils.OrderGoodsQty[] getOrderGoodsQtys() {
        return orderGoodsQtys;
    }

    @Override
    public void setOrderGoodsQtys(OrderUtils.OrderGoodsQty[] _orderGoodsQtys) {
        orderGoodsQtys = _orderGoodsQtys;
    }

    @Override
    public List<Record> getRecords() {
        // Returns null until setRecords is called, and after that the list reference exactly as it
        // was passed in.
        return records;
    }

    @Override
    public void setFieldOrder(FieldOrder[] _fieldOrder) {
        fieldOrder = _fieldOrder;
    }



    @Override
    public FieldFilterParameter[] getParams() {
        return mParams;
    }
}
