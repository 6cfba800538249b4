/*
 * Displays a read-only list of fee report rows, each with its name, formatted fee money and share
 * of salePurityMoney as a percentage. feeData and salePurityMoney must be set before onCreateView.
 * The list is filled once when the view is built, and the ratio is computed per row from the
 * field. Every click routed to onClick closes the fragment.
 */
package ue.ykx.other.fee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.vo.FeeReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;

/**
 * 费用明细Fragment
 */
public class ShowFeeFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<FeeReportVo> adapter;
    private ShowFeeCallback callback;
    private List<FeeReportVo> feeData;
    private BigDecimal salePurityMoney;

    private void initView(View view) {
        setTitle(view, R.string.fee_detail);
        showBackKey(view, this);
        goneOrder(view);
        setSize(view, 0.9f, 0.7f);
        initClickListeners(view);
        initAdapter();
        initListView(view);
    }

    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_select_fee);
        // A null or empty list skips filling, leaving the adapter empty.
        if (CollectionUtils.isNotEmpty(feeData)) {
            adapter.notifyDataSetChanged(feeData);
        }
        listView.setAdapter(adapter);
    }

    private void initClickListeners(View parent) {
        setViewClickListener(R.id.iv_finish, parent, this);
    }

    /**
     * Divides the fee by salePurityMoney and multiplies by 100: a fee of 25 against 200 gives
     * 0.125, then 12.5, which is formatted with scale 2 and followed by the per-cent string. A
     * zero salePurityMoney formats 0 instead of dividing.
     */
    private String formatRatio(BigDecimal feeMoney) {
        return NumberUtils.isNotZero(salePurityMoney) ? NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(feeMoney, salePurityMoney), new BigDecimal(100)), 2) + this.getString(R.string.per_cent) : NumberFormatUtils.formatToGroupDecimal(0, 2) + this.getString(R.string
                .per_cent);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<FeeReportVo>(getActivity(), R.layout.item_show_fee) {
            @Override
            public void convert(int position, ViewHolder holder, FeeReportVo item) {
                holder.setText(R.id.txt_fee_name, item.getName());
                holder.setText(R.id.txt_money, NumberFormatUtils.formatToGroupDecimal(item.getFeeMoney()));
                holder.setText(R.id.txt_money_ratio, formatRatio(item.getFeeMoney()));
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Closes the fragment whichever registered view was clicked.
        hideFragment(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_fee, container, false);
        initView(view);
        return view;
    }

    public void setCallback(ShowFeeCallback callback) {
        this.callback = callback;
    }

    public void setFeeData(List<FeeReportVo> feeData) {
        this.feeData = feeData;
    }

    public void setSalePurityMoney(BigDecimal salePurityMoney) {
        this.salePurityMoney = salePurityMoney;
    }

    public interface ShowFeeCallback {
        void callback();
    }
}
