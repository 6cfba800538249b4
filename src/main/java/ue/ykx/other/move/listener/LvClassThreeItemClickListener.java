/*
 * Toggles the selection of a goods row in the third-level list by editing the adapter's selected
 * goods id list and handing it back through setSelectedGoodsId. All three lists are read again
 * from the adapter on every click, so the fields carry nothing between clicks.
 */
package ue.ykx.other.move.listener;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import ue.core.bas.vo.GoodsVoForMove;
import ue.ykx.other.move.adapter.LvClassThreeAdapter;

public class LvClassThreeItemClickListener implements AdapterView.OnItemClickListener{
    private  List<String> selectedGoodsIds;//选中的商品id
    private  List<GoodsVoForMove> datas;
    List<GoodsVoForMove> newSelectDatas=new ArrayList<>();
    LvClassThreeAdapter adapter;
    public LvClassThreeItemClickListener(LvClassThreeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击后判断进行选择
        //把当前点击的商品id，加入到selectedGoodsIds或者从selectedGoodsIds中去掉
        newSelectDatas=adapter.getNewSelectDatas();
        selectedGoodsIds=adapter.getSelectedGoodsId();
        datas=adapter.getDatas();
        // Membership is tested against the adapter's selected goods objects, while the change goes
        // to the id list. When either list is empty, the id is simply added.
        if (newSelectDatas.size()!=0&&datas.size()!=0){
            // 判断是否已经选中
            if (newSelectDatas.contains(datas.get(position))){
              selectedGoodsIds.remove(datas.get(position).getGoodsId());
            }else{
              selectedGoodsIds.add(datas.get(position).getGoodsId());
            }
        }else{
            selectedGoodsIds.add(datas.get(position).getGoodsId());
        }
        adapter.setSelectedGoodsId(selectedGoodsIds);
    }
}
