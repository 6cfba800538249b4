/*
 * A plain string list adapter that uses the platform's one-line item layout, so each string fills
 * a single text row.
 */
package ue.ykx.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 搜索选择对话框的文字列表
 */
public class SearchSelectAdapter extends ArrayAdapter<String> {

    public SearchSelectAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
