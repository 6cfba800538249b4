/*
 * Lets a user fill in and submit a fee record, either as a new application (intent type 1) or as
 * an edit of an existing one (type 2). On creation, initViews binds the views and reads the
 * intent. It then starts async loads of fee categories, current capital accounts, goods brands
 * (for roles other than factorySalesman) and, when editing, the fee itself; each callback fills
 * selector lists or the form. Choices come back through onActivityResult, the customer selector
 * and date dialogs, and up to three photos come from the camera or gallery. saveFee reads the form
 * back into a FeeVo, validates it and submits a save or update task.
 */
package ue.ykx.other.fee;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.entity.Account;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.biz.asynctask.LoadFeeCategoryListAsyncTask;
import ue.core.biz.asynctask.LoadFeeDetailAsyncTask;
import ue.core.biz.asynctask.SaveFeeAsyncTask;
import ue.core.biz.asynctask.UpdateFeeAsyncTask;
import ue.core.biz.asynctask.result.LoadFeeCategoryListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadFeeDetailAsyncTaskResult;
import ue.core.biz.entity.Fee;
import ue.core.biz.vo.FeeVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadCurCapitalReportAsyncTask;
import ue.core.report.asynctask.result.LoadCurCapitalReportAsyncTaskResult;
import ue.core.report.vo.CurCapitalVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.model.SumOfMoneyReportModel;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * Serves as the single click listener for every clickable row, photo slot and delete icon; onClick
 * dispatches on the view id.
 */
