/*
 * Checked DbException subtype with no extra state, so any code that catches DbException, as the
 * report tasks do, also catches it.
 */
package ue.core.exception;

public class OutOfRangeException extends DbException {

	public OutOfRangeException() {
	}

	public OutOfRangeException(String message) {
		super(message);
	}

	public OutOfRangeException(String message, Throwable cause) {
		super(message, cause);
	}

	public OutOfRangeException(Throwable cause) {
		super(cause);
	}
}
