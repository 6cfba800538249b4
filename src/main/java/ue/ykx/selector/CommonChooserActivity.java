/*
 * Shows a centred, dialog-width list of options passed in the launching intent and returns the
 * tapped option's name, id and position. onCreate reads the title, the current name and the
 * "selector" parcelable list, builds an adapter that marks the row whose name equals the current
 * name, and attaches it. When the title is the require-goods warehouse prompt, tapping the
 * last-used warehouse shows a toast and keeps the screen open.
 */
package ue.ykx.selector;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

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

public class CommonChooserActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private PullToRefreshSwipeMenuListView selectorListView;
    private CommonAdapter<SelectorObject> selectorAdapter;
    private ArrayList<SelectorObject> selectors;
    private String name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        clearInitFlag();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_selector);
        initWindow();
        initData();
        initAdapter();
        initListView();
        // The list is filled once from the intent; paging and refresh are disabled on the list
        // view.
        selectorAdapter.notifyDataSetChanged(selectors);
    }

    private void initData() {
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        Intent intent = getIntent();
        // The title extra is a string resource id; it is also compared against in onItemClick to
        // turn on the warehouse check.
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
        // Dialog width is 90% of ScreenInfo.WIDTH, truncated to int; for a width of 1080 the
        // result is 972.
        attributes.width = (int) (ScreenInfo.WIDTH * 0.9);
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
    }

    private void initAdapter() {
        selectorAdapter = new CommonAdapter<SelectorObject>(this, R.layout.item_common_selector) {
            @Override
            public void convert(int position, ViewHolder holder, SelectorObject selectorObject) {
                holder.setText(R.id.name, selectorObject.getName());
                // Only the row whose name equals the passed-in name gets the radio icon. The name
                // extra must be present, because toString is called on it for every row.
                if (name.toString().equals(selectorObject.getName().toString())) {
                    holder.setImageResource(R.id.icon_checked, R.mipmap.icon_radio);
                } else {
                    holder.setImageResource(R.id.icon_checked, R.mipmap.icon_not_radio);
                }
            }
        };

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All three conditions must hold: the title is the require-goods warehouse prompt, a last
        // warehouse is stored, and it equals the tapped name. In that case the user is told and
        // nothing is returned.
        if (getIntent().getIntExtra("title", 0) == R.string.title_select_require_goods_warehouse
                && StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))
                && PrincipalUtils.getLastWarehouse(this).equals(selectors.get(position).getName())) {
            ToastUtils.showLong(R.string.move_warehouse_not_car_warehouse);
            return;
        }
        // The result carries the option's name, its id and its list position under "index".
        Intent intent = new Intent();
        intent.putExtra("name", selectors.get(position).getName());
        intent.putExtra("id", selectors.get(position).getId());
        intent.putExtra("index", position);
        setResult(RESULT_OK, intent);
        finish();
    }
}
