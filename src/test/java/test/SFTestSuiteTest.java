package test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import autotest.StandIns;
import autotest.TestNGRun;

/** SFTestSuite's methods (S74 included) and SFSampleSuite's negative paths against the portal stand-in. */
public class SFTestSuiteTest {
	/**
	 * The order of these names matters. run sets index 0 from its catalog flag and sets 1 and 2 to
	 * true, and clearProperties removes all three.
	 */
	private static final String[] PROPERTIES = {"autotests.getServiceFromCatalog", "autotests.sendOrder", "autotests.verifyErrorsInDB"};

	@BeforeMethod
	public void startStandIn() {
		StandIns.start("PortalServer", "127.0.0.1", 8180);
	}

	@AfterMethod
	public void clearProperties() {
		// Clearing after each test keeps one test's catalog setting from carrying into the next
		// test.
		for (String property : PROPERTIES) System.clearProperty(property);
	}

	/** Runs the methods as a suite file that includes them, with orders sent and errors looked up in the database. */
	private static TestNGRun run(boolean catalog, String cls, String... methods) throws IOException {
		System.setProperty(PROPERTIES[0], String.valueOf(catalog));
		System.setProperty(PROPERTIES[1], "true");
		System.setProperty(PROPERTIES[2], "true");
		StringBuilder xml = new StringBuilder("<!DOCTYPE suite SYSTEM \"https://testng.org/testng-1.0.dtd\">\n"
				+ "<suite name=\"SF\"><test name=\"SF\"><classes><class name=\"" + cls + "\"><methods>");
		for (String method : methods) xml.append("<include name=\"").append(method).append("\"/>");
		// Every call overwrites target/sf-suite.xml, and Files.writeString throws if the target
		// folder does not exist.
		Path suite = Files.writeString(Path.of("target", "sf-suite.xml"), xml.append("</methods></class></classes></test></suite>"));
		return new TestNGRun(List.of(suite.toString()));
	}

	private static List<String> outcome(String file) throws IOException {
		Path path = Path.of("methods", file);
		// A missing outcome file reads as an empty list, so a check for no lines accepts either a
		// missing file or an empty one.
		return Files.exists(path) ? Files.readAllLines(path) : List.of();
	}

	private static String log(String method) throws IOException {
		// Throws NoSuchFileException when the method wrote no log. The tests also pass this text
		// as the assertion message, so a failure shows the whole log.
		return Files.readString(Path.of("logs", method + ".txt"));
	}

	@Test
	public void serviceByUrlPlacesTheOrderAndWritesItsNumberToThePassedFile() throws IOException {
		TestNGRun run = run(false, "test.SFTestSuite", "S523");
		assertEquals(TestNGRun.names(run.results.getPassedTests()), List.of("S523"), log("S523"));
		List<String> passed = outcome("PassedMethods.txt");
		// The first line carries the order number as any run of digits, for example "S523: Номер
		// заявки = 12345.", and the rest of the file must be exactly the one status line.
		assertTrue(passed.get(0).matches("S523: Номер заявки = \\d+\\."), passed.toString());
		assertEquals(passed.subList(1, passed.size()), List.of("S523: Статус заявки = Принято ведомством."));
	}

