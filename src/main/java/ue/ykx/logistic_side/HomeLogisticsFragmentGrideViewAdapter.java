/*
 * Grid adapter that turns each FunctionBean into a tile showing an icon and a name. The icon is
 * found by reflection: the bean's image string is taken as a field name in R.mipmap, and that
 * field's int value is used as the drawable id. Views are recycled through a Holder kept as the
 * view tag. setDatas replaces the whole content and notifies the grid.
 */
package ue.ykx.logistic_side;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ue.ykx.R;
import ue.ykx.home.bean.FunctionBean;

public class HomeLogisticsFragmentGrideViewAdapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Never reassigned, only cleared and refilled by setDatas, so the adapter keeps its own copy
     * of the caller's list.
     */
    private List<FunctionBean> items = new ArrayList<>();

    public HomeLogisticsFragmentGrideViewAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (items != null && items.size() > 0) {
            // Positions outside 0 to size minus one throw from List.get; the null result covers
            // only an empty list.
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        FunctionBean bean = items.get(position);
        Holder holder;

        // A fresh view gets a new Holder that stores itself as the tag. A recycled view reuses
        // that Holder and rebinds it to this position's bean, so the icon and name are redrawn.
        if (view == null) {
            holder = new Holder(viewGroup, bean);

        } else {
            holder = (Holder) view.getTag();
            holder.setBean(bean);
            holder.initEvent();
        }

        view = holder.rootView;
        return view;
    }

    private class Holder {
        View rootView;
        FunctionBean functionBean;
        ImageView iconImage;
        TextView nameText;

        public Holder(ViewGroup parent, FunctionBean bean) {
            rootView = inflateRootView(parent);

            initView();
            setBean(bean);
            initEvent();

            rootView.setTag(this);
        }

        private View inflateRootView(ViewGroup parent) {
            return mInflater.inflate(R.layout.item_salesman_home_function, parent, false);
        }

        private void initView() {
            iconImage = (ImageView) rootView.findViewById(R.id.iv_icon);
            nameText = (TextView) rootView.findViewById(R.id.tv_icon_name);
        }

        private void setBean(FunctionBean bean) {
            this.functionBean = bean;
        }

        private void initEvent() {
            // An image string that equals the name of a field in R.mipmap yields that field's
            // resource id, and a name with no such field yields -1.
            int drawableId = getResId(functionBean.getImageResString(), R.mipmap.class);

            iconImage.setImageResource(drawableId);
            nameText.setText(functionBean.getName());
        }
    }

    private int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            // The field is static, so the object passed to getInt is ignored; any lookup or access
            // failure is printed and returns -1.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void setDatas(List<FunctionBean> datas) {
        // Clears first, so passing null or an empty list leaves the grid empty.
        items.clear();

        if (datas != null && datas.size() > 0)
            items.addAll(datas);

        this.notifyDataSetChanged();
    }
}
