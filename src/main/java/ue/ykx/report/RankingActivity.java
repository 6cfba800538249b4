/*
 * Shows one of four paged rankings, brand, sale, customer or salesman, chosen by the rank_type
 * extra, with a summary line of totals above the list. onCreate decides whether profit figures may
 * be shown, either directly from the login's role and permissions or later from an asynchronously
 * loaded setting. It then builds the views, the one adapter and the order buttons for the rank
 * type, sets the initial date filter and loads page 0. Every request reads the shared fields
 * mKeyword, filterParameters and fieldOrders. Search text, order buttons, filter screens,
 * pull-down and error retry all restart at page 0, while scrolling to the end or pulling up asks
 * for pageIndex. The load callbacks advance pageIndex, and loadingPage holds the later page still
 * in flight so the same page is not requested twice at once.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.asynctask.LoadBrandRankListAsyncTask;
import ue.core.report.asynctask.LoadCustomerRankFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.LoadCustomerRankListAsyncTask;
import ue.core.report.asynctask.LoadSaleRankFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.LoadSaleRankListAsyncTask;
import ue.core.report.asynctask.LoadSalemanRankListAsyncTask;
import ue.core.report.asynctask.result.LoadBrandRankListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCustomerRankListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleRankListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSalemanRankListAsyncTaskResult;
import ue.core.report.vo.BrandRankVo;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.CustomerRankVo;
import ue.core.report.vo.SaleRankVo;
import ue.core.report.vo.SalemanRankVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.view.NewTreeScreenFragmentColon;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BrandRankingScreenActivity;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 榜单界面
 */
public class RankingActivity extends BaseActivity implements OnClickListener {

	/** 当前榜单类型 */
	private int rankType = 0;
	/** 加载列表数据的页码 */
	private int pageIndex = 0;
	/** Page of the later-page request still running, or -1. */
	private int loadingPage = -1;
	/** 销售是否显示 利润字段 */
	private boolean showProfit = false;
	
	/**
	 * Pulls in both directions. It is found in initListView, which must run before initEditText,
	 * initAdapter and the LoadErrorViewManager are created, because all three take or use this
	 * view.
	 */
	private PullToRefreshSwipeMenuListView listView;

	/**
	 * initAdapter creates only the adapter that matches rankType, and the other three stay null.
	 * loadingData and the item click listener touch only the adapter for the current type.
	 */
	private CommonAdapter<BrandRankVo> brandAdapter;
	private CommonAdapter<SaleRankVo> saleAdapter;
	private CommonAdapter<CustomerRankVo> customerAdapter;
	private CommonAdapter<SalemanRankVo> salesmanAdapter;

	/**
	 * Covers the list with a message when a page-0 load fails and offers a retry that reloads page
	 * 0. It is hidden again after any successful load that returns rows.
	 */
	private LoadErrorViewManager loadErrorViewManager;

	/**
	 * Opens the filter screens for the customer and sale ranks. Its compare call lets the
	 * callbacks skip a reload when the chosen parameters equal the current ones.
	 */
	private ScreenManager screenManager;
	/** 筛选周期 */
	private FieldFilterParameter[] filterParameters;
	/** 排序 */
	private FieldOrder[] fieldOrders;
	/** 当前排序按钮 */
	private OrderButton checkedOrderButton;
	/** 排序布局 */
	private View rankOrderLayout;

	/**
	 * Created in initEditText. onClick and the item click listener call cancelEdit on it first, so
	 * it has to exist before the user can click anything.
	 */
	private EditStatusManager editStatusManager;
	/** 当前年 */
	private int currentYear;
	/** 当前月 */
	private int month;
	/** 合计 累计销售*/
	private TextView totalSaleAmountText;
	/** 合计 累计利润*/
	
	private TextView totalMoneyLabel;
	/** 选择的业务员ID */
	private String selectedSalesmanId;
	/**
	 * Second summary figure. It holds the total profit for the brand, customer and sale ranks and
	 * the total receipt money for the salesman rank. Row binding in the adapters also switches its
	 * visibility according to showProfit.
	 */
	private TextView totalMoneyText;
	/**
	 * Created on the first ob_order click only, and then reused to show or hide rankOrderLayout
	 * over the list.
	 */
	private OrderViewAnimation orderViewAnimation;
	
	/**
	 * Start of the active date range in epoch milliseconds, starting at the first second of this
	 * month. initDateParameters, readFilterParameters and setmParame change it, and detail screens
	 * receive it as begin_date.
	 */
	private  long mStartTime=DateUtils.getFirstSecondOfThisMonth().getTime();
	/**
	 * End of the active date range in epoch milliseconds, starting at the last second of this
	 * month. It is updated alongside mStartTime and passed to detail screens as end_date.
	 */
	private long endTime=DateUtils.getLastSecondOfThisMonth().getTime();
	/**
	 * Keyword typed into et_find and sent with every list request. It stays null until the search
	 * listener first reports a keyword.
	 */
	private String mKeyword;
	/**
	 * Date bounds parsed in onActivityResult from the brand filter screen. When the screen returns
	 * no text they fall back to this month's bounds.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Filter choices returned by the brand filter screen and passed on to setmParame.
	 */
	private String customerCategoryName;
	private String customerId;
	private String salesmanId;
	private String startDateText;
	private String endDateText;
	/**
	 * Filter array that setmParame rebuilds with one to three entries, depending on which of
	 * customer, salesman and category were chosen.
	 */
	private FieldFilter[] fieldFilters;
	/**
	 * Read in onCreate only for logins without salesmanApp. The boss role skips the
	 * profit-permission check entirely.
	 */
	private EnterpriseUser.Role lastRole;
	private List<RoleAppPermission> roleAppPermissions;
	/**
	 * Incremented on each ob_screen click and reset to 0 on back. The value is written to
	 * SharedPreferences under "id" when the brand filter screen opens and when going back.
	 */
	private  int num=0;
	/**
	 * 设置排名图标
	 *
	 * @param position
	 * @param holder
	 */
	private void setRankTagIcon(int position, ViewHolder holder) {
		// Rows 0, 1 and 2 get their own rank icons, and every other row hides the tag. Hiding it
		// explicitly clears a tag left from an earlier bind if a row view is reused.
		if (position == 0) {
			holder.setVisibility(R.id.iv_angle_tag, View.VISIBLE);
			holder.setImageResource(R.id.iv_angle_tag, R.mipmap.icon_ranking_one);
		} else if (position == 1) {
			holder.setVisibility(R.id.iv_angle_tag, View.VISIBLE);
			holder.setImageResource(R.id.iv_angle_tag, R.mipmap.icon_ranking_two);
		} else if (position == 2) {
			holder.setVisibility(R.id.iv_angle_tag, View.VISIBLE);
			holder.setImageResource(R.id.iv_angle_tag, R.mipmap.icon_ranking_three);
		} else {
			holder.setVisibility(R.id.iv_angle_tag, View.GONE);
		}
	}

