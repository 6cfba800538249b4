package ue.ykx.order;

import android.widget.ListView;

import org.junit.Test;

import ue.core.bas.vo.GoodsVo;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.screen.bean.NewScreenBean;

public class ClassicBillingTest extends OrderTestBase {

    /** The user setting picks the classic screen; the category pane narrows the goods. */
    @Test
    public void classicBillingFindsGoodsByCategory() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        SharedPreferencesUtils.putBoolean(main, "user", "is_use_new_billing_way1", true);
        BillingActivity billing = start(BillingActivity.class, billFor(main, "好又多便利店"));
        ListView goods = rows(list(billing, R.id.lv_order), 3);
        click(billing, R.id.btn_classify);
        settle();
        ListView categories = (ListView) billing.findViewById(R.id.lv_dalei);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if ("饼干".equals(((NewScreenBean) categories.getAdapter().getItem(i)).getName())) {
                categories.performItemClick(null, i, 0);
            }
        }
        ListView found = (ListView) billing.findViewById(R.id.lv_xiaolei);
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1
                && "苏打饼干".equals(((GoodsVo) found.getAdapter().getItem(0)).getName()));
    }
}
