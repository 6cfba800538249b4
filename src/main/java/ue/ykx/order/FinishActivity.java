/*
 * Shows an order's total and remark plus print and signature checkboxes, whose starting state
 * comes from the "user" shared preferences. Finish writes the trimmed remark and the adjusted
 * receipt into the order, saves both checkbox states for next time, and returns the order, both
 * flags and the location extra as the result. Cancel just closes without setting a result.
 */
package ue.ykx.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;

/**
 * 单张订单的完成界面：确认金额、填写备注、选择打印或签名后把订单交回开单界面（请求码61）
 */
public class FinishActivity extends BaseActivity implements View.OnClickListener {

    private OrderVo order;
    private EditText remarkEdit;
    private CheckBox printCheckBox;
    private CheckBox signatureCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        setTitle(R.string.order_finish);
        showBackKey();

        // The order extra is required, since every later step reads it.
        order = (OrderVo) getIntent().getSerializableExtra("order");

        ((TextView) findViewById(R.id.txt_total)).setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));
        remarkEdit = (EditText) findViewById(R.id.et_remarks);
        remarkEdit.setText(ObjectUtils.toString(order.getRemark()));
        printCheckBox = (CheckBox) findViewById(R.id.cb_finish_print);
        // Both boxes start from the last saved choice and default to unticked.
        printCheckBox.setChecked(SharedPreferencesUtils.getBoolean(this, "user", "is_print", false));
        signatureCheckBox = (CheckBox) findViewById(R.id.cb_finish_signature);
        signatureCheckBox.setChecked(SharedPreferencesUtils.getBoolean(this, "user", "is_signature", false));

        setViewClickListener(R.id.btn_finish, this);
        setViewClickListener(R.id.btn_cancel, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                order.setRemark(remarkEdit.getText().toString().trim());
                // This screen has no receipt box: as the other finish screen does with its box
                // unticked, a new bill is handed back with nothing received; a bill that carried a
                // receipt (an amended one) keeps it whole, as with the box ticked. The save reads it.
                order.setReceiptMoney(NumberUtils.isNotZero(order.getReceiptMoney()) ? order.getReceivableMoney() : BigDecimal.ZERO);
                // Saved before returning so the next finish screen opens with the same choices.
                SharedPreferencesUtils.putBoolean(this, "user", "is_print", printCheckBox.isChecked());
                SharedPreferencesUtils.putBoolean(this, "user", "is_signature", signatureCheckBox.isChecked());
                Intent intent = new Intent();
                intent.putExtra("order", order);
                intent.putExtra("is_print", printCheckBox.isChecked());
                intent.putExtra("is_signature", signatureCheckBox.isChecked());
                // The billing screen takes the bill's location back from this extra.
                intent.putExtra("location_key", getIntent().getSerializableExtra("mapLocation"));
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_cancel:
                // No result is set, so the caller sees the default cancelled result code.
                finish();
                break;
        }
    }
}