	/**
	 * 加载盈利公式参数
	 */
	private void loadProfitSetting(final Setting.Code code) {
		// Called from onCreate only for salesmanApp logins. Until the callback runs, showProfit
		// keeps its false default, so profit views start hidden. The cancelable loading shown here
		// is dismissed at the end of the callback on every path.
		showCancelableLoading(R.string.load_setting_detail);
		LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
			@Override
			public void action(LoadSettingDetailAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							Setting setting = result.getSetting();

							if (setting != null) {
								switch (code) {
									case allowSalesmanReportProfit:
										// The default passed to getBooleanValue is true only when
										// the login also holds mgmtApp authorization.
										boolean show = PrincipalUtils.isLoginAuthorizationIn(RankingActivity.this, LoginAuthorization.mgmtApp) ? true : false;
										showProfit = setting.getBooleanValue(show);
										// Runs the button setup again so the profit order button
										// follows the new showProfit. Because checkedOrderButton
										// is already set by then, the current order and selection
										// are kept.
										initOrderButtons();
										break;
									default:
										break;
								}
							}
							break;
						default:
							// Any status other than SUCCESS is handed to
							// AsyncTaskUtils.handleMessage, and showProfit stays unchanged.
							AsyncTaskUtils.handleMessage(RankingActivity.this, result, 6);
							break;
					}
				} else {
					// A null result gives only a toast. showProfit keeps its earlier value.
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(RankingActivity.this, null, R.string.loading_user_fail));
				}

				dismissLoading();
			}
		});
		task.execute();
	}

	/**
	 * 根据返回值和加载数据的页码来显示相应的提示信息。
	 *
	 * @param result    中的message
	 * @param pageIndex 加载数据的页码
	 */
	private void showEmptyMessage(AsyncTaskResult result, int pageIndex) {
		// Page 0 reports no_data, since the whole list is empty. Later pages report no_more_data,
		// since earlier rows are still on screen.
		if (pageIndex == 0) {
			ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_data));
		} else {
			ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_more_data));
		}
	}


	/**
	 * 切换排序
	 *
	 * @param orderButton
	 */
	private void switchOrder(OrderButton orderButton) {
		// Picks fieldOrders from the static order arrays of the task class that matches rankType,
		// by button id and by the button's checked state. A checked button gives the descending
		// order and the down arrow, an unchecked one the ascending order and the up arrow.
		// Example: customer rank, ob_03 checked gives cusReceivableMoneyDescOrders and arrow_desc.
		int resId = 0;//图标资源文件

		if (orderButton.isChecked()) {
			resId = R.mipmap.arrow_desc;

			switch (orderButton.getId()) {
				case R.id.ob_01:
					if (rankType == R.string.brand_ranking) {
						fieldOrders = LoadBrandRankListAsyncTask.orderNumDescOrders;
					} else if (rankType == R.string.sell_rank) {
						fieldOrders = LoadSaleRankListAsyncTask.orderNumDescOrders;
					} else if (rankType == R.string.customer_rank) {
						fieldOrders = LoadCustomerRankListAsyncTask.mreceivableMoneyDescOrders;
					} else if (rankType == R.string.counterman_rank) {
						fieldOrders = LoadSalemanRankListAsyncTask.mreceivableMoneyDescOrders;
					}
					break;
				case R.id.ob_02:
					if (rankType == R.string.brand_ranking) {
						fieldOrders = LoadBrandRankListAsyncTask.totalNumDescOrders;
					} else if (rankType == R.string.sell_rank) {
						fieldOrders = LoadSaleRankListAsyncTask.totalNumDescOrders;
					} else if (rankType == R.string.customer_rank) {
						fieldOrders = LoadCustomerRankListAsyncTask.gatheringMoneyDescOrders;
					} else if (rankType == R.string.counterman_rank) {
						fieldOrders = LoadSalemanRankListAsyncTask.gatheringMoneyDescOrders;
					}
					break;
				case R.id.ob_03:
					if (rankType == R.string.brand_ranking) {
						fieldOrders = LoadBrandRankListAsyncTask.totalMoneyDescOrders;
					} else if (rankType == R.string.sell_rank) {
						fieldOrders = LoadSaleRankListAsyncTask.totalMoneyDescOrders;
					} else if (rankType == R.string.customer_rank) {

						fieldOrders = LoadCustomerRankListAsyncTask.cusReceivableMoneyDescOrders;
					} else if (rankType == R.string.counterman_rank) {
						fieldOrders = LoadSalemanRankListAsyncTask.sreceivableMoneyDescOrders;
					}
					break;
				case R.id.ob_04:
					// ob_04 sets an order only for the customer rank, where it sorts by profit.
					// For the other ranks fieldOrders is left as it was, and initOrderButtons
					// hides ob_04 for those ranks.
					if (rankType == R.string.customer_rank) {
						fieldOrders = LoadCustomerRankListAsyncTask.profitDescOrders;
					}
					break;
				case R.id.ob_05:
					if (rankType == R.string.brand_ranking) {
						fieldOrders = LoadBrandRankListAsyncTask.totalPofitDescOrders;
					} else if (rankType == R.string.sell_rank) {
						fieldOrders = LoadSaleRankListAsyncTask.totalPofitDescOrders;
					} else if (rankType == R.string.customer_rank) {
						fieldOrders = LoadCustomerRankListAsyncTask.rateDescOrders;
					} else if (rankType == R.string.counterman_rank) {
						fieldOrders = LoadSalemanRankListAsyncTask.rateDescOrders;
					}
					break;
				default:
					break;
			}
		} else {
			resId = R.mipmap.arrow_asc;

			switch (orderButton.getId()) {
				case R.id.ob_01:
					if (rankType == R.string.brand_ranking) {
						fieldOrders = LoadBrandRankListAsyncTask.orderNumAscOrders;
					} else if (rankType == R.string.sell_rank) {
						fieldOrders = LoadSaleRankListAsyncTask.orderNumAscOrders;
					} else if (rankType == R.string.customer_rank) {
						fieldOrders = LoadCustomerRankListAsyncTask.mreceivableMoneyAscOrders;
					} else if (rankType == R.string.counterman_rank) {
						fieldOrders = LoadSalemanRankListAsyncTask.mreceivableMoneyAscOrders;
					}
					break;
				case R.id.ob_02:
					if (rankType == R.string.brand_ranking) {
						fieldOrders = LoadBrandRankListAsyncTask.totalNumAscOrders;
					} else if (rankType == R.string.sell_rank) {
						fieldOrders = LoadSaleRankListAsyncTask.totalNumAscOrders;
					} else if (rankType == R.string.customer_rank) {
						fieldOrders = LoadCustomerRankListAsyncTask.gatheringMoneyAscOrders;
					} else if (rankType == R.string.counterman_rank) {
						fieldOrders = LoadSalemanRankListAsyncTask.gatheringMoneyAscOrders;
					}
					break;
				case R.id.ob_03:
					if (rankType == R.string.brand_ranking) {
						fieldOrders = LoadBrandRankListAsyncTask.totalMoneyAscOrders;
					} else if (rankType == R.string.sell_rank) {
						fieldOrders = LoadSaleRankListAsyncTask.totalMoneyAscOrders;
					} else if (rankType == R.string.customer_rank) {

						fieldOrders = LoadCustomerRankListAsyncTask.cusReceivableMoneyAscOrders;
					} else if (rankType == R.string.counterman_rank) {
						fieldOrders = LoadSalemanRankListAsyncTask.sreceivableMoneyAscOrders;
					}
					break;
				case R.id.ob_04:
					if (rankType == R.string.customer_rank) {
						fieldOrders = LoadCustomerRankListAsyncTask.profitAscOrders;
					}
					break;
				case R.id.ob_05:
					if (rankType == R.string.brand_ranking) {
						fieldOrders = LoadBrandRankListAsyncTask.totalPofitAscOrders;
					} else if (rankType == R.string.sell_rank) {
						fieldOrders = LoadSaleRankListAsyncTask.totalPofitAscOrders;
					} else if (rankType == R.string.customer_rank) {
						fieldOrders = LoadCustomerRankListAsyncTask.rateAscOrders;
					} else if (rankType == R.string.counterman_rank) {
						fieldOrders = LoadSalemanRankListAsyncTask.rateAscOrders;
					}
					break;
				default:
					break;
			}
		}

		// The previous button is switched off only when a different button was pressed. Pressing
		// the same button again just changes its direction and arrow.
		if (checkedOrderButton != null && !checkedOrderButton.equals(orderButton)) {
			checkedOrderButton.orderSelectOff();
		}

		orderButton.orderSelectOn(resId);
		checkedOrderButton = orderButton;
		// A new order changes the whole list, so loading restarts at page 0. The page-0 callback
		// then sets pageIndex to 1.
		loadingData(0);
	}

	/**
	 * 根据业务员角色显示信息
	 */
	private void setProfitViews(OrderButton orderButton, View line) {
		// The label depends on the login type, with a business-profit wording for salesmanApp
		// logins. Visibility follows showProfit, together with the divider line next to the
		// button.
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
			orderButton.setText(R.string.business_profit);
		} else {
			orderButton.setText(R.string.profit);
		}
		if (!showProfit) {
			orderButton.setVisibility(View.GONE);
			line.setVisibility(View.GONE);

		} else {
			orderButton.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	private void showCountSummary(CountVo countVo) {
		// A null countVo leaves both summary figures as they were.
		if (countVo != null) {
			// The first summary figure is the total money for every rank type.
			totalSaleAmountText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getTotalMoney()));

			switch (rankType) {
				case R.string.brand_ranking:
				case R.string.customer_rank:
				case R.string.sell_rank:
					totalMoneyText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getTotalProfit()));
					// Label and figure are hidden only when profit is hidden and the login lacks
					// mgmtApp. Nothing in this method shows them again, but the brand, sale and
					// customer adapters make them visible while binding rows when showProfit is
					// true.
					if (!showProfit) {
						if(!PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)){
							findViewById(R.id.tv_all_money).setVisibility(View.GONE);
							totalMoneyText.setVisibility(View.GONE);
						}
					}
					break;
				case R.string.counterman_rank:
					// The salesman rank shows the receipt total instead, under the label set in
					// initTotalViews.
					totalMoneyText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getTotalReceiptMoney()));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Every button registered here goes to onClick. The five order buttons reach switchOrder
	 * through its default branch.
	 */
	private void initClick() {
		setViewClickListener(R.id.ob_order, this);
		setViewClickListener(R.id.ob_screen, this);
		setViewClickListener(R.id.ob_01, this);
		setViewClickListener(R.id.ob_02, this);
		setViewClickListener(R.id.ob_03, this);
		setViewClickListener(R.id.ob_04, this);
		setViewClickListener(R.id.ob_05, this);
	}

	
	private void initEditText() {
		// Each keyword reported by SearchKeyWordListener replaces mKeyword and reloads from page
		// 0, so search results always start on a fresh list.
		EditText etFind = (EditText) findViewById(R.id.et_find);
		etFind.addTextChangedListener(new SearchKeyWordListener(this) {
			@Override
			public void searchKeyWord(String keyWord) {
				mKeyword = keyWord;
				loadingData(0);
			}
		});

		etFind.setOnFocusChangeListener(new YkxFocusChangeListener());
		// listView must already be set, which initView ensures by calling initListView first.
		editStatusManager = new EditStatusManager(this, etFind, listView);
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_report_rank);
		// With Mode.BOTH, pulling down reloads page 0 and pulling up asks for the next page,
		// through onRefreshListener.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setShowBackTop(true);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnRefreshListener(onRefreshListener);
		// Reaching the last row also asks for pageIndex. If that page is already being loaded, the
		// loadingPage check in loadingData drops the repeat call.
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 加载下一页数据
				loadingData(pageIndex);
			}
		});
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// A rank type of 0 means the rank_type extra was missing, so a data-error toast is shown
		// and the activity is finished.
		if (rankType == 0) {
			ToastUtils.showShort(R.string.str_data_error);
			finish();
		}
