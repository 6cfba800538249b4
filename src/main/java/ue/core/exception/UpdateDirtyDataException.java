/*
 * Unchecked CoreRuntimeException subtype with no extra state; its constructors pass the message
 * and cause straight up the chain.
 */
package ue.core.exception;

public class UpdateDirtyDataException extends CoreRuntimeException {

	public UpdateDirtyDataException() {
		super();
	}

	public UpdateDirtyDataException(String message) {
		super(message);
	}

	public UpdateDirtyDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public UpdateDirtyDataException(Throwable cause) {
		super(cause);
	}
}
