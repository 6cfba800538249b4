/*
 * A popup shown below an anchor view offering online, offline and, when a saved preference allows,
 * temporary-save choices; picking one posts an EventOrder with that choice's label on the default
 * EventBus and closes the popup. While shown it dims the host activity; on dismiss it restores
 * full opacity and resets the arrow icon on OrderBossActivity's static vice_title_selector.
 * setSelectedIndex posts the same events as clicks but leaves the popup open.
 */
package ue.ykx.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import org.apache.commons.lang3.BooleanUtils;
import org.greenrobot.eventbus.EventBus;

import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.order.OrderBossActivity;

public class ConfirmPopWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private Drawable arrowDrawable;
    private View onlineView;
    private View noNetView;
    private View temporaryView;
    private ConfirmPopWindow popUpWindow;
    private Boolean online = false;
    private String mName = null;
    public Boolean isOrder = false;

    /**
     * The context must be an Activity, since showing and dismissing cast it to one.
     */
    public ConfirmPopWindow(Context context) {
        super(context);
        this.context = context;
        // popUpWindow refers to this very instance, so itemSelected reaches setSelectedIndex on
        // this popup.
        popUpWindow = this;
        initView();

    }

    /**
     * 初始化窗口属性
     */
    private void initWindow() {
        final int mWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Width is 35% of the screen width in pixels; a 1080-pixel-wide screen gives 378.
        setWidth((int) (mWidth * 0.35));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // Color 0 is fully transparent, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
        // showAtBottom dims the activity while shown; the dismiss listener restores alpha 1.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha((Activity) context, 1f);
                //设置图片样式
                arrowDrawable = context.getResources().getDrawable(R.mipmap.green_arrows_bottom);
                arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
                // The arrow reset goes through a static view in OrderBossActivity, so that
                // activity must have set vice_title_selector before this popup is dismissed.
                OrderBossActivity.vice_title_selector.setCompoundDrawables(null, null, arrowDrawable, null);

            }
        });
    }

    /**
     * 初始化视图view
     */
    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
        onlineView = view.findViewById(R.id.ll_online);
        noNetView = view.findViewById(R.id.ll_nonet);
        temporaryView = view.findViewById(R.id.ll_temporary);
        onlineView.setOnClickListener(this);
        noNetView.setOnClickListener(this);
        temporaryView.setOnClickListener(this);
        // The preference is read once at construction; a later change does not show or hide the
        // temporary row until a new popup is built.
        isOrder = SharedPreferencesUtils.getBoolean(context, "id", "type", false);
        if(BooleanUtils.isFalse(isOrder)){
            temporaryView.setVisibility(View.GONE);
        }else{
            temporaryView.setVisibility(View.VISIBLE);
        }
        setContentView(view);
        initWindow();

    }

    /**
     * 设置窗口的透明度
     *
     * @param bgAlpha 透明度
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // FLAG_DIM_BEHIND is added on every call, including the restore to 1f; what changes
        // between calls is the window alpha.
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /*
     *提供外部被选中方法
     *@param position  被选中项索引位置
     */

    public void itemSelected(int position) {
        if (popUpWindow != null) {
            popUpWindow.setSelectedIndex(position);
        } else {
            Log.e("", "popUpWindowLayout is null");
        }
    }

    @Override
    public void onClick(View v) {
        // Online and offline also record the choice in online; the temporary branch leaves it as
        // it was.
        switch (v.getId()){
            case R.id.ll_online:
                EventOrder name1 = new EventOrder();
                name1.setName("在线");
                EventBus.getDefault().post(name1);
                online=true;
                dismiss();
                break;
            case R.id.ll_nonet:
                EventOrder name = new EventOrder();
                name.setName("离线");
                EventBus.getDefault().post(name);
                online=false;
                dismiss();
                break;
            case R.id.ll_temporary:
                EventOrder name2 = new EventOrder();
                name2.setName("暂存");
                EventBus.getDefault().post(name2);
                dismiss();
                break;


        }

    }
    /**
     * 设置选中
     * @param position
     */
    public void setSelectedIndex(int position) {
        // Positions 0, 1 and 2 map to the online, offline and temporary labels; any other position
        // posts nothing.
        switch (position){
            case 0:
                mName="在线";
                EventOrder name = new EventOrder();
                name.setName(mName);
                EventBus.getDefault().post(name);

                break;
            case 1:
                mName="离线";
                EventOrder name1 = new EventOrder();
                name1.setName(mName);
                EventBus.getDefault().post(name1);
                break;
            case 2:
                mName="暂存";
                EventOrder name2 = new EventOrder();
                name2.setName(mName);
                EventBus.getDefault().post(name2);
                break;
        }
    }

    /*
     * 在底部显示
     * v            ：PopupWindow的锚点控件
     */
    public void showAtBottom(View v) {
        //xoff,yoff基于anchor的左下角进行偏移。
        int xOff = (v.getWidth()-this.getWidth())/2;
        // Example: an anchor 500 pixels wide and a popup 378 wide give xOff 61, centring it, 20
        // pixels below the anchor; the dimming is applied before the popup appears.
        backgroundAlpha((Activity) context, 0.8f);
        this.showAsDropDown(v, xOff, 20);
    }




}
