/*
 * Ties the soft keyboard and input focus of an activity to touches. One shared touch listener sits
 * on the root view and on an optional pull-to-refresh list, and it clears the current focus and
 * hides the keyboard when the user touches outside. The two constructors wire a search box
 * differently. The EditText form toggles a clear icon and an optional scan icon as the text
 * changes. The View form looks up et_find and iv_cancel inside the given view and stores the
 * registered boxes in the content view's tag, so later managers on the same screen can see them.
 * Both constructors end by calling recordListView.
 */
package ue.ykx.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import ue.ykx.R;

public class EditStatusManager {
    /**
     * Search boxes already wired. In the View constructor this list is replaced by the one held in
     * the root view's tag, so managers on the same screen may share it.
     */
    private List<EditText> editTexts = new ArrayList<EditText>();
    private View rootView;
    private Activity activity;
    /**
     * Returning false leaves the touch unconsumed, so the view still handles it normally after
     * focus is cleared.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            cancelEdit();
            return false;
        }
    };

    public EditStatusManager(final Activity activity, final EditText et, PullToRefreshSwipeMenuListView mListView) {
        this(activity, et, mListView, false);
    }

    /**
     * @param activity
     * @param et
     * @param mListView
     * @param isScan    是否是扫描
     */
    public EditStatusManager(final Activity activity, final EditText et, PullToRefreshSwipeMenuListView mListView,
                             final boolean isScan) {
        this.activity = activity;
        // The decor view covers the whole window, so a touch anywhere that reaches it drops focus.
        rootView = activity.getWindow().getDecorView();
        rootView.setOnTouchListener(touchListener);
        // Both icons are looked up in the activity rather than around et, so the activity layout
        // must contain iv_cancel and iv_scan.
        final ImageView iv_cancel = (ImageView) activity.findViewById(R.id.iv_cancel);
        final ImageView iv_scan = (ImageView) activity.findViewById(R.id.iv_scan);

        et.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                // Non-empty text shows the clear icon and hides scan. Empty text hides clear and
                // shows scan only when isScan is true, so with isScan false both icons stay
                // hidden.
                if (s.length() > 0) {
                    iv_cancel.setVisibility(View.VISIBLE);
                    iv_scan.setVisibility(View.GONE);
                } else {
                    iv_cancel.setVisibility(View.GONE);
                    if (isScan) iv_scan.setVisibility(View.VISIBLE);
                    else iv_scan.setVisibility(View.GONE);
                }
            }
        });

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is cleared and then given focus again, so the user can keep typing in it
                // after the clear.
                et.setText("");
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
                et.requestFocus();
                et.findFocus();
            }
        });
        editTexts.add(et);
        recordListView(mListView);

    }

    public EditStatusManager(final Activity activity, final View view, PullToRefreshSwipeMenuListView mListView) {
        try {
            this.activity = activity;
            // Unlike the other constructor, touches are caught on the content view, and that
            // view's tag carries the list of registered boxes.
            rootView = activity.findViewById(android.R.id.content);
            rootView.setOnTouchListener(touchListener);
            if (rootView.getTag() != null) {
                // Reusing the tag list lets a second manager detect a box that was wired earlier.
                // The cast assumes only this class sets that tag.
                editTexts = (List<EditText>) rootView.getTag();
            }
            final EditText et = (EditText) view.findViewById(R.id.et_find);
            if (et != null) {
                // The contains check stops the same box from getting a second watcher and a second
                // click listener.
                if (!editTexts.contains(et)) {
                    final ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);

                    et.addTextChangedListener(new YkxTextWatcher() {
                        @Override
                        public void input(String s, int start, int before, int count) {
                            if (s.length() > 0) {
                                iv_cancel.setVisibility(View.VISIBLE);
                            } else {
                                iv_cancel.setVisibility(View.GONE);
                            }
                        }
                    });

                    iv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            et.setText("");
                        }
                    });

                    editTexts.add(et);
                    // Storing the list back in the tag makes it available to later managers on the
                    // same content view.
                    rootView.setTag(editTexts);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        recordListView(mListView);
    }

    public void cancelEdit() {
        clearFocus();
    }

    /**
     * Acts only when the box's tag is Boolean true; any other tag, or a null box, does nothing.
     * Focus moves to the root view before the keyboard is hidden.
     */
    public void cancelEdit(EditText editText) {
        if (editText != null) {
            if (editText.getTag() instanceof Boolean) {
                Boolean isShow = (Boolean) editText.getTag();
                if (isShow) {
                    rootView.requestFocus();
                    Utils.hideSoftInput(activity, editText);
                }
            }
        }

    }

    /**
     * Hides the keyboard for whichever view holds focus and then clears that focus; does nothing
     * when no view is focused.
     */
    public void clearFocus() {
        View view = activity.getCurrentFocus();
        if (view != null) {
            Utils.hideSoftInput(activity, view);
            view.clearFocus();
        }
    }

    /**
     * A null list is ignored. Otherwise both the list's edit-status callback and touches on the
     * list lead to clearFocus.
     */
    public void recordListView(PullToRefreshSwipeMenuListView mListView) {
        if (mListView != null) {
            mListView.setOnEditStatusCallback(new PullToRefreshAdapterViewBase.OnEditStatusCallback() {
                @Override
                public void cancel() {
                    EditStatusManager.this.clearFocus();
                }
            });
            mListView.setOnTouchListener(touchListener);
        }
    }
}
