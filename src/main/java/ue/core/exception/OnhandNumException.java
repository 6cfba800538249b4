/*
 * Unchecked CoreRuntimeException subtype with no state of its own; its constructors forward the
 * message and cause unchanged.
 */
package ue.core.exception;

public class OnhandNumException extends CoreRuntimeException {

	public OnhandNumException() {
		super();
	}

	public OnhandNumException(String message) {
		super(message);
	}

	public OnhandNumException(String message, Throwable cause) {
		super(message, cause);
	}

	public OnhandNumException(Throwable cause) {
		super(cause);
	}

}
