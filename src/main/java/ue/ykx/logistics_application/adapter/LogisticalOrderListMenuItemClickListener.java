/*
 * Handles taps on the logistics order list's swipe-menu buttons; the button index picks the
 * action, and the row's OrderVo is taken from the shared adapter by position. In temporary mode,
 * index 0 deletes the order through the host. Otherwise index 0 opens receipts: directly for users
 * holding mgmtApp authorization, and for everyone else only after a sign-in check made through two
 * nested asynchronous callbacks. Index 1 offers voiding for pushed orders whose operator is the
 * current user, and a dialog is shown before loadOverAccountInfo is called. The host supplies a
 * Callback for deleting, checking accounts and starting activities.
 */
package ue.ykx.logistics_application.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.SignInAndSignOutUtils;
import ue.ykx.util.ToastUtils;

public class LogisticalOrderListMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {

    private Context mContext;

    /**
     * The same adapter that renders the list. Its isTemporary field decides the meaning of index
     * 0, so both objects must be built around one adapter instance.
     */
    private LogisticalOrderFragmentListViewAdapter adapter;

    private Callback callback;

    /**
     * Implemented by the host screen, which performs the actual delete, account check and activity
     * launch.
     */
    public interface Callback {
        void loadOverAccountInfo(OrderVo orderVo, int position);

        void deleteOrder(String orderId, int position);

        void startActivityForResult(Class<ReceiptsActivity> cls, Bundle bundle, int requestCode);
    }

    public LogisticalOrderListMenuItemClickListener(LogisticalOrderFragmentListViewAdapter adapter, Context mContext, Callback callback) {
        this.adapter = adapter;
        this.mContext = mContext;
        this.callback = callback;
    }

    /**
     * Does nothing for a null item or a non-receivable order, so such taps give no feedback. The
     * request code equals the receipt type Common.ORDER_RECEIPTS, and the host can match the
     * result with it.
     */
    private void startReceiptsForOrder(OrderVo item) {
        if (item != null && item.isReceivable()) {
            Bundle b = new Bundle();
            b.putInt("receipt_type", Common.ORDER_RECEIPTS);
            b.putString("order_id", item.getId());
            b.putString("customer_id", item.getCustomer());

            callback.startActivityForResult(ReceiptsActivity.class, b, Common.ORDER_RECEIPTS);
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Declared final because the anonymous sign-in and dialog callbacks below capture it, and
        // they may run long after this method has returned.
        final OrderVo item = adapter.getItem(position);

        switch (index) {
            case 0: // 删除或收款

                if (adapter.isTemporary) {
                    callback.deleteOrder(item.getId(), position);
                } else {
                    // Users with mgmtApp authorization skip both sign-in checks.
                    if (PrincipalUtils.isLoginAuthorizationIn(mContext, LoginAuthorization.mgmtApp)) {
                        startReceiptsForOrder(item);
                    } else {
                        // The first asynchronous step asks whether sign-in is required at all. If
                        // that cannot be determined, the user gets a toast and no receipt screen
                        // opens.
                        SignInAndSignOutUtils.checkNeedToSignInOrNot(mContext, new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                            @Override
                            public void canNotCheckNeedToSignOrNot() {
                                ToastUtils.showLocation("无法确认是否需要签到,请在检查网络设置后再重试");
                            }

                            @Override
                            public void needToSignInAndSignOut(boolean needToSignIn) {
                                if (needToSignIn) {
                                    // The second step checks sign-in against this order's
                                    // customer. Only a positive result opens receipts; otherwise
                                    // the user is asked to sign in first.
                                    SignInAndSignOutUtils.checkSignIn(mContext, item.getCustomer(), new SignInAndSignOutUtils.CheckSignInCallback() {
                                        @Override
                                        public void canNotCheckSignInOrNot() {
                                            ToastUtils.showLocation("无法确认是否已签到,请在检查网络设置后再重试");
                                        }

                                        @Override
                                        public void checkSignInCallback(boolean result, String customerId) {
                                            if (result) {
                                                startReceiptsForOrder(item);
                                            } else {
                                                ToastUtils.showLong(R.string.please_sign_in_at_first);
                                            }
                                        }
                                    });
                                } else {
                                    startReceiptsForOrder(item);
                                }
                            }
                        });
                    }
                }
                break;
            case 1: // 作废

                // 判断该订单是不是同步过的订单
                if (item.getIsPushed()) {
                    //判断该订单是不是当前操作员创建的
                    if (StringUtils.isNotEmpty(item.getOperator()) && item.getOperator().equals(PrincipalUtils.getId(mContext))) {
                        // BooleanUtils.isNotFalse treats null as true, so an order with no
                        // truck-sale flag counts as a truck sale. For example, flag null with
                        // status finished gets the void dialog. With flag false the order falls to
                        // the else branch, where only status created qualifies. Orders that fail
                        // both paths, or whose operator is empty or someone else, get no feedback
                        // at all.
                        if ((BooleanUtils.isNotFalse(item.getIsTruckSale()) && Order.Status.finished.equals(item.getStatus())) ||
                                (BooleanUtils.isNotFalse(item.getIsTruckSale()) && Order.Type.oweGoodsOrder.equals(item.getType()))) {
                            //提示作废
                            DialogUtils.commonDialog(mContext, R.string.dialog_title_rejected_order, R.string.dialog_rejected_order, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //查帐
                                    callback.loadOverAccountInfo(item, position);
                                }
                            });

                        } else {
                            // Reached by truck-sale orders that are neither finished nor
                            // owe-goods, and by all non-truck-sale orders.
                            if (Order.Status.created.equals(item.getStatus())) {
                                //提示作废
                                DialogUtils.commonDialog(mContext, R.string.dialog_title_rejected_order, R.string.dialog_rejected_order, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callback.loadOverAccountInfo(item, position);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // 此订单还没同步，不允许作废
                    ToastUtils.showLong(R.string.order_no_sync_not_rejected);
                }
                break;
        }
        // Returns false for every index; an index other than 0 or 1 performs no action.
        return false;
    }
}
