/*
 * Shows a dialog-width screen listing the gift types passed in the "gift" extra, each with a
 * quantity built from its big, middle and small amounts and the unit names of the goods passed in
 * the "goods" extra. onCreate sizes the window, then reads the extras, builds the adapter and
 * binds the list, in that order, because convert reads goods and the list needs the adapter.
 * Tapping a quantity opens a two-field keyboard whose result is written back into that same
 * GiftTypeBean. The finish icon returns the whole edited list in the "gifts" extra with RESULT_OK.
 */
package ue.ykx.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.bean.GiftTypeBean;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.view.DoubleKeyboardFragment;

public class SelectGiftTypeActivity extends BaseActivity implements View.OnClickListener{
    private PullToRefreshSwipeMenuListView listView; //列表
    private CommonAdapter<GiftTypeBean> adapter;
    private ArrayList<GiftTypeBean> giftTypes; //赠品数据集合
    private NumberKeyboardManager app;
    private GoodsVo goods; //商品

    private void initWindow(){
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Width is 90% of the screen width: for example, a 1080 px screen gives (int) 972.0 = 972
        // px.
        lp.width = (int) (ScreenInfo.WIDTH * 0.9);
        w.setAttributes(lp);
        w.setGravity(Gravity.CENTER);
    }

    private void initData(){
        app = new NumberKeyboardManager(this);

        setTitle(R.string.title_select_gift_type);
        findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_finish_white).setVisibility(View.VISIBLE);
        setViewClickListener(R.id.iv_finish_white, this);

        Intent intent = getIntent();
        // The beans in this list are edited in place by the keyboard callback, and this same list
        // is what the finish icon returns.
        giftTypes = (ArrayList<GiftTypeBean>) intent.getSerializableExtra("gift");
        goods = (GoodsVo) intent.getSerializableExtra("goods");
    }

    private void initAdapter(){
        adapter = new CommonAdapter<GiftTypeBean>(this, R.layout.item_select_gift_type) {
            @Override
            public void convert(int position, ViewHolder holder, final GiftTypeBean giftType) {
                holder.setText(R.id.txt_type_name, ObjectUtils.toString(giftType.getName()));
                // Each nonzero part is appended with its own unit and zero parts are skipped: big
                // 2, middle 0 and small 5 give "2" + luUnit + "5" + unit.
                String num = "";
                if (NumberUtils.isNotZero(giftType.getBigNum()))
                    num = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftType.getBigNum()) + goods.getLuUnit();
                if (NumberUtils.isNotZero(giftType.getCenterNum()))
                    num += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftType.getCenterNum()) + goods.getMidUnit();
                if (NumberUtils.isNotZero(giftType.getSmallNum()))
                    num += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftType.getSmallNum()) + goods.getUnit();
                // When all three amounts are zero the cell shows a gray "0" instead of an empty
                // string.
                if (NumberUtils.isNotZero(giftType.getBigNum()) || NumberUtils.isNotZero(giftType.getCenterNum()) || NumberUtils.isNotZero(giftType.getSmallNum())) {
                    holder.setText(R.id.txt_gift_num, ObjectUtils.toString(num));
                    holder.setTextColor(R.id.txt_gift_num, getResources().getColor(R.color.num_text));
                } else {
                    holder.setText(R.id.txt_gift_num, "0");
                    holder.setTextColor(R.id.txt_gift_num, getResources().getColor(R.color.common_gray_text));
                }
                // The listener is set again on every bind, so a recycled row always opens the
                // keyboard for the bean it currently shows.
                holder.getView(R.id.txt_gift_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNumberKeyboard(giftType);
                    }
                });
            }
        };
    }

    /**
     * 初始化列表
     */
    private void initListView(){
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_common_select);
        // Pull-to-refresh is turned off because the list only shows the extras passed in and never
        // reloads.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter.notifyDataSetChanged(giftTypes);
        listView.setAdapter(adapter);
    }

    private void showNumberKeyboard(final GiftTypeBean giftType) {
        // Only the big and small amounts are seeded into the keyboard and written back by it, so
        // the bean's middle amount is never changed here.
        OrderDtlVo orderDtlBig = OrderUtils.getOrderDtlBig(goods);
        OrderDtlVo orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
        if (giftType != null) {
            orderDtlBig.setSaleQty(giftType.getBigNum());
            orderDtlSmall.setSaleQty(giftType.getSmallNum());
        }
        app.showDoubleKeyboard(true, null, null, null, goods.getLuQty(), orderDtlBig, orderDtlSmall, new DoubleKeyboardFragment.Callback() {
            @Override
            public boolean callback(String bigQty, String smallQty, String middleQty) {
                // The bean is updated only when at least one of the big and small fields holds
                // text. The callback returns true in every case.
                if(giftType != null && (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(smallQty))) {
                    giftType.setBigNum(NumberUtils.toBigDecimal(bigQty));
                    giftType.setSmallNum(NumberUtils.toBigDecimal(smallQty));
                    adapter.notifyDataSetChanged(giftTypes);
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_finish_white:
                Intent data = new Intent();
                data.putExtra("gifts", giftTypes);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        clearInitFlag();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_selector);

        initWindow();
        initData();
        initAdapter();
        initListView();
    }

}
