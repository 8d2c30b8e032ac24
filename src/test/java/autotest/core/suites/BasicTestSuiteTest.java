/*
 * Runs SampleSuite and checks that all three methods pass and what tearDown writes to
 * methods/ErrorMethods.txt.
 */
package autotest.core.suites;

import static org.testng.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.testng.annotations.Test;

import autotest.StandIns;
import autotest.TestNGRun;

public class BasicTestSuiteTest {
	@Test
	public void tearDownWritesTheErrorOfTheLastPageToTheErrorOutcomeFileAndClosesTheBrowser() throws Exception {
		StandIns.start("PortalServer", "127.0.0.1", 8180);
		TestNGRun run = new TestNGRun(List.of(), SampleSuite.class);
		assertEquals(TestNGRun.names(run.results.getPassedTests()), List.of("acceptsABrowserThatNeverStarted", "closesBrowsersWhoseWindowIsGone", "endsOnAGatewayError"));
		// Exactly one line, method name then page error, is expected: the closed windows and the
		// null browser add none.
		assertEquals(Files.readAllLines(new File("methods/ErrorMethods.txt").toPath()), List.of("endsOnAGatewayError: 502 Bad Gateway"));
	}
}
