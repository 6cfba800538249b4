/*
 * Base Activity for the app's screens. It adds itself to the application object's activity list in
 * onCreate and removes itself in onDestroy. It keeps a stack of FragmentAction overlays with the
 * newest at index 0, and a back press hides the top overlay before falling back to normal back
 * handling. The title helpers use the txt_title and vice_title views that setContentView binds.
 * Each runtime permission helper sends a request code that a matching branch of
 * onRequestPermissionsResult handles. The nested BaseFragment offers the same loading, title and
 * navigation helpers, working on a root view passed in.
 */
package ue.ykx.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.sys.asynctask.CheckAppVersionAsyncTask;
import ue.core.sys.asynctask.result.CheckAppVersionAsyncTaskResult;
import ue.core.sys.entity.App;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.qrcodescan.OpenScanActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

public class BaseActivity extends Activity {
	/**
	 * Stack of overlay actions, with the newest at index 0. setFragmentAction pushes,
	 * removeFragmentAction pops and onBackPressed looks at the top. It stays null until onCreate,
	 * so pushes made before that are dropped.
	 */
	private List<FragmentAction> fragmentActions;
	/**
	 * Bound in setContentView(int); if the layout has no txt_title view it stays null and every
	 * setTitle overload does nothing.
	 */
	private TextView titleView;
	private TextView viceTitleView;
	/**
	 * One dialog per activity; showLoading reuses it while it is showing and creates a new one
	 * otherwise.
	 */
	private LoadingDialog loadingDialog;
	protected YkxApplication ykxApp;
	private boolean initFlag = true;
	private PackageManager packageManager;
	private CheckAppVersionAsyncTask checkUpdateTask;
	/**
	 * Filled only by update-check results 100 and 101; the description and download URL below are
	 * copied out of it for the update dialogs.
	 */
	private App latestApp = new App();
	private String description = "";
	private String downloadUrl = "";

