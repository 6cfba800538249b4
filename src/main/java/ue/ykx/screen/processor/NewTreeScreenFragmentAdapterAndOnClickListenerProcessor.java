/*
 * Builds the adapter and the item-click listener for a multi-level accordion list of NewScreenBean
 * rows and hands both to the Callback. Each click compares the clicked bean's level (classCode)
 * with the controller's selected bean to decide which branches to expand or collapse. Expanding
 * and collapsing insert or remove child rows in the shared adapter. The click then records the
 * clicked bean as its parent's chosen child, so each parent keeps one selected chain.
 * createAdapter must run before the first click, because the listener reads the adapter field when
 * the click arrives.
 */
package ue.ykx.screen.processor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.base.BaseActivity;
import ue.ykx.screen.adapter.NewTreeScreenFragmentColonAdapter;
import ue.ykx.screen.bean.NewScreenBean;
import ue.ykx.screen.controller.NewTreeScreenFragmentController;

/**
 * 手风琴层级ListView中点击事件等相关逻辑处理类
 *
 */
public class NewTreeScreenFragmentAdapterAndOnClickListenerProcessor {

    private BaseActivity activity;

    /**
     * Set by createAdapter and read by the listener on every click, so a click before
     * createAdapter finds it null.
     */
    private NewTreeScreenFragmentColonAdapter adapter;

    private final LayoutInflater mInflater;

    private Callback callback;

    /**
     * Holds the selected bean, which each click compares against and then replaces with the
     * clicked bean.
     */
    private NewTreeScreenFragmentController controller;

    public NewTreeScreenFragmentAdapterAndOnClickListenerProcessor(BaseActivity activity, NewTreeScreenFragmentController controller, Callback callback) {
        this.activity = activity;
        this.controller = controller;
        this.callback = callback;
        mInflater = activity.getLayoutInflater();
    }

    /**
     * Calling this again replaces the field, so later clicks act on the newest adapter, and the
     * callback receives that one too.
     */
    public void createAdapter() {
        adapter = new NewTreeScreenFragmentColonAdapter(mInflater, activity, controller);
        callback.returnListViewAdapter(adapter);
    }

