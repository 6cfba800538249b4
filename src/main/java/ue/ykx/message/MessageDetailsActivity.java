/*
 * Shows the details of one notice. onCreate reads the notice id and an "inside_type" value from
 * the intent extras, binds the views and requests the notice with LoadNoticeDetailAsyncTask.
 * bindViews shows the type row only for the "system" type. On a successful load fillViews writes
 * title, date, content and a coloured type label.
 */
package ue.ykx.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import ue.core.bas.asynctask.LoadNoticeDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadNoticeDetailAsyncTaskResult;
import ue.core.bas.entity.Notice;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.ToastUtils;

/**
 *  消息公告详情
 */
public class MessageDetailsActivity extends BaseActivity {
	private TextView titleView,timeView,contentView,typeView;
	private TableRow typeRow;
	private Notice notice = null;
	private String noticeId;
	private String mType;
	
	/**
	 * 初始化页面
	 */
	private void initView() {
		setTitle(R.string.message_details);
		showBackKey();
		bindViews();
	}
	
	/**
	 * 绑定控件
	 */
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.txt_message_title);
		timeView = (TextView) findViewById(R.id.txt_time);
		contentView = (TextView) findViewById(R.id.txt_content);
		typeRow = (TableRow) findViewById(R.id.tr_message_details_type);
		typeView = (TextView) findViewById(R.id.txt_message_details_type);
		// "enterprise" hides the type row and "system" shows it. Any other value leaves the
		// visibility from the layout.
		switch (mType) {
			case "enterprise":
				typeRow.setVisibility(View.GONE);
				break;
			case "system":
				typeRow.setVisibility(View.VISIBLE);
				break;
		}
	}

	private void fillViews() {
		titleView.setText(notice.getTitle());
		// Dates are shown as year, month and day separated by hyphens with a space on each side.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy - MM - dd"); 
		timeView.setText(formatter.format(notice.getNoticeDate()));
		contentView.setText(notice.getContent());
		// With a null type the label view is left as the layout defines it.
		if(notice.getType()!=null){
			if(notice.getType().toString() == "upgradeNotice")
			{
				typeView.setText("[升级公告]");
				typeView.setTextColor(getColorValue(R.color.delete_back));
			}
			else if(notice.getType().toString() == "systemNotice")
			{
				typeView.setText("[系统公告]");
				typeView.setTextColor(getColorValue(R.color.main_color));
			}
		}
	}

	private void loadingData() {
		LoadNoticeDetailAsyncTask task = new LoadNoticeDetailAsyncTask(this, mType, noticeId);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeDetailAsyncTaskResult>() {

			@Override
			public void action(LoadNoticeDetailAsyncTaskResult asyncTaskResult) {
				// A null result shows the loading_fail toast. A non-success status changes
				// nothing, so the views stay empty.
				if (asyncTaskResult != null) {
					switch (asyncTaskResult.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						notice = asyncTaskResult.getNotice();
						fillViews();
						break;
					default:
						break;
					}
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(
							MessageDetailsActivity.this, null,
							R.string.loading_fail));
				}

				// Closes the dialog opened in onCreate on every path.
				dismissLoading();
			}
		});
		task.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages_details);
		noticeId = getIntent().getStringExtra("id");
		// mType must be read before initView, because bindViews switches on it.
		mType=getIntent().getStringExtra("inside_type");
		initView();
		showLoading();
		loadingData();
	}
}
