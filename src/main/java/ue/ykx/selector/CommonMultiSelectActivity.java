/*
 * Multi-select dialog list: tapping a row toggles its name in selectedNames, and the confirm
 * button returns the selected names. Options come from the "selector" parcelable list in the
 * launching intent and are shown in a centred, dialog-width window. Every tap redraws the list, so
 * each row's tick reflects whether its name is in selectedNames. Rows start unticked because
 * selectedNames starts empty. When the title is the require-goods warehouse prompt, the last-used
 * warehouse cannot be ticked.
 */
package ue.ykx.selector;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

public class CommonMultiSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private PullToRefreshSwipeMenuListView selectorListView;
    private CommonAdapter<SelectorObject> selectorAdapter;
    private ArrayList<SelectorObject> selectors;
    private String name;
    private TextView confirmButton;

    /**
     * Names ticked so far, in tap order. Matching is by name, so options that share a name tick
     * and untick together.
     */
    private ArrayList<String> selectedNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        clearInitFlag();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_selector);
        initWindow();
        initData();
        initAdapter();
        initListView();
        selectorAdapter.notifyDataSetChanged(selectors);
    }

    private void initData() {
        // The tv_all view is reused as the confirm button, and its click goes to onClick.
        confirmButton = (TextView) findViewById(R.id.tv_all);
        confirmButton.setText("确认");
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        findViewById(R.id.tv_all).setVisibility(View.VISIBLE);
        setViewClickListener(R.id.tv_all, this);
        Intent intent = getIntent();
        setTitle(intent.getIntExtra("title", 0));
        name = intent.getStringExtra("name");
        selectors = intent.getParcelableArrayListExtra("selector");
    }


    private void initListView() {
        selectorListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_common_select);
        selectorListView.setMode(PullToRefreshBase.Mode.DISABLED);
        selectorListView.setAdapter(selectorAdapter);
        selectorListView.setOnItemClickListener(this);
    }

    private void initWindow() {
        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (ScreenInfo.WIDTH * 0.9);
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
    }

    private void initAdapter() {
        selectorAdapter = new CommonAdapter<SelectorObject>(this, R.layout.item_common_selector) {
            @Override
            public void convert(int position, ViewHolder holder, SelectorObject selectorObject) {
                holder.setText(R.id.name, selectorObject.getName());
                boolean flag = false;
                // A row is ticked if any selected name equals its name; the loop checks every
                // entry without stopping early.
                for (int i = 0; i < selectedNames.size(); i++) {
                    if (selectedNames.get(i).equals(selectorObject.getName().toString())) {
                        flag = true;
                    }
                }
                if (flag) {
                    holder.setImageResource(R.id.icon_checked, R.mipmap.icon_radio);
                } else {
                    holder.setImageResource(R.id.icon_checked, R.mipmap.icon_not_radio);
                }
            }
        };

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When blocked, only a toast appears and selectedNames is left unchanged, but the list is
        // still redrawn below.
        if (getIntent().getIntExtra("title", 0) == R.string.title_select_require_goods_warehouse
                && StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))
                && PrincipalUtils.getLastWarehouse(this).equals(selectors.get(position).getName())) {
            ToastUtils.showLong(R.string.move_warehouse_not_car_warehouse);
        } else {
            // Overwrites the passed-in name with the tapped one; here it serves only as the key to
            // toggle.
            name = selectors.get(position).getName();
            // Toggles membership by removing the name if it is found, or appending it otherwise.
            // Example: with ["A","B"], tapping B gives ["A"], then tapping C gives ["A","C"].
            int removeIndex = -1;
            for (int i = 0; i < selectedNames.size(); i++) {
                if (selectedNames.get(i).equals(name)) {
                    removeIndex = i;
                }
            }
            if (removeIndex != -1) {
                selectedNames.remove(removeIndex);
            } else {
                selectedNames.add(name);
            }
        }
        // Redraws every row so the ticks follow the updated selectedNames.
        selectorAdapter.notifyDataSetChanged(selectors);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all:
                Intent intent = new Intent();
                // Returns RESULT_OK with the names under "saleman_name" whatever the title, even
                // when the list is empty.
                intent.putStringArrayListExtra("saleman_name", selectedNames);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

}
