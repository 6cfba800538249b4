/*
 * Shows a modal progress dialog with an animated spinner image and an optional message, built from
 * the dialog_loading layout. Both constructors inflate the layout through init, so the icon and
 * message views exist before any setter runs. The static create applies the ProgressHUD theme, the
 * cancel settings and a centered window, and each show overload wraps create plus display,
 * returning null instead of throwing when anything fails. The spinner's frame animation starts
 * once the window's focus changes.
 */
package ue.ykx.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ue.ykx.R;

public class LoadingDialog extends Dialog {

  private ImageView loadingIcon;

  private TextView messageView;

  public LoadingDialog(Context context) {
    super(context);
    init();
  }

  public LoadingDialog(Context context, int theme) {
    super(context, theme);
    init();
  }

  public static LoadingDialog create(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    LoadingDialog dialog = new LoadingDialog(context, R.style.ProgressHUD);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setTitle(null);
    dialog.setMessage(message);
    // This later call replaces the false set above, so touch-outside cancelling ends up following
    // the cancelable flag.
    dialog.setCanceledOnTouchOutside(cancelable);
    dialog.setCancelable(cancelable);
    dialog.setOnCancelListener(cancelListener);
    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    lp.dimAmount = 0.1f; // 遮罩透亮度
    lp.gravity = Gravity.CENTER;
    dialog.getWindow().setAttributes(lp);
    return dialog;
  }

  private void init() {
    this.setContentView(R.layout.dialog_loading);
    loadingIcon = (ImageView) findViewById(R.id.iv_loading);
    messageView = (TextView) findViewById(R.id.txt_message);
  }

  public static LoadingDialog show(Context context, int resId) {
    LoadingDialog dialog = null;
    try {
      // Resolving the string inside the try means a bad resource id is caught and yields null;
      // dialogs from this overload are never cancelable and have no cancel listener.
      dialog = show(context, context.getResources().getString(resId), false, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return dialog;
  }

  public static LoadingDialog show(Context context, CharSequence message, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    LoadingDialog dialog = null;
    try {
      // If create or show throws, the exception is printed and the caller gets null, so callers
      // must check before dismissing.
      dialog = create(context, message, cancelable, cancelListener);
      dialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return dialog;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // Relies on the iv_loading view having an AnimationDrawable background; start runs on every
    // focus change, whether focus is gained or lost.
    AnimationDrawable spinner = (AnimationDrawable) loadingIcon.getBackground();
    spinner.start();
  }

  public void setMessage(int resId) {
    messageView.setVisibility(View.VISIBLE);
    messageView.setText(resId);
    messageView.invalidate();
  }

  public void setMessage(CharSequence message) {
    // A null or empty message leaves the message view's visibility as the layout set it, whereas
    // the int overload always makes it visible.
    if (message != null && message.length() > 0) {
      messageView.setVisibility(View.VISIBLE);
      messageView.setText(message);
      messageView.invalidate();
    }
  }
}
