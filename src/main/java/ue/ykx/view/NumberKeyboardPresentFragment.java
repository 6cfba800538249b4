/*
 * A numeric keypad fragment for entering a sale quantity and a gift quantity, with an
 * available-quantity row shown outside car sales. Callers set seed text, sale type, ids, unit and
 * callbacks before the base class calls bindKeyboard. bindKeyboard builds the input views and then
 * the rows, because the rows step reads the gift field and may override the selection. The gift
 * field starts selected unless the stored gift setting locks it. Row taps move the selection.
 * Confirm and collapse report through the deprecated callback when set, otherwise through
 * Callback.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 赠品输入键盘
 */
public class NumberKeyboardPresentFragment extends BaseKeyboardFragment {

    /**
     * Older single-value callback. If set, it is used instead of Callback on confirm and collapse,
     * and only gets position and the quantity text.
     */
    @Deprecated
    public interface KeyboardCallback {
        public boolean callback(int position, String value);
    }


    /**
     * 键盘点击确定事件处理接口
     */
    public interface Callback {
        /**
         * @param num
         * @param giftNum
         * @param availableQty
         */
        boolean callback(String num, String giftNum, String availableQty);
    }

    private Callback callback;
    private KeyboardCallback keyboardCallback;

    private TextView numText;
    private String mText;

    private String giftText;
    private TextView giftNumText;


    private TextView saleQtyText; // 可用量
    private String saleUnit;//商品的单位

    private View lineView;
    private TableRow saleQtyRow; // 可用量行
    private TableRow numRow;
    private TableRow giftNumRow;
    /**
     * Defaults to true, which hides the available-quantity row and skips loading; the value must
     * be set before bindKeyboard.
     */
    private boolean isCarSale = true;  // 车销销售
    private String orderId;//订单ID
    private String goodsId;// 商品ID
    private String deliveryWarehouse;// 配送仓库
    /**
     * Formatted available quantity, "0" until a successful load. It is passed as the third
     * Callback argument on confirm.
     */
    private String availableQty = "0";//可用量
    /**
     * Read in initRows along with giftOpenNum; both decide whether the gift field is locked and
     * greyed.
     */
    private boolean isGiftOpen = false; // 赠品是否开启
    private String giftOpenNum; // 赠品开启值
    /**
     * Returned unchanged to KeyboardCallback on confirm.
     */
    private int position;

    /**
     * <p>
     * Description: 初始化赠品信息
     * </p>
     */
    private void initRows(View view) {

        numRow = (TableRow) view.findViewById(R.id.tr_num);//数量
        giftNumRow = (TableRow) view.findViewById(R.id.tr_gift_num);//赠品数量


        isGiftOpen = SharedPreferencesUtils.getBoolean(getApplication(), "user", "is_open_the_gift", false);
        giftOpenNum = SharedPreferencesUtils.getString(getApplication(), "user", "is_open_the_gift_num", "");
        // Gift quantity is locked only when the gift switch is on and its stored value is exactly
        // "1". The row then gets no click listener, and the quantity field is selected in place
        // of the gift field that initInputViews selected. This reads giftNumText, which
        // initInputViews assigns first.
        if (BooleanUtils.isTrue(isGiftOpen) && StringUtils.isNotEmpty(giftOpenNum) && giftOpenNum.equals("1")) {//赠品数量不可选
            setSelectTv(numText);
            highlightSelected(numText);
            giftNumText.setBackgroundResource(R.color.background_gray);
        } else {//赠品数量可选
            giftNumRow.setOnClickListener(this);
        }
        // The quantity row is clickable in both cases.
        numRow.setOnClickListener(this);
    }


