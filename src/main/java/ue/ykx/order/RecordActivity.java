/*
 * Shows a pageable, searchable, filterable list of goods for one customer and lets the user enter
 * order quantities for them, keeping each entry as a Record. Records arrive in the launching
 * Intent under "records". They are edited in place by the number keyboards opened from row taps,
 * or dropped through a swipe menu. The save button returns the list under the same key. A deep
 * copy taken at start is compared on back navigation to decide whether to warn before leaving.
 * Pages of goods come from loadingData, where offset 0 replaces the list and other offsets append
 * to it.
 */
package ue.ykx.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.adapter.EditListAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Record;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.OrderButton;

/**
 * Implements ActionControl through isInputStatus and obtainWidgetInfo, which judge the input state
 * from the list view's height.
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
	/**
	 * 客户id
	 */
	private String customerId;

	/**
	 * 客户名称
	 */
	private String customerName;

	/**
	 * 交货仓库
	 */
	private String deliveryWarehouse;

	//一系列记录
	private List<Record> records;

	//备份记录，用于保存时对比
	private List<Record> originalRecords;

	//筛选管理器
	private ScreenManager screenManager;

	//键盘管理器
	private NumberKeyboardManager numberKeyboardManager;

	//加载异常视图管理器
	private LoadErrorViewManager loadErrorViewManager;

	//商品列表
	private PullToRefreshSwipeMenuListView listView;

	//商品适配器
	private EditListAdapter<GoodsVo> adapter;

	//订货条
	private View orderLayout;

	//订货动画
	private OrderViewAnimation orderViewAnimation;

	//已记录数量
	private TextView recordNumText;

	//合计
	private TextView totalText;

	//下一次加载的偏移量
	private int pageIndex;

	//仍在加载的后续页偏移量，没有时为-1
	private int loadingPage = -1;

	//选中的订货按钮
	private OrderButton selectedOrderButton;

	//输入法中列表高度阀值
	private int inputHeightThreshold;

	//编辑状态管理器
	private EditStatusManager editStatusManager;
	//筛选的商品子表字段参数列表
	private FieldFilterParameter[] mParams;
	/**
	 * Sum in small units over all records: big quantity times getLuQty plus small quantity, so big
	 * 2 with luQty 12 and small 5 gives 29; it is always rebuilt from scratch.
	 */
	private BigDecimal totalAmount;
	//搜索字段
	private String mKeyword;

	/**
	 * 搜索框监听
	 */
	private class EditTextWatcher extends SearchKeyWordListener {

		EditTextWatcher() {
			super(RecordActivity.this);
		}

		@Override
		public void searchKeyWord(String s) {
			// Keeps the keyword so every later page request sends it too, then reloads from offset
			// 0 so the search replaces the list.
			mKeyword = s;
			loadingData(0);
		}
	}

	/**
	 * 列表项单击监听器，编辑数量
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final GoodsVo vo = (GoodsVo) adapter.getItem(position);
			if (vo != null) {
				// Reuses the stored record so edits apply in place; a new Record is not added to
				// records until the keyboard callback confirms a quantity.
				Record tempRecord = findRecordByGoodsId(vo.getId());
				if (tempRecord == null) {
					tempRecord = new Record();
					tempRecord.setOrderStockDtlSmall(vo);
				}

				final Record editingRecord = tempRecord;
				// Multi-unit goods get the double keyboard for big and small lines; other goods
				// get the single keyboard, which edits only the small quantity.
				if (BooleanUtils.isTrue(vo.getEnableMultiUnit())) {
					// Both lines are filled from the goods before the keyboard opens so it has a
					// line to show; a line left at zero is removed again in the callback.
					if (editingRecord.getOrderStockDtlBig() == null) {
						editingRecord.setOrderStockDtlBig(vo);
					}
					if (editingRecord.getOrderStockDtlSmall() == null) {
						editingRecord.setOrderStockDtlSmall(vo);
					}
					numberKeyboardManager.showDoubleKeyboard(editingRecord.getOrderStockDtlBig(),
							editingRecord.getOrderStockDtlSmall(),
							new DoubleKeyboardFragment.Callback() {
								@Override
								public boolean callback(String number1, String number2, String orderId) {
									// With both inputs empty nothing changes, but the callback
									// still returns true.
									if (StringUtils.isNotEmpty(number1) || StringUtils.isNotEmpty(number2)) {
										BigDecimal bigCurrentQty = NumberUtils.toBigDecimal(number1);
										BigDecimal smallCurrentQty = NumberUtils.toBigDecimal(number2);
										// A zero or blank quantity drops that line: inputs "0" and
										// "3" remove the big line and set the small quantity to 3.
										if (NumberUtils.isNotZero(bigCurrentQty)) {
											editingRecord.setBigCurrentQty(bigCurrentQty);
										} else {
											editingRecord.removeOrderStockDtlBig();
										}
										if (NumberUtils.isNotZero(smallCurrentQty)) {
											editingRecord.setSmallCurrentQty(smallCurrentQty);
										} else {
											editingRecord.removeOrderStockDtlSmall();
										}
										// Whether the record still holds any line decides if it
										// stays in records or is taken out.
										if (editingRecord.haveData()) {
											if (!records.contains(editingRecord)) {
												records.add(editingRecord);
											}
										} else {
											if (records.contains(editingRecord)) {
												records.remove(editingRecord);
											}
										}
										calculateTotal();
										adapter.notifyDataSetChanged();
									}
									return true;
								}
							});
				} else {
					// Opens with the current small quantity as the start value, plus the goods id
					// and delivery warehouse.
					numberKeyboardManager.show(true, editingRecord.getSmallCurrentQty(), null, vo.getId(), null, deliveryWarehouse,
							new NumberKeyboardFragment.Callback() {
								@Override
								public boolean callback(String number, String orderId) {
									if (StringUtils.isNotEmpty(number)) {
										// Zero removes the record; any other number updates it or
										// adds it by goods id.
										if (NumberUtils.isNotZero(number)) {
											editingRecord.setSmallCurrentQty(NumberUtils.toBigDecimal(number));
											updateRecord(editingRecord);
										} else {
											removeRecord(editingRecord);
										}
										adapter.notifyDataSetChanged();
									}
									return true;
								}
							});
				}
			}
		}
	};

	// 根据商品id查询记录
	private Record findRecordByGoodsId(String goodsId) {
		// Linear scan returning the first record with a non-empty goods id equal to the argument,
		// or null when none matches.
		Record result = null;
		for (Record data : records) {
			if (StringUtils.isNotEmpty(data.getGoodsId()) && data.getGoodsId().equals(goodsId)) {
				result = data;
				break;
			}
		}
		return result;
	}

	private void updateRecord(Record editingRecord) {
		boolean contains = false;
		// Replaces the matching entry at its own index, so the record keeps its position in the
		// list.
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).getGoodsId().equals(editingRecord.getGoodsId())) {
				records.set(i, editingRecord);
				contains = true;
				break;
			}
		}

		//该记录不存在历史记录，则添加
		if (!contains) {
			records.add(editingRecord);
		}
		calculateTotal();
	}

	/**
	 * 列表项左滑删除功能
	 */
	private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu, int position) {
			// Rows whose goods have no record get an empty menu, so only recorded goods can be
			// swiped to repeal.
			GoodsVo goodsVo = (GoodsVo) adapter.getItem(position);
			final Record editingRecord = findRecordByGoodsId(goodsVo.getId());
			if (editingRecord != null) {
				// create "deleteSelectedItem" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						RecordActivity.this);
				// set item background
				deleteItem.setBackground(R.color.delete_back);
				// set item width
				deleteItem.setWidth(ScreenInfo.dpCpx(88));
				deleteItem.setTitle(R.string.repeal);
				// set item title font size
				deleteItem.setTitleSize(16);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editStatusManager.cancelEdit();
						removeRecord(editingRecord);
						adapter.notifyDataSetChanged();
					}
				});
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		}
	};

	// 删除记录
	private void removeRecord(Record editingRecord) {
		// Removes the first record with the same goods id; leaving the loop right after the
		// removal keeps the for-each iterator from advancing over the modified list.
		for (Record data : records) {
			if (data.getGoodsId().equals(editingRecord.getGoodsId())) {
				records.remove(data);
				calculateTotal();
				break;
			}
		}
	}

	//列表下拉上拉加载
	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			// Pull down reloads from the first page; pull up asks for the next offset held in
			// pageIndex.
			loadingData(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			loadingData(pageIndex);
		}
	};

	//排序按钮
	private void sortByOrderButton(OrderButton view) {
		int imageResId;
		// A checked button shows the descending arrow, an unchecked one the ascending arrow.
		if (view.isChecked()) {
			imageResId = R.mipmap.arrow_desc;
			switch (view.getId()) {
				default:
					break;
			}
		} else {
			imageResId = R.mipmap.arrow_asc;
			switch (view.getId()) {
				default:
					break;
			}
		}

		//若先选择其他排序，则取消其他的排序状态
		if (selectedOrderButton != null && !selectedOrderButton.equals(view)) {
			selectedOrderButton.orderSelectOff();
		}
		view.orderSelectOn(imageResId);
		selectedOrderButton = view;

		// Any sort change reloads from offset 0 so the list is rebuilt rather than appended.
		showLoading();
		loadingData(0);
	}

	/**
	 * Null entries are skipped; a big line counts only when both its quantity and getLuQty are
	 * set. The labels are refreshed at the end.
	 */
	private void calculateTotal() {
		totalAmount = BigDecimal.ZERO;
		if (CollectionUtils.isNotEmpty(records)) {
			for (Record oneRecord : records) {
				if (oneRecord != null) {
					if (oneRecord.getOrderStockDtlBig() != null) {
						if (oneRecord.getBigCurrentQty() != null && oneRecord.getLuQty() != null) {
							totalAmount = NumberUtils.add(totalAmount, NumberUtils.multiply(oneRecord.getBigCurrentQty(), oneRecord.getLuQty()));
						}
					}
					if (oneRecord.getOrderStockDtlSmall() != null) {
						if (oneRecord.getSmallCurrentQty() != null) {
							totalAmount = NumberUtils.add(totalAmount, oneRecord.getSmallCurrentQty());
						}
					}
				}
			}
		}
		refreshStatusBar();
	}

	private void initClick() {
		setViewClickListener(R.id.ob_order, this);
		setViewClickListener(R.id.ob_usually_orders, this);
		setViewClickListener(R.id.ob_news, this);
		setViewClickListener(R.id.ob_screen, this);
		setViewClickListener(R.id.iv_save, this);
	}

	//获取Intent传递数据
	private void initData() {
		// A missing or empty "records" extra leaves an empty list, so records is never null
		// afterwards.
		customerId = getIntent().getStringExtra("customer_id");
		customerName = getIntent().getStringExtra("customer_name");
		deliveryWarehouse = getIntent().getStringExtra("delivery_warehouse");
		records = (List<Record>) getIntent().getSerializableExtra("records");
		if (CollectionUtils.isEmpty(records)) {
			records = new ArrayList<>();
		}

		originalRecords = new ArrayList<>();
		totalAmount = BigDecimal.ZERO;

		// Copies the Record objects too, as the keyboards change the records in place;
		// hasUnsavedChanges compares the two position by position.
		originalRecords.addAll((List<Record>) SerializationUtils.clone((Serializable) records));
		// Same sum as calculateTotal, done without refreshStatusBar because the label views are
		// not found until initView runs.
		for (Record oneRecord : records) {
			if (oneRecord.getOrderStockDtlBig() != null) {
				if (oneRecord.getBigCurrentQty() != null && oneRecord.getLuQty() != null) {
					totalAmount = NumberUtils.add(totalAmount, NumberUtils.multiply(oneRecord.getBigCurrentQty(), oneRecord.getLuQty()));
				}
			}
			if (oneRecord.getOrderStockDtlSmall() != null) {
				if (oneRecord.getSmallCurrentQty() != null) {
					totalAmount = NumberUtils.add(totalAmount, oneRecord.getSmallCurrentQty());
				}
			}
		}
	}

	//初始化搜索输入框
	private void initEditText() {
		EditText editText = (EditText) findViewById(R.id.et_find);
		editText.addTextChangedListener(new EditTextWatcher());
		editText.setOnFocusChangeListener(new YkxFocusChangeListener());
		// Needs listView, so initListView must run before this method.
		editStatusManager = new EditStatusManager(this, editText, listView);
	}

	//初始化商品列表
	private void initListView() {
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_records_qty);
		listView.setAdapter(adapter);
		// Both pull directions are on; a last-item-visible event also asks for the next page, and
		// the loadingPage guard in loadingData keeps these two triggers from requesting the same
		// page twice.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setShowBackTop(true);
		listView.setOnItemClickListener(itemClickListener);
		listView.setMenuCreator(mSwipeMenuCreator);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadingData(pageIndex);
			}
		});
	}

	//初始化控件
	private void initView() {
		// Order matters: the adapter is built before the list view takes it, and the list view
		// exists before the search box and LoadErrorViewManager use it.
		screenManager = new ScreenManager(this);
		numberKeyboardManager = new NumberKeyboardManager(this);
		setTitle(R.string.order_stock, customerName);
		showBackKey();
		goneOrder();
		initStatusViews();
		initOrderLayout();
		initAdapter();
		initListView();
		initEditText();
		initClick();

		loadErrorViewManager = new LoadErrorViewManager(this, listView);
	}

	//初始化订货图层，主要为了控制其显示隐藏
	private void initOrderLayout() {
		orderLayout = findViewById(R.id.layout_order);
	}

	//底部数量、合计数量
	private void initStatusViews() {
		recordNumText = (TextView) findViewById(R.id.txt_yet_record_num);
		totalText = (TextView) findViewById(R.id.txt_total);
		// Shows the count and total that initData already computed.
		refreshStatusBar();
	}

	@Override
	public boolean isInputStatus() {
		// Treated as input state while the list is shorter than the threshold, which is 90% of its
		// first measured height.
		return listView.getHeight() < inputHeightThreshold;
	}

	@Override
	public boolean obtainWidgetInfo() {
		// Takes the threshold once, on the first call that sees a non-zero height, and returns
		// false that time; a height of 1000 gives 900. Every other call returns true.
		if (listView.getHeight() != 0 && inputHeightThreshold == 0) {
			inputHeightThreshold = (int) (listView.getHeight() * 0.9);
			return false;
		}
		return true;
	}

	//列表适配器
	private void initAdapter() {
		adapter = new EditListAdapter<GoodsVo>(this, R.layout.item_order_stock) {

			@Override
			public void convert(int position, ViewHolder vh, GoodsVo vo) {
				// The default image is set first so a reused row never shows the previous goods'
				// picture while the new one loads.
				vh.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
				vh.setImageUrl(R.id.iv_icon, vo.getHeaderImageUrl(), vo.getId());
				Record tempRecord = findRecordByGoodsId(vo.getId());
				// Rows with no record, or a record with no lines, show a gray "0" and the plain
				// background; otherwise each present line shows its count.
				if (tempRecord == null || !tempRecord.haveData()) {
					//记录不存在数据时样式
					vh.setVisibility(R.id.txt_num_small, View.VISIBLE);
					vh.setVisibility(R.id.txt_num_big, View.GONE);
					vh.setText(R.id.txt_num_small, "0");
					vh.setTextColor(R.id.txt_num_small, getColorValue(R.color.common_gray_text));
					vh.setBackground(R.id.layout_item, R.drawable.item_order_stock_selector);
				} else {
					//记录存在数据时样式
					if (tempRecord.getOrderStockDtlSmall() != null) {
						vh.setVisibility(R.id.txt_num_small, View.VISIBLE);
						vh.setText(R.id.txt_num_small, OrderUtils.getNumText(tempRecord.getOrderStockDtlSmall()));
						vh.setTextColor(R.id.txt_num_small, getColorValue(R.color.num_text));
					} else {
						vh.setVisibility(R.id.txt_num_small, View.GONE);
					}
					if (tempRecord.getOrderStockDtlBig() != null) {
						vh.setVisibility(R.id.txt_num_big, View.VISIBLE);
						vh.setText(R.id.txt_num_big, OrderUtils.getNumText(tempRecord.getOrderStockDtlBig()));
						vh.setTextColor(R.id.txt_num_big, getColorValue(R.color.num_text));
					} else {
						vh.setVisibility(R.id.txt_num_big, View.GONE);
					}
					vh.setBackground(R.id.layout_item, R.color.selected_order_stock);
				}
				vh.setText(R.id.txt_goods_name, vo.getName());
				vh.setText(R.id.txt_type_brand_spec, vo.getSpec());
				vh.setText(R.id.txt_qty, vo.getOrderQty());
			}
		};
	}

	//获取网络数据
	private void loadingData(final int offset) {
		// Offset 0 always runs; a repeat request for a non-zero offset already loading is ignored,
		// so with offset 2 pending a second last-item event does nothing.
		if (offset != 0 && offset == loadingPage) {
			return;
		}
		loadingPage = offset;
		LoadGoodsListAsyncTask mLoadImmediateGoodsStockListAsyncTask = new LoadGoodsListAsyncTask(this, offset, customerId,
				deliveryWarehouse, GoodsSelectType.history, mKeyword, false, mParams, null);
		mLoadImmediateGoodsStockListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, offset) {
			@Override
			public void callback(List<GoodsVo> objects2, int NumEveryPager) {
				// Clears the marker only if it still names this offset, so an older reply cannot
				// unmark a newer request.
				if (loadingPage == offset) {
					loadingPage = -1;
				}
				// A reload replaces the list and sets pageIndex to 1; each appended page adds
				// NumEveryPager, the 0/1 "rows arrived" flag, so it goes 1, 2, 3.
				if (offset == 0) {
					// A reload replaces the adapter's items; later pages are appended.
					adapter.notifyDataSetChanged(objects2);
					pageIndex = 1;
				} else {
					adapter.addItems(objects2);
					pageIndex += NumEveryPager;
				}
				listView.onRefreshComplete();
				// An empty page leaves the error view as it was.
				if (CollectionUtils.isNotEmpty(objects2)) {
					loadErrorViewManager.hide();
				}
				dismissLoading();
			}

			@Override
			public void loadError(String message) {
				// The retry button reloads from offset 0 with the loading indicator shown.
				loadErrorViewManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadingData(0);
					}
				});
			}
		});
		mLoadImmediateGoodsStockListAsyncTask.execute();
	}

	//判断记录是否相对进入时发生了改变
	private boolean hasUnsavedChanges() {
		boolean hasUnsavedChanges = false;
		// Two empty lists mean no change. Otherwise any size difference, or a record whose big or
		// small line (goods and quantity) differs from the one at the same position on entry,
		// counts as a change; a null entry matches only a null at the same position.
		if (originalRecords.size() != 0 || records.size() != 0) { //数据为空直接返回false
			if (originalRecords.size() == records.size()) {
				for (int i = 0; i < originalRecords.size(); i++) {
					if (originalRecords.get(i) == null) {
						if (records.get(i) != null) { //原本数据为空的，不能和records同等位置比较
							hasUnsavedChanges = true;
							break;
						}
						continue;
					}
					if (records.get(i) == null || !Objects.equals(originalRecords.get(i).getOrderStockDtlBig(), records.get(i).getOrderStockDtlBig())
							|| !Objects.equals(originalRecords.get(i).getOrderStockDtlSmall(), records.get(i).getOrderStockDtlSmall())) {
						hasUnsavedChanges = true;
						break;
					}
				}
			} else {
				hasUnsavedChanges = true;
			}
		}
		return hasUnsavedChanges;
	}

	//保存的提示框
	private void showUnsavedDialog() {
		// The neutral button finishes without setting a result, so the edits are dropped; the
		// negative button only closes the dialog.
		new AlertDialog.Builder(this).setTitle(R.string.tips).
				setMessage(R.string.dialog_data_not_save_message).setCancelable(true).setNeutralButton(R.string.positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton(R.string.negative, null).create().show();
	}

	private void refreshStatusBar() {
		// Shows how many records exist, not the quantity they hold.
		recordNumText.setText(records.size() + "");
		totalText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(totalAmount));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result reloads from offset 0, even without a screening result, in which case the
		// old filter parameters stay.
		if (resultCode == RESULT_OK && data != null) {
			ScreenResult result = (ScreenResult) data.getSerializableExtra("screening_result");
			if (result != null) {
				mParams = result.getParams();
			}
			showLoading();
			loadingData(0);
		}
	}

	@Override
	public void onBackClick(View v) {
		// Both the title back button and the back key go through the same unsaved-changes check.
		if (hasUnsavedChanges()) {
			showUnsavedDialog();
		} else {
			super.onBackClick(v);
		}
	}

	@Override
	public void onBackKey() {
		if (hasUnsavedChanges()) {
			showUnsavedDialog();
		} else {
			super.onBackKey();
		}
	}

	@Override
	public void onClick(View v) {
		// Any button first ends the search box edit state.
		editStatusManager.cancelEdit();
		switch (v.getId()) {
			case R.id.ob_order:
				// The animation is built on first tap and bound to the button that was pressed,
				// then toggles the order layout on each later tap.
				if (orderViewAnimation == null) {
					orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
				}
				orderViewAnimation.switchVisility();
				break;
			case R.id.ob_screen://筛选
				screenManager.show(LoadGoodsFieldFilterParameterListAsyncTask.class,
						mParams, new ScreenFragment.ScreenCallback() {
							@Override
							public void callback(ScreenResult result) {
								//结果不为空且与旧值不同才会进行操作
								if (result != null && !screenManager.compare(result.getParams(), mParams)) {
									//回调赋值，刷新列表
									mParams = result.getParams();
									showLoading();
									loadingData(0);
								}
							}
						});
				break;
			case R.id.iv_save:
				Intent intent = new Intent();
				// Returns the working list itself, including in-place edits, under the same
				// "records" key it was read from.
				intent.putExtra("records", (Serializable) records);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				// Any other OrderButton is treated as a sort button.
				if (v instanceof OrderButton) {
					sortByOrderButton((OrderButton) v);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_stock);

		// Must come before initView, which uses customerName for the title and shows the records
		// count and total through the status bar.
		initData();

		initView();

		//首次加载显示loading
		showLoading();
		loadingData(0);
	}
}
