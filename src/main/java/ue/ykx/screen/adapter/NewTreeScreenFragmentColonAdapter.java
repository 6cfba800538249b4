/*
 * Feeds a filter-menu list from a flat list of NewScreenBean rows and draws each row by its view
 * type: 0 for a menu header showing its chosen child, 1 for a selectable option, 2 for a
 * date-range row. All buttons on a range row share one listener from createClickListener. That
 * listener sets the adapter-wide startDate, endDate and value fields and then calls backTime.
 * backTime turns the range into two FieldFilterParameter objects on the bean, makes the bean its
 * father's child, removes the bean's row and closes the father. Callers change the rows through
 * addDateList, removeList and setDateList, and each of these refreshes the list.
 */
package ue.ykx.screen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.bean.NewScreenBean;
import ue.ykx.screen.controller.NewTreeScreenFragmentController;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ToastUtils;

/**
 * 精确到秒的筛选菜单的适配器
 */
public class NewTreeScreenFragmentColonAdapter extends BaseAdapter {
	/**
	 * Rows in display order. getView and getItemViewType index this list and backTime removes from
	 * it; setDateList may replace it with the caller's own list object.
	 */
	public List<NewScreenBean> dateList;
	private NewTreeScreenFragmentController controller ;
	/**
	 * Used for colors and strings, and as the owner of the date dialogs.
	 */
	BaseActivity activity;
	/** 开始时间 **/
	private Date startDate = null;
	/** 结束时间 **/
	private Date endDate = null;
	/**
	 * This holds the label of the last preset button. It is cleared when the all button or a
	 * custom range is used.
	 */
	private String value = null ;

	/**
	 * Shared by all three view holders to inflate row layouts.
	 */
	LayoutInflater mInflater;

	/**
	 * 构造方法
	 * @param mInflater
	 * @param activity
	 * @param controller
	 */
	public NewTreeScreenFragmentColonAdapter(LayoutInflater mInflater,
			BaseActivity activity, NewTreeScreenFragmentController controller) {
		// Starts empty so that getCount and getView work before any rows are added.
		this.dateList = new ArrayList<NewScreenBean>();
		this.mInflater = mInflater;
		this.activity = activity;
		this.controller = controller ;
	}

