/*
 * Exercises Inf's static database helpers, each given a host and a login, e-mail, phone or order
 * id: reading and updating a user's fields, resets, activation and confirmation codes,
 * notifications, orders and their queue, and the answers for unknown rows and an unreachable host.
 * Most lookups answer with strings, so missing rows and failures are checked as the markers 'no
 * result' and 'error' or as null.
 */
package autotest.core.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import org.apache.log4j.Logger;
import org.testng.annotations.Test;

/**
 * Inf on the database stand-in (stubs/portal-db.sql, opened through db.properties and
 * connections.xml). Each test reads or changes only seeded rows that no other test reads.
 */
public class InfTest {
	/**
	 * Calls with HOST reach the seeded database; calls with NOWHERE reach none and show the
	 * failure answers.
	 */
	private static final String HOST = "http://pgu-dev.dev.example", NOWHERE = "http://nowhere.example";
	/**
	 * USER is read and changed by the first test, GONE is deleted there, CLIENT is only read, and
	 * UNKNOWN has no row.
	 */
	private static final String USER = "101-101-101 01", GONE = "102-102-102 02", CLIENT = "103-103-103 03",
			UNKNOWN = "999-999-999 99", EMAIL = "petrov@mail.example", PHONE = "+7(900)3030303";
	private static final Logger LOG = Logger.getLogger(InfTest.class);

	/**
	 * Functional types for method references, so the table below can pair each getter with its
	 * updater.
	 */
	interface Getter { String get(String host, String login); }
	interface Updater { boolean update(String host, String login, String value); }

	@Test
	public void readsChangesAndResetsAUsersDataInSia() {
		// Rows run in order and depend on it: the second issue-organisation row expects the value
		// the first one wrote.
		Object[][] fields = { // getter, updater, seeded value, new value
				{(Getter) Inf::getLastNameFromDB, (Updater) Inf::updateLastNameInDB, "Иванов", "Сидоров"},
				{(Getter) Inf::getFirstNameFromDB, (Updater) Inf::updateFirstNameInDB, "Пётр", "Павел"},
				{(Getter) Inf::getMiddleNameFromDB, (Updater) Inf::updateMiddleNameInDB, "Сергеевич", "Олегович"},
				{(Getter) Inf::getSnilsFromDB, (Updater) Inf::updateSnilsInDB, USER, "111-222-333 44"},
				{(Getter) Inf::getInnFromDB, (Updater) Inf::updateInnInDB, "770000000101", "500100732259"},
				{(Getter) Inf::getIndexFromDB, (Updater) Inf::updateIndexInDB, "101000", "143000"},
				{(Getter) Inf::getRegionFromDB, (Updater) Inf::updateRegionInDB, "Тестовая обл.", "Новая обл."},
				{(Getter) Inf::getDistrictFromDB, (Updater) Inf::updateDistrictInDB, "Тестовый р-н", "Новый р-н"},
				{(Getter) Inf::getCityFromDB, (Updater) Inf::updateCityInDB, "Тестовск", "Новоград"},
				{(Getter) Inf::getStreetFromDB, (Updater) Inf::updateStreetInDB, "Садовая", "Лесная"},
				{(Getter) Inf::getHouseFromDB, (Updater) Inf::updateHouseInDB, "12", "7"},
				{(Getter) Inf::getHousingFromDB, (Updater) Inf::updateHousingInDB, "2", "1"},
				{(Getter) Inf::getBuildingFromDB, (Updater) Inf::updateBuildingInDB, "3", "4"},
				{(Getter) Inf::getApartmentFromDB, (Updater) Inf::updateApartmentInDB, "45", "99"},
				{(Getter) Inf::getDocSeriesFromDB, (Updater) Inf::updateDocSeriesInDB, "4510", "4611"},
				{(Getter) Inf::getDocNumberFromDB, (Updater) Inf::updateDocNumberInDB, "123456", "765432"},
				{(Getter) Inf::getDocIssueOrgFromDB, (Updater) Inf::updateDocIssueOrgInDB, "ОВД района Тестовый", "ОВД 1"},
				{(Getter) Inf::getDocIssueOrgFromDB, (Updater) Inf::updateDocIssueInDB, "ОВД 1", "ОВД 2"},
				{(Getter) Inf::getDocIssueDateFromDB, (Updater) Inf::updateDocIssueDateInDB, "15.03.12", "05.03.21"}};
		// For each row the seeded value must read back, the update must return true (its failure
		// message is the new value), and a second read must show the new value.
		for (Object[] field : fields) {
			assertEquals(((Getter) field[0]).get(HOST, USER), field[2]);
			assertTrue(((Updater) field[1]).update(HOST, USER, (String) field[3]), (String) field[3]);
			assertEquals(((Getter) field[0]).get(HOST, USER), field[3]);
		}
		// The document type is written as a code but read back as its name.
		assertEquals(Inf.getDocTypeFromDB(HOST, USER), "Паспорт гражданина РФ");
		assertTrue(Inf.updateDocTypeInDB(HOST, USER, "5"));
		assertEquals(Inf.getDocTypeFromDB(HOST, USER), "Свидетельство о рождении");
		assertEquals(Inf.getEmailFromDB(HOST, USER), "ivanov@mail.example");
		assertEquals(Inf.getMobilePhoneFromDB(HOST, USER), "+7(900)1010101");

		// Reset values are concatenated so one assert checks several fields at once.
		assertTrue(Inf.resetAddress(HOST, USER));
		assertEquals(Inf.getIndexFromDB(HOST, USER) + Inf.getRegionFromDB(HOST, USER) + Inf.getStreetFromDB(HOST, USER)
				+ Inf.getApartmentFromDB(HOST, USER), "000000region0street00");
		assertTrue(Inf.resetDocument(HOST, USER));
		assertEquals(Inf.getDocSeriesFromDB(HOST, USER) + Inf.getDocIssueDateFromDB(HOST, USER) + Inf.getDocTypeFromDB(HOST, USER),
				"000001.01.00Паспорт гражданина РФ");
		assertTrue(Inf.resetPasswordInDB(HOST, USER, LOG));
		assertTrue(Inf.resetSecretQuestionInDB(HOST, USER));
		assertTrue(Inf.resetMigrationCardInfo(HOST, USER));
		assertTrue(Inf.updateActivationStatusInDB(HOST, USER, "A", "5555"));
		assertEquals(Inf.getActivationCodeFromDB(HOST, USER), "5555");
		// The login still finds the row after its SNILS has changed twice, so the lookup does not
		// go by the current SNILS; names come back as last, first, middle.
		assertTrue(Inf.updateFIOandSnils(HOST, USER, "123-456-789 00", "Кузнецов", "Иван", "Ильич", LOG));
		assertEquals(Inf.getFIOFromDB(HOST, USER), new String[] {"Кузнецов", "Иван", "Ильич"});
		assertEquals(Inf.getSnilsFromDB(HOST, USER), "123-456-789 00");
		assertEquals(Inf.getActiveTokenBySnils(HOST, USER, LOG), "4f1c2a9e-101");

		// The token is read before the delete so the later 'no result' answers show that the
		// delete took effect.
		assertEquals(Inf.getActiveTokenBySnils(HOST, GONE, LOG), "7d0b5e31-102");
		assertTrue(Inf.deleteUserFromDB(HOST, GONE));
		assertEquals(Inf.getSnilsFromDB(HOST, GONE), "no result");
		assertEquals(Inf.getActiveTokenBySnils(HOST, GONE, LOG), "no result");
	}

