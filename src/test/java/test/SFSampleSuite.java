package test;

import org.openqa.selenium.By;
import org.testng.annotations.Test;

import autotest.core.sf.TestServicesPgu;
import autotest.core.suites.BasicTestSuite;
import autotest.core.util.Assistant;
import autotest.core.util.Browser;

/** Test descriptions of the negative paths, run as SFTestSuite runs its own (by SFTestSuiteTest). */
public class SFSampleSuite extends BasicTestSuite {
	@Test
	public void wrongPassword() {
		run("wrongPassword");
	}

	@Test
	public void unavailableService() {
		run("unavailableService");
	}

	@Test
	public void refusedOrder() {
		run("refusedOrder");
	}

	@Test
	public void validationFails() {
		run("validationFails");
	}

	@Test
	public void unitById() {
		runPgu("unitById", "Тверская область / РЭО ГИБДД г. Ржев");
	}

	@Test
	public void unknownBrand() {
		runPgu("unknownBrand", null);
	}

	/** Form 74 through TestServicesPgu, not sent; unit, where given, is what its field shows at the end. */
	private void runPgu(String name, String unit) {
		Browser b = null;
		try {
			b = initBrowser();
			TestServicesPgu t = initTestServicesPgu(b);
			t.setSendOrder(false);
			t.InitFromXML("src\\test\\resources\\test\\sf\\" + name + ".xml");
			t.initService();
			t.execute();
			if (unit != null) org.testng.Assert.assertEquals(b.getWebDriver().findElement(By.id("unit")).getAttribute("value"), unit);
		} catch (Throwable e) {
			Assistant.logException(e);
			assertTrue(false, b);
		} finally {
			tearDown(b);
		}
	}

	private void run(String name) {
		Browser b = null;
		try {
			b = initBrowser();
			autotest.core.sf.Test t = initTest(b);
			t.InitFromXML("src\\test\\resources\\test\\sf\\" + name + ".xml");
			t.initService();
			t.execute();
		} catch (Throwable e) {
			Assistant.logException(e);
			assertTrue(false, b);
		} finally {
			tearDown(b);
		}
	}
}