	/**
	 * Inserts the rows at location and shifts later rows down. For example, adding two rows at 3
	 * into a list of five puts them at 3 and 4 and moves the old rows 3 and 4 to 5 and 6. A
	 * location beyond the current size makes List.addAll throw; a null or empty list adds nothing
	 * but still refreshes.
	 */
	public void addDateList(List<NewScreenBean> dateList, int location) {
		if (dateList != null && dateList.size() > 0) {
			this.dateList.addAll(location, dateList);
		}
		this.notifyDataSetChanged();
		return;
	}


	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
		return this.dateList != null && this.dateList.size() > 0 ? this.dateList.size() : 0;
	}
	public List<NewScreenBean> getDateList() {
		return dateList;
	}
	/**
	 * 点击"今天"、"本年"等
	 */
	private OnClickListener createClickListener(final NewScreenBean bean, final TextView start, final TextView end, final int tag) {
		// One listener serves every button of a range row and branches on the clicked view's id;
		// start and end are that row's two date text views. The range lives in adapter fields, not
		// in the row, so it carries over between clicks.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// 全部
				case R.id.tv_all:
					// All clears the range and the label and passes zero times, which makes
					// backTime reset the bean to unfiltered. startDate is then null, so the
					// trailing backTime call below is skipped.
					startDate = null;
					endDate = null;
					value = null;
					backTime(bean, null, 0L, 0L, tag, null);
					break;
				// 今天
				case R.id.tv_today:
					// Each preset stores its own range and the button's text, so backTime names
					// the bean with that text instead of formatted dates.
					startDate = DateUtils.getFirstSecondOfToday();
					endDate = DateUtils.getLastSecondOfToday();
					value = ((TextView)v).getText().toString();
					break;
				// 本月
				case R.id.tv_month:
					startDate = DateUtils.getFirstSecondOfThisMonth();
					endDate = DateUtils.getLastSecondOfThisMonth();
					value = ((TextView)v).getText().toString();
					break;
				// 上月
				case R.id.tv_last_month:
					startDate = DateUtils.getFirstSecondOfUpMonth();
					endDate = DateUtils.getLastSecondOfUpMonth();
					value = ((TextView)v).getText().toString();
					break;
				// 本季
				case R.id.tv_season:
					startDate = DateUtils.getFirstSecondOfThisSeason();
					endDate = DateUtils.getLastSecondOfThisSeason();
					value = ((TextView)v).getText().toString();
					break;
				// 本年
				case R.id.tv_year:
					startDate = DateUtils.getFirstSecondOfThisYear();
					endDate = DateUtils.getLastSecondOfThisYear();
					value = ((TextView)v).getText().toString();
					break;
				// 去年
				case R.id.tv_last_year:
					startDate = DateUtils.getFirstSecondOfLastYear();
					endDate = DateUtils.getLastSecondOfLastYear();
					value = ((TextView)v).getText().toString();
					break;
				// 日期确定
				case R.id.tv_ok:
					// The start is the parsed start day, and the end is moved to the last second
					// of the end day, so a range from and to the same day covers that whole day.
					if (start.getText() != null) {
						startDate = DateUtils.getTheDay(start.getText().toString());
					}
					if (end.getText() != null) {
						endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(end.getText().toString()));
					}
					value = null;
					if(startDate != null && endDate != null){
						// A start later than the end shows a message and returns before backTime,
						// so no filter is written. startDate and endDate keep the values just
						// parsed.
						if (startDate.getTime() > endDate.getTime()) {
							ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
							return;
						}
					}
					break;
				case R.id.txt_start_time: // 某个月某天的开始时间
				case R.id.txt_end_time: // 某个月某天的结束时间
					// Opens a day dialog on the tapped view and returns at once; the range is
					// applied only in the dialog callback.
					DialogUtils.dateDialog(activity, (TextView) v, new DialogUtils.YkxDatePickerLinster() {
								@Override
								public void onClick(Date date, TextView et) {
									// Writes the picked day into the tapped view, then re-reads
									// both views so the range also uses the other end's current
									// text.
									et.setText(DateFormatUtils.format(date));
									value = null;
									long start_time = 0;
									long end_time = 0;
									if (start.getText() != null) {
										start_time = DateUtils.getTheDay(start.getText().toString()).getTime();
									}
									if (end.getText() != null) {
										end_time = DateUtils.getTheDay(end.getText().toString()).getTime();
									}
									startDate = DateUtils.getFirstSecondOfTheDay(DateUtils.getTheDay(start.getText().toString()));
									endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(end.getText().toString()));
									// The message depends on which end was changed. In both cases
									// the out-of-order range is still passed to backTime below.
									if (et.equals(start)) {
										if (start_time > end_time) {
											ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
										}
									} else {
										if (start_time > end_time) {
											ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
										}
									}
									if (startDate != null) {
										backTime(bean, bean.getDisplay_code(), startDate.getTime(), endDate.getTime(), tag, value);
									}
								}
							});
					return;
				// 某个月的开始时间 结束时间
				case R.id.txt_start_month:
				case R.id.txt_end_month:
					// The month dialog shows year and month. Its order check compares the views'
					// tags, which getView sets to milliseconds only when the bean already holds a
					// nonzero filter value.
					DialogUtils.monthDateDialog(activity, (TextView) v, new DialogUtils.YkxDatePickerLinster() {
								@Override
								public void onClick(Date date, TextView et) {

									et.setText(DateFormatUtils.format(date, DateFormatUtils.yyyyMM));
									value = null;
									long start_time = Long.parseLong(start.getTag().toString());
									long end_time = Long.parseLong(end.getTag().toString());
									startDate = DateUtils.getFirstSecondOfTheDay(DateUtils.getTheDay(start.getText().toString()));
									endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(end.getText().toString()));
									if (et.equals(start)) {
										if (start_time > end_time) {
											ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
										}
									} else {
										if (start_time > end_time) {
											ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
										}
									}
									if (startDate != null) {
										backTime(bean, bean.getDisplay_code(), startDate.getTime(), endDate.getTime(), tag, value);
									}
								}
							});
					// This case breaks instead of returning, so the trailing check below runs
					// right after the dialog opens, using whatever startDate is already held.
					break;
				}
				// This is the final step for presets and the confirm button. A null startDate
				// means nothing was chosen; otherwise the bean's display code selects the filtered
				// field in backTime.
				if (startDate != null) {
					backTime(bean, bean.getDisplay_code(), startDate.getTime(), endDate.getTime(), tag, value);
				}
			}
		};
		return listener;
	}
	/**
	 * 给指定ID的子控件绑定点击事件
	 * @param id
	 * @param parentView
	 * @param clickListener
	 */
	private void bindClickListener(int id, View parentView, OnClickListener clickListener) {
		// Ids missing from the layout and a null listener are skipped.
		View view = parentView.findViewById(id);
		if(view != null && clickListener != null) {
			view.setOnClickListener(clickListener);
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItemViewType returns the same view type, so a recycled view always comes from a row
		// of the same type, and its holder is kept as the view's tag.
		final NewScreenBean bean = dateList.get(position);
		switch (bean.getViewType()) {
		case 0: //筛选项一级菜单/二级菜单/三级菜单/四级菜单
			TypeZeroViewHolder holder = null;
			if (convertView == null) {
				holder = new TypeZeroViewHolder();
				convertView = holder.inflateView(R.layout.item_screen, parent, false);
				convertView.setTag(holder);
			} else {
				holder = (TypeZeroViewHolder) convertView.getTag();
			}
			TextView nameScreenView = holder.getNameScreenView();
			nameScreenView.setText(bean.getName());
			// Selected headers are tinted with the main color and the others are gray.
			if (bean.is_selected()) {
				nameScreenView.setTextColor(activity.getResources().getColor(R.color.main_color));
			} else {
				nameScreenView.setTextColor(activity.getResources().getColor(R.color.common_gray_text));
			}

			TextView contentScreenView = holder.getContentScreenView();
			// Shows the chosen child's name, such as a preset label set by backTime, or the fixed
			// all text when there is no child or its name is empty.
			if(bean.getChildBean() != null && StringUtils.isNotEmpty(bean.getChildBean().getName())) {
				contentScreenView.setText(bean.getChildBean().getName());
				contentScreenView.setTextColor(activity.getResources().getColor(R.color.main_color));
			} else {
				contentScreenView.setText("全部");
				contentScreenView.setTextColor(activity.getResources().getColor(R.color.common_gray_text));
			}
			ImageView arrowScreenImageView = holder.getArrowScreenImageView();
			// Open headers show a downward arrow and closed ones a right arrow; backTime closes
			// the father after a range is picked.
			if(bean.is_open()) {
				arrowScreenImageView.setImageResource(R.mipmap.green_arrows_bottom);
			} else {
				arrowScreenImageView.setImageResource(R.mipmap.green_arrows_right);
			}
			break;
		//筛选项二级菜单/三级菜单/四级菜单下的选项
		case 1:
			TypeOneViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new TypeOneViewHolder();
				convertView = viewHolder.inflateView(R.layout.item_screen_details, parent, false);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TypeOneViewHolder) convertView.getTag();
			}
			TextView txtNameView = viewHolder.getTxtNameView();
			ImageView selectImageView = viewHolder.getSelectImageView();
			if (txtNameView != null) {
				String valName = bean.getName();
				txtNameView.setText(valName);
				if(bean.is_selected()) { //选中项
					txtNameView.setTextColor(activity.getResources().getColor(R.color.main_color));
					selectImageView.setVisibility(View.VISIBLE);
				} else { //未选中项
					txtNameView.setTextColor(activity.getResources().getColor(R.color.common_gray_text));
					selectImageView.setVisibility(View.GONE);
				}
			}
			break;
		//精确到秒的日期的时间段
		case 2:
			TypeTwoViewHolder twoViewHolder = null;
			if (convertView == null) {
				twoViewHolder = new TypeTwoViewHolder();
				convertView = twoViewHolder.inflateView(parent);
				convertView.setTag(twoViewHolder);
			} else {
				twoViewHolder = (TypeTwoViewHolder) convertView.getTag();
			}
			//开始时间
			TextView startTimeTextView = twoViewHolder.getStartTimeTextView();
			// With no stored filter, the field shows the current date. With a filter, the first
			// FieldFilter's value is unboxed as a Long in milliseconds, and a zero value leaves
			// the view's existing text.
			if(bean.getStartDateParameter() == null) {//未筛选过
				startTimeTextView.setText(DateFormatUtils.format(DateUtils.now()));
			} else {//筛选过
				Object startDateValue = bean.getStartDateParameter().getFieldFilters()[0].getValue();
				if(startDateValue != null) {
					long startDate = (Long)startDateValue;
					if(startDate != 0){
						startTimeTextView.setText(DateFormatUtils.format(new Date(startDate)));
						// The tag keeps the raw milliseconds for the month dialog's order check.
						startTimeTextView.setTag(startDate);
					}
				}
			}
			
			//结束时间
			TextView endTimeTextView = twoViewHolder.getEndTimeTextView();
			if(bean.getEndDateParameter() == null) {//未筛选过
				endTimeTextView.setText(DateFormatUtils.format(DateUtils.now()));
			} else {//筛选过
				Object endDateValue = bean.getEndDateParameter().getFieldFilters()[0].getValue();
				if(endDateValue != null) {
					long endDate = (Long)endDateValue;
					if(endDate != 0) {//筛选过
						endTimeTextView.setText(DateFormatUtils.format(new Date(endDate)));
						endTimeTextView.setTag(endDate);
					}
				}
			}
			//绑定事件
			OnClickListener clickListener = createClickListener(bean, startTimeTextView, endTimeTextView, position);
			bindClickListener(R.id.txt_start_time, convertView, clickListener); //开始时间
			bindClickListener(R.id.txt_end_time, convertView, clickListener); //结束时间
			bindClickListener(R.id.tv_today, convertView, clickListener); //今天
			bindClickListener(R.id.tv_month, convertView, clickListener);//本月
			bindClickListener(R.id.tv_last_month, convertView, clickListener);//上月
			bindClickListener(R.id.tv_season, convertView, clickListener);//本季
			bindClickListener(R.id.tv_year, convertView, clickListener);//本年
			bindClickListener(R.id.tv_ok, convertView, clickListener);//确定
			bindClickListener(R.id.tv_all, convertView, clickListener);//全部
			break;
		}	
		//设置背景颜色
		if(bean.getViewType() != 2) {
			switch (bean.getClassCode()) {
			case 0: //一级菜单
				convertView.setBackgroundResource(R.color.title_bar);
				break;
			case 1://二级菜单
				convertView.setBackgroundResource(R.color.search_backgroud);
				break;
			case 2://三级菜单
				convertView.setBackgroundResource(R.color.search_background_deeper);
				break;
			}
		}
		return convertView;
	}
	@Override
	public int getViewTypeCount() {
		// BaseAdapter reports one view type, so this gives three. That matches types 0, 1 and 2 in
		// getView, and every value from getItemViewType must stay below this count.
		return super.getViewTypeCount() + 2;
	}
	@Override
	public int getItemViewType(int position) {
		return dateList.get(position).getViewType();
	}
	/**
	 * 回填所选时间段并收起父菜单
	 * @param date 日期对应实体
	 */
	public void backTime(NewScreenBean date, String nextDateCode, long startTimePoint, long endTimePoint, int position, String value) {
		// Both parameters stay null, which resets the bean to all, unless both times are nonzero;
		// the all button passes 0 and 0 for this.
		FieldFilterParameter startDateParameter = null;
		FieldFilterParameter endDateParameter = null;
		if(startTimePoint != 0 && endTimePoint != 0) {
			String start = null;
			String end = null;
			//time_date 使用 startDate/endDate 字段过滤，其他使用编码本身
			if(StringUtils.isNotEmpty(nextDateCode) && nextDateCode.equals("time_date")) {
				start = "startDate";
				end = "endDate";
			} else {
				start = nextDateCode;
				end = nextDateCode;
			}
			//开始时间
			startDateParameter = new FieldFilterParameter(nextDateCode, nextDateCode+"begin_date", null, FieldFilter.ge(start, startTimePoint));
			//结束时间
			endDateParameter = new FieldFilterParameter(nextDateCode, nextDateCode+"end_date", null, FieldFilter.le(end, endTimePoint));
		}
		if (startDateParameter != null) {
			// A preset label names the bean. Otherwise the name is built from the two filter
			// values formatted back to text and joined by the to string, or is a single text when
			// both format the same.
			if(StringUtils.isNotEmpty(value)) {
				startDateParameter.setDisplayValue(value);
				date.setName(value);
			} else {
				String sing_start = DateFormatUtils.format(Long.parseLong(startDateParameter.getFieldFilters()[0].getValue().toString()));
				String sing_end = DateFormatUtils.format(Long.parseLong(endDateParameter.getFieldFilters()[0].getValue().toString()));
				String value_display = null;
				if(!(StringUtils.isNotEmpty(sing_start) && StringUtils.isNotEmpty(sing_end) && sing_start.equals(sing_end))) {
					value_display = sing_start + activity.getString(R.string.to) + sing_end;
				} else {
					value_display = sing_start;
				}
				date.setName(value_display);
			}
			date.setIs_selected(true);
			date.setStartDateParameter(startDateParameter);
			date.setEndDateParameter(endDateParameter);
		} else {
			date.setName(activity.getString(R.string.all));
			date.setIs_selected(false);
			date.setStartDateParameter(null);
			date.setEndDateParameter(null);
		}
		// Makes this bean the father's chosen child so the header shows its name, then removes the
		// range row and closes the father. getFatherBean() must not return null here.
		date.getFatherBean().setChildBean(date);
		dateList.remove(date);
		date.getFatherBean().setIs_open(false);
		this.notifyDataSetChanged();
	}
	/**
	 * Holder for header rows. It inflates only on the first call and looks each child view up
	 * once, then caches it.
	 */
	class TypeZeroViewHolder {
		private View itemView;
		
		private TextView nameScreenView;
		private TextView contentScreenView;
		private ImageView arrowScreenImageView;
		
		public View inflateView(int layoutId, ViewGroup parent, boolean attachToRoot) {
			if(itemView == null) {
				itemView = mInflater.inflate(layoutId, parent, attachToRoot);
			}
			return itemView;
		}
		
		public TextView getNameScreenView() {
			if(nameScreenView == null) {
				nameScreenView = (TextView)itemView.findViewById(R.id.txt_name_screen);
			}
			return nameScreenView;
		}

		public TextView getContentScreenView() {
			if(contentScreenView == null) {
				contentScreenView = (TextView)itemView.findViewById(R.id.txt_content_screen);
			}
			return contentScreenView;
		}

		public ImageView getArrowScreenImageView() {
			if(arrowScreenImageView == null) {
				arrowScreenImageView = (ImageView)itemView.findViewById(R.id.iv_arrow_screen);
			}
			return arrowScreenImageView;
		}
		
	}
	/**
	 * Holder for option rows. Every inflateView call inflates anew, and the text and check views
	 * are looked up lazily.
	 */
	class TypeOneViewHolder {
		private View itemView;
		private TextView txtNameView;
		private ImageView selectImageView;
		
		public View inflateView(int layoutId, ViewGroup parent, boolean attachToRoot) {
			itemView = mInflater.inflate(layoutId, parent, attachToRoot);
			return itemView;
		}
		
		public TextView getTxtNameView() {
			if(txtNameView == null) {
				txtNameView = (TextView)itemView.findViewById(R.id.txt_name_screen);
			}
			return txtNameView;
		}
		
		public ImageView getSelectImageView() {
			if(selectImageView == null) {
				selectImageView = (ImageView)itemView.findViewById(R.id.iv_select);
			}
			return selectImageView;
		}
	}
	
	/**
	 * Holder for range rows. It always inflates the date layout without attaching it to the
	 * parent.
	 */
	class TypeTwoViewHolder {
		private View rootView;
		
		private TextView startTimeTextView;
		private TextView endTimeTextView;

		public View inflateView(ViewGroup parent) {
			rootView = mInflater.inflate(R.layout.item_screen_date, parent, false);
			return rootView;
		}
		
		public TextView getStartTimeTextView() {
			if(startTimeTextView == null) {
				startTimeTextView = (TextView)rootView.findViewById(R.id.txt_start_time);
			}
			return startTimeTextView;
		}

		public TextView getEndTimeTextView() {
			if(endTimeTextView == null) {
				endTimeTextView = (TextView)rootView.findViewById(R.id.txt_end_time);
			}
			return endTimeTextView;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is empty; otherwise List.get throws for a position out of
		// range.
		return this.dateList != null && this.dateList.size() > 0 ? this.dateList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever rows are added or removed.
		return position;
	}
	/**
	 * Removes every row equal to one in the given list. A null or empty list removes nothing but
	 * still refreshes.
	 */
	public void removeList(List<NewScreenBean> dateList) {
		if (dateList != null && dateList.size() > 0 ) {
			this.dateList.removeAll(dateList);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list object itself, so later changes to it appear after the next refresh.
	 * A null or empty list leaves the current rows in place.
	 */
	public void setDateList(List<NewScreenBean> dateList) {
		if (dateList != null && dateList.size() > 0 ) {
			this.dateList = dateList;
		}
		this.notifyDataSetChanged();
	}
}