	/**
	 * 动态获取相机权限
	 */
	public void cameraPermissions() {
		// Below API 23 the camera permission is granted at install time, so the scanner opens
		// straight away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int checkSelfPermission = checkSelfPermission(
					Manifest.permission.CAMERA);
			if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
				// When no rationale is due, the permission is requested directly; when it is due,
				// meaning the user has refused before, the user is sent to the system settings
				// dialog instead.
				if (!shouldShowRequestPermissionRationale(
						Manifest.permission.CAMERA)) {
					requestPermissions(new String[] { Manifest.permission.CAMERA }, Common.REQUEST_CODE_ASK_PERMISSIONS);
				} else {
					goSettingPermissions("相机");
				}
				// Returns without opening the scanner; on a grant, the
				// REQUEST_CODE_ASK_PERMISSIONS branch of onRequestPermissionsResult opens it.
				return;
			}
			Intent intent = new Intent();
			intent.setClass(BaseActivity.this, OpenScanActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The scan result comes back to onActivityResult under SCANNIN_GREQUEST_CODE.
			startActivityForResult(intent, Common.SCANNIN_GREQUEST_CODE);
		} else {
			Intent intent = new Intent();
			intent.setClass(BaseActivity.this, OpenScanActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, Common.SCANNIN_GREQUEST_CODE);
		}
	}

	/**
	 * 检查更新
	 * @param context
	 * @param showToast: 没有新版本发布时是否提示
	 */
	public void check4Update(final Context context, final boolean showToast) {
		// Uses the installed versionName from the package info as the version the task checks.
		String versionName = getAppInfo().versionName;

		checkUpdateTask = new CheckAppVersionAsyncTask(this, versionName);
		checkUpdateTask.setAsyncTaskCallback(
				new AsyncTaskCallback<CheckAppVersionAsyncTaskResult>() {
					@Override
					public void action(CheckAppVersionAsyncTaskResult result) {
						// A null result is ignored. SUCCESS means there is no newer version, 100
						// shows an optional update dialog, 101 shows a mandatory one, and any
						// other status goes to AsyncTaskUtils.handleMessage.
						if (result != null) {
							switch (result.getStatus()) {
								case AsyncTaskResult.SUCCESS: {
									if (showToast) {
										// The "already latest" toast appears only when the caller
										// asked for it with showToast; the log line is always
										// written.
										ToastUtils.showShort(R.string.latest_version);
									}
									LogUtils.i("没有新版本发布");
								}
								break;
								case 100: {
									latestApp = result.getApp();
									description = latestApp.getDescription();
									downloadUrl = latestApp.getDownloadUrl();
									DialogUtils.showUnMandatoryUpdataDialog(context, description, downloadUrl);
								}
									break;
								case 101: {
									latestApp = result.getApp();
									description = latestApp.getDescription();
									// Only the mandatory branch trims the download URL before
									// passing it on.
									downloadUrl = latestApp.getDownloadUrl().trim();
									DialogUtils.showMandatoryUpdataDialog(context, description, downloadUrl);
								}
								break;
								default: {
									AsyncTaskUtils.handleMessage(getApplicationContext(), result, 6);
								}
								break;
							}
						}
					}
				});
		checkUpdateTask.execute();
	}

	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Converts using the screen density and truncates the result. For example, 16 dp at density
	 * 2.0 gives 32 px, and 15 dp at density 1.5 gives 22.5, which becomes 22.
	 */
	public int dp2px(int dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				dp,
				this.getResources().getDisplayMetrics()
		);
	}

	/**
	 * 获取定位权限
	 */
	public void fineLocationPermissions() {
		// 定位权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasFineLocationPermission = checkSelfPermission(
					Manifest.permission.ACCESS_FINE_LOCATION
			);
			int hasCoarseLocationPermission = checkSelfPermission(
					Manifest.permission.ACCESS_COARSE_LOCATION
			);
			// -1 is PERMISSION_DENIED. The method returns only when both location permissions are
			// granted. Otherwise it requests both under code 80, with no rationale check and no
			// settings dialog.
			if (hasFineLocationPermission != -1
					&&
					hasCoarseLocationPermission != -1) {
				return;
			}
			requestPermissions(
			new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
			},
			80);
		}
	}

	/**
	 * @return android.content.pm.PackageInfo
	 * 获取apk信息
	 */
	public PackageInfo getAppInfo() {
		// Returns null if the package lookup throws NameNotFoundException (the stack trace is
		// printed). The package manager is also kept in a field.
		PackageInfo packageInfo = null;
		packageManager = this.getPackageManager();
		try {
			packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;

	}

	public int getColorValue(int resId) {
		return BaseActivity.this.getResources().getColor(resId);
	}

	public Context getContext() {
		return this;
	}

	/**
	 * Shortcut for the two-argument form with no tag suffix, so the lookup tag is just the class
	 * name.
	 */
	public <T extends Fragment> T getFragment(Class<? extends Fragment> cl) {
		return getFragment(cl, null);
	}

	@SuppressWarnings("unchecked")
	public <T extends Fragment> T getFragment(Class<? extends Fragment> cl, final String parentCl) {
		T fragment = null;
		try {
			String clazz = cl.getName();
			if (parentCl != null) {
				clazz += parentCl;
			}
			fragment = (T) getFragmentManager().findFragmentByTag(clazz);
			if (fragment == null) {
				fragment = (T) cl.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
			fragment = null;
		}
		return fragment;
	}

	public int getViewVisibity(int resId, View root) {
		// Stays -1 when the view is not found under root.
		int visibity = -1;
		View v = root.findViewById(resId);
		if (v != null) {
			switch (v.getVisibility()) {
				case View.VISIBLE: {
					visibity = View.VISIBLE;
				}
				break;
				case View.INVISIBLE: {
					visibity = View.INVISIBLE;
				}
				break;
				case View.GONE: {
					visibity = View.GONE;
				}
				break;
			}
		}

		return visibity;
	}

	/**
	 * 申请读取本机识别码权限
	 */
	public void readPhoneStatePermissions() {
		// 读取本机识别码权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// If a rationale is due the method just returns, so after a refusal this permission is
			// never asked for again and no settings dialog is shown.
			if (checkSelfPermission(
					Manifest.permission.READ_PHONE_STATE)
					!= PackageManager.PERMISSION_GRANTED) {
				if (!shouldShowRequestPermissionRationale(
						Manifest.permission.READ_PHONE_STATE)) {
					requestPermissions(new String[]{
							Manifest.permission.READ_PHONE_STATE
					}, 94);
				}
				return;
			}
		}
	}

	/**
	 * 动态获取录音权限
	 */
	public void recordAudioPermissions() {
		// Same pattern as the phone-state helper, using request code 146; a due rationale leads to
		// no action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(
					Manifest.permission.RECORD_AUDIO)
					!= PackageManager.PERMISSION_GRANTED) {
				if (!shouldShowRequestPermissionRationale(
						Manifest.permission.RECORD_AUDIO)) {
					requestPermissions(new String[]{
							Manifest.permission.RECORD_AUDIO
					}, 146);
				}
				return;
			}
		}
	}

	/**
	 * 跳转到设置界面
	 * content 权限内容
	 */
	public void goSettingPermissions(String content) {
		// The message is permissions_tips_1, then the permission name, then permissions_tips_2.
		// "No" dismisses any loading dialog. "Yes" opens this app's details page in system
		// settings using a package: URI.
		DialogUtils.showUserDefinedDialog(BaseActivity.this, R.string.tips,
				getString(R.string.permissions_tips_1)+ content + getString(R.string.permissions_tips_2), R.string.go_setup, R.string.cancel, true,
				new DialogUtils.ExecuteInOnClickListener() {
					@Override
					public void onClick(int id) {
						switch (id) {
							case R.id.tv_no: {
								dismissLoading();
							}
							break;
							case R.id.tv_yes: {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts(
										"package",
										getContext().getApplicationContext().getPackageName(),
										null);
								intent.setData(uri);
								startActivity(intent);
							}
							break;
						}
					}
				});
	}

	public void goneOrder() {
		View orderView = findViewById(R.id.ob_order);
		if (orderView != null) {
			orderView.setVisibility(View.GONE);
		}
	}

	public void goneScreen() {
		View screenView = findViewById(R.id.ob_screen);
		if (screenView != null) {
			screenView.setVisibility(View.GONE);
		}
	}

	/**
	 * 判断app是否在前台
	 */
	public boolean isAppOnForeground() {
		// Only the process whose name equals the package name counts, and only at
		// IMPORTANCE_FOREGROUND. A null process list is treated as not in the foreground.
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	protected void clearInitFlag() {
		initFlag = false;
	}

	/**
	 * Bound to iv_back in setContentView. It finishes the activity directly, so unlike the system
	 * back key it skips the overlay stack.
	 */
	public void onBackClick(View view) {
		finish();
	}

	/**
	 * Gives subclasses a way to the platform's default back behaviour that does not pass through
	 * this class's onBackPressed override.
	 */
	public void onBackKey() {
		super.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Only the top overlay is checked; if it is showing it is hidden with hide(true) and the
		// back press ends there.
		if (fragmentActions != null && fragmentActions.size() > 0 && fragmentActions.get(0).isShow()) {
			fragmentActions.get(0).hide(true);
		} else {
			onBackKey();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the application class is YkxApplication; any other class would throw
		// ClassCastException here.
		ykxApp = (YkxApplication) getApplication();
		ykxApp.addActivity(this);
		// Created after super.onCreate, so overlays can be pushed only from this point on.
		fragmentActions = new ArrayList<FragmentAction>();

		if (initFlag) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate so the application's list does not keep
		// finished activities.
		ykxApp.removeActivity(this);
	}

	/**
	 * 动态权限请求结果
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions,
			int[] grantResults) {
		// The case labels must match the codes used by the request helpers: 91 storage,
		// REQUEST_CODE_ASK_PERMISSIONS camera, 80 location, 94 phone state and 146 audio. Only the
		// first grant result is read. Handled codes return without calling super; any other code
		// goes on to super.
		switch (requestCode) {
			// 读写存储卡权限请求
			case 91: {
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					ToastUtils.showLong("您没有启用文件存储权限，可能会导致部分功能无法使用。如需使用，请去权限管理中开启");
				}
				return;
			}
			//摄像头权限
			case Common.REQUEST_CODE_ASK_PERMISSIONS: {
				// A grant opens the scanner with the same intent cameraPermissions would have
				// used, which completes the deferred scan.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent();
					intent.setClass(BaseActivity.this, OpenScanActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, Common.SCANNIN_GREQUEST_CODE);
				} else {
					ToastUtils.showShort("您没有启用摄像头权限，请去权限管理中开启");
				}
				return;
			}
			// 定位权限请求
			case 80: {
				// This branch reads grantResults[0] without checking the length; the empty array
				// that is delivered when a request is interrupted is absorbed by the catch below.
				try {
					if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
						ToastUtils.showLong("您没有启动定位权限,可能会导致部分功能无法使用.如果需要开启此权限,请到设置->权限管理中开启");
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					e.getLocalizedMessage();
				}
				return;
			}
			// 读取本机识别码权限请求
			case 94:{
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					ToastUtils.showLong("您没有启用读取本机识别码权限,可能会导致部分功能无法使用.如果需要开启此权限,请到设置->权限管理中开启");
				}
				return;
			}
			// 录音权限
			case 146: {
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					ToastUtils.showLong("您没有启用录音权限，可能会导致部分功能无法使用。如需使用，请去权限管理中开启");
				}
				return;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// While the app is not in the foreground, every overlay in the stack is hidden with
		// hide(true) before the state bundle is written. While it is in the foreground, they are
		// left as they are.
		if (!isAppOnForeground() && fragmentActions != null && fragmentActions.size() > 0) {
			for (int i = 0; i < fragmentActions.size(); i++) {
				fragmentActions.get(i).hide(true);
			}
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * 动态获取读写存储权限
	 */
	public void writeExternalStoragePermissions() {
		// 读取存储信息权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Same flow as the camera helper: first ask with code 91, or send the user to settings
			// once a rationale is due. A grant has no follow-up action beyond the result check.
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					requestPermissions(new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					}, 91);
				} else {
					goSettingPermissions("存储");
				}
			}
		}
	}

	/**
	 * Only queues the removal on ft, and only if a fragment is tagged with this fragment's class
	 * name; the caller must commit ft. Fragments added with a parentCl suffix through getFragment
	 * carry a longer tag and do not match.
	 */
	public void removeFragment(FragmentTransaction ft, Fragment fragment) {
		if (getFragmentManager().findFragmentByTag(fragment.getClass().getName())
				!= null) {
			ft.remove(fragment);
		}
	}

	public void removeFragmentAction() {
		if (fragmentActions != null && fragmentActions.size() > 0) {
			fragmentActions.remove(0);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		titleView = (TextView) findViewById(R.id.txt_title);
		viceTitleView = (TextView) findViewById(R.id.vice_title);
		setViewClickListener(R.id.iv_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick(v);
			}
		});
	}

	/**
	 * Pushes onto the top of the stack; a null action is ignored.
	 */
	public void setFragmentAction(FragmentAction fragmentAction) {
		if (fragmentActions != null && fragmentAction != null) {
			fragmentActions.add(0, fragmentAction);
		}
	}

	public void setLoadingMessage(int resId) {
		if (loadingDialog != null) {
			loadingDialog.setMessage(resId);
		}
	}

	public void setLoadingMessage(String msg) {
		if (loadingDialog != null) {
			loadingDialog.setMessage(msg);
		}
	}

	@Override
	public void setTitle(int titleId) {
		if (titleView != null) {
			titleView.setText(titleId);
		}
	}

	/**
	 * code is a string resource id. A non-empty value is shortened by Utils.formatStringForLength
	 * with limit 18 and appended as " (code)" in the hint colour and text_middle size. For
	 * example, name "Orders" and code "A1" give "Orders (A1)", with both spans covering indices 6
	 * to 11, which is " (A1)". EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
	 * styling.
	 */
	public void setTitle(int nameId, int code) {
		if (titleView != null) {
			SpannableStringBuilder softwareBuilder = new SpannableStringBuilder(getString(nameId));
			String codeValue = getString(code);
			int spanLength = softwareBuilder.length();

			if (StringUtils.isNotEmpty(codeValue)) {
				codeValue = Utils.formatStringForLength(codeValue, 18);
				softwareBuilder.append(" (").append(codeValue).append(")");
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(getColorValue(R.color.title_hint_text));
				AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_middle));

				softwareBuilder.setSpan(colorSpan, spanLength, softwareBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				softwareBuilder.setSpan(sizeSpan, spanLength, softwareBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			titleView.setText(softwareBuilder);
		}
	}

	/**
	 * Same layout as the resource-code form, but the code is given as a string; an empty or null
	 * code leaves the plain name.
	 */
	public void setTitle(int nameId, String softwareCode) {
		if (titleView != null) {
			SpannableStringBuilder softwareBuilder = new SpannableStringBuilder(getString(nameId));
			int spanLength = softwareBuilder.length();

			if (StringUtils.isNotEmpty(softwareCode)) {
				softwareCode = Utils.formatStringForLength(softwareCode, 18);
				softwareBuilder.append(" (").append(softwareCode).append(")");
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(getColorValue(R.color.title_hint_text));
				AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_middle));

				softwareBuilder.setSpan(colorSpan, spanLength, softwareBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				softwareBuilder.setSpan(sizeSpan, spanLength, softwareBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			titleView.setText(softwareBuilder);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Same as the other code-suffix forms, with the name passed as a string instead of a resource
	 * id.
	 */
	public void setTitle(String name, String code) {
		if (titleView != null) {
			SpannableStringBuilder softwareBuilder = new SpannableStringBuilder(name);
			int spanLength = softwareBuilder.length();

			if (StringUtils.isNotEmpty(code)) {
				code = Utils.formatStringForLength(code, 18);
				softwareBuilder.append(" (").append(code).append(")");
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(getColorValue(R.color.title_hint_text));
				AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_middle));

				softwareBuilder.setSpan(colorSpan, spanLength, softwareBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				softwareBuilder.setSpan(sizeSpan, spanLength, softwareBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			titleView.setText(softwareBuilder);
		}
	}

	public void setTitleClickListener(View.OnClickListener listener) {
		setViewClickListener(R.id.txt_title, listener);
	}

	public void setTitleVisibility(int visibility) {
		if (titleView != null) {
			titleView.setVisibility(visibility);
		}
	}

	/**
	 * Makes the subtitle visible as well as setting its text, because it may be hidden in the
	 * layout.
	 */
	public void setViceTitle(int value) {
		if (viceTitleView != null) {
			viceTitleView.setVisibility(View.VISIBLE);
			viceTitleView.setText(value);
		}
	}

	/**
	 * 设置按钮监听事件
	 * @param resId : 按钮识别码
	 * @param listener
	 */
	public void setViewClickListener(int resId, View.OnClickListener listener) {
		// Searches the activity's whole content; a missing view is skipped without error.
		View v = findViewById(resId);
		if (v != null) {
			v.setOnClickListener(listener);
		}
	}

	/**
	 * 设置按钮的可见性
	 * @param resId : 按钮识别码
	 * @param root
	 */
	public void setViewVisibity(int resId, View root, int visibity) {
		View v = root.findViewById(resId);
		if (v != null) {
			v.setVisibility(visibity);
		}
	}

	public void showBackKey() {
		View backView = findViewById(R.id.iv_back);
		if (backView != null) {
			backView.setVisibility(View.VISIBLE);
		}
	}

	public void showCancelableLoading() {
		// The common_loading text shown with cancelable false, so this dialog cannot be dismissed
		// by cancelling.
		showCancelableLoading(R.string.common_loading);
	}

	public void showCancelableLoading(int resId) {
		showLoading(resId, null, false);
	}

	public void showLoading() {
		showLoading(R.string.common_loading, null, true);
	}

	public void showLoading(int resId) {
		showLoading(resId, null, true);
	}

	/**
	 * If the dialog is already showing it is updated in place: message, cancelable flag and
	 * listener. The listener is replaced even when the new one is null. Otherwise a new dialog is
	 * created.
	 */
	public void showLoading(int resId, DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.setMessage(resId);
			loadingDialog.setCancelable(cancelable);
			loadingDialog.setOnCancelListener(cancelListener);
		} else {
			loadingDialog = LoadingDialog.show(BaseActivity.this, getString(resId), cancelable, cancelListener);
		}
	}

	public void startActivity(Class<?> activityCl) {
		startActivity(activityCl, new Bundle());
	}

	/**
	 * The caller's bundle is changed in place. "parent" holds the runtime class name of the
	 * calling subclass, not BaseActivity.
	 */
	public void startActivity(Class<?> activityCl, Bundle bundle) {
		Intent intent = new Intent(BaseActivity.this, activityCl);
		bundle.putString("parent", getClass().getName());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void startActivityForResult(Class<?> activityCl) {
		// Request code 0 is non-negative, so a result is still delivered to onActivityResult.
		startActivityForResult(activityCl, new Bundle(), 0);
	}

	public void startActivityForResult(Class<?> activityCl, int requestCode) {
		startActivityForResult(activityCl, new Bundle(), requestCode);
	}

	public void startActivityForResult(Class<?> activityCl, Bundle bundle) {
		startActivityForResult(activityCl, bundle, 0);
	}

	public void startActivityForResult(Class<?> activityCl, Bundle bundle, int requestCode) {
		// The "type" extra is set equal to the request code.
		startActivityForResult(activityCl, bundle, requestCode, requestCode);
	}

	public void startActivityForResult(Class<?> activityCl, Bundle bundle, int requestCode, int type) {
		Intent intent = new Intent(BaseActivity.this, activityCl);
		bundle.putInt("type", type);
		bundle.putString("parent", getClass().getName());
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	private int loadingMessageRes;

	/**
	 * The id is kept in a shared field, and the shared runnable is posted 10 seconds later on a
	 * Handler bound to the calling thread's looper. The runnable reads the field when it runs, so
	 * if resIds A and then B are posted within 10 seconds, both firings show B.
	 */
	public void updateLoadingMessage(int resId) {
		loadingMessageRes = resId;

		// 耗时加载处理
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		}.postDelayed(runnable, 10000);
	}

	public Runnable runnable = new Runnable() {
		@Override
		public void run() {
			setLoadingMessage(loadingMessageRes);
		}
	};


	/**
	 * Fragment counterpart of BaseActivity. It has its own loading dialog and FragmentAction, and
	 * its helpers take the fragment's root view because the views live in the fragment's layout.
	 */
	public static class BaseFragment extends Fragment {
		private LoadingDialog loadingDialog;
		private FragmentAction fragmentAction;

		public void dismissLoading() {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}

		public Application getApplication() {
			return getActivity().getApplication();
		}

		@SuppressLint("Override")
		public int getColor(int resId) {
			return getActivity().getResources().getColor(resId);
		}

		public void goneOrder(View view) {
			View orderView = view.findViewById(R.id.ob_order);
			if (orderView != null) {
				orderView.setVisibility(View.GONE);
			}
		}

		public void goneScreen(View view) {
			View screenView = view.findViewById(R.id.ob_screen);
			if (screenView != null) {
				screenView.setVisibility(View.GONE);
			}
		}

		public void hideCheckAll(View root) {
			View checkAllView = root.findViewById(R.id.tv_check_all);
			if (checkAllView != null) {
				checkAllView.setVisibility(View.GONE);
			}
		}

		public void hideFinishngKey(View root) {
			View finishView = root.findViewById(R.id.tv_finish);
			if (finishView != null) {
				finishView.setVisibility(View.GONE);
			}
		}

		/**
		 * Hands off to the FragmentAction given through setFragmentAction; does nothing if none
		 * was set.
		 */
		public void hideFragment(boolean showAnim) {
			if (fragmentAction != null) {
				fragmentAction.hide(showAnim);
			}
		}

		public void hideResettingKey(View root) {
			View resetView = root.findViewById(R.id.tv_rescreening);
			if (resetView != null) {
				resetView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onDetach() {
			super.onDetach();
			try {
				// Clears the private mChildFragmentManager field of the platform Fragment by
				// reflection after detach. If the field cannot be found or set, the exception is
				// rethrown as a RuntimeException.
				Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
				childFragmentManager.setAccessible(true);
				childFragmentManager.set(this, null);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);


		}

		public void setFragmentAction(FragmentAction fragmentAction) {
			this.fragmentAction = fragmentAction;
		}

		public void setLoadingMessage(int resId) {
			if (loadingDialog != null) {
				loadingDialog.setMessage(resId);
			}
		}

		public void setSize(View root, float width, float height) {
			// Assumes the root already has margin layout params. The centring rule depends on the
			// parent's layout type, and the top margin is 24 dp through ScreenInfo.dpCpx.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
			if (params instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
			} else if (params instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER;
			} else if (params instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
			}
			params.setMargins(0, ScreenInfo.dpCpx(24), 0, 0);
			// Width is a fraction of ScreenInfo.WIDTH; for example, 0.8 with a WIDTH of 1080 gives
			// 864.
			params.width = (int) (ScreenInfo.WIDTH * width);
			// Passing WRAP_CONTENT (-2) as the height keeps wrap behaviour; any other value is
			// read as a fraction of ScreenInfo.HEIGHT.
			if (height == WindowManager.LayoutParams.WRAP_CONTENT) {
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			} else {
				params.height = (int) (ScreenInfo.HEIGHT * height);
			}
		}

		public void setTitle(View root, int titleId) {
			TextView transactionTitleView = (TextView) root.findViewById(R.id.txt_title);
			if (transactionTitleView != null) {
				transactionTitleView.setText(titleId);
			}

		}

		public void setTitle(View root, int nameId, String code) {
			TextView transactionTitleView = (TextView) root.findViewById(R.id.txt_title);
			if (transactionTitleView != null) {
				SpannableStringBuilder softwareBuilder = new SpannableStringBuilder(getString(nameId));
				int spanLength = softwareBuilder.length();

				if (StringUtils.isNotEmpty(code)) {
					code = Utils.formatStringForLength(code, 18);
					softwareBuilder.append(" (").append(code).append(")");
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(getColor(R.color.title_hint_text));
					AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_middle));

					softwareBuilder.setSpan(colorSpan, spanLength, softwareBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					softwareBuilder.setSpan(sizeSpan, spanLength, softwareBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				transactionTitleView.setText(softwareBuilder);
			}
		}

		public void setTitle(View root, String title) {
			TextView transactionTitleView = (TextView) root.findViewById(R.id.txt_title);
			if (transactionTitleView != null) {
				transactionTitleView.setText(ObjectUtils.toString(title));
			}
		}

		public void setViewClickListener(int resId, View root, View.OnClickListener listener) {
			View v = root.findViewById(resId);
			if (v != null) {
				v.setOnClickListener(listener);
			}
		}

		public void setViewVisibity(int resId, View root, int visibity) {
			View v = root.findViewById(resId);
			if (v != null) {
				v.setVisibility(visibity);
			}
		}

		public void showBackKey(View root, View.OnClickListener listener) {
			View backView = root.findViewById(R.id.iv_back);
			if (backView != null) {
				backView.setVisibility(View.VISIBLE);
				if (listener != null) {
					backView.setOnClickListener(listener);
				}
			}
		}

		/**
		 * Passes cancelable false, just as the activity version does.
		 */
		public void showCancelableLoading(int resId) {
			showLoading(resId, null, false);
		}

		public void showCheckAll(View root, View.OnClickListener listener) {
			View checkAllView = root.findViewById(R.id.tv_check_all);
			if (checkAllView != null) {
				checkAllView.setVisibility(View.VISIBLE);
				if (listener != null) {
					checkAllView.setOnClickListener(listener);
				}
			}
		}

		public void showFinishngKey(View root, View.OnClickListener listener) {
			View finishView = root.findViewById(R.id.tv_finish);
			if (finishView != null) {
				finishView.setVisibility(View.VISIBLE);
				if (listener != null) {
					finishView.setOnClickListener(listener);
				}
			}
		}

		public void showLoading() {
			showLoading(R.string.common_loading, null);
		}

		public void showLoading(int resId) {
			showLoading(resId, null);
		}

		/**
		 * Unlike the three-argument form, any existing dialog is always dismissed and a new,
		 * cancelable one is shown.
		 */
		public void showLoading(int resId, DialogInterface.OnCancelListener cancelListener) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			loadingDialog = LoadingDialog.show(getActivity(),
					getResources().getString(resId),
					true,
					cancelListener);
		}

		public void showLoading(int resId, DialogInterface.OnCancelListener cancelListener, boolean cancelable) {

			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.setMessage(resId);
				loadingDialog.setCancelable(cancelable);
				loadingDialog.setOnCancelListener(cancelListener);
			} else {
				loadingDialog = LoadingDialog.show(getActivity(),
						getString(resId),
						cancelable,
						cancelListener);
			}


		}

		public void showResettingKey(View root, View.OnClickListener listener) {
			View finishView = root.findViewById(R.id.tv_rescreening);
			if (finishView != null) {
				finishView.setVisibility(View.VISIBLE);
				if (listener != null) {
					finishView.setOnClickListener(listener);
				}
			}
		}

		public void startActivity(Class<?> activityCl) {
			startActivity(activityCl, new Bundle());
		}

		public void startActivity(Class<?> activityCl, Bundle bundle) {
			Intent intent = new Intent(getActivity(), activityCl);
			bundle.putString("parent", getClass().getName());
			intent.putExtras(bundle);
			startActivity(intent);
		}

		/**
		 * Unlike the four-argument form, this overload adds no "parent" extra; "type" carries the
		 * request code.
		 */
		public void startActivityForResult(Class<?> activityCl, int requestCode) {
			Intent intent = new Intent(getActivity(), activityCl);
			Bundle bundle = new Bundle();
			bundle.putInt("type", requestCode);
			intent.putExtras(bundle);

			startActivityForResult(intent, requestCode);
		}

		public void startActivityForResult(Class<?> activityCl, Bundle bundle) {
			startActivityForResult(activityCl, bundle, 0);
		}

		/**
		 * Also omits "parent"; "type" equals the request code.
		 */
		public void startActivityForResult(Class<?> activityCl, Bundle bundle, int requestCode) {
			Intent intent = new Intent(getActivity(), activityCl);
			bundle.putInt("type", requestCode);
			intent.putExtras(bundle);
			startActivityForResult(intent, requestCode);
		}

		public void startActivityForResult(Class<?> activityCl, Bundle bundle, int requestCode, int type) {
			Intent intent = new Intent(getActivity(), activityCl);
			bundle.putInt("type", type);
			bundle.putString("parent", getClass().getName());
			intent.putExtras(bundle);
			startActivityForResult(intent, requestCode);
		}

		/**
		 * Each call posts its own runnable holding its resId, so two calls show their own messages
		 * in turn, unlike the activity version with its shared field. The Handler is bound to the
		 * calling thread's looper.
		 */
		public void updateLoadingMessage(int resId) {

			// 耗时加载处理
			new Handler().postDelayed(new LoadingRunnable(resId), 10000);
		}

		/**
		 * Inner class, so each instance holds a reference to its fragment until it runs.
		 */
		public class LoadingRunnable implements Runnable {
			int resId;

			public LoadingRunnable(int resId) {
				this.resId = resId;
			}

			@Override
			public void run() {
				setLoadingMessage(resId);
			}
		}
	}
}
