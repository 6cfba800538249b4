/*
 * Shows a fragment dialog that loads receivable (debt) orders page by page, lets the user tick
 * orders and set each order's receipt amount, and passes the ticked orders to a
 * SelectOrderCallback when the finish icon is tapped. The selection is kept in selectedMap, keyed
 * by order id. setSelectDatas can fill it before the view exists, and onCreateView creates an
 * empty map only when none was set. Every load goes through loadingData: position 0 replaces the
 * list and resets pageIndex, and any other position appends a page. Keyword search, screen
 * filters, sort buttons, pull gestures and reaching the last row all call loadingData.
 * setFieldFilter must be called before onCreateView for the first load to use it.
 */
package ue.ykx.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.LoadOrderFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadReceivableMoneyFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadReceivableMoneyListAsyncTask;
import ue.core.biz.asynctask.result.LoadReceivableMoneyListAsyncTaskResult;
import ue.core.biz.vo.ReceivableMoneyVo;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.OrderButton;

/**
 * 订单选择弹窗
 */
public class SelectOrderFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

	private PullToRefreshSwipeMenuListView listView;
	private CommonAdapter<ReceivableMoneyVo> adapter;
	/**
	 * Backing rows for the adapter. convert writes default receipt amounts into these items as
	 * rows are drawn.
	 */
	private List<ReceivableMoneyVo> orders;
	private LoadErrorViewManager loadErrorViewManager;

	/**
	 * Values are the objects the user ticked or the objects given to setSelectDatas, and they are
	 * returned as-is by the finish icon.
	 */
	private Map<String, ReceivableMoneyVo> selectedMap;

	private OrderButton selectedButton;

	private View orderLayout;
	private OrderViewAnimation orderAnimation;

	/**
	 * Start position for the next appended page: 1 after a reload, then increased by each page's
	 * element count, for example 1 then 21 after a page of 20.
	 */
	private int pageIndex;
	private FieldFilter[] fieldFilters;
	/**
	 * Default filter parameters, replaced by whatever the screen dialog or onActivityResult
	 * returns.
	 */
	private FieldFilterParameter[] mParams = new FieldFilterParameter[] {
			LoadOrderFieldFilterParameterListAsyncTask.debtOrderFieldFilterParameter
	};
	private FieldOrder[] fieldOrders;
	/**
	 * Both pull-up and reaching the last row reload from position 0 when this is "2".
	 */
	private String receiptOrderType = "1"; //单据类别，为"2"时不分页加载
	private ScreenManager screenManager;

	private SelectOrderCallback selectCallback;

	private EditText searchEdit;
	private String mKeyword;
	private EditStatusManager editStatusManager;

	private NumberKeyboardManager app;

	private void initViews(View v) {
		screenManager = new ScreenManager(getActivity());
		app = new NumberKeyboardManager(getActivity());

		setTitle(v, R.string.title_select_order);
		showBackKey(v, this);
		goneOrder(v);
		setSize(v, 0.9f, 0.7f);

		// The order matters: the adapter must exist before initListView sets it, and listView must
		// exist before initSearch passes it to EditStatusManager.
		initDefaultSort(v);
		initAdapter();
		initListView(v);
		initSearch(v);
		initOrderLayout(v);
		initClickListeners(v);

		View parentLayout = v.findViewById(R.id.layout_parent);
		loadErrorViewManager = new LoadErrorViewManager(getActivity(), parentLayout, listView, true);
	}

	private void initListView(View v) {
		listView = (PullToRefreshSwipeMenuListView) v.findViewById(R.id.lv_select_order);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setShowBackTop(true);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the last visible row is what triggers loading the next page.
				if(receiptOrderType.equals("2")) {
					// 不分页
					loadingData(0);
				}else {
					//分页加载
					loadingData(pageIndex);
				}
			}
		});
	}

	private void initDefaultSort(View v) {
		// fieldOrders is assigned only here, so every load sorts by order date ascending. The
		// archiving-time button is shown as checked with an ascending arrow to match.
		fieldOrders = LoadReceivableMoneyListAsyncTask.orderDateAscOrders;
		OrderButton sortButton = (OrderButton) v.findViewById(R.id.ob_archiving_time);
		sortButton.orderSelectOn(R.mipmap.arrow_asc);
		sortButton.setChecked(true);
		selectedButton = sortButton;
	}

	private void initSearch(View v) {
		// Only the first call attaches the search listeners and creates the EditStatusManager.
		if (searchEdit == null) {
			searchEdit = (EditText) v.findViewById(R.id.et_find);
			searchEdit.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
				@Override
				public void searchKeyWord(String keyWord) {
					// The keyword is stored so later page loads and reloads keep filtering by it.
					mKeyword = keyWord;
					loadingData(0);
				}
			});
			searchEdit.setOnFocusChangeListener(new YkxFocusChangeListener());
			editStatusManager = new EditStatusManager(getActivity(), v, listView);
		}
	}

	private void initOrderLayout(View v) {
		orderLayout = v.findViewById(R.id.layout_order);
	}

	private void initClickListeners(View v) {
		setViewClickListener(R.id.ob_order, v, this);
		setViewClickListener(R.id.ob_screen, v, this);
		setViewClickListener(R.id.ob_archiving_time, v, this);
		setViewClickListener(R.id.ob_arrears, v, this);
		setViewClickListener(R.id.iv_finish, v, this);
	}

	private void initAdapter() {
		adapter = new CommonAdapter<ReceivableMoneyVo>(getActivity(), R.layout.item_select_order) {
			@Override
			public void convert(final int position, ViewHolder holder, final ReceivableMoneyVo item) {
				holder.setDate(R.id.txt_order_date, item.getOrderDate());
				holder.setText(R.id.txt_bebt_money, NumberFormatUtils.formatToGroupDecimal(item.getDebtMoney()));
				// An order that is not selected has its receipt money set to its debt when it has
				// none yet, and otherwise keeps its entered amount. Selected orders read their
				// amount back from selectedMap.
				if(item.getReceiptMoney().compareTo(BigDecimal.ZERO) == 0) {
					if(selectedMap.containsKey(item.getOrderId())) {
						holder.setText(R.id.txt_money, NumberFormatUtils.formatToDecimal(selectedMap.get(item.getOrderId()).getReceiptMoney()));
					} else {
						holder.setText(R.id.txt_money, NumberFormatUtils.formatToDecimal(item.getDebtMoney()));
						// The default is written into the item itself, so the receipt amount
						// equals the debt from then on. An item with zero debt stays at zero and
						// takes this branch on every bind.
						item.setReceiptMoney(item.getDebtMoney());
						orders.set(position, item);
					}
				} else {
					if(selectedMap.containsKey(item.getOrderId())) {
						holder.setText(R.id.txt_money, NumberFormatUtils.formatToDecimal(selectedMap.get(item.getOrderId()).getReceiptMoney()));
					} else {
						holder.setText(R.id.txt_money, NumberFormatUtils.formatToDecimal(item.getReceiptMoney()));
					}
				}
				holder.setPadding(12, getCount());
				if(selectedMap.containsKey(item.getOrderId())) {
					holder.setImageResource(R.id.iv_check, R.mipmap.checkbox_checked);
				} else {
					holder.setImageResource(R.id.iv_check, R.mipmap.checkbox_unchecked);
				}
				holder.getView(R.id.txt_money).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The keyboard always starts from 0, and the entered value is checked
						// against the row's debt in the callback.
						app.show(NumberUtils.toBigDecimal("0"), new NumberKeyboardFragment.KeyboardCallback() {
							@Override
							public boolean callback(int type, String result) {
								// An empty or zero entry closes the keyboard without changing
								// anything.
								if(StringUtils.isNotEmpty(result) && Double.parseDouble(result) != 0) {
									BigDecimal debtAmount = item.getDebtMoney(); // 欠款金额
									BigDecimal receiptAmount = NumberUtils.toBigDecimal(ObjectUtils.toString(result)); // 实收金额
									// The entry is compared with the debt's absolute value, and
									// for a negative debt the accepted amount is made negative.
									// For a debt of -50, an entry of 30 is stored as -30, while 60
									// shows a toast and returns false.
									if(debtAmount.compareTo(NumberUtils.toBigDecimal("0")) == -1) { // 欠款为负数时取绝对值比较
										debtAmount = debtAmount.abs();
									}
									if(receiptAmount.compareTo(debtAmount) == -1 || receiptAmount.compareTo(debtAmount) == 0){ // 判断 实收金额 小于或等于 欠款金额
										if(item.getDebtMoney().compareTo(BigDecimal.ZERO) == -1 ) {
											receiptAmount = receiptAmount.multiply(new BigDecimal(-1));
										}
										item.setReceiptMoney(receiptAmount);
										orders.set(position, item);
										adapter.notifyDataSetChanged(orders);
										// Only an order that is already selected has its map entry
										// replaced, so the map holds the item carrying the new
										// amount. Unselected orders change only in the list.
										if(selectedMap.containsKey(item.getOrderId())) {
											selectedMap.remove(item.getOrderId());
											selectedMap.put(item.getOrderId(), item);
										}
										return true;
									} else {
										ToastUtils.showShort(R.string.not_receivable);
										return false;
									}
								}
								return true;
							}
						});
					}
				});
			}
		};
	}

	/**
	 * 加载订单
	 * @param pos 加载位置，0 表示重新加载
	 */
	private void loadingData(final int pos) {
		LoadReceivableMoneyListAsyncTask loadReceivableMoneyListAsyncTask = new LoadReceivableMoneyListAsyncTask(getActivity(),
				pos, mKeyword, true, mParams, fieldFilters, fieldOrders);
		loadReceivableMoneyListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadReceivableMoneyListAsyncTaskResult, ReceivableMoneyVo>(getActivity(), pos) {
			@Override
			public void callback(List<ReceivableMoneyVo> data, int pageElementCount) {
				// orders is replaced or extended only when the page has rows.
				if (CollectionUtils.isNotEmpty(data)) {
					if (pos == 0) {
						orders = data;
					} else {
						orders.addAll(data);
					}
				}

				// A reload hands the adapter the new data and sets pageIndex to 1. An append adds
				// the rows and advances pageIndex by the page's element count.
				if (pos == 0) {
					adapter.notifyDataSetChanged(data);
					pageIndex = 1;
				} else {
					adapter.addItems(data);
					pageIndex += pageElementCount;
				}
				listView.onRefreshComplete();
				// The error view is hidden only when rows arrived. dismissLoading closes the
				// spinner shown by the screen and retry paths.
				if(CollectionUtils.isNotEmpty(data)) {
					loadErrorViewManager.hide();
				}
				dismissLoading();
			}

			@Override
			public void loadError(String msg) {
				// The retry click shows the spinner and reloads from position 0.
				loadErrorViewManager.show(msg, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadingData(0);
					}
				});
			}
		});
		loadReceivableMoneyListAsyncTask.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_select_order, container, false);
		// A map already filled by setSelectDatas before the view was created is kept.
		if(selectedMap == null) {
			selectedMap = new HashMap<>();
		}
		initViews(v);
		loadingData(0);
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result with data triggers a reload, and its "screening_result" params replace
		// mParams only when that extra is present.
		if (resultCode == Activity.RESULT_OK && data != null) {
			ScreenResult screenResult = (ScreenResult) data.getSerializableExtra("screening_result");
			if (screenResult != null) {
				mParams = screenResult.getParams();
			}
			loadingData(0);
		}
	}

	@Override
	public void onClick(View v) {
		// Any editing state is cancelled before every click is handled.
		editStatusManager.cancelEdit();
		switch (v.getId()) {
			case R.id.ob_order:
				// The sort panel animation is created on first use, once orderLayout and listView
				// exist.
				if(orderAnimation == null)
					orderAnimation = new OrderViewAnimation(getActivity(), orderLayout, listView, (OrderButton) v);
				orderAnimation.switchShow();
				break;
			case R.id.iv_back:
				hideFragment(true);
				break;
			case R.id.ob_screen:
				screenManager.show(LoadReceivableMoneyFieldFilterParameterListAsyncTask.class,
						mParams, new ScreenFragment.ScreenCallback() {
							@Override
							public void callback(ScreenResult result) {
								// A reload happens only when screenManager.compare reports that
								// the new params differ from the current ones.
								if(result != null && !screenManager.compare(
										result.getParams(), mParams)) {//筛选条件有变化，重新加载数据
										mParams = result.getParams();
										showLoading();
										loadingData(0);
								}
							}
						});
				break;
			case R.id.iv_finish:
				// With no callback set, the finish icon does nothing and the dialog stays open.
				if(selectCallback != null) {
					Collection<ReceivableMoneyVo> result = selectedMap.values();
					selectCallback.callback(result);
					hideFragment(false);
				}
				break;
			default:
				// The remaining OrderButtons, the archiving-time and arrears sort buttons, go to
				// selectOrderButton.
				if(v instanceof OrderButton) {
					selectOrderButton((OrderButton) v);
					break;
				}
				break;
		}
	}

	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			loadingData(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			if(receiptOrderType.equals("2")) {
				// 不分页
				loadingData(0);
			}else {
				//分页加载
				loadingData(pageIndex);
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ReceivableMoneyVo order = (ReceivableMoneyVo) adapter.getItem(position);
			// A tap toggles selection by order id and stores the row's own object, so later amount
			// edits to that object are seen through the map.
			if(selectedMap.containsKey(order.getOrderId())) {
				selectedMap.remove(order.getOrderId());
			} else {
				selectedMap.put(order.getOrderId(), order);
			}
			adapter.notifyDataSetChanged(orders);
		}
	};

	private void selectOrderButton(OrderButton button) {
		int resId = 0;
		// The arrow comes from the button's checked state: a checked button gets the descending
		// arrow and an unchecked one gets the ascending arrow.
		if(button.isChecked()) {
			resId = R.mipmap.arrow_desc;
			switch (button.getId()) {
				case R.id.ob_archiving_time:

					break;
				case R.id.ob_arrears:

					break;
				default:
					break;
			}
		} else {
			resId = R.mipmap.arrow_asc;
			switch (button.getId()) {
				case R.id.ob_archiving_time:

					break;
				case R.id.ob_arrears:

					break;
				default:
					break;
			}
		}
		// The previously chosen sort button has its indicator turned off so that only one button
		// shows an arrow.
		if(selectedButton != null && !selectedButton.equals(button)) {
			selectedButton.orderSelectOff();
		}
		button.orderSelectOn(resId);
		selectedButton = button;
		// The list reloads from position 0 after each sort change, with the stored fieldOrders.
		loadingData(0);
	}

	public interface SelectOrderCallback {
		void callback(Collection<ReceivableMoneyVo> selectedOrders);
	}

	public void setCallback(SelectOrderCallback selectCallback) {
		this.selectCallback = selectCallback;
	}

	public void setFieldFilter(FieldFilter[] fieldFilters) {
		this.fieldFilters = fieldFilters;
	}

	public void setReceiptOrders(String receiptOrderType) {
		this.receiptOrderType = receiptOrderType;
	}

	public void setSelectDatas(Collection<ReceivableMoneyVo> datas) {
		// The whole selection is replaced. Null items and items without an order id are skipped,
		// and for a duplicate id the last item wins.
		selectedMap = new HashMap<>();
		if(CollectionUtils.isNotEmpty(datas)) {
			for(ReceivableMoneyVo vo : datas) {
				if(vo != null && vo.getOrderId() != null) {
					selectedMap.put(vo.getOrderId(), vo);
				}
			}
		}
	}
}
