package test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.testng.annotations.Test;

import autotest.StandIns;
import autotest.TestNGRun;

public class SFTestSuiteTest {
	@Test
	public void s74SendsTheOrderAndCancelsIt() throws Exception {
		StandIns.start("PortalServer", "127.0.0.1", 8180);
		// BasicTestCaseSF sets these JVM-wide when its tests run first
		System.setProperty("autotests.getServiceFromCatalog", "false");
		System.setProperty("autotests.sendOrder", "true");
		TestNGRun run;
		try {
			run = new TestNGRun(List.of("TestSuites/S74.xml"));
		} finally {
			System.clearProperty("autotests.getServiceFromCatalog");
			System.clearProperty("autotests.sendOrder");
		}
		String log = Files.readString(new File("logs/S74.txt").toPath());
		assertEquals(TestNGRun.names(run.results.getPassedTests()), List.of("S74"), log);
		assertTrue(log.matches("(?s).*Статус: Отправлено в ведомство.*Ожидаем смены статуса на \\[Отменено\\].*КОНЕЦ ТЕСТА.*"), log);
		assertTrue(Files.readString(new File("methods/PassedMethods.txt").toPath()).matches("(?s)S74: Номер заявки = \\d+\\..*"));
	}
}
