/*
 * Shows a keypad that edits four quantities for one goods line: the big-package and small-package
 * sale counts and a gift count for each, plus, outside car-sale mode, the stock still available.
 * Callers supply the initial counts, order lines, conversion factor, ids and mode through the
 * setters before the view is bound, because bindKeyboard reads them only once. On binding,
 * initTextViews fills and guards the four fields, initLayoutSelectors decides which areas can be
 * tapped and which is highlighted, and loadSaleQty starts an async stock lookup that fills the
 * stock row and saleQtyText. Tapping an area moves the highlight through onClick, and the enter
 * and pack-up keys pass the values to the Callback.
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

/**
 * 大小包装及其赠品数量输入键盘
 */
public class DoubleKeyboardPresentFragment extends BaseKeyboardFragment {

    /**
     * Receives the confirm and collapse results; it must be set before either key is pressed,
     * because both handlers call it without a null check.
     */
    private Callback callback;
    /**
     * Starting counts, stored by the setters with minus signs removed and copied into the text
     * fields once in initTextViews; later typing does not update them.
     */
    private String numBig, numSmall, numBigGift, numSmallGift;
    private String orderId;
    private String deliveryWarehouse;
    /**
     * Formatted total of available stock from the lookup; it stays null until a lookup succeeds
     * with an availableQty value, and it is passed unchanged to the callback on enter.
     */
    private String saleQtyText;
    private String goodsId;
    /**
     * Preference value read in initLayoutSelectors; when giftEnabled is true and this value equals
     * "1", both gift areas are locked.
     */
    private String giftOpenNum;


    private boolean giftEnabled = false;

    /**
     * Must be chosen before the view is bound; true hides the stock row and its separator line.
     */
    private boolean isCarSale = true;// 是否是车销

    private TextView txtNumBig, txtNumSmall, txtSaleQty, txtNumBigGift, txtNumSmallGift;
    private View vLine;

    private View layoutBig, layoutSmall, layoutBigGift, layoutSmallGift;
    private TableRow trSaleQty;

    private OrderDtlVo orderDtlBigGift, orderDtlSmallGift;

    private OrderDtlVo orderDtlBig;

    private OrderDtlVo orderDtlSmall;

    /**
     * Number of small units in one big unit, used as the divisor when splitting available stock;
     * null or zero is replaced by one before dividing.
     */
    private BigDecimal luQty = BigDecimal.ONE;// 大小包装规格


    /**
     * 完成回调
     */
    @Override
    public boolean enterClick(View v) {
        // Reads the current field text rather than the stored num fields, so the values returned
        // are what was typed; the text watchers keep each field from being empty.
        String numBig = txtNumBig.getText().toString();
        String numSmall = txtNumSmall.getText().toString();
        String numBigGift = txtNumBigGift.getText().toString();
        String numSmallGift = txtNumSmallGift.getText().toString();
        // saleQtyText may still be null here if the stock lookup has not finished or did not
        // succeed.
        return callback.callback(numBig, numSmall, numBigGift, numSmallGift, saleQtyText);
    }

