/*
 * Unchecked exception with no message; ReporterSample throws it to fail a method.
 */
package autotest.core.util;

/**
 * Тест прерван вызовом failure().
 */
public class TestFailedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TestFailedException() {
		super();
	}
}
