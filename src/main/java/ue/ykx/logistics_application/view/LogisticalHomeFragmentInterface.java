/*
 * Lets the home fragment's model and view model drive the screen: four left and four right summary
 * texts, the pending and today's figures, the shortcut grid with its click and long-click
 * listeners, and showing or hiding the functions drawer. It also hands out the controllers of the
 * functions drawer and the main activity. Each of today's figures takes two strings, which the
 * home model's matching methods name money and count.
 */
package ue.ykx.logistics_application.view;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import ue.ykx.logistics_application.controller.LogisticalFunctionsFragmentControllerInterface;
import ue.ykx.logistics_application.controller.LogisticalMainActivityControllerInterface;

/**
 * View side of the logistics home fragment: the summary texts, the shortcut grid and the
 * functions drawer.
 */
public interface LogisticalHomeFragmentInterface {

    LogisticalFunctionsFragmentControllerInterface getLogisticalFunctionsFragmentController();

    LogisticalMainActivityControllerInterface getRootActivityController();

    void hideDrawableView();

    void setGRidViewOnItemLontClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener);

    void setGirdViewAdapter(BaseAdapter baseAdapter);

    void setGridViewOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);

    void setTextLeftFourText(String text);

    void setTextLeftOneText(String text);

    void setTextLeftThreeText(String text);

    void setTextLeftTwoText(String text);

    void setTextRightFourText(String text);

    void setTextRightOneText(String text);

    void setTextRightThreeText(String text);

    void setTextRightTwoText(String text);

    void showAlreadyQianHuo(String text);

    void showDrawableView();

    void showTodayReceive(String l, String r);

    void showTodaySend(String l, String r);

    void showTodaySignIn(String l, String r);

    void showTodayTiCheng(String l, String r);

    void showWattingToConfirmReturnOrder(String text);

    void showWattingToReceipt(String text);

    void showWattingToSignIn(String text);
}
