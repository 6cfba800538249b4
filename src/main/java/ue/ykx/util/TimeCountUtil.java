/*
 * Counts down on a button in one of two modes. In verification mode the button is unclickable and
 * shows the seconds left before the resend text. In confirm mode it stays clickable, shows the
 * confirm label with the seconds, and calls the CallBack when time runs out.
 */
package ue.ykx.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import ue.ykx.R;

public class TimeCountUtil extends CountDownTimer {  
      private Button button;//倒计时时的按钮
      private Context context;//倒计时的Activity或Fragment上下文
      private  CallBack callback;
      private  boolean needConfirm;//判断是否需要确认回调
      public interface CallBack {
          void timeEnd();
      }
    /**
     * This constructor leaves callback null and needConfirm false, so onFinish never reaches
     * callback.timeEnd().
     */
    public TimeCountUtil(Context context,Button button, long millisInFuture,long countDownInterval) {
        super(millisInFuture, countDownInterval); 
        this.context=context;
        this.button = button;  
        this.needConfirm=false;
    }

    public TimeCountUtil(Context context,Button button, long millisInFuture,long countDownInterval,boolean needConfirm,CallBack callback) {
        super(millisInFuture, countDownInterval);
        this.context=context;
        this.button = button;
        this.needConfirm=needConfirm;
        this.callback=callback;
    }

    @Override  
    public void onFinish() {//计时完毕时触发
        button.setClickable(true);
        if(needConfirm){
            button.setText(R.string.keyboard_confirm);
            // callback must be non-null whenever needConfirm is true.
            callback.timeEnd();
        }else{
            button.setText(R.string.get_verification_note);
        }
    }  
    @Override  
    public void onTick(long millisUntilFinished){//计时过程显示
        button.setClickable(this.needConfirm);//对于验证码这样的，是不能点的，对于确认功能是可以点的
        if(needConfirm){
            // Integer division truncates, so a tick at 59400 ms shows (59).
            button.setText(context.getString(R.string.keyboard_confirm)+" (" + millisUntilFinished / 1000 + ")");
        }else{
            // The long is concatenated first, so 59400 ms yields "59" followed by the resend text.
            button.setText(+millisUntilFinished / 1000 +context.getString(R.string.again_get_verification_sms));
        }
    }
}
