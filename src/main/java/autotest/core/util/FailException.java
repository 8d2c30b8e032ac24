/*
 * Unchecked exception that carries only a message.
 */
package autotest.core.util;

public class FailException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FailException(String message) {
		super(message);
	}
}
