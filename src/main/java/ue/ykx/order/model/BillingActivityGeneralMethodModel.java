/*
 * Shared helper for the billing screen: finds Billing entries by goods id, runs the category
 * screening fragment, pages goods from the server, opens the image viewer and resolves truck-sale
 * mode. All state is read and written through the controller and the view. loadingData sends each
 * page to the goods list; if the first history page comes back empty it switches tabs through
 * controller.initOrderButton(false) and reloads from page 0. getGoodsByClassify passes the current
 * order state to the screening fragment and applies the fragment's callbacks to the billing list.
 * The isTruckSale field is used only when the order carries no truck-sale flag.
 */
package ue.ykx.order.model;

import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.controller.BillingActivityControllerInterface;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.util.Common;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.OrderUtils;
import ue.ykx.view.BillingActivityForMVCInterface;

public class BillingActivityGeneralMethodModel {
    private BillingActivityControllerInterface controller;
    private BillingActivityForMVCInterface view;
    private boolean isTruckSale = false;

    private BaseActivity activity;

    public BillingActivityGeneralMethodModel(BaseActivity activity,
                                             BillingActivityControllerInterface controller, BillingActivityForMVCInterface view) {
        this.activity = activity;
        this.controller = controller;
        this.view = view;
    }

    /**
     * Linear scan that returns the first billing whose goods id matches. StringUtils.equals makes
     * a null id match a billing with a null goods id. Returns null when nothing matches.
     */
    private Billing findBillingByGoodsId(String goodsId) {
        List<Billing> billings = controller.getBillings();
        for (Billing b : billings) {
            if (StringUtils.equals(b.getGoodsId(), goodsId)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Never returns null: when no billing exists, a fresh Billing is returned, and it is not added
     * to the controller's list.
     */
    public Billing getBilling(String goodsId) {
        Billing b = findBillingByGoodsId(goodsId);
        if (b == null) {
            b = new Billing();
        }
        return b;
    }

    public Billing getBillingToBig(String goodsId, Object currentRow) {
        return null;
    }

    public Billing getBillingToCenter(String goodsId, Object currentRow) {
        return null;
    }

    public Billing getBillingToSmall(String goodsId, Object currentRow) {
        return null;
    }

    public void getGoodsByClassify() {
        String categorySelectedLeves = controller.getGoodsCategoryLeves();
        NewScreenFragmentEdit screenFragmentEdit = ((NewScreenFragmentEdit) controller.getScreenFragment());
        NewScreenFragmentColon screenFragmentColon = (NewScreenFragmentColon) controller.getScreenFragment();
        Customer customer = controller.getCustomer();
        String deliverWarehouse = controller.getDeliverWarehouse();
        OrderVo order = controller.getOrder();
        OrderUtils.OrderGoodsQty[] orderGoodsQties = controller.getOrderGoodsQtys();
        List<Record> records = controller.getRecords();
        boolean isTruckSale = controller.getIsTruckSale();
        int type = controller.getType();
        BigDecimal discount = controller.getDiscount();
        boolean isAllowNegativeInventory = controller.getIsAllowNegativeInventory();
        boolean isAllowSaleNegativeInventory = controller.getIsAllowSaleNegativeInventory();
        boolean billingGoodsQuantityChange = controller.getBillingGoodsQuantityChange();
        final List billings = controller.getBillings();
        // Only level "0" does any work; "1" and any other level leave the screen unchanged.
        switch (categorySelectedLeves) {
            case "0":
                controller.showFragment("new_screen_fragment");
                FieldOrder[] fieldOrder = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
                        LoadGoodsListAsyncTask.createDateAscOrders);
                controller.setFieldOrder(fieldOrder);
                // Despite its name, this list collects the goods ids already in the billing list,
                // skipping billings with empty ids, and is passed to the fragment.
                List<String> filterWarehouseIds = new ArrayList<>();
                for (Object object : billings) {
                    Billing billing = (Billing) object;
                    if (StringUtils.isNotEmpty(billing.getGoodsId())) {
                        filterWarehouseIds.add(billing.getGoodsId());
                    }
                }
                screenFragmentEdit.setParameters(customer.getId(), deliverWarehouse, fieldOrder, order, null, orderGoodsQties, filterWarehouseIds, billings, records,
                        isTruckSale, Common.NORMAL_ORDER_OPERATION, type, customer, isAllowNegativeInventory, isAllowSaleNegativeInventory,
                        discount, type == 2, billingGoodsQuantityChange, "isSingleBilling", false);
                screenFragmentEdit.execute();
                screenFragmentEdit.setCallback(new NewScreenFragmentEdit.ScreenCallback() {
                    @Override
                    public void returnScreenResult(List array) {
                        // A null result is ignored. Otherwise the select type is switched to the
                        // classify result and the list is replaced with the returned goods.
                        if (array == null) {
                            return;
                        }
                        controller.setGoodsSelectTypeByClassifysResult();
                        controller.notifyGoodsListViewDataSetChanged(array);
                    }

                    @Override
                    public void returnIsUnite(boolean bool) {

                    }

                    @Override
                    public void returnIsClick(boolean bool) {

                    }

                    @Override
                    public void returnBackClick() {
                        view.closeDrawer(5);
                        controller.setIsScreening(false);
                    }

                    @Override
                    public void returnSpecialList(List list, List specialimages) {
                        // Clears the list obtained from controller.getBillings() and refills it
                        // with the fragment's selection. The cart starts only when something was
                        // chosen, but totals are recalculated and the drawer is closed either way.
                        billings.clear();
                        if(list != null && list.size() > 0){
                            billings.addAll(list);
                            controller.startCart(type);
                        }
                        controller.calculateTotal();
                        controller.notifyGoodsListViewDataSetChanged(null);
                        view.closeDrawer(5);
                        controller.setIsScreening(false);
                    }
                });
                break;
            case "1":

                break;
        }
    }

    /**
     * A non-null truck-sale flag on the order wins; with no order or no flag, the value set
     * through setIsTruckSale is returned.
     */
    public boolean getIsTruckSale() {
        OrderVo order = controller.getOrder();
        if (order == null) {
            return isTruckSale;
        } else if (order.getIsTruckSale() != null) {
            return BooleanUtils.isTrue(order.getIsTruckSale());
        } else {
            return isTruckSale;
        }
    }

    public void loadingData(int page) {
        // The last brand setting is a comma-separated id string, for example "a,b" gives [a, b].
        // An empty setting leaves filterBrandIds null.
        String setParameterBrandIds = PrincipalUtils.getLastBrand(activity);
        List<String> filterBrandIds = null;
        if (StringUtils.isNotEmpty(setParameterBrandIds)) {
            filterBrandIds = new ArrayList<>();
            String[] array = setParameterBrandIds.split(",");
            if (array != null && array.length > 0) {
                for (String str : array) {
                    filterBrandIds.add(str);
                }
            }
        }
        OrderVo order = controller.getOrder();
        GoodsSelectType goodsSelectType = controller.getmGoodsSelectType();
        boolean isFirst = controller.getIsFirst();
        String keyword = controller.getKeyword();
        FieldFilterParameter[] params = controller.getParams();
        FieldOrder[] fieldOrder = controller.getFieldOrder();
        // Logs the current time in milliseconds when the goods load starts.
        LogUtils.i("当前时间(开始加载商品数据)： " + DateUtils.now().getTime());
        LoadGoodsListAsyncTask loadGoodsListAsyncTask = new LoadGoodsListAsyncTask(activity, page, filterBrandIds,
                order.getCustomer(), order.getDeliveryWarehouse(), goodsSelectType, keyword, false, params
                , fieldOrder);
        loadGoodsListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>
                (activity, page, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> items, int limit) {
                LogUtils.i("当前时间(返回商品数据)： " + DateUtils.now().getTime());
                // Page 0 or -1 replaces the list and resets the page counter to 1. Later pages are
                // appended and the counter grows by the returned limit, for example 1 + 20 = 21.
                if (page == 0 || page == -1) {
                    controller.notifyGoodsListViewDataSetChanged(items);
                    controller.setPage(1);
                } else {
                    controller.addItemsToGoodsListView(items);
                    int currentPage = controller.getPage() + limit;
                    controller.setPage(currentPage);
                }
                // An empty first load on the history tab switches to the tab chosen by
                // initOrderButton(false) and reloads from page 0 with that type. isFirst was read
                // before the request, and the controller's flag is cleared below.
                if (CollectionUtils.isEmpty(items)
                        && goodsSelectType == GoodsSelectType.history && isFirst) {
                    controller.initOrderButton(false);
                    BillingActivityGeneralMethodModel.this.loadingData(0);
                }
                controller.refreshStatusBar();
                view.listViewOnRefreshComplete();
                if (items != null) {
                    view.hideErrorView();
                }
                BillingActivityGeneralMethodModel.this.activity.dismissLoading();
                controller.setIsFirst(false);

                // Outside the promotion tab, goods carrying a package promotion are removed from
                // the displayed list after the page has been added.
                if (!goodsSelectType.equals(GoodsSelectType.promotion)) {
                    if (CollectionUtils.isNotEmpty(items)) {
                        for (GoodsVo item : items) {
                            if (item != null && StringUtils.isNotEmpty(item.getPackagePromotion())) {
                                controller.removeGoodsListViewItem(item);
                            }
                        }
                    }
                }
            }

            @Override
            public void loadError(String errorInfo) {
                // The error view gets the tag "loadingGoodsData" along with the message.
                view.showErrorView(errorInfo, "loadingGoodsData");
            }
        });
        loadGoodsListAsyncTask.execute();
    }

    /**
     * Opens the image activity for a result, with the image URLs under the key "goods_image_url".
     */
    public void selectLageImage(ArrayList<String> goodsImages) {
        Bundle extra = new Bundle();
        extra.putStringArrayList("goods_image_url", goodsImages);
        activity.startActivityForResult(SelectGoodsImageActivity.class, extra);
    }

    /**
     * Sets the fallback value that getIsTruckSale uses when the order has no truck-sale flag.
     */
    public void setIsTruckSale(boolean isTruckSale) {
        this.isTruckSale = isTruckSale;
    }

    public void showDoubleKeyboard(Billing billing, GoodsVo goods){

    }

    public void showNumberKeyboard(Billing billing, GoodsVo goods) {

    }

    public void showThreeKeyboard(Billing billing, GoodsVo goods) {

    }

    public void temporaryOrder(boolean b) {
    }
}
