/*
 * Backs a collapsible tree of screening options in a ListView. dataList keeps the full list from
 * setDataList, while cacheList keeps only the rows now shown, and every count, item and view
 * lookup reads cacheList. setCacheList splices a node's children into or out of cacheList and
 * refreshes the list. getView builds a group or date row from each bean's viewType and colours it
 * from the bean's selected, open and child state.
 */
package ue.ykx.screen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.R;
import ue.ykx.screen.bean.NewScreenBean;
import ue.ykx.util.Utils;

public class NewTreeScreenFragmentListViewAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private List<NewScreenBean> dataList = new ArrayList<NewScreenBean>();
	/**
	 * Visible rows in display order; once a node is open, positions here no longer match those in
	 * dataList.
	 */
	private List<NewScreenBean> cacheList = new ArrayList<NewScreenBean>();
	private Context mContext;

	public NewTreeScreenFragmentListViewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/** 获得缓存列表 */
	public List<NewScreenBean> getCacheList() {
		return cacheList;
	}

	/** 获得缓存列表的长度 */
	@Override
	public int getCount() {
		if (null != cacheList && cacheList.size() > 0) {
			return cacheList.size();
		} else {
			return 0;
		}
	}

	/** 获得完整的列表信息 */
	public List<NewScreenBean> getDataList() {
		if (null != dataList) {
			return dataList;
		} else {
			return null;
		}
	}

	/** 根据position 获得缓存列表 某一项的数据 */
	@Override
	public Object getItem(int position) {
		if (null != cacheList && cacheList.size() > 0) {
			return cacheList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 获得itemView的类型 */
	@Override
	public int getItemViewType(int position) {
		// Must return 0 or 1 to stay below getViewTypeCount, since ListView sizes its recycle
		// pools from that count.
		NewScreenBean newScreenBean = cacheList.get(position);
		return newScreenBean.viewType;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder = null;
		DateHolder dateHolder = null;

		NewScreenBean bean = cacheList.get(position);
		// 获取viewType判断
		int viewType = bean.viewType;

		// Each holder is tagged under its own layout id, so a recycled view is read back with the
		// key for its type.
		if (null == view) {
			switch (viewType) {
			case 0:
				view = mInflater.inflate(R.layout.new_screen_group_item,
						parent, false);
				holder = new Holder();
				holder.txtTitle = (TextView) view.findViewById(R.id.txt_title);
				holder.txtContent = (TextView) view
						.findViewById(R.id.txt_content_screen);
				holder.iv_arrow = (ImageView) view
						.findViewById(R.id.iv_arrow_screen);
				holder.iv_select = (ImageView) view
						.findViewById(R.id.iv_icon_select);

				view.setTag(R.layout.new_screen_group_item, holder);
				break;
			case 1:
				view = mInflater.inflate(R.layout.item_screen_date, parent,
						false);
				dateHolder = new DateHolder();
				view.setTag(R.layout.item_screen_date, dateHolder);
				break;
			}

		} else {
			switch (viewType) {
			case 0:
				holder = (Holder) view
						.getTag(R.layout.new_screen_group_item);

				break;
			case 1:
				dateHolder = (DateHolder) view.getTag(R.layout.item_screen_date);
				break;
			}
		}

		// The date row has no title or content views to fill.
		if (null == holder) {
			return view;
		}

		String str = bean.getName();
		// A missing name falls back to the string looked up from the display code.
		if (StringUtils.isEmpty(str)) {
			str = Utils.getString(mContext, bean.getDisplay_code());
		}

		holder.txtTitle.setText(str);

		// Arrow and summary text are shown only for nodes that have children; leaf rows hide both.
		if (null != bean.getChildList() && bean.getChildList().size() > 0) {
			holder.iv_arrow.setVisibility(View.VISIBLE);
			holder.txtContent.setVisibility(View.VISIBLE);
		} else {
			holder.iv_arrow.setVisibility(View.GONE);
			holder.txtContent.setVisibility(View.GONE);
		}

		// The summary shows the chosen child's name, or the 'all' string when no child has been
		// chosen.
		if (null != bean.getChildBean()) {
			NewScreenBean child = bean.getChildBean();
			String innerStr = child.getName();
			if (StringUtils.isEmpty(innerStr)) {
				innerStr = Utils.getString(mContext, child.getDisplay_code());
			}

			holder.txtContent.setText(innerStr);
		} else {
			holder.txtContent.setText(R.string.all);
		}

		if (holder.iv_arrow.getVisibility() == View.VISIBLE) {
			if (bean.is_open()) {
				holder.iv_arrow
						.setImageResource(R.mipmap.green_arrows_bottom);
			} else {
				holder.iv_arrow.setImageResource(R.mipmap.green_arrows_right);
			}
		}
		
		if (holder.txtContent.getText().toString().equals(mContext.getResources().getString(R.string.all))) {
			holder.txtContent.setTextColor(mContext.getResources().getColor(R.color.common_gray_text));
		} else {
			holder.txtContent.setTextColor(mContext.getResources().getColor(R.color.main_color));
		}
		
		if (bean.is_selected()) { //按选择主题色
			holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.main_color));
			
			// A selected node with children shows no check mark; only selected leaves get one.
			if (holder.iv_arrow.getVisibility() == View.VISIBLE) {
				holder.iv_select.setVisibility(View.GONE);
			} else {
				holder.iv_select.setVisibility(View.VISIBLE);
			}
			
		} else {

			holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.common_gray_text));
			
			holder.iv_select.setVisibility(View.GONE);
		}

		return view;
	}

	/** 设置选项的种类个数 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/** 根据类型设置缓存List对象 */
	public void setCacheList(List<NewScreenBean> infoList,
			int parentlParameterIndex, int typeCode) {

		// typeCode 1 expands: three children of the row at index 2 land at indexes 3, 4 and 5.
		// typeCode 8 collapses; NewScreenBean declares no equals, so removeAll drops those very
		// instances. Any other code changes nothing but still refreshes.
		switch (typeCode) {
		case 1:// 插入到父项之后
			cacheList.addAll(parentlParameterIndex + 1, infoList);
			break;
		case 8:// 从缓存列表中移除
			cacheList.removeAll(infoList);
			break;
		}

		notifyDataSetChanged();
	}

	/** 缓存完整的数据 */
	public void setDataList(List<NewScreenBean> infoList) {
		// Both lists get the same bean instances, collapsing the view to the given list; null
		// leaves both lists unchanged, and nothing here triggers a refresh.
		if (null != infoList) {
			dataList.clear();
			dataList.addAll(infoList);

			cacheList.clear();
			cacheList.addAll(dataList);
		}
	}

	public class Holder {
		TextView txtTitle;
		TextView txtContent;
		ImageView iv_arrow;
		ImageView iv_select;
	}

	class DateHolder {

	}
}