	@Test
	public void findsTheCodesSentToAUser() {
		// Codes are found by login for activation, by e-mail for confirmation and recovery, and by
		// phone; the special confirmation lookup is given a null logger.
		assertEquals(Inf.getActivationCodeFromDB(HOST, CLIENT), "7391");
		assertEquals(Inf.getEmailConfirmationCodeFromDB(HOST, EMAIL, LOG), "418275");
		assertEquals(Inf.getSpecialEmailConfirmationCodeFromDB(HOST, EMAIL, null), "593024");
		assertEquals(Inf.getEmailRecoverCodeFromDB(HOST, EMAIL, LOG), "860413");
		assertEquals(Inf.getPhoneConfirmationCodeFromDB(HOST, PHONE, LOG), "602817");
		assertEquals(Inf.getPhoneRecoverCodeFromDB(HOST, PHONE, LOG), "775140");
		// a code mailed two days ago is outside the window
		assertEquals(Inf.getEmailConfirmationCodeFromDB(HOST, "ivanov@mail.example", LOG), "no result");
		// one poll after 10 s each
		assertEquals(Inf.getPhoneRecoverCodeByTimeout(HOST, PHONE, 0, LOG), "775140");
		assertEquals(Inf.getPhoneRecoverCodeByTimeout(HOST, "+7(900)0000000", 0, LOG), "no result");
	}

