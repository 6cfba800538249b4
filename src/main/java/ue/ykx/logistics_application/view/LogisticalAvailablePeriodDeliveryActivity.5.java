package ue.ykx.logistics_application.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.YkxTextWatcher;

/**
 * Edits one delivery line in three units (big, center, smallest). Each unit has a sales detail and
 * a gift detail. Money, unit prices, ship quantities and discount rate are kept in step through
 * text watchers.
 */
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener {

    private int billType;

    private String approveModifiedPriceControl;

    private EditText editRemark;

    /**
     * These hold the big, center and small ship quantities, in that order.
     */
    private EditText editDiscount, centerQtyEdit, bigQtyEdit;
    /**
     * editBatch and editStock hold the center and small gift quantities. discountEdit is the money
     * field, and discountEdit2 is the discount rate field.
     */
    private EditText editBatch, editStock, discountEdit, discountEdit2;
    /**
     * There is one sales detail per unit: bigOrderDtl is the big unit (et_price_big), centerDtl
     * the center unit (et_price_center), and bigDtl the smallest unit (et_price_small).
     */
    private OrderDtlVo bigOrderDtl, centerDtl, bigDtl;
    private EditText remarkEdit;
    private EditText editPrice, bigPriceEdit, bigPriceEdit2;
    /**
     * These are the gift details for the big, center and smallest units. Their ship quantities
     * come from editRemark, editBatch and editStock.
     */
    private OrderDtlVo bigGiftDtl, centerGiftDtl, smallGiftDtl;

    private boolean billingReturn = false;
    private boolean enablePriceChangeFlag = true;
    /**
     * While true, all text watchers ignore changes.
     */
    private boolean isFirst = true;
    /**
     * This is a percent: 100 means no discount, and the discount field applies only 1 to 100.
     */
    private BigDecimal discountRate = new BigDecimal(100);
    /**
     * This is the number of smallest units per big unit. With the default 1, the total quantity is
     * a plain sum of the three counts.
     */
    private BigDecimal bigUnitRatio = BigDecimal.ONE;
    /**
     * This is the number of smallest units per center unit. It defaults to 1 in the same way.
     */
    private BigDecimal centerUnitRatio = BigDecimal.ONE;
    private boolean hasPriceLimit = false;

    /**
     * Finds the fields and attaches the watchers that keep money, prices, quantities and rate
     * consistent. The detail objects must be set before any watcher runs with isFirst false.
     */
    private void initEditText() {

        remarkEdit = (EditText) findViewById(R.id.et_remark);


        discountEdit = (EditText) findViewById(R.id.et_money);
        discountEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                // Every watcher ignores changes while isFirst is true.
                if (!isFirst) {
                    // Empty money resets the line money to zero. Depending on the price settings,
                    // it also resets either the discount rates or the sale prices.
                    if (s.length() <= 0) {
                        if (enablePriceChangeFlag
                                && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(LogisticalAvailablePeriodDeliveryActivity.this))) {
                            if (hasPriceLimit && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                                discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                centerDtl.setMoney(BigDecimal.ZERO);
                                centerDtl.setDiscountRate(BigDecimal.ZERO);
                                bigDtl.setMoney(BigDecimal.ZERO);
                                bigDtl.setDiscountRate(BigDecimal.ZERO);
                            } else {
                                discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigPriceEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                editPrice.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                                centerDtl.setMoney(BigDecimal.ZERO);
                                centerDtl.setSalePrice(BigDecimal.ZERO);
                                bigDtl.setMoney(BigDecimal.ZERO);
                                bigDtl.setSalePrice(BigDecimal.ZERO);
                            }
                        } else {
                            discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            bigOrderDtl.setMoney(BigDecimal.ZERO);
                            bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            centerDtl.setMoney(BigDecimal.ZERO);
                            centerDtl.setDiscountRate(BigDecimal.ZERO);
                            bigDtl.setMoney(BigDecimal.ZERO);
                            bigDtl.setDiscountRate(BigDecimal.ZERO);
                        }
                        discountEdit.setSelection(discountEdit.getText().toString().length());
                    } else if (!(StringUtils.isNotEmpty(s) && s.equals("-")
                            && (billType == 41 || (billType == 2 && billingReturn)))) {
                        // a lone minus sign is kept only on return bills
                        if (StringUtils.isNotEmpty(s) && s.equals("-")
                                && billType != 41 && !(billType == 2 && billingReturn)) {
                            discountEdit.setText("");
                        } else {
                            BigDecimal money = formatEditTextData(discountEdit, s,
                                    billType == 41 || (billType == 2 && billingReturn), FieldLengthLimit.UNIT_PRICE_SCALE);
                            BigDecimal bigQty = formatEditTextData(editDiscount, ObjectUtils.toString(editDiscount.getText().toString()), billType == 41 || (billType == 2 && billingReturn));
                            BigDecimal centerQty = formatEditTextData(centerQtyEdit, ObjectUtils.toString(centerQtyEdit.getText().toString()), billType == 41 || (billType == 2 && billingReturn));
                            BigDecimal smallQty = formatEditTextData(bigQtyEdit, ObjectUtils.toString(bigQtyEdit.getText().toString()), billType == 41 || (billType == 2 && billingReturn));

                            // total quantity in the smallest unit
                            BigDecimal totalSaleQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigQty, bigUnitRatio), NumberUtils.multiply(centerQty, centerUnitRatio)), smallQty);
                            // Both values must be non-zero, which also keeps the divisions below
                            // off a zero divisor. Otherwise every value is reset to zero. Example
                            // of the total: 2 big at ratio 24, 1 center at ratio 6 and 3 small
                            // give 2×24 + 1×6 + 3 = 57 small units.
                            if (NumberUtils.isNotZero(money) && NumberUtils.isNotZero(totalSaleQty)) {
                                if (billType != 41 && !(billType == 2 && billingReturn)) {
                                    // Prices may change only when both the local flag and the
                                    // principal's setting allow it. With a price limit and control
                                    // value "1", the money becomes a discount rate instead, and
                                    // the prices stay as they are.
                                    if (enablePriceChangeFlag
                                            && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(LogisticalAvailablePeriodDeliveryActivity.this))) {
                                        if (hasPriceLimit && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                                            // The rate is measured against the smallest-unit
                                            // price: money / (total small units × bigDtl sale
                                            // price) × 100. Example: 285 / (57 × 10) × 100 = 50.
                                            // This local shadows the discountRate field, so the
                                            // field that the gift watchers copy keeps its earlier
                                            // value.
                                            BigDecimal discountRate = NumberUtils.multiply(NumberUtils.divide(money,
                                                    NumberUtils.multiply(totalSaleQty, bigDtl.getSalePrice())), new BigDecimal(100));
                                            discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                                            bigDtl.setDiscountRate(discountRate);
                                            centerDtl.setDiscountRate(discountRate);
                                            bigOrderDtl.setDiscountRate(discountRate);
                                        } else {
                                            // the money is spread back over the unit prices at full rate
                                            BigDecimal salePrice = NumberUtils.divide(money, totalSaleQty);
                                            // Unit prices scale up from the smallest-unit price by
                                            // the ratios. Example: money 114 over 57 small units
                                            // gives 2 per small unit, 12 per center unit at ratio
                                            // 6, and 48 per big unit at ratio 24.
                                            BigDecimal centerPrice = NumberUtils.multiply(salePrice, centerUnitRatio);
                                            BigDecimal bigPrice = NumberUtils.multiply(salePrice, bigUnitRatio);
                                            bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(salePrice));
                                            bigDtl.setSalePrice(salePrice);
                                            bigDtl.setDiscountRate(new BigDecimal(100));
                                            smallGiftDtl.setSalePrice(salePrice);
                                            smallGiftDtl.setDiscountRate(new BigDecimal(100));
                                            editPrice.setText(NumberFormatUtils.formatToDecimal(centerPrice));
                                            centerDtl.setSalePrice(centerPrice);
                                            centerDtl.setDiscountRate(new BigDecimal(100));
                                            centerGiftDtl.setSalePrice(centerPrice);
                                            centerGiftDtl.setDiscountRate(new BigDecimal(100));
                                            bigPriceEdit2.setText(NumberFormatUtils.formatToDecimal(bigPrice));
                                            bigOrderDtl.setSalePrice(bigPrice);
                                            bigOrderDtl.setDiscountRate(new BigDecimal(100));
                                            bigGiftDtl.setSalePrice(bigPrice);
                                            bigGiftDtl.setDiscountRate(new BigDecimal(100));
                                            // Every rate goes back to 100 because the money is now
                                            // carried entirely by the prices.
                                            discountEdit2.setText("100");
                                        }
                                    } else {
                                        // prices stay fixed, the money becomes a discount rate
                                        BigDecimal discountRate = NumberUtils.multiply(NumberUtils.divide(money,
                                                NumberUtils.multiply(totalSaleQty, bigDtl.getSalePrice())), new BigDecimal(100));
                                        // Unlike the price-limit branch, the derived rate is also
                                        // copied onto all three gift details.
                                        discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                                        bigDtl.setDiscountRate(discountRate);
                                        centerDtl.setDiscountRate(discountRate);
                                        bigOrderDtl.setDiscountRate(discountRate);

                                        smallGiftDtl.setDiscountRate(discountRate);
                                        centerGiftDtl.setDiscountRate(discountRate);
                                        bigGiftDtl.setDiscountRate(discountRate);
                                    }
                                } else {
                                    // Return bills always spread the money back into unit prices
                                    // at rate 100, whatever the price-change settings are.
                                    BigDecimal salePrice = NumberUtils.divide(money, totalSaleQty);
                                    BigDecimal centerPrice = NumberUtils.multiply(salePrice, centerUnitRatio);
                                    BigDecimal bigPrice = NumberUtils.multiply(salePrice, bigUnitRatio);
                                    bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(salePrice));
                                    bigDtl.setSalePrice(salePrice);
                                    bigDtl.setDiscountRate(new BigDecimal(100));
                                    smallGiftDtl.setSalePrice(salePrice);
                                    smallGiftDtl.setDiscountRate(new BigDecimal(100));
                                    editPrice.setText(NumberFormatUtils.formatToDecimal(centerPrice));
                                    centerDtl.setSalePrice(centerPrice);
                                    centerDtl.setDiscountRate(new BigDecimal(100));
                                    centerGiftDtl.setSalePrice(centerPrice);
                                    centerGiftDtl.setDiscountRate(new BigDecimal(100));
                                    bigPriceEdit2.setText(NumberFormatUtils.formatToDecimal(bigPrice));
                                    bigOrderDtl.setSalePrice(bigPrice);
                                    bigOrderDtl.setDiscountRate(new BigDecimal(100));
                                    bigGiftDtl.setSalePrice(bigPrice);
                                    bigGiftDtl.setDiscountRate(new BigDecimal(100));
                                    discountEdit2.setText("100");
                                }
                                // Each line's money is rebuilt as price × sale quantity × rate /
                                // 100. It uses getSaleQty, not the ship quantities read above.
                                // Example: 10 × 6 × 50 / 100 = 30.
                                BigDecimal smallL = NumberUtils.multiply(bigDtl.getSalePrice(), bigDtl.getSaleQty());
                                BigDecimal bigL = NumberUtils.divide(bigDtl.getDiscountRate(), new BigDecimal(100));
                                BigDecimal smallM = NumberUtils.multiply(smallL, bigL);
                                bigDtl.setMoney(smallM);
                                BigDecimal centerL = NumberUtils.multiply(centerDtl.getSalePrice(), centerDtl.getSaleQty());
                                BigDecimal centerM = NumberUtils.multiply(centerL, NumberUtils.divide(centerDtl.getDiscountRate(), new BigDecimal(100)));
                                centerDtl.setMoney(centerM);
                                BigDecimal bigL2 = NumberUtils.multiply(bigOrderDtl.getSalePrice(), bigOrderDtl.getSaleQty());

                                BigDecimal bigM = NumberUtils.multiply(bigL2, NumberUtils.divide(bigOrderDtl.getDiscountRate(), new BigDecimal(100)));
                                bigOrderDtl.setMoney(bigM);

                                recalculatePrices(discountEdit);
                            } else {
                                // Zero money or zero total quantity gets the same reset as empty
                                // input. The difference is that the price path also zeroes the
                                // gift sale prices.
                                if (enablePriceChangeFlag
                                        && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(LogisticalAvailablePeriodDeliveryActivity.this))) {
                                    if (hasPriceLimit && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                                        discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                        bigDtl.setMoney(BigDecimal.ZERO);
                                        centerDtl.setMoney(BigDecimal.ZERO);
                                        bigOrderDtl.setMoney(BigDecimal.ZERO);
                                        discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                        bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                        centerDtl.setDiscountRate(BigDecimal.ZERO);
                                        bigDtl.setDiscountRate(BigDecimal.ZERO);
                                    } else {
                                        discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                        bigDtl.setMoney(BigDecimal.ZERO);
                                        centerDtl.setMoney(BigDecimal.ZERO);
                                        bigOrderDtl.setMoney(BigDecimal.ZERO);
                                        bigPriceEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                        editPrice.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                        bigPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                        bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                                        centerDtl.setSalePrice(BigDecimal.ZERO);
                                        bigDtl.setSalePrice(BigDecimal.ZERO);
                                        bigGiftDtl.setSalePrice(BigDecimal.ZERO);
                                        centerGiftDtl.setSalePrice(BigDecimal.ZERO);
                                        smallGiftDtl.setSalePrice(BigDecimal.ZERO);
                                    }
                                } else {
                                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    bigDtl.setMoney(BigDecimal.ZERO);
                                    centerDtl.setMoney(BigDecimal.ZERO);
                                    bigOrderDtl.setMoney(BigDecimal.ZERO);
                                    discountEdit2.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                    centerDtl.setDiscountRate(BigDecimal.ZERO);
                                    bigDtl.setDiscountRate(BigDecimal.ZERO);
                                }
                                discountEdit.setSelection(discountEdit.getText().toString().length());
                            }
                        }
                    }
                }
            }

        });

        bigPriceEdit2 = (EditText) findViewById(R.id.et_price_big);
        bigPriceEdit2.setOnClickListener(this);
        bigPriceEdit2.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        // Writing to the money field here also fires the money watcher while
                        // isFirst is false.
                        discountEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigOrderDtl.setMoney(BigDecimal.ZERO);
                        bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(bigPriceEdit2);
                    } else {
                        if (billType == 41 || (billType == 2 && billingReturn) || !s.substring(0, 1).equals("-")) {
                            s = s.replace("-", "");
                            bigPriceEdit2.setText(ObjectUtils.toString(s));
                            bigPriceEdit2.setSelection(bigPriceEdit2.getText().toString().length());
                        }
                        BigDecimal salePrice = formatEditTextData(bigPriceEdit2, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        bigOrderDtl.setSalePrice(salePrice);
                        recalculatePrices(bigPriceEdit2);
                    }
                }
            }

        });

        editPrice = (EditText) findViewById(R.id.et_price_center);
        editPrice.setOnClickListener(this);
        editPrice.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        discountEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerDtl.setMoney(BigDecimal.ZERO);
                        centerDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(editPrice);
                    } else {
                        if (billType == 41 || (billType == 2 && billingReturn) || !s.substring(0, 1).equals("-")) {
                            s = s.replace("-", "");
                            editPrice.setText(ObjectUtils.toString(s));
                            editPrice.setSelection(editPrice.getText().toString().length());
                        }
                        BigDecimal salePrice = formatEditTextData(editPrice, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        centerDtl.setSalePrice(salePrice);
                        recalculatePrices(editPrice);
                    }
                }
            }

        });

        bigPriceEdit = (EditText) findViewById(R.id.et_price_small);
        bigPriceEdit.setOnClickListener(this);
        bigPriceEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        discountEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigDtl.setMoney(BigDecimal.ZERO);
                        bigDtl.setSalePrice(BigDecimal.ZERO);
                        recalculatePrices(bigPriceEdit);
                    } else {
                        if (billType == 41 || (billType == 2 && billingReturn) || !s.substring(0, 1).equals("-")) {
                            s = s.replace("-", "");
                            bigPriceEdit.setText(ObjectUtils.toString(s));
                            bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
                        }
                        BigDecimal salePrice = formatEditTextData(bigPriceEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        bigDtl.setSalePrice(salePrice);
                        recalculatePrices(bigPriceEdit);
                    }
                }
            }

        });

        editDiscount = (EditText) findViewById(R.id.et_ship_num_big);
        // This field is not focusable, so it can't be typed into. Its watcher still reacts when
        // the text is set from code.
        editDiscount.setFocusable(false);
        editDiscount.setBackgroundResource(R.drawable.et_frame_not_edit);
        editDiscount.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        discountEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigOrderDtl.setMoney(BigDecimal.ZERO);
                        bigOrderDtl.setShipQty(BigDecimal.ZERO);
                        recalculatePrices(editDiscount);
                    } else {
                        // The boolean passed on is true only on return bills, the same test used
                        // for the lone minus sign.
                        BigDecimal qty = formatEditTextData(editDiscount, s, billType == 41 || (billType == 2 && billingReturn));
                        bigOrderDtl.setShipQty(qty);
                        recalculatePrices(editDiscount);
                    }
                }
            }

        });

        centerQtyEdit = (EditText) findViewById(R.id.et_ship_num_center);
        centerQtyEdit.setFocusable(false);
        centerQtyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
        centerQtyEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        discountEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerDtl.setMoney(BigDecimal.ZERO);
                        centerDtl.setShipQty(BigDecimal.ZERO);
                        recalculatePrices(centerQtyEdit);
                    } else {
                        BigDecimal qty = formatEditTextData(centerQtyEdit, s, billType == 41 || (billType == 2 && billingReturn));
                        centerDtl.setShipQty(qty);
                        recalculatePrices(centerQtyEdit);
                    }
                }
            }

        });

        bigQtyEdit = (EditText) findViewById(R.id.et_ship_num_small);
        bigQtyEdit.setFocusable(false);
        bigQtyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
        bigQtyEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        discountEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigDtl.setMoney(BigDecimal.ZERO);
                        bigDtl.setShipQty(BigDecimal.ZERO);
                        recalculatePrices(bigQtyEdit);
                    } else {
                        BigDecimal qty = formatEditTextData(bigQtyEdit, s, billType == 41 || (billType == 2 && billingReturn));
                        bigDtl.setShipQty(qty);
                        recalculatePrices(bigQtyEdit);
                    }
                }
            }

        });

        editRemark = (EditText) findViewById(R.id.et_ship_gift_num_big);
        // This field is read-only like the ship quantities, so its watcher reacts only to text set
        // from code.
        editRemark.setFocusable(false);
        editRemark.setBackgroundResource(R.drawable.et_frame_not_edit);
        editRemark.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    // Group separators are stripped before parsing.
                    s = s.replaceAll(",", "");
                    if (s.length() <= 0) {
                        // Empty input drops the gift on the paired sales detail and zeroes the
                        // gift's ship quantity.
                        bigOrderDtl.setGift(null);
                        bigGiftDtl.setShipQty(BigDecimal.ZERO);
                    } else {
                        BigDecimal bigGiftQty = formatEditTextData(editRemark, s, billType == 41 || (billType == 2 && billingReturn));
                        bigGiftDtl.setShipQty(bigGiftQty);
                        // The gift takes the current discountRate field. That is the last value
                        // parsed from the discount field or set when it lost focus.
                        bigGiftDtl.setDiscountRate(discountRate);
                    }
                }
            }

        });

        editBatch = (EditText) findViewById(R.id.et_ship_gift_num_center);
        editBatch.setFocusable(false);
        editBatch.setBackgroundResource(R.drawable.et_frame_not_edit);
        editBatch.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    s = s.replaceAll(",", "");
                    if (s.length() <= 0) {
                        centerDtl.setGift(null);
                        centerGiftDtl.setShipQty(BigDecimal.ZERO);
                    } else {
                        BigDecimal centerGiftQty = formatEditTextData(editBatch, s, billType == 41 || (billType == 2 && billingReturn));
                        centerGiftDtl.setShipQty(centerGiftQty);
                        centerGiftDtl.setDiscountRate(discountRate);
                    }
                }
            }

        });

        editStock = (EditText) findViewById(R.id.et_ship_gift_num_small);
        editStock.setFocusable(false);
        editStock.setBackgroundResource(R.drawable.et_frame_not_edit);
        editStock.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    s = s.replaceAll(",", "");
                    if (s.length() <= 0) {
                        bigDtl.setGift(null);
                        smallGiftDtl.setShipQty(BigDecimal.ZERO);
                    } else {
                        BigDecimal smallGiftQty = formatEditTextData(editStock, s, billType == 41 || (billType == 2 && billingReturn));
                        smallGiftDtl.setShipQty(smallGiftQty);
                        smallGiftDtl.setDiscountRate(discountRate);
                    }
                }
            }

        });

        discountEdit2 = (EditText) findViewById(R.id.et_discount);
        discountEdit2.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() > 0) {
                        // The field takes the parsed value even when it falls outside 1 to 100.
                        // The sales details receive it only inside that range or after focus loss
                        // clamps it. The gift watchers copy the field directly, whatever its
                        // value.
                        discountRate = formatEditTextData(discountEdit2, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        // only a rate between 1 and 100 is applied
                        if ((discountRate.compareTo(BigDecimal.ONE) == 1 || discountRate.compareTo(BigDecimal.ONE) == 0)
                                && (discountRate.compareTo(new BigDecimal(100)) == -1 || discountRate.compareTo(new BigDecimal(100)) == 0)) {
                            // Only the three sales details get the rate here. The gift details
                            // pick it up when their quantity changes.
                            bigOrderDtl.setDiscountRate(discountRate);
                            centerDtl.setDiscountRate(discountRate);
                            bigDtl.setDiscountRate(discountRate);
                            recalculatePrices(discountEdit2);
                        }
                    }
                }
            }
        });
        discountEdit2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the rate is clamped: empty or above 100 becomes 100, and below 1
                // becomes 1. Examples: 0.5 becomes 1, 120 becomes 100. A value already in range
                // keeps whatever the watcher stored.
                if (!hasFocus) {
                    if (discountEdit2.getText().toString().trim().length() <= 0) {
                        discountRate = new BigDecimal(100);
                        setRemarkFromResource(R.string.hundred);
                    } else if (NumberUtils.toBigDecimal(discountEdit2.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1) {
                        discountRate = BigDecimal.ONE;
                        setRemarkFromResource(R.string.keyboard_one);
                    } else if (NumberUtils.toBigDecimal(discountEdit2.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {
                        discountRate = new BigDecimal(100);
                        setRemarkFromResource(R.string.hundred);
                    }
                    bigOrderDtl.setDiscountRate(discountRate);
                    centerDtl.setDiscountRate(discountRate);
                    bigDtl.setDiscountRate(discountRate);
                    recalculatePrices(discountEdit2);
                }
            }
        });

        // This runs once on the Timer's own thread, 200 ms after setup. It asks for the soft
        // keyboard on the small ship quantity field.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) bigQtyEdit.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(bigQtyEdit, 0);
            }

        }, 200);
    }

}
