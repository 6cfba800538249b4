/*
 * Shows a saved signature image. The image path and order id are read from the launching intent's
 * img_path and order_id extras and passed to ImageLoaderUtils.loadImage, with false as its last
 * argument.
 */
package ue.ykx.scrawl;

import android.os.Bundle;
import android.widget.ImageView;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ImageLoaderUtils;

public class SignatureImageActivity extends BaseActivity {

    private ImageView signatureView;
    private String orderId;
    private String imgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_image);

        signatureView = (ImageView) findViewById(R.id.iv_signature);
        orderId = getIntent().getStringExtra("order_id");
        imgPath = getIntent().getStringExtra("img_path");

        ImageLoaderUtils.loadImage(signatureView, imgPath, orderId, false);
    }
}
