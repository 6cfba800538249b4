/*
 * Shows the signed-in enterprise's details and, for users holding the mgmtApp login authorization,
 * lets them edit and save those details. onCreate calls initViews, which sets up the fields by
 * permission and starts loadEnterprise. That load fills the form through fillEnterprise and sets
 * enterpriseLoaded. The region is picked in SelectRegionActivity and comes back through
 * onActivityResult as a code and a name. Saving goes through saveEnterprise, which copies the form
 * into the loaded Enterprise, checks the mobile number and calls updateEnterprise, and the screen
 * closes with RESULT_OK when the update succeeds.
 */
package ue.ykx.me.editbusinessinfo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import ue.core.bas.asynctask.LoadEnterpriseDetailAsyncTask;
import ue.core.bas.asynctask.UpdateEnterpriseAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseDetailAsyncTaskResult;
import ue.core.bas.entity.Enterprise;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

public class BusinessInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private EditText industryEdit;
    private EditText addressEdit;
    private TableRow regionRow;
    private TextView regionView;
    private EditText contactPersonEdit;
    private EditText mobileEdit;
    private EditText phoneEdit;

    private LoadErrorViewManager errorViewManager;

    private Button removeBundlingButton;

    /**
     * Region code sent on save; it is set by the load and replaced when a region is picked.
     */
    private String areaCode;
    /**
     * The loaded entity; saving changes this same object, so fields the form does not show keep
     * their loaded values.
     */
    private Enterprise enterprise;
    /**
     * Region display name saved along with areaCode; the two are always set together.
     */
    private String fullName;

    /**
     * Becomes true only after a successful load and gates saving, so an empty form is never sent
     * after a failed load.
     */
    private boolean enterpriseLoaded;

    /**
     * ObjectUtils.toString is used for every field before it is shown, so no raw null is passed to
     * setText.
     */
    private void fillEnterprise(Enterprise enterprise) {
        nameEdit.setText(ObjectUtils.toString(enterprise.getName()));
        industryEdit.setText(ObjectUtils.toString(enterprise.getIndustry()));
        regionView.setText(ObjectUtils.toString(enterprise.getAreaName()));
        addressEdit.setText(ObjectUtils.toString(enterprise.getAddress()));
        contactPersonEdit.setText(ObjectUtils.toString(enterprise.getContactPerson()));
        mobileEdit.setText(ObjectUtils.toString(enterprise.getMobile()));
        phoneEdit.setText(ObjectUtils.toString(enterprise.getPhone()));

        // The region is kept in fields as well as on screen, because saveEnterprise reads areaCode
        // and fullName, not the region TextView.
        areaCode=enterprise.getArea();
        fullName= enterprise.getAreaName();
    }

    /**
     * Loads the enterprise asynchronously for the enterprise id of the signed-in principal; the
     * callback fills the form or shows an error view whose retry calls this method again.
     */
    private void loadEnterprise() {
        LoadEnterpriseDetailAsyncTask asyncTask = new LoadEnterpriseDetailAsyncTask(this, PrincipalUtils.getEnterpriseId(BusinessInfoActivity.this));
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseDetailAsyncTaskResult result) {
                // A null result takes the else branch, which shows the error view and a long toast
                // with the same message.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            enterprise = new Enterprise();
                            enterprise = result.getEnterprise();
                            // On success with no enterprise in the result, the form stays empty
                            // and enterpriseLoaded is not set, so saving stays disabled.
                            if (enterprise != null) {
                                fillEnterprise(enterprise);
                                enterpriseLoaded = true;
                                errorViewManager.hide();
                            }
                            break;
                        default: {
                            // For other statuses, AsyncTaskUtils.handleMessage is called with 6
                            // and a callback that shows the retry view and clears
                            // enterpriseLoaded.
                            AsyncTaskUtils.handleMessage(BusinessInfoActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String loadErrorMessage) {
                                    showError(loadErrorMessage);
                                    enterpriseLoaded = false;
                                }
                            });
                            break;
                        }
                    }
                } else {
                    showError(AsyncTaskUtils.getMessageString(BusinessInfoActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BusinessInfoActivity.this, result, R.string.loading_fail));
                }
                // The loading indicator is dismissed once the callback has handled the result,
                // whatever the outcome.
                dismissLoading();
            }

            // The retry click shows the loading indicator again before it reloads.
            private void showError(String loadErrorMessage) {
                errorViewManager.show(loadErrorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadEnterprise();
                    }
                });
            }
        });
        // The task is started first and the loading indicator is shown after execute returns.
        asyncTask.execute();
        showLoading();
    }

    /**
     * Sets up the form by permission and then starts the first load.
     */
    public void initViews() {
        setTitle(R.string.enterprise_info);
        showBackKey();
        getIntent();
        errorViewManager = new LoadErrorViewManager(BusinessInfoActivity.this, findViewById(R.id.sv_business_info));

        nameEdit = (EditText) findViewById(R.id.et_enterprise_name);
        industryEdit = (EditText) findViewById(R.id.et_industry);
        addressEdit = (EditText) findViewById(R.id.et_address);
        regionRow = (TableRow) findViewById(R.id.tr_region);
        regionView = (TextView) findViewById(R.id.txt_region);
        contactPersonEdit = (EditText) findViewById(R.id.et_contact_person);
        mobileEdit = (EditText) findViewById(R.id.et_contact_person_mobile);
        phoneEdit = (EditText) findViewById(R.id.et_phone);

        removeBundlingButton = (Button) findViewById(R.id.btn_remove_bundling);
        removeBundlingButton.setOnClickListener(this);

        // The remove-binding button is wired for clicks but hidden here, so it is not shown.
        removeBundlingButton.setVisibility(View.GONE);

        // Users holding the mgmtApp authorization get edit icons, a clickable region row and a
        // visible save icon; other users get a read-only form with no save icon.
        if (PrincipalUtils.isLoginAuthorizationIn(BusinessInfoActivity.this, LoginAuthorization.mgmtApp)) {
            Drawable rightDrawable = getResources().getDrawable(R.mipmap.green_pen);
            // setCompoundDrawables draws using the drawable's current bounds, so bounds must be
            // set first or the icon would not show at its size.
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            nameEdit.setCompoundDrawables(null, null, rightDrawable, null);
            industryEdit.setCompoundDrawables(null, null, rightDrawable, null);
            addressEdit.setCompoundDrawables(null, null, rightDrawable, null);
            contactPersonEdit.setCompoundDrawables(null, null, rightDrawable, null);
            mobileEdit.setCompoundDrawables(null, null, rightDrawable, null);
            phoneEdit.setCompoundDrawables(null, null, rightDrawable, null);

            Drawable rightDrawable_green = getResources().getDrawable(R.mipmap.green_arrows_right);
            rightDrawable_green.setBounds(0, 0, rightDrawable_green.getMinimumWidth(), rightDrawable_green.getMinimumHeight());
            regionView.setCompoundDrawables(null, null, rightDrawable_green, null);
            regionRow.setOnClickListener(this);

            findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_save).setOnClickListener(this);
        } else {
            // Without the authorization the text fields are disabled and the region row gets no
            // click listener, so nothing can be changed.
            findViewById(R.id.iv_save).setVisibility(View.GONE);
            nameEdit.setEnabled(false);
            industryEdit.setEnabled(false);
            addressEdit.setEnabled(false);
            contactPersonEdit.setEnabled(false);
            mobileEdit.setEnabled(false);
            phoneEdit.setEnabled(false);
        }

        // Shows the loading indicator before the first load starts.
        showLoading();
        loadEnterprise();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return for request code 2, the code used to open the region picker,
        // with data attached updates the region; a cancelled pick keeps the previous region.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                if (data != null) {
                    // The picker returns the region code under the key code and its display name
                    // under name.
                    areaCode = data.getStringExtra("code");
                    fullName = data.getStringExtra("name");
                    regionView.setText(ObjectUtils.toString(fullName));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tr_region:
                Bundle bundle = new Bundle();
                // The current area code is passed as id when the picker opens.
                bundle.putString("id", areaCode);
                startActivityForResult(SelectRegionActivity.class, bundle, 2);
                break;
            case R.id.iv_save:
                // A save tap does nothing until a load has succeeded.
                if (enterpriseLoaded) {
                    saveEnterprise();
                }
                break;
            case R.id.btn_remove_bundling:
                // This button only shows a toast message.
                ToastUtils.showLong("解除绑定");
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_business_info);
        initViews();
    }

    /**
     * Copies the form into the enterprise, then sends it only if the mobile number passes
     * FieldLengthLimit.isMobile; otherwise it shows the mobile_fail toast and sends nothing.
     */
    public void saveEnterprise() {
        // Creates a new Enterprise only when none is held, so the update still has an object to
        // send.
        if (enterprise == null) {
            enterprise = new Enterprise();
        }

        String name = ObjectUtils.toString(nameEdit.getText());
        String industry = ObjectUtils.toString(industryEdit.getText());
        String contactPerson = ObjectUtils.toString(contactPersonEdit.getText());
        String address = ObjectUtils.toString(addressEdit.getText());
        String phone = ObjectUtils.toString(phoneEdit.getText());
        String mobile = ObjectUtils.toString(mobileEdit.getText());
        // The id always comes from the signed-in principal, so the update targets the current
        // user's enterprise.
        enterprise.setId(PrincipalUtils.getEnterpriseId(this));
        enterprise.setName(name);
        enterprise.setIndustry(industry);
        enterprise.setContactPerson(contactPerson);
        enterprise.setAddress(address);
        enterprise.setArea(areaCode);
        enterprise.setAreaName(fullName);
        enterprise.setPhone(phone);
        enterprise.setMobile(mobile);

        if (!FieldLengthLimit.isMobile(mobile)) {
            ToastUtils.showLong(R.string.mobile_fail);
        } else {
            updateEnterprise(enterprise);
        }
    }

    /**
     * Sends the update asynchronously; on success it shows a toast, returns RESULT_OK to the
     * caller and closes the screen.
     */
    public void updateEnterprise(Enterprise enterprise) {
        UpdateEnterpriseAsyncTask asyncTask = new UpdateEnterpriseAsyncTask(BusinessInfoActivity.this, enterprise);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessInfoActivity.this, result, R.string.update_success));
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        // For any status other than success, AsyncTaskUtils.handleMessage is
                        // called with 2 and the screen stays open so the user can try again.
                        AsyncTaskUtils.handleMessage(BusinessInfoActivity.this, result, 2);
                        break;
                }
            }
        });
        asyncTask.execute();
    }
}
