/*
 * Lets the user pick customers from a list loaded by LoadCustomerListAsyncTask, or narrow a given
 * set of them, and hands the chosen ones to a SelectCustomerCallback when the action button is
 * tapped. The host configures it through setType, setSalesmanId, isNotVisit, setSelectDatas,
 * setDefaultDatas and setCallback before the view is created. setType must come before the two
 * data setters because they branch on type. onCreateView builds the views and starts a page-0
 * load, and sorting, screening, searching, pull-down and error retry all lead back into
 * loadingData. Row taps and the check-all row edit the selectedCustomers map, and the adapter
 * redraws checkboxes and the title count from the three customer maps.
 */
package ue.ykx.me.enterpriseuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadCustomerFieldFilterParameterListForSalesmanAsyncTask;
import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.CustomerSelectType;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

public class EnterpriseUserManageCustomerFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * Inverted flag: true means the next tap on the check-all row selects everything, false means
     * it clears. checkAllItems reads it before onClick flips it.
     */
    private boolean allSelected = true;
    private TextView inviteButton;
    private View view;
    private ImageView checkAllImage;
    private CommonAdapter<Customer> customerAdapter;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Customers currently ticked, keyed by id; its values are what the action button passes to the
     * callback.
     */
    private Map<String, Customer> selectedCustomers;
    /**
     * Customers that were ticked on entry, filled only for type 1 by setSelectDatas. A default
     * customer found here stays toggleable.
     */
    private Map<String, Customer> defaultSelectedCustomers;
    /**
     * Customers given through setDefaultDatas (type 1 only). Those not also in
     * defaultSelectedCustomers show the default checkbox and ignore row taps and check-all.
     */
    private Map<String, Customer> defaultCustomers;
    /**
     * Rows that check-all walks and that the selection count is compared against. Each non-empty
     * load replaces it, and for type 4 it is narrowed to the rows shown.
     */
    private List<Customer> allCustomers;
    private LoadCustomerListAsyncTask loadTask;
    private boolean notVisit;
    private LoadErrorViewManager loadErrorViewManager;
    private ScreenManager screenManager;
    private View orderLayout;
    private OrderViewAnimation orderAnimation;
    private EditStatusManager editStatusManager;
    private EditText searchEditText;
    private OrderButton selectedOrderButton;
    private String keyWord;
    /**
     * Page requested on pull-up or when the last item shows; a type 1 first-page load sets it to
     * 1.
     */
    private int page;
    // 1: pick customers (finish button), 4: remove customers from the given selection (delete button)
    private int type;
    private SelectCustomerCallback selectCustomerCallback;
    private String salesmanId;
    /**
     * Screen filter parameters chosen through ScreenManager; null until a screen result is
     * applied.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Customers passed in for type 4; each load shows only those still present in the loaded list.
     */
    private List<Customer> selectDatas;
    /**
     * Sort passed to every load; initOrderButton starts it at creation date descending.
     */
    private FieldOrder[] orders;

    /**
     * Maps the tapped sort button to an order and reloads from page 0. A checked button sorts
     * descending and an unchecked one ascending, and only the archiving-time and arrears ids
     * change orders, so any other OrderButton keeps the previous sort. For example, a checked
     * arrears button gives debtMoneyDescOrders with a descending arrow.
     */
    private void changeOrder(OrderButton orderButton) {
        int resId = R.mipmap.arrow_asc;
        if (orderButton.isChecked()) {
            resId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {

                case R.id.ob_archiving_time:
                    orders = LoadCustomerListAsyncTask.createDateDescOrders;
                    break;
                case R.id.ob_arrears:
                    orders = LoadCustomerListAsyncTask.debtMoneyDescOrders;
                    break;
                default:

            }
        } else {
            switch (orderButton.getId()) {

                case R.id.ob_archiving_time:
                    orders = LoadCustomerListAsyncTask.createDateAscOrders;
                    break;
                case R.id.ob_arrears:
                    orders = LoadCustomerListAsyncTask.debtMoneyAscOrders;
                    break;
                default:

            }
        }
        // The previous button's arrow is turned off only when a different button was tapped, so
        // tapping the same button again just redraws its own arrow.
        if (selectedOrderButton != null) {
            if (!selectedOrderButton.equals(orderButton))
                selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(resId);
        selectedOrderButton = orderButton;
        showLoading();
        loadingData(0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.salesman_manage_customer_fragment, container, false);
        // Each map is created only when a setter has not already filled it, so data set before the
        // view exists is kept.
        if (selectedCustomers == null)
            selectedCustomers = new HashMap<>();
        if (defaultSelectedCustomers == null)
            defaultSelectedCustomers = new HashMap<>();
        if (defaultCustomers == null)
            defaultCustomers = new HashMap<>();
        // Starts empty; for type 4 initViews replaces it with selectDatas.
        allCustomers = new ArrayList<>();
        initViews(view);
        // The first load runs only after initViews, because its callback uses the adapter, list
        // view and load-error manager built there.
        loadingData(0);
        return view;
    }

    private void initViews(View view) {

        setTitle(view, R.string.select_customer);
        screenManager = new ScreenManager(getActivity());

        checkAllImage = (ImageView) view.findViewById(R.id.iv_check_all);
        inviteButton = (TextView) view.findViewById(R.id.txt_invite);
        inviteButton.setVisibility(View.VISIBLE);
        if (type == 4) {
            inviteButton.setText(R.string.delete);
            // For type 4 the given customers act as the row set until the first load narrows it,
            // so check-all has rows to act on before data returns.
            allCustomers = selectDatas;
        } else {
            inviteButton.setText(R.string.finish);
        }
        showBackKey(view, this);
        initOrderLayout(view);
        initOrderButton(view);
        setSize(view, 1f, 1f);
        // The adapter must exist before initListView attaches it, and the list view must exist
        // before initSearch passes it to EditStatusManager.
        initAdapter();
        initListView(view);
        initSearch(view);
        setClickListeners(view);
        View parentView = view.findViewById(R.id.layout_parent);
        loadErrorViewManager = new LoadErrorViewManager(this.getActivity(), parentView, listView, true);
    }

    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_salesman_manage_customer);
        listView.setAdapter(customerAdapter);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which requests the stored
        // page through refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Behaves like pull-up. For type 1, any page other than 0 only shows the
                // no-more-data toast.
                loadingData(page);
            }
        });
    }

    private void initOrderButton(View view) {
        OrderButton archivingTimeButton = (OrderButton) view.findViewById(R.id.ob_archiving_time);
        // The default sort matches the archiving-time button, which is shown checked with a
        // descending arrow, so the first load agrees with the UI.
        orders = LoadCustomerListAsyncTask.createDateDescOrders;
        archivingTimeButton.orderSelectOn(R.mipmap.arrow_desc);
        archivingTimeButton.setChecked(true);
        selectedOrderButton = archivingTimeButton;
    }

    private void initSearch(View view) {
        // The guard attaches the text watcher and EditStatusManager only once.
        if (searchEditText == null) {
            searchEditText = (EditText) view.findViewById(R.id.et_find);
            searchEditText.addTextChangedListener(new SearchKeyWordListener(this.getActivity()) {

                @Override
                public void searchKeyWord(String key) {
                    // Each keyword change stores the term and reloads page 0 with the current
                    // filters and sort, without calling showLoading.
                    keyWord = key;
                    loadingData(0);
                }
            });
            searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
            editStatusManager = new EditStatusManager(getActivity(), view, listView);
        }
    }

    private void initAdapter() {
        customerAdapter = new CommonAdapter<Customer>(getActivity(), R.layout.item_salesman_manage_customer) {
            @Override
            public void convert(int position, ViewHolder viewHolder, Customer item) {
                // Customers in created status get the status label, and itemClickListener refuses
                // taps on them.
                if (item.getStatus() != null && item.getStatus().equals(Customer.Status.created)) {
                    viewHolder.getView(R.id.txt_status).setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getView(R.id.txt_status).setVisibility(View.GONE);
                }
                viewHolder.setImageResource(R.id.iv_customer, R.mipmap.icon_load_image_default);
                // The default icon set just above shows first; the image then loads from the fixed
                // host plus the customer's header path, with the customer id passed as well.
                viewHolder.setImageUri(R.id.iv_customer, "https://app.example:443" + item.getHeaderImageUrl(), item.getId());
                viewHolder.setText(R.id.txt_customer_name, item.getName());
                // notVisit, set through isNotVisit, switches the second line between the address
                // and the salesman name.
                if (notVisit) {
                    viewHolder.setText(R.id.txt_address, item.getAddress());
                    viewHolder.getView(R.id.tr_address).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.txt_salesman).setVisibility(View.GONE);
                } else {
                    viewHolder.getView(R.id.tr_address).setVisibility(View.GONE);
                    viewHolder.getView(R.id.txt_salesman).setVisibility(View.VISIBLE);
                    viewHolder.setText(R.id.txt_salesman, item.getSalesmanName());
                }
                // There are three checkbox states. A row is ticked when it is in
                // selectedCustomers. It shows the default box when it was given as a default but
                // not initially selected, which makes it locked. Otherwise it is unticked.
                if (selectedCustomers.containsKey(item.getId())) {
                    viewHolder.setImageResource(R.id.iv_customer_default, R.mipmap.square_checkbox_checked);
                } else {
                    if (defaultCustomers.containsKey(item.getId()) && !defaultSelectedCustomers.containsKey(item.getId())) {
                        viewHolder.setImageResource(R.id.iv_customer_default, R.mipmap.square_checkbox_default);
                    } else {
                        viewHolder.setImageResource(R.id.iv_customer_default, R.mipmap.square_checkbox_unchecked);
                    }
                }
                // With no defaults the title count is the selection size; otherwise it is defaults
                // plus the current selection minus the initial selection. For example, 3 defaults,
                // 1 initially selected and 2 selected now give 3+2−1 = 4. The count is recomputed
                // every time a row is bound.
                if (defaultCustomers.size() == 0) {
                    setTitle(view, R.string.select_customer, "" + selectedCustomers.size());
                } else {
                    setTitle(view, R.string.select_customer, "" + (defaultCustomers.size() + selectedCustomers.size() - defaultSelectedCustomers.size()));
                }
            }
        };
    }

    private void initOrderLayout(View view) {
        orderLayout = view.findViewById(R.id.layout_order);
    }

    private void setClickListeners(View view) {
        setViewClickListener(R.id.txt_invite, view, this);
        setViewClickListener(R.id.ob_screen, view, this);
        setViewClickListener(R.id.ob_order, view, this);
        setViewClickListener(R.id.ob_archiving_time, view, this);
        setViewClickListener(R.id.ob_arrears, view, this);
        setViewClickListener(R.id.tr_check_all, view, this);
    }


    /**
     * Must be set before the view is created; it chooses both the load query and the row layout.
     */
    public void isNotVisit(boolean notVisit) {
        this.notVisit = notVisit;
    }

    /**
     * Builds a new task for the current type, role, keyword, filters and sort, then runs it. The
     * page argument is passed only to the callback, which uses it to decide what to show.
     */
    private void loadingData(int page) {
        if (type == 1) {
            if (notVisit) {
                // In the not-visit case a factory salesman loads all customers with a null
                // salesman id; for other roles the mgmtApp login authorization decides.
                if (PrincipalUtils.getLastRole(this.getActivity()).equals(EnterpriseUser.Role.factorySalesman)) {
                    loadTask = new LoadCustomerListAsyncTask(this.getActivity(), -1, false, null, CustomerSelectType.all, keyWord, mParams, orders);
                } else {
                    if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
                        // Clearing the field means later loads in this fragment also use null,
                        // even after setSalesmanId.
                        salesmanId = null;
                        loadTask = new LoadCustomerListAsyncTask(this.getActivity(), -1, true, salesmanId, CustomerSelectType.all, keyWord, mParams, orders);
                    } else {
                        loadTask = new LoadCustomerListAsyncTask(this.getActivity(), -1, false, salesmanId, CustomerSelectType.all, keyWord, mParams, orders);
                    }
                }
            } else {
                loadTask = new LoadCustomerListAsyncTask(this.getActivity(), -1, keyWord, false, mParams, orders);
            }
        } else if (type == 4) {
            // For type 4, factory salesmen use the keyword constructor while other roles pass
            // salesmanId.
            if (PrincipalUtils.getLastRole(this.getActivity()).equals(EnterpriseUser.Role.factorySalesman)) {
                loadTask = new LoadCustomerListAsyncTask(this.getActivity(), -1, keyWord, false, mParams, orders);
            } else {
                loadTask = new LoadCustomerListAsyncTask(this.getActivity(), -1, false, salesmanId, CustomerSelectType.all, keyWord, mParams, orders);
            }
        }
        loadTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCustomerListAsyncTaskResult, Customer>(this.getActivity(), page) {
            @Override
            public void callback(List<Customer> list, int currentPage) {
                // An empty result leaves allCustomers unchanged, so check-all still acts on the
                // previous rows.
                if (CollectionUtils.isNotEmpty(list)) {
                    allCustomers = list;
                }
                if (type == 1) {
                    // Only a first-page load fills the adapter, and it moves the stored page to 1.
                    // Later page requests only toast that there is no more data.
                    if (page == 0) {
                        customerAdapter.notifyDataSetChanged(list);
                        EnterpriseUserManageCustomerFragment.this.page = 1;
                    } else {
                        ToastUtils.showShort(R.string.no_more_data);
                    }
                } else if (type == 4) {
                    // keep only the given customers that the loaded list still contains
                    List<Customer> batchList = new ArrayList<>();
                    // For example, loaded ids [A,B,C] and given [C,X,A] give [A,C], in loaded
                    // order; a customer given twice is added twice.
                    if (CollectionUtils.isNotEmpty(list) && CollectionUtils.isNotEmpty(selectDatas)) {
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            int selectSize = selectDatas.size();
                            for (int j = 0; j < selectSize; j++) {
                                if (list.get(i).getId().equals(selectDatas.get(j).getId())) {
                                    batchList.add(selectDatas.get(j));
                                }
                            }
                        }
                    }
                    // After an empty load allCustomers keeps its earlier rows even though the
                    // adapter is emptied below.
                    if (CollectionUtils.isNotEmpty(list)) {
                        allCustomers = batchList;
                    }
                    customerAdapter.notifyDataSetChanged(batchList);
                }
                // The refresh indicator and loading dialog end after every successful callback;
                // the error view is hidden only when data came back.
                listView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(list)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry button shows loading and restarts from page 0 with the same keyword,
                // filters and sort.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        loadTask.execute();

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Customer customer = customerAdapter.getItem(position);
            // Customers pending review cannot be toggled; a long toast explains that they must be
            // reviewed first.
            if (customer.getStatus() != null && customer.getStatus().equals(Customer.Status.created)) {
                ToastUtils.showLong("该客户待审核，无法进行相关业务操作，如需使用请联系后勤人员进行审核。");
            } else {
                // Non-default customers toggle freely. A default customer toggles only if it was
                // initially selected, so locked defaults ignore taps.
                if (!defaultCustomers.containsKey(customer.getId())) {
                    if (selectedCustomers.containsKey(customer.getId())) {
                        selectedCustomers.remove(customer.getId());
                    } else {
                        selectedCustomers.put(customer.getId(), customer);
                    }
                } else {
                    if (defaultSelectedCustomers.containsKey(customer.getId())) {
                        if (selectedCustomers.containsKey(customer.getId())) {
                            selectedCustomers.remove(customer.getId());
                        } else {
                            selectedCustomers.put(customer.getId(), customer);
                        }
                    }
                }
                // Uses the same count as the title. When it equals the row count, the check-all
                // icon is ticked and allSelected becomes false so the next check-all tap clears.
                // For example, with no defaults, 5 selected out of 5 rows ticks the icon.
                if (defaultCustomers.size() + selectedCustomers.size() - defaultSelectedCustomers.size() == allCustomers.size()) {
                    checkAllImage.setImageResource(R.mipmap.square_checkbox_checked);
                    allSelected = false;
                } else {
                    checkAllImage.setImageResource(R.mipmap.square_checkbox_unchecked);
                    allSelected = true;
                }
                customerAdapter.notifyDataSetChanged();
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down shows loading and restarts from page 0; pull-up requests the stored page
            // without showing loading.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }
    };

    @Override
    public void onClick(View v) {
        // Every click first ends search editing.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.tr_check_all:
                // The icon is set, then checkAllItems runs with the old flag, then the flag flips;
                // running checkAllItems after the flip would reverse the action.
                if (allSelected) {
                    checkAllImage.setImageResource(R.mipmap.square_checkbox_checked);
                    checkAllItems();
                    allSelected = false;
                } else {
                    checkAllImage.setImageResource(R.mipmap.square_checkbox_unchecked);
                    checkAllItems();
                    allSelected = true;
                }
                break;
            case R.id.ob_order:
                // Created on the first tap and bound to the tapped order button, then reused to
                // toggle the order panel.
                if (orderAnimation == null) {
                    orderAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderAnimation.switchVisility();
                break;
            // showBackKey registered this listener, so the back key arrives here.
            case R.id.iv_back:
                hideFragment(true);
                break;
            case R.id.ob_screen:
                screenManager.show(LoadCustomerFieldFilterParameterListForSalesmanAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        // Reloads only when the screen returns parameters that compare as
                        // different from the current ones; a null result or unchanged filters
                        // keeps the list.
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            case R.id.txt_invite:
                // values() is a view backed by the map, not a copy, in no set order. Without a
                // callback the tap does nothing and the fragment stays open.
                if (selectCustomerCallback != null) {
                    Collection<Customer> collection = selectedCustomers.values();
                    selectCustomerCallback.callback(collection);
                    hideFragment(false);
                }
                break;
            default:
                // Remaining OrderButtons, such as archiving time and arrears, change the sort.
                if (v instanceof OrderButton) {
                    changeOrder((OrderButton) v);
                }
                break;
        }
    }

    public void setCallback(SelectCustomerCallback callback) {
        this.selectCustomerCallback = callback;
    }

    /**
     * Applies only to type 1, so setType must be called first. Any earlier defaults are replaced
     * and entries are keyed by id, so a later customer with the same id overwrites an earlier one.
     */
    public void setDefaultDatas(Collection<Customer> defaultCustomers) {
        if (type == 1) {
            this.defaultCustomers = new HashMap<>();
            if (CollectionUtils.isNotEmpty(defaultCustomers)) {
                for (Customer customer : defaultCustomers) {
                    this.defaultCustomers.put(customer.getId(), customer);
                }
            }
        }
    }

    public void setSalesmanId(String salesmanId) {
        this.salesmanId = salesmanId;
    }

    /**
     * Always starts with fresh maps, discarding earlier picks. For type 1 each customer goes into
     * both selected and initially selected; for type 4 customers are collected into selectDatas.
     * Null customers and null ids are skipped.
     */
    public void setSelectDatas(Collection<Customer> defaultSelectDatas) {
        this.selectedCustomers = new HashMap<>();
        this.defaultSelectedCustomers = new HashMap<>();
        if (CollectionUtils.isNotEmpty(defaultSelectDatas)) {
            // selectDatas is replaced only for non-empty input; empty input leaves it as before.
            if (type == 4) {
                this.selectDatas = new ArrayList<>();
            }
            for (Customer customer : defaultSelectDatas) {
                if (customer != null && customer.getId() != null) {
                    if (type == 1) {
                        selectedCustomers.put(customer.getId(), customer);
                        defaultSelectedCustomers.put(customer.getId(), customer);
                    } else if (type == 4) {
                        selectDatas.add(customer);
                    }
                }
            }
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Applies allSelected to every row in allCustomers. When true it selects each row except
     * pending-review ones, which are removed; when false it clears them. Defaults that were not
     * initially selected are never touched, matching the row-tap rule, and the list redraws
     * afterwards.
     */
    private void checkAllItems() {
        if (CollectionUtils.isNotEmpty(allCustomers)) {
            int size = allCustomers.size();
            for (int i = 0; i < size; i++) {
                if (!defaultCustomers.containsKey(allCustomers.get(i).getId())) {
                    if (allSelected) {
                        if (allCustomers.get(i).getStatus() != null && allCustomers.get(i).getStatus().equals(Customer.Status.created)) {
                            selectedCustomers.remove(allCustomers.get(i).getId());
                        } else {
                            selectedCustomers.put(allCustomers.get(i).getId(), allCustomers.get(i));
                        }
                    } else {
                        selectedCustomers.remove(allCustomers.get(i).getId());
                    }
                } else {
                    if (defaultSelectedCustomers.containsKey(allCustomers.get(i).getId())) {
                        if (allSelected) {
                            if (allCustomers.get(i).getStatus() != null && allCustomers.get(i).getStatus().equals(Customer.Status.created)) {
                                selectedCustomers.remove(allCustomers.get(i).getId());
                            } else {
                                selectedCustomers.put(allCustomers.get(i).getId(), allCustomers.get(i));
                            }
                        } else {
                            selectedCustomers.remove(allCustomers.get(i).getId());
                        }
                    }
                }
            }
        }
        customerAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the selected customers when the action button is tapped, just before the fragment
     * hides.
     */
    public interface SelectCustomerCallback {
        void callback(Collection<Customer> selectedCustomers);
    }
}
