/*
 * A YkxTextWatcher bound to a row position; each input call forwards the text with that position
 * to onTextInputAt, ignoring start, before and count.
 */
package ue.ykx.util;

public abstract class EditListTextWatcher extends YkxTextWatcher {

	int position;

	public EditListTextWatcher(int position) {
		this.position = position;
	}

	@Override
	public void input(String text, int start, int before, int count) {
		onTextInputAt(text, position);
	}

	protected abstract void onTextInputAt(String text, int position);
}
