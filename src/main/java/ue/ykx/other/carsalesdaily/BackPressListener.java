/*
 * One-method hook that a screen calls to pass back-key handling elsewhere.
 */
package ue.ykx.other.carsalesdaily;

/**
 * 界面收到返回键时交给监听者处理
 */
public interface BackPressListener {

    void backPress();
}
