/*
 * Steps that load billing defaults from business data, preferences, and an intent.
 */
package ue.ykx.order.model;

import android.content.Intent;

/**
 * 开单默认数据的模型接口
 */
public interface BillingActivityDefaultDataModelInterface {

    void getBusinessData();

    void getBusinessInformationBySharePreferenceUtils();

    void processIntent(Intent intent);
}
