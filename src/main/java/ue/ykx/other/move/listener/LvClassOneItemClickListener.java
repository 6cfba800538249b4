/*
 * Handles clicks on the first-level category list: it marks the clicked row as selected in the
 * first-level adapter, reads the row's category text and reports to the caller through
 * ReturnResult. The text 全部 asks for the default view. Any other row reports its position, but
 * only when the filter parameter at that same position is a goods_category_name filter with a
 * non-empty id. filterParams must therefore line up index for index with the rows of the list.
 */
package ue.ykx.other.move.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.other.move.adapter.LvClassOneAdapter;
import ue.ykx.other.move.adapter.LvClassThreeAdapter;

/*
* 一级分类ListView的ItemClick监听类
* */
public class LvClassOneItemClickListener implements AdapterView.OnItemClickListener {

    private int selectedPosition = -1;// 选中的位置
    private int previousPosition = -1;// 上一次选中的位置
    private  LvClassOneAdapter oneAdapter;
    private  LvClassThreeAdapter threeAdapter;
    private List<FieldFilterParameter> filterParams;
    private  ReturnResult resultCallback;//回调接口

    // 接口：用于传递结果的接口
    public  interface  ReturnResult{
         void showDefault();
         void returnResult(int position);
    }


    public LvClassOneItemClickListener(LvClassOneAdapter adapter, LvClassThreeAdapter adapter2, List<FieldFilterParameter> filterParameters, ReturnResult returnResult) {
        oneAdapter = adapter;
        threeAdapter = adapter2;
        filterParams = filterParameters;
        resultCallback = returnResult;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored so the listener and the adapter agree on the current row.
        selectedPosition = position;
        oneAdapter.setSelectItem(selectedPosition);//设置选中项

        String firstClassName=((TextView) view
                .findViewById(R.id.tv_new_screen_goods_first_category))
                .getText().toString();
       //  获取分类名称：“全部”显示默认，否则按商品分类返回结果
        switch (firstClassName){
            case "全部":
                resultCallback.showDefault();
                break;
            default:
                // A row whose filter fails this check produces no callback at all, so the caller's
                // view is left as it was.
                if (StringUtils.isNotEmpty(filterParams.get(position).getName())
                        && filterParams.get(position).getName()
                        .equals("goods_category_name")&&
                        StringUtils.isNotEmpty(filterParams.get(position).getId())){

                    resultCallback.returnResult(position);
                }
                break;
        }

    }

}
