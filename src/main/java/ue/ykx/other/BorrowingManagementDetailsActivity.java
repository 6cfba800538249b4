/*
 * Shows one borrow or return record: header fields plus a list of its goods rows. onCreate reads
 * the record id and the load_type extra; "in" gives the borrow layout, and any other value gives
 * the return layout with the button bar hidden. initView decides whether prices may be shown, then
 * builds the adapter, the list, the header views and the click handler. loadingData runs an async
 * task whose success path stores the record and rows, fills the adapter and calls refreshView;
 * failures show an error view with a retry. The edit icon opens BorrowingManagementActivity only
 * for records shown as new, and a RESULT_OK return reloads the data.
 */
package ue.ykx.other;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadBorrowInOutDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadBorrowInOutDetailAsyncTaskResult;
import ue.core.biz.entity.BorrowInOut;
import ue.core.biz.vo.BorrowInOutDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 借货详情
 */
public class BorrowingManagementDetailsActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshSwipeMenuListView listView;
    private LoadErrorViewManager loadErrorViewManager;
    private TextView remark;//备注
    private TextView warehouseNumber;//单号
    private TextView storageType;//出库类型
    private TextView storageTypeLabel;//出库类型label
    private TextView responsiblePerson;//责任人
    private TextView storageWarehouse;//出库仓库
    private TextView storageWarehouseLabel;//出库仓库label
    private TextView warehouseEntryTime;//入库时间
    private TextView state;//状态
    private TextView project;
    private TextView currentCustomers;//所属客户
    /**
     * Read from the "id" Intent extra and passed to the load task.
     */
    private String id;//借货ID
    private CommonAdapter<BorrowInOutDtlVo> adapter;
    /**
     * From the "load_type" extra; initView and refreshView call equals on it directly, so the
     * extra must be present or they throw NullPointerException.
     */
    private String type;//借货or还货
    private BorrowInOut borrowInOut;
    private List<BorrowInOutDtlVo> borrowInOutDtls;
    /**
     * Stays false for logins that are neither management nor salesman, so such users see no
     * prices.
     */
    private Boolean showPrice = false;
    private List<RoleAppPermission> permissionList;

    /**
     * Formats with smart thousand grouping, and when the text contains the ten-thousand string it
     * draws only the last character in the small text size.
     */
    private SpannableStringBuilder buildAmountSpan(BigDecimal amount) {
        String formatAmount = NumberFormatUtils.formatToSmartGroupThousandDecimal(amount);
        SpannableStringBuilder spanAmount = new SpannableStringBuilder(formatAmount);
        if (formatAmount.contains(getString(R.string.ten_thousand))) {
            int smallSize = getResources().getDimensionPixelSize(R.dimen.text_small);
            spanAmount.setSpan(new AbsoluteSizeSpan(smallSize),
                    spanAmount.length() - 1, spanAmount.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanAmount;
    }

    private void initClick() {
        setViewClickListener(R.id.iv_update, this);
    }

    /**
     * The header is added before setAdapter, and pulling is allowed only from the top; a pull
     * shows loading and reloads everything.
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_borrowing_details);
        View detailsHeaderView = View.inflate(this, R.layout.header_borrowing_details, null);
        listView.addHeaderView(detailsHeaderView);
        listView.setShowBackTop(true);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                showLoading();
                loadingData();
            }
        });
        listView.setAdapter(adapter);
    }

    private void initView() {
        if (type.equals("in")) {
            setTitle("借货详情");
        } else {
            setTitle("还货详情");
            findViewById(R.id.layout_button).setVisibility(View.GONE);
        }

        // Holding costPrice anywhere in the list hides prices, and otherwise they are shown.
        // Management logins with no permissions show prices, and salesman logins never do.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            permissionList = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(permissionList) && permissionList.size() > 0) {
                showPrice = true;
                for (RoleAppPermission permission : permissionList) {
                    if (permission.getCode().equals(RoleAppPermission.Code.costPrice)) {
                        showPrice = false;
                        break;
                    }
                }
            } else {
                showPrice = true;
            }
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
            showPrice = false;
        }

        showBackKey();
        // initAdapter must run before initListView, which passes the adapter to the list; swapping
        // them would set a null adapter.
        initAdapter();
        initListView();
        initTextViews();
        initClick();
        // Needs listView, so it must come after initListView.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void initTextViews() {
        warehouseNumber = (TextView) findViewById(R.id.txt_warehouse_number);//单号
        storageType = (TextView) findViewById(R.id.txt_storage_type);
        storageTypeLabel = (TextView) findViewById(R.id.tv_storage_type);
        responsiblePerson = (TextView) findViewById(R.id.txt_responsible_person);
        storageWarehouse = (TextView) findViewById(R.id.txt_storage_warehouse);
        storageWarehouseLabel = (TextView) findViewById(R.id.tv_storage_warehouse);
        warehouseEntryTime = (TextView) findViewById(R.id.txt_warehouse_entry_time);
        state = (TextView) findViewById(R.id.txt_state);
        currentCustomers = (TextView) findViewById(R.id.txt_current_customers_colon);
        project = (TextView) findViewById(R.id.txt_project_colon);
        remark = (TextView) findViewById(R.id.txt_remark);
        // The print icon is always hidden on this screen.
        findViewById(R.id.iv_print).setVisibility(View.GONE);
    }

    private void initAdapter() {
        // showPrice is fixed before this adapter is used, so a row never switches between shown
        // and hidden prices.
        adapter = new CommonAdapter<BorrowInOutDtlVo>(this, R.layout.item_borrowing_details) {

            @Override
            public void convert(int position, ViewHolder holder, BorrowInOutDtlVo borrowInOutDtlVo) {

                // The default image is set before the URL load so a recycled row does not briefly
                // show the previous goods' picture.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                holder.setImageUrl(R.id.iv_icon, borrowInOutDtlVo.getHeaderImageUrl(),
                        borrowInOutDtlVo.getId());
                holder.setText(R.id.txt_name, borrowInOutDtlVo.getGoodsName());
                // Borrow rows show in price, in money, in quantity and the remaining quantity; all
                // other rows show out price, out money and out quantity only.
                if (type != null && type.equals("in")) {
                    if (showPrice) {
                        holder.setText(R.id.txt_price_colon,
                                buildAmountSpan(borrowInOutDtlVo.getInPrice()));
                        holder.setText(R.id.txt_money_colon,
                                buildAmountSpan(borrowInOutDtlVo.getInMoney()));
                    } else {
                        holder.setText(R.id.txt_price_colon, "");
                        // INVISIBLE rather than GONE keeps the label's space so the row layout
                        // does not shift.
                        holder.setVisibility(R.id.tv_price_colon, View.INVISIBLE);
                        holder.setText(R.id.txt_money_colon, "");
                        holder.setVisibility(R.id.tv_money_colon, View.INVISIBLE);
                    }
                    // Quantity is formatted with grouping and followed directly by its unit text.
                    holder.setText(R.id.txt_inventory_quantity, NumberFormatUtils.formatToGroupDecimal(borrowInOutDtlVo.getInQty()) + borrowInOutDtlVo.getInUnit());
                    // Remaining quantity is built by OrderUtils from the sale mode and three
                    // quantity and unit pairs (other, lu and mid).
                    holder.setText(R.id.txt_remaining_quantity, "/剩余:" + OrderUtils.getOrderQtyUnitText(borrowInOutDtlVo.getSaleMode(), borrowInOutDtlVo.getOtherQty(),
                            borrowInOutDtlVo.getLuQty(), borrowInOutDtlVo.getMidQty(), borrowInOutDtlVo.getLuUnit(), borrowInOutDtlVo.getMidUnit(), borrowInOutDtlVo.getUnit()));
                } else {
                    if (showPrice) {
                        holder.setText(R.id.txt_price_colon,
                                buildAmountSpan(borrowInOutDtlVo.getOutPrice()));
                        holder.setText(R.id.txt_money_colon,
                                buildAmountSpan(borrowInOutDtlVo.getOutMoney()));
                    } else {
                        holder.setText(R.id.txt_price_colon, "");
                        holder.setText(R.id.txt_money_colon, "");
                        holder.setVisibility(R.id.tv_price_colon, View.INVISIBLE);
                        holder.setVisibility(R.id.tv_money_colon, View.INVISIBLE);
                    }
                    holder.setText(R.id.txt_inventory_quantity, NumberFormatUtils.formatToGroupDecimal(borrowInOutDtlVo.getOutQty()) + borrowInOutDtlVo.getOutUnit());
                }
            }
        };
    }

    private void loadingData() {
        // A new task is created on every call, since this runs again for pull refresh, retry and
        // return from the edit screen.
        LoadBorrowInOutDetailAsyncTask loadBorrowInOutDetailAsyncTask =
                new LoadBorrowInOutDetailAsyncTask(this, id, type);
        loadBorrowInOutDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBorrowInOutDetailAsyncTaskResult>() {

            @Override
            public void action(LoadBorrowInOutDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            borrowInOut = result.getBorrowInOut();
                            if (borrowInOut != null) {
                                // The total is rewritten as the BigDecimal parsed from
                                // formatToDecimal with 4 as the digit argument.
                                borrowInOut.setTotalMoney(new BigDecimal(NumberFormatUtils.formatToDecimal(borrowInOut.getTotalMoney(), 4)));
                            }
                            borrowInOutDtls = result.getBorrowInOutDtls();
                            // A null or empty detail list is passed as null to the adapter.
                            if (CollectionUtils.isEmpty(borrowInOutDtls)) {
                                adapter.notifyDataSetChanged(null);
                                listView.onRefreshComplete();
                            } else {
                                adapter.notifyDataSetChanged(borrowInOutDtls);
                            }
                            // The error view is hidden whenever a record was loaded, even with
                            // no detail rows.
                            if (borrowInOut != null) {
                                loadErrorViewManager.hide();
                            }
                            // A SUCCESS status with no record is treated like a load failure and
                            // shows the error view.
                            if (borrowInOut != null) {
                                refreshView();
                            } else {
                                showLoadError(AsyncTaskUtils.getMessageString(BorrowingManagementDetailsActivity.this, null, R.string.loading_fail));
                            }
                            break;
                        default:
                            // Non-success statuses are handed to AsyncTaskUtils, which sends any
                            // error text to showLoadError.
                            AsyncTaskUtils.handleMessage(BorrowingManagementDetailsActivity.this, result, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String errorMsg) {
                                            showLoadError(errorMsg);
                                        }
                                    });
                    }
                } else {
                    // A null result shows the generic loading-failure message.
                    showLoadError(AsyncTaskUtils.getMessageString(BorrowingManagementDetailsActivity.this, null, R.string.loading_fail));
                }
                // Runs on every path so the pull indicator and loading dialog always close.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // Retry from the error view shows loading and reruns loadingData, which builds a fresh
            // task.
            private void showLoadError(String errorText) {
                loadErrorViewManager.show(errorText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData();
                    }
                });
            }

        });
        loadBorrowInOutDetailAsyncTask.execute();
    }

    /**
     * Non-borrow records get outbound labels and the out date; borrow records keep the layout's
     * labels and use the in date. A null date or remark leaves the previous text in place.
     */
    private void refreshView() {
        if (borrowInOut != null) {
            if (!type.equals("in")) {
                storageTypeLabel.setText("出库类型:");
                storageWarehouseLabel.setText("出库仓库:");

                if (borrowInOut.getOutDate() != null) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    String date = formatter.format(borrowInOut.getOutDate());
                    warehouseEntryTime.setText(date);
                }
            } else {
                if (borrowInOut.getInDate() != null) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    String date = formatter.format(borrowInOut.getInDate());
                    warehouseEntryTime.setText(date);
                }
            }
            warehouseNumber.setText(borrowInOut.getCode());//单号
            storageType.setText(borrowInOut.getInoutTypeName());//出库类型
            responsiblePerson.setText(borrowInOut.getConfirmorName());//责任人
            storageWarehouse.setText(borrowInOut.getWarehouse());//出库仓库
            state.setText(Utils.getBorrowInOutStatus(this, borrowInOut.getStatus()));
            // Only the customer contact type shows the customer name; any other type, including
            // null, shows the supplier name and label.
            if (borrowInOut.getContactType() != null && borrowInOut.getContactType().equals(BorrowInOut.ContactType.customer)) {
                currentCustomers.setText(borrowInOut.getCustomerName());
                project.setText("客户");
            } else {
                currentCustomers.setText(borrowInOut.getSupplierName());
                project.setText("供应商");
            }
            if (borrowInOut.getRemark() != null) {
                remark.setText(borrowInOut.getRemark());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 2 matches the edit launch in onClick, so a successful edit reloads the
            // record.
            switch (requestCode) {
                case 2:
                    loadingData();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_update:
                // Editability is decided from the displayed status text, so it depends on the text
                // Utils.getBorrowInOutStatus returns for a new record.
                if (state.getText().toString().equals("【新建】")) {
                    //处于新建状态
                    Bundle bundle = new Bundle();
                    bundle.putString("borrow_type", type);
                    bundle.putSerializable("inside_type", "1");
                    bundle.putSerializable("supplier_id", borrowInOut.getContact());
                    bundle.putSerializable("borrowinout", borrowInOut);
                    // The cast throws ClassCastException if the list implementation is not
                    // Serializable.
                    bundle.putSerializable("borrowinout_dtls", (Serializable) borrowInOutDtls);
                    startActivityForResult(BorrowingManagementActivity.class, bundle, 2);
                } else {
                    ToastUtils.showLong("本单已经是完成状态，无法修改！");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView, whose findViewById calls depend on it.
        setContentView(R.layout.activity_borrowing_management_detail);
        id = getIntent().getStringExtra("id");//借货ID
        type = getIntent().getStringExtra("load_type");//借货or还货
        initView();
        showLoading();
        loadingData();
    }

}
