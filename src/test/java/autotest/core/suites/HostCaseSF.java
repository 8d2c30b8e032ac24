package autotest.core.suites;

import org.testng.annotations.Test;

/** A test class that needs the logins read at suite start and the host given on the command line (run by BasicTestCaseSFTest). */
public class HostCaseSF extends BasicTestCaseSF {
	@Test
	public void opensTheGivenHost() {
		// citizen1 must come from the logins read at suite start.
		assertTrue(loginMap.containsKey("citizen1"));
		browser.getWebDriver().get(PROP_HOST);
		// Prefix check against the host that BasicTestCaseSFTest sets on the command line.
		assertTrue(browser.getWebDriver().getCurrentUrl().startsWith("http://127.0.0.1:8180"));
	}
}
