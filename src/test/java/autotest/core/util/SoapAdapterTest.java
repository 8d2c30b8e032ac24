package autotest.core.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import org.apache.log4j.Logger;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import autotest.StandIns;

public class SoapAdapterTest {
	private static final String HOST = "http://portal-test.example/pgu";
	private final Logger log = Logger.getLogger(SoapAdapterTest.class);

	@BeforeClass
	public void startBackendServer() {
		StandIns.start("BackendServer", "127.0.0.3", 80);
	}

	@Test
	public void readsConfigParameter() {
		assertEquals(SoapAdapter.getConfigValueByName(HOST, "upload.max.size", log), "5242880");
	}

	@Test
	public void faultReplyGivesNoValue() {
		assertEquals(SoapAdapter.getConfigValueByName(HOST, "no.such.parameter", log), "");
	}

	@Test
	public void eventsOnKnownOrderSucceed() {
		assertTrue(SoapAdapter.callEventChangeStatus(HOST, "Ведомство", "smev-1", 1001, "Принято", "Иванов И.И.", "2", "true", "true", log));
		assertTrue(SoapAdapter.callEventTextMessage(HOST, "Ведомство", "smev-1", 1001, "Сообщение", "Иванов И.И.", log));
		assertTrue(SoapAdapter.callEventInfo(HOST, "Ведомство", "smev-1", "1002", "Информация", "Иванов И.И.", "INFO_1", log));
		assertTrue(SoapAdapter.callEventPayment(HOST, "Ведомство", "smev-1", 1002, "Оплата", "Иванов И.И.", "W",
				new String[] {"ACC", "18810000000000000001", "Госпошлина"}, log));
		assertTrue(SoapAdapter.callEventEds(HOST, "Ведомство", "smev-1", 1003, "Подписано", "Иванов И.И.", "3", "document.txt", log));
	}

	@Test
	public void eventOnUnknownOrderFails() {
		// Order 999 is not seeded, so the reply carries error code 2 and the call returns false.
		assertFalse(SoapAdapter.callEventChangeStatus(HOST, "Ведомство", "smev-1", 999, "", "", "2", "true", "true", log));
		assertFalse(SoapAdapter.callEventEds(HOST, "Ведомство", "smev-1", 999, "", "", "3", "", log));
	}

	@Test
	public void uploadsFileToStorage() {
		assertTrue(SoapAdapter.uploadFileToTerrabyte(HOST, log, "token-1", "ORDER", "1001", "document.txt", "EDS", "document.txt"));
	}

	@Test
	public void locksAndUnlocksKnownServiceOnly() {
		assertTrue(SoapAdapter.lockService(HOST, log, "uddi:service-100", "ACCESS_DENIED_BY_ADMIN", new String[][] {{"Ru", "Услуга недоступна"}}));
		assertTrue(SoapAdapter.unlockService(HOST, log, "uddi:service-100"));
		// Unlocking an unknown key gives code 2. The lock above succeeds only because
		// uddi:service-100 is seeded and ACCESS_DENIED_BY_ADMIN is one of the accepted reasons.
		assertFalse(SoapAdapter.unlockService(HOST, log, "uddi:service-999"));
	}
}
