/*
 * Opens one of three fee fragments through the base fragment manager: fee selection, a read-only
 * fee report, or internal fee selection. Each method fetches its fragment with getFragment, sets
 * the data and the callback, and only then shows it. Selection screens receive the already chosen
 * items as their initial selection.
 */
package ue.ykx.util;

import android.app.Activity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import ue.core.biz.vo.FeeVo;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.query.FieldFilter;
import ue.core.report.vo.FeeReportVo;
import ue.ykx.other.fee.SelectFeeFragment;
import ue.ykx.other.fee.SelectInnerFeeFragment;
import ue.ykx.other.fee.ShowFeeFragment;

/**
 * 费用选择管理类
 */
public class SelectFeeManager extends BaseFragmentManager {


    /**
     * @param activity 当前业务所在Activity
     */
    public SelectFeeManager(Activity activity) {
        super(activity);
    }


    /**
     * 显示费用选择列表主界面
     *
     * @param callback 选择费用回调
     * @param expressPrices       默认选中费用列表
     * @param filters              数据过滤条件列表
     */
    public void show(SelectFeeFragment.SelectFeeCallback callback, Collection<FeeVo> expressPrices, FieldFilter... filters) {
        // The local variable shares its name with its class; later calls go to this instance.
        SelectFeeFragment SelectFeeFragment = (SelectFeeFragment) getFragment(SelectFeeFragment.class);
        // The varargs filters arrive as an array; a call with no filters passes an empty array.
        SelectFeeFragment.setFieldFilter(filters);
        SelectFeeFragment.setSelectDatas(expressPrices);
        SelectFeeFragment.setCallback(callback);
        show(SelectFeeFragment);
    }

    public void show(ShowFeeFragment.ShowFeeCallback callback, List<FeeReportVo> fees, BigDecimal salePurityMoney) {
        // Takes the report rows and the sale purity amount for display, along with the callback.
        ShowFeeFragment showFeeFragment = (ShowFeeFragment) getFragment(ShowFeeFragment.class);
        showFeeFragment.setFeeData(fees);
        showFeeFragment.setSalePurityMoney(salePurityMoney);
        showFeeFragment.setCallback(callback);
        show(showFeeFragment);
    }

    public void showInnerFee(SelectInnerFeeFragment.SelectInnerFeeCallback callback, Collection<InnerFeeVo> expressPrices, String salesmanId, boolean aanApplyInnerFeeandApprove) {
        // Sets the salesman id and the approval flag before the preselected items and the
        // callback, then shows the fragment.
        SelectInnerFeeFragment SelectInnerFeeFragment = (SelectInnerFeeFragment) getFragment(SelectInnerFeeFragment.class);
        SelectInnerFeeFragment.setSalemanId(salesmanId);
        SelectInnerFeeFragment.setAanApplyInnerFeeandApprove(aanApplyInnerFeeandApprove);
        SelectInnerFeeFragment.setSalemanId(salesmanId);
        SelectInnerFeeFragment.setSelectDatas(expressPrices);
        SelectInnerFeeFragment.setCallback(callback);
        show(SelectInnerFeeFragment);
    }

}