public class EditFeeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult. onActivityResult tells the returning selector or
     * picker apart by these values, so each must stay distinct from the others used here.
     */
    private static final int REQ_SELECT_CUSTOMER = 66;
    private static final int REQ_SELECT_FEE_CATEGORY = 27;
    private static final int REQ_SELECT_PAYMENT_WAY = 28;
    private static final int REQ_SELECT_GOODS_BRNAD = 52;
    /**
     * IMAGE_REQUEST_CODE marks a camera capture and GALLERY_REQUEST_CODE a gallery pick; both
     * results end up in the photo slot held by currentImage.
     */
    private static final int IMAGE_REQUEST_CODE = 1;
    private static final int GALLERY_REQUEST_CODE = 201;

    /**
     * Account selector codes. The payment way chosen decides which of the three is used, and every
     * one of their results writes the chosen name into accountText.
     */
    private static final int REQ_SELECT_CASH_ACCOUNT = 152;
    private static final int REQ_SELECT_TRANSFER_ACCOUNT = 153;
    private static final int REQ_SELECT_ACCOUNT = 154;

    /**
     * Payment-way labels, filled from string resources in initBasicViews. Positions 0, 1 and 2
     * line up with the payModeIndex values that saveFee maps to goodsPayment, cash and transfer.
     * The array is static, so it is shared by every instance and rebuilt on each initBasicViews
     * call.
     */
    private static String[] paymentWayNames;

    private TextView customerText;
    private TextView proposerText;
    private TextView proposeTimeText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView accountText;
    private TextView categoryText;
    private TextView paymentWayText;
    private TextView goodsBrandText;

    private EditText moneyEdit;
    private EditText detailsEdit;
    private EditText remarksEdit;

    /**
     * The two report filters passed to the current-capital task; initViews sets them to the first
     * and last second of today.
     */
    private FieldFilter[] dateFilters;
    /**
     * Raw name lists delivered by the category and brand tasks; settingSelectorData turns each
     * into a SelectorObject list.
     */
    private List<String> feeCategories;
    /**
     * Current capital entries from the report task. buildAccountSelectors splits them by type, and
     * saveFee finds the account id by matching the displayed account name against them.
     */
    private List<CurCapitalVo> curCapitals;
    /**
     * Scratch holder reused by every loop that builds a selector list; each iteration assigns a
     * fresh object, so list entries are never shared.
     */
    private SelectorObject selector;
    /**
     * Stored image paths for photo slots A, B and C in that order (imageUrl, imageUrl1,
     * imageUrl2). A null or empty value means the slot is empty, and saveFee then clears both the
     * URL and the image on the fee.
     */
    private String imageUrl;
    private List<String> goodsBrands;
    private String imageUrl1;
    private String imageUrl2;

    /**
     * Lists handed to CommonSelectorActivity as the "selector" extra. Each stays null until its
     * source data arrives non-empty, and paymentWaySelectors is rebuilt on every tap of the
     * payment row.
     */
    private ArrayList<SelectorObject> feeCategorySelectors;
    private ArrayList<SelectorObject> paymentWaySelectors;
    private ArrayList<SelectorObject> goodsBrandSelectors;
    private ArrayList<SelectorObject> transferAccountSelectors;
    private ArrayList<SelectorObject> accountSelectors;
    private ArrayList<SelectorObject> cashAccountSelectors;
    private LoadErrorViewManager loadErrorViewManager;

    private SelectCustomerManager customerSelector;
    /**
     * isVisit comes from the "visit" intent extra and chooses which form of customerSelector.show
     * onClick uses; selectAll is passed along only in the visit form.
     */
    private boolean isVisit = false;
    private boolean selectAll = false;

    /**
     * customerId and customerName track the selected customer. They start from the intent and are
     * replaced by bindFee or the selector callback, and both must be non-empty before a photo slot
     * can be opened.
     */
    private String customerId;
    private String customerName;
    /**
     * 1 opens the screen to apply for a new fee and 2 to edit an existing one; any other value
     * leaves the title unset and makes saveFee start no task.
     */
    private int type;
    /**
     * The fee being edited, set by loadCostDetails in edit mode. saveFee creates one when it is
     * still null and writes the form into it, so in edit mode any fields the form does not set
     * keep their loaded values on the object.
     */
    private FeeVo fee;
    /**
     * Index of the chosen payment way: 0 goods payment, 1 cash, 2 transfer. It is set by
     * getPayModeStringId when a fee is bound and by the payment selector's "index" extra, and read
     * by saveFee. The default of 0 matches the first label shown by initBasicViews.
     */
    private int payModeIndex;
    private Customer selectedCustomer;

    private RelativeLayout pictureLayoutA;
    private RelativeLayout pictureLayoutB;
    private RelativeLayout pictureLayoutC;
    private ImageView deleteIconA;
    private ImageView deleteIconB;
    private ImageView deleteIconC;
    private ImageView imageA;
    private ImageView imageB;
    private ImageView imageC;
    /**
     * The slot the user last tapped. onClick sets both fields before showing the source dialog,
     * and onActivityResult writes the picked photo into them.
     */
    private ImageView currentImage;
    private ImageView currentDeleteIcon;
    private TextView monthText;

    /**
     * Year and zero-based month (as Calendar.MONTH gives it) last chosen for the fee month; they
     * seed the month dialog. monthFormat pads the month to two digits for the label.
     */
    private int month;
    private int year;
    private Format monthFormat;

    /**
     * Account models split by type. buildAccountSelectors appends to these lists and then builds
     * the cash and transfer selectors from all their entries.
     */
    private List<SumOfMoneyReportModel> cashModels = new ArrayList<SumOfMoneyReportModel>();
    private List<SumOfMoneyReportModel> transferModels = new ArrayList<SumOfMoneyReportModel>();

    /**
     * Maps a pay mode to its label resource and also sets payModeIndex, so a later saveFee maps
     * the index back to the same mode. For transfer, the index becomes 2 and saveFee's case 2
     * yields transfer again. A mode outside the three cases returns 0 and leaves payModeIndex
     * unchanged.
     */
    private int getPayModeStringId(Fee.PayMode payMode) {
        int payModeStringId = 0;
        switch (payMode) {
            case goodsPayment:
                payModeIndex = 0;
                payModeStringId = R.string.goodsPayment;
                break;
            case cash:
                payModeIndex = 1;
                payModeStringId = R.string.cash;
                break;
            case transfer:
                payModeIndex = 2;
                payModeStringId = R.string.transfer;
                break;
            default:
                break;
        }
        return payModeStringId;
    }

    /**
     * Opens the shared selector screen with a title resource, the currently shown name and the
     * option list. The result arrives in onActivityResult under requestCode, with the choice in
     * the "name" extra (and "index" for payment ways).
     */
    private void startSelector(int title, String name, ArrayList<SelectorObject> selectorObjects, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", selectorObjects);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Copies a loaded fee into the form and fields; it needs the views bound by initViews. Year
     * and month come from the fee month so the month dialog opens on it, and the pay-mode label
     * call also sets payModeIndex. A null fee changes nothing.
     */
    private void bindFee(FeeVo fee) {
        if (fee != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fee.getMonth());
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            customerId = fee.getCustomer();
            customerName = fee.getCustomerName();
            customerText.setText(fee.getCustomerName());
            moneyEdit.setText(NumberFormatUtils.formatToDecimal(fee.getMoney()));
            // Puts the cursor after the formatted amount so typing continues at the end.
            moneyEdit.setSelection(NumberFormatUtils.formatToDecimal(fee.getMoney()).length());
            paymentWayText.setText(getPayModeStringId(fee.getPayMode()));
            Format format = FastDateFormat.getInstance("yyyy-MM");
            monthText.setText(DateFormatUtils.format(fee.getMonth(), format));
            goodsBrandText.setText(fee.getGoodsBrandName());
            categoryText.setText(ObjectUtils.toString(fee.getCategoryName()));
            startTimeText.setText(DateFormatUtils.format(fee.getBeginDate(), FastDateFormat.getInstance("yyyy-MM-dd")));
            endTimeText.setText(DateFormatUtils.format(fee.getEndDate(), FastDateFormat.getInstance("yyyy-MM-dd")));
            detailsEdit.setText(fee.getDescription());
            remarksEdit.setText(fee.getRemark());
            proposerText.setText(fee.getApplicantName());
            proposeTimeText.setText(DateFormatUtils.format(fee.getApplyDate()));
            accountText.setText(fee.getAccountName());

            // Each non-empty image URL is kept in its slot field, previewed and given a visible
            // delete icon. Empty ones leave the slot as initPictureViews set it, with the delete
            // icon hidden.
            if (StringUtils.isNotEmpty(fee.getFeeImageUrl())) {
                imageUrl = fee.getFeeImageUrl();
                ImageLoaderUtils.loadPreview(imageA, fee.getFeeImageUrl(), customerId);
                deleteIconA.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isNotEmpty(fee.getFeeImageUrl1())) {
                imageUrl1 = fee.getFeeImageUrl1();
                ImageLoaderUtils.loadPreview(imageB, fee.getFeeImageUrl1(), customerId);
                deleteIconB.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isNotEmpty(fee.getFeeImageUrl2())) {
                imageUrl2 = fee.getFeeImageUrl2();
                ImageLoaderUtils.loadPreview(imageC, fee.getFeeImageUrl2(), customerId);
                deleteIconC.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Compares the start and end labels as strings. This orders them by date only while both use
     * the same zero-padded, year-first format such as yyyy-MM-dd. Both branches reject a start
     * after the end; the argument only picks which message is shown. Equal labels pass.
     */
    private boolean checkDateRange(TextView text) {
        boolean result = true;
        String startTime = startTimeText.getText().toString();
        String endTime = endTimeText.getText().toString();
        int compare = startTime.compareTo(endTime);
        if (text.equals(startTimeText)) {
            if (compare > 0) {
                ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                result = false;
            }
        } else {
            if (compare > 0) {
                ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
                result = false;
            }
        }
        return result;
    }

    /**
     * Asks for confirmation, then hides the image, removes its delete icon and clears the URL
     * field of the matching slot, so the next saveFee nulls that image on the fee. The image is
     * matched by identity against the three slot views.
     */
    private void confirmDeletePhoto(final View image, final View deleteIcon) {
        DialogUtils.commonDialog(getContext(), R.string.delete, R.string.dialog_delete_photo,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        image.setVisibility(View.INVISIBLE);
                        deleteIcon.setVisibility(View.GONE);
                        if (image == imageA) {
                            imageUrl = null;
                        } else if (image == imageB) {
                            imageUrl1 = null;
                        } else if (image == imageC) {
                            imageUrl2 = null;
                        }
                    }
                });
    }

    /**
     * Registers this activity for the rows the user can tap. The goods brand row gets no listener
     * for factorySalesman, whose brand is filled in by initBasicViews.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.tr_customer_name, this);
        setViewClickListener(R.id.tr_fee_category, this);
        setViewClickListener(R.id.tr_payment_way, this);
        setViewClickListener(R.id.tr_fee_attribution, this);
        setViewClickListener(R.id.tr_cash_account, this);
        if (!PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.factorySalesman)) {
            setViewClickListener(R.id.tr_goods_brand_name, this);
        }
        setViewClickListener(R.id.txt_start_time, this);
        setViewClickListener(R.id.txt_end_time, this);
    }

    /**
     * Binds the text inputs. initViews calls this before initBasicViews, which applies the price
     * input rule to moneyEdit.
     */
    private void initEditText() {
        moneyEdit = (EditText) findViewById(R.id.et_money);
        detailsEdit = (EditText) findViewById(R.id.et_fee_details);
        remarksEdit = (EditText) findViewById(R.id.et_remarks);
    }

    /**
     * Fills the form with defaults for a new fee: the current month, the user as applicant, the
     * first payment way, and today's first and last seconds as start and end. In edit mode,
     * bindFee later overwrites these.
     */
    private void initBasicViews() {
        monthFormat = new DecimalFormat("00");
        findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
        year = DateUtils.currentYear();
        // Stored in the zero-based form that bindFee and the month dialog callback also use.
        month = DateUtils.currentMonth() - 1;
        // 付款方式
        paymentWayNames = new String[]{
                getString(R.string.goodsPayment),
                getString(R.string.cash),
                getString(R.string.transfer)
        };
        customerText = (TextView) findViewById(R.id.txt_customer_name);
        categoryText = (TextView) findViewById(R.id.txt_fee_category);
        paymentWayText = (TextView) findViewById(R.id.txt_payment_way);
        startTimeText = (TextView) findViewById(R.id.txt_start_time);
        endTimeText = (TextView) findViewById(R.id.txt_end_time);
        monthText = (TextView) findViewById(R.id.txt_fee_attribution);
        goodsBrandText = (TextView) findViewById(R.id.txt_goods_brand_name);
        Format format = FastDateFormat.getInstance("yyyy-MM");
        monthText.setText(DateFormatUtils.format(DateUtils.now(), format));

        proposerText = (TextView) findViewById(R.id.txt_proposer);
        proposerText.setText(PrincipalUtils.getName(this));

        proposeTimeText = (TextView) findViewById(R.id.txt_proposer_time);
        accountText = (TextView) findViewById(R.id.txt_cash_account);
        // Matches payModeIndex's default of 0, so an untouched form saves as goods payment.
        paymentWayText.setText(paymentWayNames[0]);
        proposeTimeText.setText(DateFormatUtils.format(DateUtils.now()));

        Date startTime = DateUtils.getFirstSecondOfToday();
        Date endTime = DateUtils.getLastSecondOfToday();
        startTimeText.setText(DateFormatUtils.format(startTime));
        endTimeText.setText(DateFormatUtils.format(endTime));

        FieldLengthLimit.setPriceInput(moneyEdit);
        // factorySalesman users get their last brand shown and the row's compound drawables
        // removed; initClick leaves that row unclickable and initViews skips loading brands for
        // them.
        if (PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.factorySalesman)) {
            goodsBrandText.setText(ObjectUtils.toString(PrincipalUtils.getLastBrand(this)));
            goodsBrandText.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Finds the three photo slots, each holding an iv_image and an iv_delete view. Delete icons
     * start hidden and appear once a slot has an image. Slots and delete icons all report to
     * onClick, which tells them apart by view id and identity.
     */
    private void initPictureViews() {
        pictureLayoutA = (RelativeLayout) findViewById(R.id.rl_picture_a);
        imageA = (ImageView) pictureLayoutA.findViewById(R.id.iv_image);
        deleteIconA = (ImageView) pictureLayoutA.findViewById(R.id.iv_delete);
        deleteIconA.setVisibility(View.GONE);

        pictureLayoutB = (RelativeLayout) findViewById(R.id.rl_picture_b);
        imageB = (ImageView) pictureLayoutB.findViewById(R.id.iv_image);
        deleteIconB = (ImageView) pictureLayoutB.findViewById(R.id.iv_delete);
        deleteIconB.setVisibility(View.GONE);

        pictureLayoutC = (RelativeLayout) findViewById(R.id.rl_picture_c);
        imageC = (ImageView) pictureLayoutC.findViewById(R.id.iv_image);
        deleteIconC = (ImageView) pictureLayoutC.findViewById(R.id.iv_delete);
        deleteIconC.setVisibility(View.GONE);


        pictureLayoutA.setOnClickListener(this);
        pictureLayoutB.setOnClickListener(this);
        pictureLayoutC.setOnClickListener(this);
        deleteIconA.setOnClickListener(this);
        deleteIconB.setOnClickListener(this);
        deleteIconC.setOnClickListener(this);
    }


    /**
     * Reads the customer, the visit flag and the mode from the launching intent. Type 1 focuses
     * the amount field; type 2 shows the loading view and fetches the fee named by the "id" extra.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        customerId = intent.getStringExtra("customer_id");
        customerName = intent.getStringExtra("customer_name");
        isVisit = intent.getBooleanExtra("visit", false);
        if (StringUtils.isNotEmpty(customerName)) {
            customerText.setText(customerName);
        }

        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            switch (type) {
                case 1:
                    setTitle(R.string.title_fee_proposer);
                    moneyEdit.requestFocus();
                    break;
                case 2:
                    setTitle(R.string.title_update_fee);
                    String id = intent.getStringExtra("id");
                    showLoading();
                    loadCostDetails(id);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks a gallery app for an image; the chosen URI comes back under GALLERY_REQUEST_CODE.
     */
    private void openGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    /**
     * On Android 6.0 and later without the camera permission, it either requests the permission
     * or, when shouldShowRequestPermissionRationale is true, calls goSettingPermissions. Either
     * way it returns without opening the camera, so the user must tap again once the permission is
     * granted.
     */
    private void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, Common.REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    goSettingPermissions("相机");
                }
                return;
            }
        }

        // The capture is written to a fixed file under CommonAttributes.IMAGE_DIRECTORY, and
        // onActivityResult reads that same path back, so the two paths must stay identical.
        Intent intents = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        File file = new File(CommonAttributes.IMAGE_DIRECTORY + "/" + "img");
        Uri uri = Uri.fromFile(file);
        intents.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intents, IMAGE_REQUEST_CODE);
    }

    /**
     * Loads today's current-capital report with dateFilters and, on success, builds the account
     * selector lists. ERROR only shows a toast. Any other status or a null result shows the retry
     * view, whose click shows loading and reloads. Loading is dismissed in every case.
     */
    private void loadCurCapital() {
        LoadCurCapitalReportAsyncTask task = new LoadCurCapitalReportAsyncTask(this, dateFilters);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCurCapitalReportAsyncTaskResult>() {
            @Override
            public void action(LoadCurCapitalReportAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditFeeActivity.this, result, R.string.loading_fail));
                            break;
                        case AsyncTaskResult.SUCCESS:
                            curCapitals = result.getCurCapitalVos();
                            buildAccountSelectors();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(EditFeeActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showError(message);
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditFeeActivity.this, result, R.string.loading_fail));
                    showError(AsyncTaskUtils.getMessageString(EditFeeActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }

            private void showError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadCurCapital();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Splits curCapitals by account type into cashModels and transferModels, skipping other types.
     * It then builds name-only selectors for cash accounts, transfer accounts and all accounts. A
     * selector list is replaced only when its source is non-empty, so it stays null until data
     * arrives.
     */
    private void buildAccountSelectors() {
        SumOfMoneyReportModel cashModel;
        SumOfMoneyReportModel transferModel;
        if (CollectionUtils.isNotEmpty(curCapitals)) {
            for (int i = 0; i < curCapitals.size(); i++) {
                if (curCapitals.get(i).getType() == Account.Type.cash) {
                    CurCapitalVo curCapital = curCapitals.get(i);
                    if (curCapital != null) {
                        cashModel = new SumOfMoneyReportModel(curCapital);
                        cashModels.add(cashModel);
                    }
                } else {
                    if (curCapitals.get(i).getType() == Account.Type.transfer) {
                        CurCapitalVo curCapital = curCapitals.get(i);
                        if (curCapital != null) {
                            transferModel = new SumOfMoneyReportModel(curCapital);
                            transferModels.add(transferModel);
                        }
                    }
                }
            }
        }

        if (CollectionUtils.isNotEmpty(cashModels)) {
            cashAccountSelectors = new ArrayList<SelectorObject>();
            for (int i = 0; i < cashModels.size(); i++) {
                selector = new SelectorObject();
                selector.setName(cashModels.get(i).getName());
                cashAccountSelectors.add(selector);
            }
        }

        if (CollectionUtils.isNotEmpty(transferModels)) {
            transferAccountSelectors = new ArrayList<SelectorObject>();
            for (int i = 0; i < transferModels.size(); i++) {
                selector = new SelectorObject();
                selector.setName(transferModels.get(i).getName());
                transferAccountSelectors.add(selector);
            }
        }

        if (CollectionUtils.isNotEmpty(curCapitals)) {
            accountSelectors = new ArrayList<SelectorObject>();
            for (int i = 0; i < curCapitals.size(); i++) {
                selector = new SelectorObject();
                selector.setName(curCapitals.get(i).getName());
                accountSelectors.add(selector);
            }
        }
    }

    /**
     * Shows a two-item dialog: position 0 opens the camera and position 1 the gallery, and the
     * dialog closes after either choice. Each row reuses the function-item layout with its icon
     * and add label hidden.
     */
    private void showPictureSourceDialog() {
        final List<String> items = Arrays.asList("拍摄一张新图片", "从图库选择一张图片");

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Transparent);
        View setView = View.inflate(this, R.layout.dialog_user_defined_selected, null);
        builder.setView(setView);
        final Dialog dialog = builder.create();
        TextView titleText = (TextView) setView.findViewById(R.id.tv_title);
        titleText.setText(R.string.select_the_way_of_create_new_picture);
        ListView items_listview = (ListView) setView.findViewById(R.id.lv_items);
        items_listview.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return items == null ? 0 : items.size();
            }

            @Override
            public Object getItem(int position) {
                return items == null ? null : items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                view = LayoutInflater.from(EditFeeActivity.this).inflate(R.layout.item_select_function, parent, false);
                ImageView function_icon = (ImageView) view.findViewById(R.id.iv_function_icon);
                function_icon.setVisibility(View.GONE);
                TextView add_function = (TextView) view.findViewById(R.id.tv_add_function);
                add_function.setVisibility(View.GONE);
                TextView function_name = (TextView) view.findViewById(R.id.tv_function_name);
                function_name.setText(items.get(position));
                return view;
            }
        });
        items_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        openCamera();
                        dialog.dismiss();
                        break;
                    case 1:
                        openGalleryPicker();
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }


    /**
     * Submits a new fee. On success, resultFeeDetails navigates away and a toast follows;
     * otherwise the shared handler reports the result. The save button, disabled by saveFee, is
     * enabled again and loading is dismissed in every case.
     */
    public void addFee(final FeeVo fee) {
        SaveFeeAsyncTask task = new SaveFeeAsyncTask(this, fee);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        resultFeeDetails();
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditFeeActivity.this, result, R.string.add_success));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditFeeActivity.this, result, 5);
                        break;
                }
                findViewById(R.id.iv_save).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Setup order matters. Inputs are bound before initBasicViews uses moneyEdit, and all views
     * exist before initFromIntent may start loading the fee that bindFee writes into them. The
     * report filters are static fields of LoadCurCapitalReportAsyncTask, so setting their values
     * here changes them for every user of those filters.
     */
    public void initViews() {
        customerSelector = new SelectCustomerManager(this, false);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_edit_fee));
        dateFilters = new FieldFilter[2];
        LoadCurCapitalReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfToday());
        LoadCurCapitalReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday());
        dateFilters[0] = LoadCurCapitalReportAsyncTask.startDateFieldFilter;
        dateFilters[1] = LoadCurCapitalReportAsyncTask.endDateFieldFilter;
        showBackKey();
        initEditText();
        initBasicViews();
        initPictureViews();
        initClick();
        initFromIntent();
        loadCostCategory();
        loadCurCapital();
        // 厂家业务员不需要查询品牌信息
        if (!PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.factorySalesman)) {
            loadGoodsBrand();
        }
    }

    /**
     * Loads fee category names. A non-empty list triggers settingSelectorData; an empty one leaves
     * the category selector null.
     */
    public void loadCostCategory() {
        LoadFeeCategoryListAsyncTask task = new LoadFeeCategoryListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadFeeCategoryListAsyncTaskResult>() {

            @Override
            public void action(LoadFeeCategoryListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        feeCategories = result.getFeeCategories();
                        if (CollectionUtils.isNotEmpty(feeCategories)) {
                            settingSelectorData();
                        }
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditFeeActivity.this, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * Loads the fee to edit and binds it into the form. A missing fee or null result shows the
     * retry view, which reloads the same id. Loading is dismissed in every case.
     */
    public void loadCostDetails(final String feeId) {
        LoadFeeDetailAsyncTask task = new LoadFeeDetailAsyncTask(this, feeId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadFeeDetailAsyncTaskResult>() {

            @Override
            public void action(LoadFeeDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            fee = result.getFee();
                            if (fee != null) {
                                bindFee(fee);
                            } else {
                                showError(AsyncTaskUtils.getMessageString(EditFeeActivity.this, result, R.string.loading_fail));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(EditFeeActivity.this, result, 6);
                            break;
                    }
                } else {
                    showError(AsyncTaskUtils.getMessageString(EditFeeActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditFeeActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }

            private void showError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadCostDetails(feeId);
                    }
                });
            }
        });
        task.execute();
    }


    /**
     * Loads goods brand names and calls settingSelectorData on every success; that method skips
     * the brand list when it is empty.
     */
    public void loadGoodsBrand() {
        LoadGoodsBrandListAsyncTask task = new LoadGoodsBrandListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        goodsBrands = result.getGoodsBrands();
                        settingSelectorData();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditFeeActivity.this, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * Acts only when resultCode is RESULT_OK. Camera and gallery results store a processed copy of
     * the image in the slot chosen by currentImage. Any other request code is treated as a
     * selector result carrying a "name" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String currentName;
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_REQUEST_CODE) {
                try {
                    // Reads the file that openCamera told the camera to write. customerName is
                    // passed to the helper, and the returned path is what gets previewed and
                    // stored in the slot field.
                    String imagePath = ImageLoaderUtils.saveImageBackUrl(CommonAttributes.IMAGE_DIRECTORY + "/" + "img", customerName, false);
                    currentImage.setVisibility(View.VISIBLE);
                    currentDeleteIcon.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.loadPreview(currentImage, imagePath, customerId);
                    if (currentImage == imageA) {
                        imageUrl = imagePath;
                    } else if (currentImage == imageB) {
                        imageUrl1 = imagePath;
                    } else if (currentImage == imageC) {
                        imageUrl2 = imagePath;
                    }
                } catch (Exception e) {
                    // A failure here is only printed; the slot keeps its previous content.
                    e.printStackTrace();
                }
            } else if (requestCode == GALLERY_REQUEST_CODE) {
                // Any exception in this branch is caught and dropped without feedback, so a failed
                // pick leaves the slot unchanged.
                try {
                    if (data != null) {
                        Uri uri = data.getData();
                        String path;
                        // A URI with an authority is resolved to a file path through the
                        // MediaStore DATA column; a URI without one is used as a path directly. A
                        // null cursor yields an empty path.
                        if (StringUtils.isNotEmpty(uri.getAuthority())) {
                            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                            if (cursor == null) {
                                path = "";
                            } else {
                                try {
                                    cursor.moveToFirst();
                                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                } finally {
                                    // The cursor is closed even when reading the column throws.
                                    cursor.close();
                                }
                            }
                        } else {
                            path = uri.getPath();
                        }
                        String imagePath = ImageLoaderUtils.saveImageBackUrl(path, customerName, false);
                        currentImage.setVisibility(View.VISIBLE);
                        currentDeleteIcon.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.loadPreview(currentImage, imagePath, customerId);
                        if (currentImage == imageA) {
                            imageUrl = imagePath;
                        } else if (currentImage == imageB) {
                            imageUrl1 = imagePath;
                        } else if (currentImage == imageC) {
                            imageUrl2 = imagePath;
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                currentName = data.getStringExtra("name");
                if (requestCode == 26) {
                    if (currentName != null) {
                        customerText.setText(currentName);
                    }
                } else if (requestCode == REQ_SELECT_FEE_CATEGORY) {
                    if (currentName != null) {
                        categoryText.setText(currentName);
                    }
                } else if (requestCode == REQ_SELECT_PAYMENT_WAY) {
                    // A new payment way also stores its index for saveFee and clears the account,
                    // since the account list offered depends on the payment way.
                    if (currentName != null) {
                        paymentWayText.setText(currentName);
                        payModeIndex = data.getIntExtra("index", 0);
                        accountText.setText(StringUtils.EMPTY);
                    }
                } else if (requestCode == REQ_SELECT_GOODS_BRNAD) {
                    if (currentName != null) {
                        goodsBrandText.setText(currentName);
                    }
                } else if (requestCode == REQ_SELECT_CASH_ACCOUNT) {
                    if (currentName != null) {
                        accountText.setText(currentName);
                    }
                } else if (requestCode == REQ_SELECT_TRANSFER_ACCOUNT) {
                    if (currentName != null) {
                        accountText.setText(currentName);
                    }
                } else if (requestCode == REQ_SELECT_ACCOUNT) {
                    if (currentName != null) {
                        accountText.setText(currentName);
                    }
                }
            }
        }
    }

    /**
     * Hides the keyboard before dispatching on the view id, so it does not stay open over dialogs
     * or selector screens.
     */
    @Override
    public void onClick(View v) {
        Utils.hideSoftInput(this, moneyEdit);
        switch (v.getId()) {
            case R.id.tr_customer_name:
                // The visit form of show passes -1 and selectAll; the other form passes
                // REQ_SELECT_CUSTOMER. Both callbacks record the id, name and Customer and return
                // true.
                if (BooleanUtils.isTrue(isVisit)) {
                    customerSelector.show(new SelectCustomerFragment.SelectCustomerCallback() {
                        @Override
                        public boolean callback(Customer customer) {
                            if (customer != null) {
                                customerId = customer.getId();
                                customerName = customer.getName();
                                customerText.setText(customer.getName());
                                selectedCustomer = customer;
                            }
                            return true;
                        }
                    }, -1, true, selectAll);
                } else {
                    customerSelector.show(new SelectCustomerFragment.SelectCustomerCallback() {
                        @Override
                        public boolean callback(Customer customer) {
                            if (customer != null) {
                                customerId = customer.getId();
                                customerName = customer.getName();
                                customerText.setText(customer.getName());
                                selectedCustomer = customer;
                            }
                            return true;
                        }
                    }, REQ_SELECT_CUSTOMER);
                }
                break;
            case R.id.tr_goods_brand_name:
                startSelector(R.string.title_select_goods_brand_name, goodsBrandText.getText().toString(), goodsBrandSelectors, REQ_SELECT_GOODS_BRNAD);
                break;
            case R.id.tr_fee_category:
                startSelector(R.string.title_select_fee_category, categoryText.getText().toString(), feeCategorySelectors, REQ_SELECT_FEE_CATEGORY);
                break;
            case R.id.tr_payment_way:
                // Rebuilt on each tap from paymentWayNames, so list positions match payModeIndex
                // values.
                paymentWaySelectors = new ArrayList<SelectorObject>();
                for (int i = 0; i < paymentWayNames.length; i++) {
                    selector = new SelectorObject();
                    selector.setName(paymentWayNames[i]);
                    paymentWaySelectors.add(selector);
                }
                startSelector(R.string.title_select_payment_way, paymentWayText.getText().toString(), paymentWaySelectors, REQ_SELECT_PAYMENT_WAY);
                break;
            case R.id.tr_cash_account:
                // Which account list is offered depends on the payment-way label equalling one of
                // two fixed literals: one opens cash accounts, the other bank accounts, and any
                // other label offers all accounts.
                if (paymentWayText.getText().equals("现金支付")) {
                    startSelector(R.string.title_select_cash_account, accountText.getText().toString(), cashAccountSelectors, REQ_SELECT_CASH_ACCOUNT);
                } else if (paymentWayText.getText().equals("转账支付")) {
                    startSelector(R.string.title_select_bank_account, accountText.getText().toString(), transferAccountSelectors, REQ_SELECT_TRANSFER_ACCOUNT);
                } else {
                    startSelector(R.string.title_select_account, accountText.getText().toString(), accountSelectors, REQ_SELECT_ACCOUNT);
                }
                break;
            case R.id.tr_fee_attribution:
                showDateDialog();
                break;
            case R.id.rl_picture_a:
                // Photos need a selected customer, because customerId and customerName are passed
                // to the image helpers. Without one, a toast is shown and no dialog opens.
                if (!StringUtils.isEmpty(customerId) && !StringUtils.isEmpty(customerName)) {
                    currentImage = imageA;
                    currentDeleteIcon = deleteIconA;
                    showPictureSourceDialog();
                } else {
                    ToastUtils.showLocation("请先选择客户");
                }
                break;
            case R.id.rl_picture_b:
                if (!StringUtils.isEmpty(customerId) && !StringUtils.isEmpty(customerName)) {
                    currentImage = imageB;
                    currentDeleteIcon = deleteIconB;
                    showPictureSourceDialog();
                } else {
                    ToastUtils.showLocation("请先选择客户");
                }
                break;
            case R.id.rl_picture_c:
                if (!StringUtils.isEmpty(customerId) && !StringUtils.isEmpty(customerName)) {
                    currentImage = imageC;
                    currentDeleteIcon = deleteIconC;
                    showPictureSourceDialog();
                } else {
                    ToastUtils.showLocation("请先选择客户");
                }
                break;
            case R.id.txt_start_time:
            case R.id.txt_end_time:
                // In edit mode, the tapped date's last second is put on the view's tag as
                // millisecond text before the dialog opens. The picker callback then stores the
                // chosen day's last second on the tag as a Long, shows the date and runs
                // checkDateRange. That check only warns; saveFee repeats it before submitting.
                if (type == 2) {
                    try {
                        Date maxDate;
                        if (v.getId() == R.id.txt_start_time) {
                            maxDate = DateUtils.parseDate(ObjectUtils.toString(startTimeText.getText()), "yyyy-MM-dd");
                        } else {
                            maxDate = DateUtils.parseDate(ObjectUtils.toString(endTimeText.getText()), "yyyy-MM-dd");
                        }
                        maxDate = DateUtils.getLastSecondOfTheDay(maxDate);
                        v.setTag(maxDate.getTime() + "");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                DialogUtils.dateDialog(this, (TextView) v, new DialogUtils.YkxDatePickerLinster() {
                    @Override
                    public void onClick(Date date, TextView textView) {
                        textView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                        textView.setText(DateFormatUtils.format(date));
                        checkDateRange(textView);
                    }
                });
                break;
            // All three delete icons share one id, so the icon is told apart by identity.
            case R.id.iv_delete:
                if (v == deleteIconA) {
                    confirmDeletePhoto(imageA, v);
                } else if (v == deleteIconB) {
                    confirmDeletePhoto(imageB, v);
                } else if (v == deleteIconC) {
                    confirmDeletePhoto(imageC, v);
                }
                break;
            case R.id.iv_save:
                saveFee();
                break;
            default:
                break;
        }
    }

    /**
     * The window feature must be requested before setContentView, and initViews needs the layout
     * in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_fee);
        initViews();
    }


    /**
     * Runs after a successful save or update. Edit mode returns RESULT_OK to the caller. New mode,
     * when the fee carries an id, reuses the launching intent with its extras, points it at
     * FeeDetailsActivity with the id, broadcasts the fee and closes. Without an id, nothing
     * happens.
     */
    public void resultFeeDetails() {
        if (type == 2) {
            setResult(RESULT_OK);
            finish();
        } else if (type == 1) {
            if (StringUtils.isNotEmpty(fee.getId())) {
                Intent intent = getIntent();
                intent.setClass(EditFeeActivity.this, FeeDetailsActivity.class);
                intent.putExtra("id", fee.getId());
                setResult(RESULT_OK);
                startActivity(intent);
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.add.fee", fee);
                finish();
            }
        }
    }

    /**
     * Reads the form back into fee, creating one for a new record, then validates and submits.
     * Values are written to fee before validation, so a rejected attempt still leaves them on the
     * object; the next attempt overwrites them.
     */
    public void saveFee() {
        BigDecimal money = null;
        Date applyTime = null;
        Date month = null;
        Date startTime = null;
        Date endTime = null;
        if (fee == null) {
            fee = new FeeVo();
        }
        String accountname = accountText.getText().toString();
        String accountId = null;

        // The account id comes from matching the shown account name against curCapitals. With
        // duplicate names the last match wins, and no match leaves it null.
        if (curCapitals != null) {
            for (int i = 0; i < curCapitals.size(); i++) {
                if (accountText.getText().equals(curCapitals.get(i).getName())) {
                    accountId = curCapitals.get(i).getAccountId();
                }
            }
        }
        String customerName = ObjectUtils.toString(customerText.getText());
        String categoryName = ObjectUtils.toString(categoryText.getText());
        String goodBrnad = ObjectUtils.toString(goodsBrandText.getText());

        // All three dates parse in one try, so a failure on the month leaves start and end null as
        // well.
        try {
            String monthStr = ObjectUtils.toString(monthText.getText());
            month = DateUtils.parseDate(monthStr, "yyyy-MM");
            String startTimeStr = ObjectUtils.toString(startTimeText.getText());
            startTime = DateUtils.parseDate(startTimeStr, "yyyy-MM-dd");
            String endTimeStr = ObjectUtils.toString(endTimeText.getText());
            endTime = DateUtils.parseDate(endTimeStr, "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        money = NumberUtils.toBigDecimal(ObjectUtils.toString(moneyEdit.getText()));
        String description = ObjectUtils.toString(detailsEdit.getText());
        String remark = ObjectUtils.toString(remarksEdit.getText());
        String applicant = ObjectUtils.toString(proposerText.getText());
        Fee.PayMode payMode = null;
        // Maps payModeIndex back to a mode. An index outside 0 to 2 leaves payMode null, which
        // fails validation below.
        switch (payModeIndex) {
            case 0:
                payMode = Fee.PayMode.goodsPayment;
                break;
            case 1:
                payMode = Fee.PayMode.cash;
                break;
            case 2:
                payMode = Fee.PayMode.transfer;
                break;
            default:
                break;
        }
        fee.setCustomer(customerId);
        fee.setCustomerName(customerName);
        fee.setCategoryName(categoryName);
        fee.setMoney(money);
        fee.setDescription(description);
        fee.setRemark(remark);
        fee.setPayMode(payMode);
        fee.setMonth(month);
        fee.setGoodsBrandName(goodBrnad);
        fee.setBeginDate(startTime);
        fee.setEndDate(endTime);
        fee.setApplicant(applicant);
        fee.setAccountName(accountname);
        fee.setAccount(accountId);

        // A new fee gets the current time as its apply date; an edited one keeps the loaded value.
        switch (type) {
            case 1:
                applyTime = DateUtils.now();
                fee.setApplyDate(applyTime);
                break;
            case 2:
                fee.setApplyDate(fee.getApplyDate());
                break;
            default:
                break;
        }
        // An empty slot clears both the URL and the image on the fee, so a photo deleted in the
        // form is removed on update.
        if (StringUtils.isNotEmpty(imageUrl)) {
            fee.setFeeImageUrl(imageUrl);
        } else {
            fee.setFeeImageUrl(null);
            fee.setFeeImage(null);
        }
        if (StringUtils.isNotEmpty(imageUrl1)) {
            fee.setFeeImageUrl1(imageUrl1);
        } else {
            fee.setFeeImageUrl1(null);
            fee.setFeeImage1(null);
        }
        if (StringUtils.isNotEmpty(imageUrl2)) {
            fee.setFeeImageUrl2(imageUrl2);
        } else {
            fee.setFeeImageUrl2(null);
            fee.setFeeImage2(null);
        }
        // Checks run in order and stop at the first failure with a toast: customer, category, pay
        // mode, a non-zero amount, an account for the two account-based payment labels, then the
        // date range. BigDecimal compareTo ignores scale, so an amount of 0.00 counts as zero.
        if (customerName.isEmpty()) {
            ToastUtils.showLong(R.string.customer_not_null);
        } else if (categoryName.isEmpty()) {
            ToastUtils.showLong(R.string.fee_category_not_null);
        } else if (payMode == null) {
            ToastUtils.showLong(R.string.pay_mode_not_null);
        } else if (money.compareTo(NumberUtils.toBigDecimal(ObjectUtils.toString(0))) == 0) {
            ToastUtils.showLong(R.string.money_not_null);
        } else if (paymentWayText.getText().equals("现金支付") && StringUtils.isEmpty(accountname)) {
            ToastUtils.showLong("现金/银行账号不能为空！");
        } else if (paymentWayText.getText().equals("转账支付") && StringUtils.isEmpty(accountname)) {
            ToastUtils.showLong("现金/银行账号不能为空！");
        } else if (checkDateRange(startTimeText)) {
            // The save button stays disabled until the task callback re-enables it, which blocks a
            // second submit while one is running.
            findViewById(R.id.iv_save).setEnabled(false);

            switch (type) {
                case 1:
                    showLoading(R.string.in_process_of_save);
                    addFee(fee);
                    break;
                case 2:
                    showLoading(R.string.in_process_of_update);
                    updateFee(fee);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This is called from both the category and the brand callbacks, and each call rebuilds both
     * selector lists from whatever has arrived so far. In edit mode (type 2) it also shows the
     * loaded fee's category and brand once the fee has loaded.
     */
    public void settingSelectorData() {
        if (CollectionUtils.isNotEmpty(feeCategories)) {
            feeCategorySelectors = new ArrayList<SelectorObject>();
            for (int i = 0; i < feeCategories.size(); i++) {
                selector = new SelectorObject();
                selector.setName(feeCategories.get(i));
                feeCategorySelectors.add(selector);
            }
            if (type == 2 && fee != null) {
                categoryText.setText(ObjectUtils.toString(fee.getCategoryName()));
            }
        }

        if (CollectionUtils.isNotEmpty(goodsBrands)) {
            goodsBrandSelectors = new ArrayList<SelectorObject>();
            for (int i = 0; i < goodsBrands.size(); i++) {
                selector = new SelectorObject();
                selector.setName(goodsBrands.get(i));
                goodsBrandSelectors.add(selector);
            }
            if (type == 2 && fee != null) {
                goodsBrandText.setText(ObjectUtils.toString(fee.getGoodsBrandName()));
            }
        }
    }

    /**
     * Opens the month picker at the stored year and month. A time of 0 means no choice and changes
     * nothing. Otherwise the label becomes year-MM; for example, a Calendar.MONTH of 2 gives 2 +
     * 1, formatted as 03. The year and month are then stored for the next opening.
     */
    public void showDateDialog() {
        DialogUtils.showSelectMonth(this, year, month, new DialogUtils.SelectMonthCallback() {

            @Override
            public void callback(long time) {
                if (time == 0) {
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                int theYear = calendar.get(Calendar.YEAR);
                int theMonth = calendar.get(Calendar.MONTH);
                monthText.setText(theYear + "-" + monthFormat.format(theMonth + 1));
                year = theYear;
                month = theMonth;
            }

        });
    }


    /**
     * Submits the edited fee; on success, resultFeeDetails returns RESULT_OK and closes. As in
     * addFee, the save button is re-enabled and loading is dismissed whatever the result.
     */
    public void updateFee(FeeVo fee) {
        UpdateFeeAsyncTask task = new UpdateFeeAsyncTask(this, fee);
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        resultFeeDetails();
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditFeeActivity.this, result, R.string.update_success));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditFeeActivity.this, result, 2);
                        break;
                }
                findViewById(R.id.iv_save).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();
    }
}
