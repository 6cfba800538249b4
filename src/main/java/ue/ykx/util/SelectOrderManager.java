package ue.ykx.util;

import android.app.Activity;

/**
 * 订单选择管理类
 */
public class SelectOrderManager extends BaseFragmentManager {

    public SelectOrderManager(Activity activity) {
        super(activity);
    }
}
