/*
 * Handles the click actions of the logistics daily settlement screen. Each method reads its state
 * from the controller and writes results back to it. The list launchers open
 * LogisticalOrderActivity with the controller's start and end time values and a type key. The fee
 * picker totals the chosen inner fees into the controller. The confirm flow runs in a fixed order:
 * startConfirm picks the accounts and checks that their amounts add up, then showConfirmDialog
 * asks the user, then fillDeliveryAccounts copies the accounts into DeliveryAccounts, and
 * saveDeliveryAccounts saves them asynchronously.
 */
package ue.ykx.logistics_application.model;

import android.content.DialogInterface;
import android.content.Intent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.entity.Account;
import ue.core.biz.asynctask.SaveDeliveryAccountsAsyncTask;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.biz.entity.HandOverPayAccounts;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadSaleCustomerListAsyncTask;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalDailyControllerInterface;
import ue.ykx.logistics_application.view.LogisticalDailyActivityInterface;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.me.accountfor.SelectAccountFragment;
import ue.ykx.other.fee.SelectInnerFeeFragment;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.SelectAccountManager;
import ue.ykx.util.ToastUtils;

public class LogisticalDailyActivityClickableEventModel {

    /**
     * Running sum of the picked inner fees; it is reset to zero each time the fee picker opens and
     * then added to inside the picker callback.
     */
    private BigDecimal totalInnerFee;

    /**
     * These three collaborators are set once in the constructor, and every action depends on them.
     */
    BaseActivity activity;
    LogisticalDailyControllerInterface controller;
    LogisticalDailyActivityInterface view;

    public LogisticalDailyActivityClickableEventModel(BaseActivity activity,
                                                      LogisticalDailyControllerInterface controller,
                                                      LogisticalDailyActivityInterface view) {
        this.activity = activity;
        this.controller = controller;
        this.view = view;
    }


