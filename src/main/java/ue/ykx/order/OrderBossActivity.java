/*
 * Hosts an order screen that swaps a customer fragment and an order fragment inside one content
 * container, picking the starting fragment and title from the "type" intent extra (65 means order
 * mode, anything else billing mode). onCreate reads that type, registers a broadcast receiver and
 * an EventBus subscriber, then builds views and fragments; onDestroy undoes both registrations.
 * Finished-order broadcasts and onResume pass new orders to the order fragment and bring it to the
 * front. Activity results drive a print flow: a result flagged "is_print" opens Bluetooth device
 * selection, and the chosen device is connected and the stored order printed.
 */
package ue.ykx.order;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.CustomerFragment;
import ue.ykx.order.dao.Billing;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.ConfirmPopWindow;
import ue.ykx.util.EventOrder;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;

public class OrderBossActivity extends BaseActivity implements View.OnClickListener {

    private FragmentManager fragmentManager;

    private CustomerFragment customerFragment;

    private OrderFragment mOrderFragment;

    private Fragment currentFragment;

    private boolean initialized = false;

    /**
     * Public and static, so it holds the view of whichever instance ran initView last; onClick
     * changes its arrow icon when the selector popup opens.
     */
    public static TextView vice_title_selector;

    private LinearLayout titleSelectorLayout;

    private TextView viceTitle;

    /**
     * Set from the intent in onCreate, defaulting to -1, which takes the billing branches in
     * initView and initFragments.
     */
    private int orderType;

    /**
     * orderDtls, order and billings are filled by the default branch of onActivityResult and read
     * later by the print callback after a device connects.
     */
    private List<OrderDtlVo> orderDtls;

    private OrderVo order;

    private List<Billing> billings;

    private String mName = null;

    public Boolean isOrder = false;


    /**
     * Hides the current fragment, then adds the target if no fragment carries its class-name tag,
     * or shows it otherwise. Only an already present fragment gets the show broadcast; a newly
     * added one does not. Calling with null or the current fragment does nothing.
     */
    private void showFragment(Fragment fragment) {
        if (fragment == null || fragment.equals(currentFragment)) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
            // 发送广播通知更新数据
            BroadcastManager.sendHideFragmentBroadcast(currentFragment);
        }

        if (fragmentManager.findFragmentByTag(fragment.getClass().getName()) == null) {
            transaction.add(R.id.layout_content, fragment, fragment.getClass().getName());
        } else {
            transaction.show(fragment);
            // 发送广播通知更新数据
            BroadcastManager.sendShowFragmentBroadcast(fragment);
        }
        currentFragment = fragment;

