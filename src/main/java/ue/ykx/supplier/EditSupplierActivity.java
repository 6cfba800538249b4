/*
 * Android screen that creates or edits one supplier record: the "type" intent extra picks create
 * mode (1) or edit mode (2), and edit mode receives the existing SupplierVo as the "serializable"
 * extra. onCreate runs initData before initView, so every view setup step can read editType and a
 * non-null supplier. Tapping save checks the form, copies the field values into supplier, and runs
 * a save or update task whose shared callback returns the supplier, sends a broadcast and closes
 * the screen. The purchaser is picked from a dialog of enterprise users that is loaded on the
 * first tap and cached for later taps. In edit mode a delete button is also shown.
 */
package ue.ykx.supplier;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.DeleteSupplierAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserListAsyncTask;
import ue.core.bas.asynctask.SaveSupplierAsyncTask;
import ue.core.bas.asynctask.UpdateSupplierAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserListAsyncTaskResult;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.SupplierVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.ValidationUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ToastUtils;

/**
 * 修改供应商界面
 */
public class EditSupplierActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 1 means create and 2 means update; it is -1 when the intent has no "type" extra.
     */
    private int editType;
    /**
     * Never null after initData; the purchaser dialog and the save click both change this same
     * object before it is sent.
     */
    private SupplierVo supplier;
    private EditText nameEdit;
    private EditText codeEdit;
    private EditText mobileEdit;
    private EditText phoneEdit;
    private EditText emailEdit;
    private EditText addressEdit;
    private EditText remarksEdit;
    private EditText contactPersonEdit;
    private TextView purchaserText;
    /**
     * Kept in the same order as enterpriseUsers, so one index picks both a display name and its
     * user.
     */
    private List<String> purchaserNames;
    /**
     * -1 means nothing is preselected in the purchaser dialog.
     */
    private int selectedPurchaserIndex = -1;
    private List<EnterpriseUserVo> enterpriseUsers;

    /**
     * 保存供应商
     */
    private void save() {
        // Only types 1 and 2 are handled, so for any other editType no task starts and no loading
        // dialog appears.
        switch (editType) {
            case 1:
                SaveSupplierAsyncTask saveSupplierAsyncTask = new SaveSupplierAsyncTask(EditSupplierActivity.this, supplier);
                saveSupplierAsyncTask.setAsyncTaskCallback(saveCallback);
                saveSupplierAsyncTask.execute();
                // The loading dialog shown here is closed by saveCallback once the task reports
                // back.
                showLoading(R.string.common_save_loading);
                break;
            case 2:
                UpdateSupplierAsyncTask updateSupplierAsyncTask = new UpdateSupplierAsyncTask(EditSupplierActivity.this, supplier);
                updateSupplierAsyncTask.setAsyncTaskCallback(saveCallback);
                updateSupplierAsyncTask.execute();
                showLoading(R.string.common_save_loading);
                break;
        }
    }

    /**
     * Shared by the save and update tasks; it uses editType to choose which broadcast to send.
     */
    private AsyncTaskCallback saveCallback = new AsyncTaskCallback() {
        @Override
        public void action(AsyncTaskResult result) {
            switch (result.getStatus()) {
                case AsyncTaskResult.SUCCESS:
                    Intent intent = new Intent();
                    // Returns the same supplier object that was just filled from the form, so the
                    // caller gets the saved values.
                    intent.putExtra("serializable", supplier);
                    setResult(RESULT_OK, intent);
                    // Create mode announces an added supplier; every other type announces an
                    // update.
                    if (editType == 1) {
                        BroadcastManager.sendBroadcast("ue.ykx.broadcast.add.supplier", supplier);
                    } else {
                        BroadcastManager.sendBroadcast("ue.ykx.broadcast.update.supplier", supplier);
                    }
                    finish();
                    break;
                // A duplicate value is reported with the code_already_exists text and the screen
                // stays open so the user can correct it.
                case AsyncTaskResult.ERROR_ALREADY_EXISTS:
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditSupplierActivity.this, result, R.string.code_already_exists));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(EditSupplierActivity.this, result, 5);
                    break;

            }
            // Runs for every status, so the loading dialog closes on failures as well as on
            // success.
            dismissLoading();
        }
    };

    /**
     * 删除供应商
     */
    private void delete() {
        showLoading(R.string.in_process_of_delete);
        // Deletes by the supplier's id, and the delete button is made visible only in edit mode,
        // where the supplier came from the intent.
        DeleteSupplierAsyncTask deleteSupplierAsyncTask = new DeleteSupplierAsyncTask(this, supplier.getId());
        deleteSupplierAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditSupplierActivity.this, result, R.string.delete_success));
                            // Result code 4 is separate from RESULT_OK, so the calling screen can
                            // tell a deletion apart from a save.
                            setResult(4);
                            finish();
                            break;
                        // A supplier still referenced by other data gets a longer toast explaining
                        // why it was not deleted.
                        case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditSupplierActivity.this, result, R.string.db_error_delete_supplier_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(EditSupplierActivity.this, result, 4);
                            break;

                    }
                } else {
                    // A null result has no status to check, so a generic delete error text is
                    // shown.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditSupplierActivity.this, result, R.string.delete_error));
                }
                dismissLoading();
            }
        });
        deleteSupplierAsyncTask.execute();
    }

    private void initClick() {
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.btn_delete, this);
    }

    private void initData() {
        // Defaults to -1 when the extra is missing.
        editType = getIntent().getIntExtra("type", -1);
        // Only edit mode reads an existing supplier; create mode always starts from an empty one.
        if (editType == 2) {
            Intent intent = getIntent();
            if (intent != null) {
                supplier = (SupplierVo) intent.getSerializableExtra("serializable");
            }
        }
        // Fallback so later code can use supplier without null checks, even in edit mode if the
        // extra was missing.
        if (supplier == null) {
            supplier = new SupplierVo();
        }
    }

    private void initEditText() {
        nameEdit = (EditText) findViewById(R.id.et_name);
        codeEdit = (EditText) findViewById(R.id.et_code);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        emailEdit = (EditText) findViewById(R.id.et_qq_email);
        addressEdit = (EditText) findViewById(R.id.et_address);
        remarksEdit = (EditText) findViewById(R.id.et_remarks);
        contactPersonEdit = (EditText) findViewById(R.id.et_contact_person);
        if (supplier != null) {
            // trimToEmpty turns null fields into empty text, so an empty SupplierVo gives an empty
            // form.
            nameEdit.setText(StringUtils.trimToEmpty(supplier.getName()));
            codeEdit.setText(StringUtils.trimToEmpty(supplier.getCode()));
            mobileEdit.setText(StringUtils.trimToEmpty(supplier.getMobile()));
            phoneEdit.setText(StringUtils.trimToEmpty(supplier.getPhone()));
            emailEdit.setText(StringUtils.trimToEmpty(supplier.getEmail()));
            addressEdit.setText(StringUtils.trimToEmpty(supplier.getAddress()));
            remarksEdit.setText(StringUtils.trimToEmpty(supplier.getRemark()));
            contactPersonEdit.setText(StringUtils.trimToEmpty(supplier.getContactPerson()));
        }
        // Create mode moves focus to the name field, which is the one required field.
        if (editType == 1) {
            //新建时，默认弹出输入条目名称的键盘
            nameEdit.requestFocus();
        }
    }

    private void initView() {
        if (editType == 2) {
            setTitle(R.string.update_supplier);
            // The delete button is shown only in edit mode.
            findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
        } else {
            setTitle(R.string.add_supplier);
        }
        showBackKey();
        // Both setup steps read supplier, so they depend on initData having run first.
        initPurchaser();
        initEditText();
        initClick();
    }

    private void initPurchaser() {
        purchaserText = (TextView) findViewById(R.id.txt_purchaser);
        // Removes any long-press handler; a plain tap goes to onClick, which opens the selector.
        purchaserText.setOnLongClickListener(null);
        purchaserText.setOnClickListener(this);
        if (supplier != null) {
            purchaserText.setText(StringUtils.trimToEmpty(supplier.getPurchaserName()));
        }
    }

    private void showPurchaserSelector() {
        DialogUtils.showSelectorList(EditSupplierActivity.this, R.string.select_purchaser, purchaserNames, selectedPurchaserIndex,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Does nothing unless both cached lists are non-empty, since it reads the
                        // same index from each.
                        if (CollectionUtils.isNotEmpty(purchaserNames) && CollectionUtils.isNotEmpty(enterpriseUsers)) {
                            if (position != AdapterView.INVALID_POSITION) {
                                // Keeps the index inside the list; for example, with 3 names a
                                // position of 4 becomes 1, and positions 0 to 2 stay as they are.
                                position = position % purchaserNames.size();
                                purchaserText.setText(StringUtils.trimToEmpty(purchaserNames.get(position)));
                                // Depends on enterpriseUsers having the same order as
                                // purchaserNames, which loadEnterpriseUsers builds that way.
                                EnterpriseUserVo purchaser = enterpriseUsers.get(position);
                                supplier.setPurchaser(purchaser.getId());
                                supplier.setPurchaserName(purchaser.getName());
                            } else {
                                // An invalid position clears the purchaser from both the label and
                                // the supplier.
                                purchaserText.setText("");
                                supplier.setPurchaser(null);
                                supplier.setPurchaserName(null);
                            }

                            // Saved so the next time the dialog opens it highlights this choice;
                            // an invalid position stores -1.
                            selectedPurchaserIndex = position;
                        }
                    }
                }
        );
    }

    private void loadEnterpriseUsers() {
        showLoading();
        // Requests users sorted by name in ascending order, which is the order the dialog lists
        // them in.
        LoadEnterpriseUserListAsyncTask loadEnterpriseUserListAsyncTask = new LoadEnterpriseUserListAsyncTask(this, null,
                LoadEnterpriseUserListAsyncTask.nameAscOrders);
        loadEnterpriseUserListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserListAsyncTaskResult>() {

            @Override
            public void action(LoadEnterpriseUserListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            enterpriseUsers = result.getEnterpriseUsers();
                            if (CollectionUtils.isNotEmpty(enterpriseUsers)) {
                                // Rebuilt from scratch, in the same order as enterpriseUsers, so
                                // the two lists stay index-aligned.
                                purchaserNames = new ArrayList<String>();
                                for (int i = 0; i < enterpriseUsers.size(); i++) {
                                    EnterpriseUserVo purchaser = enterpriseUsers.get(i);
                                    String name = StringUtils.trimToEmpty(purchaser.getName());
                                    purchaserNames.add(name);
                                    // Preselects the supplier's current purchaser by matching ids;
                                    // if no id matches, the previous selectedPurchaserIndex is
                                    // kept.
                                    if (purchaser.getId().equals(supplier.getPurchaser())) {
                                        selectedPurchaserIndex = i;
                                    }
                                }
                                // Opens the dialog right after a successful load, so the first tap
                                // still ends in a selection dialog.
                                showPurchaserSelector();
                            } else {
                                // With an empty list purchaserNames stays unset, so the next tap
                                // on the purchaser field tries loading again.
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditSupplierActivity.this, result, R.string.no_data));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(EditSupplierActivity.this, result, 6);
                            break;
                    }
                } else {
                    // A null result has no status, so a generic loading failure text is shown.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditSupplierActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        loadEnterpriseUserListAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_purchaser:
                // Loads users only until one load succeeds with data; after that the cached lists
                // are reused.
                if (purchaserNames == null || enterpriseUsers == null) {
                    loadEnterpriseUsers();
                } else {
                    showPurchaserSelector();
                }
                break;
            case R.id.iv_save:
                String name = ObjectUtils.toString(nameEdit.getText());
                String code = ObjectUtils.toString(codeEdit.getText());
                String mobile = ObjectUtils.toString(mobileEdit.getText());
                String email = ObjectUtils.toString(emailEdit.getText());

                // Name is required; break leaves the switch without saving anything.
                if (StringUtils.isEmpty(name)) {
                    ToastUtils.showShort(R.string.name_not_null);
                    break;
                }

                // Email may be left blank, but if it is filled in it must pass the format check.
                if (StringUtils.isNotEmpty(email) && !ValidationUtils.isEmail(email)) {
                    ToastUtils.showShort(R.string.email_fail);
                    break;
                }

                // Fields are copied only after both checks pass, so a failed check leaves supplier
                // unchanged.
                supplier.setName(name);
                supplier.setCode(code);
                supplier.setMobile(mobile);
                supplier.setEmail(email);
                supplier.setPhone(ObjectUtils.toString(phoneEdit.getText()));
                supplier.setAddress(ObjectUtils.toString(addressEdit.getText()));
                supplier.setRemark(ObjectUtils.toString(remarksEdit.getText()));
                supplier.setContactPerson(ObjectUtils.toString(contactPersonEdit.getText()));

                // The purchaser is already set on supplier by the dialog, so save sends it along
                // with these fields.
                save();
                break;
            case R.id.btn_delete:
                delete();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_supplier);
        // Must run before initView, which reads editType and supplier to set the title, buttons
        // and field values.
        initData();
        initView();
    }
}
