package ue.ykx.logistics_application.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.ToastUtils;

/**
 * Edits one goods line of a bill split into big, center and small units plus matching gift lines,
 * and returns the updated billing to the caller.
 */
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener {

    private String goodsId;
    private int billType;
    private String customerId;
    private String approveModifiedPriceControl;
    private String approveUnnormalPriceControl;
    private Order.Type orderType;

    private EditText editPrice;
    private EditText bigPriceEdit;
    private EditText discountEdit;
    private EditText discountEdit2;
    private EditText remarkEdit;
    private TextView returnReasonText;
    private TextView giftTypeText;

    private GoodsVo goods;
    private OrderDtlVo bigDtl;
    private OrderDtlVo centerDtl;
    private OrderDtlVo smallDtl;
    private List<OrderDtlVo> smallOrderDtls;
    private List<OrderDtlVo> centerOrderDtls;
    private List<OrderDtlVo> bigOrderDtls;
    private List<OrderDtlVo> giftSmallDtls;
    private List<OrderDtlVo> giftCenterDtls;
    private EditText bigPriceEdit2;
    private List<OrderDtlVo> giftBigDtls;
    private OrderDtlVo bigGiftDtl;
    private OrderDtlVo centerGiftDtl;
    private OrderDtlVo smallGiftDtl;

    private Billing billing;
    private boolean isTruckSale;
    private boolean billingReturn = false;
    private boolean enablePriceChangeFlag = true;
    private boolean isFirst = true;
    private BigDecimal discountRate = new BigDecimal(100);
    private BigDecimal currentDiscountRate = new BigDecimal(100);
    private boolean isChanged = false;
    private boolean isSubmitted = false;
    private BigDecimal bigUnitRatio = BigDecimal.ONE;
    private BigDecimal centerUnitRatio = BigDecimal.ONE;
    private boolean hasPriceLimit = false;
    private boolean isAutoFill = false;

    /**
     * Validates the edited lines, copies the shared remark, gift type and return reason onto every
     * line, then finishes with RESULT_OK only when ship totals do not exceed sale totals.
     */
    private void confirm() {
        //非退货单需要验证
        if (!(billType == 41 || billingReturn)) {
            // Only the first failing unit shows a message, checked small, center, then big. A line
            // blocks only when its sale quantity is nonzero and isNotZero on its price yields
            // FALSE; a null result does not block.
            if (smallDtl != null && NumberUtils.isNotZero(smallDtl.getSaleQty()) && Boolean.FALSE.equals(NumberUtils.isNotZero(smallDtl.getSalePrice()))) {
                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(smallDtl.getGoodsName()) + "”"
                        + getString(R.string.dialog_price_zero1));
                return;
            } else if (centerDtl != null && NumberUtils.isNotZero(centerDtl.getSaleQty()) && Boolean.FALSE.equals(NumberUtils.isNotZero(centerDtl.getSalePrice()))) {
                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(bigDtl.getGoodsName()) + "”"
                        + getString(R.string.dialog_center_price_zero1));
                return;
            } else if (bigDtl != null && NumberUtils.isNotZero(bigDtl.getSaleQty()) && Boolean.FALSE.equals(NumberUtils.isNotZero(bigDtl.getSalePrice()))) {
                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(bigDtl.getGoodsName()) + "”"
                        + getString(R.string.dialog_lu_price_zero1));
                return;
            }
        } else {
            // Return flows skip the zero-price checks and give every present line, gifts included,
            // the same reason text. This runs before the discount check, so reasons are written
            // even when confirm then stops.
            if (bigDtl != null) {
                bigDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (centerDtl != null) {
                centerDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (smallDtl != null) {
                smallDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (bigGiftDtl != null) {
                bigGiftDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (centerGiftDtl != null) {
                centerGiftDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (smallGiftDtl != null) {
                smallGiftDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
        }
        // The discount must lie in 1 to 100 inclusive, so 1 and 100 pass while 0.5 and 101 are
        // refused.
        if (NumberUtils.toBigDecimal(discountEdit2.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1
                || NumberUtils.toBigDecimal(discountEdit2.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {
            ToastUtils.showShort(R.string.discount_tips);
            return;
        }

        // One remark field serves all six lines, so every present line gets the same text.
        if (bigDtl != null) {
            bigDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (centerDtl != null) {
            centerDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (smallDtl != null) {
            smallDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (bigGiftDtl != null) {
            bigGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (centerGiftDtl != null) {
            centerGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        if (smallGiftDtl != null) {
            smallGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
        }
        // Gift type is written only to gift lines.
        if (bigGiftDtl != null) {
            bigGiftDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }
        if (centerGiftDtl != null) {
            centerGiftDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }
        if (smallGiftDtl != null) {
            smallGiftDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }
        // Only the first non-null discount rate, in the order big, center, small, is compared. If
        // it differs from a nonzero currentDiscountRate, all three sale lines are flagged, not
        // just the one compared.
        if (bigDtl.getDiscountRate() != null) {
            if (NumberUtils.isNotZero(currentDiscountRate) && currentDiscountRate.compareTo(bigDtl.getDiscountRate()) != 0) {
                bigDtl.setIsUpateDiscountRate(true);
                centerDtl.setIsUpateDiscountRate(true);
                smallDtl.setIsUpateDiscountRate(true);
            }
        } else if (centerDtl.getDiscountRate() != null) {
            if (NumberUtils.isNotZero(currentDiscountRate) && currentDiscountRate.compareTo(centerDtl.getDiscountRate()) != 0) {
                bigDtl.setIsUpateDiscountRate(true);
                centerDtl.setIsUpateDiscountRate(true);
                smallDtl.setIsUpateDiscountRate(true);
            }
        } else if (smallDtl.getDiscountRate() != null) {
            if (NumberUtils.isNotZero(currentDiscountRate) && currentDiscountRate.compareTo(smallDtl.getDiscountRate()) != 0) {
                bigDtl.setIsUpateDiscountRate(true);
                centerDtl.setIsUpateDiscountRate(true);
                smallDtl.setIsUpateDiscountRate(true);
            }
        }

        // Totals are counted in the smallest unit for the goods' sale mode, so quantities across
        // units can be compared.
        BigDecimal saleTotal = BigDecimal.ZERO;
        BigDecimal giftSaleTotal = BigDecimal.ZERO;
        BigDecimal shipTotal = BigDecimal.ZERO;
        BigDecimal giftShipTotal = BigDecimal.ZERO;

        // Without goods both factors are zero, and every branch that multiplies by them is then
        // skipped.
        BigDecimal luQty = goods != null ? goods.getLuQty() : BigDecimal.ZERO;
        BigDecimal midQty = goods != null ? goods.getMidQty() : BigDecimal.ZERO;

        // Three-unit mode converts big by luQty and center by midQty. With luQty 24 and midQty 6,
        // selling 2 big, 1 center and 3 small gives 48 + 6 + 3 = 57.
        if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            if (NumberUtils.isNotZero(luQty) && bigDtl != null) {
                saleTotal = NumberUtils.add(saleTotal, NumberUtils.multiply(bigDtl.getSaleQty(),
                        luQty));
            }
            if (NumberUtils.isNotZero(luQty) && bigGiftDtl != null) {
                giftSaleTotal = NumberUtils.add(giftSaleTotal, NumberUtils.multiply(bigGiftDtl.getSaleQty(),
                        luQty));
            }

            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(bigOrderDtls)) {
                for (OrderDtlVo bigOrderDtl : bigOrderDtls) {
                    shipTotal = NumberUtils.add(shipTotal, NumberUtils.multiply(bigOrderDtl.getShipQty(),
                            luQty));
                }
            }
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(giftBigDtls)) {
                for (OrderDtlVo giftBigDtl : giftBigDtls) {
                    giftShipTotal = NumberUtils.add(giftShipTotal, NumberUtils.multiply(giftBigDtl.getShipQty(),
                            luQty));
                }
            }

            if (NumberUtils.isNotZero(midQty) && centerDtl != null) {
                saleTotal = NumberUtils.add(saleTotal, NumberUtils.multiply(centerDtl.getSaleQty(),
                        midQty));
            }
            if (NumberUtils.isNotZero(midQty) && centerGiftDtl != null) {
                giftSaleTotal = NumberUtils.add(giftSaleTotal, NumberUtils.multiply(centerGiftDtl.getSaleQty(),
                        midQty));
            }

            if (NumberUtils.isNotZero(midQty) && CollectionUtils.isNotEmpty(centerOrderDtls)) {
                for (OrderDtlVo centerOrderDtl : centerOrderDtls) {
                    shipTotal = NumberUtils.add(shipTotal, NumberUtils.multiply(centerOrderDtl.getShipQty(),
                            midQty));
                }
            }
            if (NumberUtils.isNotZero(midQty) && CollectionUtils.isNotEmpty(giftCenterDtls)) {
                for (OrderDtlVo giftCenterDtl : giftCenterDtls) {
                    giftShipTotal = NumberUtils.add(giftShipTotal, NumberUtils.multiply(giftCenterDtl.getShipQty(), midQty));
                }
            }

            if (smallDtl != null) {
                saleTotal = NumberUtils.add(saleTotal, smallDtl.getSaleQty());
            }
            if (smallGiftDtl != null) {
                giftSaleTotal = NumberUtils.add(giftSaleTotal, smallGiftDtl.getSaleQty());
            }

            if (CollectionUtils.isNotEmpty(smallOrderDtls)) {
                for (OrderDtlVo smallOrderDtl : smallOrderDtls) {
                    shipTotal = NumberUtils.add(shipTotal, smallOrderDtl.getShipQty());
                }
            }
            if (CollectionUtils.isNotEmpty(giftSmallDtls)) {
                for (OrderDtlVo giftSmallDtl : giftSmallDtls) {
                    giftShipTotal = NumberUtils.add(giftShipTotal, giftSmallDtl.getShipQty());
                }
            }
        } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            // Bulk mode counts only big and small lines; center lines are left out of both totals.
            if (NumberUtils.isNotZero(luQty) && bigDtl != null) {
                saleTotal = NumberUtils.add(saleTotal, NumberUtils.multiply(bigDtl.getSaleQty(),
                        luQty));
            }
            if (NumberUtils.isNotZero(luQty) && bigGiftDtl != null) {
                giftSaleTotal = NumberUtils.add(giftSaleTotal, NumberUtils.multiply(bigGiftDtl.getSaleQty(),
                        luQty));
            }

            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(bigOrderDtls)) {
                for (OrderDtlVo bigOrderDtl : bigOrderDtls) {
                    shipTotal = NumberUtils.add(shipTotal, NumberUtils.multiply(bigOrderDtl.getShipQty(),
                            luQty));
                }
            }
            if (NumberUtils.isNotZero(luQty) && CollectionUtils.isNotEmpty(giftBigDtls)) {
                for (OrderDtlVo giftBigDtl : giftBigDtls) {
                    giftShipTotal = NumberUtils.add(giftShipTotal, NumberUtils.multiply(giftBigDtl.getShipQty(),
                            luQty));
                }
            }

            if (smallDtl != null) {
                saleTotal = NumberUtils.add(saleTotal, smallDtl.getSaleQty());
            }
            if (smallGiftDtl != null) {
                giftSaleTotal = NumberUtils.add(giftSaleTotal, smallGiftDtl.getSaleQty());
            }

            if (CollectionUtils.isNotEmpty(smallOrderDtls)) {
                for (OrderDtlVo smallOrderDtl : smallOrderDtls) {
                    shipTotal = NumberUtils.add(shipTotal, smallOrderDtl.getShipQty());
                }
            }
            if (CollectionUtils.isNotEmpty(giftSmallDtls)) {
                for (OrderDtlVo giftSmallDtl : giftSmallDtls) {
                    giftShipTotal = NumberUtils.add(giftShipTotal, giftSmallDtl.getShipQty());
                }
            }
        } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            // Entire mode counts big lines as they are, with no unit conversion. Assigning rather
            // than adding is the same here because saleTotal is still zero.
            if (bigDtl != null) {
                saleTotal = bigDtl.getSaleQty();
            }

            if (bigGiftDtl != null) {
                giftSaleTotal = NumberUtils.add(giftSaleTotal, bigGiftDtl.getSaleQty());
            }


            if (CollectionUtils.isNotEmpty(bigOrderDtls)) {
                for (OrderDtlVo bigOrderDtl : bigOrderDtls) {
                    shipTotal = NumberUtils.add(shipTotal, bigOrderDtl.getShipQty());
                }
            }
            if (CollectionUtils.isNotEmpty(giftBigDtls)) {
                for (OrderDtlVo giftBigDtl : giftBigDtls) {
                    giftShipTotal = NumberUtils.add(giftShipTotal, giftBigDtl.getShipQty());
                }
            }

        } else {
            // Also reached when goods or its sale mode is null; only small lines are counted.
            if (smallDtl != null) {
                saleTotal = NumberUtils.add(saleTotal, smallDtl.getSaleQty());
            }
            if (smallGiftDtl != null) {
                giftSaleTotal = NumberUtils.add(giftSaleTotal, smallGiftDtl.getSaleQty());
            }
            if (CollectionUtils.isNotEmpty(smallOrderDtls)) {
                for (OrderDtlVo smallOrderDtl : smallOrderDtls) {
                    shipTotal = NumberUtils.add(shipTotal, smallOrderDtl.getShipQty());
                }
            }
            if (CollectionUtils.isNotEmpty(giftSmallDtls)) {
                for (OrderDtlVo giftSmallDtl : giftSmallDtls) {
                    giftShipTotal = NumberUtils.add(giftShipTotal, giftSmallDtl.getShipQty());
                }
            }
        }

        //验证配送数量不可以大于销售数量
        if (shipTotal.doubleValue() > saleTotal.doubleValue()) {
            // Totals are compared as doubles, and equal totals pass. The gift check runs only
            // after the sale check passes, so at most one message shows.
            ToastUtils.showShort(R.string.toast_ship_num_beyond_sale_num);
        } else if (giftShipTotal.doubleValue() > giftSaleTotal.doubleValue()) {
            ToastUtils.showShort(R.string.toast_gift_ship_num_beyond_gift_sale_num);
        } else {
            // Returns the launching intent, so the caller gets back its own extras along with the
            // billing.
            Intent intent = getIntent();
            intent.putExtra("billing", billing);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void initClick() {
        setViewClickListener(R.id.tv_add, this);
        setViewClickListener(R.id.tv_confirm, this);
        setViewClickListener(R.id.tr_return_goods_reason, this);
        setViewClickListener(R.id.tr_gift_type, this);
        setViewClickListener(R.id.tv_price_type, this);
    }

    /**
     * Reads the launch extras, loads lookups and fills the form. Only the first branch here can
     * make price fields editable; later checks can only lock them.
     */
    private void initData() {
        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent, which counts as a non-return unless
        // is_billing_return is set.
        this.billType = intent.getIntExtra("type", -1);
        this.billingReturn = intent.getBooleanExtra("is_billing_return", false);
        loadGiftType();

        if (billType == 41 || billingReturn) {
            loadReturnGoodsReason();
            findViewById(R.id.tr_return_goods_reason).setVisibility(View.VISIBLE);
        }
        // Without an explicit type, the order type follows is_billing_return.
        this.orderType = (Order.Type) intent.getSerializableExtra("orderType");
        if (this.orderType == null) {
            if (this.billingReturn) {
                this.orderType = Order.Type.returnOrder;
            } else {
                this.orderType = Order.Type.salesOrder;
            }
        }
        enablePriceChangeFlag = intent.getBooleanExtra("enable_price_change", true);
        customerId = intent.getStringExtra("customer_id");
        goods = (GoodsVo) intent.getSerializableExtra("goods");
        billing = (Billing) intent.getSerializableExtra("billing");
        isTruckSale = intent.getBooleanExtra("is_truck_sale", false);
        // isSubmitted holds the is_use_discount_rate extra, isChanged holds
        // is_price_change_by_lu_qty, and isAutoFill holds manual_approve_order_unnormal_price.
        isSubmitted = intent.getBooleanExtra("is_use_discount_rate", false);
        isChanged = intent.getBooleanExtra("is_price_change_by_lu_qty", false);
        hasPriceLimit = intent.getBooleanExtra("manual_approve_order_modified_price", false);
        approveModifiedPriceControl = intent.getStringExtra("approve_order_modified_price_control");
        isAutoFill = intent.getBooleanExtra("manual_approve_order_unnormal_price", false);
        approveUnnormalPriceControl = intent.getStringExtra("approve_order_unnormal_price_control");
        // Parsed from a string extra, not from the intent's numeric types.
        discountRate = NumberUtils.toBigDecimal(getIntent().getStringExtra("discount"));
        // isFirst is still true here and through the goods loads below, and is cleared only after
        // them.
        refreshView();
        if (goods != null && StringUtils.isNotEmpty(goods.getId())) {
            goodsId = goods.getId();
            loadRecentPrices(customerId);
            // The ratios stay ONE unless goods with a non-empty id was passed.
            bigUnitRatio = goods.getLuQty();
            centerUnitRatio = goods.getMidQty();
            loadAvailablePeriods();
        }
        isFirst = false;

        // The form shows the remark of the first present line in the order big, center, small,
        // then gifts. Because confirm writes one remark to all lines, editing it replaces every
        // line's remark.
        if (billing != null && billing.getOrderDtlBig() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlBig().getRemark()));
        } else if (billing != null && billing.getOrderDtlCenter() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlCenter().getRemark()));
        } else if (billing != null && billing.getOrderDtlSmall() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlSmall().getRemark()));
        } else if (billing != null && billing.getGiftBig() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftBig().getRemark()));
        } else if (billing != null && billing.getGiftCenter() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftCenter().getRemark()));
        } else if (billing != null && billing.getGiftSmall() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftSmall().getRemark()));
        }

        // Shows the first non-empty gift type among the gift lines, and confirm writes it back to
        // all of them.
        if (bigGiftDtl != null && StringUtils.isNotEmpty(bigGiftDtl.getGiftType())) {
            giftTypeText.setText(ObjectUtils.toString(bigGiftDtl.getGiftType()));
        } else if (centerGiftDtl != null && StringUtils.isNotEmpty(centerGiftDtl.getGiftType())) {
            giftTypeText.setText(ObjectUtils.toString(centerGiftDtl.getGiftType()));
        } else if (smallGiftDtl != null && StringUtils.isNotEmpty(smallGiftDtl.getGiftType())) {
            giftTypeText.setText(ObjectUtils.toString(smallGiftDtl.getGiftType()));
        }

        //初始化单价可否编辑
        if (!(billType == 41 || billingReturn)) {
            // The three checks run in order, and the later two only lock. So approval control "1"
            // under manual approval, or price change disabled for the user, overrides
            // enable_price_change. Return flows skip the block and keep the layout's defaults.
            if (enablePriceChangeFlag) {
                bigPriceEdit2.setBackgroundResource(R.drawable.et_frame_gray);
                editPrice.setBackgroundResource(R.drawable.et_frame_gray);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                bigPriceEdit2.setFocusable(true);
                editPrice.setFocusable(true);
                bigPriceEdit.setFocusable(true);
            } else {
                bigPriceEdit2.setFocusable(false);
                editPrice.setFocusable(false);
                bigPriceEdit.setFocusable(false);
                bigPriceEdit2.setBackgroundResource(R.drawable.et_frame_not_edit);
                editPrice.setBackgroundResource(R.drawable.et_frame_not_edit);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }
            // 改价需要审核时不可编辑
            if (hasPriceLimit && StringUtils.isNotEmpty(approveModifiedPriceControl)
                    && approveModifiedPriceControl.equals("1")) {
                bigPriceEdit2.setFocusable(false);
                editPrice.setFocusable(false);
                bigPriceEdit.setFocusable(false);
                bigPriceEdit2.setBackgroundResource(R.drawable.et_frame_not_edit);
                editPrice.setBackgroundResource(R.drawable.et_frame_not_edit);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }
            if (BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))) {
                bigPriceEdit2.setFocusable(false);
                editPrice.setFocusable(false);
                bigPriceEdit.setFocusable(false);
                bigPriceEdit2.setBackgroundResource(R.drawable.et_frame_not_edit);
                editPrice.setBackgroundResource(R.drawable.et_frame_not_edit);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }

            // && binds tighter than ||, so this reads: price change disabled, or manual approval
            // with control "1".
            if (!enablePriceChangeFlag || hasPriceLimit && StringUtils.isNotEmpty(approveModifiedPriceControl)
                    && approveModifiedPriceControl.equals("1")) {
                if (!isSubmitted) { // 启用折扣率时不设置不可编辑
                    discountEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                    discountEdit.setFocusable(false);
                }
            }
        }
        // 启用折扣率时显示折扣行
        if (isSubmitted) {
            findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_discount).setVisibility(View.GONE);
        }
    }

}
