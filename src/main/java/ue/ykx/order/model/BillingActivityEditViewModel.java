/*
 * Drives the goods-filter tab buttons, the status bar counts and the delivery-warehouse subtitle
 * of a billing screen, reading state from the controller and pushing changes to the view.
 * initOrderButton chooses a GoodsSelectType and a sort order on the controller, then highlights
 * the matching tab through selectGoodsOn, which first un-highlights the tab remembered in
 * selectedButtonId. refreshStatusBar counts the billings that hold details or gifts, shows that
 * count and the order total, and asks the controller for a temporary save each time the count
 * reaches the next multiple of 20. setShowDeliveryWarehouse copies the order's warehouse into the
 * controller unless a temporary warehouse is in use, then shows it as the subtitle.
 */
package ue.ykx.order.model;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.controller.BillingActivityControllerInterface;
import ue.ykx.order.dao.Billing;
import ue.ykx.view.BillingActivityForMVCInterface;

public class BillingActivityEditViewModel implements BillingActivityEditViewModelInterface {

    private BillingActivityControllerInterface controller;
    private BillingActivityForMVCInterface view;
    private BaseActivity activity;
    /**
     * View id of the currently highlighted tab; 0 means no tab is highlighted, and both helpers
     * below skip 0.
     */
    int selectedButtonId = 0;

    public BillingActivityEditViewModel(BaseActivity activity, BillingActivityControllerInterface controller, BillingActivityForMVCInterface view) {
        this.activity = activity;
        this.controller = controller;
        this.view = view;
    }

    /**
     * Puts a tab back to gray text and the off background; id 0 is ignored, so the first selection
     * does not touch any view.
     */
    private void resetGoodsButton(int id) {
        if (id != 0) {
            view.setTextViewTextColor(id, activity.getResources().getColor(R.color.common_gray_text));
            view.setTextViewBackgroundResource(id, R.drawable.btn_select_goods_off);
        }
    }

    /**
     * Keeps at most one tab lit: the previous tab is reset before the new one is styled and
     * remembered. An id of 0 leaves the current highlight and selectedButtonId unchanged.
     */
    private void selectGoodsOn(int id) {
        if (id != 0) {
            resetGoodsButton(selectedButtonId);
            view.setTextViewTextColor(id, activity.getResources().getColor(R.color.order_selected_text));
            view.setTextViewBackgroundResource(id, R.drawable.btn_select_goods_on);
            selectedButtonId = id;
        }
    }

    @Override
    public void initOrderButton(boolean init) {
        // In-stock is the default tab, so branches that pick GoodsSelectType.inStock keep this id
        // without setting it.
        int id = R.id.tv_in_stock;
        boolean isTruckSale = controller.getIsTruckSale();
        GoodsSelectType[] state = controller.getGoodsSelectTypes();
        // On first setup a truck sale opens the in-stock tab sorted by code, then by creation
        // date; any other order opens the usual-orders tab with history goods and no explicit
        // sort.
        if (init) {
            FieldOrder[] fieldOrder = null;
            if (isTruckSale) {
                fieldOrder = ArrayUtils.addAll(
                        LoadGoodsListAsyncTask.codeAscOrders,
                        LoadGoodsListAsyncTask.createDateAscOrders);
                controller.setGoodsSelectType(GoodsSelectType.inStock);
            } else {
                id = R.id.tv_usually_orders;
                fieldOrder = null;
                controller.setGoodsSelectType(GoodsSelectType.history);
            }
            controller.setFieldOrder(fieldOrder);
        } else {
            // Restores the tab from the controller's select types. Truck sales prefer inStock,
            // then all, promotion and checked; other orders try all before inStock. For example,
            // {all, inStock} gives inStock for a truck sale and all otherwise.
            if (state != null && state.length >= 1) {
                if (isTruckSale) {
                    if (Arrays.asList(state).contains(GoodsSelectType.inStock)) {
                        controller
                                .setGoodsSelectType(GoodsSelectType.inStock);
                    } else if (Arrays.asList(state).contains(GoodsSelectType.all)) {
                        controller.setGoodsSelectType(GoodsSelectType.all);
                        id = R.id.tv_all;
                    } else if (Arrays.asList(state).contains(GoodsSelectType.promotion)) {
                        controller.setGoodsSelectType(GoodsSelectType.promotion);
                        id = R.id.tv_promotion;
                    } else if (Arrays.asList(state).contains(GoodsSelectType.checked)) {
                        controller.setGoodsSelectType(GoodsSelectType.checked);
                        id = R.id.tv_yet_record;
                    } else {
                        // No known type matched, so no type is set and id 0 leaves the highlight
                        // unchanged.
                        id = 0;
                    }
                } else {
                    if (Arrays.asList(state).contains(GoodsSelectType.all)) {
                        controller.setGoodsSelectType(GoodsSelectType.all);
                        id = R.id.tv_all;
                    } else if (Arrays.asList(state).contains(GoodsSelectType.inStock)) {
                        controller.setGoodsSelectType(GoodsSelectType.inStock);
                    } else if (Arrays.asList(state).contains(GoodsSelectType.promotion)) {
                        controller.setGoodsSelectType(GoodsSelectType.promotion);
                        id = R.id.tv_promotion;
                    } else if (Arrays.asList(state).contains(GoodsSelectType.checked)) {
                        controller.setGoodsSelectType(GoodsSelectType.checked);
                        id = R.id.tv_yet_record;
                    } else {
                        id = 0;
                    }
                }
            } else {
                // A null or empty select-type array falls back to the all-goods tab.
                controller.setGoodsSelectType(GoodsSelectType.all);
                id = R.id.tv_all;
            }
            // Every non-initial call sorts by code ascending, then by creation date ascending.
            FieldOrder[] fieldOrder = ArrayUtils.addAll(
                    LoadGoodsListAsyncTask.codeAscOrders,
                    LoadGoodsListAsyncTask.createDateAscOrders);
            controller.setFieldOrder(fieldOrder);
        }
        selectGoodsOn(id);
    }

