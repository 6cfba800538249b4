/*
 * Shows a read-only list of customers for one route, with the route name as its title, sized by
 * setSize and closed by the back key. The caller must call setRoute and setRouteCustomer before
 * the view is created, because onCreateView reads both values once and nothing loads or refreshes
 * the list afterwards.
 */
package ue.ykx.other.visit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import ue.core.bas.entity.Customer;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;

public class SelectRouteCustomerFragment extends BaseActivity.BaseFragment implements View.OnClickListener{

    private PullToRefreshSwipeMenuListView customerListView;
    private CommonAdapter<Customer> customerAdapter;
    private List<Customer> customers;
    //路线名
    private String routeName;

    private void setupView(View view) {
        setTitle(view, routeName);
        // The add button in the shared layout is hidden, since nothing can be added here.
        view.findViewById(R.id.iv_add).setVisibility(View.GONE);
        showBackKey(view, this);
        setSize(view, 0.9f, 0.7f);
        initAdapter();
        initListView(view);
    }

    private void initListView(View view){
        customerListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_select_customer);
        // The rows are filled from the customers list given through setRouteCustomer before the
        // adapter is attached; this screen makes no network load.
        customerAdapter.notifyDataSetChanged(customers);
        customerListView.setAdapter(customerAdapter);
        // Pull-from-start mode is enabled, but no refresh listener is registered, so a pull does
        // not reload anything.
        customerListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        customerListView.setShowBackTop(true);

    }

    private void initAdapter(){
        customerAdapter = new CommonAdapter<Customer>(getActivity(), R.layout.item_select_customer) {
            @Override
            public void convert(int position, ViewHolder viewHolder, Customer customer) {
                viewHolder.setText(R.id.txt_cuetomer_name, customer.getName());
                viewHolder.setText(R.id.txt_category, customer.getCategoryName());
                viewHolder.setText(R.id.txt_mobile, customer.getMobile());
                viewHolder.setText(R.id.txt_contact_person, customer.getContactPerson());
                viewHolder.setText(R.id.txt_address, customer.getAddress());
                viewHolder.setPadding(12, getCount());
                // The remarks row is always hidden, so each customer row shows only its name,
                // category, mobile number, contact person and address.
                viewHolder.getView(R.id.tr_remarks).setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_back:
                // The back key is the only click handled here; it hides the fragment by calling
                // hideFragment(true).
                hideFragment(true);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_route_customer, container, false);
        setupView(view);
        return view;
    }

    public void setRoute(String route){
        this.routeName = route;
    }

    public void setRouteCustomer(List<Customer> routeCustomer){
        this.customers = routeCustomer;
    }
}
