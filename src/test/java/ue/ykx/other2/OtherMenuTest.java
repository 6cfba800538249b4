package ue.ykx.other2;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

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
}