    /**
     * <p>
     * Description: 初始化现销  数量 赠品
     * </p>
     */
    private void initInputViews(View view) {
        lineView = view.findViewById(R.id.v_line);
        saleQtyRow = (TableRow) view.findViewById(R.id.tr_sale_qty);
        saleQtyText = (TextView) view.findViewById(R.id.txt_sale_qty);
        // Outside car sales the line and row become visible and the load starts. The load uses
        // goodsId, orderId and deliveryWarehouse, so their setters must run first.
        if (isCarSale) {  //车销
            lineView.setVisibility(View.GONE);  // 商品可销售量 顶部线
            saleQtyRow.setVisibility(View.GONE);  // 商品可销售量 此商品可销售量 根据销售类型展示
        } else {//非车销
            lineView.setVisibility(View.VISIBLE);
            saleQtyRow.setVisibility(View.VISIBLE);
            loadAvailableQty();
        }
        numText = (TextView) view.findViewById(R.id.txt_num);
        // Rewrites each edit: empty text becomes "0". Other text is passed through
        // radixPointCheck, trimmed by one final character with a toast when isGreaterThanMax
        // reports it too large, and then set back.
        numText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                if (StringUtils.isEmpty(text)) {
                    numText.setText("0");
                } else {
                    String str = FieldLengthLimit.radixPointCheck(text);
                    if (FieldLengthLimit.isGreaterThanMax(str)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        str = str.substring(0, str.length() - 1);

                    }
                    numText.setText(str);

                }

            }

        });

        // Starts from the value given to setText, or "0" when none was given.
        numText.setText(StringUtils.isNotEmpty(mText) ? mText : "0");

        giftNumText = (TextView) view.findViewById(R.id.txt_gift_num);
        // Applies the quantity field's rules to the gift quantity.
        giftNumText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                if (StringUtils.isEmpty(text)) {
                    giftNumText.setText("0");
                } else {
                    String str = FieldLengthLimit.radixPointCheck(text);
                    if (FieldLengthLimit.isGreaterThanMax(str)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        str = str.substring(0, str.length() - 1);
                    }
                    giftNumText.setText(str);
                }

            }
        });

        // Starts from the value given to setGiftText, or "0".
        giftNumText.setText(StringUtils.isNotEmpty(giftText) ? giftText : "0");
        // This keyboard selects the gift field first; initRows switches to the quantity field when
        // the gift setting locks it.
        setSelectTv(giftNumText);
        highlightSelected(giftNumText);


    }

    /**
     * <p>
     * Description: 设置数量 赠品背景
     * </p>
     */
    private void highlightSelected(View selectedView) {
        // Clears both backgrounds before applying the selection drawable. The gift field stays
        // grey under the same lock condition as in initRows.
        numText.setBackgroundResource(R.color.main_background);
        giftNumText.setBackgroundResource(isGiftOpen && "1".equals(giftOpenNum) ? R.color.background_gray : R.color.main_background);
        selectedView.setBackgroundResource(R.drawable.et_select_back);

    }

    /**
     * <p>
     * Description: 加载商品可用量
     * </p>
     */
    private void loadAvailableQty() {
        // On completion, a null result or a success without a usable "availableQty" entry stores
        // and shows "0". A success with the entry stores the formatted value and shows it with the
        // unit. Any other status changes nothing.
        LoadGoodsAvailableQtyAsyncTask task = new LoadGoodsAvailableQtyAsyncTask(getActivity(), goodsId, orderId, deliveryWarehouse);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Map<?, ?> map = result.getGoods();
                            if (map != null && map.size() > 0) {
                                if (map.get("availableQty") != null) {
                                    // Only the number is stored; saleUnit is added to the label
                                    // alone.
                                    availableQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(map.get("availableQty"));
                                    saleQtyText.setText(availableQty + ObjectUtils.toString(saleUnit));
                                } else {
                                    availableQty = "0";
                                    saleQtyText.setText("0" + ObjectUtils.toString(saleUnit));
                                }
                            } else {
                                availableQty = "0";
                                saleQtyText.setText("0" + ObjectUtils.toString(saleUnit));
                            }
                            break;
                    }
                } else {
                    availableQty = "0";
                    saleQtyText.setText("0" + ObjectUtils.toString(saleUnit));
                }


            }
        });
        task.execute();
    }

    /**
     * @see BaseKeyboardFragment#bindKeyboard(android.view.View)
     */
    @Override
    protected void bindKeyboard(View view) {
        super.bindKeyboard(view);
        // Order matters: initRows reads giftNumText and may replace the selection that
        // initInputViews set.
        initInputViews(view);
        initRows(view);
    }

    /**
     * @see BaseKeyboardFragment#enterClick(android.view.View)
     */
    @Override
    public boolean enterClick(View view) {
        String num = ObjectUtils.toString(numText.getText());
        String giftNum = ObjectUtils.toString(giftNumText.getText());
        // If no load has succeeded, the available quantity sent is "0".
        String qty = ObjectUtils.toString(availableQty);

        // With KeyboardCallback set, the gift and available quantities are not reported. Otherwise
        // all three strings go to Callback, whose boolean result is returned to the base class.
        return keyboardCallback != null ? keyboardCallback.callback(position, num) : callback.callback(num, giftNum, qty);
    }

    /**
     * @see BaseKeyboardFragment#packUpClick(android.view.View)
     */
    @Override
    public boolean packUpClick(View view) {
        // Collapse sends position -1 and null, or three nulls, so receivers can tell it apart from
        // a confirm.
        return keyboardCallback != null ? keyboardCallback.callback(-1, null) : callback.callback(null, null, null);
    }

    /**
     * @see ue.ykx.view.BaseKeyboardFragment#getLayoutId()
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_number_keyboard_present;
    }

    public void setKeyboardCallback(KeyboardCallback keyboardCallback) {
        this.keyboardCallback = keyboardCallback;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setText(String text) {
        // Removes all "-" and then all ","; "-2,500" becomes "2500". Null or empty input leaves
        // the earlier value in place.
        if (StringUtils.isNotEmpty(text)) {
            this.mText = text.replace("-", "");
            if (StringUtils.isNotEmpty(mText)) {
                this.mText = mText.replace(",", "");
            }
        }
    }


    /**
     * <p>
     * Description: 设置赠品
     * </p>
     */
    public void setGiftText(String text) {
        // Same cleanup for the gift seed; "1,000" becomes "1000".
        if (StringUtils.isNotEmpty(text)) {
            this.giftText = text.replace("-", "");
            if (StringUtils.isNotEmpty(giftText)) {
                this.giftText = giftText.replace(",", "");
            }

        }
    }

    public void setIsCarSale(boolean bool) {
        this.isCarSale = bool;
    }

    public String getmOrderId() {
        return orderId;
    }


    public void setmOrderId(String orderId) {
        this.orderId = orderId;
    }


    public void setdDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }


    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    /**
     * <p>
     * Description: 设置单位
     * </p>
     */
    public void setSaleUnit(String saleUnit) {
        this.saleUnit = saleUnit;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        // After the base handler, a tap on the quantity or gift row makes that field the
        // highlighted, selected one; the gift row is only clickable when it is not locked.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.tr_num) { //数字
            highlightSelected(numText);
            setSelectTv(numText);

        } else if (i == R.id.tr_gift_num) {//赠品
            highlightSelected(giftNumText);
            setSelectTv(giftNumText);

        }

    }


}
