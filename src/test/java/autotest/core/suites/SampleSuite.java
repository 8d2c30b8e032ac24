/*
 * Puts BasicTestSuite.tearDown through a 502 page, browsers whose window is already closed, and a
 * null browser; BasicTestSuiteTest checks the outcome.
 */
package autotest.core.suites;

import java.lang.reflect.Method;

import org.testng.Assert;
import org.testng.annotations.Test;

import autotest.core.util.Browser;

/** A suite as its users write one on BasicTestSuite (run by BasicTestSuiteTest). */
public class SampleSuite extends BasicTestSuite {
	@Test
	public void endsOnAGatewayError() {
		Browser b = initBrowser();
		b.getWebDriver().get(b.getHost() + "/error/502");
		tearDown(b);
	}

	@Test
	public void closesBrowsersWhoseWindowIsGone(Method method) {
		Browser b = initBrowser();
		Browser c = initBrowser();
		b.getWebDriver().close();
		c.getWebDriver().close();
		tearDown(b);
		// Both tearDown overloads are used, and each must clear the driver even though its window
		// is gone.
		tearDown(method, c);
		Assert.assertNull(b.getWebDriver());
		Assert.assertNull(c.getWebDriver());
	}

	@Test
	public void acceptsABrowserThatNeverStarted() {
		tearDown(null);
	}
}
