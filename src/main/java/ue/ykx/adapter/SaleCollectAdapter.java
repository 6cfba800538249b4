/*
 * Feeds an expandable list in which each group is a SaleCollectModel month header with shipment,
 * returned money, target and finishing-rate figures. Each group's children come in two runs: brand
 * target rows from SaleTotalObjectiveVo, then day rows from SaleTotalDayVo, both fetched from the
 * group model with the same combined child index. Brand rows get backgrounds and padding by their
 * place in the run, and shipment and target amounts are drawn in two colors through spans. Day
 * rows show orders, shipment and profit with a computed profit rate. The profit views are hidden
 * by two flags the caller sets, and their label depends on the login authorization.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.vo.SaleTotalDayVo;
import ue.core.report.vo.SaleTotalObjectiveVo;
import ue.ykx.R;
import ue.ykx.model.SaleCollectModel;
import ue.ykx.util.ScreenInfo;

/**
 * 月份、天、品牌的销量汇总Adapter
 *
 */
public class SaleCollectAdapter extends BaseExpandableListAdapter {

    //Context 上下文。
    private Context mContext;

    //LayoutInflater 布局填补器。
    private LayoutInflater mInflater;

    //items 销量汇总列表数据集合。
    private List<SaleCollectModel> items;

    //是否显示毛利信息
    private boolean allowSalesmanReportProfit = true;

    //开单汇总
    private boolean billingCollect = false;

    /**
     * 构造函数.
     *
     * @param context 上下文。
     */
    public SaleCollectAdapter(Context context) {
        // Starts empty with profit display allowed and the billing summary mode off, until the
        // setters change them.
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.items = new ArrayList<SaleCollectModel>();
    }

    /**
     * 拼接 【年月】字符串
     */
    private String formatDate(SaleCollectModel model) {
        // Year and month are joined into one string for the single header date view.
        String date = "";
        date += ObjectUtils.toString(model.getYear());
        date += mContext.getString(R.string.year);
        date += ObjectUtils.toString(model.getMonth());
        date += mContext.getString(R.string.month2);

        return date;
    }


    /**
     * 重置items.
     *
     * @param list 新的列表数据集合。
     */
    public void notifyDataSetChanged(List<SaleCollectModel> list) {
        // Passing null or an empty list clears the adapter and still refreshes, leaving no groups.
        items.clear();
        addItems(list);
    }

