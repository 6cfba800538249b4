package ue.ykx.order;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;

/**
 * Billing screen holding separate add and return billing lists, searched together by goods name.
 */
public class NewBillingActivity extends BaseActivity implements
        View.OnClickListener, EditListHandler.ActionControl {
    
	private List<Billing> addBillings;
	private List<Billing> returnBillings;
	
	/**
	 * Selects the mixed add-and-return handling in the save callback.
	 */
	boolean isAutoRefresh=false;
    
    /**
     * Matches goods names case-sensitively and returns add billings before return billings. An
     * empty keyword matches every billing, and a null or empty list is skipped.
     */
    public List<Billing> searchForKeyword(String keyword) {
        List<Billing> billings = new ArrayList<Billing>();

        if (addBillings != null && addBillings.size() > 0) {
            for (Billing billing : addBillings) {
                if (billing.getGoodsName().contains(keyword)) {
                    billings.add(billing);
                }
            }
        }
        
        if (returnBillings != null && returnBillings.size() > 0) {
            for (Billing billing : returnBillings) {
                if (billing.getGoodsName().contains(keyword)) {
                    billings.add(billing);
                }
            }
        }

        return billings;
    }

    /**
     * Syncs the frequent tables plus the image file fields configured for biz_order and bas_image;
     * showProgress decides whether the loading view and success toast appear.
     */
    public void syncData(boolean showProgress) {
        if (showProgress) {
            showLoading(R.string.common_sync_data);
        }

        // Runs even when showProgress is false, so the slow-sync message is set whether or not the
        // loading view was shown here.
        updateLoadingMessage(R.string.common_sync_data_slow);

        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(this,
                TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"),
                TableFieldConfiguration.FREQUENT_TABLES);
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    // On success the page data reloads from 0 and the unit price scale is reloaded
                    // after the sync. The loading view stays open, with its message switched to
                    // loading.
                    case 0:
                        if (showProgress) {
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success);
                        }
                        LogUtils.i("静默同步成功");
                        loadingData(0);
                        FieldLengthLimit.loadUnitPriceScale(NewBillingActivity.this);
                        break;
                    case 1:
                        dismissLoading();
                        if (showProgress) {
                            // With progress shown the failure uses the sync-fail text; a silent
                            // sync falls back to the general sync error text.
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result,
                                    R.string.toast_sync_fail));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result,
                                    R.string.toast_sync_error));
                        }
                        break;
                    case 3:
                        dismissLoading();
                        if (showProgress) {
                            // With progress shown this uses the network error text; a silent sync
                            // again uses the general sync error text.
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result,
                                    R.string.toast_network_error));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result,
                                    R.string.toast_sync_error));
                        }
                        break;
                    case 8:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result,
                                R.string.dialog_login_by_lose_efficacy));
                        break;
                }
            }
        });
        syncAsyncTask.execute();
    }

    
    /**
     * Holds the orders, billings and flags from the save call so the result can delete the draft,
     * print, broadcast and finish the screen.
     */
    private class EditOrderAsyncTaskCallback implements AsyncTaskCallback {
        private String draftKey;
        private boolean needPrint;
        private OrderVo addOrder;
        private List<Billing> addBillings;
        private OrderVo returnOrder;
        private List<Billing> returnBillings;
        private boolean suppressPrint;
        private boolean needSaveDraft;
        private boolean temporarySave;

        public EditOrderAsyncTaskCallback(String draftKey, boolean needPrint, List<Billing> addBillings, OrderVo addOrder, List<Billing> returnBillings, OrderVo returnOrder,
                                          boolean suppressPrint, boolean needSaveDraft, boolean temporarySave) {
            this.draftKey = draftKey;
            this.needPrint = needPrint;
            this.addOrder = addOrder;
            this.addBillings = addBillings;
            this.returnOrder = returnOrder;
            this.returnBillings = returnBillings;
            this.suppressPrint = suppressPrint;
            this.needSaveDraft = needSaveDraft;
            this.temporarySave = temporarySave;
        }

        @Override
        public void action(AsyncTaskResult result) {
            // The branch is chosen by isAutoRefresh as it stands when the result arrives, not when
            // this callback was built, so changing the flag while a save is running changes which
            // extras and broadcasts are sent.
            if(isAutoRefresh){
            	switch (result.getStatus()) {
                case 0:
                    // An empty or null draft key skips the draft deletion in this branch.
                    if (needSaveDraft && StringUtils.isNotEmpty(draftKey)) {
                        deleteDraftOrder(draftKey);
                    }

                    if (temporarySave) {
                        ToastUtils.showShort(R.string.temporary_success);
                    }
                    Intent intent=new Intent();
                    intent.putExtra("add_serializable", addOrder);
                    // putExtra needs a Serializable here, so the lists passed in must be a
                    // Serializable implementation such as ArrayList, or this cast throws
                    // ClassCastException.
                    intent.putExtra("add_billings", (java.io.Serializable)addBillings);
                    intent.putExtra("return_serializable", returnOrder);
            		intent.putExtra("return_billings", (java.io.Serializable)returnBillings);
                 
                    // Printing runs only when asked for and not suppressed; a Bluetooth printer
                    // prints before any broadcast or finish.
                    if (needPrint && !suppressPrint) {
                        if (PrintManager.isBluetoothConnection()) {
                        	List<OrderDtlVo> addOrderDtlVos = OrderUtils.getBillingParameter(addBillings);
							List<OrderDtlVo> returnOrderDtlVos = OrderUtils.getBillingParameter(returnBillings);
                        	if (addOrder != null) {
                                PrintManager.loadCustomerDetails(addOrder.getCustomer());
                            }
							PrintManager.printMixOrder(addOrder, addOrderDtlVos,returnOrder, returnOrderDtlVos);
                            // With both orders present, the add and return orders go out as two
                            // separate finish broadcasts; with only one of them, the combined
                            // intent is sent as an order update instead.
                            if(addOrder!=null&&returnOrder!=null){
                            	//添加订单广播
                                Intent addOrderIntent=new Intent();
                                addOrderIntent.putExtra("add_serializable", addOrder);
                                addOrderIntent.putExtra("add_billings", (java.io.Serializable)addBillings);
                                addOrderIntent.setAction("ue.ykx.broadcast.add.order.finish");
                                BroadcastManager.sendBroadcast(addOrderIntent);
                                //退货单
                                Intent returnOrderntent=new Intent();
                                returnOrderntent.putExtra("return_serializable", returnOrder);
                                returnOrderntent.putExtra("return_billings", (java.io.Serializable)returnBillings);
                                returnOrderntent.setAction("ue.ykx.broadcast.return.order.finish");
                                BroadcastManager.sendBroadcast(returnOrderntent);
                            }else{
                            	intent.setAction("ue.ykx.broadcast.order.update");
            	                BroadcastManager.sendBroadcast(intent);
                            }
                            finishWithResult(intent, false, false);
                        } else {
                            if (PrintManager.isEnable(NewBillingActivity.this)) {
                            	 // Here one present order is enough to send both broadcasts, so
                            	 // one of them may carry a null order and null billings.
                            	 if(addOrder!=null||returnOrder!=null){
                            		 //添加订单广播
                                     Intent addOrderIntent=new Intent();
                                     addOrderIntent.putExtra("add_serializable", addOrder);
                                     addOrderIntent.putExtra("add_billings", (java.io.Serializable)addBillings);
                                     addOrderIntent.setAction("ue.ykx.broadcast.add.order.finish");
                                     BroadcastManager.sendBroadcast(addOrderIntent);
                                     //退货单
                                     Intent returnOrderntent=new Intent();
                                     returnOrderntent.putExtra("return_serializable", returnOrder);
                                     returnOrderntent.putExtra("return_billings", (java.io.Serializable)returnBillings);
                                     returnOrderntent.setAction("ue.ykx.broadcast.return.order.finish");
                                     BroadcastManager.sendBroadcast(returnOrderntent);
                            	 }
                                // The second argument is true only on this path, where a printer
                                // is enabled but not connected over Bluetooth.
                                finishWithResult(intent, true, false);
                            }
                        }
                    } else {
                       //添加订单广播
                        Intent addOrderIntent=new Intent();
                        addOrderIntent.putExtra("add_serializable", addOrder);
                        addOrderIntent.putExtra("add_billings", (java.io.Serializable)addBillings);
                        addOrderIntent.setAction("ue.ykx.broadcast.add.order.finish");
                        BroadcastManager.sendBroadcast(addOrderIntent);
                        //退货单
                        Intent returnOrderntent=new Intent();
                        returnOrderntent.putExtra("return_serializable", returnOrder);
                        returnOrderntent.putExtra("return_billings", (java.io.Serializable)returnBillings);
                        returnOrderntent.setAction("ue.ykx.broadcast.return.order.finish");
                        BroadcastManager.sendBroadcast(returnOrderntent);
                        // suppressPrint reaches finishWithResult only when no printing was done
                        // here.
                        finishWithResult(intent, false, suppressPrint);
                    }
                    break;
                case 6:
                    // Status 6 gets its own stale-data message; every other non-success status
                    // goes to handleMessage with 5.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result,
                            R.string.update_dirty_data_error));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(NewBillingActivity.this, result, 5);
                    break;
            }
            }else{
            	switch (result.getStatus()) {
                case 0:
                    // draftKey is not checked here, so deleteDraftOrder gets whatever key was
                    // passed, including null or empty.
                    if (needSaveDraft) {
                        deleteDraftOrder(draftKey);
                    }

                    if (temporarySave) {
                        ToastUtils.showShort(R.string.temporary_success);
                    }
                    Intent intent=new Intent();
                    intent.putExtra("serializable", addOrder);
                    YkxApplication ykxApplication = (YkxApplication) getApplication();
                    // The billings are kept on the application object, while the result intent
                    // carries only the add order under "serializable".
                    ykxApplication.setBillingsList(addBillings);
                    //判断订单类型
                    int obj_kind = -1;
                    // Only the last billing's common type survives this loop; with an empty
                    // addBillings obj_kind stays -1 and none of the finish broadcasts below are
                    // sent.
                    for(int i = 0; i < addBillings.size(); i++) {
                    	obj_kind = addBillings.get(i).getCommonType();
                    }
                    //上传成功, 判断是否需要打印
                    if (needPrint && !suppressPrint) {
                        if (PrintManager.isBluetoothConnection()) {//判断是否为蓝牙打印机
                            List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(addBillings);
                            if (addOrder != null) {
                                PrintManager.loadCustomerDetails(addOrder.getCustomer());
                            }
                            PrintManager.printOrder(addOrder, orderDtlVos);
                            
                            if(obj_kind == 1) {
                            	//发送订单操作完成广播
                            	BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", addOrder);
                            }else {
                            	intent.setAction("ue.ykx.broadcast.order.update");
            	                BroadcastManager.sendBroadcast(intent);
                            }
                            finishWithResult(intent, false, false);
                        } else {//非蓝牙打印机
                            if (PrintManager.isEnable(NewBillingActivity.this)) {
                            	if(obj_kind == 1 || obj_kind == 41) {
                            		//发送订单操作完成广播
                                	BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", addOrder);
                            	}
                                finishWithResult(intent, true, false);
                            } else {
                            	if(obj_kind == 1 || obj_kind == 41) {
                            		//发送订单操作完成广播
                                	BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", addOrder);
                            	}
                                finishWithResult(intent, false, false);
                            }
                        }
                    } else {//不需要打印
                       
                    	if(obj_kind == 1 || obj_kind == 41 || obj_kind == 82) {
                    		//发送订单操作完成广播
                        	BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", addOrder);
                    	}
                         
                        finishWithResult(intent, false, suppressPrint);
                    }
                    break;
                case 6:
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result,
                            R.string.update_dirty_data_error));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(NewBillingActivity.this, result, 5);
                    break;
            }
            }
            
            // Runs after every status, so the loading view closes whether the save succeeded, hit
            // stale data or failed.
            dismissLoading();
        }
    }
}
