/*
 * Lets the "other" tab set the label and icon of rows zero to six, show or hide line zero and hide
 * a row by view id. Icons are passed as resource ids; LogisticalOtherFragmentViewModel passes
 * R.mipmap values.
 */
package ue.ykx.logistics_application.view;

/**
 * View side of the logistics "other" tab: the texts, icons and visibility of its rows.
 */
public interface LogisticalOtherFragmentInterface {

    void hideLineZero();

    void showLineZero();

    void setItemZeroViewImage(int image);

    void setItemZeroText(String text);

    void setItemOneText(String text);

    void setItemTwoText(String text);

    void setItemThreeText(String text);

    void setItemFourText(String text);

    void setItemFiveText(String text);

    void setItemSixText(String text);

    void setItemOneViewImage(int image);

    void setItemTwoViewImage(int image);

    void setItemThreeViewImage(int image);

    void setItemFourViewImage(int image);

    void setItemFiveViewImage(int image);

    void setItemSixViewImage(int image);

    void hideItem(int id);
}
