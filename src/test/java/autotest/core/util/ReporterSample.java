package autotest.core.util;

import org.testng.annotations.Test;

/** The suite that ReporterTest has the Reporter report on: one method passes, one fails. */
public class ReporterSample {
	@Test(description = "passes")
	public void passingMethod() {
	}

	@Test(description = "fails")
	public void failingMethod() {
		// A plain runtime exception, so TestNG counts the method as failed.
		throw new TestFailedException();
	}
}