	@Test
	public void findsAndCountsTheNotificationsSentToAUser() {
		// Notification checks take the e-mail or the phone, not the login.
		assertTrue(Inf.isAuthNotifyByEmail(HOST, EMAIL));
		assertTrue(Inf.isAuthNotifyBySms(HOST, PHONE));
		assertTrue(Inf.isChangePwdNotifyByEmail(HOST, EMAIL));
		assertTrue(Inf.isChangePwdNotifyBySms(HOST, PHONE));
		assertFalse(Inf.isChangePwdNotifyByEmail(HOST, "ivanov@mail.example"));
		assertTrue(Inf.isChangePwdNotifyBySms(HOST, PHONE, 0)); // one poll after 10 s
		// Each count is exactly one, so each seeded notification is matched once.
		assertEquals(Inf.getCountChangePwdNotifyByEmail(HOST, EMAIL), 1);
		assertEquals(Inf.getCountChangePwdNotifyBySms(HOST, PHONE), 1);
		assertEquals(Inf.getCountAuthNotifyBySms(HOST, PHONE), 1);
		assertEquals(Inf.getCountAuthNotifyByEmail(HOST, "ivanov@mail.example"), 0);
	}

	@Test
	public void readsOrdersTheirQueueAndMessages() {
		assertEquals(Inf.getOrder(HOST, CLIENT, "10000001", "10000101", null, null, LOG), "7002"); // the newest
		// The order id is passed here as an int, not a string.
		assertEquals(Inf.getSmevMessageId(HOST, CLIENT, 7001), "c3f1a0de-7001");
		assertEquals(Inf.getMessageFromQueue(HOST, "7002", LOG), "Заявление ожидает отправки в ведомство");
		assertEquals(Inf.getMessageFromQueueByTimeout(HOST, "7002", 0, LOG), "Заявление ожидает отправки в ведомство");
		assertEquals(Inf.getMessageFromQueueByTimeout(HOST, "7001", 30, LOG), ""); // not queued: no wait
		assertEquals(Inf.getServiceError(HOST, "7001", LOG), "Ведомство отклонило запрос: неверный формат сведений");
		assertEquals(Inf.getServiceError(HOST, "7002", LOG), "");
		// Nine fields come back for a known message id and null for an unknown one.
		assertEquals(Inf.getFZ210MessageFromDB(HOST, 9001), new String[] {"Отдел приёма № 3", "20.05.2030",
				"Паспорт, СНИЛС", "Петров", "Олег", "Ильич", EMAIL, PHONE, "Просим прийти с документами в указанный день."});
		assertNull(Inf.getFZ210MessageFromDB(HOST, 9999));
	}

	@Test
	public void answersUnknownLoginsAndHostsWithoutADatabase() {
		// An unknown login gives 'no result' for reads, null for the name array, false for updates
		// and resets, and true for a delete.
		assertEquals(Inf.getSnilsFromDB(HOST, UNKNOWN), "no result");
		assertEquals(Inf.getApartmentFromDB(HOST, UNKNOWN), "no result");
		assertEquals(Inf.getActivationCodeFromDB(HOST, UNKNOWN), "no result");
		assertNull(Inf.getFIOFromDB(HOST, UNKNOWN));
		assertFalse(Inf.updateSnilsInDB(HOST, UNKNOWN, "111-222-333 44"));
		assertFalse(Inf.resetAddress(HOST, UNKNOWN));
		assertFalse(Inf.updateFIOandSnils(HOST, UNKNOWN, "1", "2", "3", "4", LOG));
		assertTrue(Inf.deleteUserFromDB(HOST, UNKNOWN)); // nothing to delete is no failure
		assertEquals(Inf.getOrder(HOST, UNKNOWN, "10000001", "10000101", null, null, LOG), "no result");

		// An unreachable host gives 'error' for reads, false for updates, deletes and notification
		// checks, -2 for counts, 'no result' for the token and null for queue and service-error
		// reads.
		assertEquals(Inf.getSnilsFromDB(NOWHERE, CLIENT), "error");
		assertFalse(Inf.updateCityInDB(NOWHERE, CLIENT, "Новоград"));
		assertFalse(Inf.deleteUserFromDB(NOWHERE, CLIENT));
		assertEquals(Inf.getEmailConfirmationCodeFromDB(NOWHERE, EMAIL, LOG), "error");
		assertFalse(Inf.isAuthNotifyBySms(NOWHERE, PHONE));
		assertEquals(Inf.getCountAuthNotifyBySms(NOWHERE, PHONE), -2);
		assertEquals(Inf.getActiveTokenBySnils(NOWHERE, CLIENT, LOG), "no result");
		assertNull(Inf.getServiceError(NOWHERE, "7001", LOG));
		assertNull(Inf.getMessageFromQueue(NOWHERE, "7002", LOG));
	}
}
