/*
 * View side of the order detail screen, implemented by LogisticalOrderDetailActivity, through
 * which the controller installs one of two list adapters, sets the title, hides views and fills
 * the header.
 */
package ue.ykx.logistics_application.view;

import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.ykx.adapter.CommonAdapter;

public interface LogisticalOrderDetailActivityInterface {

    void hideView(int id);

    void setCheLiangDiaoDuOrderDetailListViewAdapter(CommonAdapter<OrderVo> adapter);

    void setNormalOrderDtlListViewAdapter(CommonAdapter<OrderDtlVo> adapter);

    void setTextViewText(String text);

    void showCheLiangDiaoDuOrderInformations(VehicleSchedulingVo vo);

    void showNormalOrderInformations(OrderVo vo);
}
