/*
 * Shows a popup list of strings anchored under a view, usually an EditText that it fills. With the
 * EditText constructors, focusing the field shows the list and losing focus hides it, and tapping
 * an item copies its text into the field and closes the popup. The adapter is backed by the datas
 * list, so setDatas changes that list in place, resizes the popup and notifies the adapter. show
 * does nothing while the adapter has no items.
 */
package ue.ykx.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import ue.ykx.LoginActivity;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;

public class DropdownList extends ListPopupWindow {

    private BaseAdapter adapter;

    private Context mContext;

    private List<String> datas;

    private EditText editText;

    /**
     * Leaves datas and adapter unset, so both must be supplied before showing or refreshing.
     */
    public DropdownList(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Creates an empty data list but no adapter, so an adapter must be set before the popup is
     * shown.
     */
    public DropdownList(Context context, View anchor) {
        super(context);
        this.mContext = context;
        datas = new ArrayList<String>();
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable());
        setAnchorView(anchor);


    }

    public DropdownList(Context context, View anchor, List<String> list) {
        super(context);
        this.mContext = context;
        datas = new ArrayList<String>();
        if (list != null) {
            datas.addAll(list);
        }
        adapter = new ArrayAdapter<String>(context,
                R.layout.item_text, datas);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.frame_black));
        setAdapter(adapter);
        setAnchorView(anchor);
    }

    @SuppressWarnings("deprecation")
    public DropdownList(Context context, EditText editText, List<String> list) {
        super(context);
        this.mContext = context;
        this.editText = editText;
        datas = new ArrayList<String>();
        if (list != null) {
            datas.addAll(list);
        }
        // LoginActivity gets item_text rows; every other context gets item_text_small.
        int layoutId = context instanceof LoginActivity ? R.layout.item_text : R.layout.item_text_small;

        adapter = new ArrayAdapter<String>(context, layoutId, datas);
        // Sets the height from the starting item count; setDatas recomputes it later.
        updateHeight();
        setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.frame_black));
        setAdapter(adapter);
        setAnchorView(editText);

        setOnItemClickListener(onItemClickListener);

        // Replaces any focus listener already on the field.
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                show(hasFocus);

            }
        });
    }

    public DropdownList(Context context, EditText editText, View anchor, List<String> list) {
        // Re-anchors the popup to the given view, while the EditText still receives the selected
        // text and drives showing.
        this(context, editText, list);
        setAnchorView(anchor);

    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Keeps a BaseAdapter reference for item counts and refreshes; an adapter that is not a
        // BaseAdapter fails this cast.
        this.adapter = (BaseAdapter) adapter;
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void setDatas(List<String> list) {
        datas.clear();
        // A null or empty list closes the popup, since there is nothing to pick.
        if (list != null && list.size() != 0) {
            datas.addAll(list);

        } else {
            dismiss();
        }
        updateHeight();
        adapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Object obj = adapter.getItem(position);
            if (null != obj) {
                // Only the EditText constructors set editText, and only they register this
                // listener.
                editText.setText(obj.toString());
            }

            dismiss();
        }
    };

    private void updateHeight() {
        // More than five rows caps the height at 200dp, so six items get a 200dp list while five
        // wrap their content; converting to pixels needs the context to be a BaseActivity.
        if (datas.size() > 5) {
            setHeight(((BaseActivity) mContext).dp2px(200));
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show() {
        if (adapter.getCount() > 0) {
            super.show();
        }
    }

    /**
     * Does nothing when the list is empty, so a focus change then neither shows nor dismisses the
     * popup; errors from showing or dismissing are printed instead of thrown.
     */
    public void show(boolean isShow) {
        if (adapter.getCount() > 0) {
            try {
                if (isShow) {
                    show();
                } else {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showList() {
        if (adapter.getCount() <= 0) {
        }
    }
}
