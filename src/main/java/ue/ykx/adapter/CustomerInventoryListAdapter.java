/*
 * Binds customer sales-ranking rows. Each CustomerRankVo value is written into its own TextView in
 * the layout given at construction. setDatas swaps in a new list for the whole adapter.
 */
package ue.ykx.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ue.core.report.vo.CustomerRankVo;
import ue.ykx.R;

/**
 * Description：该类的功能描述  客户   ---客户销量排行榜
 */

public class CustomerInventoryListAdapter extends CommonAdapter<CustomerRankVo> {

    private Context context;
    private List<CustomerRankVo> datas;


    public CustomerInventoryListAdapter(Context context, int layoutId) {
        super(context, layoutId);
        this.context = context;
    }


    @Override
    public void convert(int i, ViewHolder holder, CustomerRankVo data) {
        holder.setText(R.id.tv_customer_name, data.getName());              //客户名称
        holder.setText(R.id.tv_business_count, data.getOrderTotal());      //业务总数量
        holder.setText(R.id.txt_billing_money, data.getMreceivableMoney());              //开单金额
        holder.setText(R.id.tv_profit, data.getReceivableMoney());                       //应收款额
        holder.setText(R.id.txt_receipt_money, data.getGatheringMoney());               //实收金额
        holder.setText(R.id.tv_now_arrears, data.getCusReceivableMoney());              //当前欠款
    }

    public void setDatas(List<CustomerRankVo> datas) {
        // A null or empty list becomes a new empty list, which clears the rows. The entries are
        // copied into the base adapter's items, so later edits to the passed list show only after
        // another setDatas.
        if (datas != null && datas.size() > 0) {
            this.datas = datas;
        } else {
            this.datas = new ArrayList<>();
        }
        notifyDataSetChanged(this.datas);
    }
}
