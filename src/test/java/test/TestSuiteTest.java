package test;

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

public class TestSuiteTest {
	@Test
	public void suiteFilePassesMethods6And7AndFailsTheOthersWithAScreenshot() throws Exception {
		StandIns.start("PortalServer", "127.0.0.1", 8180);
		// A lambda cannot assign a local variable, so the run is passed out of the lambda through
		// this one-element array.
		TestNGRun[] suite = new TestNGRun[1];
		String printed = TestNGRun.printed(() -> suite[0] = new TestNGRun(List.of("TestSuites/TestSuite.xml")));
		TestNGRun run = suite[0];
		assertTrue(printed.matches("(?s).*ВЫВОД ЛОГОВ В КОНСОЛЬ.*----- test_method7\\.txt -----.*"));
		assertEquals(TestNGRun.names(run.results.getPassedTests()), List.of("test_method6", "test_method7"));
		assertEquals(TestNGRun.names(run.results.getFailedTests()).size(), 5);
		for (int i = 1; i <= 7; i++) {
			String log = Files.readString(new File("logs/test_method" + i + ".txt").toPath());
			assertTrue(log.contains("(test_method" + i + ") НАЧАЛО ТЕСТА") && log.contains("(test_method" + i + ") КОНЕЦ ТЕСТА"), log);
			Matcher screenshot = Pattern.compile("Assert error\\. (\\S+\\.png)").matcher(log);
			// find runs first, so group is read only after a match. Methods 1 to 5 must name an
			// existing screenshot file and methods 6 and 7 must not; for example, i = 6 expects
			// false.
			assertEquals(screenshot.find() && new File(screenshot.group(1)).isFile(), i <= 5, log);
		}
	}
}
