/*
 * A keyboard fragment for entering one order line's quantity in three unit levels (big, center,
 * small), each with a matching gift quantity. The caller fills in quantities, unit details,
 * stock-query keys and a Callback through the setters before the keyboard is bound. bindKeyboard
 * then builds and pre-fills the six fields, wires clicks and picks the starting field. It also
 * starts an async stock query whose result is shown split into the three units. Tapping a field
 * moves the highlight and the key target. Confirm hands the six texts plus the stock text to the
 * Callback, and collapsing hands it all nulls.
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

public class ThreeKeyboardPresentFragment extends BaseKeyboardFragment {

    /**
     * The stock row; it is hidden when isCarSale is true, so the query result is then filled in
     * but not shown.
     */
    private View lineView;
    private TableRow saleQtyRow;
    private TextView saleQtyText;

    /**
     * Gift field containers; they get click listeners only when the gift lock from preferences is
     * off.
     */
    private View layoutSmallGift;
    private View layoutCenterGift;
    private View layoutBigGift;

    private View layoutSmall;
    private View layoutCenter;
    private View layoutBig;

    private TextView txtNumBig;
    private TextView txtNumCenter;
    private TextView txtNumSmall;
    private TextView txtNumBigGift;
    private TextView txtNumCenterGift;
    private TextView txtNumSmallGift;

    /**
     * Give the unit labels for the fields and the stock text. Both places check only orderDtlBig
     * and then read center and small too, so the three are set together.
     */
    private OrderDtlVo orderDtlBig;
    private OrderDtlVo orderDtlCenter;
    private OrderDtlVo orderDtlSmall;

    private String goodsId;
    private String orderId;
    /**
     * Defaults to true, hiding the stock row. It is read only in initNumViews, so setIsCarSale
     * must be called before the keyboard is bound.
     */
    private boolean isCarSale = true;
    private String deliveryWarehouse;
    /**
     * Formatted stock amount. It stays null until a query succeeds with an availableQty entry, and
     * is passed as is to the Callback on confirm.
     */
    private String availableQty;
    /**
     * Smallest units per big unit and per center unit, as used by the divideAndRemainder split in
     * loadAvailableQty. Both default to one, and a zero is reset to one before dividing.
     */
    private BigDecimal luQty = BigDecimal.ONE;
    private BigDecimal midQty = BigDecimal.ONE;
    /**
     * Starting texts for the six fields, already cleaned by their setters; a null or empty value
     * shows "0".
     */
    private String numBig;
    private String numBigGift;
    private String numCenter;
    private String numCenterGift;
    private String numSmall;
    private String numSmallGift;

    /**
     * Both enterClick and packUpClick call this, so it must be set before either key can be
     * pressed.
     */
    private Callback callback;
    private OrderDtlVo orderDtlBigGift;
    private OrderDtlVo orderDtlCenterGift;
    private OrderDtlVo orderDtlSmallGift;
    /**
     * Loaded in initLayouts and read again by highlightLayout. The gift fields are locked only
     * when the flag is true and the number setting is exactly "1".
     */
    private boolean isGiftOpen = false;
    private String giftNumSetting;

    private void initLayouts(View view) {
        layoutBig = view.findViewById(R.id.layout_big);
        layoutCenter = view.findViewById(R.id.layout_center);
        layoutSmall = view.findViewById(R.id.layout_small);

        layoutBigGift = view.findViewById(R.id.layout_big_gift);
        layoutCenterGift = view.findViewById(R.id.layout_center_gift);
        layoutSmallGift = view.findViewById(R.id.layout_small_gift);
        // Both preferences come from the "user" file; when they are missing, the defaults false
        // and "" leave the gift fields editable.
        isGiftOpen = SharedPreferencesUtils.getBoolean(getApplication(), "user", "is_open_the_gift", false);
        giftNumSetting = SharedPreferencesUtils.getString(getApplication(), "user", "is_open_the_gift_num", "");
        if (BooleanUtils.isTrue(isGiftOpen) && StringUtils.isNotEmpty(giftNumSetting) && giftNumSetting.equals("1")) {
            // 赠品输入框不可编辑
            layoutBigGift.setBackgroundResource(R.color.background_gray);
            layoutCenterGift.setBackgroundResource(R.color.background_gray);
            layoutSmallGift.setBackgroundResource(R.color.background_gray);
        } else {
            // Only this branch makes the gift fields clickable, so with the lock on, onClick never
            // receives the gift ids.
            layoutBigGift.setOnClickListener(this);
            layoutCenterGift.setOnClickListener(this);
            layoutSmallGift.setOnClickListener(this);
        }

        // The three sale fields are clickable in both modes.
        layoutBig.setOnClickListener(this);
        layoutCenter.setOnClickListener(this);
        layoutSmall.setOnClickListener(this);

        // This runs after the gift-lock branch above. Unless the gift fields are locked, the big or
        // small gift background is replaced here; when locked, the matching main field is selected
        // instead. The selected field chosen here overrides the big gift field picked at the end of
        // initNumViews.
        boolean defaultBig = SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_default_big_num_print", true);
        if (BooleanUtils.isTrue(isGiftOpen) && StringUtils.isNotEmpty(giftNumSetting) && giftNumSetting.equals("1")) {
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

    // 初始化件 箱 盒 数量的输入框样式和值
    private void initNumViews(View view) {
        lineView = view.findViewById(R.id.v_line);
        saleQtyRow = (TableRow) view.findViewById(R.id.tr_sale_qty);
        saleQtyText = (TextView) view.findViewById(R.id.txt_sale_qty);
        if (isCarSale) {
            lineView.setVisibility(View.GONE);
            saleQtyRow.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
            saleQtyRow.setVisibility(View.VISIBLE);
        }

        txtNumBig = (TextView) view.findViewById(R.id.txt_num_big);
        txtNumBig.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                // Every watcher follows the same rule: an emptied field is set back to "0". Other
                // input goes through radixPointCheck for the decimal point, and if the result is
                // over the limit a toast is shown and its last character is dropped, keeping the
                // text as it was before the extra key.
                if (StringUtils.isEmpty(s)) {
                    txtNumBig.setText("0");
                } else {
                    // 输入的小数点处理
                    String str = FieldLengthLimit.radixPointCheck(s);

                    if (FieldLengthLimit.isGreaterThanMax(str)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        str = str.substring(0, str.length() - 1);
                    }

                    txtNumBig.setText(str);
                }
            }
        });
        // Set after the watcher is attached, so the starting value passes through the same checks
        // as typed input.
        txtNumBig.setText(StringUtils.isNotEmpty(numBig) ? numBig : "0");

        // The gift and the center and small fields below repeat the big field's pattern with their
        // own view and starting value.
        txtNumBigGift = (TextView) view.findViewById(R.id.txt_num_big_gift);
        txtNumBigGift.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    txtNumBigGift.setText("0");
                } else {
                    // 输入的小数点处理
                    String str = FieldLengthLimit.radixPointCheck(s);

                    if (FieldLengthLimit.isGreaterThanMax(str)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        str = str.substring(0, str.length() - 1);
                    }

                    txtNumBigGift.setText(str);
                }
            }
        });
        txtNumBigGift.setText(StringUtils.isNotEmpty(numBigGift) ? numBigGift : "0");

        txtNumCenter = (TextView) view.findViewById(R.id.txt_num_center);
        txtNumCenter.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    txtNumCenter.setText("0");
                } else {
                    // 输入的小数点处理
                    String str = FieldLengthLimit.radixPointCheck(s);

                    if (FieldLengthLimit.isGreaterThanMax(str)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        str = str.substring(0, str.length() - 1);
                    }

                    txtNumCenter.setText(str);
                }
            }
        });
        txtNumCenter.setText(StringUtils.isNotEmpty(numCenter) ? numCenter : "0");

        txtNumCenterGift = (TextView) view.findViewById(R.id.txt_num_center_gift);
        txtNumCenterGift.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    txtNumCenterGift.setText("0");
                } else {
                    // 输入的小数点处理
                    String str = FieldLengthLimit.radixPointCheck(s);

                    if (FieldLengthLimit.isGreaterThanMax(str)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        str = str.substring(0, str.length() - 1);
                    }

                    txtNumCenterGift.setText(str);
                }
            }
        });
        txtNumCenterGift.setText(StringUtils.isNotEmpty(numCenterGift) ? numCenterGift : "0");

        txtNumSmall = (TextView) view.findViewById(R.id.txt_num_small);
        txtNumSmall.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    txtNumSmall.setText("0");
                } else {
                    // 输入的小数点处理
                    String str = FieldLengthLimit.radixPointCheck(s);

                    if (FieldLengthLimit.isGreaterThanMax(str)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        str = str.substring(0, str.length() - 1);
                    }

                    txtNumSmall.setText(str);
                }
            }
        });
        txtNumSmall.setText(StringUtils.isNotEmpty(numSmall) ? numSmall : "0");


        txtNumSmallGift = (TextView) view.findViewById(R.id.txt_num_small_gift);
        txtNumSmallGift.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    txtNumSmallGift.setText("0");
                } else {
                    // 输入的小数点处理
                    String str = FieldLengthLimit.radixPointCheck(s);

                    if (FieldLengthLimit.isGreaterThanMax(str)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        str = str.substring(0, str.length() - 1);
                    }

                    txtNumSmallGift.setText(str);
                }
            }
        });
        txtNumSmallGift.setText(StringUtils.isNotEmpty(numSmallGift) ? numSmallGift : "0");


        // Unit labels keep their layout text unless the order details give a non-empty sale unit;
        // each gift label copies the sale unit of its own level.
        TextView txtUnitBig = (TextView) view.findViewById(R.id.txt_unit_big);
        TextView txtUnitCenter = (TextView) view.findViewById(R.id.txt_unit_center);
        TextView txtUnitSmall = (TextView) view.findViewById(R.id.txt_unit_small);

        TextView txtUnitGiftBig = (TextView) view.findViewById(R.id.txt_unit_big_gift);
        TextView txtUnitGiftCenter = (TextView) view.findViewById(R.id.txt_unit_center_gift);
        TextView txtUnitGiftSmall = (TextView) view.findViewById(R.id.txt_unit_small_gift);

        if (null != orderDtlBig) {
            if (StringUtils.isNotEmpty(orderDtlBig.getSaleUnit())) {
                txtUnitBig.setText(orderDtlBig.getSaleUnit());
                txtUnitGiftBig.setText(orderDtlBig.getSaleUnit());
            }
            if (StringUtils.isNotEmpty(orderDtlCenter.getSaleUnit())) {
                txtUnitCenter.setText(orderDtlCenter.getSaleUnit());
                txtUnitGiftCenter.setText(orderDtlCenter.getSaleUnit());
            }
            if (StringUtils.isNotEmpty(orderDtlSmall.getSaleUnit())) {
                txtUnitSmall.setText(orderDtlSmall.getSaleUnit());
                txtUnitGiftSmall.setText(orderDtlSmall.getSaleUnit());
            }
        }

        // A first key target so one is set even before initLayouts, which runs next and replaces
        // it.
        setSelectTv(txtNumBigGift);
    }

    // 点击输入框高亮
    private void highlightLayout(View layout) {
        layoutBig.setBackgroundResource(R.color.main_background);
        layoutCenter.setBackgroundResource(R.color.main_background);
        layoutSmall.setBackgroundResource(R.color.main_background);

        int giftBackground = isGiftOpen && "1".equals(giftNumSetting) ? R.color.background_gray : R.color.main_background;
        layoutBigGift.setBackgroundResource(giftBackground);
        layoutCenterGift.setBackgroundResource(giftBackground);
        layoutSmallGift.setBackgroundResource(giftBackground);

        layout.setBackgroundResource(R.drawable.et_select_back);
    }

    // 查询商品可用库存
    private void loadAvailableQty() {
        final LoadGoodsAvailableQtyAsyncTask loader = new LoadGoodsAvailableQtyAsyncTask(
                getActivity(),
                goodsId,
                orderId,
                deliveryWarehouse);
        loader.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                // A null result shows the "no stock" text. A non-success status falls through the
                // switch and leaves the text and availableQty as they were.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Map goods = result.getGoods();
                            // An empty goods map or a missing availableQty entry also shows the
                            // "no stock" text.
                            if (goods != null && goods.size() > 0) {
                                if (goods.get("availableQty") != null) {
                                    BigDecimal availableQtyBigDecimal = NumberUtils.toBigDecimal(ObjectUtils.toString(goods.get("availableQty")));
                                    availableQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(availableQtyBigDecimal);

                                    // The zero guards keep divideAndRemainder from dividing by
                                    // zero.
                                    if (!NumberUtils.isNotZero(luQty)) {
                                        luQty = BigDecimal.ONE;
                                    }

                                    if (!NumberUtils.isNotZero(midQty)) {
                                        midQty = BigDecimal.ONE;
                                    }

                                    // The big count is the whole division by luQty. The remainder
                                    // is then split by midQty. For example, 29 with luQty 12 and
                                    // midQty 4 gives 29 = 2·12 + 5, then 5 = 1·4 + 1, so 2 big, 1
                                    // center, 1 small.
                                    BigDecimal[] result1 = availableQtyBigDecimal.divideAndRemainder(luQty);
                                    BigDecimal[] result2 = result1[1].divideAndRemainder(midQty);

                                    String value = "";
                                    // Without order details, value stays "" and the row is
                                    // blanked, although availableQty was already stored above.
                                    if (null != orderDtlBig) {
                                        String bigQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result1[0]);
                                        String centerQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result2[0]);
                                        String smallQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result2[1]);
                                        value = bigQty + orderDtlBig.getSaleUnit() + centerQty + orderDtlCenter.getSaleUnit() + smallQty + orderDtlSmall.getSaleUnit();
                                    }
                                    saleQtyText.setText(ObjectUtils.toString(value));
                                } else {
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
        // Runs in the background; the stock row fills in whenever the callback fires, possibly
        // after the user has started typing.
        loader.execute();
    }

    // 初始化键盘
    @Override
    protected void bindKeyboard(View view) {
        super.bindKeyboard(view);

        initNumViews(view);
        initLayouts(view);
        loadAvailableQty();
    }

    // 返回各个输入框的值
    @Override
    public boolean enterClick(View view) {
        String numBig = txtNumBig.getText().toString();
        String numCenter = txtNumCenter.getText().toString();
        String numSmall = txtNumSmall.getText().toString();

        String numBigGift = txtNumBigGift.getText().toString();
        String numCenterGift = txtNumCenterGift.getText().toString();
        String numSmallGift = txtNumSmallGift.getText().toString();
        // The Callback's boolean is passed back to the base keyboard as this key's result.
        return callback.callback(numBig, numCenter, numSmall, numBigGift, numCenterGift, numSmallGift, availableQty);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.layout_center:
                highlightLayout(layoutCenter);
                setSelectTv(txtNumCenter);
                break;
            case R.id.layout_big:
                highlightLayout(layoutBig);
                setSelectTv(txtNumBig);
                break;
            case R.id.layout_small:
                highlightLayout(layoutSmall);
                setSelectTv(txtNumSmall);
                break;
            case R.id.layout_big_gift:
                highlightLayout(layoutBigGift);
                setSelectTv(txtNumBigGift);
                break;
            case R.id.layout_center_gift:
                highlightLayout(layoutCenterGift);
                setSelectTv(txtNumCenterGift);
                break;
            case R.id.layout_small_gift:
                highlightLayout(layoutSmallGift);
                setSelectTv(txtNumSmallGift);
                break;
            default:
                break;
        }
    }

    // 不修改直接收缩软键盘
    @Override
    public boolean packUpClick(View view) {
        return callback.callback(null, null, null, null, null, null, null);
    }


    /**
     * Receives the three sale quantities, the three gift quantities and the stock text. On
     * collapse, every argument is null.
     */
    public interface Callback {
        boolean callback(String numBig, String numCenter, String numSmall, String numBigGift, String numCenterGift, String numSmallGift, String availableQty);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setGoodsId(String id) {
        this.goodsId = id;
    }

    public void setIsCarSale(boolean isCarSale) {
        this.isCarSale = isCarSale;
    }

    /**
     * The order id is sent with the stock query, so it must be set before the keyboard is bound.
     */
    public void setmOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    public String getmOrderId() {
        return orderId;
    }

    /**
     * Takes effect only if set before the stock query's callback does its division.
     */
    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
    }

    public void setMidQty(BigDecimal midQty) {
        this.midQty = midQty;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_three_keyboard_present;
    }

    /**
     * A null argument keeps the previous value. Otherwise the text goes through omitZero and every
     * "-" is removed, so the field shows no sign.
     */
    public void setNumBig(String numBig) {
        if (null != numBig)
            this.numBig = FieldLengthLimit.omitZero(numBig).replace("-", "");
    }

    public void setNumCenter(String numCenter) {
        if (null != numCenter)
            this.numCenter = FieldLengthLimit.omitZero(numCenter).replace("-", "");
    }

    public void setNumSmall(String numSmall) {
        if (null != numSmall)
            this.numSmall = FieldLengthLimit.omitZero(numSmall).replace("-", "");
    }

    /**
     * Unit details are read when the fields are built and again when the stock text is formatted.
     */
    public void setOrderDtlBig(OrderDtlVo orderDtlBig) {
        this.orderDtlBig = orderDtlBig;
    }

    public void setOrderDtlCenter(OrderDtlVo orderDtlCenter) {
        this.orderDtlCenter = orderDtlCenter;
    }

    public void setOrderDtlSmall(OrderDtlVo orderDtlSmall) {
        this.orderDtlSmall = orderDtlSmall;
    }

    public void setOrderDtlBigGift(OrderDtlVo orderDtlBigGift) {
        this.orderDtlBigGift = orderDtlBigGift;
    }

    public void setOrderDtlSmallGift(OrderDtlVo orderDtlSmallGift) {
        this.orderDtlSmallGift = orderDtlSmallGift;
    }

    public void setOrderDtlCenterGift(OrderDtlVo orderDtlCenterGift) {
        this.orderDtlCenterGift = orderDtlCenterGift;
    }

    /**
     * The gift setters clean their text the same way as setNumBig; all six must be called before
     * binding to affect the starting text.
     */
    public void setNumBigGift(String numBigGift) {
        if (null != numBigGift)
            this.numBigGift = FieldLengthLimit.omitZero(numBigGift).replace("-", "");
    }

    public void setNumCenterGift(String numCenterGift) {
        if (null != numCenterGift)
            this.numCenterGift = FieldLengthLimit.omitZero(numCenterGift).replace("-", "");
    }

    public void setNumSmallGift(String numSmallGift) {
        if (null != numSmallGift)
            this.numSmallGift = FieldLengthLimit.omitZero(numSmallGift).replace("-", "");
    }
}
