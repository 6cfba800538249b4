/*
 * Carries a filter outcome to ScreenCallback2: a status of RESULT_OK or RESULT_CANCEL plus the
 * parameter array, kept as the same reference.
 */
package ue.ykx.screen;

import java.io.Serializable;

import ue.core.common.query.FieldFilterParameter;

public class ScreenResult implements Serializable {
	
	public static final int RESULT_OK = 0;
	
	public static final int RESULT_CANCEL = 1;
	
	/**
	 * Starts at 0, which equals RESULT_OK until setStatus is called.
	 */
	private int mStatus;
	
	private FieldFilterParameter[] mParams;
	
	public ScreenResult(FieldFilterParameter[] params) {
		mParams = params;
	}

	public FieldFilterParameter[] getParams() {
		return mParams;
	}
	
	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}
	
}
