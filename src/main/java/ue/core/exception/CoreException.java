/*
 * Checked base exception whose constructors only forward to Exception, so callers must declare or
 * catch it.
 */
package ue.core.exception;

public class CoreException extends Exception {

	public CoreException() {
	}

	public CoreException(String message) {
		super(message);
	}

	public CoreException(String message, Throwable cause) {
		super(message, cause);
	}

	public CoreException(Throwable cause) {
		super(cause);
	}
}
