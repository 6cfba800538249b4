/*
 * Checked CoreException subtype; the report tasks turn it and its subclasses into a database error
 * status.
 */
package ue.core.exception;

public class DbException extends CoreException {

	public DbException() {
		super();
	}

	public DbException(String message) {
		super(message);
	}

	public DbException(String message, Throwable cause) {
		super(message, cause);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
