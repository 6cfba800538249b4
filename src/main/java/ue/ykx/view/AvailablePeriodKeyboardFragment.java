/*
 * A keypad fragment for entering up to three unit quantities (big, center, small), each with a
 * matching gift quantity. Callers set the start values, the unit sources, the sale mode and the
 * gift flag through the setters before the view is bound. bindKeyboard then runs initInputs, which
 * fills the six fields and their unit labels, and updateLayouts, which hides rows by sale mode and
 * chooses which field starts selected. Taps on a row move the selection. Enter passes the six
 * field texts to the Callback, and pack-up passes six nulls.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.MoveDtl;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 有效期键盘
 *
 */
public class AvailablePeriodKeyboardFragment extends BaseKeyboardFragment {

    /**
     * When false, the three gift rows get the edit background and no click listener, so they
     * cannot be chosen by tapping. It is only read during binding and in selectLayout, so it has
     * to be set before binding.
     */
    private boolean addGift = true;
    /**
     * Move-document details supply the unit labels only when none of the three order details is
     * set.
     */
    private MoveDtl moveDtlBig;
    private MoveDtl moveDtlBigGift;
    private MoveDtl moveDtlCenter;
    private MoveDtl moveDtlCenterGift;
    private MoveDtl moveDtlSmall;
    private MoveDtl moveDtlSmallGift;
    /**
     * enterClick and packUpClick call this directly, so it has to be set before either can fire.
     */
    private Callback callback;
    private View layoutBig;
    private View layoutBigGift;
    private View layoutCenter;
    private View layoutCenterGift;
    private View layoutSmall;
    private View layoutSmallGift;
    /**
     * Start values for the six fields, already normalized by their setters; they are only read
     * once, in initInputs.
     */
    private String numBig;
    private String numBigGift;
    private String numCenter;
    private String numCenterGift;
    private String numSmall;
    private String numSmallGift;
    /**
     * Order details supply the unit labels and take precedence over the move details.
     */
    private OrderDtlVo orderDtlBig;
    private OrderDtlVo orderDtlBigGift;
    private OrderDtlVo orderDtlCenter;
    private OrderDtlVo orderDtlCenterGift;
    private OrderDtlVo orderDtlSmall;
    private OrderDtlVo orderDtlSmallGift;
    /**
     * Chooses the visible rows in updateLayouts. Null is handled like any mode other than
     * threeUnitSales, bulkSales or entireSales, so only the small rows stay visible.
     */
    private Goods.SaleMode saleMode;
    private TextView txtNumBig;
    private TextView txtNumBigGift;
    private TextView txtNumCenter;
    private TextView txtNumCenterGift;
    private TextView txtNumSmall;
    private TextView txtNumSmallGift;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_available_period_keyboard;
    }

    @Override
    protected void bindKeyboard(View view) {
        // initInputs must run before updateLayouts, because updateLayouts calls setSelectTv on
        // txtNumBig or txtNumSmall, which are only found in initInputs. updateLayouts' selection
        // also replaces the default one made at the end of initInputs.
        super.bindKeyboard(view);
        initInputs(view);
        updateLayouts(view);
    }

    @Override
    public boolean enterClick(View view) {
        // Rows hidden by updateLayouts are still read here, so the callback always gets six texts,
        // whatever the sale mode.
        String numBig = txtNumBig.getText().toString();
        String numCenter = txtNumCenter.getText().toString();
        String numSmall = txtNumSmall.getText().toString();
        String numBigGift = txtNumBigGift.getText().toString();
        String numCenterGift = txtNumCenterGift.getText().toString();
        String numSmallGift = txtNumSmallGift.getText().toString();
        // The callback's boolean is returned unchanged to the base keyboard.
        return callback.callback(numBig, numCenter, numSmall, numBigGift, numCenterGift, numSmallGift);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this switch then only moves the highlight and
        // the input target. The gift cases are reached through listeners that updateLayouts
        // registers only when addGift is true.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_center:
                selectLayout(layoutCenter);
                setSelectTv(txtNumCenter);
                break;
            case R.id.layout_big:
                selectLayout(layoutBig);
                setSelectTv(txtNumBig);
                break;
            case R.id.layout_small:
                selectLayout(layoutSmall);
                setSelectTv(txtNumSmall);
                break;
            case R.id.layout_big_gift:
                selectLayout(layoutBigGift);
                setSelectTv(txtNumBigGift);
                break;
            case R.id.layout_center_gift:
                selectLayout(layoutCenterGift);
                setSelectTv(txtNumCenterGift);
                break;
            case R.id.layout_small_gift:
                selectLayout(layoutSmallGift);
                setSelectTv(txtNumSmallGift);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean packUpClick(View view) {
        // Six nulls tell the callback that the keypad closed without confirming values, unlike
        // enterClick, which always passes the field texts.
        return callback.callback(null, null, null, null, null, null);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setMIsAddGift(boolean isAddGift) {
        this.addGift = isAddGift;
    }

    public void setMSaleMode(Goods.SaleMode saleMode) {
        this.saleMode = saleMode;
    }

    public void setMoveDtlBig(MoveDtl moveDtlBig) {
        this.moveDtlBig = moveDtlBig;
    }

    public void setMoveDtlBigGift(MoveDtl moveDtlBigGift) {
        this.moveDtlBigGift = moveDtlBigGift;
    }

    public void setMoveDtlCenter(MoveDtl moveDtlCenter) {
        this.moveDtlCenter = moveDtlCenter;
    }

    public void setMoveDtlCenterGift(MoveDtl moveDtlCenterGift) {
        this.moveDtlCenterGift = moveDtlCenterGift;
    }

    public void setMoveDtlSmall(MoveDtl moveDtlSmall) {
        this.moveDtlSmall = moveDtlSmall;
    }

    public void setMoveDtlSmallGift(MoveDtl moveDtlSmallGift) {
        this.moveDtlSmallGift = moveDtlSmallGift;
    }

    public void setNumBig(String numBig) {
        if (numBig != null) {
            // A null argument is ignored, so an earlier value is kept. Every '-' left after
            // omitZero is removed, so if omitZero returned "-2.5" the field would start at "2.5".
            this.numBig = FieldLengthLimit.omitZero(numBig).replace("-","");
        }
    }

    public void setNumBigGift(String numBigGift) {
        if (numBigGift != null) {
            // Same normalization as setNumBig: null is ignored, then omitZero, then every minus
            // sign is removed.
            this.numBigGift = FieldLengthLimit.omitZero(numBigGift).replace("-","");
        }
    }

    public void setNumCenter(String numCenter) {
        if (numCenter != null) {
            this.numCenter = FieldLengthLimit.omitZero(numCenter).replace("-","");
        }
    }

    public void setNumCenterGift(String numCenterGift) {
        if (numCenterGift != null) {
            this.numCenterGift = FieldLengthLimit.omitZero(numCenterGift).replace("-","");
        }
    }

    public void setNumSmall(String numSmall) {
        if (numSmall != null) {
            this.numSmall = FieldLengthLimit.omitZero(numSmall).replace("-","");
        }
    }

    public void setNumSmallGift(String numSmallGift) {
        if (numSmallGift != null) {
            this.numSmallGift = FieldLengthLimit.omitZero(numSmallGift).replace("-","");
        }
    }

    /**
     * Only the sale unit is read, and only to label the big row and the big gift row.
     */
    public void setOrderDtlBig(OrderDtlVo orderDtlBig) {
        this.orderDtlBig = orderDtlBig;
    }

    public void setOrderDtlBigGift(OrderDtlVo orderDtlBigGift) {
        this.orderDtlBigGift = orderDtlBigGift;
    }

    public void setOrderDtlCenter(OrderDtlVo orderDtlCenter) {
        this.orderDtlCenter = orderDtlCenter;
    }

    public void setOrderDtlCenterGift(OrderDtlVo orderDtlCenterGift) {
        this.orderDtlCenterGift = orderDtlCenterGift;
    }

    public void setOrderDtlSmall(OrderDtlVo orderDtlSmall) {
        this.orderDtlSmall = orderDtlSmall;
    }

    public void setOrderDtlSmallGift(OrderDtlVo orderDtlSmallGift) {
        this.orderDtlSmallGift = orderDtlSmallGift;
    }

    private void initInputs(View root) {
        // For each of the six fields, the watcher is attached before the start text is set, so the
        // start text goes through the same input rules as typed text.
        txtNumBig = (TextView) root.findViewById(R.id.txt_num_big);
        //输入限制
        txtNumBig.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String editTextVal, int length, int start, int before) {
                // An emptied field is reset to "0", so a field never stays blank after it is
                // cleared.
                if (StringUtils.isEmpty(editTextVal)) {
                    txtNumBig.setText("0");
                } else {
                    // radixPointCheck adjusts the decimal point before the maximum check, so the
                    // check sees the adjusted string.
                    String val = FieldLengthLimit.radixPointCheck(editTextVal);
                    //超出最大值时去掉最后一位
                    if (FieldLengthLimit.isGreaterThanMax(val)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        val = val.substring(0, val.length() - 1);
                    }
                    txtNumBig.setText(val);
                }
            }
        });
        // If no start value was set, or it was empty, the field starts at "0".
        txtNumBig.setText(StringUtils.isNotEmpty(numBig) ? numBig : "0");

        // The big gift field follows the same empty and maximum rules as the big field.
        txtNumBigGift = (TextView) root.findViewById(R.id.txt_num_big_gift);
        //输入限制
        txtNumBigGift.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String editTextVal, int length, int start, int before) {
                if (StringUtils.isEmpty(editTextVal)) {
                    txtNumBigGift.setText("0");
                } else {
                    String val = FieldLengthLimit.radixPointCheck(editTextVal);
                    //超出最大值时去掉最后一位
                    if (FieldLengthLimit.isGreaterThanMax(val)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        val = val.substring(0, val.length() - 1);
                    }
                    txtNumBigGift.setText(val);
                }
            }
        });
        txtNumBigGift.setText(StringUtils.isNotEmpty(numBigGift) ? numBigGift : "0");
        // The center field follows the same empty and maximum rules as the big field.
        txtNumCenter = (TextView) root.findViewById(R.id.txt_num_center);
        //输入限制
        txtNumCenter.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String editTextVal, int length, int start, int before) {
                if (StringUtils.isEmpty(editTextVal)) {
                    txtNumCenter.setText("0");
                } else {
                    String val = FieldLengthLimit.radixPointCheck(editTextVal);
                    //超出最大值时去掉最后一位
                    if (FieldLengthLimit.isGreaterThanMax(val)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        val = val.substring(0, val.length() - 1);
                    }
                    txtNumCenter.setText(val);
                }
            }
        });
        txtNumCenter.setText(StringUtils.isNotEmpty(numCenter) ? numCenter : "0");
        // The center gift field follows the same rules.
        txtNumCenterGift = (TextView) root.findViewById(R.id.txt_num_center_gift);

        //输入限制
        txtNumCenterGift.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String editTextVal, int length, int start, int before) {
                if (StringUtils.isEmpty(editTextVal)) {
                    txtNumCenterGift.setText("0");
                } else {
                    String val = FieldLengthLimit.radixPointCheck(editTextVal);
                    //超出最大值时去掉最后一位
                    if (FieldLengthLimit.isGreaterThanMax(val)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        val = val.substring(0, val.length() - 1);
                    }
                    txtNumCenterGift.setText(val);
                }
            }
        });
        txtNumCenterGift.setText(StringUtils.isNotEmpty(numCenterGift) ? numCenterGift : "0");
        // The small field follows the same rules.
        txtNumSmall = (TextView) root.findViewById(R.id.txt_num_small);

        //输入限制
        txtNumSmall.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String editTextVal, int length, int start, int before) {
                if (StringUtils.isEmpty(editTextVal)) {
                    txtNumSmall.setText("0");
                } else {
                    String val = FieldLengthLimit.radixPointCheck(editTextVal);
                    //超出最大值时去掉最后一位
                    if (FieldLengthLimit.isGreaterThanMax(val)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        val = val.substring(0, val.length() - 1);
                    }
                    txtNumSmall.setText(val);
                }
            }
        });
        txtNumSmall.setText(StringUtils.isNotEmpty(numSmall) ? numSmall : "0");
        // The small gift field follows the same rules.
        txtNumSmallGift = (TextView) root.findViewById(R.id.txt_num_small_gift);

        //输入限制
        txtNumSmallGift.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String editTextVal, int length, int start, int before) {
                if (StringUtils.isEmpty(editTextVal)) {
                    txtNumSmallGift.setText("0");
                } else {
                    String val = FieldLengthLimit.radixPointCheck(editTextVal);
                    //超出最大值时去掉最后一位
                    if (FieldLengthLimit.isGreaterThanMax(val)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        val = val.substring(0, val.length() - 1);
                    }
                    txtNumSmallGift.setText(val);
                }
            }
        });
        txtNumSmallGift.setText(StringUtils.isNotEmpty(numSmallGift) ? numSmallGift : "0");

        // Each gift unit label copies the unit of its non-gift tier, so a tier and its gift always
        // show the same unit.
        TextView txtUnitBig = (TextView) root.findViewById(R.id.txt_unit_big);
        TextView txtUnitCenter = (TextView) root.findViewById(R.id.txt_unit_center);
        TextView txtUnitSmall = (TextView) root.findViewById(R.id.txt_unit_small);

        TextView txtUnitBigGift = (TextView) root.findViewById(R.id.txt_unit_big_gift);
        TextView txtUnitCenterGift = (TextView) root.findViewById(R.id.txt_unit_center_gift);
        TextView txtUnitSmallGift = (TextView) root.findViewById(R.id.txt_unit_small_gift);
        //订单明细
        if (orderDtlBig != null || orderDtlCenter != null || orderDtlSmall != null) {
            if (orderDtlBig != null && StringUtils.isNotEmpty(orderDtlBig.getSaleUnit())) {
                txtUnitBig.setText(orderDtlBig.getSaleUnit());
                txtUnitBigGift.setText(orderDtlBig.getSaleUnit());
            }
            if (orderDtlCenter != null && StringUtils.isNotEmpty(orderDtlCenter.getSaleUnit())) {
                txtUnitCenter.setText(orderDtlCenter.getSaleUnit());
                txtUnitCenterGift.setText(orderDtlCenter.getSaleUnit());
            }
            if (orderDtlSmall != null && StringUtils.isNotEmpty(orderDtlSmall.getSaleUnit())) {
                txtUnitSmall.setText(orderDtlSmall.getSaleUnit());
                txtUnitSmallGift.setText(orderDtlSmall.getSaleUnit());
            }
            //移动单
        } else if (moveDtlBig != null || moveDtlCenter != null || moveDtlSmall != null) {
            if (moveDtlBig != null && StringUtils.isNotEmpty(moveDtlBig.getMoveUnit())) {
                txtUnitBig.setText(moveDtlBig.getMoveUnit());
                txtUnitBigGift.setText(moveDtlBig.getMoveUnit());
            }
            if (moveDtlCenter != null && StringUtils.isNotEmpty(moveDtlCenter.getMoveUnit())) {
                txtUnitCenter.setText(moveDtlCenter.getMoveUnit());
                txtUnitCenterGift.setText(moveDtlCenter.getMoveUnit());
            }
            if (moveDtlSmall != null && StringUtils.isNotEmpty(moveDtlSmall.getMoveUnit())) {
                txtUnitSmall.setText(moveDtlSmall.getMoveUnit());
                txtUnitSmallGift.setText(moveDtlSmall.getMoveUnit());
            }
        }
        // This default is provisional, because updateLayouts runs next and sets the selection
        // again.
        setSelectTv(txtNumBig);
    }

    /**
     * Every row is reset first, so only one row is highlighted after this call. When gifts are
     * disabled, the gift rows get the edit background back instead of the main one, so they keep
     * their disabled look.
     */
    private void selectLayout(View layout) {
        layoutCenter.setBackgroundResource(R.color.main_background);
        layoutSmall.setBackgroundResource(R.color.main_background);
        layoutBig.setBackgroundResource(R.color.main_background);
        if (addGift) {
            layoutBigGift.setBackgroundResource(R.color.main_background);
            layoutCenterGift.setBackgroundResource(R.color.main_background);
            layoutSmallGift.setBackgroundResource(R.color.main_background);
        } else {
            layoutBigGift.setBackgroundResource(R.color.edit_background);
            layoutCenterGift.setBackgroundResource(R.color.edit_background);
            layoutSmallGift.setBackgroundResource(R.color.edit_background);
        }
        // The chosen row is highlighted last, so it overrides the reset above.
        layout.setBackgroundResource(R.drawable.et_select_back);
    }

    /**
     * 初始化数量布局，按销售模式显示并设置选中文本框
     *
     */
    private void updateLayouts(View root) {
        layoutBig = root.findViewById(R.id.layout_big);
        layoutCenter = root.findViewById(R.id.layout_center);
        layoutSmall = root.findViewById(R.id.layout_small);

        layoutBigGift = root.findViewById(R.id.layout_big_gift);
        layoutCenterGift = root.findViewById(R.id.layout_center_gift);
        layoutSmallGift = root.findViewById(R.id.layout_small_gift);

        // The non-gift rows are always tappable. The gift rows are tappable only when gifts are
        // enabled.
        layoutBig.setOnClickListener(this);
        layoutCenter.setOnClickListener(this);
        layoutSmall.setOnClickListener(this);

        if (addGift) {
            layoutBigGift.setOnClickListener(this);
            layoutCenterGift.setOnClickListener(this);
            layoutSmallGift.setOnClickListener(this);
        } else {
            layoutBigGift.setBackgroundResource(R.color.edit_background);
            layoutCenterGift.setBackgroundResource(R.color.edit_background);
            layoutSmallGift.setBackgroundResource(R.color.edit_background);
        }

        // A boolean in the "user" preferences picks the starting field. It defaults to true (big
        // row) when the key is absent; false selects the small row instead.
        boolean isDefaultBigNumPrint = SharedPreferencesUtils.getBoolean(getActivity(),
                "user", "is_default_big_num_print", true);
        if (isDefaultBigNumPrint) {
            layoutBig.setBackgroundResource(R.drawable.et_select_back);
            layoutSmall.setBackgroundResource(R.color.main_background);
            setSelectTv(txtNumBig);
        } else {
            layoutBig.setBackgroundResource(R.color.main_background);
            layoutSmall.setBackgroundResource(R.drawable.et_select_back);
            setSelectTv(txtNumSmall);
        }

        // threeUnitSales skips this block and keeps all rows plus the preference-based selection.
        // The other cases below hide rows, and two of them also force the selection.
        if (saleMode == null || !saleMode.equals(Goods.SaleMode.threeUnitSales)) {
            // bulkSales hides only the center rows and their dividers. The preference-based
            // selection from above still applies.
            if (saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)) {
                layoutCenter.setVisibility(View.GONE);
                layoutCenterGift.setVisibility(View.GONE);
                root.findViewById(R.id.v_line_center).setVisibility(View.GONE);
                root.findViewById(R.id.v_line_center_gift).setVisibility(View.GONE);
            } else if (saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)) {
                layoutCenter.setVisibility(View.GONE);
                layoutCenterGift.setVisibility(View.GONE);
                layoutSmall.setVisibility(View.GONE);
                layoutSmallGift.setVisibility(View.GONE);
                root.findViewById(R.id.v_line_center).setVisibility(View.GONE);
                root.findViewById(R.id.v_line_center_gift).setVisibility(View.GONE);
                root.findViewById(R.id.v_line_small).setVisibility(View.GONE);
                root.findViewById(R.id.v_line_small_gift).setVisibility(View.GONE);
                layoutBig.setBackgroundResource(R.drawable.et_select_back);
                layoutSmall.setBackgroundResource(R.color.main_background);
                setSelectTv(txtNumBig);
            } else {
                layoutBig.setVisibility(View.GONE);
                layoutBigGift.setVisibility(View.GONE);
                layoutCenter.setVisibility(View.GONE);
                layoutCenterGift.setVisibility(View.GONE);
                root.findViewById(R.id.v_line_center).setVisibility(View.GONE);
                root.findViewById(R.id.v_line_center_gift).setVisibility(View.GONE);
                root.findViewById(R.id.v_line_small).setVisibility(View.GONE);
                root.findViewById(R.id.v_line_small_gift).setVisibility(View.GONE);
                layoutBig.setBackgroundResource(R.color.main_background);
                layoutSmall.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(txtNumSmall);
            }
        }
    }

    /**
     * The arguments arrive in a fixed order: big, center, small, then the three gift values. On
     * enter they are the field texts; on pack-up all six are null. The return value goes back to
     * the base keyboard's click handling.
     */
    public interface Callback {
        boolean callback(String txtNumBig, String txtNumCenter, String txtNumSmall, String txtNumBigGift, String txtNumCenterGift, String txtNumSmallGift);
    }

}