        // commitAllowingStateLoss lets this run even after state was saved, such as when called
        // from onResume, at the cost of the change possibly not being restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Reacts only while the customer fragment is visible: the finish action carries one OrderVo
     * and the mix finish action a list, both under the "serializable" extra, and either is handed
     * to the order fragment.
     */
    private BroadcastReceiver orderFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ue.ykx.broadcast.order.finish".equals(intent.getAction()) && customerFragment.isVisible()) {
                OrderVo newOrder = (OrderVo) intent.getSerializableExtra("serializable");
                if (newOrder != null) {// 订单提交成功后则设置为新订单
                    mOrderFragment.setNewOrder(newOrder);
                }
            }
            else if("ue.ykx.broadcast.order.mix.finish".equals(intent.getAction()) && customerFragment.isVisible()){
            	List<OrderVo> mixNewOrders = (List<OrderVo>) intent.getSerializableExtra("serializable");
            	if(mixNewOrders != null && mixNewOrders.size() > 0){
            		mOrderFragment.setNewOrder(mixNewOrders);
            	}
            }
        }
    };

    private void initBroadcast() {
        BroadcastManager.registerReceiver(orderFinishReceiver, "ue.ykx.broadcast.order.finish", "ue.ykx.broadcast.order.mix.finish");
    }

    private void initView() {
        titleSelectorLayout = (LinearLayout) findViewById(R.id.ll_title_selector);
        vice_title_selector = (TextView) findViewById(R.id.vice_title_selector);
        viceTitle = (TextView) findViewById(R.id.vice_title);
        findViewById(R.id.ll_vice_title).setVisibility(View.VISIBLE);

        // Order mode keeps the add and sync buttons; billing mode hides them, so their clicks only
        // arrive in order mode or after onResume shows them again.
        if (orderType == 65) {
            isOrder = true;
            setTitle(R.string.order);
        } else {
            isOrder = false;
            findViewById(R.id.iv_add).setVisibility(View.GONE);
            findViewById(R.id.tv_sync).setVisibility(View.GONE);
            setTitle(R.string.billing);
        }

        // Network availability picks the online or offline label and preselects item 0 or 1 in the
        // selector popup.
        if (NetworkUtils.isAvailable(this)) {
            viceTitle.setText("在线");
            new ConfirmPopWindow(this).itemSelected(0);
        } else {
            viceTitle.setText("离线");
            new ConfirmPopWindow(this).itemSelected(1);
        }

        //缓存当前是否为订单模式
        SharedPreferencesUtils.putBoolean(this, "id", "type",
                isOrder);

        // The fragments are built after the mode flag is stored, and click listeners last, since
        // onClick routes to those fragments.
        showBackKey();
        initFragments();
        initClick();
    }

    // 初始化界面Fragment
    private void initFragments() {
        fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        customerFragment = getFragment(CustomerFragment.class);
        mOrderFragment = getFragment(OrderFragment.class);

        // Both fragments go through removeFragment in the same transaction before replace puts in
        // only the one for the current mode, tagged by class name so showFragment's tag lookup
        // finds it later.
        removeFragment(transaction, customerFragment);
        removeFragment(transaction, mOrderFragment);

        if (orderType == 65) {
            transaction.replace(R.id.layout_content, mOrderFragment, mOrderFragment.getClass().getName());
            currentFragment = mOrderFragment;
        } else {
            transaction.replace(R.id.layout_content, customerFragment, customerFragment.getClass().getName());
            currentFragment = customerFragment;
        }

        transaction.commitAllowingStateLoss();
    }

    public void initClick() {
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.tv_sync, this);
        setViewClickListener(R.id.ll_title_selector, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_ENABLE_BT success opens the device list; REQUEST_CONNECT_DEVICE connects to the
        // picked address; any other request code with RESULT_OK and data is treated as a finished
        // order that may need printing.
        switch (requestCode) {
            case PrintManager.REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                } else {
                    ToastUtils.showShort(R.string.bluetooth_open_failed);
                }
                break;
            case PrintManager.REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    Bundle bundle = data.getExtras();
                    String address = bundle.getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);

                    showLoading(R.string.connecting_device);

                    PrintManager.connect(address, new PrintManager.PrintCallback() {
                        @Override
                        public void callback(boolean success) {
                            if (success) {
                                // When no order details arrived, they are rebuilt from the
                                // billings list taken in the default branch; customer details are
                                // loaded only when an order exists.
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
                            // Loading is dismissed whether or not the connection succeeded, so a
                            // failed connect just ends the spinner.
                            dismissLoading();
                        }
                    });
                }
                break;
            default:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final boolean isPrint = data.getBooleanExtra("is_print", false);
                    order = (OrderVo) data.getSerializableExtra("serializable");
                    orderDtls = (List<OrderDtlVo>) data.getSerializableExtra("order_dtls");
                    //接受值报存的对象
                    YkxApplication app = (YkxApplication) getApplication();
                    // The billings list is passed through the application object and cleared right
                    // after reading, so a later result cannot pick up stale billings.
                    billings = app.getBillingsList();
                    //用一次清楚一次
                    app.setBillingsList(null);

                    // Printing starts only when "is_print" is set, an order exists, and either
                    // details or billings are non-empty; the order is also made the fragment's new
                    // order and the result forwarded if that fragment is visible.
                    if (isPrint && order != null && (CollectionUtils.isNotEmpty(orderDtls) || CollectionUtils.isNotEmpty(billings))) {
                        mOrderFragment.setNewOrder(order);
                        if (mOrderFragment.isVisible()) {
                            mOrderFragment.onActivityResult(requestCode, resultCode, data);
                        }
                        startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        // The add button goes to whichever fragment is visible, sync always to the order fragment,
        // and the title selector turns its arrow upward and opens the popup below the selector
        // layout.
        switch (v.getId()) {
            case R.id.iv_add:
                if (customerFragment.isVisible()) {
                    customerFragment.onClick(v);
                } else {
                    mOrderFragment.onClick(v);
                }
                break;
            case R.id.tv_sync:
                mOrderFragment.onClick(v);
                break;
            case R.id.ll_title_selector:
                vice_title_selector.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.mipmap.green_arrows_top, 0);
                new ConfirmPopWindow(this).showAtBottom(titleSelectorLayout);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_boss);

        orderType = getIntent().getIntExtra("type", -1);

        // Both registrations come before initView, and orderType is read first because initView
        // and initFragments branch on it.
        initBroadcast();
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BroadcastManager.unregisterReceiver(orderFinishReceiver);

        //注销Eventbus事件对象
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; the view is looked up again each time, and a null or empty name
     * leaves the subtitle unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventOrder(EventOrder eventOrder) {
        viceTitle = (TextView) findViewById(R.id.vice_title);
        if (eventOrder.getName() != null && !eventOrder.getName().isEmpty()) {
            mName = eventOrder.getName();
            viceTitle.setText(mName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //存在新订单时切换到订单页
        if (mOrderFragment.getNewOrder() != null || mOrderFragment.getNewOrders() != null) {
            setTitle(R.string.order);
            findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_sync).setVisibility(View.VISIBLE);
            showFragment(mOrderFragment);
        }
    }

}
