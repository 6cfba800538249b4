/*
 * Shows the goods one salesman sold within a time range, with each row tagged by its positive
 * order, return, owed and delivered quantities and the same four for gifts. onCreate builds the
 * views, turns the intent extras into a salesman id, a list type and a two-part time filter in
 * mParams, marks the code button as the default order and starts the first load. Each load runs
 * LoadSaleGoodsListAsyncTask with the current keyword, salesman, list type and mParams; on success
 * it replaces saleGoodsVos and hands it to the adapter. Typing a search keyword and confirming a
 * changed screen filter both update that state and reload, while the code order button only
 * re-sorts the list already held.
 */
package ue.ykx.other.carsalesdaily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.asynctask.LoadSaleGoodsListAsyncTask;
import ue.core.report.asynctask.LoadSaleGoodsListFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.result.LoadSaleGoodsListAsyncTaskResult;
import ue.core.report.vo.SaleGoodsVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * Shared state: saleGoodsVos is the list both the adapter and the code sort work on, and keyWord,
 * salesmanId, listType and mParams are read by loadingData each time it runs.
 */
public class GoodsDataListActivity extends BaseActivity implements View.OnClickListener {
    private OrderButton orderButton;
    private ImageView backButton, addButton;

    private PullToRefreshSwipeMenuListView listView;
    private EditStatusManager editStatusManager;
    private String keyWord;
    private CommonAdapter adapter;
    /**
     * Read once in initView from the "user" preferences; when true, rows put the goods spec before
     * the barcode or code.
     */
    private boolean showGoodsFormat;
    private ScreenManager screenManager;
    /**
     * Two filters built by setTimeRange, a lower bound on startDate and an upper bound on endDate;
     * a confirmed screen result replaces the whole array.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Set true when the screen panel is opened and back to false when its callback runs, whatever
     * the result.
     */
    private boolean screenShowing = false;
    private String listType;

