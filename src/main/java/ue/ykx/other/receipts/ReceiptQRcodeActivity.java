/*
 * Displays a payment QR code built from the "qr_code_url" intent extra, with the pay-mode icon and
 * hint chosen by the "receipt_type" extra. initViews picks the resources and calls createQrCode.
 * createQrCode renders the image to a file on a worker thread, then loads that file into the view
 * on the UI thread.
 */
package ue.ykx.other.receipts;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ue.core.common.constant.CommonAttributes;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.QrCodeUtil;

public class ReceiptQRcodeActivity extends BaseActivity {

    private ImageView qrCodeImage;
    private ImageView payModeIcon;
    private TextView payModeText;

    private void createQrCode(final String qrCodeUrl, final int payIconRes) {
        // The file name is fixed, so each generated code overwrites the previous one in the same
        // directory.
        final String qrCodeFilePath = getQrCodeImageDir() + "/qr_code.jpg";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Renders a 480 by 480 code carrying the icon bitmap into the file; the view is
                // updated only when this returns true.
                if (QrCodeUtil.createQRImage(qrCodeUrl, 480, 480, BitmapFactory.decodeResource(getResources(), payIconRes), qrCodeFilePath )) {
                    ReceiptQRcodeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrCodeImage.setImageBitmap(BitmapFactory.decodeFile(qrCodeFilePath));
                            findViewById(R.id.layout_qr_code).setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }).start();
    }

    private String getQrCodeImageDir() {
        // Creates the directory before its path is returned, so the image write has somewhere to
        // go.
        ImageLoaderUtils.mkdirs(CommonAttributes.IMAGE_QRCODE);
        return CommonAttributes.IMAGE_QRCODE;
    }

    public void initViews() {
        setTitle(R.string.receipts);
        showBackKey();
        qrCodeImage = (ImageView) findViewById(R.id.icon_receipt_qr_code);
        payModeIcon = (ImageView) findViewById(R.id.icon_pay_mode);
        payModeText = (TextView) findViewById(R.id.txt_pay_mode);

        // Only 24 and 25 are handled. Any other value, including the -1 default when the extra is
        // absent, leaves the icon and text unset and generates no code.
        int payway = getIntent().getIntExtra("receipt_type", -1);
        String qrCodeUrl = getIntent().getStringExtra("qr_code_url");
        switch (payway) {
            case 24:
                payModeIcon.setImageResource(R.mipmap.icon_alipay_scan);
                payModeText.setText(R.string.open_pay_treasure);
                createQrCode(qrCodeUrl, R.mipmap.icon_alipay_pay);
                break;
            case 25:
                payModeIcon.setImageResource(R.mipmap.icon_wechat_scan);
                payModeText.setText(R.string.open_WeChat);
                createQrCode(qrCodeUrl, R.mipmap.icon_wechat_pay);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_qr_code);
        initViews();
    }
}
