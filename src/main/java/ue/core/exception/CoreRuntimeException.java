package ue.core.exception;

/**
 * Unchecked base exception whose constructors forward unchanged to RuntimeException, so subclasses
 * need no throws clause.
 */
public class CoreRuntimeException extends RuntimeException {

	public CoreRuntimeException() {
	}

	public CoreRuntimeException(String message) {
		super(message);
	}

	public CoreRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public CoreRuntimeException(Throwable cause) {
		super(cause);
	}
}
