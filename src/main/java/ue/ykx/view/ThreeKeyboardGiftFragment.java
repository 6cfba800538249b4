/*
 * Shows a numeric keypad for entering one order line's quantity in three package units (big,
 * center, small), plus a matching gift quantity for each unit. Setters fill in the goods, order,
 * unit ratios, order details and starting values. bindKeyboard then builds the six quantity
 * fields, wires the unit tiles and starts an asynchronous lookup of the goods' available stock,
 * which it shows split into the three units. Tapping a tile highlights it and sends keypad input
 * to that tile's field through setSelectTv. On enter, the six field texts and the available
 * quantity go to the Callback; on pack-up, nulls go instead.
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

public class ThreeKeyboardGiftFragment extends BaseKeyboardFragment {

    /**
     * Defaults to true. In initNumViews, true hides the available-quantity row and its divider.
     * loadAvailableQty still runs either way, so availableQty is filled even when the row is
     * hidden.
     */
    private boolean isCarSale = true;
    private TextView saleQtyView;
    private TableRow saleQtyRow;
    private String goodsId;
    private String orderId;
    private OrderDtlVo orderDtlBig, orderDtlCenter, orderDtlSmall;
    private TextView recentDiscountRateText;//最近的折扣
    private View recentDiscountRateView;
    private TableRow recentDiscountRateRow;
    /**
     * Number of small units in one big unit. It is the first divisor when loadAvailableQty splits
     * the available quantity, and a zero value is replaced by one there before dividing.
     */
    private BigDecimal luQty = BigDecimal.ONE;//一箱多少支，比率1
    /**
     * Number of small units in one center unit. It divides what is left over after removing whole
     * big units.
     */
    private BigDecimal midQty = BigDecimal.ONE;//一组多少支，比率2
    private String deliveryWarehouse;

    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
    }

    public void setMidQty(BigDecimal midQty) {
        this.midQty = midQty;
    }

    public void setIsCarSale(boolean isCarSale) {
        this.isCarSale = isCarSale;
    }

    public void setOrderDtlBig(OrderDtlVo orderDtlBig) {
        this.orderDtlBig = orderDtlBig;
    }

    public void setOrderDtlCenter(OrderDtlVo orderDtlCenter) {
        this.orderDtlCenter = orderDtlCenter;
    }

    public void setOrderDtlSmall(OrderDtlVo orderDtlSmall) {
        this.orderDtlSmall = orderDtlSmall;
    }

    public String getmOrderId() {
        return orderId;
    }

    public void setmOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setGoodsId(String id) {
        goodsId = id;
    }

    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    private void initNumViews(View inflateView) {
        // 最近折扣率
        recentDiscountRateText = (TextView) inflateView.findViewById(R.id.txt_recent_discount_rate);
        // 最近折扣率下的横线
        recentDiscountRateView = inflateView.findViewById(R.id.v_recent_discount_rate);
        // 最近折扣率的TableRow
        recentDiscountRateRow = (TableRow) inflateView.findViewById(R.id.tr_recent_discount_rate);
        // Read from the "num" preferences file, defaulting to 0. A zero value hides the
        // recent-discount row and its divider instead of showing "0%".
        discount = SharedPreferencesUtils.getInt(getActivity(), "num", "discount", 0);
        //折扣率不等于0才显示
        if (discount != 0) {
            recentDiscountRateRow.setVisibility(View.VISIBLE);
            recentDiscountRateView.setVisibility(View.VISIBLE);
            recentDiscountRateText.setText(String.valueOf(discount) + "%");
        } else {
            recentDiscountRateRow.setVisibility(View.GONE);
            recentDiscountRateView.setVisibility(View.GONE);
        }

        lineView = inflateView.findViewById(R.id.v_line);
        saleQtyRow = (TableRow) inflateView.findViewById(R.id.tr_sale_qty);
        saleQtyView = (TextView) inflateView.findViewById(R.id.txt_sale_qty);//展示这件商品的可卖数量
        // The sale-quantity row and the divider above it are shown only outside car sales.
        if (!isCarSale) {
            lineView.setVisibility(View.VISIBLE);
            saleQtyRow.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
            saleQtyRow.setVisibility(View.GONE);
        }

        numBigView = (TextView) inflateView.findViewById(R.id.txt_num_big);
        // Keeps the field from ever being blank: an emptied field is reset to "0". Other input
        // goes through radixPointCheck. If the result exceeds the allowed maximum, the last typed
        // character is dropped and a toast is shown before the text is written back.
        numBigView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String arg0, int arg1, int arg2, int arg3) {
                if (StringUtils.isEmpty(arg0)) {
                    numBigView.setText("0");
                } else {
                    arg0 = FieldLengthLimit.radixPointCheck(arg0);
                    if (FieldLengthLimit.isGreaterThanMax(arg0)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        arg0 = arg0.substring(0, arg0.length() - 1);
                    }
                    numBigView.setText(arg0);
                }
            }
        });
        // The listener is attached first, so this starting value (from setNumBig, or "0") also
        // goes through the watcher's checks.
        numBigView.setText(StringUtils.isNotEmpty(numBig) ? numBig : "0");

        numBigGiftView = (TextView) inflateView.findViewById(R.id.txt_num_big_gift);
        // Same sanitising as the big-unit watcher, applied to the big-unit gift field.
        numBigGiftView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String arg0, int arg1, int arg2, int arg3) {
                if (StringUtils.isEmpty(arg0)) {
                    numBigGiftView.setText("0");
                } else {
                    arg0 = FieldLengthLimit.radixPointCheck(arg0);
                    if (FieldLengthLimit.isGreaterThanMax(arg0)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        arg0 = arg0.substring(0, arg0.length() - 1);
                    }
                    numBigGiftView.setText(arg0);
                }
            }
        });
        numBigGiftView.setText(StringUtils.isNotEmpty(numBigGift) ? numBigGift : "0");

        numCenterView = (TextView) inflateView.findViewById(R.id.txt_num_center);
        // Same sanitising as the big-unit watcher, applied to the center-unit field.
        numCenterView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String arg0, int arg1, int arg2, int arg3) {
                if (StringUtils.isEmpty(arg0)) {
                    numCenterView.setText("0");
                } else {
                    arg0 = FieldLengthLimit.radixPointCheck(arg0);
                    if (FieldLengthLimit.isGreaterThanMax(arg0)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        arg0 = arg0.substring(0, arg0.length() - 1);
                    }
                    numCenterView.setText(arg0);
                }
            }
        });
        numCenterView.setText(StringUtils.isNotEmpty(numCenter) ? numCenter : "0");

        numCenterGiftView = (TextView) inflateView.findViewById(R.id.txt_num_center_gift);
        // Same sanitising as the big-unit watcher, applied to the center-unit gift field.
        numCenterGiftView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String arg0, int arg1, int arg2, int arg3) {
                if (StringUtils.isEmpty(arg0)) {
                    numCenterGiftView.setText("0");
                } else {
                    arg0 = FieldLengthLimit.radixPointCheck(arg0);
                    if (FieldLengthLimit.isGreaterThanMax(arg0)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        arg0 = arg0.substring(0, arg0.length() - 1);
                    }
                    numCenterGiftView.setText(arg0);
                }
            }
        });
        numCenterGiftView.setText(StringUtils.isNotEmpty(numCenterGift) ? numCenterGift : "0");

        numSmallView = (TextView) inflateView.findViewById(R.id.txt_num_small);
        // Same sanitising as the big-unit watcher, applied to the small-unit field.
        numSmallView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String arg0, int arg1, int arg2, int arg3) {
                if (StringUtils.isEmpty(arg0)) {
                    numSmallView.setText("0");
                } else {
                    arg0 = FieldLengthLimit.radixPointCheck(arg0);
                    if (FieldLengthLimit.isGreaterThanMax(arg0)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        arg0 = arg0.substring(0, arg0.length() - 1);
                    }
                    numSmallView.setText(arg0);
                }
            }
        });
        numSmallView.setText(StringUtils.isNotEmpty(numSmall) ? numSmall : "0");

        numSmallGiftView = (TextView) inflateView.findViewById(R.id.txt_num_small_gift);
        // Same sanitising as the big-unit watcher, applied to the small-unit gift field.
        numSmallGiftView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String arg0, int arg1, int arg2, int arg3) {
                if (StringUtils.isEmpty(arg0)) {
                    numSmallGiftView.setText("0");
                } else {
                    arg0 = FieldLengthLimit.radixPointCheck(arg0);
                    if (FieldLengthLimit.isGreaterThanMax(arg0)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        arg0 = arg0.substring(0, arg0.length() - 1);
                    }
                    numSmallGiftView.setText(arg0);
                }
            }
        });
        numSmallGiftView.setText(StringUtils.isNotEmpty(numSmallGift) ? numSmallGift : "0");

        TextView unitBigTxt = (TextView) inflateView.findViewById(R.id.txt_unit_big);
        TextView unitCenterTxt = (TextView) inflateView.findViewById(R.id.txt_unit_center);
        TextView unitSmallTxt = (TextView) inflateView.findViewById(R.id.txt_unit_small);
        TextView giftUnitBigTxt = (TextView) inflateView.findViewById(R.id.txt_unit_big_gift);
        TextView giftUnitCenterTxt = (TextView) inflateView.findViewById(R.id.txt_unit_center_gift);
        TextView giftUnitSmallTxt = (TextView) inflateView.findViewById(R.id.txt_unit_small_gift);

        // Only orderDtlBig is null-checked; once it is set, orderDtlCenter and orderDtlSmall are
        // dereferenced too, so all three must be supplied together. The gift unit labels reuse the
        // sale units of these non-gift details, and any unit with an empty sale unit keeps the
        // label from the layout.
        if (orderDtlBig != null) {
            if (StringUtils.isNotEmpty(orderDtlBig.getSaleUnit())) {
                unitBigTxt.setText(orderDtlBig.getSaleUnit());
                giftUnitBigTxt.setText(orderDtlBig.getSaleUnit());
            }
            if (StringUtils.isNotEmpty(orderDtlCenter.getSaleUnit())) {
                unitCenterTxt.setText(orderDtlCenter.getSaleUnit());
                giftUnitCenterTxt.setText(orderDtlCenter.getSaleUnit());
            }
            if (StringUtils.isNotEmpty(orderDtlSmall.getSaleUnit())) {
                unitSmallTxt.setText(orderDtlSmall.getSaleUnit());
                giftUnitSmallTxt.setText(orderDtlSmall.getSaleUnit());
            }
        }

        // Selects the big-unit field as a starting point. initLayoutViews runs afterwards and may
        // switch the selection to the small-unit field.
        setSelectTv(numBigView);
    }

    private void initLayoutViews(View view) {

        layoutBig = view.findViewById(R.id.layout_big);
        layoutCenter = view.findViewById(R.id.layout_center);
        layoutSmall = view.findViewById(R.id.layout_small);

        layoutBigGift = view.findViewById(R.id.layout_big_gift);
        layoutCenterGift = view.findViewById(R.id.layout_center_gift);
        layoutSmallGift = view.findViewById(R.id.layout_small_gift);

        // Gift settings come from the "user" preferences file. They are kept in fields because
        // highlightLayout reads them again on every tap.
        openGift = SharedPreferencesUtils.getBoolean(getApplication(), "user", "is_open_the_gift",
                false);
        openGiftNum = SharedPreferencesUtils.getString(getApplication(), "user",
                "is_open_the_gift_num", "");

        // When the gift switch is on and its mode string is "1", the gift tiles are greyed out and
        // get no click listener. The gift fields then cannot be selected and keep their starting
        // values.
        if (BooleanUtils.isTrue(openGift) && StringUtils.isNotEmpty(openGiftNum) && openGiftNum.equals("1")) {
            layoutBigGift.setBackgroundResource(R.color.background_gray);
            layoutCenterGift.setBackgroundResource(R.color.background_gray);
            layoutSmallGift.setBackgroundResource(R.color.background_gray);
        } else {
            layoutBigGift.setOnClickListener(this);
            layoutCenterGift.setOnClickListener(this);
            layoutSmallGift.setOnClickListener(this);

        }
        layoutBig.setOnClickListener(this);
        layoutCenter.setOnClickListener(this);
        layoutSmall.setOnClickListener(this);

        // 设置默认单位
        if (SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_default_big_num_print", true)) {
            layoutBig.setBackgroundResource(R.drawable.et_select_back);
            layoutSmall.setBackgroundResource(R.color.main_background);
            setSelectTv(numBigView);
        } else {
            layoutBig.setBackgroundResource(R.color.main_background);
            layoutSmall.setBackgroundResource(R.drawable.et_select_back);
            setSelectTv(numSmallView);
        }

    }

    /**
     * Clears the highlight from all six tiles before marking the tapped one. Gift tiles go back to
     * grey rather than the normal background while gifts are locked, so they stay visibly
     * disabled.
     */
    private void highlightLayout(View view) {
        layoutBig.setBackgroundResource(R.color.main_background);
        layoutCenter.setBackgroundResource(R.color.main_background);
        layoutSmall.setBackgroundResource(R.color.main_background);
        int giftBackground = BooleanUtils.isTrue(openGift) && "1".equals(openGiftNum)
                ? R.color.background_gray : R.color.main_background;
        layoutBigGift.setBackgroundResource(giftBackground);
        layoutCenterGift.setBackgroundResource(giftBackground);
        layoutSmallGift.setBackgroundResource(giftBackground);
        view.setBackgroundResource(R.drawable.et_select_back);
    }

    /**
     * 获取可售数量
     */
    private void loadAvailableQty() {

        // Uses goodsId, orderId and deliveryWarehouse as they stand when bindKeyboard runs, so
        // those setters must be called before the keyboard is bound.
        LoadGoodsAvailableQtyAsyncTask loadGoodsAvailableQtyAsyncTask = new LoadGoodsAvailableQtyAsyncTask(
                getActivity(), goodsId, orderId, deliveryWarehouse);
        loadGoodsAvailableQtyAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
                    @Override
                    public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                        // A null result or an empty goods map shows the "no quantity" text. A
                        // result with a status other than SUCCESS leaves the view untouched.
                        if (result == null) {
                            saleQtyView.setText(R.string.sale_qty_null);
                        } else {
                            switch (result.getStatus()) {
                                case AsyncTaskResult.SUCCESS:
                                    Map goods = result.getGoods();
                                    if (goods == null || goods.size() <= 0) {
                                        saleQtyView.setText(R.string.sale_qty_null);
                                    } else {
                                        if (goods.get("availableQty") != null) {
                                            BigDecimal availableQtyBigDecimal = NumberUtils.toBigDecimal(ObjectUtils.toString(goods.get("availableQty")));
                                            // Stores the formatted total in small units.
                                            // enterClick later passes this value to the Callback,
                                            // so it stays null until a successful load that
                                            // includes availableQty.
                                            availableQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(availableQtyBigDecimal);
                                            // A zero ratio is reset to one because
                                            // BigDecimal.divideAndRemainder throws
                                            // ArithmeticException on a zero divisor.
                                            if (!NumberUtils.isNotZero(luQty)) {
                                                luQty = BigDecimal.ONE;
                                            }
                                            if (!NumberUtils.isNotZero(midQty)) {
                                                midQty = BigDecimal.ONE;
                                            }
                                            // Splits the total into units. Example: 27 available,
                                            // luQty 12, midQty 4 gives 27 ÷ 12 = 2 remainder 3,
                                            // then 3 ÷ 4 = 0 remainder 3. The result is 2 big, 0
                                            // center, 3 small.
                                            BigDecimal[] bigDecimal = availableQtyBigDecimal
                                                    .divideAndRemainder(luQty);
                                            BigDecimal[] bigDecimalCenter = bigDecimal[1]
                                                    .divideAndRemainder(midQty);

                                            // Without orderDtlBig there are no unit names, so an
                                            // empty string is shown. Otherwise the three counts
                                            // are joined with their sale units, for example
                                            // "2箱0组3支".
                                            String availableQtyStr = orderDtlBig == null ? "" :
                                                    NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDecimal[0])
                                                            + orderDtlBig.getSaleUnit()
                                                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDecimalCenter[0])
                                                            + orderDtlCenter.getSaleUnit()
                                                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDecimalCenter[1])
                                                            + orderDtlSmall.getSaleUnit();
                                            saleQtyView.setText(ObjectUtils.toString(availableQtyStr));
                                        } else {
                                            saleQtyView.setText(R.string.sale_qty_null);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
        loadGoodsAvailableQtyAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        // The base keyboard handles the click first. The switch below only reacts to the six unit
        // tiles and ignores every other id.
        super.onClick(v);
        switch (v.getId()) {

            case R.id.layout_small:
                highlightLayout(layoutSmall);
                setSelectTv(numSmallView);
                break;
            case R.id.layout_big:
                highlightLayout(layoutBig);
                setSelectTv(numBigView);
                break;
            case R.id.layout_center:
                highlightLayout(layoutCenter);
                setSelectTv(numCenterView);
                break;

            case R.id.layout_small_gift:
                highlightLayout(layoutSmallGift);
                setSelectTv(numSmallGiftView);
                break;
            case R.id.layout_big_gift:
                highlightLayout(layoutBigGift);
                setSelectTv(numBigGiftView);
                break;
            case R.id.layout_center_gift:
                highlightLayout(layoutCenterGift);
                setSelectTv(numCenterGiftView);
                break;

            default:
                break;
        }
    }

    @Override
    protected void bindKeyboard(View inflateView) {
        super.bindKeyboard(inflateView);
        initNumViews(inflateView);
        initLayoutViews(inflateView);
        loadAvailableQty();
    }

    /**
     * Receives the six quantity strings and the available quantity. Its boolean return value is
     * passed straight back from enterClick and packUpClick.
     */
    public interface Callback {
        boolean callback(String numBig, String numCenter, String numSmall, String numBigGift,
                         String numCenterGift, String numSmallGift, String availableQty);
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean enterClick(View view) {
        // The field texts are never empty because the watchers turn blanks into "0", but they may
        // contain a decimal point accepted by radixPointCheck.
        String numBig1 = numBigView.getText().toString();
        String numCenter1 = numCenterView.getText().toString();
        String numSmall1 = numSmallView.getText().toString();

        String numBigGift1 = numBigGiftView.getText().toString();
        String numCenterGift1 = numCenterGiftView.getText().toString();
        String numSmallGift1 = numSmallGiftView.getText().toString();

        // setCallback must have been called before the keyboard's enter key is used, because
        // callback is dereferenced without a check.
        return callback.callback(numBig1, numCenter1, numSmall1, numBigGift1, numCenterGift1, numSmallGift1, availableQty);
    }

    @Override
    public boolean packUpClick(View view) {
        // Passing all nulls tells the receiver the keypad was closed without confirming any
        // quantities.
        return callback.callback(null, null, null, null, null, null, null);
    }

    private String numBig;
    private String numCenter;
    private String numSmall;
    private String numBigGift;
    private String numCenterGift;
    private String numSmallGift;

    public void setNumBig(String num) {
        if (num != null) {
            // A null argument keeps the previous value. Otherwise omitZero is applied and every
            // minus sign is removed, so "-3" is seeded into the field as "3". The stored value is
            // read only when initNumViews runs.
            numBig = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    public void setNumCenter(String num) {
        if (num != null) {
            numCenter = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    public void setNumSmall(String num) {
        if (num != null) {
            numSmall = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    public void setNumBigGift(String num) {
        if (num != null) {
            numBigGift = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    public void setNumCenterGift(String num) {
        if (num != null) {
            numCenterGift = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    public void setNumSmallGift(String num) {
        if (num != null) {
            numSmallGift = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    private View lineView;
    private View layoutBig, layoutCenter, layoutSmall, layoutBigGift, layoutCenterGift, layoutSmallGift;
    private TextView numBigView, numCenterView, numSmallView, numBigGiftView, numCenterGiftView, numSmallGiftView;
    /**
     * Together with openGiftNum, decides whether the gift tiles are locked; both are loaded in
     * initLayoutViews.
     */
    private boolean openGift = false;
    private String openGiftNum;
    /**
     * Formatted total available quantity in small units, filled by the asynchronous load and
     * handed out in enterClick.
     */
    private String availableQty;//可售数量
    /**
     * Recent discount percentage read from preferences in initNumViews, where zero means the row
     * is hidden.
     */
    private int discount = 0;//折扣百分比

    @Override
    public int getLayoutId() {
        return R.layout.fragment_three_keyboard_gift;
    }

    public void setOrderDtlBigGift(OrderDtlVo orderDtlBigGift) {
        this.orderDtlBigGift = orderDtlBigGift;
    }

    public void setOrderDtlCenterGift(OrderDtlVo orderDtlCenterGift) {
        this.orderDtlCenterGift = orderDtlCenterGift;
    }

    public void setOrderDtlSmallGift(OrderDtlVo orderDtlSmallGift) {
        this.orderDtlSmallGift = orderDtlSmallGift;
    }

    private OrderDtlVo orderDtlBigGift, orderDtlCenterGift, orderDtlSmallGift;

}
