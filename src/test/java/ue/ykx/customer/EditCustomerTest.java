/*
 * Covers creating, editing and deleting a customer through the edit form, checking each result
 * three ways: the form's toast, the app's local customer table read through its DAO, and the
 * server's copy read back through a sync pull or the REST endpoint. addForm and editForm reach the
 * form as a user would, from the customer tab's add button or the details screen's update button,
 * after storing the setting that lets salesmen change customers. save fills the three basic fields
 * and waits for the form to finish. Other tests cover setting-driven required fields, the first
 * customer of a newly registered enterprise, and a store photo taken with a simulated camera.
 */
package ue.ykx.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.CustomerVo;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.util.DaoUtils;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.shell.RegisterJobTest;
import ue.ykx.shell2.MeBossTest;

/** Job 3: add, edit and delete a customer, with the form's checks. */
public class EditCustomerTest extends CustomerTestBase {

    /**
     * Id of the first seeded customer, the one the edit, delete and photo tests work on.
     */
    private static final String C1 = "c0000000000000000000000000000001";

    private CustomerVo local(String id) throws Exception {
        // Reads the customer straight from the local database, bypassing the screens, so a test
        // sees what the form stored.
        return DaoUtils.getInstance(app, CustomerDao.class).find(id);
    }

    private EditCustomerActivity addForm() throws Exception {
        Intent next = logIn(SALESMAN);
        // Stored after login and before the main screen starts; the add form below is reached only
        // once the tab shows its add button.
        setting("allowSalesmanToCudCustomer", "true");
        return addForm(start(MainActivity.class, next));
    }

    /** The add form as the customer tab's add button opens it, with its defaults loaded. */
    private EditCustomerActivity addForm(MainActivity main) throws Exception {
        click(main, R.id.tv_customer);
        // The add button is not visible at once, so the test waits for it before clicking.
        waitUntil(() -> shown(main.findViewById(R.id.iv_add)));
        click(main, R.id.iv_add);
        EditCustomerActivity form = open(main, EditCustomerActivity.class);
        // Both defaults load in the background; waiting for them keeps the test from saving a
        // half-filled form.
        waitUntil(() -> text(form, R.id.txt_customer_category).equals("便利店")
                && text(form, R.id.txt_delivery_warehouse).equals("总仓"));
        return form;
    }

