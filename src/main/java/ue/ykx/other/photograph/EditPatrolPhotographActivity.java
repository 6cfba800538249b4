/*
 * Lets the user create or edit a patrol photo record: photos grouped by category, each category
 * with its own remarks, plus a record-level remark, customer, shooter and shoot time. onCreate
 * sets up location, builds the empty category list and then loads the categories. Only after that
 * load returns does initData either build a new InspectionImageVo (type 1) or fetch the existing
 * record by id and sort its photos into the loaded categories by name. Photos come from the system
 * camera through one fixed file and are appended to the category whose camera cell was tapped.
 * Saving flattens all categories into one detail list and runs the save or update task, while
 * backing out compares remark and photos with the loaded state and asks before discarding.
 */
package ue.ykx.other.photograph;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadInspectionImageCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadInspectionImageDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.SaveInspectionImageAsyncTask;
import ue.core.bas.asynctask.UpdateInspectionImageAsyncTask;
import ue.core.bas.asynctask.result.LoadInspectionImageCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadInspectionImageDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.InspectionImageDtlVo;
import ue.core.bas.vo.InspectionImageVo;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.other.photograph.dao.PhotoDtl;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.NoScrollGridView;

/**
 * The intent extra type selects the mode: 1 creates a record, and any other value edits the record
 * whose id is in the id extra.
 */