	/** S72160's description clones the owners' panel by id, uploads photos and picks two-level lists; the order page shows each. */
	@Test
	public void photoMultiLevelListAndCloneByIdArriveInTheOrder() throws Exception {
		TestNGRun run = run(false, "test.SFTestSuite", "S72160");
		assertEquals(TestNGRun.names(run.results.getPassedTests()), List.of("S72160"), log("S72160"));
		// The replacement keeps only the digits before the final dot, so "S72160: Номер заявки =
		// 42." becomes "42".
		String number = outcome("PassedMethods.txt").get(0).replaceAll(".*= (\\d+)\\.", "$1");
		HttpClient http = HttpClient.newHttpClient();
		HttpResponse<String> login = http.send(HttpRequest.newBuilder(URI.create("http://localhost:8180/login"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(BodyPublishers.ofString("username=citizen1&usertype=RF&password=Citizen-pass1")).build(), BodyHandlers.ofString());
		// Only the name=value part before the first semicolon is kept for the Cookie header.
		// orElseThrow fails the test if the login reply sets no cookie.
		String cookie = login.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
		String order = http.send(HttpRequest.newBuilder(URI.create("http://localhost:8180/order/" + number)).header("Cookie", cookie).build(),
				BodyHandlers.ofString()).body();
		for (String row : new String[] {"Фотография правообладателя</td><td>photo-1.png", "Фотография правообладателя (2)</td><td>photo-2.png",
				"Место регистрации права</td><td>г. Санкт-Петербург / Центральный район",
				"Место регистрации права (2)</td><td>г. Санкт-Петербург / Адмиралтейский район",
				"ФИО правообладателя (2)</td><td>Смирнова Елена Павловна"}) {
			// Each row must appear with this exact markup, one label cell and one value cell, so a
			// change in the order page's HTML fails the check even when the values are right.
			assertTrue(order.contains("<tr><td>" + row + "</td></tr>"), row + " in " + order);
		}
	}

	@Test
	public void catalogBranchFindsTheServiceUnderItsDepartmentAndAgency() throws IOException {
		// This is the only test that passes true, which sets autotests.getServiceFromCatalog for
		// this run.
		TestNGRun run = run(true, "test.SFTestSuite", "S668");
		assertEquals(TestNGRun.names(run.results.getPassedTests()), List.of("S668"), log("S668"));
		assertTrue(log("S668").contains("Клик по службе [Главное управление по г. Москве].")
				&& log("S668").contains("Переход на страницу [Описание услуги] произошёл успешно."), log("S668"));
	}

	@Test
	public void validationMessageThatDoesNotShowFailsTheMethod() throws IOException {
		TestNGRun run = run(false, "test.SFSampleSuite", "validationFails");
		assertEquals(TestNGRun.names(run.results.getFailedTests()), List.of("validationFails"));
		assertTrue(log("validationFails").contains("Сообщение валидатора не отобразилось."), log("validationFails"));
	}

	@Test
	public void fullServiceAddressOpensTheFormAndAnUnknownValidateTypeFailsTheMethod() throws IOException {
		TestNGRun run = run(false, "test.SFSampleSuite", "unknownValidateType");
		String log = log("unknownValidateType");
		assertEquals(TestNGRun.names(run.results.getFailedTests()), List.of("unknownValidateType"), log);
		assertTrue(log.contains("Открытие URL: http://localhost:8180/service/999.")
				&& log.contains("Неизвестное действие <FieldTxtArea> в <validate>."), log);
		// The method must leave no passed line, and a PassedMethods.txt that was never written
		// also passes this check.
		assertEquals(outcome("PassedMethods.txt"), List.of());
	}

	@Test
	public void wrongPasswordIsWrittenToTheErrorFile() throws IOException {
		TestNGRun run = run(false, "test.SFSampleSuite", "wrongPassword");
		assertEquals(TestNGRun.names(run.results.getFailedTests()), List.of("wrongPassword"));
		// The file must hold exactly this one line, so any extra line in it fails the check.
		assertEquals(outcome("ErrorMethods.txt"), List.of("wrongPassword: Введено неверное имя пользователя или пароль"));
	}

	@Test
	public void unavailableServiceIsWrittenToTheBlockedFile() throws IOException {
		TestNGRun run = run(false, "test.SFSampleSuite", "unavailableService");
		assertEquals(TestNGRun.names(run.results.getFailedTests()), List.of("unavailableService"));
		assertEquals(outcome("BlockedMethods.txt"), List.of("unavailableService: Услуга недоступна"));
	}

	@Test
	public void s74SendsTheOrderAndCancelsIt() throws IOException {
		TestNGRun run = run(false, "test.SFTestSuite", "S74");
		String log = log("S74");
		assertEquals(TestNGRun.names(run.results.getPassedTests()), List.of("S74"), log);
		// With (?s) the dots also match line breaks. The sent status must therefore come before
		// the wait for cancellation, and both must come before the end marker, anywhere in the
		// log.
		assertTrue(log.matches("(?s).*Статус: Отправлено в ведомство.*Ожидаем смены статуса на \\[Отменено\\].*КОНЕЦ ТЕСТА.*"), log);
		assertTrue(outcome("PassedMethods.txt").get(0).matches("S74: Номер заявки = \\d+\\."), outcome("PassedMethods.txt").toString());
	}

	@Test
	public void s74UnitChosenByIdShowsOnTheFormBeforeSending() throws IOException {
		TestNGRun run = run(false, "test.SFSampleSuite", "unitById");
		String log = log("unitById");
		assertEquals(TestNGRun.names(run.results.getPassedTests()), List.of("unitById"), log);
		assertTrue(log.contains("Клик по списку [id=unit].") && log.contains("Выбор значения [РЭО ГИБДД г. Ржев]."), log);
	}

	@Test
	public void s74LookupValueNotInTheListEndsWithTheCodesErrorLine() throws IOException {
		TestNGRun run = run(false, "test.SFSampleSuite", "unknownBrand");
		String log = log("unknownBrand");
		assertEquals(TestNGRun.names(run.results.getFailedTests()), List.of("unknownBrand"), log);
		assertTrue(log.contains("Подгрузка элементов списка")
				&& log.contains("Значение [Москвич] не отображается в списке [Марка транспортного средства](#1)."), log);
	}

	@Test
	public void refusedOrderIsLookedUpInTheQueueLogAndWrittenToTheErrorFile() throws IOException {
		TestNGRun run = run(false, "test.SFSampleSuite", "refusedOrder");
		assertEquals(TestNGRun.names(run.results.getFailedTests()), List.of("refusedOrder"));
		// The three lines must come in this order: the database table finding, the order number,
		// then the negative status.
		assertEquals(outcome("ErrorMethods.txt"), List.of("refusedOrder: Обнаружены ошибки в БД в таблице lk.sc_queue_log.",
				"refusedOrder: Номер заявки = 7001.", "refusedOrder: Отрицательный статус заявки: Отказ."));
		String log = log("refusedOrder");
		assertTrue(log.contains("Ведомство отклонило запрос: неверный формат сведений")
				&& log.contains("Услуга: Компенсация расходов на оплату жилья") && log.contains("Статус: Отказ"), log);
	}
}
