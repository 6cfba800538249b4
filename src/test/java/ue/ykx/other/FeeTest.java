/*
 * Robolectric tests of the fee screens, for the salesman's customer fees and inside fees and for
 * the boss's approval. Each test opens its screen through the shared screen helpers, first tries a
 * save that the app refuses with a toast, and then fills in the form. After each save, it goes
 * back and checks the list the user returns to. Customer fees start with one fee for 永辉超市, and a
 * new one must also reach the boss's approval tab. Another test checks that a fee screen left open
 * earlier does not take fees saved later.
 */
package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import org.junit.Test;

import ue.core.biz.vo.FeeVo;
import ue.core.biz.vo.InnerFeeVo;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.other.fee.EditFeeActivity;
import ue.ykx.other.fee.FeeDetailsActivity;
import ue.ykx.other.fee.FeeManageActivity;
import ue.ykx.other.fee.InsideFeeActivity;

public class FeeTest extends OtherScreens {

    @Test
    public void salesmanAppliesForFee() throws Exception {
        Activity fees = openFromOther(SALESMAN, R.id.layout_fee);
        assertTrue(fees instanceof FeeManageActivity);
        AbsListView list = rows(fees, R.id.lv_fee_manage, 1);
        // The seeded data holds one fee, for 永辉超市.
        assertEquals("永辉超市", ((FeeVo) data(list).getItem(0)).getCustomerName());

        click(fees, R.id.iv_add);
        Activity edit = next(fees);
        assertTrue(edit instanceof EditFeeActivity);
        settle();
        click(edit, R.id.iv_save);
        // Without a customer, the save stops at this toast, before the category or the money is
        // checked.
        assertEquals(edit.getString(R.string.customer_not_null), toast());

        click(edit, R.id.tr_customer_name);
        // The customer picker lists two customers, and the first is taken.
        tapRow(rows(edit, R.id.lv_select_customer, 2), 0);
        choose(edit, R.id.tr_fee_category, "促销费");
        type(edit, R.id.et_money, "88");
        click(edit, R.id.iv_save);
        waitUntil(edit::isFinishing);
        // A saved fee finishes the edit screen and opens that fee's details.
        Activity details = next(edit);
        assertTrue(details instanceof FeeDetailsActivity);
        waitUntil(() -> text(details, R.id.txt_fee_category).equals("促销费"));

        back(fees, edit);
        // Two rows, the seeded fee and the new one, show that the list reloaded on return.
        waitUntil(() -> data(list).getCount() == 2);

        // It waits on the boss's 审核 beside the data's three items.
        MainBossActivity boss = start(MainBossActivity.class, logIn(BOSS));
        click(boss, R.id.tv_approved);
        ListView approvals = ((PullToRefreshSwipeMenuListView) boss.findViewById(R.id.lv_eaa)).getRefreshableView();
        waitUntil(() -> approvals.getAdapter() != null && approvals.getAdapter().getCount() == 4);
        // Every one of the four items is checked, because the new fee's position in the list is
        // not fixed; its text ends with the category and the money at two decimals.
        boolean listed = false;
        for (int i = 0; i < 4; i++) {
            View item = approvals.getAdapter().getView(i, null, approvals);
            listed |= ((TextView) item.findViewById(R.id.txt_details)).getText().toString().endsWith("促销费 88.00元");
        }
        assertTrue(listed);
    }

    /** A fee screen the salesman has left takes none of the fees he applies for afterwards. */
    @Test
    public void leftFeeScreenTakesNoLaterFee() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        click(main, R.id.tv_other);
        click(main, R.id.layout_fee);
        AbsListView leftList = leftBehind(main, R.id.lv_fee_manage, 1);

        click(main, R.id.layout_fee);
        // A second tap opens a fresh fee screen, whose list is the one that should take the new
        // fee.
        Activity fees = next(main);
        AbsListView list = rows(fees, R.id.lv_fee_manage, 1);
        click(fees, R.id.iv_add);
        Activity edit = next(fees);
        settle();
        click(edit, R.id.tr_customer_name);
        tapRow(rows(edit, R.id.lv_select_customer, 2), 0);
        choose(edit, R.id.tr_fee_category, "促销费");
        type(edit, R.id.et_money, "88");
        click(edit, R.id.iv_save);
        waitUntil(() -> data(list).getCount() == 2);
        // The screen left behind still shows only its one seeded fee, while the new screen has
        // grown to two.
        assertEquals(1, data(leftList).getCount());
    }

    @Test
    public void bossApprovesFee() throws Exception {
        Activity fees = openFromBossMe(R.id.layout_fee_manage);
        tapRow(rows(fees, R.id.lv_fee_manage, 1), 0);
        Activity details = next(fees);
        waitUntil(() -> text(details, R.id.txt_customer_name).equals("永辉超市"));
        // A fee that is waiting for approval shows the boss the button bar holding 同意.
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_button).getVisibility());
        click(details, R.id.tv_consent);
        confirm();
        // Once the consent is confirmed, the details screen closes, and the completion toast
        // follows.
        waitUntil(details::isFinishing);
        assertEquals(details.getString(R.string.operation_complete), toast());
    }

    @Test
    public void salesmanAppliesForInsideFee() throws Exception {
        Activity fees = openFromOther(SALESMAN, R.id.layout_inside_fee);
        assertTrue(fees instanceof InsideFeeActivity);
        settle();
        click(fees, R.id.iv_add);
        Activity edit = next(fees);
        settle();
        click(edit, R.id.iv_save);
        // On the inside-fee form, a missing amount is refused first.
        assertEquals(edit.getString(R.string.money_not_null), toast());

        type(edit, R.id.et_fee_money, "60");
        choose(edit, R.id.tr_fee_category_name, "差旅费");
        click(edit, R.id.iv_save);
        waitUntil(edit::isFinishing);
        back(fees, edit);
        // After the return, the list holds exactly one inside fee, the one just saved.
        AbsListView list = rows(fees, R.id.lv_inside_fee_list, 1);
        assertEquals("差旅费", ((InnerFeeVo) data(list).getItem(0)).getInnerCategoryName());
    }
}
