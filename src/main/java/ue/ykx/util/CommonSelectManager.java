/*
 * Shows selection fragments for a route or a goods category through the base fragment manager,
 * setting each one's callback, preselected code, type and screen-display flag before showing it.
 * The last route fragment is kept so that a cancelling hide can tell it to cancel.
 */
package ue.ykx.util;

import android.app.Activity;

import ue.ykx.customer.SelectRouteFragment;
import ue.ykx.other.goods.SelectGoodsCategoryFragment;

public class CommonSelectManager extends BaseFragmentManager {

	private SelectRouteFragment selectRouteFragment;
	private SelectGoodsCategoryFragment selectGoodsCategoryFragment;
	/**
	 * Set once in the constructor and copied into each fragment on every show.
	 */
	private boolean isShowScreen = true;// 默认是要显示筛选展示的

	public CommonSelectManager(Activity activity) {
		super(activity);
	}

	public CommonSelectManager(Activity activity, boolean isScreenShow) {
		super(activity);
		isShowScreen = isScreenShow;
	}

	@Override
	public void hide(boolean ifCancel) {
		super.hide(ifCancel);
		// Only the route fragment gets cancel; the goods category fragment gets no such call here.
		if (ifCancel) {
			if (selectRouteFragment != null) {
				selectRouteFragment.cancel();
			}
		}
	}

	// [3]选择线路
	public void show(SelectRouteFragment.SelectRouteCallback callback, String SelectRouteCode, int type) {
		// All setters run before show(...), so the fragment already holds its callback, code and
		// type when it is displayed.
		selectRouteFragment = (SelectRouteFragment) getFragment(SelectRouteFragment.class);
		selectRouteFragment.setCallback(callback);
		selectRouteFragment.setIsShowScreen(isShowScreen);
		selectRouteFragment.setSelectRouteCode(SelectRouteCode);
		selectRouteFragment.setType(type);
		show(selectRouteFragment);
	}

	/**
	 * Same as the three-argument overload, but also passes the preselected route name.
	 */
	public void show(SelectRouteFragment.SelectRouteCallback callback, String SelectRouteCode, String routeName, int type) {
		selectRouteFragment = (SelectRouteFragment) getFragment(SelectRouteFragment.class);
		selectRouteFragment.setCallback(callback);
		selectRouteFragment.setIsShowScreen(isShowScreen);
		selectRouteFragment.setSelectRouteCode(SelectRouteCode);
		selectRouteFragment.setmSelectRouteName(routeName);
		selectRouteFragment.setType(type);
		show(selectRouteFragment);
	}

	// [4]选择商品类型
	public void show(SelectGoodsCategoryFragment.SelectGoodsCategoryCallback callback, String SelectGoodsCategorCode, String SelectGoodsCategoryName, int type) {
		selectGoodsCategoryFragment = (SelectGoodsCategoryFragment) getFragment(SelectGoodsCategoryFragment.class);
		selectGoodsCategoryFragment.setCallback(callback);
		selectGoodsCategoryFragment.setIsShowScreen(isShowScreen);
		selectGoodsCategoryFragment.setSelectGoodsCategoryCode(SelectGoodsCategorCode);
		selectGoodsCategoryFragment.setmSelectGoodsCategoryName(SelectGoodsCategoryName);
		selectGoodsCategoryFragment.setType(type);
		show(selectGoodsCategoryFragment);
	}

}