    public void createOnItemClickListener() {
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewScreenBean bean = (NewScreenBean) adapter.getItem(position);
                NewScreenBean selectedBean = controller.getSelectedBean();
                // There are four cases. With no selection, or the same bean clicked again, the
                // clicked bean is toggled. A deeper bean (larger classCode) is toggled as well. A
                // shallower bean goes to switchExpansion. At the same level, the clicked bean is
                // toggled and the old selection is collapsed. Example: selected level 2 and
                // clicked level 0 makes 0 < 2, so the branch collapses.
                if (selectedBean != null && !selectedBean.equals(bean)) {
                    if (bean.getClassCode() != selectedBean.getClassCode()) {
                        if (bean.getClassCode() > selectedBean.getClassCode()) {
                            toggleExpand(position, bean);
                        } else {    //回缩
                            switchExpansion(position, bean, selectedBean);
                        }
                    } else {
                        toggleExpand(position, bean);
                        // Closing the sibling that was selected keeps only one branch open at that
                        // level.
                        if (selectedBean.is_open()) {
                            adapter.removeList(selectedBean.getChildList());
                            selectedBean.setIs_open(false);
                        }
                    }
                } else {
                    toggleExpand(position, bean);
                }
                // The selection is replaced before the chain update below, which still reads the
                // previous selection from the local selectedBean.
                controller.setSelectedBean(bean);

                // Date properties are skipped: their single child holds the date range, and no
                // click changes it.
                if (!StringUtils.endsWith(bean.getDisplay_code(), "_date")){
                    NewScreenBean childBean;
                    NewScreenBean fatherBean;
                    switch (bean.getClassCode()){
                        case 1:
                            // A level-1 bean is an option under a level-0 property header. The
                            // click is ignored when it reaches the selected bean's parent, the
                            // option already chosen, or the selected bean itself.
                            fatherBean = bean.getFatherBean();
                            //不做任何处理
                            if ((selectedBean.getFatherBean() != null && selectedBean.getFatherBean().equals(bean))
                                    || (fatherBean.getChildBean() != null && fatherBean.getChildBean().equals(bean))
                                    || bean.equals(selectedBean)){
                                break;
                            }

                            // The old choice and its chosen level-2 category are unselected and
                            // cleared, so getFinalScreenResult reads only the new chain.
                            if (fatherBean.getChildBean() != null) {
                                fatherBean.getChildBean().setIs_selected(false);
                                if (fatherBean.getChildBean().getChildBean() != null){
                                    fatherBean.getChildBean().getChildBean().setIs_selected(false);
                                    //激活的被选中商品分类的详情
                                    fatherBean.getChildBean().setChildBean(null);
                                }
                                fatherBean.setChildBean(null);
                            }
                            bean.setIs_selected(true);
                            fatherBean.setChildBean(bean);
                            break;
                        case 2:
                            // A level-2 bean is a goods category under a level-1 option. It
                            // replaces the option's previous category choice.
                            fatherBean = bean.getFatherBean();
                            if (fatherBean.getChildBean() != null){
                                fatherBean.getChildBean().setIs_selected(false);
                                fatherBean.setChildBean(null);
                            }
                            bean.setIs_selected(true);
                            fatherBean.setChildBean(bean);
                            break;
                        // Level-0 headers carry no selection state.
                        default:
                            break;
                    }
                }
            }
        };
        callback.returnListViewOnItemClickListener(onItemClickListener);
    }

    /**
     * 分类列表折叠与展开
     */
    private void toggleExpand(int position, NewScreenBean bean) {
        // Beans without a child list are leaf rows and ignore toggling. Children go in at position
        // + 1, right under the clicked row; for example, a click at row 3 inserts them from row 4.
        if (bean.getChildList() != null) {
            if (bean.is_open()) {
                adapter.removeList(bean.getChildList());
                bean.setIs_open(false);
            } else {//需要展开项
                bean.setIs_open(true);
                adapter.addDateList(bean.getChildList(), position + 1);
            }
        }
    }

    /**
     * <p>
     * 列表回缩,切换当前项的展开状态并收起选中项及其父级展开项
     * </p>
     */
    private void switchExpansion(int position, NewScreenBean bean, NewScreenBean selectedBean) {
        //需要展开项
        if (!bean.is_open()) {
            // Unlike toggleExpand, this step does not first check for a child list.
            adapter.addDateList(bean.getChildList(), position + 1);
            bean.setIs_open(true);
        }
        //取消展开项
        else {
            adapter.removeList(bean.getChildList());
            bean.setIs_open(false);
        }
        // After the clicked bean is toggled, the previously selected branch is closed upward to
        // the clicked bean's level.
        collapseAncestors(position, bean, selectedBean);
    }

    /**
     * <p>
     * 向上回缩
     * </p>
     */
    private void collapseAncestors(int position, NewScreenBean bean, NewScreenBean selectedBean) {
        //移除选中项的所有子信息
        if (selectedBean.getChildList() != null && selectedBean.getChildList().size() > 0) {
            // The selected bean's own rows are removed first, so no rows stay open beneath a
            // collapsed ancestor.
            adapter.removeList(selectedBean.getChildList());
            selectedBean.setIs_open(false);
        }
        // The walk climbs through fathers until one has the clicked bean's level, then closes it.
        // Example: the selected bean is level 2 under A (level 1) under R (level 0), and B (level
        // 0) is clicked. A has level 1, not 0, so the walk recurses on A and removes A's rows. R
        // matches level 0, so R's rows are removed and R closes. The walk stops at a bean with no
        // father.
        NewScreenBean fatherBean = selectedBean.getFatherBean();
        if (fatherBean != null) {
            if (fatherBean.getClassCode() == bean.getClassCode()) {
                adapter.removeList(fatherBean.getChildList());
                fatherBean.setIs_open(false);
                selectedBean.setFatherBean(fatherBean);
            } else {
                collapseAncestors(position, bean, fatherBean);
            }
        }
    }

    /**
     * The receiver attaches the returned adapter and listener to its list view.
     */
    public interface Callback {

        void returnListViewAdapter(BaseAdapter adapter);

        void returnListViewOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);
    }
}
