/*
 * Shows brand, category and status filters for a goods list, restores them from the "user"
 * preferences on open, and on finish saves them and returns the chosen brand, category code and
 * status to the caller. onCreate starts the brand load, then initView finds the views, reads the
 * saved values (wiping them when the "num" preference is 1), builds the status options and wires
 * the clicks. Brands arrive through the async callback, the category through the select manager
 * callback, and the status from CommonSelectorActivity via onActivityResult. All of them write
 * into the shared filter fields that saveFilterPreferences and the finish handler read.
 */
package ue.ykx.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.entity.GoodsCategory;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.goods.SelectGoodsCategoryFragment;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;

/**
 * @Description: 商品筛选界面actvitiy
 */
public class ProductScreeningActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The category name is only shown on screen, while the code is the filter value;
     * savedCategoryCode keeps the raw preference string and goodsCategoryCode turns an empty saved
     * string into null.
     */
    private String goodsCategoryName, savedCategoryCode, goodsCategoryCode;
    //品牌名称
    private String goodsBrand;
    //商品状态
    private String goodsStatus;
    /**
     * goodsBrands holds whatever the last successful brand load returned and stays null before
     * that; statusNames holds the three status labels in the order enabled, waiting for sale,
     * disabled.
     */
    private List<String> goodsBrands, statusNames;
    private TableRow brandRow, categoryRow, statusRow;
    /**
     * Read from the "num" key of the "id" preferences; only the value 1 triggers the wipe in
     * initTextViews.
     */
    private int num = 0;
    private TextView categoryText, brandText, statusText, clearText;
    /**
     * Scratch holder reused by settingSelectorData; each loop pass assigns a fresh object before
     * adding it, so list entries are distinct.
     */
    private SelectorObject selectorObject;
    /**
     * This is filled when the view is set up, and the status row passes it to the selector as it
     * is.
     */
    private ArrayList<SelectorObject> statusSelectorObjects;
    //商品选择
    private CommonSelectManager selectManager;
    private ImageView finishImage;

    /**
     * The title resource, the label now shown and the option list go out as extras; the picked
     * name comes back in onActivityResult under the same request code.
     */
    private void startSelectorActivity(int title, String name, ArrayList<SelectorObject> selectorObjects,
                                       int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", selectorObjects);
        startActivityForResult(intent, requestCode);
    }
    private void initClick() {
        brandRow.setOnClickListener(this);
        categoryRow.setOnClickListener(this);
        statusRow.setOnClickListener(this);
        clearText.setOnClickListener(this);
        finishImage.setOnClickListener(this);
    }
    private void initData(){
        loadGoodsBrand();
    }
    /**
     * Order matters: initTextViews needs num read first, and settingSelectorData needs statusText
     * found and goodsStatus loaded so it can decide whether to show the first status.
     */
    private void initView() {
        brandRow = (TableRow) findViewById(R.id.tr_brand);
        categoryRow = (TableRow) findViewById(R.id.tr_goods_category);
        statusRow = (TableRow) findViewById(R.id.tr_status);
        finishImage=(ImageView)findViewById(R.id.iv_finish);
        num = SharedPreferencesUtils.getInt(this, "id", "num", 0);
        initTextViews();
        setGoodsStatus();
        settingSelectorData();
        initClick();
    }
    private void initTextViews() {
        brandText = (TextView) findViewById(R.id.txt_brand);
        categoryText = (TextView) findViewById(R.id.txt_goods_category);
        statusText = (TextView) findViewById(R.id.txt_status);
        clearText = (TextView) findViewById(R.id.tv_clear);
        // 从首选项中获取已保存的值,指定品牌
        goodsBrand = SharedPreferencesUtils.getString(this, "user", "goods_brands", "");
        goodsCategoryName = SharedPreferencesUtils.getString(this, "user", "goods_category_name", "");
        savedCategoryCode= SharedPreferencesUtils.getString(this, "user", "goods_category_code", "");
        // Example: a saved code of "" becomes null, so no category filter is passed on; a
        // non-empty saved code is kept as it is.
        goodsCategoryCode = StringUtils.defaultIfEmpty(savedCategoryCode, null);
        goodsStatus = SharedPreferencesUtils.getString(this, "user", "good_status", "");
        // num 为 1 时清空并覆盖已保存的筛选条件
        if (num==1){
            // resetFilters nulls the four fields and resets the labels, and the puts below then
            // write those nulls back, so the saved filters are emptied for this and later opens.
            resetFilters();
            SharedPreferencesUtils.putString(this, "user", "goods_brands", goodsBrand);
            SharedPreferencesUtils.putString(this, "user", "goods_category_name", goodsCategoryName);
            SharedPreferencesUtils.putString(this, "user", "goods_category_code", goodsCategoryCode);
            SharedPreferencesUtils.putString(this, "user", "good_status", goodsStatus);
        }
        // Each label falls back when its saved value is null or empty: 全部 for brand and category,
        // 启用 for status.
        if (StringUtils.isNotEmpty(goodsBrand)) {
            brandText.setText(goodsBrand);
        } else {
            brandText.setText("全部");
        }
        if (StringUtils.isNotEmpty(goodsCategoryName)) {
            categoryText.setText(goodsCategoryName);
        } else {
            categoryText.setText("全部");
        }
        if (StringUtils.isNotEmpty(goodsStatus)) {
            statusText.setText(goodsStatus);
        } else {
            statusText.setText("启用");
        }

    }
    /**
     * goodsCategoryCode starts from the saved code and then changes only by a category pick or a
     * reset in this screen.
     */
    private void saveFilterPreferences() {
        SharedPreferencesUtils.putString(this, "user", "goods_brands", goodsBrand);
        SharedPreferencesUtils.putString(this, "user", "goods_category_name", goodsCategoryName);
        SharedPreferencesUtils.putString(this, "user", "goods_category_code", goodsCategoryCode);
        SharedPreferencesUtils.putString(this, "user", "good_status", goodsStatus);
    }
    /**
     * .
     * @Usage 重设筛选条件
     */
    private void resetFilters() {
        goodsBrand = null;
        goodsCategoryCode = null;
        goodsCategoryName = null;
        goodsStatus = null;
        categoryText.setText("全部");
        brandText.setText("全部");
        statusText.setText("启用");
    }
    private void settingSelectorData() {
        if (CollectionUtils.isNotEmpty(statusNames)) {
            // A new list is built on each call, so the call after the brand load replaces the one
            // built in initView; setGoodsStatus always runs first and adds three names, so this
            // branch is always taken.
            statusSelectorObjects = new ArrayList<SelectorObject>();
            // The label is overridden only when no status was saved, and then shows the first
            // entry, the enabled label.
            if (StringUtils.isEmpty(goodsStatus)) {
                statusText.setText(ObjectUtils.toString(statusNames.get(0)));
            }
            for (int i = 0; i < statusNames.size(); i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(statusNames.get(i));
                statusSelectorObjects.add(selectorObject);
            }
        }
    }
    public void loadGoodsBrand() {
        LoadGoodsBrandListAsyncTask asyncTask = new LoadGoodsBrandListAsyncTask(this);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult asyncTaskResult) {
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        goodsBrands = asyncTaskResult.getGoodsBrands();
                        // On success the brand list is only stored; it is read when the brand row
                        // is clicked, and the status list and selector entries are rebuilt from
                        // scratch.
                        setGoodsStatus();
                        settingSelectorData();
                        break;
                    default:
                        // On failure the result goes to AsyncTaskUtils and goodsBrands keeps its
                        // previous value.
                        AsyncTaskUtils.handleMessage(ProductScreeningActivity.this, asyncTaskResult, 6);
                        break;
                }
            }
        });
        asyncTask.execute();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The returned name is stored into goodsStatus before the request code is checked, so
            // any OK result replaces the status field; only GOODS_STATUS updates the label.
            goodsStatus = data.getStringExtra("name");
            switch (requestCode) {
                case Common.GOODS_STATUS:
                    if (goodsStatus != null) {
                        statusText.setText(goodsStatus);
                    }
                    break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear:
                //清空已选
                resetFilters();
                break;
            case R.id.tr_goods_category:
                // The current code and label are passed as the initial selection; a null pick
                // means all categories and clears both name and code.
                selectManager.show(new SelectGoodsCategoryFragment.SelectGoodsCategoryCallback() {
                    @Override
                    public boolean callback(GoodsCategory object) {
                        if (object != null) {
                            categoryText.setText(object.getName());
                            goodsCategoryName=object.getName();
                            goodsCategoryCode=object.getCode();
                        } else {
                            categoryText.setText("全部");
                            goodsCategoryCode=null;
                            goodsCategoryName=null;
                        }
                        return true;
                    }
                }, goodsCategoryCode, categoryText.getText().toString(), 0);//商品分类
                break;
            case R.id.tr_brand:
                // The dialog lists goodsBrands as last loaded; picking one sets both the label and
                // the brand filter, and only the clear button sets the brand back to none.
                final SerachSelectDialog.Builder dialogProBuilder = new SerachSelectDialog.Builder(ProductScreeningActivity.this);
                dialogProBuilder.setListData(goodsBrands);
                dialogProBuilder.setTitle("选择品牌");

                dialogProBuilder.setSelectedListiner(new SerachSelectDialog.Builder.OnSelectedListiner() {
                    @Override
                    public void onSelected(String str) {
                        brandText.setText(str);
                        goodsBrand=str;
                    }
                });
                dialogProBuilder.show().setDialogWindowAttr(0.9, 0.9, ProductScreeningActivity.this);
                break;
            case R.id.tr_status:
                startSelectorActivity(R.string.title_select_goods_status, statusText.getText().toString(), statusSelectorObjects,
                        Common.GOODS_STATUS);
                break;
            case R.id.iv_finish:
                // Preferences are saved before the status default below, so a null status is
                // stored as null while the returned bundle carries 启用.
                saveFilterPreferences();
                if (goodsStatus == null) {
                    goodsStatus = "启用";
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The caller reads these three keys; brand and category code may be null, meaning
                // no filter on that field.
                bundle.putString("mGoodsBrand",goodsBrand);
                bundle.putString("mGoodsCategoryCode",goodsCategoryCode);
                bundle.putString("mGoodsStatus",goodsStatus);
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_screen);
        // Created before initView wires the clicks, because the category row click calls into it.
        selectManager=new CommonSelectManager(this,false);
        // The brand load starts before the views are found; its success callback rebuilds the
        // status options, which uses statusText set in initView.
        initData();
        initView();

    }
    /**
     * Replaces statusNames with a fresh three-item list on each call, taking the labels from
     * string resources.
     */
    public void setGoodsStatus() {
        statusNames = new ArrayList<String>();
        statusNames.add(getString(R.string.goods_status_enabled));
        statusNames.add(getString(R.string.goods_status_waitSales));
        statusNames.add(getString(R.string.goods_status_disabled));
    }
}
