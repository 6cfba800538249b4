package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGiftTypeListAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonListAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.other.goods.GoodsPriceSelectActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;

/**
 * Edits one goods item of a billing: a big, center and small sale line plus matching big, center
 * and small gift lines. Names don't track roles: bigDtl holds the small sale line, editDiscount
 * the big ship quantity, and discountEdit the discount money.
 */
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener {

    private EditText editPrice;
    private EditText bigPriceEdit;
    private EditText editDiscount;
    private EditText centerQtyEdit;
    private EditText bigQtyEdit;
    private EditText editBatch;
    private EditText discountEdit;
    private EditText discountEdit2;
    private TextView returnReasonText;
    private String pendingPeriod;
    private ArrayList<SelectorObject> returnReasonOptions;
    private List<String> returnReasons;
    private ArrayList<SelectorObject> giftTypeOptions;
    private List<String> giftTypes;
    private TextView bigLuLabel;
    private TextView bigLabel;
    private TextView labelAvailable;
    private TextView labelLocked;
    private TextView labelExpire;
    private EditText bigPriceEdit2;
    private Billing billing;
    /**
     * Discount rates are percentages (money × rate / 100), so 100 means no discount. This default
     * applies only when no sale line carries a rate.
     */
    private BigDecimal discountRate = new BigDecimal(100);
    private BigDecimal currentDiscountRate = new BigDecimal(100);
    private String goodsId;
    private int billType;
    private String customerId;
    private SelectorObject selectorObject;
    private String approveModifiedPriceControl;
    private NumberKeyboardManager numberKeyboardManager;
    private EditText editRemark;
    private EditText editStock;
    private TextView giftTypeText;
    private GoodsVo goods;
    private OrderDtlVo bigOrderDtl;
    private OrderDtlVo centerDtl;
    private OrderDtlVo bigDtl;
    private TextView goodsNameText;
    private TextView labelGoodsCode;
    private TextView giftBigLabel;
    private TextView labelBatch;
    private TextView labelTotal;
    private TextView labelTax;
    private OrderDtlVo bigGiftDtl;
    private OrderDtlVo centerGiftDtl;
    private OrderDtlVo smallGiftDtl;
    private boolean billingReturn = false;
    private boolean enablePriceChangeFlag = true;
    private boolean hasPriceLimit = false;

    public void loadGiftType() {
        final LoadGiftTypeListAsyncTask task = new LoadGiftTypeListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeListAsyncTaskResult>() {
            @Override
            public void action(LoadGiftTypeListAsyncTaskResult asyncTaskResult) {
                // Status 0 is success; any other status goes to the shared message handler.
                switch (asyncTaskResult.getStatus()) {
                    case 0: {
                        giftTypes = asyncTaskResult.getGiftTypes();
                        // Either load can finish first. Each call rebuilds whichever option lists
                        // are already loaded, so running it twice is expected.
                        settingSelector();
                        break;
                    }
                    default: {
                        AsyncTaskUtils.handleMessage(LogisticalAvailablePeriodDeliveryActivity.this, asyncTaskResult, 6);
                        break;
                    }
                }
            }
        });
        task.execute();
    }

    //加载退货原因
    public void loadReturnGoodsReason() {
        final LoadReturnReasonListAsyncTask task = new LoadReturnReasonListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReasonListAsyncTaskResult asyncTaskResult) {
                switch (asyncTaskResult.getStatus()) {
                    case 0: {
                        returnReasons = asyncTaskResult.getReturnReasons();
                        settingSelector();
                        break;
                    }
                    default: {
                        AsyncTaskUtils.handleMessage(LogisticalAvailablePeriodDeliveryActivity.this, asyncTaskResult, 6);
                        break;
                    }
                }
            }
        });
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String text = data.getStringExtra("name");
            // Request codes must match those passed in onClick: 83 for return reason, 128 for gift
            // type, 33 for the price selector.
            if (requestCode == 83) {
                if (text != null) {
                    returnReasonText.setText(text);
                }
            } else if (requestCode == 128) {
                if (text != null) {
                    giftTypeText.setText(text);
                }
            } else if (requestCode == 33) {
                GoodsVo goodsVo = (GoodsVo) data.getSerializableExtra("goods");
                if (goodsVo != null) {
                    // Kept so the next price-selector launch sends it back as price_source.
                    pendingPeriod = goodsVo.getPriceSource().toString();
                    // Which boxes get filled depends on sale mode. Three-unit: lu, mid and base
                    // prices go to the big, center and small boxes. Bulk: big and small only.
                    // Entire: big only. Spare-parts: the lu price goes to the small box.
                    if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        editPrice.setText(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice()));
                        bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(goodsVo.getMidPrice()));
                        bigPriceEdit2.setText(NumberFormatUtils.formatToDecimal(goodsVo.getPrice()));
                        // Moves the cursor to the end of the new text.
                        editPrice.setSelection(editPrice.getText().toString().length());
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
                        bigPriceEdit2.setSelection(bigPriceEdit2.getText().toString().length());
                    } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                        editPrice.setText(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice()));
                        bigPriceEdit2.setText(NumberFormatUtils.formatToDecimal(goodsVo.getPrice()));
                        editPrice.setSelection(editPrice.getText().toString().length());
                        bigPriceEdit2.setSelection(bigPriceEdit2.getText().toString().length());
                    } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                        editPrice.setText(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice()));
                        editPrice.setSelection(editPrice.getText().toString().length());
                    } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                        bigPriceEdit2.setText(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice()));
                        bigPriceEdit2.setSelection(bigPriceEdit2.getText().length());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_price_center:
            case R.id.et_price_big:
            case R.id.et_price_small:
                // These fields only show a toast when price changes are blocked; the click itself
                // does not stop editing. Blocked means the local flag is off, the principal
                // disallows price changes, or a price limit applies with approval control "1".
                if (!enablePriceChangeFlag || BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this)) || (hasPriceLimit && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1"))) {
                    ToastUtils.showLong(R.string.toast_this_goods_not_update_price);
                }
                break;
            case R.id.tr_return_goods_reason:
                startSelector(R.string.title_select_return_goods_reason, returnReasonText.getText().toString(), returnReasonOptions, 83);
                break;
            case R.id.tr_gift_type:
                startSelector(R.string.title_select_gift_type, giftTypeText.getText().toString(), giftTypeOptions, 128);
                break;
            case R.id.tv_price_type:
                Bundle bundle = new Bundle();
                bundle.putString("customer_id", customerId);
                bundle.putString("goods_id", goodsId);

                // The current value sent matches the box the result will fill: the big price for
                // entire sales, otherwise the small price.
                if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                    bundle.putString("select_value", ObjectUtils.toString(editPrice.getText().toString()));
                } else {
                    bundle.putString("select_value", ObjectUtils.toString(bigPriceEdit2.getText().toString()));
                }
                bundle.putString("price_source", pendingPeriod);
                startActivityForResult(GoodsPriceSelectActivity.class, bundle, 33);
                break;
            case R.id.tv_confirm:
                checkSalePrice();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_period_delivery);
        numberKeyboardManager = new NumberKeyboardManager(this);
        initView();
        initData();
    }

    public void refreshView() {
        // With no goods passed in but billing data present, a GoodsVo is rebuilt from the
        // billing's detail. Only the fields copied here are set.
        if (goods == null && billing != null && billing.haveData()) {
            OrderDtlVo dtlLuVo = billing.getOrderDtl();
            goods = new GoodsVo();
            goods.setId(dtlLuVo.getGoods());
            goods.setName(dtlLuVo.getGoodsName());
            goods.setHasStockDtl(dtlLuVo.getHasStockDtl());
            goods.setOrderQty(dtlLuVo.getOrderQty());
            goods.setLuOrderQty(dtlLuVo.getLuOrderQty());
            goods.setQty(dtlLuVo.getQty());
            goods.setLuQty(dtlLuVo.getLuQty());
            goods.setPrice(dtlLuVo.getPrice());
            goods.setLuPrice(dtlLuVo.getLuPrice());
            goods.setUnit(dtlLuVo.getUnit());
            goods.setLuUnit(dtlLuVo.getLuUnit());
            goods.setCategoryName(dtlLuVo.getCategoryName());
            goods.setBrandName(dtlLuVo.getBrandName());
            goods.setSpec(dtlLuVo.getSpec());
            goods.setCode(dtlLuVo.getCode());
            goods.setBarcode(dtlLuVo.getBarcode());
            goods.setHeaderImageUrl(dtlLuVo.getHeaderImageUrl());
            goods.setEnableMultiUnit(dtlLuVo.getEnableMultiUnit());
            goods.setMinSalePrice(dtlLuVo.getMinSalePrice());
            goods.setMaxSalePrice(dtlLuVo.getMaxSalePrice());
        }
        if (goods != null) {
            goodsNameText.setText(ObjectUtils.toString(goods.getName()));
            labelGoodsCode.setText(getTypeBrandSpec());
            if (billing != null) {
                // Each line reuses the billing's existing line, or a new one built from goods when
                // the billing has none.
                bigOrderDtl = billing.getOrderDtlBig() == null ? OrderUtils.getOrderDtlBig(goods) : billing.getOrderDtlBig();
                labelBatch.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(bigOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                editPrice.setText(getEtText(bigOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                // Quantity is shown as a plain positive number: no decimals, grouping commas
                // removed, minus sign stripped. Example: -1,200 becomes "1200".
                String shipNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getShipQty()).replaceAll(",", "");
                if (shipNum != null)
                    shipNum = shipNum.replace("-", "");
                editDiscount.setText(getEtText(shipNum));

                centerDtl = billing.getOrderDtlCenter() == null ? OrderUtils.getOrderDtlCenter(goods) : billing.getOrderDtlCenter();
                labelTotal.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(centerDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                bigPriceEdit.setText(getEtText(centerDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                String shipNum1 = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerDtl.getShipQty()).replaceAll(",", "");
                if (shipNum1 != null)
                    shipNum1 = shipNum1.replace("-", "");
                centerQtyEdit.setText(getEtText(shipNum1));

                bigDtl = billing.getOrderDtlSmall() == null ? OrderUtils.getOrderDtlSmall(goods) : billing.getOrderDtlSmall();
                labelTax.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(bigDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                bigPriceEdit2.setText(getEtText(bigDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                String shipNum2 = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDtl.getShipQty()).replaceAll(",", "");
                if (shipNum2 != null)
                    shipNum2 = shipNum2.replace("-", "");
                bigQtyEdit.setText(getEtText(shipNum2));
                // Preference defaults to true, which focuses the big ship quantity.
                if (SharedPreferencesUtils.getBoolean(this, "user", "is_default_big_num_print", true)) {
                    editDiscount.requestFocus();
                } else {
                    bigQtyEdit.requestFocus();
                }
                // The rate comes from the first line with a non-zero rate, in big, center, small
                // order. Only if none has one is the default 100 written back to all three lines,
                // so they agree.
                if (NumberUtils.isNotZero(bigOrderDtl.getDiscountRate())) {
                    discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getDiscountRate()));
                    discountRate = bigOrderDtl.getDiscountRate();
                    currentDiscountRate = bigOrderDtl.getDiscountRate();
                } else if (NumberUtils.isNotZero(centerDtl.getDiscountRate())) {
                    discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerDtl.getDiscountRate()));
                    discountRate = centerDtl.getDiscountRate();
                    currentDiscountRate = centerDtl.getDiscountRate();
                } else if (NumberUtils.isNotZero(bigDtl.getDiscountRate())) {
                    discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDtl.getDiscountRate()));
                    discountRate = bigDtl.getDiscountRate();
                    currentDiscountRate = bigDtl.getDiscountRate();
                } else {
                    discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                    currentDiscountRate = discountRate;
                    bigOrderDtl.setDiscountRate(discountRate);
                    centerDtl.setDiscountRate(discountRate);
                    bigDtl.setDiscountRate(discountRate);
                }
                // Return bills (type 41, or type 2 when billingReturn) relabel the quantity
                // heading.
                if (billType == 41 || (billType == 2 && billingReturn)) {
                    TextView textView = (TextView) findViewById(R.id.tv_ship_num);
                    textView.setText(R.string.ship_return_num);
                }
                bigGiftDtl = billing.getGiftBig() == null ? OrderUtils.getGiftBig(goods) : billing.getGiftBig();
                String bigGiftNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigGiftDtl.getShipQty()).replaceAll(",", "");
                if (bigGiftNum != null)
                    bigGiftNum = bigGiftNum.replace("-", "");
                editRemark.setText(getEtText(bigGiftNum));

                centerGiftDtl = billing.getGiftCenter() == null ? OrderUtils.getGiftCenter(goods) : billing.getGiftCenter();
                String smallGiftNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerGiftDtl.getSaleQty()).replaceAll(",", "");
                if (smallGiftNum != null)
                    smallGiftNum = smallGiftNum.replace("-", "");
                editBatch.setText(getEtText(smallGiftNum));

                smallGiftDtl = billing.getGiftSmall() == null ? OrderUtils.getGiftSmall(goods) : billing.getGiftSmall();
                String giftStockNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallGiftDtl.getShipQty()).replaceAll(",", "");
                if (giftStockNum != null)
                    giftStockNum = giftStockNum.replace("-", "");
                editStock.setText(getEtText(giftStockNum));

                bindSaleModeViews(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getSaleQty()),
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerDtl.getSaleQty()),
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDtl.getSaleQty()),
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigGiftDtl.getSaleQty()),
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerGiftDtl.getSaleQty()),
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallGiftDtl.getSaleQty()));

                // Total before discount is the sum of the three sale lines' money.
                BigDecimal totalMoney = NumberUtils.add(NumberUtils.add(bigOrderDtl.getMoney(), centerDtl.getMoney()), bigDtl.getMoney());
                // Dividing by 100 always terminates, so the unscaled divide cannot throw. Unlike
                // the check above, a zero rate counts here, so a big line at 0 gives zero discount
                // money. Example: line money 100 + 50 + 100 = 250 at rate 90 gives 225.
                BigDecimal discountMoney = bigOrderDtl.getDiscountRate() != null ? NumberUtils.multiply(totalMoney, bigOrderDtl.getDiscountRate()).divide(new BigDecimal(100))
                        : centerDtl.getDiscountRate() != null ? NumberUtils.multiply(totalMoney, centerDtl.getDiscountRate()).divide(new BigDecimal(100))
                        : bigDtl.getDiscountRate() != null ? NumberUtils.multiply(totalMoney, bigDtl.getDiscountRate()).divide(new BigDecimal(100))
                        : NumberUtils.multiply(totalMoney, discountRate).divide(new BigDecimal(100));
                discountEdit.setText(NumberFormatUtils.formatToGroupDecimal(discountMoney));
                setShowPriceUnit(bigOrderDtl.getSaleUnit(), centerDtl.getSaleUnit(), bigDtl.getSaleUnit());
            }
        }
    }

    /**
     * An empty unit leaves that unit's labels unchanged.
     */
    public void setShowPriceUnit(String bigSaleUnit, String centerSaleUnit, String smallSaleUnit) {
        if (StringUtils.isNotEmpty(bigSaleUnit)) {
            labelAvailable.setText(getString(R.string.yuan) + "/" + bigSaleUnit);
            bigLuLabel.setText(bigSaleUnit + "(大)");
        }

        if (StringUtils.isNotEmpty(centerSaleUnit)) {
            labelLocked.setText(getString(R.string.yuan) + "/" + centerSaleUnit);
            bigLabel.setText(centerSaleUnit + "(中)");
        }

        if (StringUtils.isNotEmpty(smallSaleUnit)) {
            labelExpire.setText(getString(R.string.yuan) + "/" + smallSaleUnit);
            giftBigLabel.setText(smallSaleUnit + "(小)");
        }
    }

    /**
     * Each option list is rebuilt only when its source list is non-empty. The text defaults to the
     * first reason or "标准", then is overridden from the loaded lines.
     */
    public void settingSelector() {
        if (CollectionUtils.isNotEmpty(returnReasons)) {
            returnReasonOptions = new ArrayList<>();
            returnReasonText.setText(ObjectUtils.toString(returnReasons.get(0)));
            for (int i = 0, size = returnReasons.size(); i < size; i++) {
                // A fresh instance each pass, so the list holds distinct objects even though the
                // field is reused.
                selectorObject = new SelectorObject();
                selectorObject.setName(returnReasons.get(i));
                returnReasonOptions.add(selectorObject);
            }
            // The first non-null line wins even if its reason is empty, overriding the
            // first-reason default.
            if (billType == 2 || billType == 41 || billingReturn) {
                if (bigOrderDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(bigOrderDtl.getReturnReason()));
                } else if (centerDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(centerDtl.getReturnReason()));
                } else if (bigDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(bigDtl.getReturnReason()));
                } else if (bigGiftDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(bigGiftDtl.getReturnReason()));
                } else if (centerGiftDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(centerGiftDtl.getReturnReason()));
                } else if (smallGiftDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(smallGiftDtl.getReturnReason()));
                }
            }
        }

        if (CollectionUtils.isNotEmpty(giftTypes)) {
            giftTypeOptions = new ArrayList<>();
            giftTypeText.setText("标准");
            for (int i = 0, size = giftTypes.size(); i < size; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(giftTypes.get(i));
                giftTypeOptions.add(selectorObject);
            }
            // Only a non-empty gift type replaces the "标准" default; lines are checked big, center,
            // small.
            if (bigGiftDtl != null && StringUtils.isNotEmpty(bigGiftDtl.getGiftType())) {
                giftTypeText.setText(ObjectUtils.toString(bigGiftDtl.getGiftType()));
            } else if (centerGiftDtl != null && StringUtils.isNotEmpty(centerGiftDtl.getGiftType())) {
                giftTypeText.setText(ObjectUtils.toString(centerGiftDtl.getGiftType()));
            } else if (smallGiftDtl != null && StringUtils.isNotEmpty(smallGiftDtl.getGiftType())) {
                giftTypeText.setText(ObjectUtils.toString(smallGiftDtl.getGiftType()));
            }
        }
    }

}
