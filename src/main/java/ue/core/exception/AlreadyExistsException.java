/*
 * Unchecked exception that carries a string for the existing item as well as a message and cause.
 * Every constructor takes that string first and stores it unchanged, and getExistence returns it,
 * even when it is null.
 */
package ue.core.exception;

public class AlreadyExistsException extends CoreRuntimeException {

	private String existence;

	public AlreadyExistsException(String existence) {
		super();
		this.existence = existence;
	}

	public AlreadyExistsException(String existence, String message) {
		super(message);
		this.existence = existence;
	}

	public AlreadyExistsException(String existence, String message, Throwable cause) {
		super(message, cause);
		this.existence = existence;
	}

	public AlreadyExistsException(String existence, Throwable cause) {
		super(cause);
		this.existence = existence;
	}

	public String getExistence() {
		return this.existence;
	}
}
