/*
 * Shows the outcome of a payment passed in the "payResult" intent extra, then starts a background
 * sync. onCreate binds the views in initViews before initData writes to them, and syncData runs
 * last. The back key is swallowed, so the only way out is the finish button, which opens
 * ReceiptsListActivity and closes this screen.
 */
package ue.ykx.other.receipts;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ToastUtils;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView payModeIcon;
    private TextView paySuccessText;
    private TextView payMoneyText;

    /**
     * 初始化数据
     */
    private void initData() {
        // The extra is a comma-separated pair of pay mode and amount. For example, with
        // "alipay,1234.5", result[0] is "alipay", so the matching icon and text colour are
        // applied, and result[1] is "1234.5", which is parsed as a BigDecimal and formatted.
        String payResult = getIntent().getStringExtra("payResult");
        String[] result = payResult.split(",");
        if (result != null && result.length > 0) {
            if (result[0].equals("alipay")) {
                payModeIcon.setImageResource(R.mipmap.icon_alipay);
                paySuccessText.setTextColor(getColorValue(R.color.alipay_result));
            } else if (result[0].equals("wechatpay")) {
                payModeIcon.setImageResource(R.mipmap.icon_wechat);
                paySuccessText.setTextColor(getColorValue(R.color.wechat_result));
            } else {
                payModeIcon.setVisibility(View.GONE);
                paySuccessText.setVisibility(View.GONE);
            }

            // split() drops a trailing empty amount, so the second part may be missing
            if (result.length > 1 && StringUtils.isNotEmpty(result[1])) {
                payMoneyText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(new BigDecimal(result[1])));
                // The currency label is made visible only when an amount was actually written.
                findViewById(R.id.tv_yuan).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setTitle(R.string.pay_result);

        payModeIcon = (ImageView) findViewById(R.id.iv_pay_mode);
        paySuccessText = (TextView) findViewById(R.id.tv_pay_success);
        payMoneyText = (TextView) findViewById(R.id.txt_pay_money);

        setViewClickListener(R.id.tv_finish, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_finish:
                startActivity(ReceiptsListActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        initViews();
        initData();
        syncData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so this screen can only be left through tv_finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /////////////////////////////////服务器同步代码/////////////////////////////
    public void syncData() {
        // Runs a SyncAsyncTask with false as its second argument. The callback toasts pay_success
        // only on SUCCESS, shows nothing for other statuses, and calls dismissLoading whatever the
        // outcome.
        SyncAsyncTask asyncTask = new SyncAsyncTask(this, false);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(R.string.pay_success);
                        break;
                    default:
                        break;
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }
}
