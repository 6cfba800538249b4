package ue.ykx.other2;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ue.core.common.db.SQLiteOpenHelper;
import ue.ykx.MainActivity;
import ue.ykx.R;

public class OtherMenuTest extends Other2TestBase {

    /** 更多 offers a car salesman these jobs (no permission of his role hides one) and never 客户核查. */
    @Test
    public void salesmanMenuShowsJobsAndHidesCustomerCheck() {
        MainActivity main = openMore(SALESMAN);
        int[] shown = {R.id.layout_sale_commission, R.id.layout_order_goods_list, R.id.layout_borrowing,
                R.id.layout_staff_pay, R.id.layout_free_clock, R.id.layout_car_require_goods};
        for (int id : shown) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, main.findViewById(R.id.layout_customer_check).getVisibility());
    }

    /**
     * A permission that the salesman's role gets later (我 → 同步数据) hides its entry on 更多 and
     * leaves 借、还管理, which it does not name, in place.
     */
    @Test
    public void syncedPermissionHidesOnlyItsEntry() {
        MainActivity main = openMore(SALESMAN);
        ContentValues row = syncedRow("rp000000000000000000000000000001");
        row.put("role", "salesman");
        row.put("sys_app_permission", "sa000000000000000000000000000001");
        row.put("code", "goods");
        SQLiteOpenHelper.getDb().insert("bas_role_sys_app_permission", null, row);
        ShadowToast.reset();
        click(main, R.id.tv_me);
        click(main, R.id.layout_sync_data);
        waitUntil(() -> app.getString(R.string.sync_success).equals(toast()));
        click(main, R.id.tv_other);
        assertEquals(View.GONE, main.findViewById(R.id.layout_goods).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_borrowing).getVisibility());
    }
}
