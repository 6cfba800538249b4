/*
 * Tests route planning to a customer and the web report screen. navigationFromDetails logs in,
 * enables location and opens the navigation screen from a customer's details. installMapApp
 * registers an activity that answers view intents for a map scheme, so the screen has a route
 * target, and geocoder reaches by reflection the platform geocoder inside the screen so tests can
 * set what it returns. The route tests check the query parameters of the view intent the screen
 * asks for; the report test checks the loaded page, its bearer token and the date filter's
 * refusals.
 */
package ue.ykx.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;

/** Job 5: navigate to a customer, and the web report. */
public class NavigationTest extends CustomerTestBase {

    private NavigationActivity navigationFromDetails(String customerId) throws Exception {
        logIn(SALESMAN);
        allowLocation();
        CustomerDetailsActivity details = start(CustomerDetailsActivity.class,
                new Intent(app, CustomerDetailsActivity.class).putExtra("id", customerId));
        // Any non-empty name means the details have loaded, whatever the customer.
        waitUntil(() -> !text(details, R.id.txt_customer_name).isEmpty());
        click(details, R.id.tv_navigation);
        return open(details, NavigationActivity.class);
    }

    /** A map app that takes routes is installed. */
    private void installMapApp() {
        ComponentName mapApp = new ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Map");
        IntentFilter routes = new IntentFilter(Intent.ACTION_VIEW);
        routes.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter matches view intents with this scheme in the default category, so a resolver
        // query for such an intent finds the registered activity.
        routes.addDataScheme("baidumap");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mapApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mapApp, routes);
    }

    @Test
    public void driveToCustomerWithTheMapApp() throws Exception {
        installMapApp();
        NavigationActivity navigation = navigationFromDetails("c0000000000000000000000000000001");
        // The search box starts filled with the customer's stored address.
        assertEquals("天河路2号", text(navigation, R.id.et_find));
        // This device position becomes the origin: 23.1291, 113.2644 shows up as the origin latlng
        // below.
        locate(23.1291, 113.2644);

        // The customer's position is named by what the device's geocoder finds there.
        Address there = new Address(Locale.CHINA);
        there.setAddressLine(0, "天河路2号好又多便利店");
        // setFromLocation sets what a reverse lookup returns, which supplies the destination's
        // name.
        shadowOf(geocoder(navigation)).setFromLocation(List.of(there));
        click(navigation, R.id.ob_screen);
        settle();
        click(navigation, R.id.ob_01);
        // The confirm dialog must be accepted before the screen asks for the route intent.
        confirmDialog();
        Intent route = asked(navigation);
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The origin has coordinates but no name, so its name part is the literal text null.
        assertEquals("latlng:23.1291,113.2644|name:null", route.getData().getQueryParameter("origin"));
        // The destination's coordinates come from the customer's stored position and its name from
        // the geocoder's first address line.
        assertEquals("latlng:23.1372,113.3245|name:天河路2号好又多便利店", route.getData().getQueryParameter("destination"));
        assertEquals("driving", route.getData().getQueryParameter("mode"));
    }

    /**
     * A customer with an address and no position: the device's geocoder finds the address. It
     * knows nothing of it when the screen opens; once it does, 搜索 finds the destination.
     */
    @Test
    public void customerWithoutPositionIsFoundByItsAddress() throws Exception {
        installMapApp();
        NavigationActivity navigation = navigationFromDetails("c0000000000000000000000000000002");
        assertEquals("中山路8号", text(navigation, R.id.et_find));
        // With no stored position the screen looks up the address on opening, and the lookup fails
        // because the geocoder returns nothing yet.
        assertEquals("查询失败,请输入正确的地址后重试", toast());
        click(navigation, R.id.ob_04);
        // Without a destination the route option refuses with a toast asking to confirm it first.
        assertEquals("请先确认目的地", toast());

        Address found = new Address(Locale.CHINA);
        found.setLatitude(23.1291);
        found.setLongitude(113.2644);
        // Now the forward lookup returns one address with coordinates; the click that follows
        // searches again and finds it.
        shadowOf(geocoder(navigation)).setFromLocation(List.of(found));
        click(navigation, R.id.ob_screen);
        // The device is placed elsewhere, so origin and destination differ.
        locate(23.1372, 113.3245);
        click(navigation, R.id.ob_04);
        confirmDialog();
        Intent route = asked(navigation);
        // The destination carries the geocoded coordinates and, as its name, the address in the
        // search box.
        assertEquals("latlng:23.1291,113.2644|name:中山路8号", route.getData().getQueryParameter("destination"));
        assertEquals("walking", route.getData().getQueryParameter("mode"));
    }

    /** The Android geocoder behind the screen's map geocoder. */
    private static Geocoder geocoder(NavigationActivity navigation) throws Exception {
        // Reflection is used because the screen keeps its geocoder in a field the test cannot
        // reach directly, itself a wrapper holding the platform geocoder; renaming either field
        // breaks these tests.
        Field screenField = NavigationActivity.class.getDeclaredField("geoCoder");
        screenField.setAccessible(true);
        Object mapGeocoder = screenField.get(navigation);
        Field inner = mapGeocoder.getClass().getDeclaredField("geocoder");
        inner.setAccessible(true);
        return (Geocoder) inner.get(mapGeocoder);
    }

    @Test
    public void webReportLoadsWithTheTokenAndFiltersByDate() throws Exception {
        logIn(BOSS);
        String url = "https://api.example:443/app/report/web/sale";
        WebViewReportActivity report = start(WebViewReportActivity.class, new Intent(app, WebViewReportActivity.class)
                .putExtra("url", url).putExtra("title", R.string.customer_analysis));
        WebView web = (WebView) report.findViewById(R.id.wv_report_page);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page is loaded with the user's access token sent as a bearer Authorization header.
        assertEquals("Bearer " + PrincipalUtils.getAccessToken(report),
                shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        // This month's range goes to the page's findByDate.
        click(report, R.id.layout_screen_date);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dia_month).performClick();
        // Picking this month calls the page's findByDate through a javascript URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript: findByDate(\""));

        // A start after the end is refused.
        click(report, R.id.layout_screen_date);
        android.app.Dialog dates = ShadowDialog.getLatestDialog();
        dates.findViewById(R.id.tv_dia_start_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A far-future start date lies after the range's end, so it must be refused.
        picker.getDatePicker().updateDate(2099, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(report.getString(R.string.screening_stime_gt_etime_info), toast());
        String loaded = shadowOf(web).getLastLoadedUrl();
        // Clearing toasts makes sure the next message comes from the done button, not the picker.
        ShadowToast.reset();
        dates.findViewById(R.id.btn_dia_done).performClick();
        assertEquals(report.getString(R.string.screening_stime_gt_etime_info), toast());
        // The refused done does not reload the page: its last URL is unchanged.
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());
    }
}
