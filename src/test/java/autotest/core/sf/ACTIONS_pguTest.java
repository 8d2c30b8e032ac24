/*
 * Drives ACTIONS_pgu against PortalServer on port 8180: BasicTestSuite prepares a service form,
 * XML action elements go to executeAction on two pages with clickNext between them, and the
 * browser's values are checked. The browser is quit in finally, so a failed assert leaves no
 * window open.
 */
package autotest.core.sf;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertThrows;

import java.io.File;
import java.io.StringReader;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.openqa.selenium.By;
import org.openqa.selenium.ElementNotVisibleException;
import org.testng.annotations.Test;

import autotest.StandIns;
import autotest.core.suites.BasicTestSuite;
import autotest.core.util.Assistant;
import autotest.core.util.Browser;

public class ACTIONS_pguTest {
	@Test
	public void executeActionSetsEachKindOfElementAndAMissingLookupLineFails() throws Exception {
		StandIns.start("PortalServer", "127.0.0.1", 8180);
		Browser b = new Browser(Assistant.getFileLogger("ACTIONS_pgu"));
		try {
			BasicTestSuite suite = new BasicTestSuite();
			suite.InitLoginListFromFile();
			TestServicesPgu form = suite.initTestServicesPgu(b);
			form.setGetServiceFromCatalog(false);
			form.InitFromXML("TestSuites\\autotestS74\\autotest.xml");
			form.initService();
			ACTIONS_pgu act = new ACTIONS_pgu(b);
			// Types by label and by id, and uploads one file found first by XPath and then by id.
			run(act, "<type control='field' label='Фамилия' text='Иванов'/><type control='field' id='firstName' text='Пётр'/>"
					+ "<upload xpath=\"//input[@id='passportScan']\" file='scan.txt'/><upload id='passportScan' file='scan.txt'/>");
			// Waits for the clear link before reading the file name; the expected byte count is
			// taken from upload/scan.txt on disk, so the shown size must match the real file.
			b.waitForElementDisplay(By.xpath("//a[contains(.,'Очистить')]"));
			assertEquals(b.getText("//span[@class='fileName']"), "scan.txt (" + new File("upload/scan.txt").length() + " байт)");
			act.clickNext();
			run(act, "<select control='singleLookup' label='Марка' value='ГАЗ'/><select control='multiLevelLookup' id='unit' value='Москва'/>"
					+ "<select control='radioButton' label='Вид регистрации' value='Новое'/><type control='area' id='comment' text='Без пробега'/>"
					+ "<edsWish checkbox='true'/>");
			String shown = "";
			for (String id : new String[] {"lastName", "firstName", "brand", "unit", "comment"}) shown += b.getAttributeValue(By.id(id), "value") + "|";
			// Fields set by label are read back by id, so lastName shows that the label lookup
			// reached that input; the active radio item reads 'Новое ТС' although the action gave
			// 'Новое'.
			assertEquals(shown + b.getText("//ul[@class='radioList']/li[@class='active']") + "|" + b.getAttributeValue("//input[@name='eds']", "value"),
					"Иванов|Пётр|ГАЗ|Москва|Без пробега|Новое ТС|on");
			assertThrows(ElementNotVisibleException.class, () -> run(act, "<select control='singleLookup' label='Марка' num='9'/>"));
		} finally {
			b.quit();
		}
	}

	/**
	 * Wraps the fragment in one <actions> root, since SAXBuilder needs a single root element, and
	 * executes the children in document order.
	 */
	private static void run(ACTIONS_pgu act, String actions) throws Exception {
		for (Element action : new SAXBuilder().build(new StringReader("<actions>" + actions + "</actions>")).getRootElement().getChildren()) {
			act.executeAction(action);
		}
	}
}
