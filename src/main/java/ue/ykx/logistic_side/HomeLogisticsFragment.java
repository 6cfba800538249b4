/*
 * Builds the logistics home screen on the salesman home layout. It labels the summary and
 * pending-task tiles and fills a grid of function shortcuts that open other screens. onCreateView
 * binds views in initView, creates the grid adapter and function list in initData, then sets
 * labels and attaches the grid in initEvent. setupGridView depends on both earlier steps. Grid
 * taps are dispatched on the tapped item's display name.
 */
package ue.ykx.logistic_side;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.other.StaffPayActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.util.HomeSalesmanFragmentUtils;
import ue.ykx.view.MyNewGridView;

public class HomeLogisticsFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    private BaseActivity activity;
    private View rootView;

    /**
     * Created in initData; setupGridView attaches it to the grid and also reads tapped items back
     * from it.
     */
    private HomeLogisticsFragmentGrideViewAdapter adapter;
    private TextView todayReceiveAndBillingTitle;
    private TextView todayReceiveAndBillingValue;
    private TextView todayCommissionTitle;
    private TextView todayCommissionValue;
    private TextView overdueAndReceivableTitle;
    private TextView overdueAndReceivableValue;
    private TextView monthlyCompleteTitle;
    private TextView monthlyCompleteValue;
    private TextView unReceiptOrderTitle;
    private TextView unReceiptOrderValue;
    private TextView unCheckOrRepayOrderTitle;
    private TextView unCheckOrRepayOrderValue;
    private TextView unSendOrHaveOrderAccountOrderTitle;
    private TextView unSendOrHaveOrderAccountOrderValue;
    private TextView unAccountCheckOrCheckEnquiryOrderTitle;
    private TextView unAccountCheckOrCheckEnquiryOrderValue;
    private MyNewGridView gridView;
    /**
     * The default logistics shortcuts from HomeSalesmanFragmentUtils, handed to the adapter at the
     * end of setupGridView.
     */
    private List<FunctionBean> functions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before anything else because inflation and every getStringById call use it.
        activity = (BaseActivity) getActivity();
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_salesman_home, container, false);
        initView();
        initData();
        initEvent();
        return rootView;
    }

    private void initData() {
        adapter = new HomeLogisticsFragmentGrideViewAdapter(activity);
        functions = HomeSalesmanFragmentUtils.createShipperLogisticsItems();
    }

    private void initEvent() {
        setLabelTexts();
        setupGridView();
    }

    private void initView() {
        bindTextViews();
        bindGridView();
        setClickListeners();
    }

    /**
     * Binds a title view and a value view for each of the eight tiles of the shared layout.
     */
    private void bindTextViews() {
        todayReceiveAndBillingTitle = (TextView) rootView.findViewById(R.id.tv_today_receive_and_billing);
        todayReceiveAndBillingValue = (TextView) rootView.findViewById(R.id.txt_today_receiva_and_billing);
        todayCommissionTitle = (TextView) rootView.findViewById(R.id.tv_this_month_today_commission);
        todayCommissionValue = (TextView) rootView.findViewById(R.id.txt_this_month_today_commission);
        overdueAndReceivableTitle = (TextView) rootView.findViewById(R.id.tv_overdue_and_receivable);
        overdueAndReceivableValue = (TextView) rootView.findViewById(R.id.txt_overdue_and_receivable);
        monthlyCompleteTitle = (TextView) rootView.findViewById(R.id.tv_monthly_complete);
        monthlyCompleteValue = (TextView) rootView.findViewById(R.id.txt_monthly_complete);
        unReceiptOrderTitle = (TextView) rootView.findViewById(R.id.tv_un_receipt_order);
        unReceiptOrderValue = (TextView) rootView.findViewById(R.id.txt_un_receopt_order);
        unCheckOrRepayOrderTitle = (TextView) rootView.findViewById(R.id.tv_un_check_or_repay_order);
        unCheckOrRepayOrderValue = (TextView) rootView.findViewById(R.id.txt_un_check_or_repay_order);
        unSendOrHaveOrderAccountOrderTitle = (TextView) rootView.findViewById(R.id.tv_un_send_or_have_order_acount_order);
        unSendOrHaveOrderAccountOrderValue = (TextView) rootView.findViewById(R.id.txt_un_send_or_have_order_acount_order);
        unAccountCheckOrCheckEnquiryOrderTitle = (TextView) rootView.findViewById(R.id.tv_un_acount_check_or_check_enquiry_order);
        unAccountCheckOrCheckEnquiryOrderValue = (TextView) rootView.findViewById(R.id.txt_un_acount_check_or_check_enquiry_order);
    }

    private void bindGridView() {
        gridView = (MyNewGridView) rootView.findViewById(R.id.gv_items_one);
    }

    /**
     * Routes taps on the four pending-task titles to this fragment's onClick.
     */
    private void setClickListeners() {
        unReceiptOrderTitle.setOnClickListener(this);
        unCheckOrRepayOrderTitle.setOnClickListener(this);
        unSendOrHaveOrderAccountOrderTitle.setOnClickListener(this);
        unAccountCheckOrCheckEnquiryOrderTitle.setOnClickListener(this);
    }

    /**
     * The layout's ids carry salesman-side names, so the shown labels come from these string
     * resources. For example, the tile bound to todayCommissionTitle displays
     * R.string.today_sign_in.
     */
    private void setLabelTexts() {
        todayReceiveAndBillingTitle.setText(getStringById(R.string.today_deliver));
        todayCommissionTitle.setText(getStringById(R.string.today_sign_in));
        overdueAndReceivableTitle.setText(getStringById(R.string.today_put_in));
        monthlyCompleteTitle.setText(getStringById(R.string.today_receipt));
        unReceiptOrderTitle.setText(getStringById(R.string.watting_to_deliver));
        unCheckOrRepayOrderTitle.setText(getStringById(R.string.watting_to_sign_in));
        unSendOrHaveOrderAccountOrderTitle.setText(getStringById(R.string.watting_to_put_in));
        unAccountCheckOrCheckEnquiryOrderTitle.setText(getStringById(R.string.watting_to_confirm));
    }

    private void setupGridView() {
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null when the adapter holds no items, hence the null check.
                FunctionBean model = (FunctionBean) adapter.getItem(position);
                if (model != null) {
                    // Matching is on the literal display name, so renaming a function in
                    // HomeSalesmanFragmentUtils must be mirrored here. Only the first three cases
                    // start an activity, and names with no case pass through with no action.
                    switch (model.getName()) {
                        case "订单收款":
                            activity.startActivity(ReceiptsListActivity.class);
                            break;
                        case "员工缴款":
                            activity.startActivity(StaffPayActivity.class);
                            break;
                        case "巡店拍照":
                            activity.startActivity(PatrolPhotographActivity.class);
                            break;
                        case "送货日期":
                            break;
                        case "商品库存":
                            break;
                        case "库存盘点":
                            break;
                        case "商品调拨":
                            break;
                        case "效期商品":
                            break;
                        case "效期调整":
                            break;
                        case "物流交账":
                            break;
                    }
                }
            }
        });

        // setDatas copies the list and notifies the grid, which is when the tiles appear.
        adapter.setDatas(functions);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * 根据ID获取字符串
     */
    private String getStringById(int id) {
        // Only valid after onCreateView has set activity.
        return activity.getResources().getString(id);
    }
}