//初始化标题
		setTitle(rankType);
// 初始化返回键
		showBackKey();
//初始化筛选
		screenManager = new ScreenManager(this);

		// Order matters here. initTotalViews sets the summary views that the adapters and
		// initOrderButtons rely on, and initListView must run before initEditText, initAdapter and
		// the LoadErrorViewManager because each of them uses listView.
		initTotalViews();
//初始化排序按钮
		initOrderButtons();
//初始化排序布局
		initOrderLayout();
//初始化列表
		initListView();
//初始化编辑文本
		initEditText();
// 初始化分配器
		initAdapter();
//初始化点击事件
		initClick();
//初始化请求错误管理器
		loadErrorViewManager = new LoadErrorViewManager(this, listView);
	}

	/**
	 * 获取排序布局
	 */
	private void initOrderLayout() {
		rankOrderLayout = findViewById(R.id.layout_rank_order);
	}

	private void initTotalViews() {
		currentYear = DateUtils.currentYear(); // 获取当前年
		month = DateUtils.currentMonth() - 1;
		totalSaleAmountText = (TextView) findViewById(R.id.txt_all_sale_amout);
		totalMoneyLabel = (TextView) findViewById(R.id.tv_all_money);
		totalMoneyText = (TextView) findViewById(R.id.txt_all_money);

		// The profit-style label, which depends on the login type, is used for the brand, customer
		// and sale ranks. The salesman rank gets the returned-money label instead.
		switch (rankType) {
			case R.string.brand_ranking:
				setTotalMoneyLabel();
				break;
			case R.string.counterman_rank:
				totalMoneyLabel.setText(R.string.all_returned_colon);
				break;
			case R.string.customer_rank:
				setTotalMoneyLabel();
				break;
			case R.string.sell_rank:
				setTotalMoneyLabel();
				break;
		}
	}

	// 初始化适配器
	private void initAdapter() {
		// Each convert binds one row from its value object. The brand, sale and customer rows also
		// apply showProfit to their profit views and to the summary figure on every bind.
		if (rankType == R.string.brand_ranking) { // 初始化品牌榜单适配器
			brandAdapter = new CommonAdapter<BrandRankVo>(this, R.layout.item_brand_rank) {
				@Override
				public void convert(int position, ViewHolder holder, BrandRankVo t) {
					setRankTagIcon(position, holder);

					if (StringUtils.isNotEmpty(t.getName())) {
						holder.setText(R.id.tv_brand_name, t.getName());
					}


					// Builds the sales volume from up to three unit quantities, skipping zeros.
					// Example: luQty 2, midQty 0 and qty 5 give "2整5散". When all three are zero
					// the text is "0".
					String sumtot = "";
					if (NumberUtils.isNotZero(t.getLuQty())) {
						sumtot = sumtot + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(t.getLuQty()) + "整";
					}

					if (NumberUtils.isNotZero(t.getMidQty())) {
						sumtot = sumtot + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(t.getMidQty()) + "中";
					}

					if (NumberUtils.isNotZero(t.getQty())) {
						sumtot = sumtot + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(t.getQty()) + "散";
					}
					//设置商品销量
					holder.setText(R.id.tv_brand_num_colon, StringUtils.isEmpty(sumtot) ? "0" : sumtot);
					// 设置品牌 销售金额
					holder.setText(R.id.tv_brand_amount_colon, t.getTotalMoney());
					// 设置品牌 利润
					holder.setText(R.id.tv_brand_profit_colon, t.getTotalPofit());
					// 设置品牌 订单数
					holder.setText(R.id.tv_brand_order_num_colon, t.getOrderNum());
					// 设置品牌 当月销售目标
					holder.setText(R.id.tv_brand_month_shipment_target, NumberFormatUtils.formatToSmartGroupThousandDecimal(t.getMreceivableMoney()) + "/" + NumberFormatUtils.formatToSmartGroupThousandDecimal(t.getObjective()));
					// 设置品牌 完成率
					holder.setText(R.id.tv_brand_percent, NumberFormatUtils.formatToDecimal(t.getRate()) + getString(R.string.per_cent));

					holder.setPadding(4, getCount());

					// 根据业务员角色显示信息
					if (PrincipalUtils.isLoginAuthorizationIn(mContext, LoginAuthorization.salesmanApp)) {
						holder.setText(R.id.tv_profit, R.string.business_profit_colon);

					} else {
						holder.setText(R.id.tv_profit, R.string.profit_colon);
					}
					// Binding a row also sets the summary figure to INVISIBLE when profit is
					// hidden, so the summary follows showProfit once rows appear.
					if (!showProfit) {
						holder.getView(R.id.tv_profit).setVisibility(View.GONE);
						holder.getView(R.id.tv_brand_profit_colon).setVisibility(View.GONE);

						totalMoneyText.setVisibility(View.INVISIBLE);

					} else {
						holder.getView(R.id.tv_profit).setVisibility(View.VISIBLE);
						holder.getView(R.id.tv_brand_profit_colon).setVisibility(View.VISIBLE);
						totalMoneyLabel.setVisibility(View.VISIBLE);
						totalMoneyText.setVisibility(View.VISIBLE);
					}
				}
			};
			listView.setAdapter(brandAdapter);

		} else if (rankType == R.string.sell_rank) { // 初始化销售榜单适配器
			saleAdapter = new CommonAdapter<SaleRankVo>(this, R.layout.item_sell_rank) {
				@Override
				public void convert(int position, ViewHolder holder, SaleRankVo t) {
					setRankTagIcon(position, holder);

					// The default image is set before the real image is loaded, so the row shows a
					// placeholder until that load finishes.
					holder.setImageResource(R.id.iv_image_good, R.mipmap.icon_load_image_default);
					holder.setImageUri(R.id.iv_image_good, t.getHeaderImageUrl(), t.getGoodsId());
					holder.setText(R.id.tv_goods_name, t.getName());
					String sumtot = "";
					if (NumberUtils.isNotZero(t.getLuQty())) {
						// Each quantity uses the unit name from the row when it has one, and
						// otherwise a fixed suffix. Example: luQty 3 with an empty luUnit and qty
						// 12 with unit "pc" give "3整12pc".
						sumtot = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(t.getLuQty())
								+ (StringUtils.isEmpty(ObjectUtils.toString(t.getLuUnit())) ? "整" : ObjectUtils.toString(t.getLuUnit()));
					}

					if (NumberUtils.isNotZero(t.getMidQty())) {
						sumtot = sumtot + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(t.getMidQty())
								+ (StringUtils.isEmpty(ObjectUtils.toString(t.getMidUnit())) ? "中" : ObjectUtils.toString(t.getMidUnit()));
					}

					if (NumberUtils.isNotZero(t.getQty())) {
						sumtot = sumtot + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(t.getQty())
								+ (StringUtils.isEmpty(ObjectUtils.toString(t.getUnit())) ? "散" : ObjectUtils.toString(t.getUnit()));
					}
					//销量
					holder.setText(R.id.tv_num_colon, StringUtils.isEmpty(sumtot) ? "0" : sumtot);
					//销量订单
					holder.setText(R.id.tv_order_num, NumberFormatUtils.formatToInteger(t.getOrderNum()));
					// 销售金额
					holder.setText(R.id.tv_amount_colon, t.getTotalMoney());
					// 利润
					holder.setText(R.id.tv_profit_colon, t.getTotalPofit());
					// 毛利率
					holder.setText(R.id.tv_gross_profit_rate_colon, NumberFormatUtils.formatToDecimal(t.getTotalPofitRate()) + getString(R.string.per_cent));

					holder.setPadding(4, getCount());

					// 根据业务员角色显示信息
					if (PrincipalUtils.isLoginAuthorizationIn(mContext, LoginAuthorization.salesmanApp)) {
						holder.setText(R.id.tv_profit, R.string.business_profit_colon);
						holder.setText(R.id.tv_gross_profit, R.string.gross_business_profit_rate_colon);


					} else {
						holder.setText(R.id.tv_profit, R.string.profit_colon);
						holder.setText(R.id.tv_gross_profit, R.string.gross_profit_rate);


					}
					// The whole profit block of the row is hidden at once, rather than its label
					// and value separately as in the brand row.
					if (!showProfit) {
						holder.getView(R.id.layout_profit).setVisibility(View.GONE);
						totalMoneyText.setVisibility(View.INVISIBLE);

					} else {
						holder.getView(R.id.layout_profit).setVisibility(View.VISIBLE);
						totalMoneyLabel.setVisibility(View.VISIBLE);
						totalMoneyText.setVisibility(View.VISIBLE);
					}
				}
			};
			listView.setAdapter(saleAdapter);
		} else if (rankType == R.string.customer_rank) { // 初始化客户榜单适配器
			customerAdapter = new CommonAdapter<CustomerRankVo>(this, R.layout.item_customer_rank) {

				@Override
				public void convert(final int position, ViewHolder holder, final CustomerRankVo t) {
					setRankTagIcon(position, holder);
					holder.setText(R.id.tv_customer_name, t.getName());
					holder.setText(R.id.tv_count,(t.getOrderTotal()));// 当月销售单数
					holder.setText(R.id.tv_profit,(t.getProfit())); // 利润
					holder.setText(R.id.tv_saleroom,(t.getReceivableMoney()));   //当月销售额
					holder.setText(R.id.tv_now_arrears,(t.getCusReceivableMoney()));  // 当前欠款
					holder.setText(R.id.tv_month_sale_target_pr, NumberFormatUtils.formatToDecimal(t.getRate())+"%"); //当月进度
					// 当月开单目标
					holder.setText(R.id.tv_month_sale_target, Html.fromHtml("<u>" + getString(R.string.billing_amout_target)+NumberFormatUtils.formatToSmartGroupThousandDecimal(t.getMreceivableMoney()) + "/"+NumberFormatUtils.formatToSmartGroupThousandDecimal(t.getObjective()) + "</u>"));
					// The target row opens SaleCollectActivity for this customer with tag false.
					holder.setClick(R.id.tr_month_sale_target, new OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("id", t.getId());
							bundle.putString("name", t.getName());
							bundle.putBoolean("tag", false);
							startActivity(SaleCollectActivity.class, bundle);

						}
					});
					holder.setText(R.id.tv_rec, Html.fromHtml("<u>" + NumberFormatUtils.formatToSmartGroupThousandDecimal(t.getGatheringMoney()) + "</u>"));
					// The receipts row opens the receipt details for this customer, over the
					// current date range.
					holder.setClick(R.id.tr_receipts, new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("id", t.getId());
							bundle.putInt("rank_type", R.string.customer_receipts_details);
							bundle.putLong("begin_date", mStartTime);
							bundle.putLong("end_date", endTime);
							startActivity(RankingDetailsActivity.class, bundle);
						}
					});
					// 根据业务员角色显示信息
					if (PrincipalUtils.isLoginAuthorizationIn(mContext, LoginAuthorization.salesmanApp)) {
						holder.setText(R.id.txt_profit, R.string.business_profit_colon);
					} else {
						holder.setText(R.id.txt_profit, R.string.profit_colon);
					}
					if (!showProfit) {
						holder.getView(R.id.tv_profit).setVisibility(View.GONE);
						holder.getView(R.id.txt_profit).setVisibility(View.GONE);
						totalMoneyText.setVisibility(View.INVISIBLE);
					} else {
						holder.getView(R.id.tv_profit).setVisibility(View.VISIBLE);
						holder.getView(R.id.txt_profit).setVisibility(View.VISIBLE);
						totalMoneyLabel.setVisibility(View.VISIBLE);
						totalMoneyText.setVisibility(View.VISIBLE);
					}
					holder.setPadding(4, getCount());
				}
			};
			listView.setAdapter(customerAdapter);

		} else if (rankType == R.string.counterman_rank) { // 初始化业务员榜单适配器
			salesmanAdapter = new CommonAdapter<SalemanRankVo>(this, R.layout.item_salesman_rank) {
				@Override
				public void convert(int position, ViewHolder holder, final SalemanRankVo t) {
					// Salesman rows show no rank tag icon. The figures and their labels are
					// underlined through Html.fromHtml to mark the rows that can be tapped.
					holder.setText(R.id.tv_salesman_name, t.getName());
					holder.setText(R.id.tv_rec, Html.fromHtml("<u>" + NumberFormatUtils.formatToSmartGroupThousandDecimal(t.getGatheringMoney()) + "</u>"));
					holder.setText(R.id.tv_saleroom, Html.fromHtml("<u>" + NumberFormatUtils.formatToSmartGroupThousandDecimal(t.getReceivableMoney()) + "</u>"));
					holder.setText(R.id.tv_now_arrears, Html.fromHtml("<u>" + NumberFormatUtils.formatToSmartGroupThousandDecimal(t.getSreceivableMoney()) + "</u>"));
					holder.setText(R.id.tv_billing_amout_target, Html.fromHtml("<u>" + NumberFormatUtils.formatToSmartGroupThousandDecimal(t.getMreceivableMoney()) + "/" + NumberFormatUtils.formatToSmartGroupThousandDecimal(t.getObjective()) + "</u>"));
					holder.setText(R.id.tv_percent, NumberFormatUtils.formatToDecimal(t.getRate()) + getString(R.string.per_cent));
					holder.setPadding(4, getCount());
					holder.setText(R.id.txt_rec, Html.fromHtml("<u>" + getString(R.string.rec_colon) + "</u>"));
					holder.setText(R.id.txt_saleroom, Html.fromHtml("<u>" + getString(R.string.shipment_colon) + "</u>"));
					holder.setText(R.id.txt_now_arrears, Html.fromHtml("<u>" + getString(R.string.now_arrears_colon) + "</u>"));
					holder.setText(R.id.txt_billing_amout_target, Html.fromHtml("<u>" + getString(R.string.billing_amout_target) + "</u>"));

					// Each of the four rows opens its own report for this salesman. Only the
					// shipment row passes tag true to SaleCollectActivity, and the target row
					// passes false.
					holder.setClick(R.id.tr_rec, new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("saleman_id", t.getId());
							bundle.putString("saleman_name", t.getName());
							startActivity(ReceiptCollectReportActivity.class, bundle);
						}
					});

					holder.setClick(R.id.tr_saleroom, new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("saleman_name", t.getName());
							bundle.putString("saleman_id", t.getId());
							bundle.putBoolean("tag", true);
							startActivity(SaleCollectActivity.class, bundle);
						}
					});

					holder.setClick(R.id.tr_now_arrears, new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("saleman_id", t.getId());
							bundle.putString("saleman_name", t.getName());
							startActivity(ReceivableCollectReportActivity.class, bundle);
						}
					});

					holder.setClick(R.id.tr_billing_amout_target, new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("saleman_id", t.getId());
							bundle.putString("saleman_name", t.getName());
							bundle.putBoolean("tag", false);
							startActivity(SaleCollectActivity.class, bundle);
						}
					});
				}
			};
			listView.setAdapter(salesmanAdapter);
		}
	}

	/**
	 * Sets the labels and visibility of the five order buttons for the rank type. The first call
	 * also sets fieldOrders to that type's default descending order; later calls keep the current
	 * order. ob_04 is shown only for the customer
	 * rank, where it sorts by profit. ob_05 sorts by profit for the brand and sale ranks and by
	 * completion rate for the customer and salesman ranks.
	 */
	private void initOrderButtons() {
		// The switch below always overwrites fieldOrders, so the order in force before the switch
		// is saved here and restored when a button is already selected.
		FieldOrder[] previousOrders = fieldOrders;
		View vLine3 = findViewById(R.id.v_line3);
		View vLine4 = findViewById(R.id.v_line4);
		OrderButton obOrder = (OrderButton) findViewById(R.id.ob_order);
		obOrder.setRightImage(R.mipmap.icon_angle_up);

		OrderButton ob01 = (OrderButton) findViewById(R.id.ob_01);
		OrderButton ob02 = (OrderButton) findViewById(R.id.ob_02);
		OrderButton ob03 = (OrderButton) findViewById(R.id.ob_03);
		OrderButton ob04 = (OrderButton) findViewById(R.id.ob_04);
		OrderButton ob05 = (OrderButton) findViewById(R.id.ob_05);

		switch (rankType) {
			case R.string.brand_ranking:
				// The brand and sale ranks use ob_05 as the profit button and hide ob_04 with its
				// divider.
				setProfitViews(ob05, vLine4);
				vLine3.setVisibility(View.GONE);
				ob04.setVisibility(View.GONE);
				fieldOrders = LoadBrandRankListAsyncTask.orderNumDescOrders;
				break;
			case R.string.sell_rank:
				setProfitViews(ob05, vLine4);
				vLine3.setVisibility(View.GONE);
				ob04.setVisibility(View.GONE);
				fieldOrders = LoadSaleRankListAsyncTask.orderNumDescOrders;
				break;
			case R.string.customer_rank:// 终端管理的客户榜单
				ob01.setText(R.string.billing_amout);
				ob02.setText(R.string.receipts_amout);
				ob03.setText(R.string.customer_arrears);
				// The customer rank is the only one that uses ob_04, here as the profit button,
				// while ob_05 sorts by completion rate.
				setProfitViews(ob04, vLine3);
				ob05.setText(R.string.finishing_rate);

				fieldOrders = LoadCustomerRankListAsyncTask.mreceivableMoneyDescOrders;
				break;
			case R.string.counterman_rank:// 终端管理的业务员榜单
				ob01.setText(R.string.billing_amout);
				ob02.setText(R.string.receipts_amout);
				ob03.setText(R.string.customer_arrears);
				ob05.setText(R.string.finishing_rate);
				vLine3.setVisibility(View.GONE);
				// The salesman rank has no profit button at all, so ob_04 and its divider are
				// hidden.
				ob04.setVisibility(View.GONE);
				fieldOrders = LoadSalemanRankListAsyncTask.mreceivableMoneyDescOrders;
				break;
			default:
				break;
		}

		// This method runs again once the profit setting loads. This check keeps the current
		// button selected then, and fieldOrders keeps the order of that button.
		if (checkedOrderButton == null) {
			ob01.orderSelectOn(R.mipmap.arrow_desc);
			ob01.setChecked(true);
			checkedOrderButton = ob01;
		} else {
			fieldOrders = previousOrders;
		}
	}

	/**
	 * Starts the list task for rankType with a snapshot of mKeyword, filterParameters and
	 * fieldOrders. The four branches share one flow and differ only in task, result and adapter
	 * types.
	 */
	private void loadingData(final int pageIndex) {
		// Page 0 always goes through, for refresh, reorder, filter and retry. A later page is
		// dropped while a request for that same page is still running. Example: page 2 is in
		// flight and the last row becomes visible again, so the call for page 2 returns here.
		if (pageIndex != 0 && pageIndex == loadingPage) {
			return;
		}
		loadingPage = pageIndex;
		if (rankType == R.string.brand_ranking) {
			LoadBrandRankListAsyncTask task = new LoadBrandRankListAsyncTask(this, pageIndex, mKeyword, filterParameters, fieldOrders);
			task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandRankListAsyncTaskResult>() {
				@Override
				public void action(LoadBrandRankListAsyncTaskResult result) {
					// Clears the marker only if it still names this callback's page. Example: page
					// 2 is running when a refresh sets loadingPage to 0; when page 2 returns the
					// marker stays 0, and it is cleared when page 0 returns.
					if (loadingPage == pageIndex) {
						loadingPage = -1;
					}
					if (result != null) {
						List<BrandRankVo> list = null;
						CountVo countVo = null;

						switch (result.getStatus()) {
							case AsyncTaskResult.SUCCESS:
								list = result.getBrandRankVos();
								countVo = result.getCountVo();

								// An empty page 0 clears the list. An empty later page keeps the
								// rows and leaves pageIndex unchanged, so the next scroll asks for
								// the same page again.
								if (CollectionUtils.isEmpty(list)) {
									showEmptyMessage(result, pageIndex);

									if (pageIndex == 0) {
										brandAdapter.notifyDataSetChanged(null);
										listView.onRefreshComplete();
									}
								} else {
									// Page 0 replaces the rows and sets the next page to 1, while
									// a later page appends and advances. Example: page 0 succeeds,
									// giving pageIndex 1; scrolling loads page 1, giving 2.
									if (pageIndex == 0) {
										brandAdapter.notifyDataSetChanged(list);
										RankingActivity.this.pageIndex = 1;  // 切换排序事，也可能将页码设置为1
									} else {
										brandAdapter.addItems(list);
										RankingActivity.this.pageIndex++;
									}
								}

								// The totals are refreshed on every success, including one with an
								// empty list.
								showCountSummary(countVo);

								// The error overlay is removed only when rows arrived.
								if (CollectionUtils.isNotEmpty(list)) {
									loadErrorViewManager.hide();
								}

								break;
							default:
								// On failure the overlay with retry is shown only for page 0, so a
								// failed later page leaves the loaded rows visible.
								AsyncTaskUtils.handleMessage(RankingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
									@Override
									public void loadError(String message) {
										if (pageIndex == 0) {
											showLoadError(message);
										}
									}
								});
								break;
						}
					} else {
						// A null result shows the overlay for page 0, and a toast for any page.
						if (pageIndex == 0) {
							showLoadError(AsyncTaskUtils.getMessageString(RankingActivity.this, result, R.string.loading_fail));
						}

						ToastUtils.showShort(AsyncTaskUtils.getMessageString(RankingActivity.this, result, R.string.loading_fail));
					}

					// Ends the pull animation and any loading dialog on every path, so neither
					// stays on screen after a failure.
					listView.onRefreshComplete();
					dismissLoading();
				}

				// The retry shows the loading dialog and starts again from page 0 with the current
				// filters and order.
				public void showLoadError(String message) {
					loadErrorViewManager.show(message, new OnClickListener() {
						@Override
						public void onClick(View v) {
							showLoading();
							loadingData(0);
						}
					});
				}
			});
			task.execute();
		} else if (rankType == R.string.sell_rank) {
			// Same flow as the brand branch, using the sale task and saleAdapter.
			LoadSaleRankListAsyncTask task = new LoadSaleRankListAsyncTask(this, pageIndex, mKeyword, filterParameters, fieldOrders);
			task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleRankListAsyncTaskResult>() {
				@Override
				public void action(LoadSaleRankListAsyncTaskResult result) {
					if (loadingPage == pageIndex) {
						loadingPage = -1;
					}
					if (result != null) {
						List<SaleRankVo> list = null;
						CountVo countVo = null;

						switch (result.getStatus()) {
							case AsyncTaskResult.SUCCESS:
								list = result.getSaleRankVos();
								countVo = result.getCountVo();

								if (CollectionUtils.isEmpty(list)) {
									showEmptyMessage(result, pageIndex);

									if (pageIndex == 0) {
										saleAdapter.notifyDataSetChanged(null);
										listView.onRefreshComplete();
									}
								} else {
									if (pageIndex == 0) {
										saleAdapter.notifyDataSetChanged(list);
										RankingActivity.this.pageIndex = 1;  // 切换排序事，也可能将页码设置为1
									} else {
										saleAdapter.addItems(list);
										RankingActivity.this.pageIndex++;
									}
								}

								showCountSummary(countVo);

								if (CollectionUtils.isNotEmpty(list)) {
									loadErrorViewManager.hide();
								}

								break;
							default:
								AsyncTaskUtils.handleMessage(RankingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
									@Override
									public void loadError(String message) {
										if (pageIndex == 0) {
											showLoadError(message);
										}
									}
								});
								break;
						}
					} else {
						if (pageIndex == 0) {
							showLoadError(AsyncTaskUtils.getMessageString(RankingActivity.this, result, R.string.loading_fail));
						}

						ToastUtils.showShort(AsyncTaskUtils.getMessageString(RankingActivity.this, result, R.string.loading_fail));
					}

					listView.onRefreshComplete();
					dismissLoading();
				}

				public void showLoadError(String message) {
					loadErrorViewManager.show(message, new OnClickListener() {
						@Override
						public void onClick(View v) {
							showLoading();
							loadingData(0);
						}
					});
				}
			});
			task.execute();
		} else if (rankType == R.string.customer_rank) {  // 终端管理的 客户榜单
			// Same flow as the brand branch, using the customer task and customerAdapter.
			LoadCustomerRankListAsyncTask task = new LoadCustomerRankListAsyncTask(this, pageIndex, mKeyword,
					filterParameters, fieldOrders);
			task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerRankListAsyncTaskResult>() {
				@Override
				public void action(LoadCustomerRankListAsyncTaskResult result) {
					if (loadingPage == pageIndex) {
						loadingPage = -1;
					}
					if (result != null) {
						List<CustomerRankVo> list = null;
						CountVo countVo = null;

						switch (result.getStatus()) {
							case AsyncTaskResult.SUCCESS:
								list = result.getCustomerRankVos();
								countVo = result.getCountVo();

								if (CollectionUtils.isEmpty(list)) {
									showEmptyMessage(result, pageIndex);

									if (pageIndex == 0) {
										customerAdapter.notifyDataSetChanged(null);
										listView.onRefreshComplete();
									}
								} else {
									if (pageIndex == 0) {
										customerAdapter.notifyDataSetChanged(list);
										RankingActivity.this.pageIndex = 1;  // 切换排序事，也可能将页码设置为1
									} else {
										customerAdapter.addItems(list);
										RankingActivity.this.pageIndex++;
									}
								}

								showCountSummary(countVo);

								if (CollectionUtils.isNotEmpty(list)) {
									loadErrorViewManager.hide();
								}

								break;
							default:
								AsyncTaskUtils.handleMessage(RankingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
									@Override
									public void loadError(String message) {
										if (pageIndex == 0) {
											showLoadError(message);
										}
									}
								});
								break;
						}
					} else {
						if (pageIndex == 0) {
							showLoadError(AsyncTaskUtils.getMessageString(RankingActivity.this, result, R.string.loading_fail));
						}

						ToastUtils.showShort(AsyncTaskUtils.getMessageString(RankingActivity.this, result, R.string.loading_fail));
					}

					listView.onRefreshComplete();
					dismissLoading();
				}

				public void showLoadError(String message) {
					loadErrorViewManager.show(message, new OnClickListener() {
						@Override
						public void onClick(View v) {
							showLoading();
							loadingData(0);
						}
					});
				}
			});
			task.execute();
		} else if (rankType == R.string.counterman_rank) {
			// Same flow as the brand branch, using the salesman task and salesmanAdapter.
			LoadSalemanRankListAsyncTask task = new LoadSalemanRankListAsyncTask(this, pageIndex, mKeyword,
					filterParameters, fieldOrders);
			task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanRankListAsyncTaskResult>() {
				@Override
				public void action(LoadSalemanRankListAsyncTaskResult result) {
					if (loadingPage == pageIndex) {
						loadingPage = -1;
					}
					if (result != null) {
						List<SalemanRankVo> list = null;
						CountVo countVo = null;

						switch (result.getStatus()) {
							case AsyncTaskResult.SUCCESS:
								list = result.getSalemanRankVos();
								countVo = result.getCountVo();

								if (CollectionUtils.isEmpty(list)) {
									showEmptyMessage(result, pageIndex);

									if (pageIndex == 0) {
										salesmanAdapter.notifyDataSetChanged(null);
										listView.onRefreshComplete();
									}
								} else {
									if (pageIndex == 0) {
										salesmanAdapter.notifyDataSetChanged(list);
										RankingActivity.this.pageIndex = 1;  // 切换排序事，也可能将页码设置为1
									} else {
										salesmanAdapter.addItems(list);
										RankingActivity.this.pageIndex++;
									}
								}

								showCountSummary(countVo);

								if (CollectionUtils.isNotEmpty(list)) {
									loadErrorViewManager.hide();
								}

								break;
							default:
								AsyncTaskUtils.handleMessage(RankingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
									@Override
									public void loadError(String message) {
										if (pageIndex == 0) {
											showLoadError(message);
										}
									}
								});
								break;
						}
					} else {
						if (pageIndex == 0) {
							showLoadError(AsyncTaskUtils.getMessageString(RankingActivity.this, result, R.string.loading_fail));
						}

						ToastUtils.showShort(AsyncTaskUtils.getMessageString(RankingActivity.this, result, R.string.loading_fail));
					}

					listView.onRefreshComplete();
					dismissLoading();
				}

				public void showLoadError(String message) {
					loadErrorViewManager.show(message, new OnClickListener() {
						@Override
						public void onClick(View v) {
							showLoading();
							loadingData(0);
						}
					});
				}
			});

			task.execute();
		}
	}

	private void initDateFilter() {

//客户榜单默认显示本月
		if (rankType == R.string.customer_rank) {
			// For the customer rank, initDateParameters builds the filters and starts a page-0
			// load itself, in addition to the one that onCreate starts after this method.
			initDateParameters();
		} else {
			// Every other rank starts with this month's date filter.
			filterParameters = DateUtils.getThisMonthFieldFilterParameter();
		}
	}

	/**
	 * 根据登录角色 设置合计 累计类型文字
	 */

	private void setTotalMoneyLabel() {
		// Salesman logins see the accumulated business-profit label. All other logins see the
		// net-profit label.
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
			totalMoneyLabel.setText(R.string.all_business_profit_colon);

		} else {
			totalMoneyLabel.setText(R.string.all_net_profit_colon);
		}
	}

	private void initDateParameters() {
// 历史跳转过来
		if (StringUtils.isNotEmpty(getIntent().getStringExtra("saleman_id"))) {
			mStartTime=getIntent().getLongExtra("begin_date",DateUtils.getFirstSecondOfThisMonth().getTime());
			endTime=getIntent().getLongExtra("end_date",DateUtils.getLastSecondOfThisMonth().getTime());
		} else {
			mStartTime = DateUtils.getFirstSecondOfThisMonth().getTime();
			endTime = DateUtils.getLastSecondOfThisMonth().getTime();
		}
		// backTime turns the millisecond range into filter parameters. The code below reads
		// entries 0 and 1, so it relies on getting at least two.
		FieldFilterParameter[] filterParameter = DateUtils.backTime(mStartTime,endTime);
		FieldFilterParameter salesmanFilterParameter = null;

		// Only an mgmtApp login opening the customer rank with a saleman_id extra gets a salesman
		// filter. It is an equality filter on the salesman field with table alias "c", displayed
		// under the name extra.
		if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)){
			if (rankType == R.string.customer_rank) {
				if(StringUtils.isNotEmpty(getIntent().getStringExtra("saleman_id"))) {
					salesmanFilterParameter = new FieldFilterParameter();
					salesmanFilterParameter.setDisplayName(getIntent().getStringExtra("name"));

					salesmanFilterParameter.setName("salesman");
					FieldFilter fieldFilter = new FieldFilter();
					fieldFilter.setValue(getIntent().getStringExtra("saleman_id"));
					fieldFilter.setField("salesman");
					fieldFilter.setOperator(FieldFilter.Operator.eq);
					fieldFilter.setIsSubquery(false);
					fieldFilter.setTableAlias("c");
					salesmanFilterParameter.setFieldFilters(new FieldFilter[]{fieldFilter});
				}
			}
		}
		// Any existing parameter named salesman replaces the one built above. When this runs from
		// onCreate, filterParameters is still null and the loop is skipped.
		if (filterParameters != null && filterParameters.length > 0) {
			for (int i = 0, length = filterParameters.length; i < length; i++) {
				if(filterParameters[i].getName().equals("salesman") ){
					salesmanFilterParameter = filterParameters[i];
				}
			}
		}

		// With a salesman filter the array is that filter followed by the two date parameters;
		// otherwise it is the date parameters alone.
		if(salesmanFilterParameter != null ){
			this.filterParameters = new FieldFilterParameter[]{salesmanFilterParameter, filterParameter[0], filterParameter[1]};
		}else {
			this.filterParameters = filterParameter;
		}
		// Display codes startDate and endDate are renamed to time_datebegin_date and
		// time_dateend_date. readFilterParameters accepts both forms when it reads the dates back.
		if (filterParameters != null && filterParameters.length > 0) {
			for (int i = 0, length = this.filterParameters.length; i < length; i++) {
				if (filterParameters[i].getName().equals("startDate")) {
					if (this.filterParameters[i].getDisplayCode().equals("startDate")) {
						filterParameters[i].setDisplayCode("time_datebegin_date");
					}
				} else if (filterParameters[i].getName().equals("endDate")) {
					if (this.filterParameters[i].getDisplayCode().equals("endDate")) {
						filterParameters[i].setDisplayCode("time_dateend_date");
					}
				}
			}
		}
		loadingData(0);
	}

	/**
	 * Copies the date range and the salesman id out of filterParameters after a filter screen
	 * returns. Each one comes from the first field filter of the matching parameter, parsed as a
	 * long for dates. Example: a parameter named time_date with display code time_datebegin_date
	 * and filter value "1000" sets mStartTime to 1000.
	 */
	private void readFilterParameters() {
		if (filterParameters != null && filterParameters.length > 0) {

			for (int i = 0, length = filterParameters.length; i < length; i++) {
				// A start parameter may be named startDate or time_date, with display code
				// startDate or time_datebegin_date. A time_date parameter carrying an end display
				// code falls through to the next branch.
				if ((filterParameters[i].getName().equals("startDate") || filterParameters[i].getName().equals("time_date"))
						&& (filterParameters[i].getDisplayCode().equals("startDate") || filterParameters[i].getDisplayCode().equals("time_datebegin_date"))) {
					if (filterParameters[i].getDisplayCode().equals("startDate") || filterParameters[i].getDisplayCode().equals("time_datebegin_date")) {
						if (filterParameters[i].getFieldFilters() != null) {
							mStartTime = Long.parseLong(filterParameters[i].getFieldFilters()[0].getValue().toString());
						}
					}
				} else if (filterParameters[i].getName().equals("endDate") || filterParameters[i].getName().equals("time_date")) {
					if (filterParameters[i].getDisplayCode().equals("endDate") || filterParameters[i].getDisplayCode().equals("time_dateend_date")) {
						if (filterParameters[i].getFieldFilters() != null) {
							endTime = Long.parseLong(filterParameters[i].getFieldFilters()[0].getValue().toString());
						}
					}
				} else if (filterParameters[i].getName().equals("salesman")) {
					// The salesman id kept here is passed as saleman_id when a sale rank row is
					// opened, and stays null when no salesman was chosen.
					selectedSalesmanId = filterParameters[i].getFieldFilters()[0].getValue().toString();
				}
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the brand filter screen started from onClick. The dates come back as
		// day strings; an empty start falls back to the month's first second and an empty end to
		// its last.
		if (requestCode == 0) {
			if (resultCode ==RESULT_OK) {

				startDateText = data.getStringExtra("mStartTime");
				endDateText = data.getStringExtra("mEndTime");
				if (StringUtils.isNotEmpty(startDateText)) {
					startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateText)).getTime();
				} else {
					startDate = DateUtils.getFirstSecondOfThisMonth();
				}
				if (StringUtils.isNotEmpty(endDateText)) {
					endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateText));
				} else {
					endDate = DateUtils.getLastSecondOfThisMonth();
				}
				customerCategoryName= data.getStringExtra("customerCategoryName");
				customerId= data.getStringExtra("customerId");
				salesmanId= data.getStringExtra("salesmanId");
				// Rebuilds the brand filters from the returned choices and reloads from page 0.
				setmParame(startDate, endDate, customerId,salesmanId,customerCategoryName);
			}
		}
	}
	@Override
	public void onClick(View v) {
//		点击事件取消弹窗。
		editStatusManager.cancelEdit();
		switch (v.getId()) {
			case R.id.ob_order:
				// The animation is built on the first ob_order click, with the order layout, the
				// list and the ob_order button, and is then reused.
				if (orderViewAnimation == null) {
					orderViewAnimation = new OrderViewAnimation(rankOrderLayout, listView, (OrderButton) v);
				}

				orderViewAnimation.switchVisility();
				break;
			case R.id.iv_back:
				// Going back resets the click counter and stores 0 before finishing.
				num=0;
				SharedPreferencesUtils.putInt(this,"id","id",num);
				finish();
				break;
			case R.id.ob_screen: // 筛选条件
				num=num+1;
				if (rankType == R.string.customer_rank) {   //终端管理客户榜单
					// Customer rank: the filter screen reloads only when the returned parameters
					// differ from the current ones, after copying the dates and salesman out of
					// them.
					screenManager.show(LoadCustomerRankFieldFilterParameterListAsyncTask.class, filterParameters, new ScreenFragment.ScreenCallback() { //ScreenFragment 的回调
						@Override
						public void callback(ScreenResult result) {
							if (result != null) {
								if (!screenManager.compare(result.getParams(), filterParameters)) {
									filterParameters = result.getParams();
									readFilterParameters();

									showLoading();
									loadingData(0);
								}
							}
						}
					});
				} else if (rankType == R.string.brand_ranking) {
					// Brand rank: the filters are chosen in a separate activity, and the result
					// arrives through onActivityResult with request code 0.
					Intent intent = new Intent(this, BrandRankingScreenActivity.class);
					startActivityForResult(intent, 0);
					SharedPreferencesUtils.putInt(this,"id","id",num);
				} else if (rankType == R.string.sell_rank) {
					// Sale rank: a tree-style filter screen keyed "saleRank", with the same
					// compare-then-reload callback as the customer rank.
					screenManager.showNewTreeScreenFragment(LoadSaleRankFieldFilterParameterListAsyncTask.class, filterParameters, "saleRank", new NewTreeScreenFragmentColon.ScreenCallback() { //ScreenFragment 的回调
						@Override
						public void callback(ScreenResult result) {
							if (result != null) {
								if (!screenManager.compare(result.getParams(), filterParameters)) {
									filterParameters = result.getParams();
									readFilterParameters();

									showLoading();
									loadingData(0);
								}
							}
						}
					});
				} else {
					// Any other rank gets a date dialog, and every confirmed choice reloads
					// without comparing against the current filters.
					DialogUtils.showDateFiltrateDialog(this, filterParameters, new DialogUtils.SelectDateCallback() {
						@Override
						public void callback(FieldFilterParameter[] params) {
							filterParameters = params;
							readFilterParameters();

							showLoading();
							loadingData(0);
						}
					});
				}
				break;
			default:
				// The order buttons ob_01 to ob_05 have no case of their own and reach switchOrder
				// here.
				if (v instanceof OrderButton) {
					switchOrder((OrderButton) v);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		// rank_type holds the string resource id that names the ranking. It is 0 when the extra is
		// missing, which initView treats as an error.
		rankType = getIntent().getIntExtra("rank_type", 0);
		// 根据登录角色显示利润
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
			loadProfitSetting(Setting.Code.allowSalesmanReportProfit);
		} else {
			showProfit = true;
			lastRole = PrincipalUtils.getLastRole(this);
			if (lastRole != null && !lastRole.equals(EnterpriseUser.Role.boss)) {
				roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
				if (CollectionUtils.isNotEmpty(roleAppPermissions)) {
					for (RoleAppPermission item : roleAppPermissions) {
						if (item != null && item.getCode() != null &&
								item.getCode().equals(RoleAppPermission.Code.profit)) {
							showProfit = false;
							break;
						}
					}
				}
			}
		}
		// Views and adapters are built before the date filter is set, and the first load below
		// uses the filters set by initDateFilter.
		initView();
		initDateFilter();
//加载数据
		showLoading();
		loadingData(0);
	}

	/**
	 * Builds filterParameters from the brand filter result in the order customer, salesman,
	 * category, then the two date parameters, leaving out any choice that is empty. A category
	 * equal to the "全部客户" literal counts as no category. Non-null dates replace mStartTime and
	 * endTime before backTime runs, and every branch reloads page 0.
	 */
	public void setmParame(Date startDate, Date endDate, String customerId,String salesmanId,String customerCategoryName) {
		if (StringUtils.isNotEmpty(salesmanId)) {
			if (StringUtils.isNotEmpty(customerId)) {
				if (StringUtils.isNotEmpty(customerCategoryName) && !customerCategoryName.equals("全部客户")) {
					// Customer, salesman and category all chosen, giving five parameters. Example:
					// customer "c1", salesman "s1" and category "A" give [customer, salesman,
					// category, start, end].
					fieldFilters = new FieldFilter[3];
					if (startDate != null) {
						mStartTime = startDate.getTime();
					}
					if (endDate != null) {
						endTime = endDate.getTime();
					}
					FieldFilterParameter[] filterParameter = DateUtils.backTime(mStartTime,endTime);
					FieldFilterParameter customer = new FieldFilterParameter();
					// The filter object used is a static field of LoadBrandRankListAsyncTask,
					// whose value is set in place to the chosen id before it goes into the array.
					LoadBrandRankListAsyncTask.customerIdFieldFilter.setValue(customerId);
					fieldFilters[0] = LoadBrandRankListAsyncTask.customerIdFieldFilter;
					customer.setFieldFilters(fieldFilters);

					FieldFilterParameter salesman = new FieldFilterParameter();
					LoadBrandRankListAsyncTask.salemanIdFieldFilter.setValue(salesmanId);
					fieldFilters[1] = LoadBrandRankListAsyncTask.salemanIdFieldFilter;
					salesman.setFieldFilters(fieldFilters);

					FieldFilterParameter category = new FieldFilterParameter();
					LoadBrandRankListAsyncTask.customerCategoryFieldFilter.setValue(customerCategoryName);
					fieldFilters[2] = LoadBrandRankListAsyncTask.customerCategoryFieldFilter;
					category.setFieldFilters(fieldFilters);

					filterParameters = new FieldFilterParameter[]{customer, salesman,category, filterParameter[0], filterParameter[1]};
					loadingData(0);
				} else {
					// Customer and salesman chosen without a category, giving four parameters.
					fieldFilters = new FieldFilter[2];
					if (startDate != null) {
						mStartTime = startDate.getTime();
					}
					if (endDate != null) {
						endTime = endDate.getTime();
					}
					FieldFilterParameter[] filterParameter = DateUtils.backTime(mStartTime,endTime);
					FieldFilterParameter customer = new FieldFilterParameter();
					LoadBrandRankListAsyncTask.customerIdFieldFilter.setValue(customerId);
					fieldFilters[0] = LoadBrandRankListAsyncTask.customerIdFieldFilter;
					customer.setFieldFilters(fieldFilters);

					FieldFilterParameter salesman = new FieldFilterParameter();
					LoadBrandRankListAsyncTask.salemanIdFieldFilter.setValue(salesmanId);
					fieldFilters[1] = LoadBrandRankListAsyncTask.salemanIdFieldFilter;
					salesman.setFieldFilters(fieldFilters);

					filterParameters = new FieldFilterParameter[]{customer, salesman, filterParameter[0], filterParameter[1]};
					loadingData(0);
				}

			} else {
				// Salesman and category chosen without a customer, so the salesman filter goes
				// into slot 0 of a two-entry array.
				if (StringUtils.isNotEmpty(customerCategoryName) && !customerCategoryName.equals("全部客户")) {
					fieldFilters = new FieldFilter[2];
					if (startDate != null) {
						mStartTime = startDate.getTime();
					}
					if (endDate != null) {
						endTime = endDate.getTime();
					}
					FieldFilterParameter[] filterParameter = DateUtils.backTime(mStartTime,endTime);
					FieldFilterParameter salesman = new FieldFilterParameter();
					LoadBrandRankListAsyncTask.salemanIdFieldFilter.setValue(salesmanId);
					fieldFilters[0] = LoadBrandRankListAsyncTask.salemanIdFieldFilter;
					salesman.setFieldFilters(fieldFilters);
					FieldFilterParameter category = new FieldFilterParameter();
					LoadBrandRankListAsyncTask.customerCategoryFieldFilter.setValue(customerCategoryName);
					fieldFilters[1] = LoadBrandRankListAsyncTask.customerCategoryFieldFilter;
					category.setFieldFilters(fieldFilters);

					filterParameters = new FieldFilterParameter[]{salesman, category,filterParameter[0], filterParameter[1]};
					loadingData(0);
				} else {
					// Only the salesman chosen, giving three parameters.
					fieldFilters = new FieldFilter[1];
					if (startDate != null) {
						mStartTime = startDate.getTime();
					}
					if (endDate != null) {
						endTime = endDate.getTime();
					}
					FieldFilterParameter[] filterParameter = DateUtils.backTime(mStartTime,endTime);
					FieldFilterParameter salesman = new FieldFilterParameter();
					LoadBrandRankListAsyncTask.salemanIdFieldFilter.setValue(salesmanId);
					fieldFilters[0] = LoadBrandRankListAsyncTask.salemanIdFieldFilter;
					salesman.setFieldFilters(fieldFilters);
					filterParameters = new FieldFilterParameter[]{salesman, filterParameter[0], filterParameter[1]};
					loadingData(0);
				}
			}
		} else {
			// No salesman: these branches build the customer and category parameters only.
			if (StringUtils.isNotEmpty(customerId)) {
				if (StringUtils.isNotEmpty(customerCategoryName) && !customerCategoryName.equals("全部客户")) {
					fieldFilters = new FieldFilter[2];
					if (startDate != null) {
						mStartTime = startDate.getTime();
					}
					if (endDate != null) {
						endTime = endDate.getTime();
					}
					FieldFilterParameter[] filterParameter = DateUtils.backTime(mStartTime,endTime);
					FieldFilterParameter customer = new FieldFilterParameter();
					LoadBrandRankListAsyncTask.customerIdFieldFilter.setValue(customerId);
					fieldFilters[0] = LoadBrandRankListAsyncTask.customerIdFieldFilter;
					customer.setFieldFilters(fieldFilters);
					FieldFilterParameter category = new FieldFilterParameter();
					LoadBrandRankListAsyncTask.customerCategoryFieldFilter.setValue(customerCategoryName);
					fieldFilters[1] = LoadBrandRankListAsyncTask.customerCategoryFieldFilter;
					category.setFieldFilters(fieldFilters);

					filterParameters = new FieldFilterParameter[]{customer, category,filterParameter[0], filterParameter[1]};
					loadingData(0);
				} else {
					// Only the customer chosen, giving three parameters.
					fieldFilters = new FieldFilter[1];
					if (startDate != null) {
						mStartTime = startDate.getTime();
					}
					if (endDate != null) {
						endTime = endDate.getTime();
					}
					FieldFilterParameter[] filterParameter = DateUtils.backTime(mStartTime,endTime);
					FieldFilterParameter customer = new FieldFilterParameter();
					LoadBrandRankListAsyncTask.customerIdFieldFilter.setValue(customerId);
					fieldFilters[0] = LoadBrandRankListAsyncTask.customerIdFieldFilter;
					customer.setFieldFilters(fieldFilters);
					filterParameters = new FieldFilterParameter[]{customer, filterParameter[0], filterParameter[1]};
					loadingData(0);
				}

			} else {
				if (StringUtils.isNotEmpty(customerCategoryName) && !customerCategoryName.equals("全部客户")) {
					// Only the category chosen, giving three parameters.
					fieldFilters = new FieldFilter[1];
					if (startDate != null) {
						mStartTime = startDate.getTime();
					}
					if (endDate != null) {
						endTime = endDate.getTime();
					}
					FieldFilterParameter[] filterParameter = DateUtils.backTime(mStartTime,endTime);
					FieldFilterParameter category = new FieldFilterParameter();
					LoadBrandRankListAsyncTask.customerCategoryFieldFilter.setValue(customerCategoryName);
					fieldFilters[0] = LoadBrandRankListAsyncTask.customerCategoryFieldFilter;
					category.setFieldFilters(fieldFilters);
					filterParameters = new FieldFilterParameter[]{category,filterParameter[0], filterParameter[1]};
					loadingData(0);
				} else {
					// Nothing but dates chosen, so the filters are the two date parameters alone.
					if (startDate != null) {
						mStartTime = startDate.getTime();
					}
					if (endDate != null) {
						endTime = endDate.getTime();
					}
					this.filterParameters = DateUtils.backTime(mStartTime,endTime);
					loadingData(0);
				}
			}
		}

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ends keyword editing before opening any detail screen.
			editStatusManager.cancelEdit();

			Bundle bundle = new Bundle();

			// A brand row opens the brand details by name over the current date range.
			if (rankType == R.string.brand_ranking) { // 查看品牌详情
				bundle.putString("name", brandAdapter.getItem(position).getName());
				bundle.putInt("rank_type", R.string.brand_ranking);
				bundle.putLong("begin_date", mStartTime);
				bundle.putLong("end_date", endTime);
				startActivity(RankingDetailsActivity.class, bundle);
			} else if (rankType == R.string.sell_rank) { // 销售榜单（单品 prId 榜单）
				bundle.putString("id", saleAdapter.getItem(position).getGoodsId());
				bundle.putInt("rank_type", R.string.sale_details);
				bundle.putLong("begin_date", mStartTime);
				bundle.putLong("end_date", endTime);

				bundle.putString("saleman_id", selectedSalesmanId);

				startActivity(RankingDetailsActivity.class, bundle);
			} else if (rankType == R.string.counterman_rank) { // 业务员改态跳转至更多客户列表
				SalemanRankVo salemanRankVo = salesmanAdapter.getItem(position);
				bundle.putInt("rank_type", R.string.customer_rank);  // 显示更多客户
				bundle.putString("saleman_id", salemanRankVo.getId());
				bundle.putString("name", salemanRankVo.getName());
				bundle.putLong("begin_date", mStartTime);
				bundle.putLong("end_date", endTime);
				startActivity(RankingActivity.class, bundle);
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			// Pulling down reloads from page 0, which loadingData never drops.
			loadingData(0);
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			// Pulling up asks for the next page. If that page is already loading, loadingData
			// ignores the call.
			loadingData(pageIndex);
		}
	};
}
