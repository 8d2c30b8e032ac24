package autotest.core.suites;

import org.openqa.selenium.By;
import org.testng.annotations.Test;

/** A test class as its users write one on BasicTestCaseSF (run by BasicTestCaseSFTest). */
public class SampleCaseSF extends BasicTestCaseSF {
	@Test
	public void opensThePortal() {
		browser.getWebDriver().get(PROP_HOST);
		assertTrue(browser.isElementDisplay(By.xpath("//a[contains(@href,'pgu/personcab')]")));
	}

	@Test
	public void failsAtTheEnd() {
		// verifyTrue only records the error and the method keeps going; isFail fails it at the
		// end.
		verifyTrue(false);
		log.info("after verify");
		isFail();
	}
}
