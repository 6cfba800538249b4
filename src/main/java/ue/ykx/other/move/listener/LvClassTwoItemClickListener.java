/*
 * Handles clicks on the second-level category list: it marks the row as selected in the
 * second-level adapter, redraws it and reads the row's category text to decide what to report
 * through ReturnResult. The placeholder text 此类商品下没有细分类 produces no callback, 全部 asks for the
 * default view, and any other text reports the clicked position.
 */
package ue.ykx.other.move.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import ue.ykx.R;
import ue.ykx.other.move.adapter.LvClassThreeAdapter;
import ue.ykx.other.move.adapter.LvClassTwoAdapter;

/*
* 二级分类ListView点击监听类
* */
public class LvClassTwoItemClickListener implements AdapterView.OnItemClickListener {

    private LvClassTwoAdapter twoAdapter;
    private LvClassThreeAdapter threeAdapter;
    private ReturnResult resultCallback;

    // 接口：用于传递结果的接口
    public interface ReturnResult {
        void returnResult(int position);
        void showDefault();
    }

    public LvClassTwoItemClickListener(LvClassTwoAdapter adapter, LvClassThreeAdapter threeAdapter,ReturnResult resultCallback ){
        twoAdapter=adapter;
        this.threeAdapter=threeAdapter;
        this.resultCallback=resultCallback;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 1. 设置选中的Item的position
        twoAdapter.setSelectItem(position);
        // The redraw happens before the text check, so the highlight appears even when nothing is
        // reported.
        twoAdapter.notifyDataSetChanged();
        // 获取点击的分类名称
        String classTwoName=((TextView) view
                .findViewById(R.id.tv_new_screen_goods_first_category))
                .getText().toString();
        if (!classTwoName.equals("此类商品下没有细分类")){
            switch (classTwoName){
                case "全部":
                    // 显示默认
                    resultCallback.showDefault();
                    break;
                default:
                    // Only the position is passed; the caller maps it back to its own category
                    // data.
                    resultCallback.returnResult(position);
                    break;
            }
        }

    }
}
