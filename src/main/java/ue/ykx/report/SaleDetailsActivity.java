/*
 * Shows one sales order's header and its line items, where the order arrives in the launching
 * Intent as one of three report objects and its rows are fetched by order id. onCreate builds the
 * adapter, the list with its header and pull-to-refresh, and the header text views before initData
 * runs, because each refreshView overload writes into those views. initData picks the order id
 * that loadingData then sends to LoadSaleTotalOrderDetailAsyncTask. The callback fills the adapter
 * and the status, remark and entry count fields, or shows a load-error view whose click retries
 * the same load.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadSaleTotalOrderDetailAsyncTask;
import ue.core.report.asynctask.result.LoadSaleTotalOrderDetailAsyncTaskResult;
import ue.core.report.vo.CustomerOrderVo;
import ue.core.report.vo.SaleTotalOrderDetailVo;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.core.report.vo.SalemanDetailVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.Utils;

/**
 * 报表分析 数据列表明细界面
 * 
 */
public class SaleDetailsActivity extends BaseActivity{

	// 加载错误页面管理器
	private LoadErrorViewManager loadErrorViewManager;
	/**
	 * Built in initListView after initAdapter, so it can bind the adapter, and handed to
	 * LoadErrorViewManager as the view to cover on failure.
	 */
	private PullToRefreshSwipeMenuListView listView;
	private CommonAdapter<SaleTotalOrderDetailVo> adapter;
	
	//对应数据实体VO的数据
	private String orderId;//订单id
	
	/**
	 * These header fields stay null until initViews runs, so refreshView and the load callback
	 * must not be reached before it.
	 */
	private TextView txtCustomerName;
	private TextView txtNo;						//订单编号
	private TextView txtOrdersDate;             //订单日期
	private TextView txtTotal;					//合计数量
	private TextView txtStatus;					//状态

	private TextView txtRemarks;				//备注
	private TextView txtEntryNum;               //条目数
	private TextView txtAllSaleroom;			//合计金额
	
	
	
	
	



	/**
	 *初始化bundle中的数据实体数据
	 */
	private void initData() {
		Intent intent = getIntent();
		// Only the first non-null extra is used, in the order sale_total_order, customer_order,
		// saleman_detail; if all three are missing, orderId stays null and loadingData loads
		// nothing.
		SaleTotalOrderVo serializableExtra = (SaleTotalOrderVo) intent.getSerializableExtra("sale_total_order");
        CustomerOrderVo  serializableExtraCustom=(CustomerOrderVo) intent.getSerializableExtra("customer_order");
		SalemanDetailVo serializableExtraSaleman=(SalemanDetailVo)intent.getSerializableExtra("saleman_detail");
		if (serializableExtra!=null){
			// A sale total order gives its own id, while the other two types carry the order's id
			// in getOrderId.
			orderId = serializableExtra.getId();
			refreshView(serializableExtra);
		} else if(serializableExtraCustom!=null){
			orderId=serializableExtraCustom.getOrderId();
			refreshView(serializableExtraCustom);
		} else if(serializableExtraSaleman!=null){
			orderId=serializableExtraSaleman.getOrderId();
			refreshView(serializableExtraSaleman);
		}

	}

	/**
	 * 初始化列表视图
	 */
	private void initListView() {
		// The pull-to-refresh list carries the order header layout as its first item, above the
		// item rows.
		listView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.lv_sale_details);

		View view = View.inflate(this, R.layout.header_sale_details, null);
		listView.addHeaderView(view);
		
