/*
 * Feeds a ListView with a flat list of route rows, where ground-floor rows are selectable leaves
 * and the other rows are group headers. getView takes the Holder stored in a recycled row's tag,
 * or inflates a new row, and then setItemViewPattern fills it from the item and the adapter's
 * selectCode. Leaf rows show a radio icon that is checked when their route code equals selectCode.
 * Header rows show an expand arrow driven by isDeploy and the name picked inside the group. The
 * list and code come in through setRouteList and setSelectCode.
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
import ue.ykx.customer.SelectRouteFragment;

public class SelectRouteFragmentListViewAdapter extends BaseAdapter{
	LayoutInflater mInflater;
	private List<SelectRouteFragment.RouteWithFloor> routeList = new ArrayList<>();
	/**
	 * Code of the chosen route; null or empty leaves every leaf row unchecked.
	 */
	private String selectCode;

	public SelectRouteFragmentListViewAdapter(BaseActivity activity) {
		mInflater = activity.getLayoutInflater();
	}
	
	public void cleanDatas(){
		// After this, getCount reports 0 and getItem returns null until a new list is set.
		routeList = null;
	}

	@Override
	public int getCount() {
		// A null list is treated as having no rows.
		return routeList != null ? routeList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return routeList != null ? routeList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectRouteFragment.RouteWithFloor item = (SelectRouteFragment.RouteWithFloor) getItem(position);
		Holder holder;
		
		if (convertView == null) {
			holder = new Holder(parent,item);
		} else {
			holder = (Holder)convertView.getTag();
		}
		// Rebinding always happens, because a reused holder still carries the earlier row's
		// content.
		holder.setItemViewPattern(item,item.isGroundFloor);

		return holder.itemView;
	}
	
	/**
	 * Stores the given list reference rather than a copy.
	 */
	public void setRouteList(List<SelectRouteFragment.RouteWithFloor> routeList) {
		if(routeList != null){
			this.routeList = routeList;
		}else{
			this.routeList = null;
		}
	}

	public void setSelectCode(String selectCode) {
		this.selectCode = selectCode;
	}

	/**
	 * Holds one row's child views and is kept in that row's tag, so a recycled convertView gives
	 * its holder back without new lookups.
	 */
	class Holder {
		View itemView;
		private ImageView arrowIcon;
		private TextView nameText;
		private TextView selectedNameText;
		private ImageView checkedIcon;
		
		public Holder(ViewGroup parent, SelectRouteFragment.RouteWithFloor item) {
			initViews(parent,item);
			itemView.setTag(this);
		}
		
		private void initViews(ViewGroup parent,SelectRouteFragment.RouteWithFloor item) {
			// attachToRoot false: the ListView adds the row itself, while the parent still
			// supplies layout params.
			itemView = mInflater.inflate(R.layout.item_common_selector, parent, false);
			nameText = (TextView) itemView.findViewById(R.id.name);
			checkedIcon = (ImageView) itemView.findViewById(R.id.icon_checked);
			arrowIcon = (ImageView) itemView.findViewById(R.id.iv_arrow_screen);
			selectedNameText = (TextView) itemView.findViewById(R.id.txt_selected_name);
		}
		
		/**
		 * Both branches set the visibility of the check icon, the arrow and the selected-name
		 * text, because one recycled row may show a leaf and later a header.
		 */
		public void setItemViewPattern(SelectRouteFragment.RouteWithFloor item, boolean isGroundFloor) {
			if (isGroundFloor) {
				// A leaf item is expected to hold a route, since its name and code are read
				// without a check; the leading spaces indent it under its header.
				nameText.setText("    "+item.route.getName());
				checkedIcon.setVisibility(View.VISIBLE);
				arrowIcon.setVisibility(View.GONE);
				selectedNameText.setVisibility(View.GONE);

				// Example: selectCode "R7" against route code "R7" shows icon_radio; "R8" shows
				// icon_not_radio.
				if (StringUtils.isNotEmpty(selectCode) && selectCode.equals(item.route.getCode())) {
					checkedIcon.setImageResource(R.mipmap.icon_radio);
				} else {
					checkedIcon.setImageResource(R.mipmap.icon_not_radio);
				}
			} else {
				checkedIcon.setVisibility(View.GONE);
				arrowIcon.setVisibility(View.VISIBLE);

				// Headers without a route fall back to displayName.
				if (item.route != null) {
					nameText.setText(item.route.getName());
				}else{
					nameText.setText(item.displayName);
				}
				// Open groups (isDeploy) point the arrow down, and closed ones point it right.
				if (item.isDeploy) {
					arrowIcon.setImageResource(R.mipmap.green_arrows_bottom);
				} else {
					arrowIcon.setImageResource(R.mipmap.green_arrows_right);
				}

				// Hidden when null, so a recycled row does not keep the old name.
				if (item.selectedRouteName != null) {
					selectedNameText.setVisibility(View.VISIBLE);
					selectedNameText.setText(item.selectedRouteName);
				} else {
					selectedNameText.setVisibility(View.GONE);
				}
			}
		}
	}
	
	class selectDateViewHolder {
		
		public selectDateViewHolder() {
		}
	}

}
