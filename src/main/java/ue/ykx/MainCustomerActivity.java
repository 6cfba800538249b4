/*
 * Hosts the main screen's four tabs, each backed by a fragment shown in one shared content
 * container, and runs the printing flow that follows a child activity's result. onCreate registers
 * the order receiver and builds the tabs, the add button and the fragments, with the order
 * fragment shown first. A tab click calls selectTab to set title, colors and icons, then
 * switchFragment to hide the current fragment and add or show the target. A returned order is kept
 * in the order, orderDtls and billings fields; after a Bluetooth device is picked and connected,
 * the kept order is printed.
 */
package ue.ykx;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.CustomerFragment;
import ue.ykx.me.MeFragment;
import ue.ykx.me.SyncBusinessDataActivity;
import ue.ykx.order.OrderFragment;
import ue.ykx.order.dao.Billing;
import ue.ykx.other.OtherFragment;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.UserManager;

/**
 * 描述：主界面
 */
public class MainCustomerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fragment currently shown in the content container; switchFragment compares against it to
     * skip a repeated switch and hides it before showing another.
     */
    private Fragment currentFragment;

    private TextView tvSync;
    private TextView tvOther;
    private TextView tvMe;
    private TextView tvWantGoods;
    private TextView tvReportCustomer;
    private ImageView ivAdd;

    private FragmentManager fragmentManager;
    private OrderFragment mOrderFragment;
    private CustomerFragment customerFragment;
    private OtherFragment otherFragment;
    private MeFragment meFragment;

    /**
     * order, orderDtls and billings are set in the default branch of onActivityResult and read
     * later in the printer connection callback, so they must hold their values between those two
     * results.
     */
    private OrderVo order;
    private List<OrderDtlVo> orderDtls;
    private List<Billing> billings;
    /**
     * Set to this activity in onCreate, giving other code a static handle on the running instance.
     */
    public static Activity INSTANCE = null;

    /**
     * Passes finished orders to the order fragment: a single order and a list of orders come under
     * different actions, both in the "serializable" extra. Both branches act only while the
     * customer fragment is visible.
     */
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ue.ykx.broadcast.order.finish".equals(intent.getAction())
                    && customerFragment.isVisible()) {
                OrderVo order = (OrderVo) intent.getSerializableExtra("serializable");
                if (order != null) {
                    mOrderFragment.setNewOrder(order);
                }
            } else if ("ue.ykx.broadcast.order.mix.finish".equals(intent.getAction())
                    && customerFragment.isVisible()) {
                // A null or empty list is ignored, so the order fragment only ever receives a list
                // with at least one order.
                List<OrderVo> orders = (List<OrderVo>) intent.getSerializableExtra(
                        "serializable");
                if (orders != null && orders.size() > 0) {
                    mOrderFragment.setNewOrder(orders);
                }
            }
        }
    };

    /**
     * Hides the current fragment, then adds the target the first time or shows it again later.
     * Each fragment is tagged with its class name so findFragmentByTag can tell which case
     * applies. A null target or the current fragment returns before any transaction is begun. The
     * show broadcast goes out only for a fragment already added, so a first add sends none.
     */
    private void switchFragment(Fragment fragment) {
        if (fragment == null || fragment.equals(currentFragment)) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
            BroadcastManager.sendHideFragmentBroadcast(currentFragment);
        }

        if (fragmentManager.findFragmentByTag(fragment.getClass().getName()) == null) {
            transaction.add(R.id.layout_content, fragment, fragment.getClass().getName());
        } else {
            transaction.show(fragment);
            BroadcastManager.sendShowFragmentBroadcast(fragment);
        }

        // currentFragment is updated before the commit. commitAllowingStateLoss lets the switch go
        // through even after state was saved, though it may then be lost if the activity is
        // restored.
        currentFragment = fragment;
        transaction.commitAllowingStateLoss();
    }

    /**
     * Resets all four tabs to gray text and off icons, then highlights the given tab and sets the
     * title, its on icon and which buttons appear: sync only on the goods tab, add only on the
     * report and goods tabs. Any exception is printed and swallowed, which can leave the tabs
     * partly updated.
     */
    private void selectTab(TextView textView) {
        try {
            Resources res = getResources();
            tvReportCustomer.setTextColor(res.getColor(R.color.gray_text));
            tvWantGoods.setTextColor(res.getColor(R.color.gray_text));
            tvOther.setTextColor(res.getColor(R.color.gray_text));
            tvMe.setTextColor(res.getColor(R.color.gray_text));

            tvReportCustomer.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_report_off, 0, 0);
            tvWantGoods.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_order_off, 0, 0);
            tvOther.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_other_off, 0, 0);
            tvMe.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_me_off, 0, 0);

            textView.setTextColor(getResources().getColor(R.color.main_color));
            tvSync.setVisibility(View.GONE);

            switch (textView.getId()) {
                case R.id.tv_report_customer:
                    setTitleVisibility(View.VISIBLE);
                    setTitle(R.string.common_report);
                    tvReportCustomer.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_report_on, 0, 0);
                    ivAdd.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_want_goods:
                    setTitleVisibility(View.VISIBLE);
                    tvSync.setVisibility(View.VISIBLE);
                    setTitle(R.string.common_want_goods);
                    tvWantGoods.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_order_on, 0, 0);
                    ivAdd.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_other:
                    setTitleVisibility(View.VISIBLE);
                    setTitle(R.string.common_more);
                    tvOther.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_other_on, 0, 0);
                    ivAdd.setVisibility(View.GONE);
                    break;
                case R.id.tv_me:
                    setTitleVisibility(View.VISIBLE);
                    setTitle(R.string.common_me);
                    tvMe.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_me_on, 0, 0);
                    ivAdd.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 描述：初始化广播
     */
    private void initBroadcast() {
        // Registers orderReceiver for three actions; onDestroy unregisters it, pairing the two
        // over the activity's lifetime.
        BroadcastManager.registerReceiver(orderReceiver, "ue.ykx.broadcast.order.finish",
                "ue.ykx.broadcast.switch.all.customer", "ue.ykx.broadcast.order.mix.finish");
    }

    /**
     * Order matters: the tab views and ivAdd must be found before initFragments, because it calls
     * selectTab, which sets their colors and visibility.
     */
    private void initView() {
        initTabs();
        initAddButton();
        initFragments();
    }

    private void initTabs() {
        tvSync = (TextView) findViewById(R.id.tv_sync);
        tvSync.setOnClickListener(this);

        tvWantGoods = (TextView) findViewById(R.id.tv_want_goods);
        tvWantGoods.setOnClickListener(this);

        tvReportCustomer = (TextView) findViewById(R.id.tv_report_customer);
        tvReportCustomer.setOnClickListener(this);

        tvOther = (TextView) findViewById(R.id.tv_other);
        tvOther.setOnClickListener(this);

        tvMe = (TextView) findViewById(R.id.tv_me);
        tvMe.setOnClickListener(this);
    }

    private void initAddButton() {
        ivAdd = (ImageView) findViewById(R.id.iv_add);
        ivAdd.setVisibility(View.VISIBLE);
        ivAdd.setOnClickListener(this);
    }

    /**
     * Gets the four fragments through getFragment and, in one transaction, passes the other three
     * to removeFragment and replaces the content container with the order fragment. The order
     * fragment is tagged by its class name, matching the tag lookup in switchFragment.
     */
    private void initFragments() {
        fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        mOrderFragment = (OrderFragment) getFragment(OrderFragment.class);
        customerFragment = (CustomerFragment) getFragment(CustomerFragment.class);
        otherFragment = (OtherFragment) getFragment(OtherFragment.class);
        meFragment = (MeFragment) getFragment(MeFragment.class);

        removeFragment(transaction, customerFragment);
        removeFragment(transaction, otherFragment);
        removeFragment(transaction, meFragment);
        transaction.replace(R.id.layout_content, mOrderFragment, mOrderFragment.getClass().getName());
        // With currentFragment set here, a first tap on the goods tab returns early in
        // switchFragment.
        currentFragment = mOrderFragment;

        selectTab(tvWantGoods);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PrintManager.REQUEST_CONNECT_DEVICE:
                if (resultCode == RESULT_OK && data != null) {
                    String address = data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    showLoading(R.string.connecting_device);

                    // The callback prints from the kept fields. If orderDtls is null or empty, the
                    // details are first rebuilt from billings through OrderUtils. Customer details
                    // load only when order is non-null. Loading is dismissed whether the
                    // connection worked or not.
                    PrintManager.connect(address, new PrintManager.PrintCallback() {

                        @Override
                        public void callback(boolean isSuccess) {
                            if (isSuccess) {
                                if (CollectionUtils.isNotEmpty(orderDtls)) {
                                    if (order != null) {
                                        PrintManager.loadCustomerDetails(order.getCustomer());
                                    }
                                    PrintManager.printOrder(order, orderDtls);
                                } else {
                                    orderDtls = OrderUtils.getBillingParameter(billings);
                                    if (order != null) {
                                        PrintManager.loadCustomerDetails(order.getCustomer());
                                    }
                                    PrintManager.printOrder(order, orderDtls);
                                }
                            }

                            dismissLoading();
                        }
                    });
                }
                break;

            case PrintManager.REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                } else {
                    ToastUtils.showShort(R.string.bluetooth_open_failed);
                }
                break;

            default:
                // Reads is_print, the order and its details from the result, and takes the
                // billings list from the application, clearing it there so each list is used once.
                // Printing starts only when is_print is true, order is non-null and the details or
                // the billings are non-empty. For example, is_print true with empty details but
                // two billings still goes ahead.
                if (resultCode == RESULT_OK && data != null) {
                    boolean isPrint = data.getBooleanExtra("is_print", false);
                    order = (OrderVo) data.getSerializableExtra("serializable");
                    orderDtls = (List<OrderDtlVo>) data.getSerializableExtra("order_dtls");
                    YkxApplication application = (YkxApplication) getApplication();
                    billings = application.getBillingsList();
                    application.setBillingsList(null);
                    if (isPrint && order != null && (CollectionUtils.isNotEmpty(orderDtls) || CollectionUtils.isNotEmpty(billings))) {
                        mOrderFragment.setNewOrder(order);
                        // setNewOrder is called in every case, but the result is passed on to the
                        // order fragment only while it is visible.
                        if (mOrderFragment.isVisible()) {
                            mOrderFragment.onActivityResult(requestCode, resultCode, data);
                        }
                        // The device list's result comes back into this method under
                        // REQUEST_CONNECT_DEVICE, which connects and prints.
                        startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackKey() {
        // moveTaskToBack(false) moves the task back only when this activity is the root of its
        // task. In that case the app keeps running and the exit flag is cleared; otherwise the
        // base back handling runs.
        if (moveTaskToBack(false)) {
            UserManager.setIsExit(false);
        } else {
            super.onBackKey();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sync:
                startActivity(SyncBusinessDataActivity.class);
                break;
            case R.id.tv_want_goods:
                selectTab(tvWantGoods);
                switchFragment(mOrderFragment);
                break;
            case R.id.tv_report_customer:
                selectTab(tvReportCustomer);
                switchFragment(customerFragment);
                break;
            case R.id.tv_other:
                selectTab(tvOther);
                switchFragment(otherFragment);
                break;
            case R.id.tv_me:
                selectTab(tvMe);
                switchFragment(meFragment);
                break;
            // The add button is shared: it goes to the customer fragment while that is visible,
            // otherwise to the order fragment.
            case R.id.iv_add:
                if (customerFragment.isVisible()) {
                    customerFragment.onClick(v);
                } else {
                    mOrderFragment.onClick(v);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_customer);
        INSTANCE = this;

        initBroadcast();
        initView();

        //检测版本更新
        check4Update(this, false);
        FieldLengthLimit.loadUnitPriceScale(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastManager.unregisterReceiver(orderReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the order fragment holds a new order or a new list of orders, coming back to this
        // screen jumps to the goods tab so it is seen.
        if ((mOrderFragment.getNewOrder() != null || mOrderFragment.getNewOrders() != null)) {
            selectTab(tvWantGoods);
            switchFragment(mOrderFragment);
        }
    }
}
