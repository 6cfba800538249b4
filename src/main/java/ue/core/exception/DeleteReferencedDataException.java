/*
 * Unchecked exception that carries an id string as well as a message and cause. Every constructor
 * takes the id first and stores it unchanged, and getId returns it, even when it is null.
 */
package ue.core.exception;

public class DeleteReferencedDataException extends CoreRuntimeException {

	private String id;

	public DeleteReferencedDataException(String id) {
		super();
		this.id = id;
	}

	public DeleteReferencedDataException(String id, String message) {
		super(message);
		this.id = id;
	}

	public DeleteReferencedDataException(String id, String message, Throwable cause) {
		super(message, cause);
		this.id = id;
	}

	public DeleteReferencedDataException(String id, Throwable cause) {
		super(cause);
		this.id = id;
	}

	public String getId() {
		return this.id;
	}
}
