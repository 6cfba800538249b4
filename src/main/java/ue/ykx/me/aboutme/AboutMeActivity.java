/*
 * Shows the about screen with the app version name and wires six entries: update check, service
 * terms, feedback, customer service, scan-to-download and sharing. onCreate fills the version
 * label and toggles a label from a fixed host string, then calls initViews to register this
 * activity as the click listener. onClick dispatches on view id. The customer-service entry builds
 * a dialog whose phone icon also routes back to onClick, which dials the number shown in that
 * dialog and then closes it. The dialog and hotlinePhone fields are set only when that dialog is
 * built.
 */
package ue.ykx.me.aboutme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import ue.core.common.util.ContextUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.CommunicationUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

/**
 * 关于 Activity
 */
public class AboutMeActivity extends BaseActivity implements View.OnClickListener {
	private TextView hotlinePhone;
	/**
	 * Filled once in onCreate with the version name from ContextUtils.
	 */
	private TextView versionCode;
	/**
	 * 拨打电话确认对话框对象
	 */
	private Dialog	dialog;

	/**
	 * Every entry, including the share icon, routes to this activity's onClick.
	 */
	private void initViews() {
		//设置标题、显示后退键、设置各项的点击事件
		setTitle(R.string.about_me);
		showBackKey();
		//设置版本升级
		setViewClickListener(R.id.layout_versions_update, this);
		//设置服务协议
		setViewClickListener(R.id.layout_service_clause, this);
		//设置产品反馈(用户反馈)
		setViewClickListener(R.id.layout_user_feedback, this);
		//设置联系客服
		setViewClickListener(R.id.layout_contact_customer_service, this);
		//设置扫码下载
		setViewClickListener(R.id.layout_scan_code_download, this);
		//设置分享
		setViewClickListener(R.id.iv_share, this);
	}
	
	/**
	 * 拨打电话确认对话框
	 */
	private void showCustomerServiceDialog() {
		//1、自定义对话框
		dialog = new AlertDialog.Builder(this).create();
		//2、显示对话框
		dialog.show();
		//3、属性设置,清除不可聚焦及屏蔽输入法的标志
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		//4、必须在对话框弹出之后设置(显示输入法)
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		//5、设置点击对话框外部可收回
		dialog.setCanceledOnTouchOutside(true);
		// Reads the window attributes and writes them back unchanged before the width is set
		// below.
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(p);
		//6、设置大小-宽度,使宽度拉伸为屏幕的90%
		Window window = dialog.getWindow();
	    WindowManager.LayoutParams lp = window.getAttributes();
	    // The width is 90% of ScreenInfo.WIDTH, truncated to int; for example, a width of 1080
	    // gives 972.
	    lp.width = (int) (ScreenInfo.WIDTH * 0.9);
	    window.setAttributes(lp);
	    //7、对话框设置显示在中间
		window.setGravity(Gravity.CENTER);  
		//8、设置显示的内容
		window.setContentView(R.layout.item_customer_service);
		//9、设置窗口的背景
		window.setBackgroundDrawableResource(R.drawable.frame);
		//10、获取显示客服电话号码的控件
		hotlinePhone = (TextView) window.findViewById(R.id.tv_customer_service_hotline_phone);
		//11、为拨打电话前的小图标添加点击事件
		ImageView phone = (ImageView) window.findViewById(R.id.icon_phone);
		// The phone icon shares onClick with the screen entries, and its case reads hotlinePhone
		// and dismisses this dialog.
		phone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_versions_update:		//版本升级
			check4Update(this, true);
			
			break;
		case R.id.layout_service_clause:		//服务协议
			startActivity(ServiceClauseActivity.class);
			break;
		case R.id.layout_user_feedback:		//用户反馈
			startActivity(UserFeedbackActivity.class);
			break;
		case R.id.layout_contact_customer_service:		//联系客服
			showCustomerServiceDialog(); //拨打电话的对话框
			break;
		case R.id.layout_scan_code_download:		//扫码下载
			startActivity(ScanCodeDownloadActivity.class);
			break;
		// This id only exists in the dialog layout and gets its listener in
		// showCustomerServiceDialog, which assigns dialog first, so dialog is set when this case
		// runs.
		case R.id.icon_phone:	//拨打电话对话框
			String phone = ObjectUtils.toString(hotlinePhone.getText());
			if(phone ==null || "".equals(phone.trim())){
				ToastUtils.showShort(R.string.phone_null);
			}else{
				CommunicationUtils.call(this, phone);
			}
			// The dialog closes whether a call was placed or the empty-number toast was shown.
			dialog.dismiss();// 关闭对话框
			break;
		case R.id.iv_share:
			// Shares a fixed text and a remote image through a panel limited to QQ and WeChat, and
			// reports each outcome with a toast.
			UMImage image = new UMImage(this, "http://www.umeng.com/images/pic/social/integrated_3.png");
			new ShareAction(AboutMeActivity.this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN).
					withText("来自友盟分享面板").withMedia(image).setCallback(new UMShareListener() {
				@Override
				public void onCancel(SHARE_MEDIA arg0) {
					Toast.makeText(AboutMeActivity.this, arg0 + " 分享取消", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onError(SHARE_MEDIA arg0, Throwable arg1) {
					Toast.makeText(AboutMeActivity.this, arg0 + " 分享失败", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onResult(SHARE_MEDIA arg0) {
					// A WeChat favourite counts as a result too, so its enum name is checked to
					// show a "saved" message instead of "shared".
					if(arg0.name().equals("WEIXIN_FAVORITE")){
						Toast.makeText(AboutMeActivity.this, arg0 + " 收藏成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(AboutMeActivity.this, arg0 + " 分享成功", Toast.LENGTH_SHORT).show();
					}
				}
			}).open();
			break;
		}
	}

	/**
	 * 覆写 onCreate 方法，设置显示关于信息
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_me);
		versionCode = (TextView) findViewById(R.id.txt_version_code);
		versionCode.setText(ObjectUtils.toString(ContextUtils.getVersionName(this)));
		//版本信息
		String serverTemUrl = "api.vendor.example";
		// The label is visible only when the host string equals the second literal. Otherwise it
		// is hidden.
		if ("api.customer.example".equals(serverTemUrl)) {
			findViewById(R.id.tv_dve_version).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tv_dve_version).setVisibility(View.GONE);
		}
		initViews();
	}

}
