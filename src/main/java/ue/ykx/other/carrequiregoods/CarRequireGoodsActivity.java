/*
 * Hosts a WebView that shows a bundled HTML page for car-sale goods requisition and prints the
 * orders it sends over Bluetooth. onCreate starts two async setting loads, reads the delivery
 * warehouse from the intent and wires the WebView to a JsInterface bridge. One load gives the
 * bridge the auto goods type and the other sets printPrice. When the page sends print data,
 * setCarRequireOrderPrintJsonData stores it and prints at once if a printer is connected.
 * Otherwise it opens the device list, and onActivityResult connects to the chosen device and
 * prints the stored data. printJsonData, deliveryWarehouse and printPrice are kept as fields
 * because printing can happen after these later callbacks.
 */
package ue.ykx.other.carrequiregoods;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

public class CarRequireGoodsActivity extends BaseActivity {

    private WebView webView;
    private JsInterface jsInterface;
    private String printJsonData;
    private String deliveryWarehouse;
    private boolean printPrice = false;

    /**
     * Loads the moveAutoGoodsSelectType user setting and passes it to the bridge, where getAppData
     * reports it to the page; a null result or a non-success status only shows a load-failure
     * toast and leaves the bridge value unset.
     */
    public void loadAutoGoodsTypeValue() {
        LoadEnterpriseUserSettingDetailAsyncTask asyncTask =
                new LoadEnterpriseUserSettingDetailAsyncTask(this, EnterpriseUserSetting.Code.moveAutoGoodsSelectType);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            String autoGoodsType = result.getEnterpriseUserSetting().getValue();
                            // An empty or null setting value is sent as "0", so the page always
                            // gets a string once loading succeeds.
                            if (StringUtils.isEmpty(autoGoodsType)) {
                                jsInterface.setAutoGoodsType("0");
                            } else {
                                jsInterface.setAutoGoodsType(autoGoodsType);
                            }
                            break;
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(CarRequireGoodsActivity.this, null, R.string.loading_fail));
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CarRequireGoodsActivity.this, null, R.string.loading_fail));
                }
            }
        });
        asyncTask.execute();

    }

    /**
     * Loads a general setting and, only for carRequirePriceSource, sets printPrice; any other code
     * is loaded but ignored, and printPrice stays false until this callback runs.
     */
    public void loadIsPrintPrice(final Setting.Code settingCode) {
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(this, settingCode);
        loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult loadSettingDetailAsyncTaskResult) {
                if (loadSettingDetailAsyncTaskResult != null) {
                    switch (loadSettingDetailAsyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting rspSetting = loadSettingDetailAsyncTaskResult.getSetting();
                            if (rspSetting != null) {
                                switch (settingCode) {
                                    case carRequirePriceSource:
                                        // Only the exact string "0" turns price printing off; "1",
                                        // any other text or a null value turn it on.
                                        if ("0".equals(rspSetting.getStringValue())) {
                                            printPrice = false;
                                        } else {
                                            printPrice = true;
                                        }
                                        break;
                                }
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(CarRequireGoodsActivity.this,
                                    loadSettingDetailAsyncTaskResult,
                                    6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(CarRequireGoodsActivity.this,
                            null,
                            R.string.loading_user_fail));
                }
            }
        });
        loadSettingDetailAsyncTask.execute();
    }

    /**
     * Handles two steps of the Bluetooth print flow: a device chosen from the list is connected
     * and printed to, and a granted Bluetooth enable request opens the device list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PrintManager.REQUEST_CONNECT_DEVICE:
                if (resultCode == RESULT_OK && data != null) {
                    Bundle extraData = data.getExtras();// 拿到传递过来的数据
                    String macAddress =
                            extraData.getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    showLoading(R.string.connecting_device);
                    PrintManager.connect(macAddress, new PrintManager.PrintCallback() {
                        @Override
                        public void callback(boolean isPrint) {
                            if (isPrint) {
                                // Prints the payload stored by setCarRequireOrderPrintJsonData
                                // before the device list opened, so the pending order goes out
                                // once the connection succeeds.
                                PrintManager.carRequireOrderPrint(printJsonData, deliveryWarehouse, printPrice);
                            }
                            // The loading dialog is closed whether the connection worked or not.
                            dismissLoading();
                        }
                    });
                }
                break;
            case PrintManager.REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    // The list is started with REQUEST_CONNECT_DEVICE, so the chosen device comes
                    // back through the case above.
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                } else {
                    ToastUtils.showShort(R.string.bluetooth_open_failed);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_require_goods);
        setTitle("车销要货");
        showBackKey();
        // Both loads run asynchronously, so their callbacks fill the bridge value and printPrice
        // some time after the page starts loading.
        loadAutoGoodsTypeValue();
        loadIsPrintPrice(Setting.Code.carRequirePriceSource);
        deliveryWarehouse = getIntent().getStringExtra("delivery_warehouse");
        webView = (WebView) findViewById(R.id.wv_car_require_goods);
        // The same bridge gets this activity twice: the constructor stores it as a BaseActivity
        // for login data and finishing, and printConetext stores it as this class so print data
        // can be handed back.
        jsInterface = new JsInterface(this);
        jsInterface.printConetext(this);
        /*是否能缩放：*/
        webView.getSettings().setBuiltInZoomControls(true);
        /*webview加载Chrome:*/
        webView.setWebChromeClient(new WebChromeClient());
        /*webview 设置js开启:*/
        webView.getSettings().setJavaScriptEnabled(true);
        /*webview 设置接口:*/
        webView.addJavascriptInterface(jsInterface, "myjs");
        /*链接在当前webview中打开:*/
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only bundled asset pages stay in this WebView, and every other link is sent to
                // an external browser; returning true stops the WebView from loading it a second
                // time.
                if (url != null && url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                } else {
                    Utils.openInBrowser(CarRequireGoodsActivity.this, url);
                }
                return true;
            }
        });
        /*加载本地html文件：*/
        webView.loadUrl("file:///android_asset/foodProject/enquiryList.html");
    }

    /**
     * Called from the page through the bridge; the payload is stored first because, when no
     * printer is connected yet, onActivityResult prints it later.
     */
    public void setCarRequireOrderPrintJsonData(String printJsonData) {
        this.printJsonData = printJsonData;
        if (StringUtils.isNotEmpty(this.printJsonData)) {
            if (PrintManager.isBluetoothConnection()) {
                // With a live connection the order prints straight away, using the warehouse from
                // the intent and the current printPrice.
                PrintManager.carRequireOrderPrint(printJsonData, deliveryWarehouse, printPrice);
            } else {
                // The device list opens only when PrintManager.isEnable returns true; otherwise
                // nothing more happens here.
                if (PrintManager.isEnable(this)) {
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                }
            }
        } else {
            // An empty or null payload prints nothing and only shows a toast.
            ToastUtils.showLong("没有数据，打印失败");
        }
    }
}