    private OrderButton screenButton;
    /**
     * The order button currently drawn as selected; selectOrder switches it off when a different
     * button is chosen.
     */
    private OrderButton selectedOrderButton;
    private OrderButton codeOrderButton;
    private View orderLayout;
    private OrderViewAnimation orderViewAnimation;
    /**
     * Starts empty rather than null, so a sort before the first load finishes works on an empty
     * list.
     */
    private List<SaleGoodsVo> saleGoodsVos = new ArrayList<>();
    private String salesmanId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_car_sales_goods_list);

        // The order matters: initView creates listView before initEditText hands it to
        // EditStatusManager, and initData must set mParams and salesmanId before loadingData reads
        // them. keyWord is still null on this first load.
        initView();
        initData();
        initEvent();
        loadingData();
    }

    private void initView() {

        screenManager = new ScreenManager(this);
        setTitle(R.string.title_goods_list);
        backButton = (ImageView)findViewById(R.id.iv_back);
        if(backButton != null){
            backButton.setVisibility(View.VISIBLE);
        }
        backButton.setOnClickListener(this);
        addButton = (ImageView)findViewById(R.id.iv_add);
        if(addButton != null){
            addButton.setVisibility(View.GONE);
        }
        orderButton = (OrderButton) findViewById(R.id.ob_order);
        orderButton.setOnClickListener(this);
        orderLayout = findViewById(R.id.layout_order);
        screenButton = (OrderButton) findViewById(R.id.ob_screen);
        screenButton.setOnClickListener(this);

        codeOrderButton = (OrderButton)findViewById(R.id.ob_code);
        codeOrderButton.setOnClickListener(this);

        // Read only here, so a preference change shows up only when the activity is created again.
        showGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        initListView();
        initEditText();
    }

    private void initData(){
        Intent intent = getIntent();
        salesmanId = intent.getStringExtra("saleman_id");
        listType = intent.getStringExtra("listType");
        // Without extras the range is today, from its first second to its last second.
        setTimeRange(intent.getLongExtra("startTime", DateUtils.getFirstSecondOfToday().getTime()),
                intent.getLongExtra("endTime", DateUtils.getLastSecondOfToday().getTime()));
    }
    private void initEvent(){
        selectDefaultOrder(codeOrderButton);
    }
    /**
     * Builds the display text "start + to + end" only when both bounds are nonzero; otherwise the
     * text stays null but both filters are still built. Example: startDate 0 gives null text and a
     * filter of startDate >= 0.
     */
    private void setTimeRange(long startDate, long endDate) {
        String yearMonthDayText = null;
        if (startDate != 0 && endDate != 0) {
            yearMonthDayText = DateFormatUtils.format(startDate) + getString(R.string.to) + DateFormatUtils.format(endDate);
        }
        // Both entries share the "time_date" key and the same text; the first holds the ge bound
        // and the second the le bound.
        mParams = new FieldFilterParameter[]
                {
                        new FieldFilterParameter("time_date", "time_datebegin_date", yearMonthDayText,
                                FieldFilter.ge("startDate", startDate)),
                        new FieldFilterParameter("time_date", "time_dateend_date", yearMonthDayText,
                                FieldFilter.le("endDate", endDate))
                };
    }
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_list);
        // The adapter must exist before it is set on the list.
        createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A row tap only leaves search edit mode; it opens nothing.
            editStatusManager.cancelEdit();
        }
    };
    private void createAdapter() {
        // Rows are recycled, so every tag branch below sets both text and visibility, so no row
        // keeps a tag from the goods it showed before.
        adapter = new CommonAdapter<SaleGoodsVo>(this, R.layout.item_new_car_sales_goods_list) {
            @Override
            public void convert(int position, ViewHolder holder, SaleGoodsVo vo) {
                //商品图片
                holder.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_load_image_default);
                // The placeholder is set first, then setImageUrl is called with the image URL and
                // the goods id.
                holder.setImageUrl(R.id.iv_icon_goods, vo.getHeaderImageUrl(), vo.getId());

                //商品名称
                String codeText = "";
                String str = "";
                // The suffix is spec (only when showGoodsFormat), then the barcode, or the code
                // when there is no barcode. Example: name "Cola", spec "500ml", barcode "123"
                // gives "Cola/500ml/123"; with no barcode and code "C01" it gives
                // "Cola/500ml/C01"; with neither, "Cola/500ml".
                if (showGoodsFormat) {
                    if (StringUtils.isNotEmpty(vo.getSpec())) {
                        str += "/" + vo.getSpec();
                    }
                }
                if (StringUtils.isNotEmpty(vo.getBarcode())) {
                    codeText = str + "/" + vo.getBarcode();
                } else if (StringUtils.isNotEmpty(vo.getCode())) {
                    codeText = str + "/" + vo.getCode();
                } else {
                    codeText = "" + str;
                }
                SpannableStringBuilder ssb = new SpannableStringBuilder(ObjectUtils.toString(vo.getName()));
                // The end of the name, so the spans below cover only the appended suffix.
                int realLength = ssb.length();
                if (StringUtils.isNotEmpty(codeText)) {
                    ssb.append(codeText);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getColorValue(R.color.common_gray_text));
                    AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_middle_small));
                    // The suffix is drawn gray and in the smaller text_middle_small size; the name
                    // keeps its default style.
                    ssb.setSpan(colorSpan, realLength, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(absoluteSizeSpan, realLength, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.setText(R.id.tv_name, ssb);

                //商品订货提示
                if (vo.getSaleQty() != null && vo.getSaleQty().compareTo(BigDecimal.ZERO) == 1) { //销售数量（大于0）
                    // OrderUtils turns the quantity into unit text from the sale mode, the unit
                    // names and the larger and middle unit sizes.
                    String qtyUnitStr = OrderUtils.getOrderQtyUnitText(
                            vo.getSaleMode(),
                            vo.getSaleQty(),
                            vo.getLuUnitQty(),
                            vo.getMidUnitQty(),
                            vo.getLuUnit(),
                            vo.getMidUnit(),
                            vo.getUnit());
                    holder.setText(R.id.tv_tag1, getString(R.string.order_goods)+" "+qtyUnitStr);
                    holder.setVisibility(R.id.tv_tag1, View.VISIBLE);
                } else {
                    holder.setText(R.id.tv_tag1, "");
                    holder.setVisibility(R.id.tv_tag1, View.GONE);
                }

                //商品退货提示
                if (vo.getSaleBackQty() != null
                            && vo.getSaleBackQty().compareTo(BigDecimal.ZERO) == 1) { //销售退货数量（大于0）
                        // Return quantities use getOrderBackQtyUnitText instead of the order
                        // variant.
                        String qtyUnitStr = OrderUtils.getOrderBackQtyUnitText(
                                vo.getSaleMode(),
                                vo.getSaleBackQty(),
                                vo.getLuUnitQty(),
                                vo.getMidUnitQty(),
                                vo.getLuUnit(),
                                vo.getMidUnit(),
                                vo.getUnit());
                        holder.setText(R.id.tv_tag2, getString(R.string.return_goods)+" "+qtyUnitStr);
                        holder.setVisibility(R.id.tv_tag2, View.VISIBLE);
                    } else {
                        holder.setText(R.id.tv_tag2, "");
                        holder.setVisibility(R.id.tv_tag2, View.GONE);
                    }
                //欠货提示
                if (vo.getOweQty() != null && vo.getOweQty().compareTo(BigDecimal.ZERO) == 1) { //欠货数量（大于0）
                    String qtyUnitStr = OrderUtils.getOrderQtyUnitText(
                            vo.getSaleMode(),
                            vo.getOweQty(),
                            vo.getLuUnitQty(),
                            vo.getMidUnitQty(),
                            vo.getLuUnit(),
                            vo.getMidUnit(),
                            vo.getUnit());
                    holder.setText(R.id.tv_tag3, getString(R.string.owe_goods)+" "+qtyUnitStr);
                    holder.setVisibility(R.id.tv_tag3, View.VISIBLE);
                } else if (
                            vo.getSaleQty() != null && vo.getSaleQty().compareTo(BigDecimal.ZERO) == 1 &&
                            vo.getSaleBackQty() != null && vo.getSaleBackQty().compareTo(BigDecimal.ZERO) == 1) { //销售数量（大于0），销售退货数量（大于0）
                    holder.setText(R.id.tv_tag3, "");
                    holder.setVisibility(R.id.tv_tag3, View.INVISIBLE);
                } else {
                    holder.setText(R.id.tv_tag3, "");
                    holder.setVisibility(R.id.tv_tag3, View.GONE);
                }

                //送货提示
                if (vo.getDeliverQty() != null && vo.getDeliverQty().compareTo(BigDecimal.ZERO) == 1) { //送货数量（大于0）
                    String qtyUnitStr = OrderUtils.getOrderQtyUnitText(
                            vo.getSaleMode(),
                            vo.getDeliverQty(),
                            vo.getLuUnitQty(),
                            vo.getMidUnitQty(),
                            vo.getLuUnit(),
                            vo.getMidUnit(),
                            vo.getUnit());
                    holder.setText(R.id.tv_tag7, getString(R.string.deliver_order)+" "+qtyUnitStr);
                    holder.setVisibility(R.id.tv_tag7, View.VISIBLE);
                } else {
                    holder.setText(R.id.tv_tag7, "");
                    holder.setVisibility(R.id.tv_tag7, View.GONE);
                }



                //赠品订货提示
                if (vo.getSaleGiftQty() != null && vo.getSaleGiftQty().compareTo(BigDecimal.ZERO) == 1) { //销售赠品数量（大于0）
                    String qtyUnitStr = OrderUtils.getOrderQtyUnitText(
                            vo.getSaleMode(),
                            vo.getSaleGiftQty(),
                            vo.getLuUnitQty(),
                            vo.getMidUnitQty(),
                            vo.getLuUnit(),
                            vo.getMidUnit(),
                            vo.getUnit());
                    holder.setText(R.id.tv_tag4, getString(R.string.order_gifts)+" "+qtyUnitStr);
                    holder.setVisibility(R.id.tv_tag4, View.VISIBLE);
                } else {
                    holder.setText(R.id.tv_tag4, "");
                    holder.setVisibility(R.id.tv_tag4, View.GONE);
                }

                //赠品退货提示
                if (vo.getSaleBackGiftQty() != null && vo.getSaleBackGiftQty().compareTo(BigDecimal.ZERO) == 1) { //销售赠品退货数量（大于0）
                    String qtyUnitStr = OrderUtils.getOrderBackQtyUnitText(
                            vo.getSaleMode(),
                            vo.getSaleBackGiftQty(),
                            vo.getLuUnitQty(),
                            vo.getMidUnitQty(),
                            vo.getLuUnit(),
                            vo.getMidUnit(),
                            vo.getUnit());
                    holder.setText(R.id.tv_tag5, getString(R.string.return_gifts)+" "+qtyUnitStr);
                    holder.setVisibility(R.id.tv_tag5, View.VISIBLE);
                } else {
                    holder.setText(R.id.tv_tag5, "");
                    holder.setVisibility(R.id.tv_tag5, View.GONE);
                }

                //赠品欠货提示
                if (vo.getOweGiftQty() != null && vo.getOweGiftQty().compareTo(BigDecimal.ZERO) == 1) { //欠赠品数量（大于0）
                    String qtyUnitStr = OrderUtils.getOrderQtyUnitText(
                            vo.getSaleMode(),
                            vo.getOweGiftQty(),
                            vo.getLuUnitQty(),
                            vo.getMidUnitQty(),
                            vo.getLuUnit(),
                            vo.getMidUnit(),
                            vo.getUnit());
                    holder.setText(R.id.tv_tag6, getString(R.string.owe_gifts)+" "+qtyUnitStr);
                    holder.setVisibility(R.id.tv_tag6, View.VISIBLE);
                } else {
                    holder.setText(R.id.tv_tag6, "");
                    holder.setVisibility(R.id.tv_tag6, View.GONE);
                    // The GONE just set is overridden here: when both gift sale and gift return
                    // quantities are positive, tv_tag6 ends INVISIBLE and keeps its space, as
                    // tv_tag3 does for plain goods.
                    if (vo.getSaleGiftQty() != null && vo.getSaleGiftQty().compareTo(BigDecimal.ZERO) == 1 &&
                            vo.getSaleBackGiftQty() != null && vo.getSaleBackGiftQty().compareTo(BigDecimal.ZERO) == 1) { //销售赠品数量（大于0），销售退货赠品数量（大于0）
                        holder.setVisibility(R.id.tv_tag6, View.INVISIBLE);
                    } else {
                        holder.setVisibility(R.id.tv_tag6, View.GONE);
                    }
                }

                //赠品送货提示
                if (vo.getDeliverGiftQty() != null && vo.getDeliverGiftQty().compareTo(BigDecimal.ZERO) == 1) { //赠品送货数量（大于0）
                    String qtyUnitStr = OrderUtils.getOrderQtyUnitText(
                            vo.getSaleMode(),
                            vo.getDeliverGiftQty(),
                            vo.getLuUnitQty(),
                            vo.getMidUnitQty(),
                            vo.getLuUnit(),
                            vo.getMidUnit(),
                            vo.getUnit());
                    holder.setText(R.id.tv_tag8, getString(R.string.deliver_gifts)+" "+qtyUnitStr);
                    holder.setVisibility(R.id.tv_tag8, View.VISIBLE);
                } else {
                    holder.setText(R.id.tv_tag8, "");
                    holder.setVisibility(R.id.tv_tag8, View.GONE);
                }

            }
        };
    }
    private void initEditText() {
        EditText searchEditText = (EditText) findViewById(R.id.et_find);
        // Each keyword from the listener is stored and a reload started; unlike the screen
        // callback, no loading indicator is shown first.
        searchEditText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                GoodsDataListActivity.this.keyWord = keyWord;
                loadingData();
            }
        });
        searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // editStatusManager is created here, and onClick and the row listener both call it, so
        // initView must finish before any click is handled.
        editStatusManager = new EditStatusManager(this, searchEditText, listView, false);
    }
    /**
     * 异步加载数据
     */
    private void loadingData() {
        // The task takes keyWord, salesmanId, listType and mParams as they are at call time, so
        // callers set them before calling.
        LoadSaleGoodsListAsyncTask loadingGoodsListAsyncTask = new LoadSaleGoodsListAsyncTask(this, 0, keyWord,
                salesmanId,listType, mParams, null, null);
        loadingGoodsListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleGoodsListAsyncTaskResult>() {
            @Override
            public void action(LoadSaleGoodsListAsyncTaskResult result) {
                // The loading indicator is dismissed first; a null result changes nothing else.
                dismissLoading();
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // The new list replaces the reference that selectOrder sorts; a code
                            // order chosen earlier is not applied again here.
                            saleGoodsVos = result.getSaleGoodsVos();
                            adapter.notifyDataSetChanged(saleGoodsVos);
                            break;
                        default:
                            // The error text comes from the result, with loading_fail as the
                            // fallback.
                            String message = AsyncTaskUtils.getMessageString(GoodsDataListActivity.this, result, R.string.loading_fail);
                            ToastUtils.showLong(message);
                            break;
                    }
                }
            }
        });
        loadingGoodsListAsyncTask.execute();
    }
    @Override
    public void onClick(View v) {
        // Any click leaves search edit mode before it is handled.
        editStatusManager.cancelEdit();
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;

            case R.id.ob_screen:
                screenShowing = true;
                // The screen panel opens with the current mParams so it can show the filters in
                // force.
                screenManager.show(LoadSaleGoodsListFieldFilterParameterListAsyncTask.class,
                        mParams, 90, new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult result) {
                                if (result != null) {
                                    // Reloads only when the panel was not cancelled and
                                    // screenManager.compare finds the new filters differ from
                                    // mParams; a null result changes nothing.
                                    if (result.getStatus() != ScreenResult.RESULT_CANCEL &&
                                            !screenManager.compare(result.getParams(), mParams)) {
                                        mParams = result.getParams();
                                        // The indicator shown here is dismissed in the load
                                        // callback.
                                        showLoading();
                                        loadingData();
                                    }
                                }
                                screenShowing = false;
                            }
                        });
                break;

            case R.id.ob_code:
                if (v instanceof OrderButton) {
                    selectOrder((OrderButton) v);
                }
                break;
            case R.id.ob_order:
                // Created on the first order click and reused, so each later click toggles the
                // same layout.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
        }
    }
    /**
     * Marks the code button checked with the ascending arrow without sorting anything; it looks
     * the button up by id and does not use its parameter.
     */
    private void selectDefaultOrder(OrderButton v) {
        OrderButton codeOrderButton = (OrderButton)findViewById(R.id.ob_code);
        codeOrderButton.orderSelectOn(R.mipmap.arrow_asc);
        codeOrderButton.setChecked(true);
        selectedOrderButton = codeOrderButton;
    }
    /**
     * 选择排序方式
     */
    private void selectOrder(OrderButton v) {
        // Stays 0 for any id other than ob_code, so orderSelectOn gets 0 for other buttons.
        int imageViewResId = 0;
        switch (v.getId()) {
            case R.id.ob_code:
                // A checked button sorts by code descending; an unchecked one sorts ascending.
                if (v.isChecked()) {
                    imageViewResId = R.mipmap.arrow_desc;
                    if (saleGoodsVos != null) {
                        Collections.sort(saleGoodsVos, new Comparator<SaleGoodsVo>() {
                            @Override
                            public int compare(SaleGoodsVo o1, SaleGoodsVo o2) {
                                // Null codes count as empty strings. Example: codes "B", null, "A"
                                // sort to "B", "A", null here, and to null, "A", "B" in the
                                // ascending branch.
                                return StringUtils.defaultString(o2.getCode()).compareTo(StringUtils.defaultString(o1.getCode()));
                            }
                        });
                    }
                    adapter.notifyDataSetChanged(saleGoodsVos);
                } else {
                    imageViewResId = R.mipmap.arrow_asc;
                    if (saleGoodsVos != null) {
                        Collections.sort(saleGoodsVos, new Comparator<SaleGoodsVo>() {
                            @Override
                            public int compare(SaleGoodsVo o1, SaleGoodsVo o2) {
                                return StringUtils.defaultString(o1.getCode()).compareTo(StringUtils.defaultString(o2.getCode()));
                            }
                        });
                    }
                    adapter.notifyDataSetChanged(saleGoodsVos);
                }
                break;
        }
        // The previous button is switched off only when it differs from the one clicked, so
        // clicking the same button just redraws its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(v)) {
            selectedOrderButton.orderSelectOff();
        }
        v.orderSelectOn(imageViewResId);
        selectedOrderButton = v;
    }
}
