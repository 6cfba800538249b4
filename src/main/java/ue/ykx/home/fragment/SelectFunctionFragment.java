/*
 * Shows the user's list of home-screen functions and saves it, picking one of two stored lists by
 * whether a last warehouse is recorded for the user. onCreateView runs initData, initView and
 * initEvent in that order. initData sets the activity and loads both lists from FunctionDbDao, and
 * falls back to built-in defaults when a list is empty. initView wires the title bar and creates
 * the list adapter, and initEvent hands the chosen list to that adapter. Saving refreshes the
 * buffered functions for the same list, tells the host through ReturnSelectedFunctions, then goes
 * back.
 */
package ue.ykx.home.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.util.PrincipalUtils;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.home.adapter.SelectFunctionListAdapter;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.util.HomeSalesmanFragmentUtils;

public class SelectFunctionFragment extends Fragment implements View.OnClickListener {

    private MainActivity activity;
    private View rootView;
    private TextView saveButton;
    private ImageView backButton;
    private ListView listView;

    /**
     * Created in initListView during initView, and initEvent dereferences it, so it stays null
     * until the view has been built.
     */
    public SelectFunctionListAdapter listAdapter;

    /**
     * Starts null and is set only by setInterface, while the save branch of onClick calls it
     * unconditionally, so the host must register a callback before save can be pressed.
     */
    ReturnSelectedFunctions callback = null;

    List<FunctionBean> functions = new ArrayList<>();

    private List<FunctionBean> carSalesItems;
    private List<FunctionBean> carSalesAlternativeFunctions;
    private List<FunctionBean> promotionSalesItems;
    private List<FunctionBean> promotionSalesAlternativeFunctions;

    private List<FunctionBean> carSalesFunctions = new ArrayList<>();
    private List<FunctionBean> promotionSalesFunctions = new ArrayList<>();

    /**
     * Written once per list in initData, and the promotion check runs last, so its final value
     * reflects only whether the promotion list came from defaults.
     */
    private boolean defaultFunctions = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(YkxApplication.getContext()).inflate(R.layout.fragment_select_more_function, container, false);

        // The order matters: initView reads activity, which initData sets, for the save button
        // colour, and initEvent uses the adapter that initView creates.
        initData();
        initView();
        initEvent();

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                activity.onBackPressed();
                break;
            case R.id.tv_right:        //保存功能
                // Uses the same warehouse test as initEvent, so the buffer refreshed here belongs
                // to the list that was shown.
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(activity)))
                    FunctionDbDao.refreshBufferFunctions("carSales");
                else

                    FunctionDbDao.refreshBufferFunctions("promotionSales");

                // Tells the host before leaving so it can reload its functions from the refreshed
                // store.
                callback.refreshFunctions();
                activity.onBackPressed();
                break;
            default:
                break;
        }
    }

    private void initData() {
        activity = (MainActivity) getActivity();

        //获取数据库中的作为缓存的列表数据
        carSalesFunctions = FunctionDbDao.getFunctions("carSales");
        promotionSalesFunctions = FunctionDbDao.getPromotionFunctions("promotionSales");
        //如果缓存的列表数据为空，则创建默认的功能列表
        if(carSalesFunctions == null || carSalesFunctions.size() == 0){
            carSalesItems = HomeSalesmanFragmentUtils.createCarSalesItems();
            carSalesAlternativeFunctions = HomeSalesmanFragmentUtils.createCarSalesAlternativeFunctions();

            // The default list holds the fixed items first and then the alternatives, appended to
            // the list the DAO returned.
            carSalesFunctions.addAll(carSalesItems);
            carSalesFunctions.addAll(carSalesAlternativeFunctions);
            //标志为使用默认功能
            defaultFunctions = true;

        }else
            //标志为缓存功能列表不为空，使用缓存功能列表
            defaultFunctions = false;

        if(promotionSalesFunctions == null || promotionSalesFunctions.size() == 0){

            promotionSalesItems = HomeSalesmanFragmentUtils.createPromotionSalesItems();
            promotionSalesAlternativeFunctions = HomeSalesmanFragmentUtils.createPromotionSalesAlternativeFunctions();

            promotionSalesFunctions.addAll(promotionSalesItems);
            promotionSalesFunctions.addAll(promotionSalesAlternativeFunctions);
            //标志为使用默认功能
            defaultFunctions = true;

        }else
            //标志为缓存功能列表不为空，使用缓存功能列表
            defaultFunctions = false;


    }

    private void initEvent() {

        // A non-empty last warehouse selects the carSales list; otherwise the promotionSales list
        // is shown.
        if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(activity)))
            listAdapter.setDatas(carSalesFunctions);
        else
            listAdapter.setDatas(promotionSalesFunctions);

        listAdapter.notifyDataSetChanged();


    }

    private void initListView() {
        // Built with the hosting activity, which initData must already have assigned.
        listAdapter = new SelectFunctionListAdapter(activity);
        listView.setAdapter(listAdapter);
    }

    private void initView() {
        TextView textView = (TextView) rootView.findViewById(R.id.txt_title);
        textView.setText("更多功能");

        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        saveButton = (TextView) rootView.findViewById(R.id.tv_right);
        saveButton.setText("保存");
        saveButton.setTextSize(16);
        saveButton.setTextColor(activity.getResources().getColor(R.color.main_color));
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);

        listView = (ListView) rootView.findViewById(R.id.ll_funcition_list);
        initListView();
    }

    public void setInterface(ReturnSelectedFunctions callback){
        this.callback = callback;
    }

    public interface ReturnSelectedFunctions{
        void refreshFunctions();
    }
}
