/*
 * A focus listener bound to one list row position that reacts only when focus is gained, passing
 * that position to the subclass.
 */
package ue.ykx.util;

import android.view.View;

public abstract class EditListOnFocusListener implements View.OnFocusChangeListener {

	int position;

	public EditListOnFocusListener(int position) {
		this.position = position;
	}

	protected abstract void onFocusGained(int position);

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			onFocusGained(position);
		}
	}

}
