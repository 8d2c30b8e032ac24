package test;

import org.testng.annotations.Test;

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
