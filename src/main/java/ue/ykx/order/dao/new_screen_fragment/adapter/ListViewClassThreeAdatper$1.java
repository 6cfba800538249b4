package ue.ykx.order.dao.new_screen_fragment.adapter;

import java.util.Comparator;

import ue.core.bas.vo.GoodsVo;

class ListViewClassThreeAdatper$1
        implements Comparator<GoodsVo> {
    final ListViewClassThreeAdatper adapter;

    ListViewClassThreeAdatper$1(ListViewClassThreeAdatper adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(GoodsVo lhs, GoodsVo rhs) {
        // Sorts by quantity, largest first. Both quantities must be non-null.
        return rhs.getQty().compareTo(lhs.getQty());
    }
}
