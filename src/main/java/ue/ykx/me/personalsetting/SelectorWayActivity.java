/*
 * Shows a dialog-sized screen of checkboxes for choosing goods selection types. It reads a
 * starting list from the "select_value" extra, ticks the matching icons and ensures the list
 * contains GoodsSelectType.all. Each tap on a type row toggles that type in the same list and
 * re-adds all. The finish button returns the list in the same extra with RESULT_OK, but only once
 * it holds at least two entries. onCreate binds the views before initData runs, because initData
 * sets images on those views.
 */
package ue.ykx.me.personalsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.vo.GoodsSelectType;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

public class SelectorWayActivity extends BaseActivity implements View.OnClickListener {

    private ImageView historyIcon;
    private ImageView promotionIcon;
    private ImageView checkedIcon;
    private ImageView inStockIcon;
    private ImageView allIcon;
    private ImageView recommendIcon;
    /**
     * The list received in the intent, changed in place and returned as the result.
     * GoodsSelectType.all counts toward its size.
     */
    private List<GoodsSelectType> selectedTypes;

    private TextView tipsText;

    /**
     * Flips one type: if present it is removed and its icon unticked, otherwise it is added and
     * ticked. Example: starting from [all], tapping history gives [all, history]; tapping it again
     * gives [all].
     */
    private void toggleType(GoodsSelectType type, ImageView typeIcon) {
        if (selectedTypes.contains(type)) {
            selectedTypes.remove(type);
            typeIcon.setImageResource(R.mipmap.square_checkbox_unchecked);
        } else {
            selectedTypes.add(type);
            typeIcon.setImageResource(R.mipmap.square_checkbox_checked);
        }
        // all is put back after every toggle. Its row has no click listener, so it cannot be
        // removed on this screen.
        if (!selectedTypes.contains(GoodsSelectType.all)) {
            selectedTypes.add(GoodsSelectType.all);
            allIcon.setImageResource(R.mipmap.square_checkbox_checked);
        }
    }

    /**
     * Only the five type rows and the finish icon are registered; the all row is not.
     */
    private void initClick() {
        setViewClickListener(R.id.layout_history, this);
        setViewClickListener(R.id.layout_promotion, this);
        setViewClickListener(R.id.layout_checked, this);
        setViewClickListener(R.id.layout_in_stock, this);
        setViewClickListener(R.id.iv_finish_white, this);
        setViewClickListener(R.id.layout_recommend, this);
    }

    /**
     * The list is taken as passed, and toggling and the finish check need it to be non-null. A
     * null or empty list changes no icons and adds nothing.
     */
    private void initData() {
        selectedTypes = (List<GoodsSelectType>) getIntent().getSerializableExtra("select_value");
        if (CollectionUtils.isNotEmpty(selectedTypes)) {
            for (GoodsSelectType selectedType : selectedTypes) {
                // all has no case here; its icon is ticked after the loop instead.
                switch (selectedType) {
                    case promotion:
                        promotionIcon.setImageResource(R.mipmap.square_checkbox_checked);
                        break;
                    case history:
                        historyIcon.setImageResource(R.mipmap.square_checkbox_checked);
                        break;
                    case checked:
                        checkedIcon.setImageResource(R.mipmap.square_checkbox_checked);
                        break;
                    case inStock:
                        inStockIcon.setImageResource(R.mipmap.square_checkbox_checked);
                        break;
                    case recommend:
                        recommendIcon.setImageResource(R.mipmap.square_checkbox_checked);
                }
            }
            allIcon.setImageResource(R.mipmap.square_checkbox_checked);
            if (!selectedTypes.contains(GoodsSelectType.all)) {
                selectedTypes.add(GoodsSelectType.all);
                allIcon.setImageResource(R.mipmap.square_checkbox_checked);
            }
        }
    }

    private void initView() {
        setTitle(R.string.selector_goods_way);
        showBackKey();
        initWindow();
        bindViews();
        initClick();
    }

    private void initWindow() {
        final Window window = this.getWindow();
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The window is 90% of the screen width, for example 972 px on a 1080 px wide screen.
        layoutParams.width = (int) (ScreenInfo.WIDTH * 0.9d);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
    }

    private void bindViews() {
        historyIcon = (ImageView) findViewById(R.id.iv_history);
        promotionIcon = (ImageView) findViewById(R.id.iv_promotion);
        checkedIcon = (ImageView) findViewById(R.id.iv_checked);
        inStockIcon = (ImageView) findViewById(R.id.iv_in_stock);
        allIcon = (ImageView) findViewById(R.id.iv_all);
        recommendIcon = (ImageView) findViewById(R.id.iv_recommend);
        findViewById(R.id.iv_finish_white).setVisibility(View.VISIBLE);
        tipsText = (TextView) findViewById(R.id.txt_tips);
        // The tip states the same at-least-two rule that the finish button enforces.
        tipsText.setText(R.string.please_select_two);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_history:
                toggleType(GoodsSelectType.history, historyIcon);
                break;
            case R.id.layout_promotion:
                toggleType(GoodsSelectType.promotion, promotionIcon);
                break;
            case R.id.layout_checked:
                toggleType(GoodsSelectType.checked, checkedIcon);
                break;
            case R.id.layout_recommend:
                toggleType(GoodsSelectType.recommend, recommendIcon);
                break;
            case R.id.layout_in_stock:
                toggleType(GoodsSelectType.inStock, inStockIcon);
                break;
            case R.id.iv_finish_white:
                // Because all is in the list, this requires at least one other type to be ticked.
                // [all] is rejected, while [all, promotion] passes.
                if (selectedTypes.size() < 2) {
                    ToastUtils.showShort(R.string.toast_at_least_select_two);
                    return;
                }
                Intent intent = new Intent();
                // The cast relies on the list being Serializable, as it was when read with
                // getSerializableExtra.
                intent.putExtra("select_value", (Serializable) selectedTypes);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_way);
        initView();
        // Runs after initView, because it sets images on the icons bound there.
        initData();
    }
}
