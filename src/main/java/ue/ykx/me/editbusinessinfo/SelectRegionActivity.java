/*
 * Lets the user pick a province, then a city, then a county, and returns the choice to the calling
 * screen. A previous choice arrives as Intent extras, and initSelection uses it to decide which
 * level's list to load first. Each list is fetched by LoadAreaListAsyncTask using the parent
 * area's code, with "0" for the top level. A tap stores the area's name and code, moves
 * currentLevel down one step and loads that area's children. Three tabs show the chosen names,
 * highlight the current level and let the user step back, and the finish button sends the codes
 * and names back with RESULT_OK.
 */
package ue.ykx.me.editbusinessinfo;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.core.sys.asynctask.LoadAreaListAsyncTask;
import ue.core.sys.asynctask.result.LoadAreaListAsyncTaskResult;
import ue.core.sys.entity.Area;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 选择地区
 */
public class SelectRegionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shows the areas of the current level; the rows come from adapter.
     */
    private ListView listView;

    /**
     * Created in initAdapter; it must exist before any loadAreas callback calls
     * notifyDataSetChanged on it.
     */
    private CommonAdapter<Area> adapter;

    /**
     * Code and name of the chosen area at each level; null or empty means that level is not chosen
     * yet. Tab clicks clear the deeper levels, and updateRegionTabs and the adapter's convert read
     * the names.
     */
    private String provinceCode;
    private String provinceName;
    private String cityCode;
    private String cityName;
    private String countyCode;
    private String countyName;

    /**
     * Returned as "code": the code of the deepest area picked by a tap, or the province code after
     * the city tab is used.
     */
    private String selectedCode;
    /**
     * Returned as "name". It comes from the tapped area's getFullName, from the "name" extra, or
     * from provinceName after the city tab is used.
     */
    private String fullName;

    /**
     * Which level the list shows and which tab is highlighted: 0 is province, 1 is city, 2 is
     * county.
     */
    private int currentLevel;

    /**
     * Indexed by level, in the same order as regionTextViewIds; initRegionViews fills it.
     */
    private TextView[] regionTextViews = new TextView[3];

    private int[] regionTextViewIds = {
            R.id.tv_province, R.id.tv_city, R.id.tv_district,
    };

    /**
     * The last list that was loaded; the county branch reuses it to redraw the rows without
     * fetching again.
     */
    private List<Area> areas;

    private LoadErrorViewManager loadErrorViewManager;

    /**
     * These level values double as indexes into regionTextViews.
     */
    private static int PROVINCE_LEVEL = 0;
    private static int CITY_LEVEL = 1;
    private static int COUNTY_LEVEL = 2;

    /**
     * At province or city level, a tap records the area, steps one level down and loads its
     * children. At county level it records the area, stays on that level and redraws the same list
     * so the new choice is highlighted.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (currentLevel == PROVINCE_LEVEL) {
                provinceName = adapter.getItem(position).getName();
                provinceCode = adapter.getItem(position).getCode();

                currentLevel = CITY_LEVEL;
                selectedCode = provinceCode;

                updateRegionTabs(currentLevel);

                loadAreas(provinceCode);
            } else if (currentLevel == CITY_LEVEL) {
                cityName = adapter.getItem(position).getName();
                cityCode = adapter.getItem(position).getCode();

                currentLevel = COUNTY_LEVEL;
                selectedCode = cityCode;

                updateRegionTabs(currentLevel);

                loadAreas(cityCode);
            } else if (currentLevel == COUNTY_LEVEL) {
                countyName = adapter.getItem(position).getName();
                countyCode = adapter.getItem(position).getCode();

                currentLevel = COUNTY_LEVEL;
                selectedCode = countyCode;

                updateRegionTabs(currentLevel);

                adapter.notifyDataSetChanged(areas);
            }

            // loadAreas only starts the fetch and the adapter data is replaced later in its
            // callback, so position still points at the tapped area here.
            fullName = adapter.getItem(position).getFullName();
        }
    };

    /**
     * Fetches the children of parentCode. On success the list is replaced; other statuses go to
     * AsyncTaskUtils.handleMessage, which can call showLoadError; a null result shows the error
     * view and a toast.
     */
    private void loadAreas(final String parentCode) {
        LoadAreaListAsyncTask asyncTask = new LoadAreaListAsyncTask(this, parentCode);
        asyncTask.setAsyncTaskCallback(
                new AsyncTaskCallback<LoadAreaListAsyncTaskResult>() {

                    @Override
                    public void action(LoadAreaListAsyncTaskResult result) {
                        if (result != null) {
                            switch (result.getStatus()) {
                                case AsyncTaskResult.SUCCESS:
                                    areas = new ArrayList<>();
                                    areas = result.getAreas();

                                    // An empty result still reaches the adapter, so the old rows
                                    // are cleared and a toast is also shown.
                                    if (CollectionUtils.isEmpty(areas)) {
                                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(SelectRegionActivity.this, result, R.string.no_more_data));
                                    }

                                    adapter.notifyDataSetChanged(areas);
                                    break;
                                default:
                                    AsyncTaskUtils.handleMessage(SelectRegionActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String errorCode) {
                                            showLoadError(errorCode);
                                        }
                                    });
                                    break;
                            }
                        } else {
                            showLoadError(AsyncTaskUtils.getMessageString(SelectRegionActivity.this, result, R.string.loading_fail));
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(SelectRegionActivity.this, result, R.string.loading_fail));
                        }

                        // Runs on every path and ends the loading state started by showLoading in
                        // initSelection or in the retry click.
                        dismissLoading();
                    }

                    // The retry listener captures parentCode, so it reloads the same level that
                    // failed.
                    private void showLoadError(String message) {
                        loadErrorViewManager.show(message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLoading();
                                loadAreas(parentCode);
                            }
                        });
                    }

                });
        asyncTask.execute();
    }


    /**
     * 更新选择的区域导航标签
     */
    private void updateRegionTabs(int position) {
        // 更新区域导航标签
        if (StringUtils.isNotEmpty(provinceName)) {
            // Each tab falls back to its placeholder string when its name is empty, for example
            // after a tab click has cleared it.
            regionTextViews[0].setText(ObjectUtils.toString(provinceName));
        } else {
            regionTextViews[0].setText(R.string.province);
        }

        if (StringUtils.isNotEmpty(cityName)) {
            regionTextViews[1].setText(ObjectUtils.toString(cityName));
        } else {
            regionTextViews[1].setText(R.string.city);
        }

        if (StringUtils.isNotEmpty(countyName)) {
            regionTextViews[2].setText(ObjectUtils.toString(countyName));
        } else {
            regionTextViews[2].setText(R.string.district);
        }

        // position is a level index; only that tab gets the main colour and the underline. The
        // others turn gray, and background resource 0 removes their underline.
        for (int i = 0, length = regionTextViews.length; i < length; i++) {
            if (i == position) {
                regionTextViews[i].setTextColor(getResources().getColor(R.color.main_color));
                regionTextViews[i].setBackgroundResource(R.drawable.underline_green_bottom);
            } else {
                regionTextViews[i].setTextColor(getResources().getColor(R.color.common_gray_text));
                regionTextViews[i].setBackgroundResource(0);
            }
        }
    }

    /**
     * The finish button and the three tabs all go to onClick.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_finishs, this);
        setViewClickListener(R.id.tv_province, this);
        setViewClickListener(R.id.tv_city, this);
        setViewClickListener(R.id.tv_district, this);
    }


    /**
     * The error view manager is bound to the lv_goods_list view, not to the list view found just
     * above.
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.lv_city);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_goods_list));
    }

    /**
     * Runs before initSelection, which calls updateRegionTabs and needs these views.
     */
    private void initRegionViews() {
        for (int i = 0; i < regionTextViews.length; i++) {
            regionTextViews[i] = (TextView) findViewById(regionTextViewIds[i]);
        }

        updateRegionTabs(0);
    }

    /**
     * Each row shows the area name. A row is highlighted when its name equals any chosen name at
     * any level, so the match is by name, not by code.
     */
    private void initAdapter() {
        adapter = new CommonAdapter<Area>(this, R.layout.item_region) {
            @TargetApi(23)
            @Override
            public void convert(int position, ViewHolder holder, Area item) {
                holder.setText(R.id.tv_city, ObjectUtils.toString(item.getName()));

                if (StringUtils.isNotEmpty(provinceName) && provinceName.equals(item.getName())) {
                    holder.setTextColor(R.id.tv_city, SelectRegionActivity.this.getResources().getColor(R.color.main_color));
                } else if (StringUtils.isNotEmpty(cityName) && cityName.equals(item.getName())) {
                    holder.setTextColor(R.id.tv_city, SelectRegionActivity.this.getResources().getColor(R.color.main_color));
                } else if (StringUtils.isNotEmpty(countyName) && countyName.equals(item.getName())) {
                    holder.setTextColor(R.id.tv_city, SelectRegionActivity.this.getResources().getColor(R.color.main_color));
                } else {
                    holder.setTextColor(R.id.tv_city, SelectRegionActivity.this.getResources().getColor(R.color.common_gray_text));
                }
            }
        };
    }

    /**
     * 获取调用Activity已经选中的区域
     */
    private void initSelection() {
        // Restores the previous choice from the caller; fullName comes from the "name" extra.
        Intent intent = getIntent();
        provinceCode = intent.getStringExtra("provinceCode");
        provinceName = intent.getStringExtra("provinceName");
        cityCode = intent.getStringExtra("cityCode");
        cityName = intent.getStringExtra("cityName");
        countyCode = intent.getStringExtra("countyCode");
        countyName = intent.getStringExtra("countyName");
        fullName = intent.getStringExtra("name");

        showLoading();

        // Picks the starting level from what was passed. With cityCode and countyCode, the county
        // list under that city is shown. With provinceCode and cityCode but no countyCode, the
        // city list under that province is shown. Otherwise the top level "0" is loaded.
        if (StringUtils.isNotEmpty(countyCode) && StringUtils.isNotEmpty(cityCode)) {
            // 已选择县级地址
            currentLevel = COUNTY_LEVEL;
            loadAreas(cityCode);
        } else if (StringUtils.isNotEmpty(provinceCode) && StringUtils.isNotEmpty(cityCode)) {
            // 已选择市级地址
            currentLevel = CITY_LEVEL;
            loadAreas(provinceCode);
        } else {
            // 无地址
            currentLevel = PROVINCE_LEVEL;
            loadAreas("0");
        }

        updateRegionTabs(currentLevel);
    }

    /**
     * The order matters: the adapter and the tab views must exist before initSelection starts a
     * load and updates the tabs.
     */
    public void initViews() {
        setTitle(R.string.title_select_region);
        findViewById(R.id.iv_finishs).setVisibility(View.VISIBLE);
        showBackKey();

        initAdapter();
        initRegionViews();
        initSelection();
        initListView();
        initClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_province:
                // The province tab forgets every level and reloads the top-level list.
                currentLevel = PROVINCE_LEVEL;

                provinceCode = null;
                provinceName = null;
                cityCode = null;
                cityName = null;
                countyCode = null;
                countyName = null;
                selectedCode = null;
                fullName = null;

                loadAreas("0");

                updateRegionTabs(currentLevel);
                break;
            case R.id.tv_city:
                // The city tab clears the city and county and reopens the cities of the chosen
                // province, with the returned code and name falling back to that province. Without
                // a province it only shows a toast, and the level stays as it was.
                cityCode = null;
                cityName = null;
                countyCode = null;
                countyName = null;

                if (StringUtils.isNotEmpty(provinceCode)) {
                    currentLevel = CITY_LEVEL;

                    selectedCode = provinceCode;
                    fullName = provinceName;

                    loadAreas(provinceCode);
                } else {
                    ToastUtils.showShort(R.string.please_select_province);
                }
                updateRegionTabs(currentLevel);
                break;
            case R.id.tv_district:

                // The district tab only clears the county and never loads a list. It stays on
                // county level when already there; otherwise it shows a toast.
                countyCode = null;
                countyName = null;

                if (StringUtils.isNotEmpty(provinceCode)) {
                    if (currentLevel != COUNTY_LEVEL) {
                        ToastUtils.showShort(R.string.please_select_city);
                    } else {
                        currentLevel = COUNTY_LEVEL;
                    }
                } else {
                    ToastUtils.showShort(R.string.please_select_province);
                }

                updateRegionTabs(currentLevel);
                break;
            case R.id.iv_finishs:
                // Uses the same extra keys that initSelection reads, plus "code" for selectedCode.
                Intent intent = new Intent();
                intent.putExtra("provinceCode", provinceCode);
                intent.putExtra("provinceName", provinceName);
                intent.putExtra("cityCode", cityCode);
                intent.putExtra("cityName", cityName);
                intent.putExtra("countyCode", countyCode);
                intent.putExtra("countyName", countyName);
                intent.putExtra("code", selectedCode);
                intent.putExtra("name", fullName);

                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because every init step looks up views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_region);
        initViews();
    }
}
