/*
 * Walks the boss's screens reached from the me tab of MainBossActivity. Each test logs in as BOSS,
 * follows the screens that open and checks what lands in the local DAOs, the principal or the
 * toasts. A screen that hands back a result is started by hand from the intent its asker recorded,
 * and answer passes its result code and intent back through receiveResult. row waits until a
 * list's adapter holds an item with the given name, so the tests can tap rows of lists that are
 * filled later. inviteSalesman is public so other tests can reuse the whole invite and password
 * setup.
 */
package ue.ykx.shell2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.Function;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import ue.core.bas.dao.EnterpriseDao;
import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.dao.SettingDao;
import ue.core.bas.entity.Enterprise;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.common.constant.Urls;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.sys.entity.Area;
import ue.ykx.AppTestBase;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.me.EnterpriseSettingActivity;
import ue.ykx.me.SettingActivity;
import ue.ykx.me.accountfor.AccountForListActivity;
import ue.ykx.me.accountfor.CarSalesAccountForDetailsActivity;
import ue.ykx.me.editbusinessinfo.BusinessInfoActivity;
import ue.ykx.me.editbusinessinfo.SelectRegionActivity;
import ue.ykx.me.enterpriseuser.EditEnterpriseUserActivity;
import ue.ykx.me.enterpriseuser.EnterpriseUserManageActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.shell.RegisterJobTest;

/**
 * Job 6, the boss's "me" tab: the enterprise's business info and region, the enterprise users,
 * the hand-over accounts.
 */
public class MeBossTest extends AppTestBase {

    /**
     * Logs in as BOSS, starts the boss screen with the intent the login returned and switches to
     * the me tab.
     */
    private MainBossActivity meTab() {
        MainBossActivity main = start(MainBossActivity.class, logIn(BOSS));
        click(main, R.id.tv_me);
        return main;
    }

