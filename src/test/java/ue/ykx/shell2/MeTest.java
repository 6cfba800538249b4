/*
 * Drives the salesman's me tab from MainActivity. It covers personal settings chosen through the
 * common selector and checked on save, local data cleared and synced back, and feedback sent and
 * then read back from the server. A screen that returns a result is started from the recorded
 * intent, and its result is delivered through receiveResult.
 */
package ue.ykx.shell2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.lidroid.xutils.http.client.HttpRequest;

import ue.core.bas.dao.EnterpriseUserSettingDao;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.ykx.AppTestBase;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.me.SettingActivity;
import ue.ykx.me.aboutme.AboutMeActivity;
import ue.ykx.me.aboutme.UserFeedbackActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;

/**
 * Job 6, the salesman's "me" tab: personal settings, clearing and syncing the data on demand,
 * feedback.
 */
public class MeTest extends AppTestBase {

    /**
     * Logs in as SALESMAN, starts the main screen with the intent the login returned and opens the
     * me tab.
     */
    private MainActivity meTab() {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        click(main, R.id.tv_me);
        return main;
    }

    /** The row of the selector list that shows the name. */
    private static int position(ListView rows, String name) {
        // Reads the adapter as it stands, without waiting, so the selector's list must already be
        // loaded.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(((SelectorObject) rows.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        // Fails the test when no row shows the name.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void personalSettingsChooseWarehouseAndSave() throws Exception {
        MainActivity main = meTab();
        assertEquals("示例商贸有限公司", text(main, R.id.txt_enterprise_name));
        assertEquals("李业务", text(main, R.id.txt_my_name));
        click(main, R.id.tr_personal_setting);
        PersonalSettingActivity settings = follow(main, PersonalSettingActivity.class);
        // Lets the settings screen finish loading before its rows are tapped.
        settle();

        // The car-sales warehouse is chosen in the common selector.
        click(settings, R.id.tr_car_sales_warehouse);
        // The selector is started by hand from the intent the settings screen asked for.
        Intent choose = shadowOf(settings).getNextStartedActivity();
        CommonSelectorActivity selector = start(CommonSelectorActivity.class, choose);
        ListView rows = ((PullToRefreshSwipeMenuListView) selector.findViewById(R.id.lv_common_select)).getRefreshableView();
        rows.performItemClick(null, position(rows, "总仓"), 0);
        // The selector's result is handed back directly, since the two screens were started apart.
        shadowOf(settings).receiveResult(choose, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertEquals("总仓", text(settings, R.id.txt_car_sales_warehouse));

        // Fewer than 5 goods held in a draft order is refused.
        type(settings, R.id.et_temporary_commodity, "3");
        // The refusal comes as a toast that states the minimum.
        click(settings, R.id.iv_save);
        assertEquals("订单暂存商品数量不能少于5个!", toast());

        type(settings, R.id.et_temporary_commodity, "10");
        click(settings, R.id.iv_save);
        // Ten is accepted, and the screen closes once the save is done.
        waitUntil(settings::isFinishing);
        assertEquals(app.getString(R.string.save_success), toast());

        // Clearing the local data and syncing again brings the setting back from the server.
        click(main, R.id.layout_clear_data);
        // The positive button confirms the clearing, which is followed by a sync.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> app.getString(R.string.clear_success).equals(toast()));
        EnterpriseUserSetting saved = DaoUtils.getInstance(app, EnterpriseUserSettingDao.class)
                .find(EnterpriseUserSetting.Code.truckSaleWarehouse);
        // After the clearing, this value could only have come back from the server, which shows
        // the earlier save reached it.
        assertEquals("总仓", saved.getValue());
    }

    @Test
    public void feedbackReachesServer() throws Exception {
        MainActivity main = meTab();
        click(main, R.id.layout_setting);
        SettingActivity setting = follow(main, SettingActivity.class);
        click(setting, R.id.tr_about_me);
        AboutMeActivity about = follow(setting, AboutMeActivity.class);
        click(about, R.id.layout_user_feedback);
        UserFeedbackActivity feedback = follow(about, UserFeedbackActivity.class);

        click(feedback, R.id.btn_submit);
        // Empty feedback is refused before anything is submitted.
        assertEquals(app.getString(R.string.feedback_content_not_null), toast());

        type(feedback, R.id.et_feedback_content, "开单时希望能按品牌筛选商品");
        type(feedback, R.id.et_contact_phone, "13800000002");
        click(feedback, R.id.btn_submit);
        waitUntil(feedback::isFinishing);
        assertEquals(app.getString(R.string.submit_success), toast());
        // Reads the same path back with GET; the answer must hold both the text and the phone
        // number typed above.
        String stored = HttpUtils.sendSyncReturnMessage(app, HttpRequest.HttpMethod.GET,
                "https://app-server.example:443/app/feedback/submit_feedback", "application/vnd.ykx.feedback-v1+json").getContent();
        assertTrue(stored, stored.contains("开单时希望能按品牌筛选商品") && stored.contains("13800000002"));
    }
}
