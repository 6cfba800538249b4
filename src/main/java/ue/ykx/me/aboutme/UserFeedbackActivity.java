/*
 * Collects feedback text and a contact phone, and shows a live character prompt toward a minimum
 * of 10 characters. initViews must look up the prompt views before initEditText uses them.
 * submitFeedback checks the content and the phone number, then sends a Feedback through
 * SaveFeedbackAsyncTask, and the callback closes the screen on success.
 */
package ue.ykx.me.aboutme;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.core.sys.asynctask.SaveFeedbackAsyncTask;
import ue.core.sys.entity.Feedback;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;

/**
 * 用户反馈 -  Activity
 */
public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText feedbackContent;
	private EditText contactPhone;
	
	//提示字符数
	private TextView promptText1;
	/**
	 * promptText2 to promptText4 show the remaining count and are hidden together once 10
	 * characters are reached; promptText1 always shows the typed count.
	 */
	private TextView promptText2;
	private TextView promptText3;
	private TextView promptText4;

	private void initClick() {
		//设置提交按钮的点击事件
		setViewClickListener(R.id.btn_submit,this);
	}

	private void initEditText() {
		//1、初始化输入反馈时的EditText
		feedbackContent = (EditText) findViewById(R.id.et_feedback_content);
		//2、初始化输入客户电话的EditText
		contactPhone = (EditText) findViewById(R.id.et_contact_phone);
		// Sets the initial remaining count before any typing, for example 10 for empty text, so
		// initPromptViews must run first.
		promptText3.setText(ObjectUtils.toString(10 -feedbackContent.getText().length()));
		//3、对用户输入的文字进行时时监听
		feedbackContent.addTextChangedListener(new SearchKeyWordListener(this) {
			@Override
			public void searchKeyWord(String s) {
				// The remaining count goes negative past 10 characters. For example, 3 typed
				// characters give 7, and 12 give -2, which selects the "enough" prompt.
				int textLengthd = 10 - feedbackContent.getText().length();
				String prompt;
				if (textLengthd <= 0) {
					prompt = UserFeedbackActivity.this.getString(R.string.feedback_prompt1_right2);
					promptText2.setVisibility(View.GONE);
					promptText3.setVisibility(View.GONE);
					promptText4.setVisibility(View.GONE);
				} else {
					prompt = UserFeedbackActivity.this.getString(R.string.feedback_prompt1_right1);
					promptText2.setVisibility(View.VISIBLE);
					promptText3.setVisibility(View.VISIBLE);
					promptText4.setVisibility(View.VISIBLE);
				}
				// For 3 typed characters this shows "3" followed by the right1 prompt, and
				// promptText3 shows 7.
				promptText1.setText(ObjectUtils.toString(feedbackContent.getText().length())+ prompt);
				promptText3.setText(ObjectUtils.toString(textLengthd));
			}
		});
	}

	private void initViews() {
		//1、设置标题、2、显示后退按键、3、初始化提示条、4、初始化EditText（编写反馈的EditText、输入客户电话的EditText）、5、初始化点击事件
		setTitle(R.string.user_feedback);
		showBackKey();
		//1、提示
		initPromptViews();
		//2、初始化EditText
		initEditText();
		//3、初始化点击事件
		initClick();
	}

	private void initPromptViews() {
		promptText1 = (TextView) findViewById(R.id.txt_prompt1);
		promptText2 = (TextView) findViewById(R.id.txt_prompt2);
		promptText3 = (TextView) findViewById(R.id.txt_prompt3);
		promptText4 = (TextView) findViewById(R.id.txt_prompt4);
	}

	private void submitFeedback() {
		Feedback feedback = new Feedback();
		String content =ObjectUtils.toString((feedbackContent.getText()));
		String mobile =ObjectUtils.toString(contactPhone.getText());
		// A blank-only message is rejected as empty.
		if ("".equals(content.trim()) || StringUtils.isEmpty(content)) {
			ToastUtils.showLong(R.string.feedback_content_not_null);
		}else if(StringUtils.length(content)< 10){
			ToastUtils.showLong(R.string.feedback_content_is_too_short);
		}else if(!FieldLengthLimit.isMobile(mobile)){
			ToastUtils.showLong(R.string.mobile_fail);
		}else{
			feedback.setContent(content);
			feedback.setMobile(mobile);
			//1、提交用户的反馈信息
			SaveFeedbackAsyncTask task = new ue.core.sys.asynctask.SaveFeedbackAsyncTask(this, feedback);
			task.setAsyncTaskCallback(new AsyncTaskCallback() {
				
				@Override
				public void action(AsyncTaskResult result) {
					switch (result.getStatus()) {
					// On success the server message is shown, falling back to submit_success, and
					// the screen closes.
					case AsyncTaskResult.SUCCESS:
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(UserFeedbackActivity.this, result,R.string.submit_success));
						finish();
						break;
					default:
						// Any other status is passed to AsyncTaskUtils.handleMessage with 5, and
						// the screen stays open for a retry.
						AsyncTaskUtils.handleMessage(UserFeedbackActivity.this, result,5);
						break;
					}
					
				}
			});
			task.execute();
		}
	}

	/**
	 * 处理提交按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:		//提交
			submitFeedback();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feedback);
		initViews();
	}

}
