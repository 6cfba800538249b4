/*
 * A dialog-sized activity where the user picks exactly two of four display options for ordinary
 * customers and two for truck-sale customers. The choices arrive as intent extras under
 * "car_sales_customer" and "ordinary_customer". Each holds localized option labels, and
 * toggleSelection changes these lists in place as the user taps. On finish the same lists go back
 * under the same keys with RESULT_OK. In onCreate the views are looked up before initData, because
 * initCheckedState marks the found views as checked. The two drawables built there are shared by
 * every option view.
 */
package ue.ykx.selector;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.entity.EnterpriseUserSetting;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

public class BillingNumTipsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Labels from getString, matched by string equality, so a stored label in a different language
     * matches no option view.
     */
    private ArrayList<String> carSalesCustomers;
    private ArrayList<String> ordinaryCustomers;

    private TextView ordinaryPreviousSaleView;
    private TextView carPreviousSaleView;
    private TextView ordinaryPreviousQtyView;
    private TextView carPreviousQtyView;
    private TextView ordinaryThisOrderStockView;
    private TextView carThisOrderStockView;
    private TextView ordinaryThisQtyView;
    private TextView carThisCarView;

    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    /**
     * Tapping a selected label removes it and shows the unchecked icon. An unselected label is
     * added only while the list has fewer than two entries, so taps never grow a list past two.
     * Example: with [previous_sale, previous_qty], tapping this_order_stock shows the toast and
     * changes nothing, while tapping previous_sale leaves one entry. A code other than the two
     * handled does nothing.
     */
    private void toggleSelection(TextView textView, String input, EnterpriseUserSetting.Code code) {
        if (code == EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale) {
            if (ordinaryCustomers.contains(input)) {
                ordinaryCustomers.remove(input);
                // Only the left icon is set and the other three sides are cleared; it shows only
                // because initCheckedState gave the drawable bounds.
                textView.setCompoundDrawables(uncheckedDrawable, null, null, null);
            } else if (ordinaryCustomers.size() < 2) {
                ordinaryCustomers.add(input);
                textView.setCompoundDrawables(checkedDrawable, null, null, null);
            } else {
                ToastUtils.showLong(R.string.only_select_two);
            }

        } else if (code == EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale) {
            if (carSalesCustomers.contains(input)) {
                carSalesCustomers.remove(input);
                textView.setCompoundDrawables(uncheckedDrawable, null, null, null);
            } else if (carSalesCustomers.size() < 2) {
                carSalesCustomers.add(input);
                textView.setCompoundDrawables(checkedDrawable, null, null, null);
            } else {
                ToastUtils.showLong(R.string.only_select_two);
            }
        }
    }

    private void initClick() {
        setViewClickListener(R.id.tv_ordinary_customer_previous_sale, this);
        setViewClickListener(R.id.tv_ordinary_customer_previous_qty, this);
        setViewClickListener(R.id.tv_ordinary_customer_this_order_stock, this);
        setViewClickListener(R.id.tv_ordinary_customer_this_qty, this);
        setViewClickListener(R.id.tv_car_sales_customer_previous_sale, this);
        setViewClickListener(R.id.tv_car_sales_customer_previous_qty, this);
        setViewClickListener(R.id.tv_car_sales_customer_this_order_stock, this);
        setViewClickListener(R.id.tv_car_sales_customer_this_car, this);
        setViewClickListener(R.id.iv_finish_white, this);
    }

    /**
     * getStringArrayListExtra returns null when an extra is missing; the CollectionUtils checks in
     * initCheckedState and on finish allow for that.
     */
    private void initData() {
        Intent intent = getIntent();
        setTitle(R.string.title_setting_billing_num_tips);
        carSalesCustomers = intent.getStringArrayListExtra("car_sales_customer");
        ordinaryCustomers = intent.getStringArrayListExtra("ordinary_customer");
        // Runs after initViews in onCreate, so the TextView fields it marks are already set.
        initCheckedState();
    }

    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // The width is 90% of the screen, for example 1080 px gives 972 px; the height is left as
        // the window had it.
        int width = (int) (ScreenInfo.WIDTH * 0.9);
        p.width = width;
        window.setAttributes(p);
        window.setGravity(Gravity.CENTER);
    }

    private void initViews() {
        // This icon is the confirm button handled in onClick.
        findViewById(R.id.iv_finish_white).setVisibility(View.VISIBLE);
        ordinaryPreviousSaleView = (TextView) findViewById(R.id.tv_ordinary_customer_previous_sale);
        ordinaryPreviousQtyView = (TextView) findViewById(R.id.tv_ordinary_customer_previous_qty);
        ordinaryThisOrderStockView = (TextView) findViewById(R.id.tv_ordinary_customer_this_order_stock);
        ordinaryThisQtyView = (TextView) findViewById(R.id.tv_ordinary_customer_this_qty);
        carPreviousSaleView = (TextView) findViewById(R.id.tv_car_sales_customer_previous_sale);
        carPreviousQtyView = (TextView) findViewById(R.id.tv_car_sales_customer_previous_qty);
        carThisOrderStockView = (TextView) findViewById(R.id.tv_car_sales_customer_this_order_stock);
        carThisCarView = (TextView) findViewById(R.id.tv_car_sales_customer_this_car);
    }

    private void initCheckedState() {
        checkedDrawable = getResources().getDrawable(R.mipmap.square_checkbox_checked);
        // 这一步必须要做,否则不会显示.
        checkedDrawable.setBounds(0, 0, checkedDrawable.getMinimumWidth(), checkedDrawable.getMinimumHeight());
        uncheckedDrawable = getResources().getDrawable(R.mipmap.square_checkbox_unchecked);
        // 这一步必须要做,否则不会显示.
        uncheckedDrawable.setBounds(0, 0, uncheckedDrawable.getMinimumWidth(), uncheckedDrawable.getMinimumHeight());

        // Each stored label checks its matching view, and unknown labels are ignored. Views not in
        // the list keep the icon the layout gives them, because no unchecked icon is set here.
        if (CollectionUtils.isNotEmpty(carSalesCustomers)) {
            int size = carSalesCustomers.size();
            for (int i = 0; i < size; i++) {
                if (carSalesCustomers.get(i).equals(getString(R.string.previous_sale))) {
                    carPreviousSaleView.setCompoundDrawables(checkedDrawable, null, null, null);
                } else if (carSalesCustomers.get(i).equals(getString(R.string.previous_qty))) {
                    carPreviousQtyView.setCompoundDrawables(checkedDrawable, null, null, null);
                } else if (carSalesCustomers.get(i).equals(getString(R.string.this_order_stock))) {
                    carThisOrderStockView.setCompoundDrawables(checkedDrawable, null, null, null);
                } else if (carSalesCustomers.get(i).equals(getString(R.string.this_car))) {
                    carThisCarView.setCompoundDrawables(checkedDrawable, null, null, null);
                }
            }
        }
        if (CollectionUtils.isNotEmpty(ordinaryCustomers)) {
            int size = ordinaryCustomers.size();
            for (int i = 0; i < size; i++) {
                if (ordinaryCustomers.get(i).equals(getString(R.string.previous_sale))) {
                    ordinaryPreviousSaleView.setCompoundDrawables(checkedDrawable, null, null, null);
                } else if (ordinaryCustomers.get(i).equals(getString(R.string.previous_qty))) {
                    ordinaryPreviousQtyView.setCompoundDrawables(checkedDrawable, null, null, null);
                } else if (ordinaryCustomers.get(i).equals(getString(R.string.this_order_stock))) {
                    ordinaryThisOrderStockView.setCompoundDrawables(checkedDrawable, null, null, null);
                } else if (ordinaryCustomers.get(i).equals(getString(R.string.this_qty))) {
                    ordinaryThisQtyView.setCompoundDrawables(checkedDrawable, null, null, null);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Local aliases that tell toggleSelection which list a tap belongs to.
        EnterpriseUserSetting.Code ordinaryCustomerType = EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale;
        EnterpriseUserSetting.Code carSalesCustomerType = EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale;

        switch (v.getId()) {
            case R.id.tv_ordinary_customer_this_order_stock:
                toggleSelection(ordinaryThisOrderStockView, getString(R.string.this_order_stock), ordinaryCustomerType);
                break;
            case R.id.tv_ordinary_customer_previous_sale:
                toggleSelection(ordinaryPreviousSaleView, getString(R.string.previous_sale), ordinaryCustomerType);
                break;
            case R.id.tv_ordinary_customer_previous_qty:
                toggleSelection(ordinaryPreviousQtyView, getString(R.string.previous_qty), ordinaryCustomerType);
                break;
            case R.id.tv_ordinary_customer_this_qty:
                toggleSelection(ordinaryThisQtyView, getString(R.string.this_qty), ordinaryCustomerType);
                break;
            case R.id.tv_car_sales_customer_this_order_stock:
                toggleSelection(carThisOrderStockView, getString(R.string.this_order_stock), carSalesCustomerType);
                break;
            case R.id.tv_car_sales_customer_previous_sale:
                toggleSelection(carPreviousSaleView, getString(R.string.previous_sale), carSalesCustomerType);
                break;
            case R.id.tv_car_sales_customer_previous_qty:
                toggleSelection(carPreviousQtyView, getString(R.string.previous_qty), carSalesCustomerType);
                break;
            case R.id.tv_car_sales_customer_this_car:
                toggleSelection(carThisCarView, getString(R.string.this_car), carSalesCustomerType);
                break;
            case R.id.iv_finish_white:
                // Both lists must hold exactly two labels. Example: two ordinary and one truck
                // label shows the toast, and break keeps the activity open.
                if (CollectionUtils.isEmpty(ordinaryCustomers) || ordinaryCustomers.size() != 2 || CollectionUtils.isEmpty(carSalesCustomers) || carSalesCustomers.size() != 2) {
                    ToastUtils.showLong(R.string.need_select_two);
                    break;
                }
                Intent intent = new Intent();
                // Returned under the input keys, so the caller can read the lists back and pass
                // them in again unchanged.
                intent.putStringArrayListExtra("car_sales_customer", carSalesCustomers);
                intent.putStringArrayListExtra("ordinary_customer", ordinaryCustomers);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so it takes effect before BaseActivity's own onCreate
        // runs.
        clearInitFlag();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_num_tips_selector);
        // Runs after setContentView, once the window holds its content.
        initWindow();
        initViews();
        initClick();
        initData();
    }
}
