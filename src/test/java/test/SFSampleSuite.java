package test;

import org.openqa.selenium.By;
import org.testng.annotations.Test;

import autotest.core.suites.BasicTestSuite;
import autotest.core.util.Assistant;
import autotest.core.util.Browser;

/** Test descriptions of the negative paths and of form 74 not sent, run as SFTestSuite runs its own (by SFTestSuiteTest). */
public class SFSampleSuite extends BasicTestSuite {
	@Test
	public void wrongPassword() {
		run("wrongPassword", false, null);
	}

	@Test
	public void unavailableService() {
		run("unavailableService", false, null);
	}

	@Test
	public void refusedOrder() {
		run("refusedOrder", false, null);
	}

	@Test
	public void validationFails() {
		run("validationFails", false, null);
	}

	@Test
	public void unknownValidateType() {
		run("unknownValidateType", false, null);
	}

	@Test
	public void unitById() {
		run("unitById", true, "Тверская область / РЭО ГИБДД г. Ржев");
	}

	@Test
	public void unknownBrand() {
		run("unknownBrand", true, null);
	}

	/**
	 * Runs the description as SFTestSuite runs its own; form 74 (pgu) through TestServicesPgu, not
	 * sent, where unit, if given, is what its field shows at the end.
	 */
	private void run(String name, boolean pgu, String unit) {
		Browser b = null;
		try {
			b = initBrowser();
			autotest.core.sf.Test t = pgu ? initTestServicesPgu(b) : initTest(b);
			// Form 74 is run without sending, so the unit field is still on the page for the check
			// below.
			if (pgu) t.setSendOrder(false);
			t.InitFromXML("src\\test\\resources\\test\\sf\\" + name + ".xml");
			t.initService();
			t.execute();
			// This check runs only after execute, so it sees the field's final value.
			if (unit != null) org.testng.Assert.assertEquals(b.getWebDriver().findElement(By.id("unit")).getAttribute("value"), unit);
		} catch (Throwable e) {
			Assistant.logException(e);
			// Any throwable, assertion failures included, is logged and reported as a failed
			// assertion, and the finally block still closes the browser.
			assertTrue(false, b);
		} finally {
			tearDown(b);
		}
	}
}
