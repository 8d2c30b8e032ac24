/*
 * Runs sample classes built on BasicTestCaseSF through TestNGRun and checks their outcomes, the
 * per-method log file and the logins and host that every class shares.
 */
package autotest.core.suites;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.testng.annotations.Test;

import autotest.StandIns;
import autotest.TestNGRun;

public class BasicTestCaseSFTest {
	@Test
	public void eachMethodGetsItsBrowserAndLogAndAFailedVerifyFailsAtTheEnd() throws Exception {
		StandIns.start("PortalServer", "127.0.0.1", 8180);
		TestNGRun run = new TestNGRun(List.of(), SampleCaseSF.class);
		assertEquals(TestNGRun.names(run.results.getPassedTests()), List.of("opensThePortal"));
		assertEquals(TestNGRun.names(run.results.getFailedTests()), List.of("failsAtTheEnd"));
		String log = Files.readString(new File("logs/failsAtTheEnd.txt").toPath());
		// (?s) lets .* cross lines; the order shows that a failed verifyTrue logs its error and
		// lets the method go on, and the failure comes only at the end with the error count.
		assertTrue(log.matches("(?s).*НАЧАЛО ТЕСТА.*Verify error.*after verify.*Количество ошибок: 1.*КОНЕЦ ТЕСТА.*"), log);
		Matcher screenshot = Pattern.compile("Verify error\\. (\\S+\\.png)").matcher(log);
		// The screenshot path is the run of non-space characters after 'Verify error. ' ending in
		// .png, and that file must exist.
		assertTrue(screenshot.find() && new File(screenshot.group(1)).isFile(), log);
	}

	/** Every test class sees the logins read once at suite start and the host given on the command line. */
	@Test
	public void classesShareTheLoginsAndTakeTheHostFromTheCommandLine() throws Exception {
		StandIns.start("PortalServer", "127.0.0.1", 8180);
		// Set before the run and cleared in finally so that later tests do not see this host.
		System.setProperty("autotests.host", "http://127.0.0.1:8180");
		try {
			TestNGRun run = new TestNGRun(List.of(), HostCaseSF.class, OtherHostCaseSF.class);
			assertEquals(TestNGRun.names(run.results.getPassedTests()), List.of("opensTheGivenHost", "opensTheGivenHost"),
					Files.readString(new File("logs/opensTheGivenHost.txt").toPath()));
		} finally {
			System.clearProperty("autotests.host");
		}
	}
}
