/*
 * Collects the quantities being returned for the big, center and small units, plus a matching gift
 * quantity for each, and hands the six entered texts back through a callback. The host must call
 * the setters before the view is created, because the quantity strings, order details and sale
 * mode are only read in onCreateView. There, initNumberInputs seeds and guards the six inputs and
 * sets the unit labels, and initLayoutVisibility then sets focus and hides the rows the sale mode
 * does not use. Pressing confirm reads all six fields, passes them to the callback and hides the
 * fragment.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

public class AvailablePeriodReturnFragment extends BaseActivity.BaseFragment implements View.OnClickListener  {
    /**
     * Receives the six quantity texts on confirm; while it is null, confirm does nothing and the
     * fragment stays open.
     */
    private Callback callback;

    /**
     * Regular order lines per unit; here they only supply the sale unit shown beside each quantity
     * and its gift row.
     */
    private OrderDtlVo orderDtlBig;
    private OrderDtlVo orderDtlSmall;
    private OrderDtlVo orderDtlCenter;
    private OrderDtlVo orderDtlBigGift;//赠品
    private OrderDtlVo orderDtlSmallGift;//赠品
    private OrderDtlVo orderDtlCenterGift;//赠品

    /**
     * Initial quantity texts, already normalized and stripped of '-' by their setters; a null or
     * empty value shows as "0".
     */
    private String numBig;
    private String numCenter;
    private String numSmall;
    private String numBigGift;//赠品
    private String numCenterGift;//赠品
    private String numSmallGift;//赠品
    /**
     * Picks which unit rows stay visible; null is handled like any mode other than the three
     * checked below.
     */
    private Goods.SaleMode saleMode;

    private EditText numBigEdit;
    private EditText numCenterEdit;
    private EditText numSmallEdit;

    private EditText numBigGiftEdit;
    private EditText numCenterGiftEdit;
    private EditText numSmallGiftEdit;

    /**
     * Row containers kept as fields so initLayoutVisibility can hide them by sale mode.
     */
    private View layoutBig;
    private View layoutCenter;
    private View layoutSmall;
    private View layoutBigGift;
    private View layoutCenterGift;
    private View layoutSmallGift;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initNumberInputs must run first, because initLayoutVisibility calls requestFocus on
        // numBigEdit or numSmallEdit, which are only assigned there.
        View view = inflater.inflate(R.layout.fragment_available_period_return, container, false);
        initNumberInputs(view);
        initLayoutVisibility(view);
        return view;
    }

    private void initNumberInputs(View parent) {
        /********************************************** 输入数量 *****************************************************/
        //大包数量
        numBigEdit = (EditText) parent.findViewById(R.id.et_num_big);
        // Keeps the field valid while typing: cleared text becomes "0", other text is normalized
        // by radixPointCheck, and if the result exceeds the allowed maximum a toast is shown and
        // its last character is dropped, undoing the keystroke that overflowed it. The same rules
        // apply to the other five inputs below.
        numBigEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                if (StringUtils.isEmpty(text)) {
                    numBigEdit.setText("0");
                } else {
                    String radixPoint = FieldLengthLimit.radixPointCheck(text);
                    if (FieldLengthLimit.isGreaterThanMax(radixPoint)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        radixPoint = radixPoint.substring(0, radixPoint.length() - 1);
                    }
                    numBigEdit.setText(radixPoint);
                }
            }
        });
        // The listener is registered before the initial text is set, so the seeded value goes
        // through the same normalization as typed input.
        numBigEdit.setText(StringUtils.isNotEmpty(numBig) ? numBig : "0");

        //大包赠品数量
        numBigGiftEdit = (EditText) parent.findViewById(R.id.et_num_big_gift);
        // Gift quantity for the big unit; it uses the same watcher rules and the same "0" default
        // as the regular field.
        numBigGiftEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                if (StringUtils.isEmpty(text)) {
                    numBigGiftEdit.setText("0");
                } else {
                    String radixPoint = FieldLengthLimit.radixPointCheck(text);
                    if (FieldLengthLimit.isGreaterThanMax(radixPoint)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        radixPoint = radixPoint.substring(0, radixPoint.length() - 1);
                    }
                    numBigGiftEdit.setText(radixPoint);
                }
            }
        });
        numBigGiftEdit.setText(StringUtils.isNotEmpty(numBigGift) ? numBigGift : "0");
        //中包数量
        numCenterEdit = (EditText) parent.findViewById(R.id.et_num_center);
        // Center-unit quantity; it is hidden for the bulk and entire sale modes, but its text is
        // still read and passed on confirm.
        numCenterEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                if (StringUtils.isEmpty(text)) {
                    numCenterEdit.setText("0");
                } else {
                    String radixPoint = FieldLengthLimit.radixPointCheck(text);
                    if (FieldLengthLimit.isGreaterThanMax(radixPoint)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        radixPoint = radixPoint.substring(0, radixPoint.length() - 1);
                    }
                    numCenterEdit.setText(radixPoint);
                }
            }
        });
        numCenterEdit.setText(StringUtils.isNotEmpty(numCenter) ? numCenter : "0");

        //中包赠品数量
        numCenterGiftEdit = (EditText) parent.findViewById(R.id.et_num_center_gift);
        numCenterGiftEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                if (StringUtils.isEmpty(text)) {
                    numCenterGiftEdit.setText("0");
                } else {
                    String radixPoint = FieldLengthLimit.radixPointCheck(text);
                    if (FieldLengthLimit.isGreaterThanMax(radixPoint)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        radixPoint = radixPoint.substring(0, radixPoint.length() - 1);
                    }
                    numCenterGiftEdit.setText(radixPoint);
                }
            }
        });
        numCenterGiftEdit.setText(StringUtils.isNotEmpty(numCenterGift) ? numCenterGift : "0");

        //小包数量
        numSmallEdit = (EditText) parent.findViewById(R.id.et_num_small);
        // Small-unit quantity; this is the field left visible when no known sale mode is set.
        numSmallEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                if (StringUtils.isEmpty(text)) {
                    numSmallEdit.setText("0");
                } else {
                    String radixPoint = FieldLengthLimit.radixPointCheck(text);
                    if (FieldLengthLimit.isGreaterThanMax(radixPoint)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        radixPoint = radixPoint.substring(0, radixPoint.length() - 1);
                    }
                    numSmallEdit.setText(radixPoint);
                }
            }
        });
        numSmallEdit.setText(StringUtils.isNotEmpty(numSmall) ? numSmall : "0");

        //小包赠品数量
        numSmallGiftEdit = (EditText) parent.findViewById(R.id.et_num_small_gift);
        numSmallGiftEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                if (StringUtils.isEmpty(text)) {
                    numSmallGiftEdit.setText("0");
                } else {
                    String radixPoint = FieldLengthLimit.radixPointCheck(text);
                    if (FieldLengthLimit.isGreaterThanMax(radixPoint)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        radixPoint = radixPoint.substring(0, radixPoint.length() - 1);
                    }
                    numSmallGiftEdit.setText(radixPoint);
                }
            }
        });
        numSmallGiftEdit.setText(StringUtils.isNotEmpty(numSmallGift) ? numSmallGift : "0");



        /********************************************** 设置单位 *****************************************************/
        TextView txtUnitBig = (TextView) parent.findViewById(R.id.txt_unit_big);
        TextView txtUnitCenter = (TextView) parent.findViewById(R.id.txt_unit_center);
        TextView txtUnitSmall = (TextView) parent.findViewById(R.id.txt_unit_small);
        TextView txtUnitBigGift = (TextView) parent.findViewById(R.id.txt_unit_big_gift);
        TextView txtUnitCenterGift = (TextView) parent.findViewById(R.id.txt_unit_center_gift);
        TextView txtUnitSmallGift = (TextView) parent.findViewById(R.id.txt_unit_small_gift);

        // Each gift row reuses the sale unit of its regular row. A unit whose order line is null
        // or has an empty sale unit keeps the label from the layout, so with no order lines at all
        // no label changes.
        if (null != orderDtlBig || null != orderDtlCenter || null != orderDtlSmall) {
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
        }
    }

    /**
     * Wires the date and confirm clicks to onClick, chooses the initially focused input, and hides
     * unit rows according to saleMode.
     */
    private void initLayoutVisibility(View parent) {
        /********************************************** 时间选择 ****************************************************/
        setViewClickListener(R.id.iv_date_select, parent, this);
        /********************************************** 确认 ********************************************************/
        setViewClickListener(R.id.btn_confirm, parent, this);

        /********************************************控制层级的显现***************************************************/
        layoutBig = parent.findViewById(R.id.layout_big);
        layoutCenter = parent.findViewById(R.id.layout_center);
        layoutSmall = parent.findViewById(R.id.layout_small);

        layoutBigGift = parent.findViewById(R.id.layout_big_gift);
        layoutCenterGift = parent.findViewById(R.id.layout_center_gift);
        layoutSmallGift = parent.findViewById(R.id.layout_small_gift);

        // The user preference defaults to true when it is absent, so the big-unit field gets focus
        // unless the preference is explicitly false.
        if (SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_default_big_num_print", true)){
            numBigEdit.requestFocus();
        }else{
            numSmallEdit.requestFocus();
        }


            // threeUnitSales shows all six rows, bulkSales hides the center pair, and entireSales
            // hides the center and small pairs. Null or any other mode hides the big and center
            // pairs and leaves only small. Gone rows still contribute their text on confirm.
            if (saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)) {
            } else if (saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)) {
                layoutCenter.setVisibility(View.GONE);
                layoutCenterGift.setVisibility(View.GONE);
            } else if (saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)) {
                layoutCenter.setVisibility(View.GONE);
                layoutCenterGift.setVisibility(View.GONE);
                layoutSmall.setVisibility(View.GONE);
                layoutSmallGift.setVisibility(View.GONE);
            } else {
                layoutBig.setVisibility(View.GONE);
                layoutBigGift.setVisibility(View.GONE);
                layoutCenter.setVisibility(View.GONE);
                layoutCenterGift.setVisibility(View.GONE);
            }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.iv_date_select:
                ToastUtils.showLong("我要选择退货商品生产日期");
                break;
            case R.id.btn_confirm:
                // The raw texts are read only here, in the order big, center, small, then the
                // three gifts in the same order, which must match the Callback parameters.
                if(callback != null){
                    String strBdNum = numBigEdit.getText().toString();
                    String strMdNum = numCenterEdit.getText().toString();
                    String strSdNum = numSmallEdit.getText().toString();
                    String strBigGift = numBigGiftEdit.getText().toString();
                    String strCenterGift = numCenterGiftEdit.getText().toString();
                    String strSmallGift = numSmallGiftEdit.getText().toString();
                    callback.callback(strBdNum, strMdNum, strSdNum, strBigGift, strCenterGift, strSmallGift);
                    // The callback's boolean result is ignored, so the fragment is hidden whatever
                    // it returns.
                    hideFragment(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the six field texts exactly as displayed, each already forced to at least "0" by
     * the watchers.
     */
    public interface Callback{
        boolean callback(String strBdNum, String strMdNum, String strSdNum, String strBigGift, String strCenterGift, String strSmallGift);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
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
     * A null argument is ignored and keeps the earlier value. Otherwise the text goes through
     * omitZero and then has every '-' removed, so a negative quantity such as "-3" is shown as
     * "3".
     */
    public void setNumBigGift(String numBigGift) {
        if (numBigGift != null) {
            this.numBigGift = FieldLengthLimit.omitZero(numBigGift).replace("-", "");
        }
    }

    public void setNumSmallGift(String numSmallGift) {
        if (numSmallGift != null) {
            this.numSmallGift = FieldLengthLimit.omitZero(numSmallGift).replace("-", "");
        }
    }

    public void setNumCenterGift(String numCenterGift) {
        if (numCenterGift != null) {
            this.numCenterGift = FieldLengthLimit.omitZero(numCenterGift).replace("-", "");
        }
    }

    /**
     * Same normalization as the gift setters: null is skipped, and omitZero is applied before all
     * minus signs are removed.
     */
    public void setNumBig(String numBig) {
        if (numBig != null) {
            this.numBig = FieldLengthLimit.omitZero(numBig).replace("-", "");
        }
    }

    public void setNumCenter(String numCenter) {
        if (numCenter != null) {
            this.numCenter = FieldLengthLimit.omitZero(numCenter).replace("-", "");
        }
    }

    public void setNumSmall(String numSmall) {
        if (numSmall != null) {
            this.numSmall = FieldLengthLimit.omitZero(numSmall).replace("-", "");
        }
    }

    /**
     * Must be set before the view is created; changing it afterwards does not re-run the row
     * hiding.
     */
    public void setMSaleMode(Goods.SaleMode saleMode) {
        this.saleMode = saleMode;
    }

    public void setOrderDtlBig(OrderDtlVo orderDtlBig) {
        this.orderDtlBig = orderDtlBig;
    }

    public void setOrderDtlSmall(OrderDtlVo orderDtlSmall) {
        this.orderDtlSmall = orderDtlSmall;
    }

    public void setOrderDtlCenter(OrderDtlVo orderDtlCenter) {
        this.orderDtlCenter = orderDtlCenter;
    }

}
