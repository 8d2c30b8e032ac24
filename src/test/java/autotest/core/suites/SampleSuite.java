package autotest.core.suites;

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
}
