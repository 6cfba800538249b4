/*
 * Sets up the same activity_navigation layout as the destination screen: a Baidu map zoomed to 14,
 * the title, back key, search box, locate icon, and four travel buttons plus a search button with
 * their labels, with the order button hidden. The travel and search buttons and the locate icon
 * are wired to onClick, whose switch has only a default branch. No location, geocoding or customer
 * data is handled here.
 */
package ue.ykx.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.view.OrderButton;

public class NavigationEvolutionActivity extends BaseActivity implements View.OnClickListener {
    private MapView mapView;
    private BaiduMap baiduMap;

    // UI组件
    private OrderButton driveButton;
    private OrderButton transitButton;
    private OrderButton bikeButton;
    private OrderButton walkButton;
    private OrderButton orderButton;
    private OrderButton screenButton;
    private EditText searchEditText;
    private ImageView locationButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Map lifecycle is forwarded as the SDK requires: resume after super, pause before super,
        // destroy before super.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    private void initView() {
        // These ids must exist in activity_navigation, the layout also used by NavigationActivity.
        mapView = (MapView) findViewById(R.id.mv_navigation);
        baiduMap = mapView.getMap();
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));

        setTitle("导航");
        initButtons();
        showBackKey();

        searchEditText = (EditText) findViewById(R.id.et_find);
        locationButton = (ImageView) findViewById(R.id.iv_get_location);
        locationButton.setOnClickListener(this);
    }

    private void initButtons() {
        driveButton = (OrderButton) findViewById(R.id.ob_01);
        driveButton.setText("驾车");
        driveButton.setOnClickListener(this);

        transitButton = (OrderButton) findViewById(R.id.ob_02);
        transitButton.setText("公交");
        transitButton.setOnClickListener(this);

        bikeButton = (OrderButton) findViewById(R.id.ob_03);
        bikeButton.setText("骑车");
        bikeButton.setOnClickListener(this);

        walkButton = (OrderButton) findViewById(R.id.ob_04);
        walkButton.setText("步行");
        walkButton.setOnClickListener(this);

        orderButton = (OrderButton) findViewById(R.id.ob_order);
        // Hidden and given no listener, so its id never reaches onClick.
        orderButton.setVisibility(View.GONE);

        screenButton = (OrderButton) findViewById(R.id.ob_screen);
        screenButton.setOnClickListener(this);
        screenButton.setText("搜索");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }
}
