/*
 * Serves as the script bridge registered on the WebView, whose annotated methods the page calls to
 * send print data, fetch app and login data as JSON, log out or close. It holds two references to
 * the hosting activity: baseActivity from the constructor, and activity from printConetext, which
 * carRequireOrderPrint needs. autoGoodsType is filled in on the Java side from an async setting
 * and stays null until then.
 */
package ue.ykx.other.carrequiregoods;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.NewMainCustomerActivity;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.UserManager;

public class JsInterface {

    private String autoGoodsType;
    private CarRequireGoodsActivity activity;
    private BaseActivity baseActivity;

    public JsInterface(BaseActivity activity) {
        this.baseActivity = activity;
    }

    public void printConetext(CarRequireGoodsActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void carRequireOrderPrint(String printJsonData) {
        this.activity.setCarRequireOrderPrintJsonData(printJsonData);
    }

    /**
     * Returns a JSON string with the platform, base URL, access token, whether the login has
     * mgmtApp authorization, and the auto goods type.
     */
    @JavascriptInterface
    public String getAppData() {
        JSONObject response = new JSONObject();
        response.put("system", "android");
        response.put("baseurl", "https://service.example/");
        response.put("accessToken", PrincipalUtils.getAccessToken(baseActivity));//app登录token
        response.put("isBoss", Boolean.valueOf(PrincipalUtils.isLoginAuthorizationIn(baseActivity, LoginAuthorization.mgmtApp)));
        response.put("moveAutoGoodsSelectType", this.autoGoodsType);
        return response.toJSONString();
    }

    /**
     * Not annotated, so the page cannot call it; only the activity's setting callback does.
     */
    public void setAutoGoodsType(String autoGoodsType) {
        this.autoGoodsType = autoGoodsType;
    }

    @JavascriptInterface
    public void getLogout() {
        // In experience mode the main customer screen is also finished, if one is open, before
        // logging out and closing this screen.
        if (PrincipalUtils.isExperience() && NewMainCustomerActivity.INSTANCE != null) {
            NewMainCustomerActivity.INSTANCE.finish();
        }
        UserManager.logout(baseActivity, PrincipalUtils.getLoginAuthorization(baseActivity));
        baseActivity.finish();
    }

    @JavascriptInterface
    public void onBackKey() {
        baseActivity.finish();
    }
}
