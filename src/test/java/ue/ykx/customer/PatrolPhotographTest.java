/*
 * Drives the patrol-photo and customer-check screens under Robolectric and checks what the UI
 * shows and what lands in the local SQLite tables. The first test runs add, validate, photograph,
 * save, list and delete in order, and each step relies on the state the previous one left. The
 * second test seeds two inspection records through the DAO, then searches and deletes on the check
 * list. Child screens are started by hand from the Intent their parent asked for, and results go
 * back through receiveResult so the parent reloads.
 */
package ue.ykx.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;

import ue.core.bas.dao.InspectionImageDao;
import ue.core.bas.entity.InspectionImage;
import ue.core.bas.vo.InspectionImageDtlVo;
import ue.core.bas.vo.InspectionImageVo;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.DaoUtils;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.other.customercheck.CustomerCheckListActivity;
import ue.ykx.other.photograph.EditPatrolPhotographActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;

/** Job 7: patrol photos (take, save, list, delete); job 8: the customer check list. */
public class PatrolPhotographTest extends CustomerTestBase {

    /**
     * Runs a single-value query and returns column 0 of the first row. It suits count(1) queries,
     * which always return one row, and the try-with-resources closes the cursor even if reading it
     * throws.
     */
    private static int count(String sql) {
        try (Cursor cursor = SQLiteOpenHelper.getDb().rawQuery(sql, null)) {
            cursor.moveToNext();
            return cursor.getInt(0);
        }
    }

    @Test
    public void salesmanTakesAndSavesPatrolPhotos() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(SALESMAN));
        // Granted before the camera button is pressed, because that press must produce a camera
        // request that the test captures.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        click(main, R.id.tv_other);
        click(main, R.id.layout_patrol_photograph);
        PatrolPhotographActivity photos = open(main, PatrolPhotographActivity.class);
        ListView list = list(photos, R.id.lv_patrol_photograph);
        settle();
        assertTrue(rows(list).isEmpty());

        // Add: pick the customer, then the form lists the photo categories.
        click(photos, R.id.iv_add);
        ListView customers = list(photos, R.id.lv_select_customer);
        // Both seeded customers must load before filtering. The search text then narrows the
        // picker to a single row, which is tapped.
        waitUntil(() -> rows(customers).size() == 2);
        ((TextView) near(customers, R.id.et_find)).setText("好又多");
        waitUntil(() -> rows(customers).size() == 1);
        tapRow(customers, 0);
        // The parent asks for the edit form. The test starts the form itself from that exact
        // Intent so it can answer the same request later with receiveResult.
        Intent request = waitAsked(photos);
        assertEquals(EditPatrolPhotographActivity.class.getName(), request.getComponent().getClassName());
        EditPatrolPhotographActivity form = start(EditPatrolPhotographActivity.class, request);
        ListView categories = (ListView) form.findViewById(R.id.lv_edit_pp);
        // Three adapter rows are awaited. The first category's image grid is taken from adapter
        // position 1 below, not 0.
        waitUntil(() -> categories.getAdapter().getCount() == 3);
        assertEquals("好又多便利店", text(form, R.id.txt_customer));

        // Saving with no photo must be refused with the photo-required toast, and the form must
        // stay open.
        click(form, R.id.iv_save);
        assertEquals(form.getString(R.string.toast_photo_not_null), toast());

        // The first category's camera button takes a photo.
        GridView images = (GridView) categories.getAdapter().getView(1, null, categories).findViewById(R.id.gv_images);
        images.getAdapter().getView(0, null, images).findViewById(R.id.iv_photograph).performClick();
        Intent camera = asked(form);
        // Answers the captured camera Intent with an image, so the category holds one photo and
        // the next save passes validation.
        photograph(form, camera);

        click(form, R.id.iv_save);
        waitUntil(form::isFinishing);
        assertEquals(form.getString(R.string.save_success), toast());
        // Exactly one non-deleted detail row in the clicked category shows the photo was stored
        // under that category.
        assertEquals(1, count("select count(1) from bas_inspection_image_dtl where is_deleted = 0 and category_name = '门头照'"));

        // Feeding RESULT_OK back to the list is what triggers its reload. Without it, the new
        // record would not appear.
        shadowOf(photos).receiveResult(request, Activity.RESULT_OK, null);
        waitUntil(() -> rows(list).size() == 1);
        InspectionImageVo saved = (InspectionImageVo) rows(list).get(0);
        assertEquals("好又多便利店", saved.getCustomerName());
        assertEquals(Integer.valueOf(1), saved.getImageCount());

        // Delete from the row's menu, after confirming.
        tapMenu(list, 0, 1);
        confirmDialog();
        waitUntil(() -> rows(list).isEmpty());
        assertEquals(photos.getString(R.string.delete_success), toast());
        // Counting only is_deleted = 0 rows passes whether the header row is removed or merely
        // flagged.
        assertEquals(0, count("select count(1) from bas_inspection_image where is_deleted = 0"));
    }

    @Test
    public void customerCheckListSearchesAndDeletes() throws Exception {
        logIn(SALESMAN);
        // Seeds one inspection record per seeded customer, each with a single shelf photo. The
        // DAO's third save argument is passed as null.
        for (String customer : new String[] {"c0000000000000000000000000000001", "c0000000000000000000000000000002"}) {
            InspectionImage check = new InspectionImage();
            check.setCustomer(customer);
            check.setShooterName("李业务");
            InspectionImageDtlVo photo = new InspectionImageDtlVo();
            photo.setCategoryName("货架照");
            photo.setImageUrl("/sdcard/ykx/images/shelf.jpg");
            DaoUtils.getInstance(app, InspectionImageDao.class).save(check, Collections.singletonList(photo), null);
        }

        // The list has no entry on the other tab (hidden there), so it is opened directly.
        CustomerCheckListActivity checks = start(CustomerCheckListActivity.class);
        ListView list = list(checks, R.id.lv_customer_check);
        waitUntil(() -> rows(list).size() == 2);

        type(checks, R.id.et_find, "永辉");
        waitUntil(() -> rows(list).size() == 1);
        assertEquals("永辉超市", ((InspectionImageVo) rows(list).get(0)).getCustomerName());

        // Clearing the search must restore both rows. Their order is not fixed, so the row to
        // delete is found from the first row's name.
        type(checks, R.id.et_find, "");
        waitUntil(() -> rows(list).size() == 2);
        int yonghui = "永辉超市".equals(((InspectionImageVo) rows(list).get(0)).getCustomerName()) ? 0 : 1;
        // Here menu item 0 deletes, whereas the patrol-photo list uses item 1.
        tapMenu(list, yonghui, 0);
        confirmDialog();
        waitUntil(() -> rows(list).size() == 1);
        assertEquals(checks.getString(R.string.delete_success), toast());
        // The remaining row must belong to the other customer, which proves the tapped row was the
        // one deleted.
        assertEquals("好又多便利店", ((InspectionImageVo) rows(list).get(0)).getCustomerName());
    }
}