    /** Waits for the row whose item has the name, and gives its position. */
    private static <T> int row(ListView rows, Function<T, String> name, String wanted) {
        // A one-slot array, because the lambda can't assign a local; it stays -1 only if the wait
        // returns without a match.
        int[] found = {-1};
        waitUntil(() -> {
            // The adapter is checked on every pass because it may only be set once the screen's
            // data arrives.
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                @SuppressWarnings("unchecked")
                T item = (T) rows.getAdapter().getItem(i);
                // name maps each item to the name it shows, for example Area::getName for region
                // rows.
                if (wanted.equals(name.apply(item))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Answers the screen that asked with what the screen it started handed back. */
    private static void answer(Activity asker, Intent request, Activity answerer) {
        // Robolectric doesn't route a result between screens that were started apart, so the asker
        // is handed it directly.
        shadowOf(asker).receiveResult(request, shadowOf(answerer).getResultCode(), shadowOf(answerer).getResultIntent());
    }

    @Test
    public void businessInfoAndRegionAreSaved() throws Exception {
        MainBossActivity main = meTab();
        click(main, R.id.layout_business_info);
        BusinessInfoActivity info = follow(main, BusinessInfoActivity.class);
        waitUntil(() -> "示例商贸有限公司".equals(text(info, R.id.et_enterprise_name)));
        assertEquals("广东省广州市", text(info, R.id.txt_region));

        type(info, R.id.et_enterprise_name, "示例商贸集团");
        type(info, R.id.et_contact_person_mobile, "1380000");
        click(info, R.id.iv_save);
        // Seven digits, so the mobile check refuses the save and shows mobile_fail.
        assertEquals(app.getString(R.string.mobile_fail), toast());
        type(info, R.id.et_contact_person_mobile, "13800000001");

        // The region: province, city, district.
        click(info, R.id.tr_region);
        // The region picker is started by hand from the intent the info screen asked for.
        Intent pick = shadowOf(info).getNextStartedActivity();
        SelectRegionActivity region = start(SelectRegionActivity.class, pick);
        ListView areas = region.findViewById(R.id.lv_city);
        for (String name : new String[] {"广东省", "广州市", "天河区"}) {
            // Each click goes down one level, from province to city to district, and row waits for
            // the next level's list to fill.
            areas.performItemClick(null, row(areas, Area::getName, name), 0);
        }
        // Confirming sets the region screen's result, which answer then delivers to the info
        // screen.
        click(region, R.id.iv_finishs);
        answer(info, pick, region);
        assertEquals("广东省广州市天河区", text(info, R.id.txt_region));

        click(info, R.id.iv_save);
        waitUntil(info::isFinishing);
        Enterprise saved = DaoUtils.getInstance(app, EnterpriseDao.class).find(PrincipalUtils.getEnterpriseId(app));
        assertEquals("示例商贸集团", saved.getName());
        // The stored area is the district's code, and the stored name joins all three levels.
        assertEquals("440106", saved.getArea());
        assertEquals("广东省广州市天河区", saved.getAreaName());
        // The new name is written to the principal as well as to the enterprise record.
        assertEquals("示例商贸集团", PrincipalUtils.getEnterpriseName(app));
    }

    @Test
    public void usersAreInvitedAndResigned() throws Exception {
        MainBossActivity main = meTab();
        click(main, R.id.layout_salesman);
        EnterpriseUserManageActivity users = follow(main, EnterpriseUserManageActivity.class);
        // The pull-to-refresh wrapper holds the actual ListView, whose adapter and rows the test
        // reads.
        ListView rows = ((PullToRefreshSwipeMenuListView) users.findViewById(R.id.lv_salesman_manage)).getRefreshableView();
        // Waiting for a known name first means the list has loaded before the count is checked;
        // the count leaves out header and footer rows.
        row(rows, EnterpriseUserVo::getName, "李业务");
        // The staff of the boss's own enterprise: not the other enterprise's boss, not a customer's account.
        waitUntil(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 6);

        invite(users, "周业务", "13800000008");
        int invited = row(rows, EnterpriseUserVo::getName, "周业务");
        EnterpriseUserVo newcomer = (EnterpriseUserVo) rows.getAdapter().getItem(invited);
        // A fresh invite is stored in the invited state, with the role chosen inside invite.
        assertEquals(EnterpriseUser.Status.invited, newcomer.getStatus());
        assertEquals(EnterpriseUser.Role.salesman, newcomer.getRole());

        // Resign the salesman from his row's menu.
        ViewGroup li = (ViewGroup) rows.getAdapter().getView(row(rows, EnterpriseUserVo::getName, "李业务"), null, rows);
        // getView builds the row afresh, and menuItem looks for the remove title among the row's
        // direct children.
        menuItem(li, app.getString(R.string.remove)).performClick();
        // The neutral button of the confirm dialog carries out the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitUntil(() -> app.getString(R.string.remove_success).equals(toast()));
        // The local record under that id must now read resigned.
        EnterpriseUserVo resigned = DaoUtils.getInstance(app, EnterpriseUserDao.class).find("u0000000000000000000000000000002");
        assertEquals(EnterpriseUser.Status.resigned, resigned.getStatus());
    }

    /**
     * A user without customers gets both through 全选, looks at the removal picker and leaves it,
     * then opens the adding picker again and keeps them: two customers, once each.
     */
    @Test
    public void customersPickedAgainAreKept() throws Exception {
        MainBossActivity main = meTab();
        click(main, R.id.layout_salesman);
        EnterpriseUserManageActivity users = follow(main, EnterpriseUserManageActivity.class);
        ListView rows = list(users, R.id.lv_salesman_manage);
        rows.performItemClick(null, row(rows, EnterpriseUserVo::getName, "孙仓管"), 0);
        EditEnterpriseUserActivity edit = follow(users, EditEnterpriseUserActivity.class);
        waitUntil(() -> "13800000017".equals(text(edit, R.id.et_mobile)));
        // Lets the edit screen's background work finish before the grid is tapped.
        waitForTasks();
        GridView grid = edit.findViewById(R.id.myGrid);
        // The plus, the minus (left by its back key), the plus again.
        for (int tap : new int[] {0, 3, 2}) {
            // settle after each tap lets the picker show before it is searched.
            grid.performItemClick(null, tap, 0);
            settle();
            ListView picker = list(edit, R.id.lv_salesman_manage_customer);
            waitUntil(() -> picker.getAdapter() != null && picker.getAdapter().getCount() >= 2);
            View part = picker;
            // Climbs up from the list until an ancestor holds the check-all row, because the
            // picker's buttons sit beside the list, not inside it.
            while (part.findViewById(R.id.tr_check_all) == null) {
                part = (View) part.getParent();
            }
            // Only the first pass ticks every customer. The last pass confirms without ticking, so
            // the final count shows whether the earlier picks were kept.
            if (tap == 0) {
                part.findViewById(R.id.tr_check_all).performClick();
            }
            // The pass with tap 3 leaves through the back key; the other passes confirm with
            // txt_invite.
            part.findViewById(tap == 3 ? R.id.iv_back : R.id.txt_invite).performClick();
            settle();
        }
        // A count of two, not four, shows the second confirm kept each customer once.
        assertEquals(" (2)", text(edit, R.id.txt_customer_number));
    }

    /** The salesman invited, his password set on the reset page, logs in to the salesman's screen under his enterprise's name. */
    @Test
    public void invitedSalesmanLogsInToHisScreen() throws Exception {
        inviteSalesman(meTab(), "吴小业", "13966662222");
        // logIn with the new mobile returns the intent for the screen it leads to, which must be
        // the salesman's main screen.
        Intent next = logIn("13966662222");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity salesman = start(MainActivity.class, next);
        click(salesman, R.id.tv_me);
        assertEquals("示例商贸有限公司", text(salesman, R.id.txt_enterprise_name));
    }

    /** From the boss's "me" tab, invites the salesman through 员工管理; he sets his password on the reset page. */
    public static void inviteSalesman(MainBossActivity main, String name, String mobile) throws Exception {
        click(main, R.id.layout_salesman);
        invite(follow(main, EnterpriseUserManageActivity.class), name, mobile);
        assertEquals(main.getString(R.string.invite_success), toast());
        // Sets the invited user's password through the server's reset URL, and the answer is
        // handed to RegisterJobTest.movesTo.
        RegisterJobTest.movesTo(RegisterJobTest.send(Urls.PASSWORD_RESET_URL,
                "mobile=" + mobile + "&password=" + PASSWORD + "&confirmPassword=" + PASSWORD));
    }

    /**
     * Invites the user as 业务员 from 员工管理 (without a mobile number nobody is invited) and
     * hands the invite screen's result back.
     */
    private static void invite(EnterpriseUserManageActivity users, String name, String mobile) throws Exception {
        click(users, R.id.iv_add);
        Intent inviteIntent = shadowOf(users).getNextStartedActivity();
        EditEnterpriseUserActivity invite = start(EditEnterpriseUserActivity.class, inviteIntent);
        type(invite, R.id.et_name, name);
        click(invite, R.id.txt_invite);
        // Confirming with only a name is refused, and the mobile_not_null toast is shown.
        assertEquals(users.getString(R.string.mobile_not_null), toast());
        type(invite, R.id.et_mobile, mobile);
        click(invite, R.id.tr_role);
        Intent pick = shadowOf(invite).getNextStartedActivity();
        // The role selector is started by hand from the intent the invite screen asked for.
        CommonSelectorActivity roles = start(CommonSelectorActivity.class, pick);
        ListView roleRows = ((PullToRefreshSwipeMenuListView) roles.findViewById(R.id.lv_common_select)).getRefreshableView();
        // Picks the row named by R.string.salesman; row waits for the selector's list to load.
        roleRows.performItemClick(null, row(roleRows, SelectorObject::getName, users.getString(R.string.salesman)), 0);
        answer(invite, pick, roles);
        click(invite, R.id.txt_invite);
        waitUntil(invite::isFinishing);
        // Hands the finished invite screen's result back to the user list.
        answer(users, inviteIntent, invite);
    }

    @Test
    public void pendingHandOverIsOpenedAndCancelled() throws Exception {
        MainBossActivity main = meTab();
        click(main, R.id.layout_account_for);
        AccountForListActivity accounts = follow(main, AccountForListActivity.class);
        ListView rows = ((PullToRefreshSwipeMenuListView) accounts.findViewById(R.id.lv_account_for_list)).getRefreshableView();
        // getView builds the pending row once, and the buttons clicked below belong to this same
        // view.
        View pending = rows.getAdapter().getView(row(rows, HandOverAccounts::getSalesmanName, "赵配送"), null, rows);
        assertEquals("96.00", ((TextView) pending.findViewById(R.id.txt_last_time_account_for_money)).getText().toString());
        // A row with a pending hand-over offers confirm as its action.
        assertEquals(app.getString(R.string.confirm), ((TextView) pending.findViewById(R.id.tv_account_for)).getText().toString());

        // Its details: the period's truck-sale report has his receipt of 96.00 (the data's) to
        // hand over, so the existing hand-over is confirmed directly, without choosing accounts.
        pending.findViewById(R.id.tv_account_for).performClick();
        Intent open = shadowOf(accounts).getNextStartedActivity();
        // The row opens the details screen with the hand-over's id and the salesman's id as
        // extras.
        assertEquals("h0000000000000000000000000000001", open.getStringExtra("id"));
        assertEquals("u0000000000000000000000000000009", open.getStringExtra("saleman_id"));
        CarSalesAccountForDetailsActivity details = start(CarSalesAccountForDetailsActivity.class, open);
        waitUntil(() -> "96.00".equals(text(details, R.id.txt_today_rec_money)));
        click(details, R.id.tv_confirm);
        waitUntil(details::isFinishing);
        assertEquals(app.getString(R.string.hand_over_accounts_success), toast());

        // The same row view is used again to cancel, through the positive button of the confirm
        // dialog.
        pending.findViewById(R.id.tv_cancel_account_for).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> app.getString(R.string.cancel_success).equals(toast()));
    }

    @Test
    public void savingBusinessInfoKeepsTheRegionNotChosenAgain() throws Exception {
        MainBossActivity main = meTab();
        click(main, R.id.layout_business_info);
        BusinessInfoActivity info = follow(main, BusinessInfoActivity.class);
        waitUntil(() -> "示例商贸有限公司".equals(text(info, R.id.et_enterprise_name)));
        type(info, R.id.et_address, "天河路2号");
        click(info, R.id.iv_save);
        waitUntil(info::isFinishing);
        Enterprise saved = DaoUtils.getInstance(app, EnterpriseDao.class).find(PrincipalUtils.getEnterpriseId(app));
        assertEquals("天河路2号", saved.getAddress());
        // The area and area name stay as they were loaded, because no region was picked this time.
        assertEquals("440100", saved.getArea());
        assertEquals("广东省广州市", saved.getAreaName());
    }

    /** 企业设置 saves the print line count as typed, though the field still has the focus. */
    @Test
    public void enterpriseSettingSavesTheTypedLineCount() throws Exception {
        MainBossActivity main = meTab();
        click(main, R.id.layout_setting);
        SettingActivity setting = follow(main, SettingActivity.class);
        click(setting, R.id.tr_enterprise_setting);
        EnterpriseSettingActivity enterprise = follow(setting, EnterpriseSettingActivity.class);
        // Waits until the stored value is shown before overwriting it.
        waitUntil(() -> "1".equals(text(enterprise, R.id.et_print_line_number)));
        type(enterprise, R.id.et_print_line_number, "3");
        // Saving straight after typing, with no change of focus, must still store the typed 3.
        click(enterprise, R.id.iv_save);
        waitUntil(enterprise::isFinishing);
        assertEquals("3", DaoUtils.getInstance(app, SettingDao.class).find(Setting.Code.printNum).getValue());
    }

    /**
     * Searches only the row's direct children, and fails the test if none of them shows the title.
     */
    private static View menuItem(ViewGroup row, String title) {
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof TextView && title.equals(((TextView) row.getChildAt(i)).getText().toString())) {
                return row.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not in the row's menu");
    }
}
