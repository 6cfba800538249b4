/*
 * Feeds a ListView with a flat list of goods-category rows, each marked as a ground-floor (leaf)
 * row or a header row. getView reuses a recycled row through the Holder kept in the row's tag,
 * then setItemViewPattern draws it. Leaf rows are drawn as indented radio entries, checked when
 * their code matches selectCode. Header rows get an arrow that follows isDeploy and show an
 * optional selected-name line. The owner supplies the list and the selected code through the
 * setters, and neither setter redraws the list by itself.
 */
package ue.ykx.adapter;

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
import ue.ykx.base.BaseActivity;
import ue.ykx.other.goods.SelectGoodsCategoryFragment;

public class SelectGoodsCategoryFragmentListViewAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	private List<SelectGoodsCategoryFragment.GoodsCategoryWithFloor> goodsCategoryList = new ArrayList<>();
	/**
	 * Code of the chosen category, compared with each leaf row's category code; while null or
	 * empty no row is checked.
	 */
	private String selectCode ;

	/**
	 * Caches the child views of one inflated row so that recycled rows skip findViewById; getView
	 * finds it again through the row's tag.
	 */
	class Holder {

		View itemView;
		private ImageView arrowIcon;
		private TextView nameText;
		private TextView selectedNameText;
		private ImageView checkedIcon;

		public Holder(ViewGroup parent, SelectGoodsCategoryFragment.GoodsCategoryWithFloor item) {
			initViews(parent,item);
			itemView.setTag(this);
		}

		private void initViews(ViewGroup parent,SelectGoodsCategoryFragment.GoodsCategoryWithFloor item) {
			// Inflating with the parent but attachToRoot false gives the row the ListView's layout
			// params while leaving the attaching to the ListView.
			itemView = mInflater.inflate(R.layout.item_common_selector, parent, false);
			nameText = (TextView) itemView.findViewById(R.id.name);
			checkedIcon = (ImageView) itemView.findViewById(R.id.icon_checked);
			arrowIcon = (ImageView) itemView.findViewById(R.id.iv_arrow_screen);
			selectedNameText = (TextView) itemView.findViewById(R.id.txt_selected_name);
		}

		/**
		 * Rows of both kinds share one layout and are recycled between kinds, so each branch sets
		 * the visibility of all three optional views again; otherwise a header's arrow could stay
		 * on a leaf row.
		 */
		public void setItemViewPattern(SelectGoodsCategoryFragment.GoodsCategoryWithFloor item, boolean isGroundFloor) {
			if (isGroundFloor) {
				// A leaf item must carry a goodsCategory, since its name and code are read
				// directly; the four spaces indent it under its header.
				nameText.setText("    "+item.goodsCategory.getName());
				checkedIcon.setVisibility(View.VISIBLE);
				arrowIcon.setVisibility(View.GONE);
				selectedNameText.setVisibility(View.GONE);

				// Example: selectCode "A01" and row code "A01" gives icon_radio; any other code,
				// or a null selectCode, gives icon_not_radio.
				if (StringUtils.isNotEmpty(selectCode) && selectCode.equals(item.goodsCategory.getCode())) {
					checkedIcon.setImageResource(R.mipmap.icon_radio);
				} else {
					checkedIcon.setImageResource(R.mipmap.icon_not_radio);
				}
			} else {
				checkedIcon.setVisibility(View.GONE);
				arrowIcon.setVisibility(View.VISIBLE);

				// A header may have no category of its own, and then its displayName is shown.
				if (item.goodsCategory != null) {
					nameText.setText(item.goodsCategory.getName());
				}else{
					nameText.setText(item.displayName);
				}
				// isDeploy true shows the down arrow (group open); false shows the right arrow.
				if (item.isDeploy) {
					arrowIcon.setImageResource(R.mipmap.green_arrows_bottom);
				} else {
					arrowIcon.setImageResource(R.mipmap.green_arrows_right);
				}

				// Shows the name picked inside this group, and is hidden again when none is set so
				// a recycled row loses old text.
				if (item.selectedGoodsCategoryName != null) {
					selectedNameText.setVisibility(View.VISIBLE);
					selectedNameText.setText(item.selectedGoodsCategoryName);
				} else {
					selectedNameText.setVisibility(View.GONE);
				}
			}
		}
	}

	public SelectGoodsCategoryFragmentListViewAdapter(BaseActivity activity) {
		mInflater = activity.getLayoutInflater();
	}

	public void cleanDatas() {
		goodsCategoryList = null;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView draws nothing.
		return goodsCategoryList != null ? goodsCategoryList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return goodsCategoryList != null ? goodsCategoryList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectGoodsCategoryFragment.GoodsCategoryWithFloor item = (SelectGoodsCategoryFragment.GoodsCategoryWithFloor) getItem(position);
		Holder holder;

		if (convertView == null) {
			holder = new Holder(parent,item);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Redrawn on every call, because a recycled holder still shows the previous row's data.
		holder.setItemViewPattern(item,item.isGroundFloor);

		return holder.itemView;
	}

	/**
	 * Keeps the caller's list object itself, so later edits to that list appear after the next
	 * notifyDataSetChanged.
	 */
	public void setGoodsCategoryList(List<SelectGoodsCategoryFragment.GoodsCategoryWithFloor> goodsCategoryList) {
		if (goodsCategoryList != null) {
			this.goodsCategoryList = goodsCategoryList;
		} else {
			this.goodsCategoryList = null;
		}
	}

	public void setSelectCode(String selectCode) {
		this.selectCode = selectCode;
	}

}