    /**
     * 添加列表数据并刷新.
     *
     * @param list 追加的列表数据集合。
     */
    public void addItems(List<SaleCollectModel> list) {
        // Null or empty input adds nothing, but the refresh below always runs; new groups are
        // appended after existing ones.
        if (list != null && (list.size() != 0)) {
            items.addAll(list);
        }

        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every id is 0, which the list can ignore because hasStableIds returns false.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {

        // A null group returns the incoming convert view unbound, which may be null.
        SaleCollectModel groupModel = getGroup(groupPosition);
        if (groupModel != null) {
            ViewHolder holder = null;

            // Child indices are split into two ranges: 0 to saleTotalObjectiveSize()-1 are brand
            // rows, and the rest are day rows. For example, with 3 brands, childPosition = 3 is the first day
            // row.
            if (childPosition < groupModel.saleTotalObjectiveSize()) { //显示 品牌数据
                SaleTotalObjectiveVo childModel = groupModel.getSaleTotalObjectivesChild(childPosition);
                // Brand and day rows use different layouts; each branch passes its own layout to
                // ViewHolder.get with the shared convert view.
                holder = ViewHolder.get(mContext, mInflater, view, viewGroup, R.layout.item_sale_collect_goods2, childPosition);

                // Only the first brand row shows the brand header block; GONE resets recycled
                // views.
                if (childPosition == 0) {
                    holder.setVisibility(R.id.layout_goods_tag, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.layout_goods_tag, View.GONE);
                }

                if (childModel != null) {
                    holder.setText(R.id.txt_goods_name, childModel.getName());
                    // The shipment and target text is a styled span string built by
                    // buildShipmentObjectiveText.
                    holder.setText(R.id.txt_shipment_and_objective, buildShipmentObjectiveText(childModel.getReceivableMoney(), childModel.getObjective()));
                    holder.setText(R.id.txt_finishing_rate, NumberFormatUtils.formatToDecimal(childModel.getRate()));
                }

                //padding
                int pad8 = ScreenInfo.dpCpx(8);
                int pad4 = ScreenInfo.dpCpx(4);
                // The single-brand test must come first because that row is both first and last.
                // The first of several rows gets a bottom pad of 4 dp, the last gets a drawable
                // and a bottom pad of 8 dp with no top, and middle rows get 4 dp below with no
                // top.
                if (groupModel.saleTotalObjectiveSize() == 1) {
                    holder.setBackground(R.id.layout_sale_collect_goods, R.drawable.sale_collect_goods_back);
                    holder.getConvertView().setPadding(pad8, pad8, pad8, pad8);
                } else if (childPosition == 0) {
                    holder.setBackground(R.id.layout_sale_collect_goods, R.color.main_background);
                    holder.getConvertView().setPadding(pad8, pad8, pad8, pad4);
                } else if (childPosition == groupModel.saleTotalObjectiveSize() - 1) {
                    holder.setBackground(R.id.layout_sale_collect_goods, R.drawable.sale_collect_goods_back);
                    holder.getConvertView().setPadding(pad8, 0, pad8, pad8);
                } else {
                    holder.setBackground(R.id.layout_sale_collect_goods, R.color.main_background);
                    holder.getConvertView().setPadding(pad8, 0, pad8, pad4);
                }
            } else { //显示 天数据
                // The day accessor receives the combined index childPosition, not an offset from the brand
                // count.
                SaleTotalDayVo childModel = groupModel.getSaleTotalDayChild(childPosition);
                holder = ViewHolder.get(mContext, mInflater, view, viewGroup, R.layout.item_sale_collect_date2, childPosition);

                // The date header shows only on the first day row, whose index equals the brand
                // count; with no brands that is index 0.
                if (childPosition == groupModel.saleTotalObjectiveSize()) {
                    holder.setVisibility(R.id.layout_date_tag, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.layout_date_tag, View.GONE);
                }

                if (childModel != null) {

                    //毛利率 = 毛利/ 销售额
                    BigDecimal profitRate = NumberUtils.divide(childModel.getProfit(), childModel.getReceivableMoney()).multiply(BigDecimal.valueOf(100));

                    holder.setText(R.id.txt_date, childModel.getDayd());
                    holder.setText(R.id.txt_order_num, NumberFormatUtils.formatToInteger(childModel.getOrderNum()));
                    holder.setText(R.id.txt_shipment, childModel.getReceivableMoney());
                    // Profit and rate share one view in the form "profit/rate%".
                    holder.setText(R.id.txt_profit, buildProfitText(childModel.getProfit()) +"/" + NumberFormatUtils.formatToGroupDecimal(profitRate) + "%" );
                }

                // The label text is chosen on every bind from the login authorization; salesmanApp
                // gets the business_profit wording.
                if (PrincipalUtils.isLoginAuthorizationIn(mContext, LoginAuthorization.salesmanApp)) {
                    holder.setText(R.id.tv_profit, R.string.business_profit);
                } else {
                    holder.setText(R.id.tv_profit, R.string.profit);
                }


                // billingCollect is tested before allowSalesmanReportProfit, so billing mode hides
                // the profit views even when profit is allowed. The VISIBLE branch restores views
                // that were hidden on a recycled row.
                if(billingCollect){// 开单汇总  没有毛利信息
                    holder.getView(R.id.tv_profit).setVisibility(View.GONE);
                    holder.getView(R.id.txt_profit).setVisibility(View.GONE);

                }else if(!allowSalesmanReportProfit){ //不允许显示毛利信息
                    holder.getView(R.id.tv_profit).setVisibility(View.GONE);
                    holder.getView(R.id.txt_profit).setVisibility(View.GONE);
                }else{ //显示毛利信息
                    holder.getView(R.id.tv_profit).setVisibility(View.VISIBLE);
                    holder.getView(R.id.txt_profit).setVisibility(View.VISIBLE);
                }

            }

            view = holder.getConvertView();
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the model's size(), which covers both the brand rows and the day
        // rows.
        SaleCollectModel model = getGroup(groupPosition);
        return model.size();
    }

    @Override
    public SaleCollectModel getGroup(int groupPosition) {
        // Out-of-range positions throw IndexOutOfBoundsException from the list.
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        ViewHolder holder = ViewHolder.get(mContext, mInflater, view, viewGroup, R.layout.item_sale_collect, groupPosition);
        SaleCollectModel model = getGroup(groupPosition);

        if (model != null) {
            // Header money columns use the smart thousand formatter, while the finishing rate uses
            // formatToDecimal.
            holder.setText(R.id.txt_date, formatDate(model));
            holder.setText(R.id.txt_shipment, NumberFormatUtils.formatToSmartGroupThousandDecimal(model.getReceivableMoney()));
            holder.setText(R.id.txt_returned_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(model.getReceiptMoney()));
            holder.setText(R.id.txt_objective, NumberFormatUtils.formatToSmartGroupThousandDecimal(model.getObjective()));
            holder.setText(R.id.txt_finishing_rate, NumberFormatUtils.formatToDecimal(model.getRate()));

            // Reapplies 12 dp of top padding, in pixels, each time a non-null header is bound.
            holder.getConvertView().setPadding(0, ScreenInfo.dpCpx(12), 0, 0);
        }

        // Runs even for a null model, so the arrow icon always tracks expansion.
        if (isExpanded) { //判断是否展开
            holder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_top);
        } else {
            holder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_down);
        }

        return holder.getConvertView();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 组装 出货和目标 字符串
     *
     * @param shipment  出货金额。
     * @param objective 目标金额。
     * @return 返回值。
     */
    private SpannableStringBuilder buildShipmentObjectiveText(BigDecimal shipment, BigDecimal objective) {
        // Both amounts are formatted the same way before being joined around "/".
        String shipmentTxt = NumberFormatUtils.formatToSmartGroupThousandDecimal(shipment);
        String objectiveTxt = NumberFormatUtils.formatToSmartGroupThousandDecimal(objective);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(shipmentTxt).append("/").append(objectiveTxt);

        //设置前景色
        ForegroundColorSpan shipmentSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.report_num03));
        ForegroundColorSpan objectiveSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.report_num02));

        // The first span covers the shipment text, and the second starts one past it to skip the
        // "/". For texts of 5 and 5 characters the string is 11 long: 0 to 5 get report_num03,
        // index 5 is uncolored, and 6 to 11 get report_num02.
        builder.setSpan(shipmentSpan, 0, shipmentTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(objectiveSpan, shipmentTxt.length() + 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * 组装 毛利字符串
     *
     * @param profit 毛利金额。
     * @return 返回值。
     */
    private SpannableStringBuilder buildProfitText(BigDecimal profit) {
        // When the formatted profit contains the ten_thousand resource string, only the final
        // character is shrunk to the text_small size; otherwise the text is left unstyled.
        String profitTxt = NumberFormatUtils.formatToSmartGroupThousandDecimal(profit);

        SpannableStringBuilder builder = new SpannableStringBuilder(profitTxt);
        if (profitTxt.contains(mContext.getString(R.string.ten_thousand))) {
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.text_small));
            builder.setSpan(span, builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Only stores the flag and does not refresh, so it takes effect when day rows are next bound.
     */
    public void isAllowSalesmanReportProfit(boolean allowSalesmanReportProfit) {
        this.allowSalesmanReportProfit = allowSalesmanReportProfit;
    }

    /**
     * Stores the billing summary flag without a refresh; when true, it overrides the profit
     * permission and hides profit on the next bind.
     */
    public void isBillingCollect(boolean is){
        this.billingCollect = is;
    }
}
