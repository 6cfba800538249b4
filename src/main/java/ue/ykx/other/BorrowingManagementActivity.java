/*
 * Builds the goods list for a borrowing document and submits it. When type is "in" the list shows
 * warehouse goods loaded page by page. For any other type it shows borrow-in detail rows, filtered
 * by contact and by an optional borrow id. Tapping a row's quantity area opens a one-, two- or
 * three-unit keyboard, and its callback writes quantities into a BossPurchase in cartList;
 * calculateTotal and refreshOrder then update the money, counts and badges. The cart button swaps
 * the list to PurchaseCartAdapter over cartList, the all-goods button swaps back and reloads, and
 * finishing either saves a new BorrowInOut or updates the existing one.
 */
package ue.ykx.other;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsListForPurchaseAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListForPurchaseAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadBorrowInListForOutAsyncTask;
import ue.core.biz.asynctask.SaveBorrowInOutAsyncTask;
import ue.core.biz.asynctask.UpdateBorrowInOutAsyncTask;
import ue.core.biz.asynctask.result.LoadBorrowInListForOutAsyncTaskResult;
import ue.core.biz.entity.BorrowInOut;
import ue.core.biz.entity.Purchase;
import ue.core.biz.vo.BorrowInOutDtlVo;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.BossPurchase;
import ue.ykx.PurchaseUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.PurchaseCartAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.supplier.PlacePurchaseThreeUnitActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * 借货管理
 */