    /**
     * 收起回调
     */
    @Override
    public boolean packUpClick(View v) {
        // All-null arguments mark a dismissal with no values, which the receiver can tell apart
        // from a confirm.
        return callback.callback(null, null, null, null, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_double_keyboard_present;
    }

    public void setIsCarSale(boolean isCarSale) {
        this.isCarSale = isCarSale;
    }

    /**
     * 数字键盘回调接口
     */
    public interface Callback {

        /**
         * 数字键盘返回回调接口
         *
         * @param NumBig       大包装数量
         * @param NumSmall     小包装数量
         * @param NumBigGift   大包装赠品
         * @param NumSmallGift 小包装赠品
         * @param SaleQty      可销售数量
         */
        boolean callback(String NumBig, String NumSmall, String NumBigGift, String NumSmallGift, String SaleQty);
    }

    @Override
    protected void bindKeyboard(View view) {
        // The order matters: initTextViews must assign the four text fields before
        // initLayoutSelectors passes them to setSelectTv, and the stock lookup runs last so its
        // callback finds txtSaleQty already assigned.
        super.bindKeyboard(view);
        initTextViews(view);
        initLayoutSelectors(view);
        loadSaleQty();
    }

    /**
     * 控制大小包装选择tab
     *
     * @param view View
     */
    private void initLayoutSelectors(View view) {
        layoutBig = view.findViewById(R.id.layout_big);
        layoutSmall = view.findViewById(R.id.layout_small);
        layoutBigGift = view.findViewById(R.id.layout_big_gift);
        layoutSmallGift = view.findViewById(R.id.layout_small_gift);

        // 是否领取赠品信息
        giftEnabled = SharedPreferencesUtils.getBoolean(getApplication(), "user", "is_open_the_gift", false);
        giftOpenNum = SharedPreferencesUtils.getString(getApplication(), "user", "is_open_the_gift_num", "");
        // Both gift areas are locked only when is_open_the_gift is true and is_open_the_gift_num
        // equals "1"; they then get the gray background and no click listener, so onClick never
        // sees their ids. In every other case they are registered like the sale areas.
        if (BooleanUtils.isTrue(giftEnabled) && StringUtils.isNotEmpty(giftOpenNum) && giftOpenNum.equals("1")) { // 如果不允许领取赠品
            // 不允许选择赠品，赠品区域置灰
            layoutBigGift.setBackgroundResource(R.color.background_gray);
            layoutSmallGift.setBackgroundResource(R.color.background_gray);
        } else {
            layoutBigGift.setOnClickListener(this);
            layoutSmallGift.setOnClickListener(this);
        }
        layoutBig.setOnClickListener(this);
        layoutSmall.setOnClickListener(this);
        // 默认选中大包装赠品还是小包装赠品
        boolean defaultBig = SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_default_big_num_print", true);
        // Uses the same lock test. When gifts are locked, the default highlight goes to the big or
        // small sale field; otherwise it goes to the matching gift field and the other gift area
        // is reset. For example, with is_default_big_num_print false and gifts unlocked, the small
        // gift area is highlighted and txtNumSmallGift is passed to setSelectTv.
        if (BooleanUtils.isTrue(giftEnabled) && StringUtils.isNotEmpty(giftOpenNum) && giftOpenNum.equals("1")) {
            // 赠品不可选，默认选中大包装或小包装
            (defaultBig ? layoutBig : layoutSmall).setBackgroundResource(R.drawable.et_select_back);
            setSelectTv(defaultBig ? txtNumBig : txtNumSmall);
        } else if (defaultBig) {
            layoutBigGift.setBackgroundResource(R.drawable.et_select_back);
            layoutSmallGift.setBackgroundResource(R.color.main_background);
            setSelectTv(txtNumBigGift);
        } else {
            layoutBigGift.setBackgroundResource(R.color.main_background);
            layoutSmallGift.setBackgroundResource(R.drawable.et_select_back);
            setSelectTv(txtNumSmallGift);
        }
    }

    /**
     * 设置可输入文本框
     *
     * @param view View
     */
    private void initTextViews(View view) {
        vLine = view.findViewById(R.id.v_line);
        trSaleQty = (TableRow) view.findViewById(R.id.tr_sale_qty);
        txtSaleQty = (TextView) view.findViewById(R.id.txt_sale_qty);

        // 自由销售模式，商品数量及分隔线控制
        if (isCarSale) {// 车销
            vLine.setVisibility(View.GONE);
            trSaleQty.setVisibility(View.GONE);
        } else {// 自由销售
            vLine.setVisibility(View.VISIBLE);
            trSaleQty.setVisibility(View.VISIBLE);
        }

        txtNumBig = (TextView) view.findViewById(R.id.txt_num_big);
        // Keeps the field non-empty and within bounds. Emptied text becomes "0", other text goes
        // through FieldLengthLimit.radixPointCheck, and text that
        // FieldLengthLimit.isGreaterThanMax rejects loses its last character after a toast, which
        // undoes the keystroke that crossed the limit.
        txtNumBig.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    txtNumBig.setText("0");// 不允许为null
                } else {
                    s = FieldLengthLimit.radixPointCheck(s);
                    if (FieldLengthLimit.isGreaterThanMax(s)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        s = s.substring(0, s.length() - 1);
                    }
                    txtNumBig.setText(s);// 不允许为null
                }
            }
        });
        // The watcher is attached before the starting value is set, so that value passes the same
        // checks; a null or empty stored count shows as "0".
        txtNumBig.setText(StringUtils.isNotEmpty(numBig) ? numBig : "0");// 不允许为null

        txtNumBigGift = (TextView) view.findViewById(R.id.txt_num_big_gift);
        // Applies the same guard as the big sale field to the big gift count.
        txtNumBigGift.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    txtNumBigGift.setText("0");// 不允许为null
                } else {
                    s = FieldLengthLimit.radixPointCheck(s);
                    if (FieldLengthLimit.isGreaterThanMax(s)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        s = s.substring(0, s.length() - 1);
                    }
                    txtNumBigGift.setText(s);// 不允许为null
                }
            }
        });
        txtNumBigGift.setText(StringUtils.isNotEmpty(numBigGift) ? numBigGift : "0");// 不允许为null

        txtNumSmall = (TextView) view.findViewById(R.id.txt_num_small);
        // Applies the same guard to the small sale count.
        txtNumSmall.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    txtNumSmall.setText("0");// 不允许为null
                } else {
                    s = FieldLengthLimit.radixPointCheck(s);
                    if (FieldLengthLimit.isGreaterThanMax(s)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        s = s.substring(0, s.length() - 1);
                    }
                    txtNumSmall.setText(s);// 不允许为null
                }
            }
        });
        txtNumSmall.setText(StringUtils.isNotEmpty(numSmall) ? numSmall : "0");// 不允许为null

        txtNumSmallGift = (TextView) view.findViewById(R.id.txt_num_small_gift);
        // Applies the same guard to the small gift count.
        txtNumSmallGift.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    txtNumSmallGift.setText("0");// 不允许为null
                } else {
                    s = FieldLengthLimit.radixPointCheck(s);
                    if (FieldLengthLimit.isGreaterThanMax(s)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        s = s.substring(0, s.length() - 1);
                    }
                    txtNumSmallGift.setText(s);// 不允许为null
                }
            }
        });
        txtNumSmallGift.setText(StringUtils.isNotEmpty(numSmallGift) ? numSmallGift : "0");// 不允许为null

        TextView txtUnitBig = (TextView) view.findViewById(R.id.txt_unit_big);
        TextView txtUnitBigGift = (TextView) view.findViewById(R.id.txt_unit_big_gift);
        // 赋值单位名
        TextView txtUnitSmall = (TextView) view.findViewById(R.id.txt_unit_small);
        TextView txtUnitSmallGift = (TextView) view.findViewById(R.id.txt_unit_small_gift);

        // Unit labels are filled only when a big order line is present, and the small labels also
        // need the small line. Each gift label shows the same unit as its sale label, and a label
        // with no unit keeps its layout text.
        if (orderDtlBig != null) {
            if (StringUtils.isNotEmpty(orderDtlBig.getSaleUnit())) {
                txtUnitBig.setText(orderDtlBig.getSaleUnit());
                txtUnitBigGift.setText(orderDtlBig.getSaleUnit());
            }
            if (orderDtlSmall != null && StringUtils.isNotEmpty(orderDtlSmall.getSaleUnit())) {
                txtUnitSmall.setText(orderDtlSmall.getSaleUnit());
                txtUnitSmallGift.setText(orderDtlSmall.getSaleUnit());
            }
        }
        // Selects the big gift field by default. initLayoutSelectors may then move the selection
        // to another field, depending on the preferences.
        setSelectTv(txtNumBigGift);
    }

    /**
     * 获取当前单据的可销售数量
     */
    private void loadSaleQty() {
        // Queries stock for goodsId, orderId and deliveryWarehouse, so those setters must run
        // before the view is bound.
        LoadGoodsAvailableQtyAsyncTask loadGoodsAvailableQtyAsyncTask = new LoadGoodsAvailableQtyAsyncTask(getActivity(), goodsId, orderId, deliveryWarehouse);
        loadGoodsAvailableQtyAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                if (result != null) {
                    // Only SUCCESS updates the view; any other status leaves txtSaleQty and
                    // saleQtyText unchanged.
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Map map = result.getGoods();
                            if (map != null && map.size() > 0) {
                                if (map.get("availableQty") != null) {
                                    // Converts the map value to BigDecimal through its string
                                    // form.
                                    BigDecimal saleQty = NumberUtils.toBigDecimal(ObjectUtils.toString(map.get("availableQty")));
                                    saleQtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(saleQty);
                                    // Guards the division below, because
                                    // BigDecimal.divideAndRemainder throws ArithmeticException on
                                    // a zero divisor; with the fallback of one, all stock counts
                                    // as big units and the remainder is zero.
                                    if (luQty == null || luQty.compareTo(BigDecimal.ZERO) == 0) {
                                        luQty = BigDecimal.ONE;
                                    }

                                    // Splits stock into whole big units and leftover small units.
                                    // For example, 25 available with luQty 12 gives [2, 1], shown
                                    // as "2" plus the big unit followed by "1" plus the small
                                    // unit.
                                    BigDecimal[] divideAndRemainder = saleQty.divideAndRemainder(luQty);

                                    String saleQtyStr = "";
                                    // Without both order lines there is no unit text, so the stock
                                    // row is set to an empty string even though saleQtyText was
                                    // already filled.
                                    if (orderDtlBig != null && orderDtlSmall != null) {
                                        String strBig = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(divideAndRemainder[0]);
                                        saleQtyStr += strBig + orderDtlBig.getSaleUnit();
                                        String strSamll = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(divideAndRemainder[1]);
                                        saleQtyStr += strSamll + orderDtlSmall.getSaleUnit();
                                    }
                                    // 商品可销售数量
                                    txtSaleQty.setText(ObjectUtils.toString(saleQtyStr));
                                } else {
                                    txtSaleQty.setText(R.string.sale_qty_null);
                                }
                            } else {
                                txtSaleQty.setText(R.string.sale_qty_null);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // 商品可销售数量
                    txtSaleQty.setText(R.string.sale_qty_null);
                }
            }
        });
        loadGoodsAvailableQtyAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        // The base keyboard handles its own keys first; views not matched below fall to the
        // default branch.
        super.onClick(v);
        // Resets the other three areas to the plain background and highlights only the tapped one,
        // so at most one field is marked as selected. Locked gift areas stay gray.
        int giftBackground = giftEnabled && "1".equals(giftOpenNum) ? R.color.background_gray : R.color.main_background;
        switch (v.getId()) {
            case R.id.layout_big:// 大包装
                layoutSmall.setBackgroundResource(R.color.main_background);
                layoutBigGift.setBackgroundResource(giftBackground);
                layoutSmallGift.setBackgroundResource(giftBackground);

                layoutBig.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(txtNumBig);
                break;
            case R.id.layout_small:// 小包装
                layoutBig.setBackgroundResource(R.color.main_background);
                layoutBigGift.setBackgroundResource(giftBackground);
                layoutSmallGift.setBackgroundResource(giftBackground);

                layoutSmall.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(txtNumSmall);
                break;
            case R.id.layout_big_gift:// 大包装赠品
                layoutBig.setBackgroundResource(R.color.main_background);
                layoutSmall.setBackgroundResource(R.color.main_background);
                layoutSmallGift.setBackgroundResource(R.color.main_background);

                layoutBigGift.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(txtNumBigGift);
                break;
            case R.id.layout_small_gift:// 小包装赠品
                layoutBig.setBackgroundResource(R.color.main_background);
                layoutSmall.setBackgroundResource(R.color.main_background);
                layoutBigGift.setBackgroundResource(R.color.main_background);

                layoutSmallGift.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(txtNumSmallGift);
                break;
            default:
                break;
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 大包装数量，去掉多余的零和负号
     *
     * @param Num 大包装数量字符串
     */
    public void setNumBig(String Num) {
        // A null argument is ignored and the previous value is kept. Minus signs are stripped
        // after omitZero, so "-3" is stored as "3"; the value reaches the screen only if it is set
        // before the view is bound.
        if (Num != null) {
            Num = FieldLengthLimit.omitZero(Num);
            Num = Num.replace("-", "");
            this.numBig = Num;
        }
    }

    /**
     * 小包装数量，去掉多余的零和负号
     *
     * @param Num 小包装数量字符串
     */
    public void setNumSmall(String Num) {
        // Normalizes the value the same way as setNumBig, for the small sale count.
        if (Num != null) {
            Num = FieldLengthLimit.omitZero(Num);
            Num = Num.replace("-", "");
            this.numSmall = Num;
        }
    }

    /**
     * 大包装赠品数量，去掉多余的零和负号
     *
     * @param NumGift 大包装赠品字符串
     */
    public void setNumBigGift(String NumGift) {
        // Normalizes the value the same way, for the big gift count.
        if (NumGift != null) {
            NumGift = FieldLengthLimit.omitZero(NumGift);
            NumGift = NumGift.replace("-", "");
            this.numBigGift = NumGift;
        }
    }

    /**
     * 小包装赠品数量，去掉多余的零和负号
     *
     * @param NumGift 小包装赠品字符串
     */
    public void setNumSmallGift(String NumGift) {
        // Normalizes the value the same way, for the small gift count.
        if (NumGift != null) {
            NumGift = FieldLengthLimit.omitZero(NumGift);
            NumGift = NumGift.replace("-", "");
            this.numSmallGift = NumGift;
        }
    }

    /**
     * Order id for the stock lookup; it is read once, when the view is bound.
     */
    public void setmOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getmOrderId() {
        return this.orderId;
    }

    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }


    public void setOrderDtlBigGift(OrderDtlVo orderDtlBigGift) {
        this.orderDtlBigGift = orderDtlBigGift;
    }

    public void setOrderDtlSmallGift(OrderDtlVo orderDtlSmallGift) {
        this.orderDtlSmallGift = orderDtlSmallGift;
    }

    /**
     * Supplies the big unit name for the labels and the stock text; when it is null, no unit label
     * is set and the stock row stays empty.
     */
    public void setOrderDtlBig(OrderDtlVo orderDtlBig) {
        this.orderDtlBig = orderDtlBig;
    }

    /**
     * Supplies the small unit name; it is used only together with a non-null big order line.
     */
    public void setOrderDtlSmall(OrderDtlVo orderDtlSmall) {
        this.orderDtlSmall = orderDtlSmall;
    }

    /**
     * Accepts null or zero; loadSaleQty replaces either with one before dividing.
     */
    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
    }


}
