/*
 * Drives the login screen: it checks the entered user name and password, runs a login task, and
 * keeps only the returned accounts that hold one of four app authorizations, letting the user pick
 * when more than one remains. Once an account is chosen it is saved through PrincipalUtils, and
 * any main screen left over from a logout is finished. For non-customer accounts a full data sync
 * then starts alongside a salesman-only order download that walks backwards in windows of at most
 * eight days. A successful full sync loads the role's app permission list, and after that the
 * screen opens the main activity matching the account's authorization and finishes. The
 * enterpriseUserVo field is the shared state and must be set from the login result before any
 * sync, permission or navigation method runs.
 */
package ue.ykx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadRoleAppPermissionListAsyncTask;
import ue.core.bas.asynctask.LoginAsyncTask;
import ue.core.bas.asynctask.result.LoadRoleAppPermissionListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoginAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.Urls;
import ue.core.common.util.DateUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.SelectEnterpriseManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Phone number handed back by the register or password-reset page; the handler copies it into
     * the user name field only when it is non-empty.
     */
    private String phoneNumber = "";
    /**
     * Account chosen after login, either the single eligible one or the one picked in the
     * selector; syncSalesmanData, loadRoleAppPermissions and navigateByAuthorization all read it
     * and assume it is already set.
     */
    private EnterpriseUserVo enterpriseUserVo;
    /**
     * Created lazily the first time a login returns more than one eligible account, then reused on
     * later attempts.
     */
    private SelectEnterpriseManager enterpriseSelectManager;
    private EditText userNameEdit;
    private ImageView clearUserButton;
    private ImageView showPasswordButton;
    private ImageView clearPasswordButton;
    private TextView loginButton;
    private TextView registerButton;
    private TextView forgetPasswordButton;
    /**
     * True means the password is currently masked, so the next tap on the eye icon reveals it and
     * flips this to false.
     */
    private boolean passwordVisible = true;
    private String lastUserName = "";
    private EditText passwordEdit;
    /**
     * Static handle to the live login screen, assigned in onCreate so code elsewhere can reach
     * this activity.
     */
    public static Activity INSTANCE = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        INSTANCE = this;
        initViews();
    }

    // 接收新用户名
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The value 123 is the what-code sent from onActivityResult; the password is cleared
            // so an old password is not paired with the returned account.
            if (msg.what == 123 && StringUtils.isNotEmpty(phoneNumber)) {
                userNameEdit.setText(phoneNumber);
                passwordEdit.setText("");
            }
        }
    };

    /**
     * 同步数据
     */
    public void syncData() {
        // Full sync run after an account is chosen; only its success path continues to the
        // permission load and navigation, while every failure only shows a toast and leaves the
        // user on this screen.
        SyncAsyncTask task = new SyncAsyncTask(this, true);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(LoginActivity.this, result,
                                R.string.sync_success));
                        // Starts the permission task asynchronously, so dismissLoading below runs
                        // before that task reports back.
                        loadRoleAppPermissions();
                        break;
                    case AsyncTaskResult.ERROR:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(LoginActivity.this, result,
                                R.string.toast_sync_fail));
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(LoginActivity.this, result,
                                R.string.toast_network_error));
                        break;
                }
                // Closes the loading dialog for every status, including one not matched by the
                // switch.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 销售业务员的订单分段下载
     */
    public void syncSalesmanData() {
        // Order download applies only to salesman accounts; other authorizations skip it entirely.
        if (enterpriseUserVo.getAppLoginAuthorization().equals(LoginAuthorization.salesmanApp)) {
            Date startDate = DateUtils.getFirstSecondOfSevenMonth();
            Date endDate = DateUtils.getLastSecondOfToday();
            SharedPreferences dataToday = getSharedPreferences("temp_automatic_download",
                    Context.MODE_WORLD_READABLE);
            // A non-blank stored value overrides the default range start; if nothing is stored,
            // the default range from getFirstSecondOfSevenMonth to the end of today is kept.
            String tempDate = dataToday.getString("temp_automatic_download", "");
            if (StringUtils.isNotBlank(tempDate)) {
                // parseInt throws NumberFormatException if the stored string is not a plain
                // integer, so that preference must hold only digits.
                Integer tempTime = Integer.parseInt(tempDate);
                startDate = DateUtils.getFirstSecondOfAnyDay(tempTime);
                endDate = DateUtils.getLastSecondOfToday();
            }

            // The whole range is handed to syncDataByPeriod, which splits it into smaller
            // downloads.
            syncDataByPeriod(startDate.getTime(), endDate.getTime());
        }
    }

    // 从结束时间往前每次最多下载8天,成功后继续下载更早的时间段
    private void syncDataByPeriod(long startTime, long endTime) {
        // Recursion stop: the chain ends once the remaining range is empty, which happens right
        // after the window that reached startTime succeeds.
        if (startTime > endTime) {
            return;
        }

        // Eight days is 1000*60*60*24*8 = 691,200,000 ms, which still fits in an int, so the
        // product does not overflow before it is subtracted from the long endTime.
        long tempStartTime = endTime - 1000 * 60 * 60 * 24 * 8;
        // The window is [endTime minus 8 days, endTime] unless that would pass startTime, in which
        // case it is clipped to startTime. Example: for a range of 20 days, the windows cover the
        // last 8 days, then the 8 before them, then the remaining 4.
        final long startTimeFianl = endTime - 1000 * 60 * 60 * 24 * 8 > startTime ? tempStartTime : startTime;
        SyncAsyncTask task = new SyncAsyncTask(this, startTimeFianl, endTime);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        // Each success downloads the next earlier window, ending 1 ms before the
                        // current window starts so no instant is fetched twice. A failure stops
                        // the chain, and older windows are then not downloaded.
                        syncDataByPeriod(startTime, startTimeFianl - 1);
                        break;
                    case AsyncTaskResult.ERROR:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(LoginActivity.this, result,
                                R.string.db_error_order_download_fail));
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(LoginActivity.this, result,
                                R.string.network_req_error_order_download_fail));
                        break;
                }
            }
        });
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is used by both the register and the password-reset launches in onClick.
        switch (requestCode) {
            case 1:
                // 当执行的是注册页面和忘记密码页面时，RESULT_OK代表完成操作，取回完成操作后新注册的用户名
                if (resultCode == RESULT_OK) {
                    ToastUtils.showShort(R.string.operation_complete);
                    // The returned number is applied through the handler instead of being set on
                    // the field directly.
                    phoneNumber = data.getStringExtra("phoneNumber");
                    handler.sendEmptyMessage(123);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        if ("app.example".equals("service.example")) {
            setTitle(R.string.ykx, getString(R.string.develop_version));
        } else {
            setTitle(R.string.ykx);
        }
        userNameEdit = (EditText) findViewById(R.id.et_user);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        // setRawInputType changes only the keyboard type to numeric, leaving the text
        // transformation that masks the password in place.
        passwordEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        clearUserButton = (ImageView) findViewById(R.id.iv_cancel);
        showPasswordButton = (ImageView) findViewById(R.id.iv_show_password);
        clearPasswordButton = (ImageView) findViewById(R.id.iv_cancel_password);
        // Pre-fills the user name saved by the last submitted login, so a returning user only
        // types the password.
        lastUserName = SharedPreferencesUtils.getString(this, "user",
                "last_time_user_name", "");
        userNameEdit.setText(StringUtils.trimToEmpty(lastUserName));
        loginButton = (TextView) findViewById(R.id.tv_login);
        registerButton = (TextView) findViewById(R.id.tv_register);
        forgetPasswordButton = (TextView) findViewById(R.id.tv_forget_paw);

        // Watchers are bound after the saved name is set, so that setText does not trigger them;
        // the check below covers the pre-filled case instead.
        initClick();
        bindInputWatchers();

        if (userNameEdit.getText().length() > 0) {
            // 设置清除用户名图标可显示
            clearUserButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 注册点击监听事件
     */
    private void initClick() {
        loginButton.setOnClickListener(this);
        showPasswordButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
    }

    /**
     * 登录请求数据,并跳转到主界面
     */
    public void initLogin() {
        String userName = userNameEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (StringUtils.isEmpty(userName)) {
            ToastUtils.showLong(R.string.user_not_null);
        } else if (StringUtils.isEmpty(password)) {
            ToastUtils.showLong(R.string.password_not_null);
        } else {
            // The name is saved before the request is sent, so it is remembered even if the login
            // later fails.
            SharedPreferencesUtils.putString(this, "user",
                    "last_time_user_name", userName);
            // The cancelable loading dialog stays open through the login task and is closed by the
            // branch that handles the result.
            showCancelableLoading(R.string.common_login);
            loadingData(userName, password);
        }
    }

    /**
     * 从网络获取用户信息
     *
     * @param username
     * @param password
     */
    public void loadingData(String username, String password) {
        LoginAsyncTask task = new LoginAsyncTask(this, username, password);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoginAsyncTaskResult>() {
            @Override
            public void action(LoginAsyncTaskResult result) {
                switch (result.getStatus()) {
                    //　登录成功
                    case AsyncTaskResult.SUCCESS:
                        // Keeps only accounts authorized for the management, salesman, logistics
                        // or customer app; accounts with any other authorization are dropped
                        // before counting.
                        List<EnterpriseUserVo> enterpriseUserVo = new ArrayList<EnterpriseUserVo>();
                        for (EnterpriseUserVo user : result.getEnterpriseUsers()) {
                            if (LoginAuthorization.mgmtApp.equals(user.getAppLoginAuthorization())
                                    || LoginAuthorization.salesmanApp.equals(user.getAppLoginAuthorization())
                                    || LoginAuthorization.logisticsApp.equals(user.getAppLoginAuthorization())
                                    || LoginAuthorization.customerApp.equals(user.getAppLoginAuthorization())) {
                                enterpriseUserVo.add(user);
                            }
                        }

                        // Exactly one eligible account is used without asking; more than one opens
                        // the selector, and none shows the no-authorization toast.
                        if (enterpriseUserVo.size() == 1) {
                            LoginActivity.this.enterpriseUserVo = enterpriseUserVo.get(0);
                            // The account is saved before login() and the syncs run, because those
                            // later steps work on the signed-in principal.
                            PrincipalUtils.save(getApplication(), LoginActivity.this.enterpriseUserVo, false);
                            login();
                            // 判断当前登陆企业是否有app登陆权限的人,有则同步数据
                            if (LoginAuthorization.customerApp.equals(LoginActivity.this.enterpriseUserVo.getAppLoginAuthorization())) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(LoginActivity.this, result, R.string.no_login_authorization));
                                dismissLoading();
                            } else {
                                // Reuses the dialog already open from initLogin instead of opening
                                // a new one, as the selector branch below has to.
                                setLoadingMessage(R.string.common_sync_data);
                                updateLoadingMessage(R.string.common_sync_data_slow);
                                //同步数据
                                syncData();
                                //销售业务员额外下载订单
                                syncSalesmanData();
                            }
                            //销毁之前的记录
                            SharedPreferencesUtils.putString(LoginActivity.this,
                                    "user",
                                    "enterprise_array", "");
                        } else if (enterpriseUserVo.size() > 1) {
                            // Built once and kept in the field, so a later login with several
                            // accounts reuses the same manager.
                            if (enterpriseSelectManager == null) {
                                enterpriseSelectManager = new SelectEnterpriseManager(LoginActivity.this);
                            }
                            // Shows the choice of accounts; everything after a pick happens in
                            // this callback, and a null pick only shows an error toast.
                            enterpriseSelectManager.show(enterpriseUserVo,
                                    new SelectEnterpriseFragment.Callback() {
                                        @Override
                                        public boolean callback(EnterpriseUserVo enterpriseUser) {
                                            if (enterpriseUser != null) {
                                                // Mirrors the single-account path, but opens a fresh
                                                // loading dialog because the first one was dismissed
                                                // when the selector appeared.
                                                LoginActivity.this.enterpriseUserVo = enterpriseUser;
                                                PrincipalUtils.save(getApplication(), LoginActivity.this.enterpriseUserVo, false);

                                                login();
                                                // 判断当前登陆企业是否有app登陆权限的人,有则同步数据
                                                if (LoginAuthorization.customerApp.equals(LoginActivity.this.enterpriseUserVo.getAppLoginAuthorization())) {
                                                    ToastUtils.showShort(R.string.no_login_authorization);
                                                    dismissLoading();
                                                } else {
                                                    //同步数据
                                                    showCancelableLoading(R.string.common_sync_data);
                                                    updateLoadingMessage(R.string.common_sync_data_slow);
                                                    syncData();
                                                    //销售业务员额外下载订单
                                                    syncSalesmanData();
                                                }

                                                //多子账号记录
                                                String enterpriseArray = JSONUtils.toJSONString(enterpriseUserVo);
                                                // 记录多子账号
                                                SharedPreferencesUtils.putString(LoginActivity.this, "user",
                                                        "enterprise_array", enterpriseArray);
                                            } else {
                                                ToastUtils.showShort(R.string.toast_load_enterprise_error);
                                            }
                                            return true;
                                        }
                                    });
                            // Runs as soon as the selector is shown, not after the user picks, so
                            // no dialog stays over the choice.
                            dismissLoading();
                        } else {
                            // Reached when the login succeeds but no returned account has one of
                            // the four accepted authorizations.
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(LoginActivity.this, result, R.string.no_login_authorization));
                            dismissLoading();
                        }
                        break;

                    //	登录失败
                    case AsyncTaskResult.ERROR_DB:
                        ToastUtils.showLong(
                                AsyncTaskUtils.getMessageString(LoginActivity.this, result, R.string.db_login_fail));
                        dismissLoading();
                        break;

                    //	账号或密码错误
                    case 100:
                        // Status 100 is the wrong user name or password case, shown as a long
                        // toast that keeps the entered values for correction.
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(LoginActivity.this, result,
                                R.string.user_or_password_incorrect));
                        dismissLoading();
                        break;

                    default:
                        // Any other status is passed to the shared handler with the code 6, and
                        // the dialog is closed afterwards.
                        AsyncTaskUtils.handleMessage(LoginActivity.this, result, 6);
                        dismissLoading();
                }

            }
        });
        task.execute();
    }

    /**
     * 绑定输入内容变化监听
     */
    private void bindInputWatchers() {
        userNameEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearUserButton.setVisibility(View.VISIBLE);
                } else {
                    clearUserButton.setVisibility(View.GONE);
                }
            }
        });
        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && (userNameEdit.getText().length() > 0)) {
                    //点击时才显示
                    clearUserButton.setVisibility(View.VISIBLE);
                } else {
                    clearUserButton.setVisibility(View.GONE);
                }
            }
        });
        clearUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameEdit.setText("");
                SharedPreferencesUtils.remove(LoginActivity.this, "user",
                        "last_time_user_name");
            }
        });

        passwordEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && (passwordEdit.getText().length() > 0)) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }
        });
        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });
    }


    /**
     * 加载禁用列表成功跳转方法
     */
    private void navigateByAuthorization() {
        // 通过单子账号信息中的权限,跳转到相应的主页面
        if (enterpriseUserVo.getAppLoginAuthorization().equals(LoginAuthorization.mgmtApp)) {
            // Only the management, salesman and logistics authorizations lead to a main screen,
            // and each of them finishes this activity; any other authorization keeps the user here
            // with a toast.
            startActivity(MainBossActivity.class);
            finish();
        } else if (enterpriseUserVo.getAppLoginAuthorization().equals(LoginAuthorization.salesmanApp)) {
            startActivity(MainActivity.class);
            finish();
        } else if (enterpriseUserVo.getAppLoginAuthorization().equals(LoginAuthorization.logisticsApp)) {
            startActivity(LogisticalMainActivity.class);
            finish();
        } else {
            ToastUtils.showShort(R.string.no_login_authorization);
        }
    }

    /**
     * 加载禁用列表
     */
    private void loadRoleAppPermissions() {
        // Uses the role of the chosen account, so enterpriseUserVo must already be set by the
        // login flow.
        EnterpriseUser.Role role = enterpriseUserVo.getRole();

        LoadRoleAppPermissionListAsyncTask task = new LoadRoleAppPermissionListAsyncTask(this, role);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadRoleAppPermissionListAsyncTaskResult>() {
            @Override
            public void action(LoadRoleAppPermissionListAsyncTaskResult result) {
                // A null result is not treated as a failure: navigation still happens, without
                // storing any permission list.
                if (result != null) {

                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<RoleAppPermission> roleAppPermissions = result.getRoleAppPermissions();
                            if (roleAppPermissions != null) {
                                PrincipalUtils.setRoleAppPermissionList(roleAppPermissions);
                            }

                            // Navigation follows success even when the returned list is null; in
                            // that case PrincipalUtils keeps whatever list it already held.
                            navigateByAuthorization();
                            break;
                        case AsyncTaskResult.ERROR:
                            // Every non-success status shows the same message and leaves the user
                            // on the login screen without navigating.
                            ToastUtils.showLocation("获取禁用列表失败,请重新登录");
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            ToastUtils.showLocation("获取禁用列表失败,请重新登录");
                            break;
                        default:
                            ToastUtils.showLocation("获取禁用列表失败,请重新登录");
                            break;
                    }
                } else {
                    navigateByAuthorization();
                }
            }
        });
        task.execute();
    }

    @Override
    public void onBackKey() {
        super.onBackKey();
        // login() is called first so that a main screen left over from a logout is finished before
        // the process ends.
        login();
        System.exit(0);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Built on every click but used only by the register and password-reset branches, which
        // differ only in the url and title extras.
        Intent toOtherButton = new Intent(this, RegisterActivity.class);
        switch (v.getId()) {
            //显示密码
            case R.id.iv_show_password:
                // Switching the transformation method toggles between plain and masked text
                // without changing the text itself.
                if (passwordVisible) {
                    // 设置EditText文本为可见的
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordButton.setImageDrawable(getResources().getDrawable(R.mipmap.eyes_blue));
                    // Changing the transformation resets the cursor, so it is put back at the end
                    // of the text.
                    passwordEdit.setSelection(passwordEdit.getText().length());
                    passwordVisible = false;
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordButton.setImageDrawable(getResources().getDrawable(R.mipmap.eyes_gray));
                    passwordEdit.setSelection(passwordEdit.getText().length());
                    passwordVisible = true;
                }
                break;
            case R.id.tv_login:
                // 执行登录操作,调出登录方法
                initLogin();
                break;
            case R.id.tv_register:
                // 点击执行注册操作,跳转到注册的网页
                toOtherButton.putExtra("url", Urls.ENTERPRISE_REGESTER_URL);
                toOtherButton.putExtra("title", R.string.enterprise_register);
                // Request code 1 routes the result to onActivityResult, which reads the
                // phoneNumber extra when the page reports RESULT_OK.
                startActivityForResult(toOtherButton, 1);
                break;
            case R.id.tv_forget_paw:
                // 执行忘记密码操作,跳转到重置密码的网页
                toOtherButton.putExtra("url", Urls.PASSWORD_RESET_URL);
                toOtherButton.putExtra("title", R.string.reset_password);
                startActivityForResult(toOtherButton, 1);
                break;
        }
    }

    /**
     * 登录
     */
    public void login() {
        Intent intent = getIntent();
        // Both extras come from the intent that opened this screen; without isLogout the method
        // does nothing.
        Boolean isLogout = intent.getBooleanExtra("isLogout", false);
        LoginAuthorization loginAuthorization = (LoginAuthorization) intent.getSerializableExtra("login_authorization");
        // On a logout relaunch, only the main screen that matches the previous authorization is
        // finished, through its static INSTANCE, and only if that instance is non-null.
        if (isLogout) {
            // 根据登录状态销毁相应的界面,完成登录
            if (LoginAuthorization.mgmtApp.equals(loginAuthorization)) {
                if (MainBossActivity.INSTANCE != null) {
                    MainBossActivity.INSTANCE.finish();
                }
            } else if (LoginAuthorization.salesmanApp.equals(loginAuthorization)) {
                if (MainActivity.INSTANCE != null) {
                    MainActivity.INSTANCE.finish();
                }
            } else if (LoginAuthorization.logisticsApp.equals(loginAuthorization)) {
                if (LogisticalMainActivity.INSTANCE != null) {
                    LogisticalMainActivity.INSTANCE.finish();
                }
            } else if (LoginAuthorization.customerApp.equals(loginAuthorization)) {
                if (NewMainCustomerActivity.INSTANCE != null) {
                    NewMainCustomerActivity.INSTANCE.finish();
                }
            }
        }
    }

}