public class BorrowingManagementActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Value put into the goods type filter in initData, so goods loaded in "in" mode are filtered
	 * by it.
	 */
	private String TYPE_BORROWIN = "borrowIn";

	private TextView allGoodsButton;
	private ImageView cartIcon;

	/**
	 * Shows one of three adapters: goods rows in "in" mode, borrow rows otherwise, or the cart
	 * adapter while isCartMode is true. Its swipe menu creator is switched together with the
	 * adapter.
	 */
	private PullToRefreshSwipeMenuListView listView;
	/**
	 * Created only when type is "in"; in other modes it stays null and borrowAdapter is used
	 * instead.
	 */
	private CommonAdapter<GoodsVo> mPurchasesAdapter;

	/**
	 * Purchases the user has entered quantities for, in cart display order. A goods row matches an
	 * entry by goods id, and a borrow row matches by goods id plus otherInCode. It is created in
	 * initData, so it is null before then.
	 */
	private List<BossPurchase> cartList;
	/**
	 * Purchases rebuilt from the "borrowinout_dtls" extra, one per goods id. They are copied into
	 * cartList when the screen opens.
	 */
	private List<BossPurchase> originList;
	/**
	 * True while the list shows the cart. startCart sets it before the cart goods arrive, and
	 * toggleCartMode clears it.
	 */
	private boolean isCartMode = false;

	/**
	 * Only read when building the cart load callback. It is never reassigned here, so it stays
	 * all.
	 */
	private GoodsSelectType selectType = GoodsSelectType.all;
	/**
	 * Sent to the edit screen under "borrowing". It is never changed here, so it is always true.
	 */
	private Boolean isBorrowing = true;

	/**
	 * Value of the "borrow_type" extra. "in" selects the goods list, and "out" turns on the
	 * remaining-quantity checks in the keyboards. Every other value, null included, uses the
	 * borrow list.
	 */
	private String type = null;
	private CommonAdapter<BorrowInOutDtlVo> borrowAdapter;

	private LoadErrorViewManager errorManager;

	/**
	 * Display preferences read in initView: showing the code before the barcode, showing the spec,
	 * and showing images (the last defaults to true).
	 */
	private boolean isFirstSHowCode;
	private boolean isShowSpec;
	private boolean isShowImage;
	/**
	 * Both ids come from the same "supplier_id" extra. Which one is filled depends on whether
	 * selectorType is "customer".
	 */
	private String supplierId;
	private String customerId;

	private TextView brandTV;
	private TextView totalTV;
	private TextView amountTV;
	private TextView warehouseTV;

	private PurchaseCartAdapter groceryGridAdapter;

	private NumberKeyboardManager numberKeyboardManager;

	private String supplierName;
	private String warehouse;
	private String mKeyword;
	/**
	 * Next page to request on pull-up or when the last row becomes visible. A first-page load sets
	 * it to 1, and later pages advance it.
	 */
	private int pageIndex = 0;
	/**
	 * Page of the later-page request still running, or -1.
	 */
	private int loadingPage = -1;
	private EditStatusManager editStatusManager;
	/**
	 * Filter sets for the two list queries, built in initData. Each array holds the static filter
	 * objects of the task class after their values have been set.
	 */
	private FieldFilter[] goodsFilters;
	private FieldFilter[] borrowFilters;
	/**
	 * Row clicks open a keyboard only while this is false. startCart sets it to false, and nothing
	 * here sets it to true.
	 */
	private boolean isClickEvent;
	private String warehouseId;
	/**
	 * "customer" makes the contact a customer in titles and on save. Any other value, null
	 * included, treats the contact as a supplier.
	 */
	private String selectorType = null;

	/**
	 * Passed unchanged to the edit screen. discountRate also prices cart rows in
	 * bindGoodsItemNumbers and defaults to 100.
	 */
	private boolean isPriceChangeByLuQty;
	private boolean isUseDiscountRate;
	private BigDecimal discountRate = new BigDecimal(100);
	/**
	 * First filled from the "borrowinout_dtls" extra, then overwritten by each page that
	 * loadBorrowInList receives.
	 */
	private List<BorrowInOutDtlVo> borrowDtls;
	private String customerName;
	private TextView carBadgeNumTV;
	private TextView setBadgeNumTV;
	/**
	 * Document from the "borrowinout" extra. submitUpdate sends it as it is, and submitSave
	 * creates one when it is null.
	 */
	private BorrowInOut borrowInOut;
	/**
	 * Header object created in initData. calculateTotal stores the cart total in it, and
	 * submitSave reads its total and remark.
	 */
	private Purchase purchase;
	private List<RoleAppPermission> permissions;
	/**
	 * Whether goods rows show prices. It is set in initView from the login authorization and then
	 * saved to preferences.
	 */
	private boolean isCostPrice = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_borrowing_management);
		// type must be read before initView, because initAdapter, the swipe menu and the list
		// listeners all branch on it. initData runs afterwards so the adapters and header views it
		// uses already exist.
		type = getIntent().getStringExtra("borrow_type");
		initView();
		initData();
	}

	private void initView() {
		numberKeyboardManager = new NumberKeyboardManager(this);
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_borrowing_management);
		errorManager = new LoadErrorViewManager(this, listView);
		isFirstSHowCode = SharedPreferencesUtils.getBoolean(this,
				"user", "is_first_show_goods_code",
				false);
		isShowSpec = SharedPreferencesUtils.getBoolean(this,
				"user", "is_show_the_goods_format",
				false);

		isShowImage = SharedPreferencesUtils.getBoolean(this,
				"user", "is_show_the_goods_image",
				true);
		//判断有没有价格权限
		if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp))
		{
			//获取老板App权限
			permissions = PrincipalUtils.getRoleAppPermissionList();
			//判断角色里有没有老板App权限
			if(CollectionUtils.isNotEmpty(permissions)&& permissions.size()>0)
			{
				//有老板App中有costPrice这个角色 就把价格隐藏吧
				for (RoleAppPermission roleAppPermission : permissions) {
					// A permission whose code is costPrice sets the flag to false and stops the
					// loop, while each other permission sets it to true. Example: [other,
					// costPrice] gives true and then false, so prices are hidden; [other] alone
					// gives true. The empty-list branch also shows prices. The salesman branch
					// hides them, and with neither authorization the false default stays.
					if(roleAppPermission.getCode().equals(RoleAppPermission.Code.costPrice))
					{
						isCostPrice=false;
						break;
					}else
					{
						isCostPrice=true;
					}
				}
			}else
			{
				isCostPrice=true;
			}
		}else if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp))
		{
			isCostPrice=false;
		}
		// Saved to preferences under "id" / "is_costPrice" on every run, including the default
		// false when neither authorization matched.
		SharedPreferencesUtils.putBoolean(this,"id", "is_costPrice", isCostPrice);


		// initEditText creates editStatusManager, which the row and swipe click handlers call
		// later. initAdapter sets the list's adapter before initListView configures the list.
		// cartList is still null at this point, so refreshOrder takes its empty branch and shows
		// zeros.
		showBackKey();
		initEditText();
		initHeadView();
		initClick();
		initAdapter();
		initListView();
		refreshOrder();

	}

	/**
	 * Swipe menu for the goods list. Items are added only in "in" mode, so borrow rows get an
	 * empty menu. The goods and its cart purchase are captured when the menu is created, not when
	 * it is clicked.
	 */
	private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu, final int position) {
			if (type != null && type.equals("in")) {
				final GoodsVo goodsbean = mPurchasesAdapter.getItem(position);
				// getCartPurchase returns a new purchase that is not in cartList when the goods
				// has no entry. In that case Edit opens the editor with an empty purchase, and
				// Repeal removes nothing but still refreshes the views.
				final BossPurchase current = getCartPurchase(goodsbean.getId());
				// 修改
				SwipeMenuItem modifyItem = new SwipeMenuItem(
						getApplicationContext());
				modifyItem.setBackground(R.color.main_color);
				modifyItem.setWidth(ScreenInfo.dpCpx(72));
				modifyItem.setTitle(R.string.edit);
				modifyItem.setTitleSize(16);
				modifyItem.setTitleColor(Color.WHITE);
				modifyItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ends any search-box edit before leaving for the edit screen. The result
						// comes back through request code 148.
						editStatusManager.cancelEdit();
						startPlacePurchaseActivity(current,goodsbean);
					}
				});
				menu.addMenuItem(modifyItem);
				// 撤销
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(R.drawable.btn_slide_delete_selector);
				deleteItem.setWidth(ScreenInfo.dpCpx(72));
				deleteItem.setTitle(R.string.repeal);
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editStatusManager.cancelEdit();
						// Removes the purchase from cartList first, then passes the updated list
						// to the cart adapter and refreshes the totals bar.
						removePurchase(current);
						groceryGridAdapter.refreshPurchases(cartList);
						refreshOrder();
					}
				});
				menu.addMenuItem(deleteItem);
			}
		}
	};

	/**
	 * Swipe menu used while the cart is shown. position indexes cartList, which is the list the
	 * cart adapter displays, and the purchase is read at click time.
	 */
	private SwipeMenuCreator cartSwipeMenuCreator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu, final int position) {
			/** 修改 **/
			SwipeMenuItem modifyItem = new SwipeMenuItem(getApplication());
			modifyItem.setBackground(R.color.order_selected_text);
			modifyItem.setWidth(ScreenInfo.dpCpx(88));
			modifyItem.setTitle(R.string.edit);
			modifyItem.setTitleSize(16);
			modifyItem.setTitleColor(Color.WHITE);
			modifyItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BossPurchase currentPurchase = cartList.get(position);
					GoodsVo view = null;
					List<GoodsVo> goods = groceryGridAdapter.getGoods();
					if (goods != null && goods.size() > 0) {
						GoodsVo current = null;
						// Looks for the goods matching the purchase among the goods the cart
						// adapter received. The last match wins, and view stays null when that
						// list is empty or has no match.
						for (GoodsVo goodsVo : goods) {
							if (StringUtils.equals(currentPurchase.getGoodsId(),
									goodsVo.getId())) {
								current = goodsVo;
							}
						}
						view = current;
					}
					startPlacePurchaseActivity(currentPurchase,view);
				}
			});
			menu.addMenuItem(modifyItem);
			/** 撤销 **/
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplication());
			deleteItem.setBackground(R.color.delete_back);
			deleteItem.setWidth(ScreenInfo.dpCpx(88));
			deleteItem.setTitle(R.string.repeal);
			deleteItem.setTitleSize(16);
			deleteItem.setTitleColor(Color.WHITE);
			deleteItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BossPurchase currentPurchase = cartList.get(position);
					removePurchase(currentPurchase);
					groceryGridAdapter.refreshPurchases(cartList);
					refreshOrder();
				}
			});
			menu.addMenuItem(deleteItem);
		}
	};

	private void initListView() {
		// BOTH enables pull-down, which reloads page 0, and pull-up, which loads pageIndex.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setShowBackTop(true);
		listView.setMenuCreator(mSwipeMenuCreator);
		listView.setOnRefreshListener(refreshListener);
		// Reaching the last row requests pageIndex just as a pull-up does. loadingPage stops a
		// page that is already in flight from being requested twice.
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				showLoading();
				if (type.equals("in")) {
					loadGoodsList(pageIndex);
				} else {
					loadBorrowInList(pageIndex);
				}
			}
		});
	}

	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<SwipeMenuListView> refreshView) {
			showLoading();
			if (type != null && type.equals("in")) {
				loadGoodsList(0);
			} else {
				loadBorrowInList(0);
			}
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<SwipeMenuListView> refreshView) {
			showLoading();
			if (type != null && type.equals("in")) {
				loadGoodsList(pageIndex);
			} else {
				loadBorrowInList(pageIndex);
			}
		}
	};

	/**
	 * Loads one page of borrow-in rows for returning goods, using mKeyword and borrowFilters. Page
	 * 0 is always sent, so refreshes and searches are never skipped. A later page is skipped while
	 * loadingPage already holds it.
	 */
	private void loadBorrowInList(final int pageIndex) {
		if (pageIndex != 0 && pageIndex == loadingPage) {
			return;
		}
		loadingPage = pageIndex;
		LoadBorrowInListForOutAsyncTask task = new LoadBorrowInListForOutAsyncTask(
				this, pageIndex, mKeyword, null, borrowFilters,
				null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBorrowInListForOutAsyncTaskResult>() {
			@Override
			public void action(LoadBorrowInListForOutAsyncTaskResult result) {
				// Clears the in-flight marker only if it still names this page, so an older
				// response cannot clear a newer request's marker. Example: page 2 is requested,
				// then a refresh sets the marker to 0; when page 2 returns, the marker stays 0.
				if (loadingPage == pageIndex) {
					loadingPage = -1;
				}
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						borrowDtls = result.getBorrowInOutDtls();
						// An empty page shows a "no data" toast on page 0 and a "no more data"
						// toast on later pages. On page 0 the adapter is also cleared so stale
						// rows disappear.
						if (CollectionUtils.isEmpty(borrowDtls)) {
							showEmptyOrMoreToast(result, pageIndex);
							if (pageIndex == 0) {
								borrowAdapter.notifyDataSetChanged(null);
								listView.onRefreshComplete();
							}
						} else {
							// Page 0 replaces the rows and makes 1 the next page. A later page
							// appends its rows and moves pageIndex on by one. Example: after pages
							// 0 and 1 have loaded, pageIndex is 2.
							if (pageIndex == 0) {
								borrowAdapter
										.notifyDataSetChanged(borrowDtls);
								BorrowingManagementActivity.this.pageIndex = 1;
							} else {
								borrowAdapter.addItems(borrowDtls);
								BorrowingManagementActivity.this.pageIndex++;
							}
						}
						if (CollectionUtils.isNotEmpty(borrowDtls)) {
							errorManager.hide();
						}
						break;
					default:
						// Other statuses go to handleMessage. Its error callback shows the retry
						// view only for page 0, so a failed later page keeps the rows already
						// shown.
						AsyncTaskUtils.handleMessage(getApplication(), result,
								6,
								new AsyncTaskUtils.ErrorCallback() {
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
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(
							getApplication(), result, R.string.loading_fail));
				}
				// Runs on every path, including a null result, so the pull indicator and the
				// loading dialog always close.
				listView.onRefreshComplete();
				dismissLoading();
			}

			// Retry reloads from page 0 with the same filters and keyword.
			public void showLoadError(String message) {
				errorManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadBorrowInList(0);
					}
				});
			}
		});
		task.execute();
	}

	/**
	 * Loads one page of goods for warehouseId, filtered by goodsFilters and mKeyword. It uses the
	 * same in-flight guard as loadBorrowInList, so only pages above 0 can be skipped.
	 */
	private void loadGoodsList(final int index) {
		if (index > 0 && index == loadingPage) {
			return;
		}
		loadingPage = index;
		LoadGoodsListForPurchaseAsyncTask task = new LoadGoodsListForPurchaseAsyncTask(
				this, index, warehouseId, mKeyword, null, goodsFilters,
				null);
		task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForPurchaseAsyncTaskResult, GoodsVo>(
				this, index) {
			@Override
			public void callback(List<GoodsVo> values, int pageCount) {
				if (loadingPage == index) {
					loadingPage = -1;
				}
				// An index of 0 or -1 counts as a first page: the rows are replaced and pageIndex
				// becomes 1. Later pages append their rows and advance pageIndex by the reported
				// pageCount, for example from 1 to 2 when pageCount is 1.
				if (values != null) {
					if (index == 0 || index == -1) {
						mPurchasesAdapter.notifyDataSetChanged(values);
						BorrowingManagementActivity.this.pageIndex = 1;
					} else {
						mPurchasesAdapter.addItems(values);
						BorrowingManagementActivity.this.pageIndex += pageCount;
					}
				} else {
					errorManager.hide();
				}
				listView.onRefreshComplete();
				BorrowingManagementActivity.this.dismissLoading();
			}

			// Retry starts again at page 0. The error view is shown whatever page failed.
			@Override
			public void loadError(String message) {
				errorManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BorrowingManagementActivity.this.showLoading();
						loadGoodsList(0);
					}
				});
			}
		});
		task.execute();
	}

	/**
	 * Fetches the goods for the ids in the cart, taking the warehouse from the title text, and
	 * then switches the list to the cart adapter.
	 */
	private void loadCartGoods(List<String> goodIds) {
		LoadGoodsListForPurchaseAsyncTask cartTask = new LoadGoodsListForPurchaseAsyncTask(
				this, 99, goodIds,
				ObjectUtils.toString(warehouseTV.getText().toString()), null,
				null, null, null);
		cartTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(
				this, 0, selectType != GoodsSelectType.history) {
			@Override
			public void callback(List<GoodsVo> values, int pageCount) {
				if (values != null) {
					// The adapter and the swipe menu change together so that swipe positions index
					// cartList. The adapter receives the goods first, for lookups such as the edit
					// action, and then cartList as its rows.
					listView.setAdapter(groceryGridAdapter);
					listView.setMenuCreator(cartSwipeMenuCreator);
					groceryGridAdapter.initGoods(values);
					groceryGridAdapter.initParameter(isShowSpec);
					groceryGridAdapter.notifyDataSetChanged(cartList);
				}
				// Set whether or not values arrived; startCart has already set it before the
				// request.
				isCartMode = true;
				BorrowingManagementActivity.this.dismissLoading();
			}

			@Override
			public void loadError(String message) {
				errorManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BorrowingManagementActivity.this.showLoading();
						// Retry uses the goodsIds field that startCart filled, not this call's
						// argument.
						loadCartGoods(goodsIds);
					}
				});
			}
		});
		cartTask.execute();
	}

	/**
	 * Builds the list adapter for the current type, and always builds the cart adapter. Both row
	 * adapters connect the quantity area to the keyboards, so entered amounts end up in cartList.
	 */
	private void initAdapter() {
		if (type != null && type.equals("in")) {
			mPurchasesAdapter = new CommonAdapter<GoodsVo>(
					this, R.layout.item_billing_bp) {

				@Override
				public void convert(final int position, ViewHolder holder,
									final GoodsVo goodsbean) {
					holder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
					// Shows the goods quantity, formatted for its sale mode. The field is left
					// unchanged when the formatted text is empty.
					bindQtyText(holder,goodsbean.getSaleMode(),goodsbean.getQty(),goodsbean.getLuQty(),goodsbean.getMidQty(),
							goodsbean.getLuUnit(),goodsbean.getMidUnit(),goodsbean.getUnit());
					if (isShowImage) {
						holder.setImageUrl(R.id.iv_icon, goodsbean.getHeaderImageUrl(),goodsbean.getId());
					} else {
						holder.setVisibility(R.id.iv_icon, View.GONE);
					}
					holder.setText(R.id.txt_goods_name, goodsbean.getName());
					if (StringUtils.isNotEmpty(goodsbean.getPackagePromotion())) {
						holder.setText(R.id.tv_goods_name_tips,
								R.string.group_tips);
						holder.setTextColor(R.id.tv_goods_name_tips, BorrowingManagementActivity.this.getResources().getColor(R.color.num_text));
						holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
					} else {
						holder.getView(R.id.tv_goods_name_tips).setVisibility(
								View.GONE);
					}
					// With the code-first preference the code is shown and the barcode is the
					// fallback; otherwise it is the other way round.
					if (isFirstSHowCode) {
						if (StringUtils.isNotEmpty(goodsbean.getCode())) {
							holder.setText(R.id.txt_goods_code,
									goodsbean.getCode());
						} else {
							holder.setText(R.id.txt_goods_code,
									goodsbean.getBarcode());
						}
					} else {
						if (StringUtils.isNotEmpty(goodsbean.getBarcode())) {
							holder.setText(R.id.txt_goods_code,
									goodsbean.getBarcode());
						} else {
							holder.setText(R.id.txt_goods_code,
									goodsbean.getCode());
						}
					}
					if (isShowSpec) {
						holder.setText(R.id.txt_type_brand_spec,
								goodsbean.getSpec());
					} else {
						holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
					}

					BigDecimal costPrice = goodsbean.getCostPrice();
					String unit;
					// Price unit: the small unit for sparePartsSales goods, and the large unit for
					// every other mode, including a null mode.
					if (goodsbean.getSaleMode() != null
							&& goodsbean.getSaleMode().equals(
							Goods.SaleMode.sparePartsSales)) {
						unit = goodsbean.getUnit();
					} else {
						unit = goodsbean.getLuUnit();
					}
					bindGoodsItemNumbers(holder, goodsbean.getId(),
							costPrice, unit);

					holder.getView(R.id.layout_num).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(final View view1) {
									// 当点击编辑的时候消失，不影响列表的刷新操作
									editStatusManager.cancelEdit();
									// The keyboard opens only while isClickEvent is false. The
									// "num" / "discount" preference is reset to 0 before each
									// keyboard opens.
									if (!isClickEvent && goodsbean != null) {
										SharedPreferencesUtils
												.putInt(BorrowingManagementActivity.this.getContext(),
														"num",
														"discount",0);
										BossPurchase currentPurchase;
										// threeUnit and entire goods get a purchase seeded with a
										// big detail, and other modes get one seeded with a small
										// detail; an existing cart entry is reused as it is. The
										// keyboard then follows the mode: three-unit, two-unit for
										// bulk, single for everything else. Example: an
										// entireSales goods gets a big detail and the single
										// keyboard, which then edits that big detail.
										if (goodsbean.getSaleMode().equals(
												Goods.SaleMode.threeUnitSales)) {
											currentPurchase = findOrCreatePurchase(
													goodsbean.getId(), goodsbean);
										} else if (goodsbean.getSaleMode()
												.equals(Goods.SaleMode.entireSales)) {
											currentPurchase = findOrCreatePurchase(
													goodsbean.getId(), goodsbean);
										} else {
											currentPurchase = findOrCreateSmallPurchase(
													goodsbean.getId(), goodsbean);
										}

										if (goodsbean.getSaleMode().equals(
												Goods.SaleMode.threeUnitSales)) {
											showThreeUnitKeyboard(
													currentPurchase, goodsbean);
										} else if (goodsbean.getSaleMode()
												.equals(Goods.SaleMode.bulkSales)) {
											showDoubleUnitKeyboard2(
													currentPurchase, goodsbean);
										} else {
											showSingleUnitKeyboard2(
													currentPurchase, goodsbean);
										}
									}
								}
							});
					holder.getView(R.id.iv_icon).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									 // Loads the goods' images and opens the large-image screen
									 // when any exist.
									 showGoodsImages(goodsbean.getId());
								}
							});
				}
			};

			listView.setAdapter(mPurchasesAdapter);
		} else {
			// Rows are borrow-in details. txt_inventory_quantity shows qty and
			// txt_remaining_quantity shows otherQty, both formatted for the goods' sale mode.
			borrowAdapter = new CommonAdapter<BorrowInOutDtlVo>(
					this, R.layout.item_billing_borrow) {

				@Override
				public void convert(final int position, ViewHolder holder,
									final BorrowInOutDtlVo borrowInOutDtlVo) {
					holder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
					if (isShowImage) {
						holder.setImageUrl(R.id.iv_icon, borrowInOutDtlVo.getHeaderImageUrl(),borrowInOutDtlVo.getId());
					} else {
						holder.setVisibility(R.id.iv_icon, View.GONE);
					}

					holder.setText(R.id.txt_goods_name,borrowInOutDtlVo.getGoodsName());
					holder.setText(R.id.txt_spec,borrowInOutDtlVo.getSpec());
					holder.setText(R.id.txt_goods_code,borrowInOutDtlVo.getCode());
					holder.setText(R.id.txt_inventory_quantity, OrderUtils
							.getOrderQtyUnitText(
									borrowInOutDtlVo.getGoodsSaleMode(),
									borrowInOutDtlVo.getQty(),
									borrowInOutDtlVo.getGoodsLuQty(),
									borrowInOutDtlVo.getGoodsMidQty(),
									borrowInOutDtlVo.getGoodsLuUnit(),
									borrowInOutDtlVo.getGoodsMidUnit(),
									borrowInOutDtlVo.getGoodsUnit()));
					if(borrowInOutDtlVo.getInDate()!=null)
					{
						// The in-date is shown as yyyy-MM-dd only when it is present.
						holder.setText(R.id.txt_warehouse_entry_time,new SimpleDateFormat("yyyy-MM-dd")
								.format(borrowInOutDtlVo.getInDate()));
					}

					holder.setText(R.id.txt_remaining_quantity,OrderUtils
							.getOrderQtyUnitText(
									borrowInOutDtlVo.getGoodsSaleMode(),
									borrowInOutDtlVo.getOtherQty(),
									borrowInOutDtlVo.getGoodsLuQty(),
									borrowInOutDtlVo.getGoodsMidQty(),
									borrowInOutDtlVo.getGoodsLuUnit(),
									borrowInOutDtlVo.getGoodsMidUnit(),
									borrowInOutDtlVo.getGoodsUnit()));

					bindBorrowDtlNumbers(holder, borrowInOutDtlVo);

					holder.getView(R.id.layout_num).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(final View view1) {
									// 当点击编辑的时候消失，不影响列表的刷新操作
									editStatusManager.cancelEdit();
									if (!isClickEvent
											&& borrowInOutDtlVo != null) {
										// Builds a GoodsVo from the row for the keyboards. Its qty
										// is set to the remaining otherQty, which the "out" checks
										// compare against, and its id is set to the goods id.
										GoodsVo goodsVo = new GoodsVo();
										SharedPreferencesUtils
												.putInt(BorrowingManagementActivity.this.getContext(),
														"num",
														"discount",0);
										if (borrowInOutDtlVo != null) {
											goodsVo.setCategoryName(borrowInOutDtlVo.getGoodsCategory());
											goodsVo.setHeaderImageUrl(borrowInOutDtlVo.getHeaderImageUrl());
											goodsVo.setLuQty(borrowInOutDtlVo.getGoodsLuQty());
											goodsVo.setMidQty(borrowInOutDtlVo.getGoodsMidQty());
											goodsVo.setQty(borrowInOutDtlVo.getOtherQty());
											goodsVo.setLuUnit(borrowInOutDtlVo.getGoodsLuUnit());
											goodsVo.setMidUnit(borrowInOutDtlVo.getGoodsMidUnit());
											goodsVo.setUnit(borrowInOutDtlVo.getGoodsUnit());
											goodsVo.setName(borrowInOutDtlVo.getGoodsName());
											goodsVo.setSaleMode(borrowInOutDtlVo.getGoodsSaleMode());
											goodsVo.setSpec(borrowInOutDtlVo.getGoodsSpec());
											goodsVo.setId(borrowInOutDtlVo.getGoods());
											goodsVo.setEditDate(borrowInOutDtlVo.getInDate());
											// 原价
											if (borrowInOutDtlVo.getGoodsSaleMode().equals(Goods.SaleMode.threeUnitSales))
											{
												// Derives the cost price from the in price and the
												// in unit. For three-unit goods, the large unit
												// keeps inPrice, the middle unit gives inPrice ×
												// midQty, and any other unit gives (luQty ÷ midQty)
												// × (inPrice × midQty). Example: luQty 24, midQty 6
												// and inPrice 2 in the small unit give 4 × 12 = 48.
												if (borrowInOutDtlVo.getInUnit().equals(borrowInOutDtlVo.getGoodsLuUnit()))
												{
													goodsVo.setCostPrice(borrowInOutDtlVo.getInPrice());
												}else if(borrowInOutDtlVo.getInUnit().equals(borrowInOutDtlVo.getGoodsMidUnit()))
												{
													goodsVo.setCostPrice( NumberUtils.multiply(borrowInOutDtlVo.getInPrice(),borrowInOutDtlVo.getGoodsMidQty()));
												}else
												{
													goodsVo.setCostPrice(NumberUtils.multiply(NumberUtils.divide(borrowInOutDtlVo.getGoodsLuQty(),borrowInOutDtlVo.getGoodsMidQty()),
											                NumberUtils.multiply(borrowInOutDtlVo.getInPrice(),borrowInOutDtlVo.getGoodsMidQty())));
												}
											}else if (borrowInOutDtlVo.getGoodsSaleMode().equals(Goods.SaleMode.bulkSales))
											{
												// For bulk goods, the large unit keeps inPrice, and
												// any other unit gives inPrice × luQty, for example
												// 1.5 × 12 = 18. entireSales and every other mode
												// keep inPrice.
												if (borrowInOutDtlVo.getInUnit().equals(borrowInOutDtlVo.getGoodsLuUnit()))
												{
													goodsVo.setCostPrice(borrowInOutDtlVo.getInPrice());
												}else
												{
													goodsVo.setCostPrice(NumberUtils.multiply(borrowInOutDtlVo.getInPrice(),borrowInOutDtlVo.getGoodsLuQty()));
												}
											}else if(borrowInOutDtlVo.getGoodsSaleMode().equals(Goods.SaleMode.entireSales))
											{
												goodsVo.setCostPrice(borrowInOutDtlVo.getInPrice());
											}else
											{
												goodsVo.setCostPrice(borrowInOutDtlVo.getInPrice());
											}

										}
										BossPurchase currentPurchase;
										// Entries are keyed by goods id plus the row's code, so
										// the same goods taken from two borrow rows stays as two
										// cart entries. otherInCode is set every time, so that a
										// newly made purchase can be found by
										// findCartPurchaseByCode once it is in cartList.
										if (borrowInOutDtlVo.getGoodsSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
											currentPurchase = findOrCreatePurchaseByCode(
													goodsVo.getId(), goodsVo,borrowInOutDtlVo.getCode());
											currentPurchase.setOtherInCode(borrowInOutDtlVo.getCode());
										} else if (borrowInOutDtlVo.getGoodsSaleMode()
												.equals(Goods.SaleMode.entireSales)) {
											currentPurchase = findOrCreatePurchaseByCode(
													goodsVo.getId(), goodsVo,borrowInOutDtlVo.getCode());
											currentPurchase.setOtherInCode(borrowInOutDtlVo.getCode());
										}  else  {
											currentPurchase = findOrCreateSmallPurchaseByCode(
													goodsVo.getId(), goodsVo,borrowInOutDtlVo.getCode());
											currentPurchase.setOtherInCode(borrowInOutDtlVo.getCode());
										}

										if (borrowInOutDtlVo.getGoodsSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
											showThreeUnitKeyboard(
													currentPurchase, goodsVo);
										} else if (borrowInOutDtlVo.getGoodsSaleMode()
												.equals(Goods.SaleMode.bulkSales)) {
											showDoubleUnitKeyboard2(
													currentPurchase, goodsVo);
										} else {
											showSingleUnitKeyboard2(
													currentPurchase, goodsVo);
										}
									}
								}
							});

				}
			};
			listView.setAdapter(borrowAdapter);

		}
		// Cart rows call back into the same three keyboards as the list rows.
		groceryGridAdapter = new PurchaseCartAdapter(
				this, R.layout.item_cart, new PurchaseCartAdapter.PurchaseCartCallback() {

			@Override
			public void showDoubleUnitKeyboard(BossPurchase purchase, GoodsVo goodsVo) {
				showDoubleUnitKeyboard2(purchase, goodsVo);
			}

			@Override
			public void showSingleUnitKeyboard(BossPurchase purchase, GoodsVo goodsVo) {
				showSingleUnitKeyboard2(purchase, goodsVo);
			}

			@Override
			public void showTripleUnitKeyboard(BossPurchase purchase, GoodsVo goodsVo) {
				showThreeUnitKeyboard(purchase, goodsVo);
			}

		});
	}

	private void initClick() {
		setViewClickListener(R.id.tv_all_dp, this);
		setViewClickListener(R.id.iv_cart_dp, this);
		setViewClickListener(R.id.tv_finish, this);
	}
	/**
	 * 头部视图
	 */
	private void initHeadView() {
		cartIcon = (ImageView) findViewById(R.id.iv_cart_dp);
		carBadgeNumTV = (TextView) findViewById(R.id.txt_set_entry_num0_bp);
		setBadgeNumTV = (TextView) findViewById(R.id.txt_set_entry_num_bp);
		amountTV = (TextView) findViewById(R.id.txt_amount_dp);
		totalTV = (TextView) findViewById(R.id.txt_total_colon_dp);
		warehouseTV = (TextView) findViewById(R.id.txt_title_small);
		warehouseTV.setVisibility(View.VISIBLE);
		// Starts with the all-goods button highlighted, matching isCartMode being false.
		// updateCartIcon switches these styles later.
		allGoodsButton = (TextView) findViewById(R.id.tv_all_dp);
		allGoodsButton.setTextColor(getResources().getColor(
				R.color.order_selected_text));
		allGoodsButton.setBackgroundResource(R.drawable.btn_select_goods_on);
	}

	// 添加到list中
	private void addToCart(BossPurchase purchase) {
		// Adds the purchase only once; contains relies on BossPurchase equality. Both visible
		// adapters are refreshed, and the totals are recalculated, which also redraws the bar.
		if (!cartList.contains(purchase)) {
			cartList.add(purchase);
		}
		groceryGridAdapter.notifyDataSetChanged();
		if (type != null && type.equals("in")) {
			mPurchasesAdapter.notifyDataSetChanged();
		} else {
			borrowAdapter.notifyDataSetChanged();
		}
		calculateTotal();
	}

	/**
	 * When removePurchaseDtl returns false the purchase leaves cartList; when it returns true the
	 * purchase stays. A null purchase only refreshes the views and totals.
	 */
	private void clearPurchaseQty(BossPurchase purchase) {
		if (purchase != null) {
			if (!purchase.removePurchaseDtl()) {
				cartList.remove(purchase);
			}
		}
		groceryGridAdapter.notifyDataSetChanged();
		if (type != null && type.equals("in")) {
			mPurchasesAdapter.notifyDataSetChanged();
		} else {
			borrowAdapter.notifyDataSetChanged();
		}
		calculateTotal();
	}

	/**
	 * Totals are recalculated only when the purchase was actually in the cart. The views are
	 * refreshed either way.
	 */
	private void removePurchase(BossPurchase purchase) {
		if (cartList.contains(purchase)) {
			cartList.remove(purchase);
			calculateTotal();
		}
		groceryGridAdapter.notifyDataSetChanged();
		if (type != null && type.equals("in")) {
			mPurchasesAdapter.notifyDataSetChanged();
		} else {
			borrowAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the edit screen with request code 148, and onActivityResult passes its RESULT_OK data
	 * to applyReturnedPurchase. The discount is sent as text derived from discountRate.
	 */
	private void startPlacePurchaseActivity(BossPurchase purchase, GoodsVo goodsVo) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_price_change_by_lu_qty", isPriceChangeByLuQty);
		bundle.putBoolean("is_use_discount_rate", isUseDiscountRate);
		bundle.putSerializable("goods", goodsVo);
		bundle.putSerializable("purchase", purchase);
		bundle.putString("discount", ObjectUtils.toString(discountRate));
		bundle.putBoolean("borrowing", isBorrowing);
		startActivityForResult(PlacePurchaseThreeUnitActivity.class, bundle, 148);
	}

	/**
	 * Reads the intent, sets the titles and filters, and loads page 0 of the matching list. It
	 * then creates the purchase header and rebuilds any existing details into the cart. cartList
	 * is created first because later steps add to it.
	 */
	private void initData() {
		cartList = new ArrayList<BossPurchase>();
		supplierName = getIntent().getStringExtra("supplier_name");
		warehouse = getIntent().getStringExtra("warehouse");
		selectorType = getIntent().getStringExtra("selector_type");
		String borrowId = getIntent().getStringExtra("borrow_id");
		// warehouseId equals the warehouse extra, and it is the value loadGoodsList sends.
		warehouseId = warehouse;
		//如果type=="in"是借货账户;selectorType=="customer"是客户账户
		if (type != null && type.equals("in")) {
			// Customer and supplier modes read the same "supplier_name" and "supplier_id" extras;
			// only the fields filled and the title differ.
			if (selectorType != null && selectorType.equals("customer")) {
				customerName = getIntent().getStringExtra("supplier_name");
				customerId = getIntent().getStringExtra("supplier_id");
				setTitle(R.string.lending_money_into_treasury,
						ObjectUtils.toString(customerName));
			}else
			{
				supplierName = getIntent().getStringExtra("supplier_name");
				supplierId = getIntent().getStringExtra("supplier_id");
				setTitle(R.string.lending_money_into_treasury,
						ObjectUtils.toString(supplierName));
			}
			goodsFilters = new FieldFilter[1];
			// The filter object is static on the task class. Its value is set, and that same
			// object is placed in the array.
			LoadGoodsListForPurchaseAsyncTask.typeFieldFilter.setValue(TYPE_BORROWIN);
			goodsFilters[0] = LoadGoodsListForPurchaseAsyncTask.typeFieldFilter;
			loadGoodsList(0);
		} else {
			findViewById(R.id.layout_state_bp).setVisibility(View.GONE);
			if (selectorType != null && selectorType.equals("customer")) {
				customerName = getIntent().getStringExtra("supplier_name");
				customerId = getIntent().getStringExtra("supplier_id");
				setTitle(R.string.also_goods_outbound,
						ObjectUtils.toString(customerName));
				// When a borrow id is given, the list is filtered by the contact and that id;
				// without one, it is filtered by the contact only.
				if (StringUtils.isNotEmpty(borrowId)) {
					borrowFilters = new FieldFilter[2];
					LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter
							.setValue(customerId);
					LoadBorrowInListForOutAsyncTask.idFieldFilter.setValue(borrowId);
					borrowFilters[0] = LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter;
					borrowFilters[1] = LoadBorrowInListForOutAsyncTask.idFieldFilter;
				} else {
					borrowFilters = new FieldFilter[1];
					LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter
							.setValue(customerId);
					borrowFilters[0] = LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter;
				}
				loadBorrowInList(0);
			}else
			{
				supplierName = getIntent().getStringExtra("supplier_name");
				supplierId = getIntent().getStringExtra("supplier_id");
				setTitle(R.string.also_goods_outbound,
						ObjectUtils.toString(supplierName));
				if (StringUtils.isNotEmpty(borrowId)) {
					borrowFilters = new FieldFilter[2];
					LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter
							.setValue(supplierId);
					LoadBorrowInListForOutAsyncTask.idFieldFilter.setValue(borrowId);
					borrowFilters[0] = LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter;
					borrowFilters[1] = LoadBorrowInListForOutAsyncTask.idFieldFilter;
				} else {
					borrowFilters = new FieldFilter[1];
					LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter
							.setValue(supplierId);
					borrowFilters[0] = LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter;
				}
				loadBorrowInList(0);
			}
		}

		// Looked up again and set to the warehouse extra; a document from the intent can replace
		// the text below. submitSave and loadCartGoods read the warehouse from this text.
		warehouseTV = (TextView) findViewById(R.id.txt_title_small);
		warehouseTV.setVisibility(View.VISIBLE);
		warehouseTV.setText(warehouse);
		// purchase is still null on this first run, so a header is always made here with the
		// current date, the operator and supplierId.
		if (purchase == null) {
			purchase = new Purchase();
			purchase.setPurchaseDate(DateUtils.now());
			purchase.setOperator(PrincipalUtils.getId(this));
			purchase.setOperatorName(PrincipalUtils.getName(this));
			purchase.setSupplier(supplierId);
		}


		borrowInOut = (BorrowInOut) getIntent().getSerializableExtra("borrowinout");
		// An existing document overrides the name in the title and the warehouse text.
		if (borrowInOut != null) {
			if (type != null && type.equals("in")) {
				setTitle(R.string.lending_money_into_treasury,
						ObjectUtils.toString(borrowInOut.getSupplierName()));
				warehouseTV.setText(borrowInOut.getWarehouse());
			} else {
				setTitle(R.string.also_goods_outbound,
						ObjectUtils.toString(borrowInOut.getSupplierName()));
				warehouseTV.setText(borrowInOut.getWarehouse());
			}
		}
		borrowDtls = (List<BorrowInOutDtlVo>) getIntent()
				.getSerializableExtra("borrowinout_dtls");
		originList = new ArrayList<BossPurchase>();
		// Each detail becomes a PurchaseDtlVo placed in one BossPurchase per goods id.
		// getOriginalPurchase reuses an entry already in originList, so several rows of the same
		// goods fill different unit slots of one purchase.
		if (borrowDtls != null) {
			for (BorrowInOutDtlVo bDtl : borrowDtls) {
				BossPurchase purchase = getOriginalPurchase(bDtl.getGoods());
				PurchaseDtlVo purchaseDtl = new PurchaseDtlVo();
				purchaseDtl.setGoodsName(bDtl.getGoodsName());
				purchaseDtl.setGoodsCode(bDtl.getGoodsCode());
				purchaseDtl.setBarcode(bDtl.getBarcode());
				purchaseDtl.setGoods(bDtl.getGoods());
				purchaseDtl.setUnit(bDtl.getUnit());
				purchaseDtl.setGoodsLuUnit(bDtl.getLuUnit());
				// Numbers pass through 4-decimal text formatting before becoming BigDecimal
				// values.
				purchaseDtl.setLuQty(new BigDecimal(NumberFormatUtils
						.formatToDecimal(bDtl.getLuQty(), 4)));
				purchaseDtl.setMidQty(new BigDecimal(NumberFormatUtils
						.formatToDecimal(bDtl.getMidQty(), 4)));
				purchaseDtl.setGoodsMidUnit(bDtl.getMidUnit());
				purchaseDtl.setGoodsSaleMode(bDtl.getGoodsSaleMode());
				purchaseDtl.setHeaderImageUrl(bDtl.getHeaderImageUrl());
				purchaseDtl.setSpec(bDtl.getSpec());
				// "in" takes the in quantity, money, price and unit, and any other type takes the
				// out values. costPrice is filled with the money value.
				if (type != null && type.equals("in")) {
					purchaseDtl.setQty(new BigDecimal(NumberFormatUtils
							.formatToDecimal(bDtl.getInQty(), 4)));
					purchaseDtl.setCostPrice(new BigDecimal(NumberFormatUtils
							.formatToDecimal(bDtl.getInMoney(), 4)));
				} else {
					purchaseDtl.setQty(new BigDecimal(NumberFormatUtils
							.formatToDecimal(bDtl.getOutQty(), 4)));
					purchaseDtl.setCostPrice(new BigDecimal(NumberFormatUtils
							.formatToDecimal(bDtl.getOutMoney(), 4)));
				}
				if (type != null && type.equals("in")) {
					purchaseDtl.setPurchaseQty(new BigDecimal(NumberFormatUtils
							.formatToDecimal(bDtl.getInQty(), 4)));
					purchaseDtl.setPurchasePrice(new BigDecimal(NumberFormatUtils
							.formatToDecimal(bDtl.getInPrice(), 4)));
					purchaseDtl.setPurchaseUnit(bDtl.getInUnit());
					purchaseDtl.setMoney(new BigDecimal(NumberFormatUtils
							.formatToDecimal(bDtl.getInMoney(), 4)));
				} else {
					purchaseDtl.setPurchaseQty(new BigDecimal(NumberFormatUtils
							.formatToDecimal(bDtl.getOutQty(), 4)));
					purchaseDtl.setPurchasePrice(new BigDecimal(NumberFormatUtils
							.formatToDecimal(bDtl.getOutPrice(), 4)));
					purchaseDtl.setPurchaseUnit(bDtl.getOutUnit());
					purchaseDtl
							.setMoney(new BigDecimal(NumberFormatUtils
									.formatToDecimal(bDtl.getOutMoney(), 4)));
				}
				// The slot choice uses the in unit in both modes. Equal to the large unit with
				// bulk, entire or three-unit mode gives the big slot. Equal to the middle unit
				// with three-unit mode gives the center slot. Anything else, a null mode included,
				// gives the small slot. Example: a three-unit row entered in its middle unit goes
				// to center.
				if ((StringUtils.equals(bDtl.getInUnit(), bDtl.getLuUnit()))
						&& bDtl.getSaleMode() != null
						&& (bDtl.getSaleMode().equals(
						Goods.SaleMode.bulkSales)
						|| bDtl.getSaleMode().equals(
						Goods.SaleMode.entireSales) || bDtl
						.getSaleMode().equals(
								Goods.SaleMode.threeUnitSales))) {
					purchase.setPurchaseDtlBig(purchaseDtl);
				} else if ((StringUtils.equals(bDtl.getInUnit(),
						bDtl.getMidUnit()))
						&& bDtl.getSaleMode() != null
						&& bDtl.getSaleMode().equals(
						Goods.SaleMode.threeUnitSales)) {
					purchase.setPurchaseDtlCenter(purchaseDtl);
				} else {
					purchase.setPurchaseDtlSmall(purchaseDtl);
				}
				if (!originList.contains(purchase)) {
					originList.add(purchase);
				}
			}
			// originList is never null here, so any details from the intent open the screen
			// directly in cart mode with the totals already computed.
			if (originList != null) {
				cartList.addAll(originList);
				startCart(1);
				calculateTotal();
			}
		}

	}

	/**
	 * 搜索框控制
	 */
	private void initEditText() {
		// Each keyword change stores mKeyword and reloads page 0 of the current list.
		EditText mEditText = (EditText) findViewById(R.id.et_find);
		mEditText.addTextChangedListener(new SearchKeyWordListener(this) {
			@Override
			public void searchKeyWord(String keyWord) {
				mKeyword = keyWord;
				loadingData();
			}
		});
		mEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
		// editStatusManager ties the search box to the list, and the row and swipe handlers call
		// cancelEdit on it.
		editStatusManager = new EditStatusManager(this, mEditText, listView);
	}

	/**
	 * 执行，加载商品数据或者借入明细数据
	 */
	private void loadingData() {
		if (type.equals("in")) {
			loadGoodsList(0);
		} else {
			loadBorrowInList(0);
		}
	}

	/* 根据商品id查找购物车内商品 return 找到的商品或者新商品 */
	private BossPurchase findOrCreatePurchase(String id, Object Vo) {
		// Returns the cart entry with this goods id. Otherwise it returns a new purchase whose big
		// detail is seeded from Vo when Vo is a GoodsVo. A new purchase is not in cartList until
		// addToCart adds it.
		BossPurchase purchase = findCartPurchase(id);
		if (purchase == null) {
			purchase = new BossPurchase();
			if (Vo instanceof GoodsVo) {
				purchase.setPurchaseDtlBig((GoodsVo) Vo);
			}
		}
		return purchase;
	}

	/* 根据商品id和code查找购物车内商品 return 找到的商品或者新商品 */
	private BossPurchase findOrCreatePurchaseByCode(String id, Object Vo,String code) {
		// Works like findOrCreatePurchase, but the cart entry must also carry this code in
		// otherInCode.
		BossPurchase purchase = findCartPurchaseByCode(id,code);
		if (purchase == null) {
			purchase = new BossPurchase();
			if (Vo instanceof GoodsVo) {
				purchase.setPurchaseDtlBig((GoodsVo) Vo);
			}
		}
		return purchase;
	}

	/**
	 * Sums money over the cart entries that have purchase details and stores the rounded sum in
	 * purchase; entries with only gifts add nothing. Example: entries of 12.5 and 30 give 42.5.
	 * The finish button is visible only while the cart is not empty.
	 */
	private void calculateTotal() {
		if (CollectionUtils.isNotEmpty(cartList)) {
			findViewById(R.id.tv_finish).setVisibility(View.VISIBLE);
			BigDecimal totalMoney = BigDecimal.ZERO;
			for (BossPurchase dtl : cartList) {
				totalMoney = dtl.havePurchaseDtl() ? NumberUtils.add(totalMoney,
						dtl.getMoney()) : totalMoney;
			}
			purchase.setTotalMoney(FieldLengthLimit.saveDecimalPoint(totalMoney));
		} else {
			findViewById(R.id.tv_finish).setVisibility(View.GONE);
		}
		refreshOrder();
	}

	/* 处理键盘 for 箱、个单位计量的商品 */
	private void showDoubleUnitKeyboard2(BossPurchase purchase, GoodsVo goodsVo) {
		// Two-unit keyboard for bulk goods. Existing details are edited in place, and missing ones
		// are built by PurchaseUtils from the goods.
		PurchaseDtlVo bigGoodsDtl = (purchase.getPurchaseDtlBig() != null) ? purchase
				.getPurchaseDtlBig() : PurchaseUtils
				.getPurchaseDtlBig(goodsVo);
		PurchaseDtlVo smallGoodsDtl = (purchase.getPurchaseDtlSmall() != null) ? purchase
				.getPurchaseDtlSmall() : PurchaseUtils
				.getPurchaseDtlSmall(goodsVo);
		numberKeyboardManager.showDoubleKeyboard(goodsVo.getId(), bigGoodsDtl,
				smallGoodsDtl, new DoubleKeyboardFragment.Callback() {

					@Override
					public boolean callback(String bigNum, String smallNum,
											String discount) {
						// If both fields are empty, the entry is cleared. Otherwise both
						// quantities are written. In "out" mode the total in small units, big ×
						// luQty + small, must not exceed goodsVo qty. Example: luQty 12 with 2 big
						// and 5 small gives 29; with 24 remaining, a toast is shown and the
						// callback returns false.
						if (StringUtils.isNotEmpty(bigNum)
								|| StringUtils.isNotEmpty(smallNum)) {
							bigGoodsDtl.setPurchaseQty(NumberUtils
									.toBigDecimal(bigNum));
							purchase.setPurchaseDtlBig(bigGoodsDtl);
							smallGoodsDtl.setPurchaseQty(NumberUtils
									.toBigDecimal(smallNum));
							purchase.setPurchaseDtlSmall(smallGoodsDtl);
							if (type != null && type.equals("out")) {
								BigDecimal bigQty = NumberUtils
										.toBigDecimal(bigNum);
								BigDecimal smallQty = NumberUtils
										.toBigDecimal(smallNum);
								BigDecimal total = NumberUtils.add(
										NumberUtils.multiply(bigQty,
												goodsVo.getLuQty()), smallQty);
								if (total.doubleValue() > NumberUtils
										.toDouble(goodsVo.getQty())) {
									ToastUtils.showShort("借货数量不能大于剩余数量!");
									return false;
								}
							}
							// Any nonzero amount adds the purchase to the cart; if all amounts are
							// zero, clearPurchaseQty clears it.
							if (NumberUtils.isNotZero(NumberUtils
									.toBigDecimal(bigNum))
									|| NumberUtils.isNotZero(NumberUtils
									.toBigDecimal(smallNum))) {
								addToCart(purchase);
							} else {
								clearPurchaseQty(purchase);
							}
						} else {
							clearPurchaseQty(purchase);
						}
						if (type != null && type.equals("in")) {
							mPurchasesAdapter.notifyDataSetChanged();
						} else {
							borrowAdapter.notifyDataSetChanged();
						}
						calculateTotal();
						return true;
					}
				});
	}

	/* 处理键盘 for 三种计量方式的商品 */
	private void showThreeUnitKeyboard(BossPurchase purchase, GoodsVo goodsVo) {
		// Three-unit keyboard. Details are taken or created as in the two-unit case.
		PurchaseDtlVo bigGoodsDtl = (purchase.getPurchaseDtlBig() != null) ? purchase
				.getPurchaseDtlBig() : PurchaseUtils
				.getPurchaseDtlBig(goodsVo);
		PurchaseDtlVo centerGoodsDtl = (purchase.getPurchaseDtlCenter() != null) ? purchase
				.getPurchaseDtlCenter() : PurchaseUtils
				.getPurchaseDtlCenter(goodsVo);
		PurchaseDtlVo smallGoodsDtl = (purchase.getPurchaseDtlSmall() != null) ? purchase
				.getPurchaseDtlSmall() : PurchaseUtils
				.getPurchaseDtlSmall(goodsVo);
		numberKeyboardManager.showThreeKeyboard(goodsVo.getId(), bigGoodsDtl,
				centerGoodsDtl, smallGoodsDtl,
				new ThreeKeyboardFragment.Callback() {
					@Override
					public boolean callback(String bigNum, String centerNum,
											String smallNum, String discount) {
						if (StringUtils.isNotEmpty(bigNum)
								|| StringUtils.isNotEmpty(centerNum)
								|| StringUtils.isNotEmpty(smallNum)) {
							bigGoodsDtl.setPurchaseQty(NumberUtils
									.toBigDecimal(bigNum));
							purchase.setPurchaseDtlBig(bigGoodsDtl);
							centerGoodsDtl.setPurchaseQty(NumberUtils
									.toBigDecimal(centerNum));
							purchase.setPurchaseDtlCenter(centerGoodsDtl);
							smallGoodsDtl.setPurchaseQty(NumberUtils
									.toBigDecimal(smallNum));
							purchase.setPurchaseDtlSmall(smallGoodsDtl);
							// In "out" mode the total is big × luQty + center × midQty + small,
							// and it must not exceed goodsVo qty. Example: luQty 24, midQty 6 and
							// entries of 1, 2 and 3 give 24 + 12 + 3 = 39.
							if (type != null && type.equals("out")) {
								BigDecimal bigQty = NumberUtils
										.toBigDecimal(bigNum);
								BigDecimal centerQty = NumberUtils
										.toBigDecimal(centerNum);
								BigDecimal smallQty = NumberUtils
										.toBigDecimal(smallNum);
								BigDecimal total = NumberUtils.add(
										NumberUtils.add(NumberUtils
												.multiply(bigQty, goodsVo
														.getLuQty()), NumberUtils
												.multiply(centerQty, goodsVo
														.getMidQty())),
										smallQty);
								if (total.doubleValue() > NumberUtils
										.toDouble(goodsVo.getQty())) {
									ToastUtils.showShort("借货数量不能大于剩余数量!");
									return false;
								}
							}
							if (NumberUtils.isNotZero(NumberUtils
									.toBigDecimal(bigNum))
									|| NumberUtils.isNotZero(NumberUtils
									.toBigDecimal(centerNum))
									|| NumberUtils.isNotZero(NumberUtils
									.toBigDecimal(smallNum))) {
								addToCart(purchase);
							} else {
								clearPurchaseQty(purchase);
							}
						} else {
							clearPurchaseQty(purchase);
						}
						if (type != null && type.equals("in")) {
							mPurchasesAdapter.notifyDataSetChanged();
						} else {
							borrowAdapter.notifyDataSetChanged();
						}
						calculateTotal();
						return true;
					}
				});
	}

	/* 处理键盘 for 单一单位计量的商品 */
	private void showSingleUnitKeyboard2(BossPurchase purchase, GoodsVo goodsVo) {
		// Single-field keyboard. entireSales goods edit the big detail, and every other mode edits
		// the small one. The keyboard opens with that detail's current quantity and unit.
		PurchaseDtlVo bigGoodsDtl = (purchase.getPurchaseDtlBig() != null) ? purchase
				.getPurchaseDtlBig() : PurchaseUtils
				.getPurchaseDtlBig(goodsVo);
		PurchaseDtlVo smallGoodsDtl = (purchase.getPurchaseDtlSmall() != null) ? purchase
				.getPurchaseDtlSmall() : PurchaseUtils
				.getPurchaseDtlSmall(goodsVo);
		BigDecimal qty;
		String unit;
		if (goodsVo != null
				&& goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
			qty = bigGoodsDtl.getPurchaseQty();
			unit = bigGoodsDtl.getPurchaseUnit();
		} else {
			qty = smallGoodsDtl.getPurchaseQty();
			unit = smallGoodsDtl.getPurchaseUnit();
		}
		numberKeyboardManager.show(true, qty, unit, goodsVo.getId(), null, null,
				new NumberKeyboardFragment.Callback() {
					@Override
					public boolean callback(String num, String none) {
						// An empty entry changes nothing but still recalculates the totals, and a
						// zero clears the entry. In "out" mode the raw entered number, with no
						// unit conversion, is compared with goodsVo qty before the purchase is
						// added.
						if (StringUtils.isNotEmpty(num)) {
							if (NumberUtils.isNotZero(num)) {
								if (goodsVo != null
										&& goodsVo.getSaleMode().equals(
										Goods.SaleMode.entireSales)) {
									bigGoodsDtl.setPurchaseQty(NumberUtils
											.toBigDecimal(num));
									purchase.setPurchaseDtlBig(bigGoodsDtl);
								} else {
									smallGoodsDtl.setPurchaseQty(NumberUtils
											.toBigDecimal(num));
									purchase.setPurchaseDtlSmall(smallGoodsDtl);
								}
								if (type != null && type.equals("out")) {
									double doNum = StringUtils
											.isNotEmpty(num)
											&& NumberUtils.isNotZero(num) ? NumberUtils.toDouble(num)
											: 0;
									if (doNum > NumberUtils.toDouble(goodsVo
											.getQty())) {
										ToastUtils.showShort("借货数量不能大于剩余数量!");
										return false;
									}
								}
								addToCart(purchase);
							} else {
								clearPurchaseQty(purchase);
							}
							if (type != null && type.equals("in")) {
								mPurchasesAdapter.notifyDataSetChanged();
							} else {
								borrowAdapter.notifyDataSetChanged();
							}
						}
						calculateTotal();
						return true;
					}
				});
	}

	/**
	 * Does nothing while already in cart mode. Otherwise it collects the cart's goods ids, keeps
	 * them in goodsIds for retry, and starts loading. isCartMode becomes true before the response
	 * arrives.
	 */
	private void startCart(int fromWhere) {
		if (!isCartMode) {
			showCancelableLoading(R.string.common_loading);
			goodsIds = new ArrayList<String>();
			isClickEvent = false;
			goodsIds = collectGoodsIds(cartList);
			loadCartGoods(goodsIds);
			isCartMode = true;
			updateCartIcon();
		}
	}

	/**
	 * Leaving cart mode restores the row adapter with the goods swipe menu, which adds items only
	 * in "in" mode, and reloads page 0. In "out" mode borrowFilters is rebuilt with only the
	 * contact filter from "supplier_id", so a borrow id filter set in initData no longer applies.
	 * Outside cart mode only the icon is refreshed.
	 */
	private void toggleCartMode() {
		if (isCartMode) {
			if (type != null && type.equals("in")) {
				mPurchasesAdapter.notifyDataSetChanged();
				listView.setAdapter(mPurchasesAdapter);
				listView.setMenuCreator(mSwipeMenuCreator);
			} else {
				borrowAdapter.notifyDataSetChanged();
				listView.setAdapter(borrowAdapter);
				listView.setMenuCreator(mSwipeMenuCreator);
			}

			refreshOrder();
			isCartMode = false;
			initEditText();
			if (type != null && type.equals("out")) {
				borrowFilters = new FieldFilter[1];
				String supplierId = getIntent().getStringExtra("supplier_id");
				if (supplierId != null) {
					LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter
							.setValue(supplierId);
					borrowFilters[0] = LoadBorrowInListForOutAsyncTask.supplierIdFieldFilter;
				}
			}
			loadingData();
		}
		updateCartIcon();
	}

	/* 用编辑页返回的商品替换购物车内同一商品，放回原来的位置 */
	private void applyReturnedPurchase(Intent data) {
		// Removes every cart entry whose goods id matches the edited purchase, ignoring
		// otherInCode, and inserts the returned purchase at the index of the last match. Example:
		// cart [A, B, C] with B returned becomes [A, B', C]. With no match it goes in at index 0,
		// and a purchase without data leaves the cart unchanged.
		showLoading();
		BossPurchase returnedPurchase = (BossPurchase) data
				.getSerializableExtra("purchase");
		if (returnedPurchase != null && returnedPurchase.haveData()) {
			Iterator<BossPurchase> iterator = cartList.iterator();
			int pos = 0;
			int index = 0;
			while (iterator.hasNext()) {
				if (StringUtils.equals(iterator.next().getGoodsId(),
						returnedPurchase.getGoodsId())) {
					iterator.remove();
					pos = index;
				}
				index++;
			}
			cartList.add(pos, returnedPurchase);
		}

		if (type != null && type.equals("in")) {
			mPurchasesAdapter.notifyDataSetChanged();
		} else {
			borrowAdapter.notifyDataSetChanged();
		}
		groceryGridAdapter.notifyDataSetChanged(cartList);
		calculateTotal();
		dismissLoading();

	}

	/**
	 * Collects the nonempty source URLs of the goods' images. With at least one URL it opens the
	 * image screen; otherwise it shows the no-image message.
	 */
	private void showGoodsImages(String goodsId) {
		LoadImageListAsyncTask task = new LoadImageListAsyncTask(this, true, goodsId);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
			@Override
			public void action(LoadImageListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							List<Image> goodsImageList = result.getImageList();
							if (CollectionUtils.isNotEmpty(goodsImageList)) {
								ArrayList<String> goodsImgLargeUrlList = new ArrayList<String>();
								for (int i = 0, len = goodsImageList.size(); i < len; i++) {
									Image image = goodsImageList.get(i);
									// 大图
									String largeUrlPath = image.getSourceUrl();
									if (StringUtils.isNotEmpty(largeUrlPath))
										goodsImgLargeUrlList.add(largeUrlPath);
								}
								if (CollectionUtils
										.isNotEmpty(goodsImgLargeUrlList)) {
									selectLargeImage(goodsImgLargeUrlList);
								} else {
									ToastUtils
											.showShort(AsyncTaskUtils
													.getMessageString(
															getContext(),
															result,
															R.string.no_image_data));
								}
							} else {
								ToastUtils.showShort(AsyncTaskUtils
										.getMessageString(
												getContext(),
												result, R.string.no_image_data));
							}
							break;
						default:
							AsyncTaskUtils.handleMessage(
									getContext(), result,
									6, null);
							break;
					}
				} else {
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(
							getContext(), result,
							R.string.loading_fail));
				}
				dismissLoading();
			}
		});
		task.execute();
	}

	@Override
	public void onClick(View v) {
		// Finishing needs a nonempty cart and then a confirm dialog. With an "inside_type" extra
		// the existing document is updated; otherwise a new one is saved.
		switch (v.getId()) {
			case R.id.tv_finish:
				if (CollectionUtils.isEmpty(cartList)) {
					ToastUtils.showShort(R.string.toast_please_add_goods);
				} else {
					if (getIntent().getStringExtra("inside_type") != null) {
						DialogUtils.showDialog(getContext(), R.string.confirm,
								getString(R.string.dialog_submit), R.string.yes,
								R.string.deny,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										submitUpdate();
									}
								});
					} else {
						DialogUtils.showDialog(getContext(), R.string.confirm,
								getString(R.string.dialog_submit), R.string.yes,
								R.string.deny,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										submitSave();
									}
								});
					}
				}
				break;
			case R.id.tv_all_dp:
				// 点击所有
				toggleCartMode();
				break;
			// The cart opens only when it has entries.
			case R.id.iv_cart_dp:
				// 点击购物车
				if (CollectionUtils.isEmpty(cartList)) {
					ToastUtils.showShort(R.string.toast_please_add_goods);
				} else {
					startCart(1);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 提交借货单所有信息
	 */
	private void submitSave() {
		// Fills the document's contact according to selectorType, the warehouse from the title
		// text, the total money from purchase at 4 decimals, and any remark. It then converts
		// cartList into detail rows for the current type and saves. Success closes the screen;
		// failures go to handleMessage, and the finish button is re-enabled either way.
		if (borrowInOut == null) {
			borrowInOut = new BorrowInOut();
			borrowInOut.setOperator(PrincipalUtils.getId(this));
			borrowInOut.setOperatorName(PrincipalUtils.getName(this));
		}
		if (selectorType != null && selectorType.equals("customer")) {
			borrowInOut.setCustomerName(customerName);
			borrowInOut.setContact(customerId);
			borrowInOut.setContactType(BorrowInOut.ContactType.customer);
		} else {
			borrowInOut.setSupplierName(supplierName);
			borrowInOut.setContact(supplierId);
			borrowInOut.setContactType(BorrowInOut.ContactType.supplier);
		}

		borrowInOut.setWarehouse(ObjectUtils.toString(warehouseTV.getText()
				.toString()));
		borrowInOut.setTotalMoney(new BigDecimal(NumberFormatUtils.formatToDecimal(purchase.getTotalMoney(), 4)));
		if (StringUtils.isNotEmpty(purchase.getRemark())) {
			borrowInOut.setRemark(purchase.getRemark());
		}

		List<BorrowInOutDtlVo> borrowInOutDtls = OrderUtils
				.getBossPurchaseParameter(cartList, type);
		SaveBorrowInOutAsyncTask task = new SaveBorrowInOutAsyncTask(this, type, borrowInOut,
				borrowInOutDtls);
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:

						ToastUtils.showShort(AsyncTaskUtils.getMessageString(
								BorrowingManagementActivity.this, result,
								R.string.save_success));
						finish();
						break;
					default:
						AsyncTaskUtils.handleMessage(
								BorrowingManagementActivity.this, result,
								5);
						break;
				}

				findViewById(R.id.tv_finish).setEnabled(true);
				dismissLoading();
			}
		});
		task.execute();
	}

	/**
	 * Sends the document received from the intent, with details rebuilt from cartList. On success
	 * it returns RESULT_OK to the caller and closes.
	 */
	private void submitUpdate() {
		List<BorrowInOutDtlVo> borrowInOutDtls = OrderUtils
				.getBossPurchaseParameter(cartList, type);
		UpdateBorrowInOutAsyncTask task = new UpdateBorrowInOutAsyncTask(this,
				type, borrowInOut, borrowInOutDtls);
		task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
			@Override
			public void action(AsyncTaskResult result) {
				switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(
								BorrowingManagementActivity.this, result,
								R.string.update_success));
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						BorrowingManagementActivity.this.finish();
						break;
					default:
						AsyncTaskUtils.handleMessage(BorrowingManagementActivity.this,
								result, 2);
						break;
				}
				findViewById(R.id.tv_finish).setEnabled(true);
				dismissLoading();
			}
		});
		task.execute();
	}

	/**
	 * 刷新金额，商品种类
	 */
	private void refreshOrder() {
		// Counts cart entries that have purchase details or gifts, and sums their big, center and
		// small purchase quantities for the totals bar; the center part appears only when it is
		// nonzero. Example: an entry with big 2 and one with big 1 plus small 4 give a count of 2,
		// big 3 and small 4. The amount shown comes from purchase, as set by calculateTotal.
		int goodsCount = 0;
		BigDecimal bigQty = BigDecimal.ZERO;
		BigDecimal centerQty = BigDecimal.ZERO;
		BigDecimal smallQty = BigDecimal.ZERO;
		BossPurchase dtl;
		if (CollectionUtils.isNotEmpty(cartList)) {
			for (Iterator<BossPurchase> it = cartList.iterator(); it.hasNext(); ) {
				dtl = it.next();
				if (dtl.havePurchaseDtl() || dtl.haveGift()) {
					goodsCount++;
					if (dtl.getPurchaseDtlBig() != null) {
						bigQty = NumberUtils.add(bigQty,
								dtl.getPurchaseDtlBig().getPurchaseQty());
					}
					if (dtl.getPurchaseDtlCenter() != null)
						centerQty = NumberUtils.add(centerQty, dtl
								.getPurchaseDtlCenter().getPurchaseQty());
					if (dtl.getPurchaseDtlSmall() != null)
						smallQty = NumberUtils.add(smallQty, dtl
								.getPurchaseDtlSmall().getPurchaseQty());
				}
			}
			setBadgeNumTV.setText(goodsCount + "");
			String totalStr = "整:"
					+ NumberFormatUtils
					.formatToSmartGroupNoDecimalPlaceDecimal(bigQty)
					+ ((NumberUtils.isNotZero(centerQty)) ? " 中:"
					+ NumberFormatUtils
					.formatToSmartGroupNoDecimalPlaceDecimal(centerQty)
					: "")
					+ "  散:"
					+ NumberFormatUtils
					.formatToSmartGroupNoDecimalPlaceDecimal(smallQty);
			totalTV.setText(ObjectUtils.toString(totalStr));
			amountTV.setText(NumberFormatUtils.formatToGroupDecimal(purchase
					.getTotalMoney()));
		} else {
			setBadgeNumTV.setText("0");
			totalTV.setText("0");
			amountTV.setText("0");
		}
		// The cart icon badge is shown only when at least one entry counts.
		if (goodsCount > 0) {
			carBadgeNumTV.setVisibility(View.VISIBLE);
			carBadgeNumTV.setText(goodsCount + "");
		} else {
			carBadgeNumTV.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches the cart icon and the all-goods button style to match isCartMode.
	 */
	private void updateCartIcon() {
		if (isCartMode) {
			cartIcon.setImageResource(R.mipmap.icon_cart);
			allGoodsButton.setTextColor(getResources().getColor(
					R.color.common_gray_text));
			allGoodsButton
					.setBackgroundResource(R.drawable.btn_select_goods_off);
		} else {
			cartIcon.setImageResource(R.mipmap.icon_cart_base);
			allGoodsButton.setTextColor(getResources().getColor(
					R.color.order_selected_text));
			allGoodsButton.setBackgroundResource(R.drawable.btn_select_goods_on);
		}
	}

	/**
	 * Goods ids from the last startCart; the retry in loadCartGoods reuses them.
	 */
	private List<String> goodsIds;

	/**
	 * One id per purchase, in cart order, with duplicates kept.
	 */
	private List<String> collectGoodsIds(List<BossPurchase> purchases) {
		List<String> goodsIds = new ArrayList<String>();
		for (BossPurchase purchase : purchases) {
			goodsIds.add(purchase.getGoodsId());
		}
		return goodsIds;
	}

	// if there exist a purchase which contains goodsVo, return it; or return
	// null
	private BossPurchase findCartPurchase(String id) {
		// Returns the first cart entry with this goods id, whatever its code. Returns null when
		// the cart is null or empty.
		if (CollectionUtils.isNotEmpty(cartList)) {
			for (BossPurchase purchase : cartList) {
				if (StringUtils.equals(purchase.getGoodsId(), id)) {
					return purchase;
				}
			}
		}
		return null;
	}

	// if there exist a purchase which contains goodsVo, return it; or return
	// null
	private BossPurchase findCartPurchaseByCode(String id,String code) {
		// Matches both goods id and otherInCode. A null code matches only a null otherInCode,
		// since StringUtils.equals treats two nulls as equal.
		if (CollectionUtils.isNotEmpty(cartList)) {
			for (BossPurchase purchase : cartList) {
				if (StringUtils.equals(purchase.getGoodsId(), id) && StringUtils.equals(purchase.getOtherInCode(),code)) {
					return purchase;
				}
			}
		}
		return null;
	}

	/* 获得购物车内商品，没有则新建 */
	private BossPurchase getPurchaseByCode(String id,String code) {
		// A new purchase returned here is not added to the cart, so the row is drawn as empty.
		BossPurchase p = findCartPurchaseByCode(id,code);
		p = (p != null) ? p : new BossPurchase();
		return p;
	}

	/* 获得购物车内商品，没有则新建 */
	private BossPurchase getCartPurchase(String id) {
		// Same as getPurchaseByCode, but matches by goods id alone.
		BossPurchase p = findCartPurchase(id);
		p = (p != null) ? p : new BossPurchase();
		return p;
	}

	/* 获得原订单 */
	private BossPurchase getOriginalPurchase(String id) {
		// Used while rebuilding intent details, so that rows of one goods share a purchase; a new
		// purchase joins originList in initData.
		BossPurchase p = findOriginalPurchase(id);
		p = (p != null) ? p : new BossPurchase();
		return p;
	}

	/* 根据商品id查找单据内商品 return 找到的商品或者null */
	private BossPurchase findOriginalPurchase(String id) {
		for (BossPurchase purchase : originList) {
			if (StringUtils.equals(purchase.getGoodsId(), id)) {
				return purchase;
			}
		}
		return null;
	}

	/* 根据商品id查找购物车内商品 return 找到的商品或者新商品 */
	private BossPurchase findOrCreateSmallPurchase(String id, Object Vo) {
		// Works like findOrCreatePurchase, but a new purchase is seeded with a small detail.
		BossPurchase purchase = findCartPurchase(id);
		if (purchase == null) {
			purchase = new BossPurchase();
			if (Vo instanceof GoodsVo) {
				purchase.setPurchaseDtlSmall((GoodsVo) Vo);
			}
		}
		return purchase;
	}

	/* 根据商品id和code查找购物车内商品 return 找到的商品或者新商品 */
	private BossPurchase findOrCreateSmallPurchaseByCode(String id, Object Vo,String code) {
		BossPurchase purchase = findCartPurchaseByCode(id,code);
		if (purchase == null) {
			purchase = new BossPurchase();
			if (Vo instanceof GoodsVo) {
				purchase.setPurchaseDtlSmall((GoodsVo) Vo);
			}
		}
		return purchase;
	}

	/**
	 * counter is the page index: page 0 gets the no-data message, and later pages get the
	 * no-more-data one.
	 */
	private void showEmptyOrMoreToast(AsyncTaskResult result, int counter) {
		if (counter == 0)
			ToastUtils.showShort(AsyncTaskUtils.getMessageString(
					this, result, R.string.no_data));
		else {
			ToastUtils.showShort(AsyncTaskUtils.getMessageString(
					this, result,
					R.string.no_more_data));
		}
	}


	private void selectLargeImage(ArrayList<String> imageUrlList) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("goods_image_url", imageUrlList);
		startActivityForResult(SelectGoodsImageActivity.class, bundle);
	}

	/**
	 * Only RESULT_OK results with request code 148, which come from the edit screen, are handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK ) {
			switch (requestCode) {
				case 148:
					applyReturnedPurchase(data);
					break;
				default:
					break;
			}
		}
	}

	private void bindQtyText(ViewHolder holder, Goods.SaleMode saleMode,
							 BigDecimal otherQty, BigDecimal goodsLuQty,
							 BigDecimal goodsMidQty, String goodsLuUnit,
							 String goodsMidUnit, String goodsUnit) {
		// 销售模式：散装、包装、多规格
		String otherQtyText = OrderUtils.getOrderQtyUnitText(saleMode,
				otherQty, goodsLuQty, goodsMidQty, goodsLuUnit, goodsMidUnit,
				goodsUnit);
		if (StringUtils.isNotEmpty(otherQtyText))
			holder.setText(R.id.txt_qty, ObjectUtils.toString(otherQtyText));
	}

	/**
	 * Draws the row from its cart entry, or from a new empty purchase when there is none. Gifts
	 * show as one line built from the big, center and small gift texts. With purchase details the
	 * price is the purchase's price at discountRate; without them it is the underlined cost per
	 * unit. When isCostPrice is false the price layout is made invisible, which keeps its space.
	 */
	private void bindGoodsItemNumbers(ViewHolder holder, String id, BigDecimal costPrice, String unitName) {
		BossPurchase purchase = getCartPurchase(id);
		if (purchase.haveGift()) {
			holder.setVisibility(R.id.layout_gift, View.VISIBLE);
			holder.setText(R.id.txt_gift, "");
			if (purchase.getGiftBig() != null) {
				holder.setText(R.id.txt_gift, PurchaseUtils
						.getNumText(purchase.getGiftBig()));
			}
			if (purchase.getGiftCenter() != null) {
				holder.append(R.id.txt_gift, PurchaseUtils
						.getNumText(purchase.getGiftCenter()));
			}
			if (purchase.getGiftSmall() != null) {
				holder.append(R.id.txt_gift, PurchaseUtils
						.getNumText(purchase.getGiftSmall()));
			}
		} else {
			holder.setVisibility(R.id.layout_gift, View.GONE);
		}

		if (purchase.havePurchaseDtl()) {
			if (isCostPrice) {
				holder.setText(R.id.txt_price,
						purchase.getPurchasePrice(this, discountRate));
			}else
			{
				holder.setVisibility(R.id.layout_price, View.INVISIBLE);
			}
			// Each nonzero slot shows its text. When big is nonzero and center or small is also
			// nonzero, the gift layout is hidden; center is handled the same way when big is zero.
			// When neither big nor center is nonzero, both are hidden and small keeps its own
			// setting.
			if (purchase.getPurchaseDtlSmall() != null
					&& NumberUtils.isNotZero(purchase.getPurchaseDtlSmall()
					.getPurchaseQty())) {
				holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
				holder.setText(R.id.txt_num_small,
						PurchaseUtils.getNumText(purchase
								.getPurchaseDtlSmall()));
				holder.setTextColor(R.id.txt_num_small, getResources()
						.getColor(R.color.num_text));
			} else {
				holder.setVisibility(R.id.txt_num_small, View.GONE);
			}
			if (purchase.getPurchaseDtlCenter() != null
					&& NumberUtils.isNotZero(purchase.getPurchaseDtlCenter()
					.getPurchaseQty())) {
				holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
				holder.setText(R.id.txt_num_center,
						PurchaseUtils.getNumText(purchase
								.getPurchaseDtlCenter()));
				holder.setTextColor(R.id.txt_num_center, getResources()
						.getColor(R.color.num_text));
			} else {
				holder.setVisibility(R.id.txt_num_center, View.GONE);
			}
			if (purchase.getPurchaseDtlBig() != null
					&& NumberUtils.isNotZero(purchase.getPurchaseDtlBig()
					.getPurchaseQty())) {
				holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
				if (purchase.getPurchaseDtlCenter() != null
						&& NumberUtils.isNotZero(purchase
						.getPurchaseDtlCenter().getPurchaseQty())) {
					holder.setVisibility(R.id.layout_gift, View.GONE);
				} else {
					holder.setVisibility(R.id.txt_num_center, View.GONE);
				}
				if (purchase.getPurchaseDtlSmall() != null
						&& NumberUtils.isNotZero(purchase.getPurchaseDtlSmall()
						.getPurchaseQty())) {
					holder.setVisibility(R.id.layout_gift, View.GONE);
				} else {
					holder.setVisibility(R.id.txt_num_small, View.GONE);
				}
				holder.setText(R.id.txt_num_big,
						PurchaseUtils.getNumText(purchase.getPurchaseDtlBig()));
			} else if (purchase.getPurchaseDtlCenter() != null
					&& NumberUtils.isNotZero(purchase.getPurchaseDtlCenter()
					.getPurchaseQty())) {
				holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
				if (purchase.getPurchaseDtlBig() != null
						&& NumberUtils.isNotZero(purchase.getPurchaseDtlBig()
						.getPurchaseQty())) {
					holder.setVisibility(R.id.layout_gift, View.GONE);
				} else {
					holder.setVisibility(R.id.txt_num_big, View.GONE);
				}
				if (purchase.getPurchaseDtlSmall() != null
						&& NumberUtils.isNotZero(purchase.getPurchaseDtlSmall()
						.getPurchaseQty())) {
					holder.setVisibility(R.id.layout_gift, View.GONE);
				} else {
					holder.setVisibility(R.id.txt_num_small, View.GONE);
				}
				holder.setText(
						R.id.txt_num_center,
						PurchaseUtils.getNumText(purchase
								.getPurchaseDtlCenter()));
			} else {
				holder.setVisibility(R.id.txt_num_big, View.GONE);
				holder.setVisibility(R.id.txt_num_center, View.GONE);
			}

		} else {
			// Without purchase details, a gray 0 is shown in the small field, hidden when the
			// entry has gifts, and the price uses the report colour.
			if (purchase.haveGift()) {
				holder.setVisibility(R.id.txt_num_small, View.GONE);
			} else {
				holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
			}
			holder.setVisibility(R.id.txt_num_center, View.GONE);
			holder.setVisibility(R.id.txt_num_big, View.GONE);
			holder.setText(R.id.txt_num_small, "0");

			holder.setTextColor(R.id.txt_num_small, getResources().getColor(
					R.color.common_gray_text));
			if (isCostPrice) {
				holder.setText(R.id.txt_price,
						formatUnderlinedPrice(costPrice, unitName));
			}else
			{
				holder.setVisibility(R.id.layout_price, View.INVISIBLE);
			}
			holder.setTextColor(R.id.tv_price, getResources().getColor(
					R.color.report_num02));
			holder.setTextColor(R.id.txt_price, getResources().getColor(
					R.color.report_num02));
		}
		// 按当前数量是否为0设置背景色，显示不同的item背景色
		bindItemBackground(holder, purchase);
	}

	/**
	 * Uses the same number layout as bindGoodsItemNumbers, without price and gift text, and looks
	 * the entry up by goods id plus the row's code.
	 */
	private void bindBorrowDtlNumbers(ViewHolder holder,
									  BorrowInOutDtlVo borrowInOutDtlVo) {
		BossPurchase purchase = getPurchaseByCode(borrowInOutDtlVo.getGoods(),borrowInOutDtlVo.getCode());
		if (purchase.havePurchaseDtl()) {
			if (purchase.getPurchaseDtlSmall() != null
					&& NumberUtils.isNotZero(purchase.getPurchaseDtlSmall()
					.getPurchaseQty())) {
				holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
				holder.setText(R.id.txt_num_small,
						PurchaseUtils.getNumText(purchase
								.getPurchaseDtlSmall()));
				holder.setTextColor(R.id.txt_num_small, getResources()
						.getColor(R.color.num_text));
			} else {
				holder.setVisibility(R.id.txt_num_small, View.GONE);
			}
			if (purchase.getPurchaseDtlCenter() != null
					&& NumberUtils.isNotZero(purchase.getPurchaseDtlCenter()
					.getPurchaseQty())) {
				holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
				holder.setText(R.id.txt_num_center,
						PurchaseUtils.getNumText(purchase
								.getPurchaseDtlCenter()));
				holder.setTextColor(R.id.txt_num_center, getResources()
						.getColor(R.color.num_text));
			} else {
				holder.setVisibility(R.id.txt_num_center, View.GONE);
			}
			if (purchase.getPurchaseDtlBig() != null
					&& NumberUtils.isNotZero(purchase.getPurchaseDtlBig()
					.getPurchaseQty())) {
				holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
				if (purchase.getPurchaseDtlCenter() != null
						&& NumberUtils.isNotZero(purchase
						.getPurchaseDtlCenter().getPurchaseQty())) {
					holder.setVisibility(R.id.layout_gift, View.GONE);
				} else {
					holder.setVisibility(R.id.txt_num_center, View.GONE);
				}
				if (purchase.getPurchaseDtlSmall() != null
						&& NumberUtils.isNotZero(purchase.getPurchaseDtlSmall()
						.getPurchaseQty())) {
					holder.setVisibility(R.id.layout_gift, View.GONE);
				} else {
					holder.setVisibility(R.id.txt_num_small, View.GONE);
				}
				holder.setText(R.id.txt_num_big,
						PurchaseUtils.getNumText(purchase.getPurchaseDtlBig()));
			} else if (purchase.getPurchaseDtlCenter() != null
					&& NumberUtils.isNotZero(purchase.getPurchaseDtlCenter()
					.getPurchaseQty())) {
				holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
				if (purchase.getPurchaseDtlBig() != null
						&& NumberUtils.isNotZero(purchase.getPurchaseDtlBig()
						.getPurchaseQty())) {
					holder.setVisibility(R.id.layout_gift, View.GONE);
				} else {
					holder.setVisibility(R.id.txt_num_big, View.GONE);
				}
				if (purchase.getPurchaseDtlSmall() != null
						&& NumberUtils.isNotZero(purchase.getPurchaseDtlSmall()
						.getPurchaseQty())) {
					holder.setVisibility(R.id.layout_gift, View.GONE);
				} else {
					holder.setVisibility(R.id.txt_num_small, View.GONE);
				}
				holder.setText(
						R.id.txt_num_center,
						PurchaseUtils.getNumText(purchase
								.getPurchaseDtlCenter()));
			} else {
				holder.setVisibility(R.id.txt_num_big, View.GONE);
				holder.setVisibility(R.id.txt_num_center, View.GONE);
			}

		} else {
			if (purchase.haveGift()) {
				holder.setVisibility(R.id.txt_num_small, View.GONE);
			} else {
				holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
			}
			holder.setVisibility(R.id.txt_num_center, View.GONE);
			holder.setVisibility(R.id.txt_num_big, View.GONE);
			holder.setText(R.id.txt_num_small, "0");

			holder.setTextColor(R.id.txt_num_small, getResources().getColor(
					R.color.common_gray_text));
			holder.setTextColor(R.id.tv_price, getResources().getColor(
					R.color.report_num02));
			holder.setTextColor(R.id.txt_price, getResources().getColor(
					R.color.report_num02));
		}
		// 按当前数量是否为0设置背景色，显示不同的item背景色
		bindItemBackground(holder, purchase);
	}

	/**
	 * Formats costPrice to UNIT_PRICE_SCALE, appends the yuan string, and adds "/unit" only when a
	 * unit name is given. The result is underlined through Html.fromHtml.
	 */
	private Spanned formatUnderlinedPrice(BigDecimal costPrice, String unitName) {
		StringBuilder priceSb = new StringBuilder(
				NumberFormatUtils.formatToSmartGroupThousandDecimal(costPrice,
						FieldLengthLimit.UNIT_PRICE_SCALE));
		priceSb.append(getString(R.string.yuan));
		if (StringUtils.isNotEmpty(unitName)) {
			priceSb.append("/");
			priceSb.append(unitName);
		}
		return Html.fromHtml("<u>" + priceSb.toString() + "</u>");
	}

	/**
	 * Rows with purchase details get the selected colour, gift-only rows get the gift colour, and
	 * all others get the default selector.
	 */
	private void bindItemBackground(ViewHolder holder, BossPurchase purchase) {
		if (purchase.havePurchaseDtl()) {
			holder.setBackground(R.id.layout_item, R.color.selected_order);
		} else {
			if (purchase.haveGift()) {
				holder.setBackground(R.id.layout_item, R.color.gift_order);
			} else {
				holder.setBackground(R.id.layout_item,
						R.drawable.item_order_selector);
			}
		}
	}
}
