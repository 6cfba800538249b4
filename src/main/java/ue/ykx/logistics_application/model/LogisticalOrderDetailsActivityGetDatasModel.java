/*
 * Loads the data for the order-detail screen in the background, choosing the task from the type
 * stored in the controller. Each task's callback runs only on success: it stores the header object
 * in the controller, shows it on the view, and passes the list to the controller to refresh the
 * matching list view. The type must already be in the controller, which processIntent does, before
 * loadingDatas is called.
 */
package ue.ykx.logistics_application.model;

import java.util.List;

import ue.core.biz.asynctask.LoadOrderDetailAsyncTask;
import ue.core.biz.asynctask.LoadVehicleSchedulingDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadOrderDetailAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadVehicleSchedulingDetailAsyncTaskResult;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalOrderDetailActivityControllerInterface;
import ue.ykx.logistics_application.view.LogisticalOrderDetailActivityInterface;

public class LogisticalOrderDetailsActivityGetDatasModel {

    //操作对象
    LogisticalOrderDetailActivityInterface view;

    //抽取对象
    LogisticalOrderDetailActivityControllerInterface controller;

    //activity对象
    BaseActivity activity;

    /**
     * The activity is passed to each async task as its context; this class holds no loaded data
     * itself.
     */
    public LogisticalOrderDetailsActivityGetDatasModel(BaseActivity activity, LogisticalOrderDetailActivityControllerInterface controller, LogisticalOrderDetailActivityInterface view){

        this.activity = activity;

        this.controller = controller;

        this.view =view;
    }

    /**
     * 加载数据
     *
     * @param orderId
     */
    public void loadingDatas(String orderId) {
        // Switching on a String throws NullPointerException when it is null, so
        // controller.getType() must return a value here. An unknown type starts no task.
        switch (controller.getType()) {
            case "dai_qian_shou_ding_dan":
                // 待签收订单
                LoadOrderDetailAsyncTask loadOrderDetailAsyncTask = new LoadOrderDetailAsyncTask(activity, orderId, true, true, false);
                loadOrderDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>() {

                    @Override
                    public void action(LoadOrderDetailAsyncTaskResult result) {
                        // Only SUCCESS is handled; any other status leaves the controller and the
                        // view unchanged, with no message.
                        switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                OrderVo mOrder = result.getOrder();
                                List<OrderDtlVo> mOrderDetails = result.getOrderDtls();
                                //单据信息
                                if (mOrder != null) {
                                    controller.setOrder(mOrder);
                                    view.showNormalOrderInformations(mOrder);
                                }
                                if (mOrderDetails != null) {
                                    controller.notifyNormalOrderListViewData(mOrderDetails);
                                }
                                break;
                            default:
                                break;
                        }
                    }


                });
                // The callback runs after the task finishes, so the controller's order is still
                // unset right after execute returns.
                loadOrderDetailAsyncTask.execute();
                break;
                case "che_liang_diao_du":
                    // 车量调度单
                    LoadVehicleSchedulingDetailAsyncTask loadOrderDetailsAsyncTask = new LoadVehicleSchedulingDetailAsyncTask(activity, orderId);
                    loadOrderDetailsAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadVehicleSchedulingDetailAsyncTaskResult>() {

                        @Override
                        public void action(LoadVehicleSchedulingDetailAsyncTaskResult result) {
                            switch (result.getStatus()) {
                                case AsyncTaskResult.SUCCESS:
                                    List<OrderVo> mOrders = result.getOrderVos();
                                    VehicleSchedulingVo mDispatchOrder = result.getVehicleSchedulingVo();
                                    //调度单信息
                                    if (mDispatchOrder != null) {
                                        controller.setVehicleSchedulingVo(mDispatchOrder);
                                        view.showCheLiangDiaoDuOrderInformations(mDispatchOrder);
                                    }
                                    if (mOrders != null) {
                                        // The orders feed the adapter that processIntent attached
                                        // for this type, through the controller.
                                        controller.notifyCheLiangDiaoDuListViewData(mOrders);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                    });
                    loadOrderDetailsAsyncTask.execute();
                    break;
                default:
                    break;
        }
    }
}
