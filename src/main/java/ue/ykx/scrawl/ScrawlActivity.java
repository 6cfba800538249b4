package ue.ykx.scrawl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import ue.ykx.R;
import ue.ykx.util.ToastUtils;

public class ScrawlActivity extends Activity {

    private ScrawlView scrawlView = null;
    private ImageView saveImageView = null;
    private Button backButton, clearButton, saveButton;

    /**
     * Static so ScrawlView can post message 3 here; it is assigned only when handerl() runs at the
     * end of onCreate, and cleared when the pad that assigned it is destroyed.
     */
    public static Handler messageHandler;
    private Handler ownHandler;

    public void handerl() {

        messageHandler = ownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 3 arrives from ScrawlView after a save. The view's copy is dropped once
                // the ImageView holds the bitmap.
                if (msg.what == 3) {
                    saveImageView.setVisibility(View.GONE);
                    saveImageView.setImageBitmap(scrawlView.saveImage());
                    scrawlView.setImge();
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrawl);

        scrawlView = (ScrawlView) findViewById(R.id.handwriteview);
        scrawlView.setCallback(new ScrawlView.ScrawlCallback() {
            @Override
            public void callback(String imagePath) {
                Intent intent = new Intent();
                // Without a path the result carries no img_path extra and no success toast is
                // shown, so the caller gets RESULT_OK with a bare intent.
                if (imagePath != null) {
                    intent.putExtra("img_path", imagePath);
                    ToastUtils.showShort(R.string.save_success);
                }

                ScrawlActivity.this.setResult(RESULT_OK, intent);
                ScrawlActivity.this.finish();
            }
        });

        backButton = (Button) findViewById(R.id.btn_back);
        clearButton = (Button) findViewById(R.id.btn_clear_screen);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveImageView = (ImageView) findViewById(R.id.saveimage);

        backButton.setOnClickListener(new backListener());
        clearButton.setOnClickListener(new clearListener());
        saveButton.setOnClickListener(new saveListener());

        handerl();
    }

    @Override
    protected void onDestroy() {
        // A pad opened since may already hold the static handler; only this pad's own is released.
        if (ownHandler != null && messageHandler == ownHandler) {
            ownHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        super.onDestroy();
    }

    private class clearListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            scrawlView.clear();
        }
    }

    /* 按取消按钮的监听类 */
    private class backListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class saveListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // saveHandler is assigned in ScrawlView.onDraw, so this needs the view to have drawn at
            // least once.
            Message msg = Message.obtain(scrawlView.saveHandler, 2);
            scrawlView.saveHandler.sendMessage(msg);

        }
    }

}
