/*
 * Displays the service terms layout with a title and a back key, and has no other behaviour.
 */
package ue.ykx.me.aboutme;

import android.os.Bundle;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;

/**
 * 服务协议 -  Activity
 */
public class ServiceClauseActivity extends BaseActivity {

	private void initViews() {
		//1、设置标题、2、显示后退键
		setTitle(R.string.service_clause);
		showBackKey();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_clause);
		initViews();
	}
}
