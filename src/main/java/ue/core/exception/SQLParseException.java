/*
 * Checked DbException subtype with no extra state; the report tasks' DbException handlers turn it
 * into ERROR_DB.
 */
package ue.core.exception;

public class SQLParseException extends DbException {

	public SQLParseException() {
	}

	public SQLParseException(String message) {
		super(message);
	}

	public SQLParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public SQLParseException(Throwable cause) {
		super(cause);
	}
}
