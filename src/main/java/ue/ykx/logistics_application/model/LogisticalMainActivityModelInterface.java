package ue.ykx.logistics_application.model;

/**
 * Model of the logistics main screen: fragment changes and the home drawer on back press.
 */
public interface LogisticalMainActivityModelInterface {

    void setTitle();

    void hideTitle();

    void showTitle();

    void initTitle(int titleId);

    void replaceFragment(int id);

    void setDefaultFragment();

    void checkHomeFragmentFunctionsMenuIsShowingOrNot();

    void closeHomeFragmentDrawableView();
}
