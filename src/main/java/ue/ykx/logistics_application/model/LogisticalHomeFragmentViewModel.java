/*
 * Home-fragment view model that sits between the controller and the fragment view: each label
 * setter asks the controller for the current user's role on every call and pushes a role-specific
 * caption into one of eight slots (left and right, one to four). Drawer calls are forwarded,
 * hiding to the view and refreshing to the controller, while the drawer-open flag is only stored
 * here. The flag changes only through setDrawableViewIsOpen, so hiding the drawer does not clear
 * it by itself.
 */
package ue.ykx.logistics_application.model;

import ue.core.bas.entity.EnterpriseUser;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalHomeFragmentControllerInterface;
import ue.ykx.logistics_application.view.LogisticalHomeFragmentInterface;

public class LogisticalHomeFragmentViewModel implements LogisticalHomeFragmentViewModelInterface{

    //主页面抽取对象
    LogisticalHomeFragmentControllerInterface mController;

    //主页面对象
    LogisticalHomeFragmentInterface view;

    //activity对象
    BaseActivity activity;

    //抽屉打开状态
    private boolean drawableViewIsShowing;

    /**
     * The activity is stored but not used by any method in this class; the controller supplies the
     * role and the view receives every caption.
     */
    public LogisticalHomeFragmentViewModel(BaseActivity activity, LogisticalHomeFragmentControllerInterface mController, LogisticalHomeFragmentInterface view){

        this.activity = activity;
        this.mController =mController;
        this.view = view;

    }
    @Override
    public boolean getDrawableViewIsShowing(){
        return drawableViewIsShowing;
    }

    @Override
    public void hideDrawableView() {
        view.hideDrawableView();
    }

    @Override
    public void refreshFunctionsData(){
        mController.refreshFunctionsData();
    }
    @Override
    public void setDrawableViewIsOpen(boolean drawableViewIsShowing) {
        this.drawableViewIsShowing = drawableViewIsShowing;
    }


	/**
	 * Every setter below follows the same pattern: whKeeper and shipper each get their own
	 * caption, and any other role leaves the slot's current text unchanged.
	 */
	@Override
	public void setTextLeftFourText() {
		EnterpriseUser.Role usersRole = mController.getUsersRole();
		// The role is switched on directly, so getUsersRole must return a non-null role, because a
		// switch on a null enum throws NullPointerException.
		switch (usersRole) {
		case whKeeper:
		    view.setTextLeftFourText("待确认调拨");
			break;
        case shipper:
		    view.setTextLeftFourText("待确认退单");
			break;
		default:
			break;
		}
	}

	@Override
	public void setTextLeftOneText() {
		EnterpriseUser.Role usersRole = mController.getUsersRole();
		switch (usersRole) {
		case whKeeper:
		    view.setTextLeftOneText("今日入库");
			break;
        case shipper:
		    view.setTextLeftOneText("今日送货");
			break;
		default:
			break;
		}
	}

	@Override
	public void setTextLeftThreeText() {
		EnterpriseUser.Role usersRole = mController.getUsersRole();
		switch (usersRole) {
		case whKeeper:
		    view.setTextLeftThreeText("待入库订单");
			break;
        case shipper:
		    view.setTextLeftThreeText("待签收订单");
			break;
		default:
			break;
		}
	}

	@Override
	public void setTextLeftTwoText() {
		EnterpriseUser.Role usersRole = mController.getUsersRole();
		switch (usersRole) {
		case whKeeper:
		    view.setTextLeftTwoText("今日调拨");
			break;
        case shipper:
		    view.setTextLeftTwoText("今日收款");
			break;
		default:
			break;
		}
	}

	@Override
	public void setTextRightFourText() {
		EnterpriseUser.Role usersRole = mController.getUsersRole();
		switch (usersRole) {
		case whKeeper:
		    view.setTextRightFourText("待确认退单");
			break;
        case shipper:
		    view.setTextRightFourText("已领用欠单");
			break;
		default:
			break;
		}
	}

	/**
	 * The role is read again here rather than cached, so if the controller's role changes, calling
	 * the setters again relabels the slots.
	 */
	@Override
	public void setTextRightOneText() {
		EnterpriseUser.Role usersRole = mController.getUsersRole();
		switch (usersRole) {
		case whKeeper:
		    view.setTextRightOneText("今日发货");
			break;
        case shipper:
		    view.setTextRightOneText("今日签收");
			break;
		default:
			break;
		}
	}

	@Override
	public void setTextRightThreeText() {
		EnterpriseUser.Role usersRole = mController.getUsersRole();
		switch (usersRole) {
		case whKeeper:
		    view.setTextRightThreeText("待发货订单");
			break;
        case shipper:
		    view.setTextRightThreeText("待收款订单");
			break;
		default:
			break;
		}
	}

	/**
	 * Last of the eight slots; with an unknown role, calling all eight setters leaves every label
	 * unchanged.
	 */
	@Override
	public void setTextRightTwoText() {
		EnterpriseUser.Role usersRole = mController.getUsersRole();
		switch (usersRole) {
		case whKeeper:
		    view.setTextRightTwoText("今日退货");
			break;
        case shipper:
		    view.setTextRightTwoText("今日提成");
			break;
		default:
			break;
		}
	}

}
