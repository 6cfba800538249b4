package ue.ykx.logistics_application.model;

/**
 * View model of the logistics home fragment: the drawer state and the role labels of the
 * summary cells.
 */
public interface LogisticalHomeFragmentViewModelInterface {

    boolean getDrawableViewIsShowing();

    void hideDrawableView();

    void refreshFunctionsData();

    void setDrawableViewIsOpen(boolean drawableViewIsShowing);

    void setTextLeftFourText();

    void setTextLeftOneText();

    void setTextLeftThreeText();

    void setTextLeftTwoText();

    void setTextRightFourText();

    void setTextRightOneText();

    void setTextRightThreeText();

    void setTextRightTwoText();
}
