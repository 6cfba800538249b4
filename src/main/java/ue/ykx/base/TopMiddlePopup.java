/*
 * Shows a full-screen, transparent popup window that drops down from an anchor view and lists
 * strings in a panel one third of the screen wide. The constructor inflates top_popup, then
 * layoutViews sizes and places the panel and wires item clicks, then setupWindow sets the window
 * size, animation and outside-touch dismissal, so layoutViews must run first to fill popupLayout.
 * anchorSide 1 places the panel left and 2 places it right; any other value keeps the layout's own
 * params and the default animation. The list adapter is built only on the first show.
 */
package ue.ykx.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import ue.ykx.R;
import ue.ykx.adapter.PopupAdapter;

public class TopMiddlePopup extends PopupWindow {

  private PopupAdapter adapter;

  private ArrayList<String> items;

  private ListView listView;

  private int screenWidth;

  private LinearLayout popupLayout;

  private AdapterView.OnItemClickListener itemClickListener;

  private int xOffset;

  private LayoutInflater inflater = null;

  private Context mContext;

  private boolean firstShow = true;

  private int anchorSide;

  private View contentView;

  public TopMiddlePopup(Context mContext, int screenWidth, int xOffset,
      AdapterView.OnItemClickListener listener, ArrayList<String> items, int anchorSide) {
    inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.contentView = inflater.inflate(R.layout.top_popup, null);
    this.mContext = mContext;
    this.items = items;
    this.itemClickListener = listener;
    this.anchorSide = anchorSide;
    this.screenWidth = screenWidth;
    this.xOffset = xOffset;

    layoutViews();
    setupWindow();
  }

  private void layoutViews() {
    listView = (ListView) contentView.findViewById(R.id.popup_lv);
    popupLayout = (LinearLayout) contentView.findViewById(R.id.popup_layout);
    listView.setOnItemClickListener(itemClickListener);
    if (anchorSide == 1) {
      // left
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupLayout.getLayoutParams();
      // For a 1080-pixel screen this gives a width of 360 and a right margin of 648.
      lp.width = (int) (screenWidth * 1.0 / 3);
      lp.setMargins(0, 0, (int) (screenWidth * 3.0 / 5), 0);
      popupLayout.setLayoutParams(lp);
    } else if (anchorSide == 2) {
      // right
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupLayout.getLayoutParams();
      lp.width = (int) (screenWidth * 1.0 / 3);
      // For a 1080-pixel screen the left margin is 1080 * 3 / 4.5 = 720, so the 360-wide panel
      // ends at pixel 1080, the right edge.
      lp.setMargins((int) (screenWidth * 3.0 / 4.5), 0, 0, 0);
      popupLayout.setLayoutParams(lp);
    }
  }

  private void setupWindow() {
    setContentView(contentView);
    // Matching the parent makes the window cover the screen, so taps around the panel reach the
    // contentView touch listener below.
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    setFocusable(true);
    if (anchorSide == 1) {
      // left
      setAnimationStyle(R.style.AnimTopLeft);
    } else if (anchorSide == 2) {
      // right
      setAnimationStyle(R.style.AnimTopRight);
    }
    // A fully transparent background keeps the area around the panel see-through.
    setBackgroundDrawable(new ColorDrawable(0x00000000));
    // dismiss when released outside the list panel
    contentView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // These bounds are relative to the panel's parent, and a y below the panel's bottom counts
        // as outside.
        int height = popupLayout.getBottom();
        int left = popupLayout.getLeft();
        int right = popupLayout.getRight();
        int y = (int) event.getY();
        int X = (int) event.getX();
        if (event.getAction() == MotionEvent.ACTION_UP) {
          // Only a release below the panel or beside it dismisses; a release above the panel's
          // bottom within its left and right edges keeps the popup open.
          if (y > height || X < left || X > right) {
            dismiss();
          }
        }
        // Returning true consumes every touch on the content view, including down and move events.
        return true;
      }
    });
  }

  public void show(View anchor) {
    // The adapter is created once and reused by later shows, so the items list passed to the
    // constructor is the one it keeps.
    if (firstShow) {
      firstShow = false;
      adapter = new PopupAdapter(mContext, items, anchorSide);
      listView.setAdapter(adapter);
    }
    // Zero offsets place the window's top-left corner directly under the anchor's bottom-left
    // corner.
    this.showAsDropDown(anchor, 0, 0);
  }
}
