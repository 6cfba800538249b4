package ue.core.exception;

/**
 * Final unchecked CoreRuntimeException subtype with no state of its own; it cannot be subclassed
 * and only forwards the message and cause.
 */
public final class SyncException extends CoreRuntimeException {

	public SyncException() {
		super();
	}

	public SyncException(String message) {
		super(message);
	}

	public SyncException(String message, Throwable cause) {
		super(message, cause);
	}

	public SyncException(Throwable cause) {
		super(cause);
	}

}
