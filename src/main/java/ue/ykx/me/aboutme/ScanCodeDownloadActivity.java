/*
 * Shows two tags, each with its own download caption and QR code image; clicking a tag swaps the
 * caption and image. Tag 1 is styled as selected in onCreate. From then on selectTab first resets
 * both tags and then highlights the clicked one, so only one tag looks selected at a time.
 */
package ue.ykx.me.aboutme;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;

/**
 * 扫码下载
 */
public class ScanCodeDownloadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 标签(企&店)
     */
    private TableRow tagRow1;
    /**
     * Text and row of each tag are kept apart because selection changes the text colour and the
     * row background separately.
     */
    private TextView tagText1;
    private TableRow tagRow2;
    private TextView tagText2;
    /**
     * 扫码下载
     */
    private TextView downloadText;
    /**
     * 二维码
     */
    private ImageView qrCodeImage;

    /**
     * 选中标签
     */
    private void selectTab(TextView textView, TableRow tableRow) {
        // Both tags are reset before the chosen one is styled. Without this, the previously
        // selected tag would keep its green underline.
        tagText1.setTextColor(getColorValue(R.color.common_text_black));
        tagText2.setTextColor(getColorValue(R.color.gray_text));

        tagRow1.setBackgroundResource(R.color.normality_color);
        tagRow2.setBackgroundResource(R.color.normality_color);
        // 设置选中标签的样式
        textView.setTextColor(getColorValue(R.color.main_color));
        tableRow.setBackgroundResource(R.drawable.underline_green_bottom);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tag 1 switches to the enterprise edition caption and its QR code.
            case R.id.tr_tag1:
                selectTab(tagText1, tagRow1);
                downloadText.setText(R.string.scan_code_download_enterprise_edition);
                qrCodeImage.setImageResource(R.mipmap.icon_qr_code);
                break;
            // Tag 2 switches to the store edition caption and the alternate QR code.
            case R.id.tr_tag2:
                selectTab(tagText2, tagRow2);
                downloadText.setText(R.string.scan_code_download_store_edition);
                qrCodeImage.setImageResource(R.mipmap.icon_qr_code_c);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code_download);
        //设置标题、显示后退键、初始化控件、设置显示、初始化点击事件
        setTitle(R.string.scan_code_download);
        showBackKey();
        tagRow1 = (TableRow) findViewById(R.id.tr_tag1);
        tagText1 = (TextView) findViewById(R.id.tv_tag1);
        tagRow2 = (TableRow) findViewById(R.id.tr_tag2);
        tagText2 = (TextView) findViewById(R.id.tv_tag2);
        downloadText = (TextView) findViewById(R.id.txt_scan_code_download);
        qrCodeImage = (ImageView) findViewById(R.id.iv_qr_code);
        // 企业版选中
        tagText1.setTextColor(getColorValue(R.color.main_color));
        tagRow1.setBackgroundResource(R.drawable.underline_green_bottom);
        // 初始化点击事件
        tagRow1.setOnClickListener(this);
        tagRow2.setOnClickListener(this);
    }
}
