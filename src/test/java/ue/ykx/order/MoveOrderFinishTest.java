/*
 * Starts the move-order finish screen with a MoveVo holding totals, a date and one MoveDtl, plus
 * inside_type 1. It checks the shown pieces, money and date, then types a remark and confirms. The
 * result is checked for the remark, the type and the lines.
 */
package ue.ykx.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ue.core.biz.entity.MoveDtl;
import ue.core.biz.vo.MoveVo;
import ue.ykx.R;

public class MoveOrderFinishTest extends OrderTestBase {

    /** The move screen's finish (request 111): the totals show, confirm hands back the move with its remark. */
    @Test
    public void salesmanConfirmsMoveOrder() throws Exception {
        logIn(SALESMAN);
        MoveVo move = new MoveVo();
        move.setTotalLuQty(new BigDecimal(5));
        move.setTotalQty(new BigDecimal(3));
        move.setTotalMoney(new BigDecimal("222.6"));
        move.setOperatorName("李业务");
        // Calendar months count from zero; JUNE gives the 2026-06-01 shown below.
        move.setMoveDate(new GregorianCalendar(2026, Calendar.JUNE, 1).getTime());
        MoveDtl dtl = new MoveDtl();
        dtl.setGoods("g0000000000000000000000000000001");
        dtl.setMoveQty(new BigDecimal(5));
        List<MoveDtl> dtls = new ArrayList<>();
        dtls.add(dtl);
        // The lines are passed as an ArrayList, which is Serializable, so they fit in an intent
        // extra.
        EditMoveOrderFinishActivity finish = start(EditMoveOrderFinishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditMoveOrderFinishActivity.class)
                        .putExtra("move", move).putExtra("move_dtls", new ArrayList<>(dtls)).putExtra("inside_type", 1));

        // The pieces shown are the large-unit total of 5, not the small-unit total of 3.
        assertEquals("5", text(finish, R.id.txt_block_pieces));
        // 222.6 is shown with two decimals and 元.
        assertEquals("222.60元", text(finish, R.id.txt_money));
        assertEquals("2026-06-01", text(finish, R.id.txt_order_date));
        type(finish, R.id.et_remarks, "补货");
        click(finish, R.id.tv_all);

        Intent result = shadowOf(finish).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(finish).getResultCode());
        assertEquals("补货", ((MoveVo) result.getSerializableExtra("move")).getRemark());
        // inside_type 1 comes back as "type"; the default 0 would show it missing.
        assertEquals(1, result.getIntExtra("type", 0));
        assertEquals(1, ((List<?>) result.getSerializableExtra("move_dtls")).size());
    }
}