    /**
     * Sends the controller's current DeliveryAccounts, confirm flag and inner fee ids to the save
     * task. On success it shows a toast and finishes the activity; on any other status it only
     * shows a failure toast, so the screen stays open for another try.
     */
    private void saveDeliveryAccounts() {
        final DeliveryAccounts deliveryAccounts = controller.getDeliveryAccounts();
        boolean isConfirm = controller.getIsConfirm();
        String[] innerFeeids = controller.getInnerFeeids();


        SaveDeliveryAccountsAsyncTask task = new SaveDeliveryAccountsAsyncTask(activity,deliveryAccounts,isConfirm,innerFeeids,null);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showLocation("提交成功");
                        activity.finish();
                        break;
                    default:
                        ToastUtils.showLocation("提交失败");
                        break;
                }
            }
        });
        task.execute();
    }

    private void showConfirmDialog() {
        // The dialog message ends with the controller's end date formatted down to minutes, so the
        // user sees which cut-off the hand-over covers.
        String orderDate = DateFormatUtils.format(controller.getEndDate(),DateFormatUtils.yyyyMmDdHhMm);

        DialogUtils.showDialog(activity, R.string.dialog_title_hand_over_accounts_confirm, activity.getString(R.string.dialog_title_hand_over_accounts_confirm_tips1)+orderDate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Filling must come before saving, because saveDeliveryAccounts reads the
                // DeliveryAccounts back from the controller; the negative button does nothing, so
                // cancelling saves nothing.
                fillDeliveryAccounts();


                saveDeliveryAccounts();

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }


    /**
     * Copies the id and pay amount of each selected account into the slot of DeliveryAccounts
     * whose name matches exactly. There are three slots: the cash slot and two others. An account
     * with any other name is ignored, and if two selected accounts share a name, the later one
     * overwrites the earlier.
     */
    private void fillDeliveryAccounts() {
        DeliveryAccounts deliveryAccounts = controller.getDeliveryAccounts();

        List<HandOverPayAccounts> selectAccounts = controller.getSelectAccountsList();

        //对于每一个选中的Account要填充到对应的值中
        for (HandOverPayAccounts handOverPayAccounts : selectAccounts) {

            //如果是现金
            if (handOverPayAccounts.getName().equals("现金")) {
                deliveryAccounts.setAccount(handOverPayAccounts.getId());
                deliveryAccounts.setCashMoney(handOverPayAccounts.getPayMoney());
            }

            //微信
            if (handOverPayAccounts.getName().equals("微信")) {
                deliveryAccounts.setWechatAccount(handOverPayAccounts.getId());
                deliveryAccounts.setWechatMoney(handOverPayAccounts.getPayMoney());
            }

            //支付宝
            if (handOverPayAccounts.getName().equals("支付宝")) {
                deliveryAccounts.setAlipayAccount(handOverPayAccounts.getId());
                deliveryAccounts.setAlipayMoney(handOverPayAccounts.getPayMoney());
            }

        }

        // The possibly modified object is stored back so the save step sees the filled values.
        controller.setDeliveryAccounts(deliveryAccounts);

    }




    public void printOrder() {

    }

    /**
     * Opens the inner fee picker with the controller's current fee data. The callback sums the
     * money of the picked fees; for example, picks of 12.50 and 7.50 give a count of 2, a total of
     * 20.00 and two ids. It then pushes the count, the formatted and raw totals, the picked fees
     * and the ids to the controller, and finally asks the controller to recompute the derived
     * amounts from the new total.
     */
    public void selectPeiSongFeiYong() {
        totalInnerFee= BigDecimal.ZERO;

        Collection<InnerFeeVo> innerFeeData = controller.getInnerFeeData();
        boolean canApplyInnerFeeAndApprove = controller.getCanApplyInnerFeeAndApprove();
        // The current principal's id is what gets passed as the fromPage argument.
        String fromPage = PrincipalUtils.getId(activity);

        controller.getSelectFeeManager().showInnerFee(new SelectInnerFeeFragment.SelectInnerFeeCallback() {
            @Override
            public void callback(Collection<InnerFeeVo> selectedInnerFee) {
                List<String> list=new ArrayList<String>();
                for(InnerFeeVo vo : selectedInnerFee){
                    totalInnerFee=totalInnerFee.add(vo.getMoney());
                    list.add(vo.getId());

                }
                //需要对总费用字段进行赋值。在Controller中...
                controller.setPeiSongFeiYongCountNum(selectedInnerFee.size());

                controller.setPeiSongFeiYongMoney(NumberFormatUtils.formatToGroupDecimal(totalInnerFee));
                controller.setInnerFeeMoney(totalInnerFee);
                controller.setInnerFeeData(selectedInnerFee);
                // The recalculation below runs after all of these setters so that it works from
                // the new fee total and ids.
                controller.setInnerFeeIds(list);

                //重新计算出各个参数...
                controller.calculateHeJiDiKouAndPeiSongShiJiao();

            }
        }, innerFeeData, fromPage, canApplyInnerFeeAndApprove);

    }

    public void setPayInMode(List<HandOverPayAccounts> cashAccounts) {

    }

    /**
     * Opens the order list for the controller's time range with the type key for this view; the
     * sibling launchers below follow the same pattern and differ in their extras.
     */
    public void showBenCiPeiSong() {
        long startDate = controller.getStartTimeValue();
        long endDate = controller.getEndTimeValue();
        Intent intent = new Intent();
        intent.putExtra("start_date_value", startDate);
        intent.putExtra("end_date_value", endDate);
        intent.putExtra("type", "jin_ri_pei_song");
        intent.setClass(activity,LogisticalOrderActivity.class);
        activity.startActivity(intent);
    }

    public void showBenCiQianShou() {
        long startDate = controller.getStartTimeValue();
        long endDate = controller.getEndTimeValue();
        Intent intent = new Intent();
        intent.putExtra("start_date_value", startDate);
        intent.putExtra("end_date_value", endDate);
        intent.putExtra("type", "jin_ri_qian_shou_from_daily");
        intent.setClass(activity,LogisticalOrderActivity.class);
        activity.startActivity(intent);
    }

    public void showBenCiTuiHuo() {
        long startDate = controller.getStartTimeValue();
        long endDate = controller.getEndTimeValue();
        Intent intent = new Intent();
        intent.putExtra("start_date_value", startDate);
        intent.putExtra("end_date_value", endDate);
        intent.putExtra("type", "jin_ri_tui_huo_from_daily");
        intent.setClass(activity,LogisticalOrderActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Putting the type after setClass makes no difference, since extras are independent of the
     * target class.
     */
    public void showDaiQianShouDingDan() {
        long startDate = controller.getStartTimeValue();
        long endDate = controller.getEndTimeValue();

        Intent intent = new Intent();
        intent.putExtra("start_date_value", startDate);
        intent.putExtra("end_date_value", endDate);
        intent.setClass(activity,LogisticalOrderActivity.class);
        intent.putExtra("type", "dai_qian_shou_ding_dan_from_daily");
        activity.startActivity(intent);
    }

    /**
     * Besides the type key, this launcher passes a list_type taken from the report task's delivery
     * constant.
     */
    public void showQianShouKeHuQingDan() {
        long startDate = controller.getStartTimeValue();
        long endDate = controller.getEndTimeValue();

        Intent intent = new Intent();
        intent.putExtra("start_date_value", startDate);
        intent.putExtra("end_date_value", endDate);
        intent.putExtra("list_type", LoadSaleCustomerListAsyncTask.CUSTOMER_LISTTYPE_DELIVERY);
        intent.putExtra("type","qian_shou_ke_hu_qing_dan");
        intent.setClass(activity,LogisticalOrderActivity.class);
        activity.startActivity(intent);
    }

    public void showQianShouShangPinQingDan() {
        //TODO 此处没有判断 是否有权限使用该功能.
        Intent intent = new Intent();
        long startDate = controller.getStartTimeValue();
        long endDate = controller.getEndTimeValue();

        intent.putExtra("start_date_value", startDate);
        intent.putExtra("end_date_value", endDate);

        // Here list_type is a literal string rather than the constant used by the customer list
        // launcher.
        intent.putExtra("list_type", "delivery");
        intent.putExtra("type","qian_shou_shang_pin_qing_dan");
        intent.setClass(activity,LogisticalOrderActivity.class);
        activity.startActivity(intent);


    }

    /**
     * Same launcher pattern with its own type key.
     */
    public void showWeiShouKuanQianDan() {
        long startDate = controller.getStartTimeValue();
        long endDate = controller.getEndTimeValue();

        Intent intent=new Intent();
        intent.putExtra("start_date_value", startDate);
        DateFormatUtils.format(startDate);
        intent.putExtra("end_date_value", endDate);
        DateFormatUtils.format(endDate);
        //需要将数据传送过去
        intent.setClass(activity,LogisticalOrderActivity.class);
        intent.putExtra("type","wei_shou_kaun_qian_dan_from_daily");
        activity.startActivity(intent);
    }

    /**
     * Shows the account picker with the cash accounts, the current selection and the expected
     * amount. The callback rebuilds the selection, sums the picked amounts and opens the confirm
     * dialog only when that sum equals the expected amount.
     */
    public void startConfirm() {
        final SelectAccountManager selectAccountManager = controller.getSelectAccountManager();
        final List<HandOverPayAccounts> selectAccounts = controller.getSelectAccountsList();
        final List<Account> allAccounts = controller.getAccountList();

        // This is the amount that the picked accounts must add up to; it is captured once, when
        // the picker opens.
        final BigDecimal cheNeiJinE = controller.getPeiSongShiJiao();

        List<HandOverPayAccounts> cashAccountList = controller.getCashAccountList();

        selectAccountManager.show(new SelectAccountFragment.SelectAccountCallback() {
            @Override
            public void callback(Collection<HandOverPayAccounts> handOverPayAccounts) {
                //选择后的回调
                BigDecimal totalAmount = BigDecimal.ZERO;
                // The same list object is cleared and refilled, so the picker and the controller
                // keep sharing one selection.
                if (CollectionUtils.isNotEmpty(selectAccounts)) {
                    selectAccounts.clear();
                }
                if (CollectionUtils.isNotEmpty(handOverPayAccounts)) {

                    for (HandOverPayAccounts handOverPayAccount : handOverPayAccounts) {
                        // Entries that are null or have no id are skipped, and they are not
                        // counted in the total.
                        if (handOverPayAccount != null && handOverPayAccount.getId() != null) {
                            selectAccounts.add(handOverPayAccount);
                            //计算金额
                            totalAmount = NumberUtils.add(totalAmount, handOverPayAccount.getPayMoney());
                        }
                    }
                } else {
                    //用于设置 初始值...
                    controller.settingSelectorData(allAccounts);
                }
                controller.setSelectAccountsList(selectAccounts);
                // compareTo ignores scale, so 100.0 and 100.00 match where equals would not. For
                // example, an expected 100.00 with accounts of 60 and 40 reaches the dialog, while
                // 60 and 30 gives the mismatch toast and stops.
                if (cheNeiJinE.compareTo(totalAmount) == 0) {
                    showConfirmDialog();
                } else {
                    ToastUtils.showLong("车销缴款金额与各账户金额的和值不一致，请修改账户金额。");
                }
            }
        }, cashAccountList, selectAccounts, cheNeiJinE, false);
    }
}