    @Test
    public void salesmanAddsCustomer() throws Exception {
        EditCustomerActivity form = addForm();

        // Saving with an empty name must stop at the first check, the required name.
        click(form, R.id.iv_save);
        assertEquals(form.getString(R.string.customer_name_not_null), toast());

        save(form, "新华便利店", "王五", "13912345678");

        // A successful add asks for the new customer's details screen and carries its generated
        // id, which every lookup below uses.
        Intent details = asked(form);
        assertEquals(CustomerDetailsActivity.class.getName(), details.getComponent().getClassName());
        String id = details.getStringExtra("id");
        assertEquals("新华便利店", local(id).getName());
        assertEquals("王五", local(id).getContactPerson());
        // No imported-goods scale was chosen, so none is stored.
        assertEquals(Customer.ImportedGoodsScale.nullValue, local(id).getImportedGoodsScale());
        // serverRow pulls the whole table from version 0 and scans it for the id, so these checks
        // see the pushed row under its column-style field names.
        assertEquals("新华便利店", serverRow("bas_customer", id).getString("name"));
        assertEquals("便利店", serverRow("bas_customer", id).getString("category_name"));
        // One store: the customer the sync pushed is the one the REST collection answers.
        assertEquals("新华便利店", com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.parseObject(
                request("GET", "/app/customer/" + id, null, null)).getString("content")).getString("name"));
    }

    /**
     * In a new enterprise the salesman's first customer leaves 同步数据 and his next login working:
     * its row keeps the version the push answered, so the sync does not take the table for new.
     */
    @Test
    public void newEnterprisesFirstCustomerKeepsTheSyncWorking() throws Exception {
        // Registers a fresh enterprise whose boss then invites a salesman; that salesman's first
        // add is the case under test.
        RegisterJobTest.newEnterprise("13900000009");
        MainBossActivity boss = start(MainBossActivity.class, logIn("13900000009"));
        click(boss, R.id.tv_me);
        MeBossTest.inviteSalesman(boss, "冯业务", "13966662222");
        // Logging in as the invited salesman makes the add below run under his account.
        MainActivity main = start(MainActivity.class, logIn("13966662222"));
        EditCustomerActivity form = addForm(main);
        save(form, "星河便民店", "冯店主", "13900001234");

        click(main, R.id.tv_me);
        click(main, R.id.layout_sync_data);
        // The manual sync from the me tab must report success after the push.
        waitUntil(() -> app.getString(R.string.sync_success).equals(toast()));
        // A second login must still land on the main screen.
        assertEquals(MainActivity.class.getName(), logIn("13966662222").getComponent().getClassName());
    }

    @Test
    public void requiredFieldsFromTheSettingAreChecked() throws Exception {
        logIn(SALESMAN);
        // The setting names field labels separated by full-width commas, here contact person,
        // mobile and social credit code; each named field becomes required.
        setting("customerRequiredField", "联系人，手机，社会信用代码");
        EditCustomerActivity form = start(EditCustomerActivity.class,
                new Intent(app, EditCustomerActivity.class).putExtra("type", 37));
        waitUntil(() -> text(form, R.id.txt_customer_category).equals("便利店"));
        // The required mark beside the contact person shows because the setting named that field.
        assertTrue(shown(form.findViewById(R.id.tv_contact_person_tag)));

        type(form, R.id.et_customer_name, "新华便利店");
        click(form, R.id.iv_save);
        // With a name but no contact, the contact check is the one reported.
        assertEquals(form.getString(R.string.contact_person_not_null), toast());

        type(form, R.id.et_contact_person, "王五");
        // Five digits are filled in but fail the mobile format check.
        type(form, R.id.et_mobile, "12345");
        click(form, R.id.iv_save);
        assertEquals(form.getString(R.string.mobile_fail), toast());

        type(form, R.id.et_mobile, "13912345678");
        click(form, R.id.iv_save);
        // With contact and a valid mobile, the credit code, last of the listed fields, is the one
        // reported.
        assertEquals(form.getString(R.string.business_license_number_not_null), toast());
    }

    /** Fills the new customer's name, contact and mobile and saves it (添加成功). */
    private static void save(EditCustomerActivity form, String name, String contact, String mobile) {
        type(form, R.id.et_customer_name, name);
        type(form, R.id.et_contact_person, contact);
        type(form, R.id.et_mobile, mobile);
        click(form, R.id.iv_save);
        // The form finishes only after the add succeeds, so the toast read next is the success
        // message.
        waitUntil(form::isFinishing);
        assertEquals(form.getString(R.string.add_success), toast());
    }

    /** The edit form of customer 1 as its details screen opens it. */
    private EditCustomerActivity editForm() throws Exception {
        logIn(SALESMAN);
        setting("allowSalesmanToCudCustomer", "true");
        CustomerDetailsActivity details = start(CustomerDetailsActivity.class,
                new Intent(app, CustomerDetailsActivity.class).putExtra("id", C1));
        waitUntil(() -> text(details, R.id.txt_customer_name).equals("好又多便利店")
                && shown(details.findViewById(R.id.iv_update)));
        click(details, R.id.iv_update);
        EditCustomerActivity form = open(details, EditCustomerActivity.class);
        // The form loads the customer in the background; its name field filling marks the end of
        // that load.
        waitUntil(() -> text(form, R.id.et_customer_name).equals("好又多便利店"));
        return form;
    }

    @Test
    public void salesmanEditsCustomer() throws Exception {
        EditCustomerActivity form = editForm();
        assertEquals("陈店长", text(form, R.id.et_contact_person));

        type(form, R.id.et_contact_person, "张店长");
        click(form, R.id.iv_save);
        waitUntil(form::isFinishing);
        assertEquals(form.getString(R.string.update_success), toast());
        // The change is checked locally and then in the server's table, showing the edit was
        // pushed.
        assertEquals("张店长", local(C1).getContactPerson());
        assertEquals("张店长", serverRow("bas_customer", C1).getString("contact_person"));
    }

    @Test
    public void salesmanDeletesOwnCustomer() throws Exception {
        EditCustomerActivity form = editForm();
        // The delete button does not show at once; the test waits for it.
        waitUntil(() -> shown(form.findViewById(R.id.btn_delete_customer)));

        click(form, R.id.btn_delete_customer);
        waitUntil(form::isFinishing);
        // The delete shows in four places: the form's result code, the customer gone from the
        // local table, the REST endpoint answering an empty array, and the sync row flagged.
        assertEquals(4, shadowOf(form).getResultCode());
        assertNull(local(C1));
        assertEquals("[]", com.alibaba.fastjson.JSON.parseObject(request("GET", "/app/customer/" + C1, null, null))
                .getString("content"));
        // The sync table still holds the row, with its deleted flag set to 1.
        assertEquals(1, serverRow("bas_customer", C1).getIntValue("is_deleted"));
    }

    /**
     * The store photo taken on the edit form is pushed with the customer; a tap on the details
     * screen's photo shows it (not 暂无图片), served back as the bytes the app sent.
     */
    @Test
    public void savedCustomerPhotoShowsOnDetails() throws Exception {
        EditCustomerActivity form = editForm();
        // Granting the camera permission first lets the form go straight to the camera intent.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        click(form, R.id.iv_icon);
        ListView ways = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
        // Item 0 of the photo-source dialog is clicked, and the camera intent it leads to is
        // awaited next.
        ways.performItemClick(null, 0, 0);
        Intent camera = waitAsked(form);
        // photograph writes a small JPEG to the file the camera intent names and delivers an OK
        // result to the form.
        photograph(form, camera);
        click(form, R.id.iv_save);
        waitUntil(form::isFinishing);
        assertEquals(form.getString(R.string.update_success), toast());

        CustomerDetailsActivity details = start(CustomerDetailsActivity.class,
                new Intent(app, CustomerDetailsActivity.class).putExtra("id", C1));
        waitUntil(() -> text(details, R.id.txt_customer_name).equals("好又多便利店"));
        click(details, R.id.iv_icon);
        Intent shown = waitAsked(details);
        // A tap on the photo opens the image viewer with the photo's URL list.
        assertEquals(SelectGoodsImageActivity.class.getName(), shown.getComponent().getClassName());
        ArrayList<String> urls = shown.getStringArrayListExtra("goods_image_url");
        // Exactly one URL is expected, the photo just saved.
        assertEquals(1, urls.size());
        try (InputStream in = new URL(urls.get(0)).openStream()) {
            // The form keeps the photo as a new file beside the camera's.
            File photo = new File(CommonAttributes.IMAGE_DIRECTORY).listFiles((dir, name) -> name.endsWith(".jpg"))[0];
            // The bytes fetched from the server must match the local file byte for byte, so the
            // upload kept the image intact.
            assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), in.readAllBytes()));
        }
    }
}
