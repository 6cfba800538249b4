/*
 * A keyboard fragment for entering four quantities for one goods line: sale and gift amounts, each
 * in a big and a small unit. The caller fills in goods, order, warehouse, unit ratio, starting
 * numbers and order detail lines through the setters. bindKeyboard then reads those fields to
 * build the input rows, applies selection defaults from shared preferences and starts an
 * asynchronous stock lookup, so the setters must run before it. Clicking a row moves the highlight
 * and makes that row's text view the keyboard target through setSelectTv. Enter passes the four
 * typed texts and the latest stock text to Callback, and pack-up passes nulls.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

public class DoubleKeyboardGiftFragment extends BaseKeyboardFragment {

    /**
     * Order detail lines for the sale rows; their sale unit names label both the sale and gift
     * rows of the same unit.
     */
    private OrderDtlVo orderDtlBig;
    private OrderDtlVo orderDtlSmall;
    private OrderDtlVo orderDtlBigGift;
    private OrderDtlVo orderDtlSmallGift;
    private View layoutBig;
    private View layoutSmall;
    private View layoutBigGift;
    private View layoutSmallGift;
    private View vLine;
    private View vRecentDiscountRate;
    private TextView txtNumBig;
    private TextView txtNumSmall;
    private TextView txtNumBigGift;
    private TextView txtNumSmallGift;
    private TextView saleQtyText;
    private TextView txtRecentDiscountRate;
    /**
     * Starting texts for the four inputs, stored by the setters; a null or empty value is shown as
     * 0.
     */
    private String numBig;
    private String numSmall;
    private String numBigGift;
    private String numSmallGift;
    /**
     * Available stock formatted by the lookup; it stays null until a successful result with an
     * availableQty entry, and enterClick forwards whatever it holds at that moment.
     */
    private String availableQtyText;
    private String goodsId;
    private String orderId;
    private String deliveryWarehouse; // 仓库，用于计算可用库存
    /**
     * Preference value read in initLayoutSelection; when gifts are enabled and this equals "1",
     * the gift rows are locked.
     */
    private String isOpenTheGiftNum;
    /**
     * Defaults to true, which hides the stock row unless the caller turns it off.
     */
    private boolean isCarSale = true;
    /**
     * Number of small units in one big unit, used to split the stock; null or zero is replaced
     * with 1 before dividing.
     */
    private BigDecimal luQty = BigDecimal.ONE;
    private TableRow trSaleQty;
    private TableRow trRecentDiscountRate;
    private boolean isOpenTheGift = false;
    /**
     * Discount percentage from preferences; 0 hides the discount row.
     */
    private int discountRate = 0;

    private Callback callback;

    public DoubleKeyboardGiftFragment() {
    }

    /**
     * 初始化选择框
     *
     * @param view 视图
     */
    private void initLayoutSelection(View view) {
        layoutBig = view.findViewById(R.id.layout_big);
        layoutSmall = view.findViewById(R.id.layout_small);
        layoutBigGift = view.findViewById(R.id.layout_big_gift);
        layoutSmallGift = view.findViewById(R.id.layout_small_gift);
        // Both gift settings are read here, and onClick reuses them to pick the background of
        // unselected gift rows.
        isOpenTheGift = SharedPreferencesUtils.getBoolean(getApplication(), "user", "is_open_the_gift", false);
        isOpenTheGiftNum = SharedPreferencesUtils.getString(getApplication(), "user", "is_open_the_gift_num", "");
        // Gift rows are greyed and get no click listener, so onClick never receives their ids and
        // they can't become the keyboard target.
        if (BooleanUtils.isTrue(isOpenTheGift) && StringUtils.isNotEmpty(isOpenTheGiftNum) && isOpenTheGiftNum.equals("1")) {
            // 开启赠送且数量设置为1时，赠送数量不可选，只允许修改主数量
            layoutBigGift.setBackgroundResource(R.color.background_gray);
            layoutSmallGift.setBackgroundResource(R.color.background_gray);
        } else {
            layoutBigGift.setOnClickListener(this);
            layoutSmallGift.setOnClickListener(this);
        }
        layoutBig.setOnClickListener(this);
        layoutSmall.setOnClickListener(this);

        // 根据用户的默认打印选项，设置默认选中的数量
        if (SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_default_big_num_print", true)) {
            // 默认按大单位打印的情况应该选中大单位
            layoutBig.setBackgroundResource(R.drawable.et_select_back);
            layoutSmall.setBackgroundResource(R.color.main_background);
            setSelectTv(txtNumBig);
        } else {
            // 默认按小单位打印的情况应该选中小单位
            layoutBig.setBackgroundResource(R.color.main_background);
            layoutSmall.setBackgroundResource(R.drawable.et_select_back);
            setSelectTv(txtNumSmall);
        }
    }

    /**
     * 初始化输入框
     *
     * @param view 视图
     */
    private void initInputViews(final View view) {

        txtRecentDiscountRate = (TextView) view.findViewById(R.id.txt_recent_discount_rate);
        vRecentDiscountRate = view.findViewById(R.id.v_recent_discount_rate);
        trRecentDiscountRate = (TableRow) view.findViewById(R.id.tr_recent_discount_rate);

        // For example, a stored 85 shows the row with the text "85%".
        discountRate = SharedPreferencesUtils.getInt(getActivity(), "num", "discount", 0);
        if (discountRate != 0) {
            trRecentDiscountRate.setVisibility(View.VISIBLE);
            vRecentDiscountRate.setVisibility(View.VISIBLE);
            txtRecentDiscountRate.setText(String.valueOf(discountRate) + "%");
        } else {
            trRecentDiscountRate.setVisibility(View.GONE);
            vRecentDiscountRate.setVisibility(View.GONE);
        }

        vLine = view.findViewById(R.id.v_line);
        trSaleQty = (TableRow) view.findViewById(R.id.tr_sale_qty);
        saleQtyText = (TextView) view.findViewById(R.id.txt_sale_qty);
        // The stock lookup still runs for car sales and writes into this hidden row.
        if (isCarSale) {
            vLine.setVisibility(View.GONE);
            trSaleQty.setVisibility(View.GONE);
        } else {
            vLine.setVisibility(View.VISIBLE);
            trSaleQty.setVisibility(View.VISIBLE);
        }
        txtNumBig = (TextView) view.findViewById(R.id.txt_num_big);
        // The watcher keeps the field from going blank by writing "0" for empty text. Otherwise
        // the text goes through radixPointCheck, and if it exceeds the maximum a toast is shown
        // and the last character is dropped.
        txtNumBig.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    txtNumBig.setText("0");
                } else {
                    s = FieldLengthLimit.radixPointCheck(s);
                    if (FieldLengthLimit.isGreaterThanMax(s)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        s = s.substring(0, s.length() - 1);
                    }
                    txtNumBig.setText(s);
                }
            }
        });
        txtNumBig.setText(StringUtils.isNotEmpty(numBig) ? numBig : "0");

        // Same normalisation as the big sale field.
        txtNumBigGift = (TextView) view.findViewById(R.id.txt_num_big_gift);
        txtNumBigGift.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    txtNumBigGift.setText("0");
                } else {
                    s = FieldLengthLimit.radixPointCheck(s);
                    if (FieldLengthLimit.isGreaterThanMax(s)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        s = s.substring(0, s.length() - 1);
                    }
                    txtNumBigGift.setText(s);
                }
            }
        });
        txtNumBigGift.setText(StringUtils.isNotEmpty(numBigGift) ? numBigGift : "0");

        // Same normalisation as the big sale field.
        txtNumSmall = (TextView) view.findViewById(R.id.txt_num_small);
        txtNumSmall.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    txtNumSmall.setText("0");
                } else {
                    s = FieldLengthLimit.radixPointCheck(s);
                    if (FieldLengthLimit.isGreaterThanMax(s)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        s = s.substring(0, s.length() - 1);
                    }
                    txtNumSmall.setText(s);
                }
            }
        });
        txtNumSmall.setText(StringUtils.isNotEmpty(numSmall) ? numSmall : "0");

        // Same normalisation as the big sale field.
        txtNumSmallGift = (TextView) view.findViewById(R.id.txt_num_small_gift);
        txtNumSmallGift.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    txtNumSmallGift.setText("0");
                } else {
                    s = FieldLengthLimit.radixPointCheck(s);
                    if (FieldLengthLimit.isGreaterThanMax(s)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        s = s.substring(0, s.length() - 1);
                    }
                    txtNumSmallGift.setText(s);
                }
            }
        });
        txtNumSmallGift.setText(StringUtils.isNotEmpty(numSmallGift) ? numSmallGift : "0");

        TextView unitBig = (TextView) view.findViewById(R.id.txt_unit_big);
        TextView unitBigGift = (TextView) view.findViewById(R.id.txt_unit_big_gift);
        TextView unitSmall = (TextView) view.findViewById(R.id.txt_unit_small);
        TextView unitSmallGift = (TextView) view.findViewById(R.id.txt_unit_small_gift);

        // Unit labels are set only when the big line exists, so a small line alone leaves the
        // small labels at their layout defaults. The gift rows reuse the sale lines' units.
        if (null != orderDtlBig) {
            if (StringUtils.isNotEmpty(orderDtlBig.getSaleUnit())) {
                unitBig.setText(orderDtlBig.getSaleUnit());
                unitBigGift.setText(orderDtlBig.getSaleUnit());
            }
            if (null != orderDtlSmall) {
                if (StringUtils.isNotEmpty(orderDtlSmall.getSaleUnit())) {
                    unitSmall.setText(orderDtlSmall.getSaleUnit());
                    unitSmallGift.setText(orderDtlSmall.getSaleUnit());
                }
            }
        }

        // Initial keyboard target; initLayoutSelection runs afterwards and may switch it to the
        // small field.
        setSelectTv(txtNumBig);
    }

    /**
     * 加载销售数量等信息
     */
    private void loadAvailableQty() {
        // The lookup is keyed by goods, order and delivery warehouse, and the callback fills both
        // the stock row and availableQtyText.
        LoadGoodsAvailableQtyAsyncTask task = new LoadGoodsAvailableQtyAsyncTask(getActivity(), goodsId, orderId, deliveryWarehouse);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                if (result != null) {
                    // Statuses other than SUCCESS leave the stock row as it was.
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Map<String, Object> goods = result.getGoods();
                            if (goods != null && goods.size() > 0) {
                                if (goods.get("availableQty") != null) {
                                    BigDecimal availableQty = NumberUtils.toBigDecimal(ObjectUtils.toString(goods.get("availableQty")));
                                    // 回调时一并返回可用库存
                                    availableQtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(availableQty);
                                    // 库存 / 辅单位/大单位算法
                                    if (luQty == null || luQty.compareTo(BigDecimal.ZERO) == 0) {
                                        luQty = BigDecimal.ONE;
                                    }
                                    // Splits the stock into whole big units and leftover small
                                    // units. For example, stock 27 with luQty 12 gives [2, 3],
                                    // shown as 2 plus the big unit, then 3 plus the small unit.
                                    BigDecimal[] qtyParts = availableQty.divideAndRemainder(luQty);
                                    String saleQtyTemp = "";
                                    // Without a big line the row shows an empty string.
                                    if (orderDtlBig != null) {
                                        saleQtyTemp = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyParts[0]) + orderDtlBig.getSaleUnit() +
                                                NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyParts[1]) + orderDtlSmall.getSaleUnit();
                                    }

                                    saleQtyText.setText(ObjectUtils.toString(saleQtyTemp));
                                } else {
                                    // A missing availableQty entry, an empty map and a null result
                                    // all show the sale_qty_null text.
                                    saleQtyText.setText(R.string.sale_qty_null);
                                }
                            } else {
                                saleQtyText.setText(R.string.sale_qty_null);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    saleQtyText.setText(R.string.sale_qty_null);
                }
            }
        });
        task.execute();
    }

    @Override
    protected void bindKeyboard(View view) {
        super.bindKeyboard(view);
        // Inputs are built first because initLayoutSelection calls setSelectTv on the text views
        // created there.
        initInputViews(view);
        initLayoutSelection(view);
        // Runs last, after the stock row view exists, so the callback can write into it.
        loadAvailableQty();
    }

    @Override
    public boolean enterClick(View view) {
        // getText never yields null here, and the watchers keep each field at least "0", so enter
        // always passes non-null texts, unlike packUpClick.
        String numbig = txtNumBig.getText().toString();
        String numsamll = txtNumSmall.getText().toString();
        String numbiggift = txtNumBigGift.getText().toString();
        String numsamllgift = txtNumSmallGift.getText().toString();
        // setCallback must have been called before enter or pack-up is pressed; the callback's
        // boolean is returned as the click result.
        return callback.callback(numbig, numsamll, numbiggift, numsamllgift, availableQtyText);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_double_keyboard_gift;
    }

    public String getmOrderId() {
        return orderId;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Locked gift rows stay grey when another row is selected; unlocked ones go back to the
        // normal background.
        int giftBackground = isOpenTheGift && "1".equals(isOpenTheGiftNum) ? R.color.background_gray : R.color.main_background;
        switch (v.getId()) {
            // Each case resets the other three rows and highlights the clicked one before making
            // its text view the keyboard target.
            case R.id.layout_big:
                layoutSmall.setBackgroundResource(R.color.main_background);
                layoutBigGift.setBackgroundResource(giftBackground);
                layoutSmallGift.setBackgroundResource(giftBackground);
                layoutBig.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(txtNumBig);
                break;
            case R.id.layout_small:
                layoutBig.setBackgroundResource(R.color.main_background);
                layoutBigGift.setBackgroundResource(giftBackground);
                layoutSmallGift.setBackgroundResource(giftBackground);
                layoutSmall.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(txtNumSmall);
                break;
            // Reachable only when gift rows are unlocked, so plain main_background is used for the
            // other rows.
            case R.id.layout_big_gift:
                layoutBig.setBackgroundResource(R.color.main_background);
                layoutSmall.setBackgroundResource(R.color.main_background);
                layoutSmallGift.setBackgroundResource(R.color.main_background);
                layoutBigGift.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(txtNumBigGift);
                break;
            case R.id.layout_small_gift:
                layoutBig.setBackgroundResource(R.color.main_background);
                layoutSmall.setBackgroundResource(R.color.main_background);
                layoutBigGift.setBackgroundResource(R.color.main_background);
                layoutSmallGift.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(txtNumSmallGift);
                break;
        }
    }

    @Override
    public boolean packUpClick(View view) {
        // Passing null for every value lets the callback tell pack-up apart from enter, whose
        // texts are never null.
        return callback.callback(null, null, null, null, null);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setIsCarSale(boolean isCarSale) {
        this.isCarSale = isCarSale;
    }

    /**
     * Null is accepted here and is replaced with 1 when the stock result arrives.
     */
    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
    }

    /**
     * A null argument keeps the earlier value. Minus signs are removed after omitZero, so a stored
     * negative is shown as its magnitude.
     */
    public void setNumBig(String numBig) {
        if (null != numBig) {
            this.numBig = FieldLengthLimit.omitZero(numBig).replace("-", "");
        }
    }

    /**
     * Same handling as setNumBig.
     */
    public void setNumBigGift(String numBigGift) {
        if (null != numBigGift) {
            this.numBigGift = FieldLengthLimit.omitZero(numBigGift).replace("-", "");
        }
    }

    /**
     * Same handling as setNumBig.
     */
    public void setNumSmall(String numSmall) {
        if (null != numSmall) {
            this.numSmall = FieldLengthLimit.omitZero(numSmall).replace("-", "");
        }
    }

    /**
     * Same handling as setNumBig.
     */
    public void setNumSmallGift(String numSmallGift) {
        if (null != numSmallGift) {
            this.numSmallGift = FieldLengthLimit.omitZero(numSmallGift).replace("-", "");
        }
    }

    public void setOrderDtlBig(OrderDtlVo orderDtlBig) {
        this.orderDtlBig = orderDtlBig;
    }

    public void setOrderDtlBigGift(OrderDtlVo orderDtlBigGift) {
        this.orderDtlBigGift = orderDtlBigGift;
    }

    public void setOrderDtlSmall(OrderDtlVo orderDtlSmall) {
        this.orderDtlSmall = orderDtlSmall;
    }

    public void setOrderDtlSmallGift(OrderDtlVo orderDtlSmallGift) {
        this.orderDtlSmallGift = orderDtlSmallGift;
    }

    /**
     * The order id is passed to the stock lookup, so it has to be set before bindKeyboard.
     */
    public void setmOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Receives the entered quantities, or nulls on pack-up; its boolean becomes the result of
     * enterClick or packUpClick.
     */
    public interface Callback {

        boolean callback(String numbig, String numsamll, String numbiggift, String numsamllgift, String availableQty);

    }

}
