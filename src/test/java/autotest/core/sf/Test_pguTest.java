/*
 * Runs Test_pgu end to end against PortalServer on port 8180, once with the suite file as given
 * and once with its service URL removed, and expects a numeric order id that the success message
 * in logs/Test_pgu.txt repeats.
 */
package autotest.core.sf;

import static org.testng.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.testng.annotations.Test;

import autotest.StandIns;
import autotest.core.util.Assistant;
import autotest.core.util.Browser;

public class Test_pguTest {
	@Test
	public void executeStepsThroughTheFormAndTheOrderNumberComesBack() throws Exception {
		orderNumberComesBack("TestSuites\\autotestPgu\\autotest.xml");
	}

	/** Without <serviceurl>: the start page, "Вход", the login, the catalog (department, service) and "Получить услугу". */
	@Test
	public void withoutServiceUrlTheCatalogLeadsToTheForm() throws Exception {
		// The regex has no DOTALL flag, so it removes a <serviceurl> element only when it opens
		// and closes on one line.
		String xml = Files.readString(Path.of("TestSuites", "autotestPgu", "autotest.xml")).replaceAll("<serviceurl>.*</serviceurl>", "");
		Files.writeString(Path.of("target", "pgu-catalog.xml"), xml);
		orderNumberComesBack("target\\pgu-catalog.xml");
	}

	private static void orderNumberComesBack(String xml) throws Exception {
		StandIns.start("PortalServer", "127.0.0.1", 8180);
		Browser b = new Browser(Assistant.getFileLogger("Test_pgu"));
		try {
			Test_pgu t = new Test_pgu(b);
			assertTrue(t.InitFromXML(xml));
			// execute runs only when initService returns true, because && short-circuits.
			assertTrue(t.initService() && t.execute());
			String orderId = t.getOrderIdFromResultPage();
			assertTrue(orderId.matches("\\d+"), orderId);
			String log = Files.readString(new File("logs/Test_pgu.txt").toPath());
			assertTrue(log.contains("Заявка успешно отправлена в ведомство. Номер заявления " + orderId + "."), log);
		} finally {
			b.quit();
		}
	}
}
