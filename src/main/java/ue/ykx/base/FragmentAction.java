/*
 * Lets a host check an overlay fragment and hide it, with or without animation.
 */
package ue.ykx.base;

/**
 * 界面上叠加显示的Fragment的操作：是否正在显示，以及隐藏
 */
public interface FragmentAction {

    boolean isShow();

    void hide(boolean animation);
}