		listView.setShowBackTop(true);//	启用回到顶部
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//设置模式为只可下拉刷新
        // 给listView设置下拉刷新监听器
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            // 当下拉刷新时 回调此方法
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            	// A pull-down reloads the whole order with the same orderId, replacing the
            	// adapter's rows.
            	loadingData();
            }
        });
        // The adapter is already built here, because initView calls initAdapter before
        // initListView.
        listView.setAdapter(adapter);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		txtStatus = (TextView) this.findViewById(R.id.txt_status);
		txtCustomerName = (TextView) this.findViewById(R.id.txt_customer_name);
		txtNo = (TextView) this.findViewById(R.id.txt_no);
		txtOrdersDate = (TextView) this.findViewById(R.id.txt_orders_date);
		txtRemarks = (TextView) findViewById(R.id.txt_remarks);
		txtEntryNum = (TextView) this.findViewById(R.id.txt_entry_num);
		txtTotal = (TextView) this.findViewById(R.id.txt_total);
		txtAllSaleroom = (TextView) this.findViewById(R.id.txt_all_saleroom);
	}

	/**
	 * 初始化数据适配器
	 */
	private void initAdapter() {
		adapter = new CommonAdapter<SaleTotalOrderDetailVo>(this, R.layout.item_sale_details) {
			@Override
			public void convert(int index, ViewHolder viewHolder, SaleTotalOrderDetailVo saleTotalOrderDetailVo) {
				// Sets the default image before loading the URL, so a reused row does not show the
				// previous item's picture while the new one loads.
				viewHolder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);//设置默认值
				LogUtils.i("imageurl---",saleTotalOrderDetailVo.getHeaderImageUrl()+"--"+saleTotalOrderDetailVo.getName());
				viewHolder.setImageUrl(R.id.iv_icon, saleTotalOrderDetailVo.getHeaderImage(),saleTotalOrderDetailVo.getName());
				// 设置商品名
				viewHolder.setText(R.id.txt_name, saleTotalOrderDetailVo.getName());
				// 设置数量
				viewHolder.setText(R.id.txt_qty, saleTotalOrderDetailVo.getSaleQty());
				//设置商品金额
			    viewHolder.setText(R.id.txt_saleroom, saleTotalOrderDetailVo.getMoney());
				//设置售价
                viewHolder.setText(R.id.txt_sale_price, saleTotalOrderDetailVo.getSalePrice());

			}
		};
	}

	/**
	 * 加载数据
	 */
	private void loadingData() {
		// With no order id there is nothing to request, so only the loading indicator is dismissed
		// and the list stays empty.
		if (orderId == null) {
			dismissLoading();
			return;
		}

		LoadSaleTotalOrderDetailAsyncTask task = new LoadSaleTotalOrderDetailAsyncTask(this, orderId);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleTotalOrderDetailAsyncTaskResult>() {
			@Override
			public void action(LoadSaleTotalOrderDetailAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							List<SaleTotalOrderDetailVo> saleTotalOrderDetailVos = result.getSaleTotalOrderDetailVo();

							// An empty success result leaves the rows and the header fields as
							// they were, but still hides the error view.
							if(CollectionUtils.isNotEmpty(saleTotalOrderDetailVos)){
								//通知适配器更新数据
								adapter.notifyDataSetChanged(saleTotalOrderDetailVos);
								// 设置单据状态 备注 条目数
								SaleTotalOrderDetailVo firstVo = saleTotalOrderDetailVos.get(0);

								// The order status and remark are read from the first row only;
								// the other rows' values are not checked.
								txtStatus.setText(Utils.getOrderStatus(SaleDetailsActivity.this, firstVo.getStatus()));
								txtRemarks.setText(ObjectUtils.toString(firstVo.getRemark()));
								// The entry count is the number of returned rows, so three item
								// rows show "3".
								txtEntryNum.setText(saleTotalOrderDetailVos.size() + "");

							}
							//隐藏加载错误页面
							loadErrorViewManager.hide();
							break;
						default:
							// Any non-success status is handed to AsyncTaskUtils, which gets
							// showLoadError as its error callback.
							AsyncTaskUtils.handleMessage(SaleDetailsActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
								@Override
								public void loadError(String message) {
									showLoadError(message);
								}
							});
							break;
					}
				} else {
					// A null result gets its message from getMessageString, with loading_fail
					// passed as the default string resource.
					showLoadError(AsyncTaskUtils.getMessageString(SaleDetailsActivity.this, result, R.string.loading_fail));
				}

				// 刷新完成
				listView.onRefreshComplete();

				// Both of these run in every branch, so the pull-to-refresh spinner and the
				// loading dialog close whether the load succeeded or not.
				dismissLoading();
			}

			/**
			 * 显示加载错误页面
			 */
			public void showLoadError(String message) {
				//如果发生异常，显示加载错误页面
				loadErrorViewManager.show(message, new View.OnClickListener() {
					// Retry shows the loading indicator again and repeats the same request. The
					// callback then dismisses it.
					@Override
					public void onClick(View v) {
						// 显示加载中
						showLoading();
						// 加载数据
						loadingData();
					}
				});

			}
		});
		task.execute();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// The order of these calls matters: the adapter must exist before the list binds it, and
		// the list must exist before the error manager wraps it.
		setTitle(R.string.sale_details);

		// 显示后退键
		showBackKey();

		// 初始化数据适配器
		initAdapter();
		// 初始化列表视图
		initListView();

		// 初始化视图
		initViews();

		// 实例化加载错误页面管理器
		loadErrorViewManager = new LoadErrorViewManager(this, listView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first, because every findViewById in initView depends on it.
		setContentView(R.layout.activity_sale_details);

		// 初始化视图
		initView();

		// 初始化数据
		initData();

		// 显示加载中
		showLoading();
		// 加载数据
		loadingData();
	}

	/**
	 * 对应客户的销售数据
	 * @param customerOrderVo
	 */
	public void	refreshView(CustomerOrderVo customerOrderVo){
		// The total quantity and receivable money are formatted with NumberFormatUtils, while the
		// order date is shown exactly as the object returns it.
		txtCustomerName.setText(ObjectUtils.toString(customerOrderVo.getCustomerName()));
		txtNo.setText(ObjectUtils.toString(customerOrderVo.getCode()));
		txtOrdersDate.setText(customerOrderVo.getOrderDate());
		txtTotal.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(customerOrderVo.getTotalQty()));
		txtAllSaleroom.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(customerOrderVo.getReceivableMoney()));

	}

	/**
	 * 对应销售汇总单据的销售数据
	 * @param orderVo
	 */
	public void refreshView(SaleTotalOrderVo orderVo){
		// Fills the same header fields as the other overloads, from a sale total order.
		txtCustomerName.setText(ObjectUtils.toString(orderVo.getCustomerName()));
		txtNo.setText(ObjectUtils.toString(orderVo.getCode()));
		txtOrdersDate.setText(orderVo.getOrderDate());
		txtTotal.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(orderVo.getTotalQty()));
		txtAllSaleroom.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(orderVo.getReceivableMoney()));
	}

	/**
	 * 对应销售员的销售详情
	 * @param salemanDetailVo
	 */
	public void refreshView(SalemanDetailVo salemanDetailVo){
		// Fills the same header fields from a salesman detail entry.
		txtCustomerName.setText(ObjectUtils.toString(salemanDetailVo.getCustomerName()));
		txtNo.setText(ObjectUtils.toString(salemanDetailVo.getCode()));
		txtOrdersDate.setText(salemanDetailVo.getOrderDate());
		txtTotal.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(salemanDetailVo.getTotalQty()));
		txtAllSaleroom.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(salemanDetailVo.getReceivableMoney()));
	}
}
