/*
 * Checks the shared pickers. The billing quantity tips picker is reached from personal settings;
 * it must hold exactly two choices before it can be confirmed, and its choice is saved as a user
 * setting. The multi-select list is started directly with a list of SelectorObject names and hands
 * back only the rows still ticked when it is confirmed.
 */
package ue.ykx.shell2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import ue.core.bas.dao.EnterpriseUserSettingDao;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.common.util.DaoUtils;
import ue.ykx.AppTestBase;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.selector.BillingNumTipsActivity;
import ue.ykx.selector.CommonMultiSelectActivity;
import ue.ykx.selector.SelectorObject;

/**
 * Job 8, the shared pickers: the two-of-each goods quantity tips picker, the multi-select list.
 */
public class PickerTest extends AppTestBase {

    @Test
    public void billingNumTipsTakeExactlyTwoOfEach() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        click(main, R.id.tv_me);
        click(main, R.id.tr_personal_setting);
        PersonalSettingActivity settings = follow(main, PersonalSettingActivity.class);
        settle();
        click(settings, R.id.tr_billing_num_tips);
        Intent pick = shadowOf(settings).getNextStartedActivity();
        // The settings screen passes the two current choices, in this order, as the
        // ordinary_customer extra.
        assertEquals(Arrays.asList(app.getString(R.string.previous_sale), app.getString(R.string.this_order_stock)),
                pick.getStringArrayListExtra("ordinary_customer"));
        BillingNumTipsActivity tips = start(BillingNumTipsActivity.class, pick);

        // A third choice is refused; one less can't be confirmed.
        click(tips, R.id.tv_ordinary_customer_previous_qty);
        assertEquals(app.getString(R.string.only_select_two), toast());
        // Unticks one of the two preset choices, leaving one, so the confirm below is refused and
        // the screen stays open.
        click(tips, R.id.tv_ordinary_customer_previous_sale);
        click(tips, R.id.iv_finish_white);
        assertEquals(app.getString(R.string.need_select_two), toast());
        assertFalse(tips.isFinishing());

        // Back to two choices, order_stock and previous_qty, so the confirm now closes the screen.
        click(tips, R.id.tv_ordinary_customer_previous_qty);
        click(tips, R.id.iv_finish_white);
        assertTrue(tips.isFinishing());
        shadowOf(settings).receiveResult(pick, shadowOf(tips).getResultCode(), shadowOf(tips).getResultIntent());
        click(settings, R.id.iv_save);
        waitUntil(settings::isFinishing);
        // The two choices are stored in one value, joined by *&*.
        assertEquals("order_stock*&*previous_qty", DaoUtils.getInstance(app, EnterpriseUserSettingDao.class)
                .find(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale).getValue());
    }

    @Test
    public void multiSelectHandsBackTheTickedNames() {
        // As the vehicle scheduling screen opens it for the assistants.
        ArrayList<SelectorObject> names = new ArrayList<>();
        // Each name is wrapped in a SelectorObject, the type the picker's list holds.
        for (String name : new String[] {"张物流", "赵配送", "李业务"}) {
            SelectorObject selector = new SelectorObject();
            selector.setName(name);
            names.add(selector);
        }
        // Started with the extras the picker reads: a title resource, a name and the list of
        // choices.
        Intent intent = new Intent(app, CommonMultiSelectActivity.class);
        intent.putExtra("title", R.string.title_select_ship_l);
        intent.putExtra("name", "");
        intent.putExtra("selector", names);
        CommonMultiSelectActivity select = start(CommonMultiSelectActivity.class, intent);
        ListView rows = ((PullToRefreshSwipeMenuListView) select.findViewById(R.id.lv_common_select)).getRefreshableView();
        assertEquals(3, rows.getAdapter().getCount());

        rows.performItemClick(null, 0, 0);
        rows.performItemClick(null, 1, 0);
        // The third click unticks row 0, so only row 1 stays ticked.
        rows.performItemClick(null, 0, 0);
        // Clicking tv_all confirms the pick and sets the result.
        click(select, R.id.tv_all);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(Collections.singletonList("赵配送"), shadowOf(select).getResultIntent().getStringArrayListExtra("saleman_name"));
    }
}
