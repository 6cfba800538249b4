/*
 * Keeps a static application context and sets up the database, HTTP, toast, broadcast and print
 * utilities in onCreate, before any activity is created. Screens register with addActivity and
 * removeActivity; the last registered one is treated as current for dialogs, and exit finishes all
 * of them. The remaining fields are plain holders that one screen sets and another reads, so their
 * content lasts as long as the process or until it is overwritten.
 */
package ue.ykx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.vo.CheckStockDtlVo;
import ue.core.biz.vo.MoveDtlVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.HttpUtils;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;

/**
 * 应用程序：启动时初始化数据库、网络、提示、广播和打印工具，记录打开的界面，并在界面之间传递单据明细
 */
public class YkxApplication extends Application {

    /**
     * Null until onCreate has run.
     */
    private static Context context;

    /**
     * Holds registered screens in the order they were added; entries leave only through
     * removeActivity.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    private List<EnterpriseUserVo> experienceUserList;
    private List<Billing> billingsList;
    private List<Billing> addBillingsList;
    private List<Billing> returnBillingsList;
    private List<OrderDtlVo> orderDetailsList;
    private List<OrderDtlVo> addOrderDtlVoList;
    private List<OrderDtlVo> returnOrderDetailsList;
    private List<OrderVo> orderList;
    private List<CheckStockDtlVo> checkStockDetailsList;
    private List<MoveDtlVo> moveOrderDetailsList;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Runs on every process start, before any activity is created, so screens can use these
        // utilities without setting them up.
        SQLiteOpenHelper.init(this);
        HttpUtils.refresh(this);
        ToastUtils.init(this);
        BroadcastManager.init(this);
        PrintManager.init(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        // List.remove drops only the first equal entry, so an activity added twice keeps one entry
        // after a single call.
        activities.remove(activity);
    }

    /**
     * 最近打开且未销毁的界面，没有时为null
     */
    public Activity getCurrentActivity() {
        // The last added screen counts as current: if A then B register and B is then removed, A
        // is returned.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 在当前界面弹出重新登录或退出的对话框
     */
    public void logoutDialog(int messageId) {
        // When no screen is registered, this passes null to DialogUtils.logout.
        DialogUtils.logout(getCurrentActivity(), messageId);
    }

    /**
     * 关闭所有界面
     */
    public void exit() {
        // Iterates over a copy, because finishing a screen may lead it to call removeActivity;
        // changing the list during the loop would throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    public List<EnterpriseUserVo> getExperienceUserList() {
        return experienceUserList;
    }

    /**
     * 体验登录取回的体验账号，依次为老板、访销业务员、车销业务员
     */
    public void setExperienceUserList(List<EnterpriseUserVo> experienceUserList) {
        this.experienceUserList = experienceUserList;
    }

    public List<Billing> getBillingsList() {
        return billingsList;
    }

    public void setBillingsList(List<Billing> billingsList) {
        this.billingsList = billingsList;
    }

    public List<Billing> getAddBillingsList() {
        return addBillingsList;
    }

    public void setAddBillingsList(List<Billing> addBillingsList) {
        this.addBillingsList = addBillingsList;
    }

    public List<Billing> getReturnBillingsList() {
        return returnBillingsList;
    }

    public void setReturnBillingsList(List<Billing> returnBillingsList) {
        this.returnBillingsList = returnBillingsList;
    }

    public List<OrderDtlVo> getOrderDetailsList() {
        return orderDetailsList;
    }

    public void setOrderDetailsList(List<OrderDtlVo> orderDetailsList) {
        this.orderDetailsList = orderDetailsList;
    }

    public List<OrderDtlVo> getAddOrderDtlVoList() {
        return addOrderDtlVoList;
    }

    public void setAddOrderDtlVoList(List<OrderDtlVo> addOrderDtlVoList) {
        this.addOrderDtlVoList = addOrderDtlVoList;
    }

    public List<OrderDtlVo> getReturnOrderDetailsList() {
        return returnOrderDetailsList;
    }

    public void setReturnOrderDetailsList(List<OrderDtlVo> returnOrderDetailsList) {
        this.returnOrderDetailsList = returnOrderDetailsList;
    }

    public List<OrderVo> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderVo> orderList) {
        this.orderList = orderList;
    }

    public List<CheckStockDtlVo> getCheckStockDetailsList() {
        return checkStockDetailsList;
    }

    public void setCheckStockDetailsList(List<CheckStockDtlVo> checkStockDetailsList) {
        this.checkStockDetailsList = checkStockDetailsList;
    }

    public List<MoveDtlVo> getMoveOrderDetailsList() {
        return moveOrderDetailsList;
    }

    public void setMoveOrderDetailsList(List<MoveDtlVo> moveOrderDetailsList) {
        this.moveOrderDetailsList = moveOrderDetailsList;
    }
}
