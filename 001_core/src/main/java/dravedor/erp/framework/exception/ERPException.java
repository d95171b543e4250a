/*
 * Unchecked exception that carries an ERPExceptionType. The two shorter constructors default the
 * type to ERROR, and the message-only one passes a null cause.
 */
package dravedor.erp.framework.exception;

/**
 * ERP异常
 */
public class ERPException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final ERPExceptionType type;

	public ERPException(String message) {
		this(ERPExceptionType.ERROR, message, null);
	}

	public ERPException(String message, Throwable cause) {
		this(ERPExceptionType.ERROR, message, cause);
	}

	public ERPException(ERPExceptionType type, String message, Throwable cause) {
		super(message, cause);
		this.type = type;
	}

	public ERPExceptionType getType() {
		return type;
	}
}
