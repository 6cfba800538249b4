/*
 * Lists the user's enterprise accounts in a sized fragment and marks the one matching
 * PrincipalUtils.getLastId as current. The list must be given through setEnterpriseUsers before
 * the view is created, because setupViews reads its size. Tapping a different enterprise passes it
 * to the Callback, and the fragment hides only when that call returns true.
 */
package ue.ykx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;

/**
 * 选择账号企业fragment
 */
public class SelectEnterpriseFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

	/**
	 * 企业
	 */
	private List<EnterpriseUserVo> enterpriseUsers;
	/**
	 * Built in initAdapter from enterpriseUsers. The item click handler reads rows back from it by
	 * position.
	 */
	private CommonAdapter<EnterpriseUserVo> adapter;
	/**
	 * 列表
	 */
	private ListView listView;
	/**
	 * 回调
	 */
	private Callback callback;

	private void setupViews(View root) {
		setTitle(root, R.string.title_select_enterprise);
		showBackKey(root, this);
		// The width argument is 0.9. Fewer than five entries let the height wrap the content; five
		// or more pass 0.7 as the height.
		if (enterpriseUsers.size() < 5)
			setSize(root, 0.9f, WindowManager.LayoutParams.WRAP_CONTENT);
		else
			setSize(root, 0.9f, 0.7f);
		// 初始化adapter
		initAdapter();
		// 初始化ListView
		initListView(root);
	}

	/**
	 * 初始化ListView
	 */
	private void initListView(View root) {
		listView = (ListView) root.findViewById(R.id.lv_enterprise);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 初始化adapter
	 */
	private void initAdapter() {
		adapter = new CommonAdapter<EnterpriseUserVo>(getActivity(), enterpriseUsers, R.layout.item_select_enterprise) {
			@Override
			public void convert(int positoin, ViewHolder holder, EnterpriseUserVo enterpriseUser) {
				// The last enterprise id is read again on every row bind, so rows redrawn after it
				// changes show the new current mark.
				String lastAuthenticationEnterpriseId = PrincipalUtils.getLastId(SelectEnterpriseFragment.this.getActivity());
				if (StringUtils.equals(enterpriseUser.getId(), lastAuthenticationEnterpriseId)) {
					holder.setVisibility(R.id.tv_now, View.VISIBLE);
					holder.setBackground(R.id.layout_select_enterprise, R.color.main_background);
				} else {
					holder.setVisibility(R.id.tv_now, View.GONE);
					holder.setBackground(R.id.layout_select_enterprise, R.drawable.item_common_selector);
				}

				holder.setText(R.id.txt_name, enterpriseUser.getEnterpriseName());
			}
		};
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With no callback set, taps do nothing.
			if (callback != null) {
				EnterpriseUserVo enterpriseUser = (EnterpriseUserVo) adapter.getItem(position);
				String lastAuthenticationEnterpriseId = PrincipalUtils.getLastId(getActivity());

				// Tapping the enterprise that is already current is ignored.
				if (!StringUtils.equals(enterpriseUser.getId(), lastAuthenticationEnterpriseId)) {
					// A false return leaves the list open so the user can pick again.
					if (callback.callback(enterpriseUser)) {
						hideFragment(true);
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.iv_back:
			hideFragment(true);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_select_enterprise, container, false);
		setupViews(root);
		return root;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * 设置数据
	 */
	public void setEnterpriseUsers(List<EnterpriseUserVo> enterpriseUsers) {
		// Stored as given and read when the view is created, so it must be set before
		// onCreateView.
		this.enterpriseUsers = enterpriseUsers;
	}

	/**
	 * 回调
	 */
	public static interface Callback {
		/**
		 * 选择EnterpriseUser回调
		 */
		public boolean callback(EnterpriseUserVo enterpriseUser);
	}
}