public class EditPatrolPhotographActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One row per photo category; each row's item holds that category's photos and remarks, and
     * each row builds its own nested grid adapter.
     */
    private CommonAdapter<PhotoDtl> photoAdapter;
    private TextView customerView;
    private TextView statusView;
    private TextView remarksView;
    private TextView photographManView;
    private TextView photographDateView;
    private String mId;
    private ListView listView;
    /**
     * Read from the intent with -1 as the default, so a missing extra takes the edit path; it
     * decides the title, the retry path and save versus update.
     */
    private int type;
    /**
     * Outer adapter position of the category whose camera cell was last tapped; onActivityResult
     * adds the captured photo to that category.
     */
    private int pendingPhotoPosition;
    /**
     * Stays null until initData creates it or the detail load succeeds, and the back handlers
     * treat null as nothing to lose.
     */
    private InspectionImageVo inspectionImage;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Only passed on to the detail load task.
     */
    private Boolean isOnline = false;
    /**
     * Remark as loaded; stays null for a new record, so any remark typed there counts as a change
     * when leaving.
     */
    private String originalRemark;
    /**
     * Detail list as loaded, kept by reference; null for a new record, so any photo then counts as
     * unsaved in the back checks.
     */
    private List<InspectionImageDtlVo> originalDetails;
    /**
     * Set by the location callback; it can still be null when save runs if location is off or has
     * not answered yet, and only save sends it.
     */
    private MapLocation mapLocation;
    private NewLocationUtils locationUtils;

    /**
     * Shared by save and update: success returns RESULT_OK to the caller and closes the screen,
     * any other status shows a failure toast and hands the result on for message handling, and a
     * null result leaves the screen open.
     */
    private AsyncTaskCallback saveCallback = new AsyncTaskCallback() {

        @Override
        public void action(AsyncTaskResult result) {
            if (result != null) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(R.string.save_success);
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        ToastUtils.showShort(R.string.save_fail);
                        AsyncTaskUtils.handleMessage(getContext(), result, 5);
                        break;
                }
            }
        }
    };

    /**
     * Creates a new record with the current location attached; completion goes to saveCallback.
     */
    private void save(List<InspectionImageDtlVo> inspectionImageDtls) {
        SaveInspectionImageAsyncTask mTask = new SaveInspectionImageAsyncTask(this, inspectionImage, inspectionImageDtls, mapLocation);
        mTask.setAsyncTaskCallback(saveCallback);
        mTask.execute();
    }

    /**
     * Updates the loaded record; unlike save it carries no location.
     */
    private void update(List<InspectionImageDtlVo> inspectionImageDtls) {
        UpdateInspectionImageAsyncTask mTask = new UpdateInspectionImageAsyncTask(this, inspectionImage, inspectionImageDtls);
        mTask.setAsyncTaskCallback(saveCallback);
        mTask.execute();
    }

    /**
     * Must run after the categories are loaded, because the returned details are shown only by
     * matching them to category rows that already exist.
     */
    private void loadInspectionImage(String id) {
        LoadInspectionImageDetailAsyncTask mTask = new LoadInspectionImageDetailAsyncTask(this, isOnline, id);
        mTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadInspectionImageDetailAsyncTaskResult>() {

            @Override
            public void action(LoadInspectionImageDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            inspectionImage = result.getInspectionImage();
                            // Keep the loaded remark and details so the back handlers can detect
                            // edits.
                            originalRemark = inspectionImage.getRemark();

                            List<InspectionImageDtlVo> inspectionImageDtls = result.getInspectionImageDtls();
                            originalDetails = inspectionImageDtls;
                            if (CollectionUtils.isNotEmpty(inspectionImageDtls)) {
                                // 把已有的相片按分类名称放入对应的分类中
                                for (InspectionImageDtlVo inspectionImageDtl : inspectionImageDtls) {
                                    // A detail whose category name matches no row is not shown,
                                    // though it stays in originalDetails; if two rows share a
                                    // name, the detail is added to both, since the loop does not
                                    // stop at the first match.
                                    for (PhotoDtl photoDtl : photoAdapter.getItems()) {
                                        if (StringUtils.equals(photoDtl.getName(), inspectionImageDtl.getCategoryName())) {
                                            photoDtl.addInspectionImageDtl(inspectionImageDtl);
                                        }
                                    }
                                }
                            }
                            photoAdapter.notifyDataSetChanged();
                            refreshView();
                            break;
                        default:
                            // On failure the error view appears with a retry that reloads this
                            // record.
                            AsyncTaskUtils.handleMessage(getContext(), result, 6, new AsyncTaskUtils.ErrorCallback() {

                                @Override
                                public void loadError(String error) {
                                    showLoadError(error);
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), R.string.loading_fail));
                }
                // Runs for every outcome, closing the loading shown in onCreate or by a retry.
                dismissLoading();
            }
        });
        mTask.execute();
    }

    /**
     * Reads one server setting. For canAppLocation a true value starts location tracking; false, a
     * missing setting or a failed load leaves location off.
     */
    private void loadSetting(final Setting.Code code) {
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask mTask = new LoadSettingDetailAsyncTask(this, code);
        mTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                switch (code) {
                                    case canAppLocation:
                                        //是否允许定位
                                        if (setting.getBooleanValue(false)) {
                                            locationUtils.start();
                                        }
                                        break;
                                }
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(EditPatrolPhotographActivity.this, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditPatrolPhotographActivity.this, null, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        mTask.execute();
    }

    /**
     * Retry from the error view: a new record restarts from the categories, which then call
     * initData, while an existing record reloads only its detail and keeps the rows already built.
     */
    private void showLoadError(String error) {
        loadErrorViewManager.show(error, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoading();
                if (type == 1) {
                    loadCategories();
                } else {
                    loadInspectionImage(mId);
                }
            }
        });
    }

    /**
     * Opens the image viewer with the given URLs and the position of the tapped grid cell.
     */
    private void showGoodsImages(ArrayList<String> goodsImageUrls, int position) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("goods_image_url", goodsImageUrls);
        bundle.putInt("position", position);
        startActivityForResult(SelectGoodsImageActivity.class, bundle);
    }

    /**
     * Flattens the photo data of every category into one list in row order; it is empty when no
     * category holds photos. Both saving and the unsaved-change check use it.
     */
    private List<InspectionImageDtlVo> getData() {
        List<InspectionImageDtlVo> inspectionImageDtls = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(photoAdapter.getItems())) {
            for (PhotoDtl photoDtl : photoAdapter.getItems()) {
                if (CollectionUtils.isNotEmpty(photoDtl.getData())) {
                    inspectionImageDtls.addAll(photoDtl.getData());
                }
            }
        }
        return inspectionImageDtls;
    }

    private void initClick() {
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.layout_remarks, this);
    }

    /**
     * Called when the category load finishes, whatever its outcome. Type 1 builds a fresh record
     * stamped with the current user's name and the current time, plus the customer from the intent
     * when present, then closes the loading right away; otherwise the record with the id extra is
     * fetched.
     */
    private void initData() {
        if (type == 1) {
            dismissLoading();
            Customer customer = (Customer) getIntent().getSerializableExtra("customer");
            inspectionImage = new InspectionImageVo();

            inspectionImage.setShooterName(PrincipalUtils.getName(this));
            inspectionImage.setShootDate(new Date());
            if (customer != null) {
                inspectionImage.setCustomer(customer.getId());
                inspectionImage.setCustomerName(customer.getName());
            }
            refreshView();
        } else {
            mId = getIntent().getStringExtra("id");
            loadInspectionImage(mId);
        }
    }

    /**
     * The header scrolls with the category rows; it is added before setAdapter, which older
     * Android versions require for header views.
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.lv_edit_pp);
        View view = View.inflate(this, R.layout.header_patrol_photograph, null);
        listView.addHeaderView(view);
        listView.setAdapter(photoAdapter);
    }

    /**
     * Order matters: initAdapter must run before initListView attaches the adapter to the list.
     */
    private void initView() {
        if (type == 1) {
            setTitle(R.string.add_patrol_photograph);
        } else {
            setTitle(R.string.update_patrol_photograph);
        }
        showBackKey();
        initAdapter();
        initListView();
        initViews();
        initClick();
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.layout_epp_parent));
    }

    private void initViews() {
        customerView = (TextView) findViewById(R.id.txt_customer);
        statusView = (TextView) findViewById(R.id.txt_status);
        photographManView = (TextView) findViewById(R.id.txt_photograph_man);
        photographDateView = (TextView) findViewById(R.id.txt_photograph_date);
        remarksView = (TextView) findViewById(R.id.txt_remarks);
    }

    /**
     * Each row shows the category name and remarks and a non-scrolling grid of that category's
     * photos.
     */
    private void initAdapter() {
        photoAdapter = new CommonAdapter<PhotoDtl>(this, R.layout.item_edit_patrol_photograph) {

            /**
             * 创建某一分类下的图片适配器，最后一项为拍照按钮
             *
             * @param photoPosition 分类所在位置
             * @param photoDtl      分类及其图片
             * @return 图片适配器
             */
            private CommonAdapter createImageAdapter(final int photoPosition, final PhotoDtl photoDtl) {
                return new CommonAdapter<InspectionImageDtlVo>(EditPatrolPhotographActivity.this.getContext(), photoDtl.getInspectionImageDtls(), R.layout.item_photograph_image) {

                    @Override
                    public void convert(final int position, ViewHolder holder, final InspectionImageDtlVo item) {
                        // The last cell, whatever item it holds, is drawn as the camera button;
                        // every earlier cell shows a photo with a delete icon.
                        if (position == getCount() - 1) {
                            holder.setVisibility(R.id.iv_photograph, View.VISIBLE);
                            holder.setVisibility(R.id.iv_image, View.GONE);
                            holder.setVisibility(R.id.iv_delete, View.GONE);
                            holder.setClick(R.id.iv_photograph, new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // 记录当前拍照的位置
                                    pendingPhotoPosition = photoPosition;
                                    openCamera();
                                }
                            });
                        } else {
                            holder.setVisibility(R.id.iv_photograph, View.GONE);
                            holder.setVisibility(R.id.iv_image, View.VISIBLE);
                            holder.setVisibility(R.id.iv_delete, View.VISIBLE);
                            // A null item gets no image loaded, though its image and delete icons
                            // still become visible.
                            if (item != null) {
                                ImageLoaderUtils.loadPreview((ImageView) holder.getView(R.id.iv_image), item.getImageUrl(), item.getId());
                            }
                            holder.setClick(R.id.iv_image, new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // Collects the URLs of the whole category, skipping null
                                    // items, so the viewer gets every photo; a tap on a null item
                                    // does nothing.
                                    if (item != null) {
                                        ArrayList<String> goodsImageUrls = new ArrayList<>();
                                        for (InspectionImageDtlVo itemVo : photoDtl.getInspectionImageDtls()) {
                                            if (itemVo != null) {
                                                goodsImageUrls.add(itemVo.getImageUrl());
                                            }
                                        }
                                        showGoodsImages(goodsImageUrls, position);
                                    }
                                }
                            });
                            holder.setClick(R.id.iv_delete, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    DialogUtils.commonDialog(EditPatrolPhotographActivity.this.getContext(), R.string.delete
                                            , R.string.dialog_delete_photo
                                            , new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Removes by grid position after confirmation, then
                                                    // rebinds the grid to the category's updated list.
                                                    photoDtl.removeInspectionImageDtl(position);
                                                    notifyDataSetChanged(photoDtl.getInspectionImageDtls());
                                                }
                                            });
                                }
                            });
                        }
                    }
                };
            }

            @Override
            public void convert(final int position, ViewHolder holder, final PhotoDtl item) {
                holder.setText(R.id.txt_item_name, item.getName());
                NoScrollGridView gvPhotographs = (NoScrollGridView) holder.getView(R.id.gv_images);
                holder.setText(R.id.txt_remarks, item.getRemarks());
                // Category remark edits go straight into the PhotoDtl item; the row text changes
                // only when the list is redrawn, and these remarks are not part of the
                // back-navigation change check.
                holder.setClick(R.id.txt_remarks, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogUtils.showEditTextDialog(EditPatrolPhotographActivity.this.getContext(), item.getRemarks(), R.string.remarks_colon, new DialogUtils.EditTextCallback() {

                            @Override
                            public void callback(String content) {
                                item.setRemarks(content);
                            }
                        });
                    }
                });
                // A new grid adapter is built on every bind, with the row position so the camera
                // cell knows which category to fill.
                gvPhotographs.setAdapter(createImageAdapter(position, item));
            }
        };
    }

    /**
     * With camera permission missing, a request goes out when no rationale is due and
     * onRequestPermissionsResult then starts the camera; otherwise the user is sent to permission
     * settings. With permission in place, the capture intent writes to the fixed
     * IMAGE_DIRECTORY/img file under request code 1, so each shot overwrites the previous file.
     */
    private void openCamera() {
        //6.0以上系统需先申请相机权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, Common.REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                goSettingPermissions("相机");
            }
        } else {
            Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentPhoto.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CommonAttributes.IMAGE_DIRECTORY + "/" + "img")));
            startActivityForResult(intentPhoto, 1);
        }
    }

    /**
     * Only wires the callbacks; tracking starts in loadSetting when the setting allows it. Each
     * success replaces mapLocation, so save sends the latest fix received.
     */
    private void initLocation() {
        locationUtils = new NewLocationUtils(this);
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void failed() {
                ToastUtils.showLocation("定位失败");
            }

            @Override
            public void succeed(BDLocation location, MapLocation mapLocation) {
                EditPatrolPhotographActivity.this.mapLocation = mapLocation;
            }
        });
    }


    /**
     * Builds one empty row per category name. An empty or failed result leaves the adapter as it
     * was, and initData runs afterwards in every case, so a new record still gets its header even
     * without categories.
     */
    private void loadCategories() {
        LoadInspectionImageCategoryListAsyncTask mTask = new LoadInspectionImageCategoryListAsyncTask(this);
        mTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadInspectionImageCategoryListAsyncTaskResult>() {

            @Override
            public void action(LoadInspectionImageCategoryListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<String> inspectionImageCategories = result.getInspectionImageCategories();
                            if (CollectionUtils.isNotEmpty(inspectionImageCategories)) {
                                List<PhotoDtl> photoDtls = new ArrayList<>();
                                for (String category : inspectionImageCategories) {
                                    photoDtls.add(new PhotoDtl(category));
                                }
                                photoAdapter.notifyDataSetChanged(photoDtls);
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getContext(), result, 6, new AsyncTaskUtils.ErrorCallback() {

                                @Override
                                public void loadError(String error) {
                                    showLoadError(error);
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), R.string.loading_fail));
                }
                initData();
            }
        });
        mTask.execute();
    }

    /**
     * Confirming leaves without saving; cancelling keeps the screen open.
     */
    private void confirmDiscard() {
        DialogUtils.commonDialog(this, R.string.tips
                , R.string.dialog_data_not_save_message
                , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    /**
     * Fills the header from the record; the shoot date is shown to the minute with the pattern
     * yyyy-MM-dd HH:mm.
     */
    private void refreshView() {
        if (inspectionImage != null) {
            customerView.setText(StringUtils.trimToEmpty(inspectionImage.getCustomerName()));
            if (StringUtils.isEmpty(inspectionImage.getRemark())) {
                remarksView.setHint("");
            } else {
                remarksView.setText(StringUtils.trimToEmpty(inspectionImage.getRemark()));
            }
            photographManView.setText(StringUtils.trimToEmpty(inspectionImage.getShooterName()));
            photographDateView.setText(DateFormatUtils.format(inspectionImage.getShootDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm")));
        }
    }

    /**
     * Only request code 1, the camera, is handled here. The picture is read back from the same
     * fixed file the capture intent wrote and is tagged with the customer name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                InspectionImageDtlVo inspectionImageDtl = ImageLoaderUtils.saveImageBackUrl(CommonAttributes.IMAGE_DIRECTORY + "/" + "img", inspectionImage.getCustomerName());
                // Uses the category recorded when the camera button was pressed. Any failure,
                // including reading the image file, is logged and shown, and no photo is added.
                photoAdapter.getItem(pendingPhotoPosition).addInspectionImageDtl(inspectionImageDtl.getImageUrl());
                photoAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showShort(R.string.save_fail);
            }
        }
    }


    /**
     * Prompts when the remark differs from the loaded one, or when photos exist and differ from
     * originalDetails by size or content. For example, a record loaded with 3 photos and left with
     * the same 3 exits directly; deleting one leaves 2 against 3 and prompts; a new record with
     * any photo prompts because originalDetails is null. Content matching relies on
     * InspectionImageDtlVo equality, and category remarks are not compared.
     */
    @Override
    public void onBackClick(View backView) {
        if (inspectionImage == null) {
            super.onBackClick(backView);
            return;
        }
        if (CollectionUtils.isNotEmpty(getData())) {
            if (!ObjectUtils.toString(inspectionImage.getRemark()).equals(ObjectUtils.toString(originalRemark))) {
                confirmDiscard();
            } else {
                if (CollectionUtils.isNotEmpty(originalDetails) && originalDetails.size() == getData().size()) {
                    if (!originalDetails.containsAll(getData())) {
                        confirmDiscard();
                    } else {
                        super.onBackKey();
                    }
                } else {
                    confirmDiscard();
                }
            }
        } else {
            //当为空的时候，先判断是否修改了整改意见，修改了弹窗口，否则不弹窗口
            if (!ObjectUtils.toString(inspectionImage.getRemark()).equals(ObjectUtils.toString(originalRemark))) {
                confirmDiscard();
            } else {
                super.onBackClick(backView);
            }
        }
    }

    /**
     * Same decision as onBackClick, made for the hardware back key.
     */
    @Override
    public void onBackKey() {
        if (inspectionImage == null) {
            super.onBackKey();
            return;
        }
        if (CollectionUtils.isNotEmpty(getData())) {
            if (!ObjectUtils.toString(inspectionImage.getRemark()).equals(ObjectUtils.toString(originalRemark))) {
                confirmDiscard();
            } else {
                if (CollectionUtils.isNotEmpty(originalDetails) && originalDetails.size() == getData().size()) {
                    if (!originalDetails.containsAll(getData())) {
                        confirmDiscard();
                    } else {
                        super.onBackKey();
                    }
                } else {
                    confirmDiscard();
                }
            }
        } else {
            //当为空的时候，先判断是否修改了整改意见，修改了弹窗口，否则不弹窗口
            if (!ObjectUtils.toString(inspectionImage.getRemark()).equals(ObjectUtils.toString(originalRemark))) {
                confirmDiscard();
            } else {
                super.onBackKey();
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_remarks:
                // Edits the record-level remark, which the back handlers compare with
                // originalRemark.
                DialogUtils.showEditTextDialog(getContext(), inspectionImage.getRemark(), R.string.remarks_colon, new DialogUtils.EditTextCallback() {

                    @Override
                    public void callback(String content) {
                        inspectionImage.setRemark(content);
                        remarksView.setText(StringUtils.trimToEmpty(content));
                    }
                });
                break;
            case R.id.iv_save:
                // At least one photo across all categories is required before saving.
                List<InspectionImageDtlVo> data = getData();
                if (CollectionUtils.isEmpty(data)) {
                    ToastUtils.showShort(R.string.toast_photo_not_null);
                    return;
                }
                // Type 1 creates a record; any other type updates the loaded record.
                if (type == 1) {
                    save(data);
                } else {
                    update(data);
                }
                break;
        }
    }

    /**
     * Location setup and the setting load come first, then the views. loadCategories runs last and
     * chains into initData, so the record is created or fetched only after the category rows
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_patrol_photograph);
        type = getIntent().getIntExtra("type", -1);
        isOnline = getIntent().getBooleanExtra("isOnline", false);
        initLocation();
        loadSetting(Setting.Code.canAppLocation);
        initView();
        showLoading();
        loadCategories();
    }

    /**
     * Handles only the camera request made by openCamera. When it is granted, the same capture
     * intent starts under request code 1; when it is denied or the result is empty, the user is
     * sent to permission settings. Other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Common.REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //允许
                    Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentPhoto.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CommonAttributes.IMAGE_DIRECTORY + "/" + "img")));
                    startActivityForResult(intentPhoto, 1);
                } else {
                    goSettingPermissions("相机");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

}
