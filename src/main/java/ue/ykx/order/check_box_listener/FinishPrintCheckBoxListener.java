/*
 * Forwards each checked-state change of a compound button to the GetChecked callback given at
 * construction; the button itself is ignored and the callback must be non-null.
 */
package ue.ykx.order.check_box_listener;

import android.widget.CompoundButton;

public class FinishPrintCheckBoxListener implements CompoundButton.OnCheckedChangeListener{
	private GetChecked checkedCallback;
	
	public interface GetChecked{
		public void getChecked(boolean isChecked);
	}
	
	public FinishPrintCheckBoxListener(GetChecked checkedCallback){
		this.checkedCallback=checkedCallback;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		checkedCallback.getChecked(isChecked);
	}

}