    @Override
    public void refreshStatusBar() {
        List<Billing> billings = controller.getBillings();
        OrderVo order = controller.getOrder();
        int orderType = controller.getType();
        int tempNum = controller.getTemporaryNum();

        // Only billings with an order detail or a gift count, so empty placeholder billings do not
        // raise the number.
        int entryNum = 0;
        for (Billing b : billings) {
            if (b.haveOrderDtl() || b.haveGift()) {
                entryNum++;
            }
        }
        // The badge is hidden at zero, but txt_set_entry_num is always updated, even to "0".
        if (entryNum > 0) {
            view.showView(R.id.txt_set_entry_num0);
            view.setTextViewText(R.id.txt_set_entry_num0, entryNum + "");
        } else {
            view.hideView(R.id.txt_set_entry_num0);
        }
        view.setTextViewText(R.id.txt_set_entry_num, entryNum + "");
        view.setTextViewText(R.id.txt_amount, NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));
        // Orders of any type other than 2 trigger a temporary save whenever the threshold is
        // reached; type 2 orders do so only when the order is flagged temporary. With tempNum 1
        // the save runs at 20 entries and tempNum becomes 2, so the next save waits for 40.
        if (orderType != 2 && entryNum >= tempNum * 20
                || (orderType == 2 && order != null
                && BooleanUtils.isTrue(order.getIsTemporary())
                && entryNum >= tempNum * 20)) {

            controller.temporaryOrder(false);
            controller.setTemporaryNum(tempNum + 1);
        }
    }

    @Override
    public void setShowDeliveryWarehouse() {
        boolean isUseTemporaryDeliveryWarehouse = controller.getIsUseTemporaryDeliveryWarehouse();
        OrderVo order = controller.getOrder();
        // The primitive flag is boxed here, so this branch runs exactly when no temporary delivery
        // warehouse is used; the order's own warehouse then becomes the controller's.
        if (BooleanUtils.isFalse(isUseTemporaryDeliveryWarehouse)) {
            String deliveryWarehouse = order.getDeliveryWarehouse();
            controller.setDeliveryWarehouse(deliveryWarehouse);
        }
        // The subtitle is only overwritten when a warehouse name exists; otherwise it keeps its
        // previous text.
        if (order != null && StringUtils.isNotEmpty(order.getDeliveryWarehouse())) {
            view.setTextViewText(R.id.txt_title_small,
                    ObjectUtils.toString(order.getDeliveryWarehouse()));
        }
    }
}
