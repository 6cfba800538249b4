/*
 * Shows a single-choice list in a dialog, with a "none" entry added above the caller's items. The
 * caller sets the title, the back button flag, the item listener and the selected position, and
 * then calls show. show builds the dialog window and wires the title bar, the size and the list.
 * Positions handed in and out are offset by one, so the added entry appears to the caller as
 * position -1.
 */
package ue.ykx.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;

public class SelectorListDialog implements View.OnClickListener {

    private Context mContext;
    private String mTitle;
    private boolean showBack;
    private AlertDialog dialog;
    private AdapterView.OnItemClickListener itemClickListener;
    private SelectorListAdapter adapter;
    private PullToRefreshSwipeMenuListView listView;
    private List<String> items;
    /**
     * Index into the items list, which includes the added entry; it starts at 0, so the "none"
     * entry is checked until setSelectorPosition is called.
     */
    private int selectedPosition;

    public SelectorListDialog(Context context, List<String> items) {
        this.mContext = context;
        this.items = new ArrayList<>();
        // Index 0 always holds the "none" string, so the caller's items start at index 1; null
        // items leave a list with only that entry.
        this.items.add(context.getString(R.string.no));
        if (items != null) {
            this.items.addAll(items);
        }
        adapter = new SelectorListAdapter(mContext, this.items);
    }

    private class SelectorListAdapter extends CommonAdapter<String> {
        public SelectorListAdapter(Context context, List<String> datas) {
            super(context, datas, R.layout.item_selector_list);
        }

        @Override
        public void convert(int position, ViewHolder holder, String itemData) {
            holder.setText(R.id.name, itemData);
            // Exactly one row shows the checked radio icon: the one whose index equals
            // selectedPosition.
            if (selectedPosition == position) {
                holder.setImageResource(R.id.icon_checked, R.mipmap.icon_radio);
            } else {
                holder.setImageResource(R.id.icon_checked, R.mipmap.icon_not_radio);
            }
        }
    }

    /**
     * 初始化标题栏
     */
    private void setupTitleBar(Window window) {
        ImageView backBtn = (ImageView) window.findViewById(R.id.iv_back);
        // Reads showBack and mTitle at show time, so setStatus and setTitle must be called before
        // show to take effect.
        if (!showBack) {
            backBtn.setVisibility(View.GONE);
        }
        // The back button calls onClick even when hidden; onClick dismisses the dialog.
        backBtn.setOnClickListener(this);
        TextView title = (TextView) window.findViewById(R.id.txt_title);
        title.setText(StringUtils.trimToEmpty(mTitle));
    }

    /**
     * 设置dialog的大小
     */
    private void setupWindowSize(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        // For example, with ScreenInfo.WIDTH 1080 and HEIGHT 1920, the dialog is 972 by 1152
        // pixels.
        params.width = (int) (ScreenInfo.WIDTH * 0.9);
        params.height = (int) (ScreenInfo.HEIGHT * 0.6);
        window.setAttributes(params);
    }

    private void setupListView(Window window) {
        listView = (PullToRefreshSwipeMenuListView) window.findViewById(R.id.lv_selector_list);
        listView.setAdapter(adapter);
        // Pull-to-refresh is disabled, since the dialog shows a fixed list.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's listener gets position minus one and the dialog then closes, so the
                // listener must be set before a row is tapped.
                itemClickListener.onItemClick(parent, view, position - 1, id);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectorPosition(int position) {
        // Shifts the caller's index by one past the added entry; for example, 2 checks the third
        // row, and -1 checks "none".
        this.selectedPosition = position + 1;
    }

    public void setStatus(boolean showBack) {
        this.showBack = showBack;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }


    public void show() {
        // A new dialog is created on each call, and the content layout, size and list are set on
        // its window after it is shown.
        dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_selector_list);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setupTitleBar(window);
        setupWindowSize(window);
        setupListView(window);
    }
}
