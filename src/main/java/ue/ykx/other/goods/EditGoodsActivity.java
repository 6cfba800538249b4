/*
 * Runs the screen for adding (type 1) or editing (type 2) a goods record. onCreate binds the
 * views, reads the type extra and starts async loads of brands and units; in edit mode it also
 * loads the goods detail and its extra images, and the form is filled from those results.
 * Selection rows open CommonSelectorActivity or the category picker, and onActivityResult writes
 * the chosen name back into the row; a new sale mode also changes which unit and quantity rows are
 * shown and editable, through updateSaleModeView. Images live in imageList, with a placeholder
 * entry kept at the end so the grid has a cell to tap for adding, and deleted images are parked in
 * deletedImages until an update. saveGoods checks the form by sale mode, copies it into the shared
 * goods object and hands that object and the image list to the save or update task, whose success
 * path closes the screen.
 */
package ue.ykx.other.goods;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.DeleteGoodsAsyncTask;
import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsUnitListAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.SaveGoodsAsyncTask;
import ue.core.bas.asynctask.UpdateGoodsAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsUnitListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.CommonSelectManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.view.NoScrollGridView;
import ue.ykx.view.RoundAngleImage;

/**
 * 添加和编辑商品
 */
public class EditGoodsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Record being edited. In add mode it stays null until saveGoods creates a new GoodsVo; in
     * edit mode the detail result sets it. settingSelectorData and loadImageList read it in edit
     * mode, and resultGoodsDetails reads its id after an add.
     */
    private GoodsVo goods;

    /**
     * Permissions of the current role, read in onCreate before initViews. initViews hides the cost
     * price row when one of these has the costPrice code.
     */
    private List<RoleAppPermission> rolePermissions;
    // 加载失败
    private LoadErrorViewManager loadErrorManager;

    // 商品品牌
    private List<String> goodsBrands;
    // 商品品牌列表
    private ArrayList<SelectorObject> brandSelectors;

    /**
     * Target of the next camera or gallery result. It holds iconView when the header image was
     * tapped and null when a grid cell was tapped; in the null case the result replaces the grid
     * entry at selectedImageIndex.
     */
    private ImageView currentImageView;

    // 零售价
    private EditText retailPriceEdit;
    // 成本价
    private EditText costPriceEdit;
    // 最低售价
    private EditText minSalePriceEdit;
    // 最高售价
    private EditText maxSalePriceEdit;

    /**
     * Shows the localized name of the chosen sale mode. saveGoods parses this text back into a
     * SaleMode for the saved record, while its package checks use the saleMode field instead.
     */
    private TextView saleModeText;
    // 销售方式名称列表
    private List<String> saleModeNames;
    // 销售方式列表
    private ArrayList<SelectorObject> saleModeSelectors;

    // 商品单位-件
    private TextView goodsUnitText;
    // 商品单位-大包装单位
    private TextView luUnitText;
    // 商品单位-中包装单位
    private TextView midUnitText;
    // 大包装数量
    private EditText luQtyEdit;
    // 中包装数量
    private EditText midQtyEdit;

    // 描述
    private EditText descriptionEdit;

    // 商品状态
    private TextView statusText;
    // 商品状态名称列表
    private List<String> statusNames;
    // 商品状态列表
    private ArrayList<SelectorObject> statusSelectors;

    // 商品单位名称列表
    private List<String> unitNames;
    // 商品单位列表
    private ArrayList<SelectorObject> unitSelectors;

    // 是否为新产品
    private TextView productText;
    // 是否为新产品列表
    private ArrayList<SelectorObject> productSelectors;
    // 是否为赠品
    private TextView giftText;
    // 是否为赠品列表
    private ArrayList<SelectorObject> giftSelectors;


    /**
     * Header image URL. It comes from the loaded goods, or from a camera or gallery pick made for
     * iconView, and is copied into the goods on save. In add mode it stays null until an image is
     * picked.
     */
    private String headerImageUrl;
    /**
     * Code of the chosen category, kept beside categoryText because the row shows only the name
     * while the picker and the saved goods need the code. It is cleared to null when the picker
     * returns no category.
     */
    private String categoryCode;
    /**
     * Id from the intent extra in edit mode. It is used to load the details and images and to
     * delete the goods.
     */
    private String goodsId;
    // 商品名称
    private String goodsName;

    private EditText codeEdit;
    private EditText barcodeEdit;
    private EditText nameEdit;
    private TextView categoryText;
    private TextView brandText;
    private EditText specEdit;
    private EditText remarkEdit;

    /**
     * Category picker created in onCreate. The category row calls its show method with a callback
     * plus the current code and name.
     */
    private CommonSelectManager selectManager;

    /**
     * Header image view. onClick compares currentImageView with it by identity, and that
     * comparison sends picked images to the header instead of the grid.
     */
    private RoundAngleImage iconView;
    /**
     * Backing list of the image grid adapter. initEvent adds the defaultImage placeholder, and
     * onActivityResult appends it again when a pick fills the last slot, so the grid keeps an
     * empty cell to tap. Loaded images are inserted at index 0 ahead of the placeholder, and
     * saveGoods strips the placeholder before sending the list.
     */
    private List<Image> imageList = new ArrayList<>();

    /**
     * Grid of extra images, bound to imageAdapter. Tapping a cell records its index and opens the
     * image source dialog.
     */
    private NoScrollGridView imageGrid;

    /**
     * Marker source URL of the placeholder image. The adapter hides the delete button for it, and
     * onActivityResult compares the last list entry with it to decide whether a new placeholder is
     * needed.
     */
    private String emptyImageUrl = "emptyUrl";
    /**
     * Single placeholder instance, built in initData. saveGoods finds it by reference when
     * removing it from the end of imageList.
     */
    private Image defaultImage;

    /**
     * Grid position tapped last. onActivityResult removes the entry at this index and inserts the
     * new image at the same index.
     */
    private int selectedImageIndex;
    /**
     * Images removed with a row's delete button. updateGoods drops the ones without an id, marks
     * the rest deleted, appends them to imageList before sending, and then clears this list.
     */
    private List<Image> deletedImages = new ArrayList<>();
    /**
     * Yes and deny texts for the gift row, filled from string resources in initTextViews. Index 1
     * is the initial row text.
     */
    private static String [] giftOptions;
    /**
     * Yes and deny texts for the new-product row, built the same way as the gift options. Index 1
     * is also the initial text here.
     */
    private static String [] newOptions;
    /**
     * Loads the extra images of the goods in edit mode. On success, each image is marked not
     * deleted. The image whose id equals the goods header image id is removed so the header
     * picture does not appear twice. The rest are inserted at the front of the list. An empty list
     * shows a no-data toast, other statuses go to AsyncTaskUtils.handleMessage, and a null result
     * shows a loading-failure toast. The loading indicator is dismissed on every path.
     */
    private void loadImageList(String goodsId) {
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(EditGoodsActivity.this, true, goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                Image temp = null;
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // This local list shadows the imageList field; the field is reached
                            // through EditGoodsActivity.this below.
                            List<Image> imageList = result.getImageList();
                            if (CollectionUtils.isNotEmpty(imageList)) {
                                for (Image image : imageList) {
                                    image.setIsDeleted(false);
                                    if (image != null && StringUtils.isNotEmpty(image.getId()) && image.getId().equals(goods.getHeaderImage())) {
                                        temp = image;
                                    }
                                }
                                if (temp != null) {//判断图片集合中是否有首图，若有则移除
                                    imageList.remove(temp);
                                }
                                // Inserting at index 0 keeps the placeholder last. Example: if the
                                // field holds only the placeholder and A and B are loaded, the
                                // grid becomes [A, B, placeholder].
                                EditGoodsActivity.this.imageList.addAll(0, imageList);
                                imageAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditGoodsActivity.this, result, R.string.no_image_data));
                                imageAdapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(EditGoodsActivity.this, result, 6, null);
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditGoodsActivity.this, result, R.string
                            .loading_fail));
                    imageAdapter.notifyDataSetChanged();
                }
                // initTypeData shows one loading indicator for both the detail load and this load;
                // each callback dismisses it.
                EditGoodsActivity.this.dismissLoading();
            }
        });
        task.execute();
    }

    // 商品销售方式
    private Goods.SaleMode saleMode = Goods.SaleMode.sparePartsSales;
    /**
     * Maps a sale mode to its localized label. As a side effect, it stores the matching value in
     * the saleMode field, which saveGoods later checks. A null mode, or any value not listed,
     * returns null and leaves the field unchanged.
     */
    private String saleModeToText(Goods.SaleMode saleMode) {
        if (saleMode != null) {
            switch (saleMode) {
                case sparePartsSales:
                    this.saleMode = Goods.SaleMode.sparePartsSales;
                    return getString(R.string.spare_parts_sales);
                case entireSales:
                    this.saleMode = Goods.SaleMode.entireSales;
                    return getString(R.string.entire_sales);
                case bulkSales:
                    this.saleMode = Goods.SaleMode.bulkSales;
                    return getString(R.string.bulk_sales);
                case threeUnitSales:
                    this.saleMode = Goods.SaleMode.threeUnitSales;
                    return getString(R.string.three_sales);
            }
        }
        return null;
    }

    /**
     * Maps a goods status to its localized label for the status row. A null status, or any value
     * other than enabled or disabled, gives null.
     */
    private String statusToText(Goods.Status status) {
        if (status != null) {
            switch (status) {
                case enabled:
                    return getString(R.string.goods_status_enabled);
                case disabled:
                    return getString(R.string.goods_status_disabled);
            }
        }
        return null;
    }

    /**
     * Opens CommonSelectorActivity with a title resource, the current row text as name, and the
     * option list. The tag comes back as the request code in onActivityResult, which writes the
     * chosen name into the matching row.
     */
    private void startSelector(int title, String name, ArrayList<SelectorObject> objects, int tag) {
        Intent intent = new Intent(EditGoodsActivity.this, CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", objects);
        // startActivityForResult is what lets the tag route the selector's answer back to the
        // right row.
        startActivityForResult(intent, tag);
    }

    // select brand: 30, status: 31, product: 158, gift: 159

    private Goods.Status parseStatus(String goodsStatusText) {
        // Converts the status row text back to an enum by comparing it with the localized labels.
        // Text matching neither label gives null. The text must not be null, because equals is
        // called on it.
        return goodsStatusText.equals(getString(R.string.goods_status_enabled)) ? Goods.Status.enabled :
                goodsStatusText.equals(getString(R.string.goods_status_disabled)) ?
                        Goods.Status.disabled : null;
    }

    /**
     * Reverse lookup for sale modes. It tests spare parts, entire, bulk and three-unit sales in
     * that order. Unknown text gives null, and updateSaleModeView treats null as spare parts
     * sales.
     */
    private Goods.SaleMode parseSaleMode(String saleModeText) {
        return saleModeText.equals(getString(R.string.spare_parts_sales)) ?
                Goods.SaleMode.sparePartsSales : saleModeText.equals(getString(R.string.entire_sales)) ?
                Goods.SaleMode.entireSales : saleModeText.equals(getString(R.string.bulk_sales)) ?
                Goods.SaleMode.bulkSales : saleModeText.equals(getString(R.string.three_sales)) ?
                Goods.SaleMode.threeUnitSales : null;
    }

    /**
     * Returns true only when the row text equals the localized yes string. Null, the deny string,
     * or any other text gives false.
     */
    private boolean getBoolean(String typeText) {
        String yes = getString(R.string.yes);
        return typeText != null && typeText.equals(yes);
    }

    /**
     * Label for a yes/no flag: true gives yes, while false or null gives deny. A record without a
     * value therefore shows deny and saves as false through getBoolean.
     */
    private String yesNoText(Boolean input) {
        if (input != null) {
            return BooleanUtils.isTrue(input) ? getString(R.string.yes) : getString(R.string.deny);
        }
        return getString(R.string.deny);
    }

    /**
     * Enables or disables the unit rows and package quantity fields for a sale mode and sets their
     * trailing icons. A green arrow or filled pen marks an editable field; gray icons mark a fixed
     * one. A null mode falls back to spare parts sales.
     */
    private void updateSaleModeView(Goods.SaleMode saleMode) {
        //设置图标的样式和大小
        Drawable filledPen = getResources().getDrawable(R.mipmap.green_pen);
        Drawable pen = getResources().getDrawable(R.mipmap.gray_pen);
        Drawable arrowsRigth = getResources().getDrawable(R.mipmap.green_arrows_right);
        Drawable grayArrowsRigth = getResources().getDrawable(R.mipmap.gray_arrows_right);
        filledPen.setBounds(0, 0, filledPen.getMinimumWidth(), filledPen.getMinimumHeight());
        pen.setBounds(0, 0, pen.getMinimumWidth(), pen.getMinimumHeight());
        arrowsRigth.setBounds(0, 0, arrowsRigth.getMinimumWidth(), arrowsRigth.getMinimumHeight());
        grayArrowsRigth.setBounds(0, 0, grayArrowsRigth.getMinimumWidth(), grayArrowsRigth.getMinimumHeight());
        if (saleMode == null) {
            saleMode = Goods.SaleMode.sparePartsSales;
        }
        // In edit mode the cost price field is also locked and given the gray pen. Earlier in
        // setup type is still 0, so the lock only applies when fillGoods calls this method again.
        if (type == 2) {
            costPriceEdit.setCompoundDrawables(null, null, pen, null);
            costPriceEdit.setEnabled(false);
        }
        // Per mode: spare parts sales lets only the base unit be picked. Entire sales allows only
        // the lu unit. Bulk sales allows the base unit, the lu unit and the lu quantity.
        // Three-unit sales allows every field and is the only mode that shows the mid unit and mid
        // quantity rows.
        switch (saleMode) {
            case sparePartsSales://配件销售时
                goodsUnitText.setCompoundDrawables(null, null, arrowsRigth, null);
                midUnitText.setCompoundDrawables(null, null, grayArrowsRigth, null);
                luUnitText.setCompoundDrawables(null, null, grayArrowsRigth, null);
                midQtyEdit.setCompoundDrawables(null, null, pen, null);
                luQtyEdit.setCompoundDrawables(null, null, pen, null);
                findViewById(R.id.tr_goods_unit).setClickable(true);
                findViewById(R.id.tr_mid_unit).setClickable(false);
                findViewById(R.id.tr_lu_unit).setClickable(false);
                findViewById(R.id.tr_mid_qty).setVisibility(View.GONE);
                findViewById(R.id.tr_mid_unit).setVisibility(View.GONE);
                midQtyEdit.setEnabled(false);
                luQtyEdit.setEnabled(false);
                break;
            case entireSales://整件销售时
                goodsUnitText.setCompoundDrawables(null, null, grayArrowsRigth, null);
                midUnitText.setCompoundDrawables(null, null, grayArrowsRigth, null);
                luUnitText.setCompoundDrawables(null, null, arrowsRigth, null);
                midQtyEdit.setCompoundDrawables(null, null, pen, null);
                luQtyEdit.setCompoundDrawables(null, null, pen, null);
                findViewById(R.id.tr_goods_unit).setClickable(false);
                findViewById(R.id.tr_mid_unit).setClickable(false);
                findViewById(R.id.tr_lu_unit).setClickable(true);
                findViewById(R.id.tr_mid_qty).setVisibility(View.GONE);
                findViewById(R.id.tr_mid_unit).setVisibility(View.GONE);
                midQtyEdit.setEnabled(false);
                luQtyEdit.setEnabled(false);
                break;
            case bulkSales://散零销售时
                goodsUnitText.setCompoundDrawables(null, null, arrowsRigth, null);
                midUnitText.setCompoundDrawables(null, null, grayArrowsRigth, null);
                luUnitText.setCompoundDrawables(null, null, arrowsRigth, null);
                midQtyEdit.setCompoundDrawables(null, null, pen, null);
                luQtyEdit.setCompoundDrawables(null, null, filledPen, null);
                findViewById(R.id.tr_goods_unit).setClickable(true);
                findViewById(R.id.tr_mid_unit).setClickable(false);
                findViewById(R.id.tr_lu_unit).setClickable(true);
                findViewById(R.id.tr_mid_qty).setVisibility(View.GONE);
                findViewById(R.id.tr_mid_unit).setVisibility(View.GONE);
                midQtyEdit.setEnabled(false);
                luQtyEdit.setEnabled(true);
                break;
            case threeUnitSales://三级单位销售时
                goodsUnitText.setCompoundDrawables(null, null, arrowsRigth, null);
                midUnitText.setCompoundDrawables(null, null, arrowsRigth, null);
                luUnitText.setCompoundDrawables(null, null, arrowsRigth, null);
                midQtyEdit.setCompoundDrawables(null, null, filledPen, null);
                luQtyEdit.setCompoundDrawables(null, null, filledPen, null);
                findViewById(R.id.tr_goods_unit).setClickable(true);
                findViewById(R.id.tr_mid_unit).setClickable(true);
                findViewById(R.id.tr_lu_unit).setClickable(true);
                findViewById(R.id.tr_mid_qty).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_mid_unit).setVisibility(View.VISIBLE);
                midQtyEdit.setEnabled(true);
                luQtyEdit.setEnabled(true);
                break;
        }
    }

    /**
     * Screen mode from the type intent extra: 1 adds a record and 2 edits one. It decides which
     * task saveGoods runs, whether the sale mode row opens a selector, and what resultGoodsDetails
     * does. Any other value, including the default 0, matches none of these branches.
     */
    private int type;

    /**
     * Sends a new record and the image list to SaveGoodsAsyncTask. Success runs resultGoodsDetails
     * and shows a toast, a duplicate code shows a code-exists toast, and other statuses go to
     * handleMessage. Whatever the status, the save button that saveGoods disabled is enabled again
     * and loading is dismissed, so the user can retry.
     */
    private void saveNewGoods(Goods goods) {
        SaveGoodsAsyncTask task = new SaveGoodsAsyncTask(EditGoodsActivity.this, goods, imageList);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        resultGoodsDetails();
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditGoodsActivity.this, result, R.string
                                .add_success));
                        break;
                    case AsyncTaskResult.ERROR_ALREADY_EXISTS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditGoodsActivity.this, result, R.string
                                .code_already_exists));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditGoodsActivity.this, result, 5);
                }
                findViewById(R.id.iv_save).setEnabled(true);
                EditGoodsActivity.this.dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Before sending an edit, merges deletedImages into imageList. Entries without an id were
     * never stored and are removed from deletedImages. The remaining entries are flagged deleted
     * and appended, so UpdateGoodsAsyncTask receives them along with the kept images.
     */
    private void updateGoods(Goods goods) {
        if (deletedImages != null && deletedImages.size() > 0) {
            Iterator<Image> imageIterator = deletedImages.iterator();
            while (imageIterator.hasNext()) {
                Image image = imageIterator.next();
                if (StringUtils.isEmpty(image.getId())) {
                    imageIterator.remove();
                }
                image.setIsDeleted(true);
            }
            imageList.addAll(deletedImages);
            // Clearing here stops a second save from appending the same deleted images again.
            deletedImages.clear();
        }
        UpdateGoodsAsyncTask task = new UpdateGoodsAsyncTask(EditGoodsActivity.this, goods, imageList);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // Result handling matches saveNewGoods but uses the update success message; the
                // save button is enabled again and loading dismissed on every status.
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        resultGoodsDetails();
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditGoodsActivity.this, result,
                                R.string.update_success));
                        break;
                    case AsyncTaskResult.ERROR_ALREADY_EXISTS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditGoodsActivity.this, result,
                                R.string.code_already_exists));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditGoodsActivity.this, result, 2);
                        break;
                }
                findViewById(R.id.iv_save).setEnabled(true);
                EditGoodsActivity.this.dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Deletes the goods by id. On success it shows a toast, returns result code 4 to the caller
     * and finishes. A referenced-data error shows the delete-failure message as a long toast, and
     * other statuses go to handleMessage. Loading is dismissed on every status.
     */
    private void deteleGoods(String goodsId) {
        DeleteGoodsAsyncTask task = new DeleteGoodsAsyncTask(EditGoodsActivity.this, goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditGoodsActivity.this, result, R.string
                                .delete_success));
                        setResult(4);
                        finish();
                        break;
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditGoodsActivity.this, result,
                                R.string.db_error_delete_goods_fail));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditGoodsActivity.this, result, 4);
                }
                EditGoodsActivity.this.dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Routes clicks on the save, delete and scan buttons and on the selection rows to onClick.
     * After the listeners are attached, the mid and lu unit rows are set unclickable again, so in
     * the initial spare parts layout only the base unit row responds. updateSaleModeView makes
     * them clickable when a mode that uses them is chosen.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.btn_delete_goods, this);
        setViewClickListener(R.id.iv_scan, this);
        setViewClickListener(R.id.tr_goods_category, this);
        setViewClickListener(R.id.tr_goods_brand, this);
        setViewClickListener(R.id.tr_goods_status, this);
        setViewClickListener(R.id.tr_sale_mode, this);
        setViewClickListener(R.id.tr_goods_unit, this);
        setViewClickListener(R.id.tr_mid_unit, this);
        setViewClickListener(R.id.tr_lu_unit, this);
        setViewClickListener(R.id.tr_goods_product, this);
        setViewClickListener(R.id.tr_goods_gift, this);
        findViewById(R.id.tr_mid_unit).setClickable(false);
        findViewById(R.id.tr_lu_unit).setClickable(false);
    }

    /**
     * Builds the placeholder image, then reads the screen mode and starts the brand and unit
     * loads. setGoodsStatus and setSaleMode fill the name lists that settingSelectorData turns
     * into selector lists when a loader callback calls it.
     */
    private void initData() {
        defaultImage = new Image();
        defaultImage.setType(Image.Type.goods);
        defaultImage.setSourceUrl(emptyImageUrl);
        // A cache code of -1 is set on the placeholder, which is never uploaded because saveGoods
        // removes it before sending.
        defaultImage.setCacheCode(-1);
        // initTypeData needs the views from initViews, since add mode focuses codeEdit and edit
        // mode shows the delete button.
        initTypeData();
        loadGoodsBrand();
        loadGoodsUnit();
        setGoodsStatus();
        setSaleMode();
    }

    /**
     * Binds the text inputs and limits the prices and package quantities to the unit price scale
     * through FieldLengthLimit.setPriceInput. The two package quantity fields also get watchers
     * that cut a third decimal digit. They start disabled under the spare parts layout until a
     * sale mode that allows them is chosen.
     */
    private void initEditText() {
        codeEdit = (EditText) findViewById(R.id.et_goods_code);
        barcodeEdit = (EditText) findViewById(R.id.et_goods_barcode);
        nameEdit = (EditText) findViewById(R.id.et_goods_name);
        specEdit = (EditText) findViewById(R.id.et_goods_specification);
        retailPriceEdit = (EditText) findViewById(R.id.et_retail_price);
        costPriceEdit = (EditText) findViewById(R.id.et_cost_price);
        minSalePriceEdit = (EditText) findViewById(R.id.et_min_sale_price);
        maxSalePriceEdit = (EditText) findViewById(R.id.et_max_sale_price);
        luQtyEdit = (EditText) findViewById(R.id.et_lu_qty);
        luQtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: typing 1.234 gives posDot 1 and three digits after the dot, so the
                // character at index 4 is deleted and 1.23 remains. One character is removed per
                // change. Text that starts with the dot has posDot 0 and is left as typed.
                String temp = editable.toString();
                int posDot = temp.indexOf(".");
                if (posDot > 0) {//有小数点
                    if (temp.length() - posDot - 1 > 2) {//只保存两位小数
                        editable.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });
        midQtyEdit = (EditText) findViewById(R.id.et_mid_qty);
        midQtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same two-decimal cut as the lu quantity watcher above, applied to the mid
                // quantity.
                String temp = editable.toString();
                int posDot = temp.indexOf(".");
                if (posDot > 0) {//有小数点
                    if (temp.length() - posDot - 1 > 2) {//只保存两位小数
                        editable.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });
        descriptionEdit = (EditText) findViewById(R.id.et_goods_description);
        remarkEdit = (EditText) findViewById(R.id.et_remarks);
        midQtyEdit.setEnabled(false);
        luQtyEdit.setEnabled(false);
        // type is still 0 at this point, so the spare parts layout is applied without the
        // edit-mode cost price lock. In edit mode, fillGoods applies the loaded mode later.
        updateSaleModeView(Goods.SaleMode.sparePartsSales);
        FieldLengthLimit.setPriceInput(retailPriceEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
        FieldLengthLimit.setPriceInput(costPriceEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
        FieldLengthLimit.setPriceInput(minSalePriceEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
        FieldLengthLimit.setPriceInput(maxSalePriceEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
        FieldLengthLimit.setPriceInput(luQtyEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
        FieldLengthLimit.setPriceInput(midQtyEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
    }

    /**
     * Puts the placeholder in the grid as its first entry. Loaded images are later inserted in
     * front of it, and picked images replace it.
     */
    private void initEvent() {
        imageList.add(defaultImage);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the row text views and builds the yes/deny option lists for the new-product and gift
     * rows. Both rows start at index 1, the deny text, so a new record saves both flags as false
     * unless the user changes them.
     */
    private void initTextViews() {
        findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
        categoryText = (TextView) findViewById(R.id.txt_goods_category);
        brandText = (TextView) findViewById(R.id.txt_goods_brand);
        saleModeText = (TextView) findViewById(R.id.txt_sale_mode);
        goodsUnitText = (TextView) findViewById(R.id.txt_goods_unit);
        midUnitText = (TextView) findViewById(R.id.txt_mid_unit);
        luUnitText = (TextView) findViewById(R.id.txt_lu_unit);
        statusText = (TextView) findViewById(R.id.txt_goods_status);
        productText = (TextView) findViewById(R.id.txt_goods_product);
        giftText = (TextView) findViewById(R.id.txt_goods_gift);
        // The option arrays are static and are rebuilt from string resources each time this runs,
        // so they follow the current locale.
        newOptions = new String[]{getString(R.string.yes), getString(R.string.deny)};
        productSelectors = new ArrayList<>();
        for (int i = 0; i < newOptions.length; i++) {
            SelectorObject selectorObject = new SelectorObject();
            selectorObject.setName(newOptions[i]);
            productSelectors.add(selectorObject);
        }
        productText.setText(ObjectUtils.toString(newOptions[1]));
        giftOptions = new String[]{getString(R.string.yes), getString(R.string.deny)};
        giftSelectors = new ArrayList<>();
        for (int i = 0; i < giftOptions.length; i++) {
            SelectorObject selectorObject = new SelectorObject();
            selectorObject.setName(giftOptions[i]);
            giftSelectors.add(selectorObject);
        }
        giftText.setText(ObjectUtils.toString(giftOptions[1]));
    }

    /**
     * Binds the header image view. Clicks on it go to onClick, which requires a goods name before
     * offering image sources.
     */
    private void initIconView() {
        iconView = (RoundAngleImage) findViewById(R.id.iv_icon_goods);
        iconView.setOnClickListener(this);
    }

    /**
     * Reads the type extra, which defaults to 0. Add mode sets the add title and focuses the code
     * field. Edit mode sets the edit title, shows the delete button, reads the id extra and starts
     * both the detail load and the image load under one loading indicator.
     */
    private void initTypeData() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            switch (type) {
                case 1:
                    setTitle(R.string.title__new_add_goods);
                    codeEdit.requestFocus();
                    break;
                case 2:
                    setTitle(R.string.title_update_goods);
                    findViewById(R.id.btn_delete_goods).setVisibility(View.VISIBLE);
                    goodsId = intent.getStringExtra("id");
                    showLoading();
                    loadGoodsDetails(goodsId);
                    loadImageList(goodsId);
                    break;
            }
        }
    }

    /**
     * 跳转到相册
     */
    private void openGalleryPicker() {
        // Asks a gallery app for an image. The answer arrives under request code 201 and goes to
        // the header or the grid depending on currentImageView.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 201);
    }


    /**
     * 拍摄图片
     */
    private void openCamera() {
        // From Android 6.0 the camera permission is checked at run time. If it is not yet granted,
        // this call only requests it and does not open the camera, so the user has to tap again
        // after granting. Otherwise the camera writes to a fixed file under the image directory,
        // and onActivityResult reads that file back for request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.CAMERA"}, Common.REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CommonAttributes.IMAGE_DIRECTORY + "/img")));
            startActivityForResult(cameraIntent, 1);
        }
    }

    /**
     * 初始化展示小图布局，监听拍照
     */
    private void initImageGrid() {
        // Binds the image grid to imageAdapter. Tapping a cell records its position and clears
        // currentImageView, so the picked image lands in the grid rather than on the header.
        imageGrid = (NoScrollGridView) findViewById(R.id.gv_images);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedImageIndex = i;
                currentImageView = null;
                showImageSourceDialog();
            }
        });
    }

    /**
     * 选择拍照来源
     */
    private void showImageSourceDialog() {
        // Shows a two-option dialog in which list position 0 opens the camera and position 1 opens
        // the gallery; each choice closes the dialog. The caller has already chosen the target
        // slot through currentImageView and selectedImageIndex.
        final List<String> options = Arrays.asList(new String[]{"拍摄一张新图片", "从图库选择一张图片"});
        // The dialog uses a custom layout with a title and a list; the list adapter below hides
        // the icon and the extra text of each reused function row.
        AlertDialog.Builder builder = new AlertDialog.Builder(EditGoodsActivity.this, R.style.Theme_Transparent);
        final View dialogView = View.inflate(EditGoodsActivity.this, R.layout.dialog_user_defined_selected, null);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        TextView titleText = (TextView) dialogView.findViewById(R.id.tv_title);
        titleText.setText(R.string.select_the_way_of_create_new_picture);
        ListView optionList = ((ListView) dialogView.findViewById(R.id.lv_items));
        optionList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return options != null ? options.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return options != null ? options.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(EditGoodsActivity.this).inflate(R.layout.item_select_function, parent, false);
                ImageView selectedView = (ImageView) view.findViewById(R.id.iv_function_icon);
                TextView selectText = (TextView) view.findViewById(R.id.tv_add_function);
                TextView typeName = (TextView) view.findViewById(R.id.tv_function_name);
                selectedView.setVisibility(View.GONE);
                selectText.setVisibility(View.GONE);
                typeName.setText(options.get(position));
                return view;
            }
        });
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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
                }
            }
        });
        dialog.show();
    }

    /**
     * 初始化
     */
    public void initViews() {
        // Creates the error view manager first, because a failed detail load shows its message
        // through it. Text views are bound before initEditText, since updateSaleModeView there
        // sets icons on the unit text views. The cost price row is hidden when a role permission
        // has the costPrice code; the loop stops at the first match.
        loadErrorManager = new LoadErrorViewManager(EditGoodsActivity.this, findViewById(R.id.sv_edit_goods));
        showBackKey();
        initTextViews();
        initEditText();
        initIconView();
        initImageGrid();
        initClick();
        if (CollectionUtils.isNotEmpty(rolePermissions)) {
            for (RoleAppPermission permission : rolePermissions) {
                if (permission != null && permission.getCode() != null && permission.getCode().equals(RoleAppPermission.Code.costPrice)) {
                    findViewById(R.id.tr_cost_price).setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    //商品附图选择适配器
    private BaseAdapter imageAdapter = new BaseAdapter() {
        // These hold the views of the row being built and are overwritten on each getView call.
        // The delete listener captures the row's item, not these fields.
        private ImageView imageView;
        private ImageView deleteView;

        @Override
        public int getCount() {
            return imageList != null ? imageList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return imageList != null ? imageList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A fresh row is inflated on every call, so convertView is not reused. A row whose
            // item has a real source URL gets a preview and a delete button. The placeholder,
            // whose URL is the marker, shows neither.
            View view = LayoutInflater.from(EditGoodsActivity.this).inflate(R.layout.item_photograph_image, viewGroup, false);
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            deleteView = (ImageView) view.findViewById(R.id.iv_delete);
            final Image item = imageList.get(i);
            if (item != null && StringUtils.isNotEmpty(item.getSourceUrl()) && !item.getSourceUrl().equals(emptyImageUrl)) {
                ImageLoaderUtils.loadPreview(imageView, imageList.get(i).getSourceUrl(), goodsName);
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting moves the item from imageList to deletedImages by reference and
                    // refreshes the grid. updateGoods later decides whether the server needs to
                    // hear about it.
                    deletedImages.add(item);
                    imageList.remove(item);
                    imageAdapter.notifyDataSetChanged();
                }
            });
            return view;
        }
    };

    /**
     * 加载商品品牌
     */
    public void loadGoodsBrand() {
        // Loads brand names. On success it stores them and calls settingSelectorData, which builds
        // the brand options once and shows the first brand, or the goods brand in edit mode.
        LoadGoodsBrandListAsyncTask task = new LoadGoodsBrandListAsyncTask(EditGoodsActivity.this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        goodsBrands = result.getGoodsBrands();
                        settingSelectorData();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditGoodsActivity.this, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * 加载商品明细
     *
     * @param id
     */
    public void loadGoodsDetails(final String id) {
        // Loads the goods for edit mode and fills the form through fillGoods. A success result
        // without goods, an error status, or a null result shows the error view. The error view
        // has a retry that shows loading again and calls this method with the same id.
        LoadGoodsDetailAsyncTask task = new LoadGoodsDetailAsyncTask(EditGoodsActivity.this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsDetailAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // The loaded record becomes the shared goods object, so a later save
                            // updates it in place.
                            goods = result.getGoods();
                            if (goods != null) {
                                fillGoods(goods);
                            } else {
                                showError(AsyncTaskUtils.getMessageString(EditGoodsActivity.this, result, R.string.loading_fail));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(EditGoodsActivity.this, result,
                                    6, new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            showError(message);
                                        }
                                    });
                            break;
                    }
                } else {
                    showError(AsyncTaskUtils.getMessageString(EditGoodsActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditGoodsActivity.this, result, R.string
                            .loading_fail));
                }
                EditGoodsActivity.this.dismissLoading();
            }

            // Shows the message in the error view, with a retry handler that reuses the id
            // captured by the enclosing call.
            private void showError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadGoodsDetails(id);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 显示商品信息
     *
     * @param goods
     */
    private void fillGoods(Goods goods) {
        // Copies a loaded record into the form: text fields, category name and code, yes/no flags,
        // prices formatted to the unit price scale when present, sale mode, description and
        // package quantities. After updateSaleModeView lays out the rows, the mid rows are shown
        // or hidden again according to the mode.
        if (goods != null) {
            goodsName = goods.getName();//获取当前商品的名字
            if (StringUtils.isNotEmpty(goods.getHeaderImageUrl())) {
                headerImageUrl = goods.getHeaderImageUrl();
                ImageLoaderUtils.loadImage(iconView, goods.getHeaderImageUrl(), goods.getName());
            }
            codeEdit.setText(goods.getCode());
            // Moves the cursor to the end of the loaded code.
            codeEdit.setSelection(codeEdit.getText().toString().length());
            barcodeEdit.setText(goods.getBarcode());
            nameEdit.setText(goods.getName());
            categoryText.setText(ObjectUtils.toString(goods.getCategoryName()));
            categoryCode = goods.getCategoryCode();
            specEdit.setText(goods.getSpec());
            productText.setText(yesNoText(goods.getIsNew()));
            giftText.setText(yesNoText(goods.getIsDefaultGift()));
            if (goods.getRetailPrice() != null) {
                retailPriceEdit.setText(NumberFormatUtils.formatToDecimal(goods.getRetailPrice(),
                        FieldLengthLimit.UNIT_PRICE_SCALE));
            }
            if (goods.getCostPrice() != null) {
                costPriceEdit.setText(NumberFormatUtils.formatToDecimal(goods.getCostPrice(),
                        FieldLengthLimit.UNIT_PRICE_SCALE));
            }
            if (goods.getMinSalePrice() != null) {
                minSalePriceEdit.setText(NumberFormatUtils.formatToDecimal(goods.getMinSalePrice(),
                        FieldLengthLimit.UNIT_PRICE_SCALE));
            }
            if (goods.getMaxSalePrice() != null) {
                maxSalePriceEdit.setText(NumberFormatUtils.formatToDecimal(goods.getMaxSalePrice(),
                        FieldLengthLimit.UNIT_PRICE_SCALE));
            }
            // Setting the field keeps the saveGoods checks in line with the stored mode;
            // saleModeToText sets it again from the same value when the sale mode options are
            // built.
            saleMode = goods.getSaleMode();
            descriptionEdit.setText(goods.getDescription());
            remarkEdit.setText(goods.getRemark());
            updateSaleModeView(goods.getSaleMode());
            midQtyEdit.setText(NumberFormatUtils.formatToDecimal(goods.getMidQty(), FieldLengthLimit.UNIT_PRICE_SCALE));
            luQtyEdit.setText(NumberFormatUtils.formatToDecimal(goods.getLuQty(), FieldLengthLimit.UNIT_PRICE_SCALE));

            // Bulk sales hides the mid rows and opens the lu row and lu quantity. Three-unit sales
            // shows and opens the mid and lu fields. Other modes only hide the mid rows.
            if (saleMode.equals(Goods.SaleMode.bulkSales)) {
                findViewById(R.id.tr_mid_unit).setVisibility(View.GONE);
                findViewById(R.id.tr_mid_qty).setVisibility(View.GONE);
                findViewById(R.id.tr_mid_unit).setClickable(false);
                midQtyEdit.setEnabled(false);
                findViewById(R.id.tr_lu_unit).setClickable(true);
                luQtyEdit.setEnabled(true);
            } else if (saleMode.equals(Goods.SaleMode.threeUnitSales)) {
                findViewById(R.id.tr_mid_unit).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_mid_qty).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_mid_unit).setClickable(true);
                midQtyEdit.setEnabled(true);
                findViewById(R.id.tr_lu_unit).setClickable(true);
                luQtyEdit.setEnabled(true);
            } else {
                findViewById(R.id.tr_mid_unit).setVisibility(View.GONE);
                findViewById(R.id.tr_mid_qty).setVisibility(View.GONE);
            }
            // Runs after the branch above, so in edit mode both quantity fields end up disabled
            // even when the mode would allow editing. The sale mode row, mid unit text and lu
            // quantity get gray icons.
            if (type == 2) {//编辑商品时不可修改销售方式和包装数量
                midQtyEdit.setEnabled(false);
                luQtyEdit.setEnabled(false);
                Drawable arrow = getResources().getDrawable(R.mipmap.gray_arrows_right);
                Drawable pen = getResources().getDrawable(R.mipmap.gray_pen);

                arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
                pen.setBounds(0, 0, pen.getMinimumWidth(), pen.getMinimumHeight());

                saleModeText.setCompoundDrawables(null, null, arrow, null);
                midUnitText.setCompoundDrawables(null, null, pen, null);
                luQtyEdit.setCompoundDrawables(null, null, pen, null);
            }
        }
    }

    /**
     * 加载计量单位
     */
    public void loadGoodsUnit() {
        // Loads unit names. On success, settingSelectorData builds one shared unit option list
        // that the base, mid and lu unit rows all use.
        LoadGoodsUnitListAsyncTask task = new LoadGoodsUnitListAsyncTask(EditGoodsActivity.this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsUnitListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsUnitListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        unitNames = result.getGoodsUnits();
                        settingSelectorData();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditGoodsActivity.this, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * Acts only on RESULT_OK. Request codes 1 (camera) and 201 (gallery) save the picture through
     * ImageLoaderUtils.saveImageBackUrl and put the returned URL on the header image or into the
     * grid. Every other code reads the chosen value from the result intent and writes it into the
     * row that started the request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {//开始拍照并回调
                try {
                    // Reads back the file the camera was told to write in openCamera; goodsName is
                    // passed along with it.
                    String url = ImageLoaderUtils.saveImageBackUrl(CommonAttributes.IMAGE_DIRECTORY + "/img", goodsName, false);
                    if (currentImageView != null && currentImageView == iconView) {
                        headerImageUrl = url;
                        ImageLoaderUtils.loadPreview(currentImageView, url, null);
                    } else {
                        Image image = new Image();
                        image.setSourceUrl(url);
                        image.setType(Image.Type.goods);
                        image.setIsDeleted(false);
                        // Example: with [A, placeholder] and index 1, the list becomes [A, B]. The
                        // last entry now has a real URL, so the placeholder is appended, giving
                        // [A, B, placeholder]. Tapping A instead gives [B, placeholder], and
                        // nothing is appended.
                        imageList.remove(selectedImageIndex);
                        imageList.add(selectedImageIndex, image);
                        if (!imageList.get(imageList.size() - 1).getSourceUrl().equals(emptyImageUrl)) {
                            imageList.add(defaultImage);
                        }
                        imageAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("图片保存失败");
                }
            } else if (requestCode == 201) { //选择相册的图片
                try {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        String filePath;
                        // A content URI with an authority is resolved to a file path through the
                        // media DATA column. A URI without an authority is taken as a plain file
                        // path. A null cursor leaves the path empty.
                        if (StringUtils.isNotEmpty(selectedImage.getAuthority())) {
                            Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                            if (c != null) {
                                c.moveToFirst();
                                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                                filePath = c.getString(columnIndex);
                                c.close();
                            } else {
                                filePath = "";
                            }
                        } else {
                            filePath = selectedImage.getPath();
                        }
                        String url = ImageLoaderUtils.saveImageBackUrl(filePath, goodsName, false);
                        if (currentImageView != null && currentImageView == iconView) {
                            headerImageUrl = url;
                            ImageLoaderUtils.loadPreview(currentImageView, url, goodsName);
                        } else {
                            Image image = new Image();
                            image.setSourceUrl(url);
                            image.setType(Image.Type.goods);
                            image.setIsDeleted(false);
                            imageList.remove(selectedImageIndex);
                            imageList.add(selectedImageIndex, image);
                            if (!imageList.get(imageList.size() - 1).getSourceUrl().equals(emptyImageUrl)) {
                                imageList.add(defaultImage);
                            }
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("图片保存失败");
                }
            } else {
                // Selector results carry the chosen text in the name extra. A null name leaves the
                // row unchanged.
                String name = data.getStringExtra("name");
                // Scanner results carry the code in the result extra, which fills the barcode
                // field.
                if (requestCode == Common.SCANNIN_GREQUEST_CODE) {
                    final String code = data.getStringExtra("result");
                    barcodeEdit.setText(ObjectUtils.toString(code));
                } else if (requestCode == 30) {
                    if (name != null) {
                        brandText.setText(name);
                    }
                } else if (requestCode == 31) {
                    if (name != null) {
                        statusText.setText(name);
                    }
                } else if (requestCode == 54) {//件单位
                    if (name != null) {
                        goodsUnitText.setText(name);
                    }
                } else if (requestCode == 95) {//中件单位
                    if (name != null) {
                        midUnitText.setText(name);
                    }
                } else if (requestCode == 55) {//大件单位
                    if (name != null) {
                        luUnitText.setText(name);
                    }
                } else if (requestCode == 68) {
                    if (name != null) {
                        // A picked sale mode updates three things together: the row text, the
                        // saleMode field used by the saveGoods checks, and the row layout.
                        saleModeText.setText(name);
                        saleMode = parseSaleMode(name);
                        updateSaleModeView(parseSaleMode(name));
                    }
                } else if (requestCode == 158) {
                    if (name != null) {
                        productText.setText(name);
                    }
                } else if (requestCode == 159) {
                    if (name != null) {
                        giftText.setText(name);
                    }
                }
            }
        }
    }

    /**
     * 点击事件（编辑商品界面）
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The keyboard is hidden before each click is handled, using codeEdit as the token view.
        Utils.hideSoftInput(EditGoodsActivity.this, codeEdit);
        switch (v.getId()) {
            case R.id.iv_scan:
                cameraPermissions();
                break;
            case R.id.iv_icon_goods:
                // The header image needs a name first, because goodsName is passed along when the
                // picked image is saved and previewed.
                goodsName = nameEdit.getText().toString();
                if (StringUtils.isEmpty(goodsName)) {
                    ToastUtils.showLocation("请先输入商品名称");
                } else {
                    currentImageView = iconView;
                    showImageSourceDialog();
                }
                break;
            case R.id.tr_goods_category:
                // Category selection goes through selectManager. Its callback stores the name and
                // code, clears both when no category comes back, and returns true. The current
                // code and name are passed so the picker can start from them.
                selectManager.show(new SelectGoodsCategoryFragment.SelectGoodsCategoryCallback() {
                    @Override
                    public boolean callback(GoodsCategory category) {
                        if (category != null) {
                            categoryText.setText(category.getName());
                            categoryCode = category.getCode();
                        } else {
                            categoryText.setText("");
                            categoryCode = null;
                        }
                        return true;
                    }
                }, categoryCode, categoryText.getText().toString(), 0);
                break;
            case R.id.tr_goods_brand:
                startSelector(R.string.title_select_goods_brand, brandText.getText().toString(), brandSelectors, 30);
                break;
            case R.id.tr_sale_mode:
                // The sale mode can be changed only when adding. In edit mode a toast says the
                // mode cannot be updated.
                if (type == 1) {
                    startSelector(R.string.title_select_sale_mode, saleModeText.getText().toString(), saleModeSelectors, 68);
                } else if (type == 2) {
                    ToastUtils.showLong(R.string.not_update_billing_type);
                }
                break;
            case R.id.tr_goods_unit:
                // The unit rows need the unit list from loadGoodsUnit. Until that list arrives, or
                // if it is empty, a no-data toast is shown instead of the selector.
                if (unitSelectors == null || unitSelectors.size() <= 0) {
                    ToastUtils.showShort(R.string.no_data);
                    break;
                }
                startSelector(R.string.title_select_goods_unit, goodsUnitText.getText().toString(), unitSelectors, 54);
                break;
            case R.id.tr_mid_unit:
                if (unitSelectors == null || unitSelectors.size() <= 0) {
                    ToastUtils.showShort(R.string.no_data);
                    break;
                }
                startSelector(R.string.title_select_mid_goods_unit, midUnitText.getText().toString(), unitSelectors, 95);
                break;
            case R.id.tr_lu_unit:
                if (unitSelectors == null || unitSelectors.size() <= 0) {
                    ToastUtils.showShort(R.string.no_data);
                    break;
                }
                startSelector(R.string.title_select_lu_goods_unit, luUnitText.getText().toString(), unitSelectors, 55);
                break;
            case R.id.tr_goods_status:
                startSelector(R.string.title_select_goods_status, statusText.getText().toString(), statusSelectors, 31);
                break;
            case R.id.tr_goods_product:
                startSelector(R.string.whether_the_new_product, productText.getText().toString(), productSelectors, 158);
                break;
            case R.id.tr_goods_gift:
                startSelector(R.string.whether_the_gift, giftText.getText().toString(), giftSelectors, 159);
                break;
            case R.id.btn_delete_goods:
                // The delete task starts first and loading is shown right after; the task callback
                // dismisses it.
                deteleGoods(goodsId);
                showLoading(R.string.in_process_of_delete);
                break;
            case R.id.iv_save:
                // saveGoods does the checks and disables this button only after they pass.
                saveGoods();
                break;
        }
    }

    /**
     * Order matters here. The content view must exist before any findViewById, and rolePermissions
     * must be read before initViews uses it. Views are bound before initData reads the type and
     * starts loads. The placeholder goes into the grid last, in initEvent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_goods);
        selectManager = new CommonSelectManager(EditGoodsActivity.this, false);
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
        initViews();
        initData();
        initEvent();
    }

    /**
     * 网络同步成功之后再返回和回调
     */
    public void resultGoodsDetails() {
        // Runs after a successful save or update. Edit mode returns RESULT_OK and closes. Add mode
        // needs a non-empty id on goods: it then returns RESULT_OK, opens GoodsDetailsActivity for
        // that id, broadcasts the new goods under the add-goods action and closes. Without an id
        // the screen stays open.
        if (type == 2) {
            setResult(RESULT_OK);
            finish();
        } else if (type == 1 && StringUtils.isNotEmpty(goods.getId())) {
            Intent intent = new Intent();
            intent.setClass(EditGoodsActivity.this, GoodsDetailsActivity.class);
            intent.putExtra("id", goods.getId());
            setResult(RESULT_OK);
            startActivity(intent);
            // Other screens listening for this action receive the saved goods object.
            BroadcastManager.sendBroadcast("ue.ykx.broadcast.add.goods", goods);
            finish();
        }
    }

    /**
     * Reads the form and rejects a blank name, a missing category or a missing brand. It then
     * checks the package fields by sale mode before copying everything into goods and starting the
     * save or update task. A failed check shows a toast and returns with the save button still
     * enabled. Once the checks pass, the button is disabled until the task callback enables it
     * again.
     */
    public void saveGoods() {
        if (goods == null) {
            // In add mode this creates the record that resultGoodsDetails later reads the id from.
            goods = new GoodsVo();
        }
        String code = ObjectUtils.toString(codeEdit.getText());
        String barcode = ObjectUtils.toString(barcodeEdit.getText());
        String name = ObjectUtils.toString(nameEdit.getText());
        String spec = ObjectUtils.toString(specEdit.getText());
        // Prices are parsed with null as the fallback value, and the results are stored on the
        // goods as they are.
        BigDecimal retailPrice = NumberUtils.toBigDecimal(ObjectUtils.toString(retailPriceEdit.getText(), null), null);
        BigDecimal costPrice = NumberUtils.toBigDecimal(ObjectUtils.toString(costPriceEdit.getText(), null), null);
        BigDecimal minSalePrice = NumberUtils.toBigDecimal(ObjectUtils.toString(minSalePriceEdit.getText(), null), null);
        BigDecimal maxSalePrice = NumberUtils.toBigDecimal(ObjectUtils.toString(maxSalePriceEdit.getText(), null), null);
        String categoryName = ObjectUtils.toString(categoryText.getText());
        String brandName = ObjectUtils.toString(brandText.getText());
        String unit = ObjectUtils.toString(goodsUnitText.getText());
        String description = ObjectUtils.toString(descriptionEdit.getText());
        String saleModeText = ObjectUtils.toString(this.saleModeText.getText());
        String goodsStatus = ObjectUtils.toString(statusText.getText());
        String remarks = ObjectUtils.toString(remarkEdit.getText());
        // getBoolean turns the yes/deny row texts into the new-product and default-gift flags.
        Boolean isNew = getBoolean(productText.getText().toString());
        Boolean isDefaultGift = getBoolean(giftText.getText().toString());
        // A name made only of spaces counts as blank.
        if ("".equals(name.trim()) || StringUtils.isEmpty(name)) {
            ToastUtils.showLong(R.string.goods_name_not_null);
        } else if (StringUtils.isEmpty(categoryName)) {
            ToastUtils.showLong(R.string.goods_category_not_null);
        } else if (StringUtils.isEmpty(brandName)) {
            ToastUtils.showLong(R.string.goods_brand_not_null);
        } else {
            String midUnit = null;
            String luUnit = null;
            BigDecimal midQty = null;
            BigDecimal luQty = null;
            // The checks branch on the saleMode field, while the saved mode is parsed from the row
            // text. Both are set together when a mode is picked or loaded.
            if (saleMode.equals(Goods.SaleMode.threeUnitSales)) {
                midUnit = ObjectUtils.toString(midUnitText.getText());
                midQty = NumberUtils.toBigDecimal(ObjectUtils.toString(midQtyEdit.getText(), null), null);
                luUnit = ObjectUtils.toString(luUnitText.getText());
                luQty = NumberUtils.toBigDecimal(ObjectUtils.toString(luQtyEdit.getText(), null), null);
                if (StringUtils.isEmpty(midUnit) || "".equals(midUnit.trim())) {
                    ToastUtils.showShort(R.string.mid_unit_not_null);
                    return;
                }
                if (StringUtils.isEmpty(ObjectUtils.toString(midQtyEdit.getText())) || "".equals(ObjectUtils.toString(midQtyEdit.getText()).trim())) {
                    ToastUtils.showShort(R.string.mid_qty_not_null);
                    return;
                }
                if (StringUtils.isEmpty(luUnit) || "".equals(luUnit.trim())) {
                    ToastUtils.showShort(R.string.lu_unit_not_null);
                    return;
                }
                if (StringUtils.isEmpty(ObjectUtils.toString(luQtyEdit.getText())) || "".equals(ObjectUtils.toString(luQtyEdit.getText()).trim())) {
                    ToastUtils.showShort(R.string.lu_qty_not_null);
                    return;
                }
                // Quantities must be greater than one. BigDecimal.compareTo returns 1 only for a
                // larger value, so 1 and 0.5 are rejected and 1.5 passes.
                if (midQty != null && midQty.compareTo(BigDecimal.ONE) != 1) {
                    ToastUtils.showShort(R.string.mid_qty_eq_one);
                    return;
                }
                if (luQty != null && luQty.compareTo(BigDecimal.ONE) != 1) {
                    ToastUtils.showShort(R.string.lu_qty_eq_one);
                    return;
                }
                // The mid quantity must be below the lu quantity. Mid 6 with lu 24 passes; 24 with
                // 24, or 30 with 24, is rejected.
                if (NumberUtils.isNotZero(midQty) && NumberUtils.isNotZero(luQty) && midQty.compareTo(luQty) != -1) {
                    ToastUtils.showShort(R.string.mid_qty_eq_lu_qty);
                    return;
                }
                // The mid and lu units must differ from the base unit, and the two quantities must
                // differ.
                if (StringUtils.isNotEmpty(unit) && StringUtils.isNotEmpty(midUnit) && StringUtils.isNotEmpty(luUnit) && (unit.equals(midUnit) || unit.equals(luUnit) || midQty.equals(luQty))) {
                    ToastUtils.showShort(R.string.unit_mid_unit_lu_unit_not_equal);
                    return;
                }
            } else if (saleMode.equals(Goods.SaleMode.bulkSales)) {
                // Bulk sales needs an lu unit different from the base unit and an lu quantity
                // above one. No mid values are sent.
                luUnit = ObjectUtils.toString(luUnitText.getText());
                luQty = NumberUtils.toBigDecimal(ObjectUtils.toString(luQtyEdit.getText(), null), null);
                if (StringUtils.isEmpty(luUnit) || "".equals(luUnit.trim())) {
                    ToastUtils.showShort(R.string.lu_unit_not_null);
                    return;
                }
                if (StringUtils.isEmpty(ObjectUtils.toString(luQtyEdit.getText())) || "".equals(ObjectUtils.toString(luQtyEdit.getText()).trim())) {
                    ToastUtils.showShort(R.string.lu_qty_not_null);
                    return;
                }
                if (luQty != null && luQty.compareTo(BigDecimal.ONE) != 1) {
                    ToastUtils.showShort(R.string.lu_qty_eq_one);
                    return;
                }
                if (StringUtils.isNotEmpty(unit) && StringUtils.isNotEmpty(luUnit) && unit.equals(luUnit)) {
                    ToastUtils.showShort(R.string.unit_lu_unit_not_equal);
                    return;
                }
            } else if (saleMode.equals(Goods.SaleMode.entireSales)) {
                // Entire sales needs only an lu unit and sends no quantities. Spare parts sales
                // skips every branch and sends no mid or lu values.
                luUnit = ObjectUtils.toString(luUnitText.getText());
                if (StringUtils.isEmpty(luUnit) || "".equals(luUnit.trim())) {
                    ToastUtils.showShort(R.string.lu_unit_not_null);
                    return;
                }
            }
            goods.setCode(code);
            goods.setBarcode(barcode);
            goods.setName(name);
            goods.setCategoryName(categoryName);
            goods.setCategoryCode(categoryCode);
            goods.setBrandName(brandName);
            goods.setSpec(spec);
            goods.setRetailPrice(retailPrice);
            goods.setCostPrice(costPrice);
            goods.setMinSalePrice(minSalePrice);
            goods.setMaxSalePrice(maxSalePrice);
            // The saved mode is parsed from the row text. An unrecognized text would save null.
            goods.setSaleMode(parseSaleMode(saleModeText));
            goods.setStatus(parseStatus(goodsStatus));
            // Multiple units are enabled for bulk and three-unit sales and disabled for the other
            // modes.
            goods.setEnableMultiUnit(parseSaleMode(saleModeText) == Goods.SaleMode.bulkSales || parseSaleMode(saleModeText) == Goods.SaleMode.threeUnitSales ? true : false);
            goods.setUnit(unit);
            goods.setMidUnit(midUnit);
            goods.setLuUnit(luUnit);
            goods.setMidQty(midQty);
            goods.setLuQty(luQty);
            goods.setDescription(description);
            goods.setRemark(remarks);
            goods.setHeaderImageUrl(headerImageUrl);
            goods.setIsNew(isNew);
            goods.setIsDefaultGift(isDefaultGift);
            findViewById(R.id.iv_save).setEnabled(false);
            // The placeholder is removed from the end by reference, so the task receives only real
            // images.
            if (imageList.size() > 0 && imageList.get(imageList.size() - 1) == defaultImage) {
                imageList.remove(imageList.size() - 1);
            }
            switch (type) {
                case 1:
                    showLoading(R.string.in_process_of_save);
                    // New records allow price changes. An update keeps the existing flag and sets
                    // it to true only when it is unset.
                    goods.setEnablePriceChange(true);
                    saveNewGoods(goods);
                    break;
                case 2:
                    showLoading(R.string.in_process_of_update);
                    if (goods.getEnablePriceChange() == null) {
                        goods.setEnablePriceChange(true);
                    }
                    updateGoods(goods);
                    break;
            }
        }
    }

    /**
     * Names for the status selector, with enabled first, so a new record shows and saves enabled
     * by default.
     */
    public void setGoodsStatus() {
        statusNames = new ArrayList<>();
        statusNames.add(getString(R.string.goods_status_enabled));
        statusNames.add(getString(R.string.goods_status_disabled));
    }

    /**
     * Names for the sale mode selector, in the same order parseSaleMode tests them. Spare parts
     * sales is first and therefore the default text.
     */
    public void setSaleMode() {
        saleModeNames = new ArrayList<>();
        saleModeNames.add(getString(R.string.spare_parts_sales));
        saleModeNames.add(getString(R.string.entire_sales));
        saleModeNames.add(getString(R.string.bulk_sales));
        saleModeNames.add(getString(R.string.three_sales));
    }

    /**
     * Builds the selector lists from the loaded names. Each block runs once, only while its list
     * is still null and its names are non-empty. It shows the first entry, then in edit mode
     * overwrites it with the loaded goods value. Both the brand and unit loaders call this, so the
     * status and sale mode lists are built by whichever callback comes first.
     */
    public void settingSelectorData() {
        // 初始化品牌列表
        if (CollectionUtils.isNotEmpty(goodsBrands) && brandSelectors == null) {
            brandSelectors = new ArrayList<>();
            // A new record defaults to the first brand; edit mode replaces it with the stored
            // brand name below.
            brandText.setText(ObjectUtils.toString(goodsBrands.get(0)));
            for (int index = 0; index < goodsBrands.size(); index++) {
                SelectorObject selectorObject = new SelectorObject();
                selectorObject.setName(goodsBrands.get(index));
                brandSelectors.add(selectorObject);
            }
            if (type == 2) {
                brandText.setText(ObjectUtils.toString(goods.getBrandName()));
            }
        }
        // 初始化销售方式列表
        if (CollectionUtils.isNotEmpty(saleModeNames) && saleModeSelectors == null) {
            saleModeSelectors = new ArrayList<>();
            saleModeText.setText(ObjectUtils.toString(saleModeNames.get(0)));
            for (int index = 0; index < saleModeNames.size(); index++) {
                SelectorObject selectorObject = new SelectorObject();
                selectorObject.setName(saleModeNames.get(index));
                saleModeSelectors.add(selectorObject);
            }
            if (type == 2) {
                // saleModeToText also sets the saleMode field from the stored mode, keeping the
                // saveGoods checks in line with the row.
                saleModeText.setText(ObjectUtils.toString(saleModeToText(goods.getSaleMode())));
            }
        }
        // 初始化状态列表
        if (CollectionUtils.isNotEmpty(statusNames) && statusSelectors == null) {
            statusSelectors = new ArrayList<>();
            statusText.setText(ObjectUtils.toString(statusNames.get(0)));
            for (int index = 0; index < statusNames.size(); index++) {
                SelectorObject selectorObject = new SelectorObject();
                selectorObject.setName(statusNames.get(index));
                statusSelectors.add(selectorObject);
            }
            if (type == 2) {
                statusText.setText(ObjectUtils.toString(statusToText(goods.getStatus())));
            }
        }
        // 初始化计量单位列表
        if (CollectionUtils.isNotEmpty(unitNames) && unitSelectors == null) {
            unitSelectors = new ArrayList<>();
            // The base and lu unit rows both default to the first unit name, while the mid unit
            // row stays blank in add mode. Edit mode replaces all three with the stored units.
            goodsUnitText.setText(ObjectUtils.toString(unitNames.get(0)));
            luUnitText.setText(ObjectUtils.toString(unitNames.get(0)));
            for (int index = 0; index < unitNames.size(); index++) {
                SelectorObject selectorObject = new SelectorObject();
                selectorObject.setName(unitNames.get(index));
                unitSelectors.add(selectorObject);
            }
            if (type == 2) {
                goodsUnitText.setText(ObjectUtils.toString(goods.getUnit()));
                midUnitText.setText(ObjectUtils.toString(goods.getMidUnit()));
                luUnitText.setText(ObjectUtils.toString(goods.getLuUnit()));
            }
        }
    }

}
