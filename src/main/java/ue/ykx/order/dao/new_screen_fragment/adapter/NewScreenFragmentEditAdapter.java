/*
 * Shows NewScreenBean names as a single-choice column. The row whose position equals selectedIndex
 * gets a green background, and every other row gets gray. A Holder inflates its row, finds the
 * text view and tags itself on the root view, so getView can recover it from a recycled view.
 * selectedIndex is public and changed directly by callers, and nothing here redraws the list when
 * it changes.
 */
package ue.ykx.order.dao.new_screen_fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ue.ykx.R;
import ue.ykx.screen.bean.NewScreenBean;

/**
 * 订货新版筛选适配器
 */
public class NewScreenFragmentEditAdapter extends BaseAdapter {
    /**
     * -1 matches no position, because positions start at 0, so no row is highlighted until a
     * caller sets a position.
     */
    public int selectedIndex = -1; // 当前选中的项
    private List<NewScreenBean> datas = new ArrayList<>();
    private Context mContext;
    private final LayoutInflater mInflater;

    public NewScreenFragmentEditAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return datas != null && datas.size() > 0 ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas != null && datas.size() > 0 ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // When the bean is null, initEvent is skipped, so a reused row keeps the text and color it
        // had before.
        NewScreenBean vo = datas.get(position);
        if (convertView == null) {
            // A new Holder inflates its own row. getView returns rootView instead of convertView
            // so that both branches use the same path.
            holder = new Holder(parent);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (vo != null) {
            holder.initEvent(vo, position);
        }
        return holder.rootView;
    }

    /**
     * 设置数据源
     *
     * @param datas 数据源
     */
    public void setDatas(List<NewScreenBean> datas) {
        // The beans are copied into the adapter's own list; passing null leaves it empty.
        this.datas.clear();
        if (datas != null) {
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * item布局，ViewHolder
     */
    class Holder {
        View rootView;
        TextView firstCategory;

        public Holder(ViewGroup parent) {
            // setTag comes last, after the views are found, so a holder recovered from the tag is
            // always fully set up.
            rootView = inflateRootView(parent);
            initView();
            rootView.setTag(this);
        }

        private View inflateRootView(ViewGroup parent) {
            return mInflater.inflate(R.layout.item_new_screen_dalei, parent, false);
        }

        private void initView() {
            firstCategory = (TextView) rootView.findViewById(R.id.tv_new_screen_goods_first_category);
            // The text color is set once, when the row is created, and is not reset when the row
            // is bound again.
            firstCategory.setTextColor(mContext.getResources().getColor(R.color.gray_text));
        }

        public void initEvent(NewScreenBean vo, int position) {
            firstCategory.setText(vo.getName());
            // Both branches set a color, so a reused row never keeps the highlight from another
            // position.
            if (position == selectedIndex) {
                rootView.setBackgroundColor(Color.rgb(176, 247, 200));
            } else {
                rootView.setBackgroundColor(Color.rgb(242, 242, 242));
            }
        }
    }


}
