/*
 * Checks the boss's notice and message screens against the server's data. Each flow taps a home
 * view, takes the intent that tap started from the shadow activity, and starts that screen with
 * it. It then waits for the pull-to-refresh list's inner ListView to fill and reads rows that
 * getView builds. open does the same for a notice row, which is started for a result. The last
 * test checks that the unread marker on the home shows only while the home tab is selected.
 */
package ue.ykx.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import org.junit.Test;

import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.home.HomeBossFragment;
import ue.ykx.message.MessageActivity;
import ue.ykx.message.MessageDetailsActivity;
import ue.ykx.message.MessagesActivity;

/**
 * Job 5: notices (enterprise and system) listed and read from the home's notice line; messages
 * listed from the home's message icon and marked read.
 */
public class MessagesJobTest extends ShellTestBase {

    @Test
    public void noticesAreListedAndRead() {
        logIn(BOSS);
        MainBossActivity boss = start(MainBossActivity.class);
        TextSwitcher ticker = boss.findViewById(R.id.home_textswitcher);
        // The notice line turns through the enterprise's latest notices.
        waitUntil(() -> ticker.hasOnClickListeners());
        // Either notice may be on show, since the line turns through them. withText looks for a
        // child holding exactly that text.
        assertTrue(withText(ticker, "端午放假安排 2024-06-08 六月十日放假一天，十一日照常送货。") != null
                || withText(ticker, "六月促销活动通知 2024-06-01 六月一日起矿泉水整箱九五折，请各业务员告知客户。") != null);
        ticker.performClick();
        // started returns the intent the tap launched, and the notice list is started from it.
        MessagesActivity notices = start(MessagesActivity.class, started(boss, MessagesActivity.class));
        ListView list = list(notices);
        // The enterprise tab lists two notices, with 端午放假安排 first.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("端午放假安排", text(list.getAdapter().getView(0, null, list), R.id.txt_title));

        MessageDetailsActivity details = open(notices, list, 0);
        waitUntil(() -> "端午放假安排".equals(text(details, R.id.txt_message_title)));
        assertEquals("六月十日放假一天，十一日照常送货。", text(details, R.id.txt_content));
        // An enterprise notice hides the type row. The system notice below shows it with its
        // label.
        assertEquals(View.GONE, details.findViewById(R.id.tr_message_details_type).getVisibility());

        // Switching to the system tab reloads the same list, so the wait is for its count to drop
        // to 1.
        click(notices, R.id.tr_system_announcement);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("[系统公告]", text(list.getAdapter().getView(0, null, list), R.id.txt_messages_type));
        MessageDetailsActivity system = open(notices, list, 0);
        waitUntil(() -> "系统维护公告".equals(text(system, R.id.txt_message_title)));
        assertEquals(View.VISIBLE, system.findViewById(R.id.tr_message_details_type).getVisibility());
        assertEquals("[系统公告]", text(system, R.id.txt_message_details_type));
    }

    @Test
    public void messagesAreListedAndMarkedRead() {
        logIn(BOSS);
        MainBossActivity boss = start(MainBossActivity.class);
        // The home's message icon shows that something is unread.
        waitUntil(() -> boss.findViewById(R.id.v_msg_prompt).getVisibility() == View.VISIBLE);
        // The home fragment is found by its class name, which is the tag it was added under.
        HomeBossFragment home = (HomeBossFragment) boss.getFragmentManager().findFragmentByTag(HomeBossFragment.class.getName());
        home.getView().findViewById(R.id.iv_msg).performClick();
        MessageActivity messages = start(MessageActivity.class, started(boss, MessageActivity.class));
        ListView list = list(messages);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        View unread = list.getAdapter().getView(0, null, list);
        assertEquals("订单待审核", text(unread, R.id.txt_name));
        assertEquals("通知", text(unread, R.id.txt_type));
        // v_states marks an unread message. A read one is INVISIBLE rather than GONE, so the row
        // keeps its layout.
        assertEquals(View.VISIBLE, unread.findViewById(R.id.v_states).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.v_states).getVisibility());

        // The tap marks the message read. The wait polls a freshly built row until the adapter's
        // data reflects that.
        list.performItemClick(unread, 0, 0);
        waitUntil(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.v_states).getVisibility() == View.INVISIBLE);

        // The server keeps it read: opened again, nothing is unread.
        ListView again = list(start(MessageActivity.class));
        waitUntil(() -> again.getAdapter().getCount() == 2);
        assertEquals(View.INVISIBLE, again.getAdapter().getView(0, null, again).findViewById(R.id.v_states).getVisibility());
    }

    @Test
    public void unreadPromptStaysOnTheHomeTab() {
        logIn(BOSS);
        MainBossActivity boss = start(MainBossActivity.class);
        waitUntil(() -> boss.findViewById(R.id.v_msg_prompt).getVisibility() == View.VISIBLE);
        // Back from today's orders, which asks for the unread messages again, the boss goes on to
        // the business tab before they are known.
        HomeBossFragment home = (HomeBossFragment) boss.getFragmentManager().findFragmentByTag(HomeBossFragment.class.getName());
        home.getView().findViewById(R.id.layout_today_sale).performClick();
        // A canceled result from the today-sale screen comes back to the boss activity. That
        // triggers the new unread request the comment above describes.
        shadowOf(boss).receiveResult(shadowOf(boss).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(boss, R.id.tv_business);
        // Lets the pending unread reply arrive while the business tab is selected.
        waitForTasks();
        // The reply must not show the marker on the business tab.
        assertEquals(View.GONE, boss.findViewById(R.id.v_msg_prompt).getVisibility());
        click(boss, R.id.tv_home);
        // Returning to the home tab shows the marker again, because messages are still unread.
        assertEquals(View.VISIBLE, boss.findViewById(R.id.v_msg_prompt).getVisibility());
    }

    private static ListView list(android.app.Activity screen) {
        // The id names the pull-to-refresh wrapper. Rows live in the ListView it wraps.
        return ((PullToRefreshSwipeMenuListView) screen.findViewById(R.id.lv_message)).getRefreshableView();
    }

    private static MessageDetailsActivity open(MessagesActivity notices, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The row click starts the details screen for a result, so its intent is taken from that
        // queue rather than from getNextStartedActivity.
        Intent next = shadowOf(notices).getNextStartedActivityForResult().intent;
        return start(MessageDetailsActivity.class, next);
    }
}
