/*
 * Drives the steps of an online application form in a browser through Selenium. Buttons, consent
 * checkboxes, text fields, lookup dialogs, radio rows and file inputs are found by XPath built
 * from visible labels or element ids, then clicked or typed into. executeAction reads one JDOM
 * element and picks a method by the element's name and attributes, so a scenario file can be
 * replayed one action at a time. Other helpers read the order number and draft-save time, build
 * shifted dates and check the service-info popup. Page access goes through the inherited browser
 * object and click helper, and methods look their elements up again instead of keeping them.
 */
package autotest.core.sf;

import autotest.core.util.Browser;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Element;
import org.openqa.selenium.By;
import org.openqa.selenium.ElementNotVisibleException;
import org.openqa.selenium.Keys;

public class ACTIONS_pgu extends autotest.core.pages.BasicPage {

	public ACTIONS_pgu(Browser b) {
		super(b);
	}

	// кнопки
	private String bBack = "//a[contains(.,'Назад')]";
	/**
	 * Button locators are XPath strings matched on visible link text. Some accept two spellings,
	 * for example 'Далее' or 'ДАЛЕЕ', because contains() is case-sensitive.
	 */
	private String bNext = "//a[contains(.,'Далее') or contains(.,'ДАЛЕЕ')]";
	private String agree = "//li[contains(.,'Согласен')]";
	private String amenability = "//li[contains(.,'Об ответственности')]";
	private String bSend = "//a[contains(.,'Подать заявление') or contains(.,'ПОДАТЬ ЗАЯВЛЕНИЕ')]";
	private String bSaveTemp = "//a[contains(.,'Сохранить черновик') or contains(.,'СОХРАНИТЬ ЧЕРНОВИК')]";
	private String bFind = "//a[contains(.,'Найти') or contains(.,'НАЙТИ')]";
	/**
	 * Uses the XPath id() function, so the locator matches the element with that id whatever its
	 * tag.
	 */
	private String bSrvInfo = "id('getScard')";
	private String bCloseSrvInfo = "id('closePopupButton')";
	// текст с датой сохранения черновика
	private String iDraftSavingStatus = "id('draftSavingStatus')";

	// клик по кнопке [Назад]
	public void clickBack() {
		log.info("Клик по кнопке [Назад].");
		click(By.xpath(bBack));
	}

	// клик по кнопке [Далее]
	public void clickNext() {
		log.info("Клик по кнопке [Далее].");
		click(By.xpath(bNext));
	}

	// клик по кнопке [Описание услуги]
	public void clickGetServiceInfo() {
		log.info("Клик по кнопке [Описание услуги].");
		click(By.xpath(bSrvInfo));
	}

	// выбрать флажок [Согласен]
	public void checkAgree() {
		// The checkbox state is read from its value attribute. Only the exact value "off" causes a
		// click on the surrounding li, and any other value counts as already checked. If the
		// checkbox is missing, findElement throws instead of returning.
		if (browser
				.getWebDriver()
				.findElement(
						By.xpath("//li[contains(.,'Согласен')]//input[@type='checkbox']"))
				.getAttribute("value").equals("off")) {
			log.info("Выбрать флажок [Согласен].");
			click(By.xpath(agree));
		} else {
			log.info("Флажок [Согласен] уже выбран.");
		}
	}

	// выбрать флажок [param]
	public void checkAgree(String param) {
		// Same toggle rule as the no-argument version, with param inserted into the XPath as a
		// contains() text match. The click goes to the first li whose text contains param.
		if (browser
				.getWebDriver()
				.findElement(
						By.xpath("//li[contains(.,'" + param + "')]//input[@type='checkbox']"))
				.getAttribute("value").equals("off")) {
			log.info("Выбрать флажок [" + param + "].");
			click(By.xpath("//li[contains(.,'" + param + "')]"));
		} else {
			log.info("Флажок ["+param+"] уже выбран.");
		}
	}
	
	// выбрать флажок [Об ответственности...]
	public void checkAmenability() {
		if (browser
				.getWebDriver()
				.findElement(
						By.xpath("//li[contains(.,'Об ответственности')]//input[@type='checkbox']"))
				.getAttribute("value").equals("off")) {
			log.info("Выбрать флажок [Об ответственности...].");
			click(By.xpath(amenability));
		} else {
			log.info("Флажок [Об ответственности...] уже выбран.");
		}
	}

	/**
	 * Brings the 'Использовать ЭП' checkbox to the requested state. The li is clicked only when
	 * the current value differs: "on" with false requested, or "off" with true requested. As a
	 * result, calling this twice in a row leaves the state unchanged.
	 */
	public void edsWish(boolean checkboxFlag) {
		if (!checkboxFlag) {
			if (browser
					.getWebDriver()
					.findElement(
							By.xpath("//li[contains(.,'Использовать ЭП')]//input[@type='checkbox']"))
					.getAttribute("value").equals("on")) {
				log.info("Снять флажок [Использовать ЭП].");
				click(By.xpath("//li[contains(.,'Использовать ЭП')]"));
			} else {
				log.info("Флажок [Согласен] уже снят.");
			}
		} else {
			if (browser
					.getWebDriver()
					.findElement(
							By.xpath("//li[contains(.,'Использовать ЭП')]//input[@type='checkbox']"))
					.getAttribute("value").equals("off")) {
				log.info("Выбрать флажок [Использовать ЭП].");
				click(By.xpath("//li[contains(.,'Использовать ЭП')]"));
			} else {
				log.info("Флажок [Согласен] уже выбран.");
			}

		}
	}

	// клик по кнопке [Подать заявление]
	public void clickSend() {
		log.info("Клик по кнопке [Подать заявление].");
		click(By.xpath(bSend));
	}

	/**
	 * Returns whatever browser.waitForShadowglassClockDisabled reports after the click, so callers
	 * can tell whether the wait after the search succeeded.
	 */
	public boolean clickFind() {
		log.info("Клик по кнопке [Найти].");
		click(By.xpath(bFind));
		return browser.waitForShadowglassClockDisabled();
	}
	// загрузка файла, input[@id='...'...] и параметр пути
	@Override
	public void uploadFile(String input, String file) {
		// Paths are joined with a backslash, read as the platform's separator; the upload folder is
		// given without a trailing separator (a relative one is taken from the working folder).
		if (!file.startsWith("\\"))
			file = "\\" + file;
		// Example: upload folder "data" and file "a\b.txt" give "data\a\b.txt". On a system using
		// '/', this becomes data/a/b.txt resolved against the working folder.
		String path = new File((browser.getUploadFolder() + file).replace('\\', File.separatorChar)).getAbsolutePath();
		// A missing file is only logged. No exception is thrown, so the scenario goes on without
		// an upload.
		if (new File(path).exists()) {
			// When the 'Загрузить' span next to the input is not displayed, the 'Очистить' link is
			// clicked first. The file path is typed only after this check.
			if (!browser
					.getWebDriver()
					.findElement(By.xpath(input))
					.findElement(
							By.xpath("../..//span[contains(.,'Загрузить')]"))
					.isDisplayed()) {
				log.info("Клик по [очистить].");
				browser.getWebDriver()
						.findElement(By.xpath(input))
						.findElement(
								By.xpath("../..//a[contains(.,'Очистить')]"))
						.click();
			}
			log.info("Загрузка файла: " + path + ".");
			// Typing the absolute path into the file input is how Selenium selects a file without
			// opening the operating system's dialog.
			browser.getWebDriver().findElement(By.xpath(input)).sendKeys(path);
		} else {
			log.error("Ошибка загрузки файла: путь не найден.");
		}
	}

	// загрузка файла, по id=... и параметр пути
	public void uploadFileById(String id, String file) {
		// Same flow as uploadFile, but the input is located by its id attribute instead of a
		// caller-supplied XPath.
		String inputXPath = "//input[@id='" + id + "']";
		if (!file.startsWith("\\"))
			file = "\\" + file;
		String path = new File((browser.getUploadFolder() + file).replace('\\', File.separatorChar)).getAbsolutePath();
		if (new File(path).exists()) {
			if (!browser
					.getWebDriver()
					.findElement(By.xpath(inputXPath))
					.findElement(
							By.xpath("../..//span[contains(.,'Загрузить')]"))
					.isDisplayed()) {
				log.info("Клик по [очистить].");
				browser.getWebDriver()
						.findElement(By.xpath(inputXPath))
						.findElement(
								By.xpath("../..//a[contains(.,'Очистить')]"))
						.click();
			}
			log.info("Загрузка файла: " + path + ".");
			browser.getWebDriver().findElement(By.xpath(inputXPath))
					.sendKeys(path);
		} else {
			log.error("Ошибка загрузки файла: путь не найден.");
		}
	}

/* ================ SendKeys ===================== */

	public void typeTextField(String label, String text) {
		log.info("Поле ["+label+"] ввод значения: " + text + ".");
		// The field is the first input inside a table row whose class contains 'fieldrow' and
		// whose cell text contains label. The element is looked up again for clear, for sendKeys
		// and for Escape.
		browser.getWebDriver()
		.findElement(By.xpath("//tr[contains(@class,'fieldrow')][td[contains(.,'"+label+"')]]//input"))
		.clear();
		browser.getWebDriver()
		.findElement(By.xpath("//tr[contains(@class,'fieldrow')][td[contains(.,'"+label+"')]]//input"))
		.sendKeys(text);
		// matches() must cover the whole text. The unescaped dots match any character, so
		// "26.09.2012" qualifies and so does "26-09-2012". Only such text gets Escape and a
		// sleep(1) after typing.
		Pattern p = Pattern.compile("[\\d]{2}.[\\d]{2}.[\\d]{4}");
		Matcher m = p.matcher(text);		
		if (m.matches()) {
			browser.getWebDriver()
			.findElement(By.xpath("//tr[contains(@class,'fieldrow')][td[contains(.,'"+label+"')]]//input"))
			.sendKeys(Keys.ESCAPE);
			sleep(1);
		}
	}

	public boolean verifyTextField(String label, String text) {
		log.info("Проверка значения в поле ["+label+"].");
		String textFromInput = browser.getAttributeValue("//tr[contains(@class,'fieldrow')][td[contains(.,'"+label+"')]]//input", "value");
		// Exact, case-sensitive comparison of the input's value attribute with text. The outcome
		// goes to logMessage and is also returned to the caller.
		boolean result = textFromInput.equals(text);
		logMessage(result, 
				"Значение в поле ["+label+"] отображается и совпадает с ожидаемым ["+text+"].",
				"Значение ["+textFromInput+"] в поле ["+label+"] не отображается или не совпадает с ожидаемым ["+text+"].");
		return result;
	}

	public void typeTextFieldById(String id, String text) {
		log.info("Поле input[id="+id+"] ввод значения: " + text + ".");
		browser.getWebDriver()
		.findElement(By.xpath("//input[@id='" + id + "']"))
		.clear();
		browser.getWebDriver()
		.findElement(By.xpath("//input[@id='" + id + "']"))
		.sendKeys(text);
		// Same date-shaped check as typeTextField. Example: "01.01.2020" triggers Escape, while
		// "1.1.2020" does not.
		Pattern p = Pattern.compile("[\\d]{2}.[\\d]{2}.[\\d]{4}");
		Matcher m = p.matcher(text);		
		if (m.matches()) {
			browser.getWebDriver()
			.findElement(By.xpath("//input[@id='" + id + "']"))
			.sendKeys(Keys.ESCAPE);
			sleep(1);
		}
	}

	// заполнение многострочного текстового поля
	public void typeTextArea(String label, String text) {
		log.info("Многострочное поле [" + label + "] ввод значения: " + text + ".");
		// Unlike the single-line fields, text areas get no Escape or pause after typing.
		browser.getWebDriver()
		.findElement(By.xpath("//tr[contains(@class,'fieldrow')][td[contains(.,'"+label+"')]]//textarea"))
		.clear();
		browser.getWebDriver()
		.findElement(By.xpath("//tr[contains(@class,'fieldrow')][td[contains(.,'"+label+"')]]//textarea"))
		.sendKeys(text);

	}

	public void typeTextAreaById(String id, String text) {
		log.info("Многострочное поле [id=" + id + "] ввод значения: " + text + ".");
		browser.getWebDriver()
		.findElement(By.xpath("//textarea[@id='" + id + "']"))
		.clear();
		browser.getWebDriver()
		.findElement(By.xpath("//textarea[@id='" + id + "']"))
		.sendKeys(text);
	}

	// заполнение справочника, поиск по xpath и выбор
	public void selectLookupValueByXpath(String lookupXpath, String lookupValue) {
		log.info("Справочник [xpath=" + lookupXpath + "] выбор значения: "+ lookupValue + ".");
		// The XPath matches a jQuery UI dialog whose inline style shows display: block. Waiting
		// for it to vanish confirms the lookup closed.
		String LookupDisplay = "//div[contains(@class,'ui-dialog')]"
				+ "[contains(@style,'display: block;')]";
		click(By.xpath(lookupXpath));
		// Here lookupValue is itself an XPath, not display text. If it never appears, or the
		// dialog stays open, the problem is only logged and no exception is thrown.
		if (browser.waitForElementDisplay(By.xpath(lookupValue))) {
			sleep(1);
			click(By.xpath(lookupValue));
			if (!browser.waitForElementNotDisplay(By.xpath(LookupDisplay))) {
				log.error("Справочник [xpath=" + lookupXpath	+ "] не закрыт.");
			}
		} else {
			log.error("Значение [" + lookupValue+ "] отсутствует в справочнике.");
		}
	}


	// заполнение справочника, клик по id и выбор
	public void selectLookupById(String lookupId, String lookupValue) {
		String LookupXpath = "//input[@id='" + lookupId + "']";
		log.info("Справочник [id=" + lookupId + "] выбор значения: " + lookupValue + ".");
		// клик по справочнику
		click(By.xpath("//input[@id='" + lookupId + "']"));
		// The value is matched as the first link whose text contains lookupValue. For example,
		// "Моск" would pick any option containing that fragment.
		if (browser.waitForElementDisplay(By.xpath("//a[contains(.,'"
				+ lookupValue + "')]"))) {
			sleep(1);
			// клик по значению
			click(By.xpath("//a[contains(.,'" + lookupValue + "')]"));
			// ожидание закрытия окна справочника
			if (!browser
					.waitForElementNotDisplay(By.xpath("//div[contains(@class,'ui-dialog')]"
							+ "[contains(@style,'display: block;')]"))) {
				log.error("Справочник [id=" + lookupId + "] не закрыт.");
			}
		} else {
			log.error("Значение ["+ lookupValue + "] отсутствует в справочнике.");
		}
	}

	// заполнение справочника, по id выбор числа, как позиция
	public void selectLookupById(String lookupId, int num) {
		String LookupXpath = "//input[@id='" + lookupId + "']";
		// XPath positions start at 1: num = 1 picks the first lineLookup link. num = 0 or a
		// position past the end matches nothing, so the wait fails and fail() throws.
		String LookupValueNumXpath = "//div[@class='linesLookup']/a[contains(@class,'lineLookup')][" + num + "]//td";
		String LookupDisplay = "//div[contains(@class,'ui-dialog')]"
				+ "[contains(@style,'display: block;')]";
		log.info("Справочник [id=" + lookupId + "] выбор значения #" + num + ".");
		click(By.xpath(LookupXpath));
		if (browser.waitForElementDisplay(By.xpath(LookupValueNumXpath))) {
			sleep(1);
			// получение текста
			String SelectValue = browser.getText(LookupValueNumXpath);
			click(By.xpath(LookupValueNumXpath));
			log.info("Выбрано [" + SelectValue + "].");

			// Unlike the text-based lookups, both failure paths here call fail(). This aborts the
			// caller with ElementNotVisibleException instead of only logging.
			if (!browser.waitForElementNotDisplay(By.xpath(LookupDisplay))) {
				log.error("Справочник [id=" + lookupId + "] не закрыт.");
				fail();
			}
		} else {
			log.error("Значение # [" + num + "] отсутствует в справочнике.");
			fail();
		}
	}

	// заполнение справочника, по имени выбор значения
	public void selectLookupByLabel(String lookupLabel, String lookupValue) {
		// The lookup input is found inside a div of the labelled fieldrow. The click repeats this
		// XPath rather than using LookupXpath.
		String LookupXpath = "//tr[contains(@class,'fieldrow')][td[contains(.,'"
				+ lookupLabel + "')]]//div/input";
		String LookupValue = "//a[contains(.,'" + lookupValue + "')]";
		String LookupDisplay = "//div[contains(@class,'ui-dialog')]"
				+ "[contains(@style,'display: block;')]";

		log.info("Справочник [" + lookupLabel + "] выбор значения: " + lookupValue + ".");
		// клик по справочнику
		click(By.xpath("//tr[contains(@class,'fieldrow')][td[contains(.,'"
				+ lookupLabel + "')]]//div/input"));
		// Waits for any link on the page containing the value. A matching link outside the dialog
		// would also satisfy the wait and receive the click.
		if (browser.waitForElementDisplay(By.xpath(LookupValue))) {
			sleep(1);
			// клик по значению
			click(By.xpath(LookupValue));
			// ожидание закрытия окна справочника
			if (!browser.waitForElementNotDisplay(By.xpath(LookupDisplay))) {
				log.error("Справочник [" + lookupLabel + "] не закрыт.");
			}
		} else {
			log.error("Значение [" + lookupValue + "] отсутствует в справочнике.");
		}
	}

	// заполнение справочника, по имени выбор числа, как позиция
	public void selectLookupByLabel(String lookupLabel, int num) {
		String LookupXpath = "//tr[contains(@class,'fieldrow')][td[contains(.,'"
				+ lookupLabel + "')]]//div/input";
		// Same positional rule as the id variant: num counts lineLookup links from 1 inside the
		// linesLookup div.
		String LookupValueNumXpath = "//div[@class='linesLookup']/a[contains(@class,'lineLookup')][" + num + "]//td";
		String LookupDisplay = "//div[contains(@class,'ui-dialog')]"
				+ "[contains(@style,'display: block;')]";
		log.info("Справочник [" + lookupLabel + "] выбор значения #" + num + ".");
		click(By.xpath(LookupXpath));
		if (browser.waitForElementDisplay(By.xpath(LookupValueNumXpath))) {
			sleep(1);
			// получение текста
			String SelectValue = browser.getText(LookupValueNumXpath);
			click(By.xpath(LookupValueNumXpath));
			log.info("Выбрано [" + SelectValue + "].");

			if (!browser.waitForElementNotDisplay(By.xpath(LookupDisplay))) {
				log.error("Справочник [" + lookupLabel + "] не закрыт.");
				fail();
			}
		} else {
			log.error("Значение # [" + num + "] отсутствует в справочнике.");
			fail();
		}
	}

	// заполнение многоуровнего справочника, по имени выбор значения
	public void selectMultiLevelLookupByLabel(String lookupLabel,
			String lookupValue) {
		String LookupXpath = "//tr[contains(@class,'fieldrow')][td[contains(.,'"
				+ lookupLabel + "')]]//div/input";
		String LookupDisplay = "//div[contains(@class,'ui-dialog')]"
				+ "[contains(@style,'display: block;')]";
		// If the input's value is not the placeholder '[Выбрать]', meaning a value is already
		// chosen, the div two levels above the input is clicked before the lookup is opened again.
		if (!browser.isElementPresent(By.xpath(LookupXpath
				+ "[@value='[Выбрать]']"))) {
			click(By.xpath(LookupXpath + "/../../div/div"));
		}
		log.info("Справочник [" + lookupLabel + "] выбор значения: "
				+ lookupValue + ".");
		// клик по справочнику
		click(By.xpath(LookupXpath));
		if (browser.waitForElementDisplay(By.xpath("//a[contains(.,'"
				+ lookupValue + "')]"))) {
			sleep(1);
			// клик по значению
			click(By.xpath("//a[contains(.,'" + lookupValue + "')]"));
			// In a multi-level lookup, picking a value does not close the dialog. The code waits
			// for the overlay to hide, ignores the result, then confirms with the popupSelectBut
			// button.
			browser.waitForElementNotDisplay(By
					.xpath("//div[@class='ui-widget-overlay'][contains(@style,'block')]"));
			log.info("Клик по кнопке [Выбрать].");
			click(By.xpath("//a[@class='popupSelectBut']"));
			if (!browser
					.waitForElementNotDisplay(By.xpath(LookupDisplay))) {
				log.error("Справочник [" + lookupLabel + "] не закрыт.");
			}
		} else {
			log.error("Значение [" + lookupValue + "] отсутствует в справочнике.");
		}
	}

	// заполнение многоуровнего справочника, id и value
	public void selectMultilevelLookupValueById(String id, String value) {
		String LookupXpath = "//input[@id='" + id + "']";
		String LookupDisplay = "//div[contains(@class,'ui-dialog')]"
				+ "[contains(@style,'display: block;')]";
		// Same sequence as selectMultiLevelLookupByLabel, with the input located by id.
		if (!browser.isElementPresent(By.xpath(LookupXpath
				+ "[@value='[Выбрать]']"))) {
			click(By.xpath(LookupXpath + "/../../div/div"));
		}
		log.info("Справочник [id=" + id + "] выбор значения: " + value + ".");
		// клик по справочнику
		click(By.xpath(LookupXpath));
		if (browser.waitForElementDisplay(By.xpath("//a[contains(.,'" + value
				+ "')]"))) {
			sleep(1);
			// клик по значению
			click(By.xpath("//a[contains(.,'" + value + "')]"));
			browser.waitForElementNotDisplay(By
					.xpath("//div[@class='ui-widget-overlay'][contains(@style,'block')]"));
			log.info("Клик по кнопке [Выбрать].");
			click(By.xpath("//a[@class='popupSelectBut']"));

			if (!browser
					.waitForElementNotDisplay(By.xpath(LookupDisplay))) {
				log.error("Справочник [id=" + id + "] не закрыт.");
			}
		} else {
			log.error("Значение [" + value
					+ "] отсутствует в справочнике.");
		}
	}

	// Поиск и выбор радио панели по id
	public void selectRadioButtonById(String id, String value) {
		log.info("Радио панель [id=" + id + "] выбор значения: " + value + ".");
		// The row class must equal 'fieldrow ' exactly, trailing space included, unlike the
		// contains() test used by other fields. The label is matched by the id of a label element
		// in a cell.
		browser.getWebDriver()
				.findElement(
						By.xpath("//tr[@class='fieldrow '][td/label[@id='" + id + "']]//span[contains(.,'" + value + "')]"))
				.click();
	}

	// Поиск и выбор радио панели
	public void selectRadioButton(String label, String value) {
		log.info("Радио панель [" + label + "] выбор значения: " + value + ".");
		// Clicks the first span inside the labelled row whose text contains value. A value that is
		// a substring of another option can select the wrong one.
		browser.getWebDriver()
				.findElement(
						By.xpath("//tr[@class='fieldrow '][td[contains(.,'" + label + "')]]//span[contains(.,'" + value + "')]"))
				.click();
	}

	// проверка перехода на нужный этап
	public boolean isStepActive(int stepNum) {
		// Delegates to browser.waitForStepActive with the step number unchanged.
		return browser.waitForStepActive(stepNum);
	}

	// получить номер заявления из поля orderId
	public int getOrderId() {
		// Integer.parseInt throws NumberFormatException for an empty value, non-digit text or a
		// number beyond int range.
		return Integer.parseInt(browser.getWebDriver()
				.findElement(By.xpath("//input[@id='orderId']"))
				.getAttribute("value"));
	}

	// получить время и дату сохранения черновика
	public String getDraftSaveTime() {
		String after = "Черновик заявления сохранен ";
		// Takes 16 characters in the form dd.MM.yyyy HH:mm, which is the form validateDraftDate
		// parses.
		int dateLength = "26.09.2012 13:35".length();
		// The status text must start with a prefix exactly as long as after (28 characters);
		// otherwise substring cuts the wrong part or throws.
		return browser.getWebDriver()
				.findElement(By.xpath(iDraftSavingStatus)).getText()
				.substring(after.length(), after.length() + dateLength);
	}

	// дата МВД
	public String getDateNotWeekendMVD(int daysOffset) {
		// Starts from today plus daysOffset, which may be negative.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		calendar.add(Calendar.DATE, daysOffset);
		// если дата выпадает на воскресенье
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// The day of week is read once before either shift, so at most one branch applies. A
		// Sunday moves two days and a Monday moves one, so both end on Tuesday. Saturday is left
		// as it is.
		if (dayOfWeek == Calendar.SUNDAY)
			calendar.add(Calendar.DATE, 2);
		// если дата выпадает на понедельник
		if (dayOfWeek == Calendar.MONDAY)
			calendar.add(Calendar.DATE, 1);
		return formatter.format(calendar.getTime());
	}

	// проверка отображения информации об услуге
	public boolean isSrvInfoDisplay(String departament,
			String serviceNameFull, String serviceName) {
		// The three checks are chained. Only a failure on the department name is logged as an
		// error, while later failures just return false. The popup is closed only when all three
		// texts are found.
		boolean result = browser.waitForElementDisplay(By
				.xpath("//a[@class='sub-title'][contains(text(),'" + departament + "')]"));
		if (result) {
			log.info("Наименование ведомства [" + departament + "] отображается.");
			result = browser.waitForElementDisplay(By.xpath("//div[@class='title'][contains(text(),'" + serviceNameFull + "')]"));
			if (result) {
				log.info("Полное наименование услуги [" + serviceNameFull + "] отображается.");
				result = browser.waitForElementDisplay(By
						.xpath("//h2[@class='service-name'][contains(text(),'"
								+ serviceName + "')]"));
				if (result) {
					log.info("Краткое наименование услуги [" + serviceName
							+ "] отображается.");
					if (result) {
						click(By.xpath(bCloseSrvInfo));
					}
				}
			}
		} else {
			log.error("Описание услуги не отображается.");
		}
		return result;
	}

	// информация услуги
	public boolean verifySrvInfo(String[] arrOfLinkNamesAndDesc) {
		boolean result = true;
		int time = 1;
		// массив из пар: название ссылки и текст описания
		for (int i = 0; i <= arrOfLinkNamesAndDesc.length - 2; i += 2) {
			String linkXPath = "//td"
					+ browser.xpathContainsTextUtil("text()", arrOfLinkNamesAndDesc[i]);
			String descXPath = "//div[@style='display: block;'][contains(@class,'passport-desc')][contains(normalize-space(.),'"
					+ arrOfLinkNamesAndDesc[i + 1] + "')]";
			// After the first failed pair, all later pairs are skipped and the popup is left open.
			if (result) {
				// клик по ссылке
				log.info("Клик по ссылке [" + arrOfLinkNamesAndDesc[i] + "].");
				browser.moveToElement(By.xpath(linkXPath));
				click(By.xpath(linkXPath));
				sleep(time);
				// если поле описание не пустое
				if (!"".equals(arrOfLinkNamesAndDesc[i + 1])) {
					result &= browser.waitForElementDisplay(By.xpath(descXPath));
					logMessage(result,
							"Текст ["+ ".." + arrOfLinkNamesAndDesc[i + 1] + 
							"..] отображается.",
							"Текст ["+ ".." + arrOfLinkNamesAndDesc[i + 1] + 
							"..] не отображается.");
				}
				if (result) {
					// клик по ссылке
					browser.moveToElement(By.xpath(linkXPath));
					sleep(time);
					log.info("Повторный клик по ссылке ["
							+ arrOfLinkNamesAndDesc[i]
							+ "] для сворачивания информационного блока.");
					click(By.xpath(linkXPath));
				}
			}
		}

		if (result) {
			click(By.xpath(bCloseSrvInfo));
		}
		return result;
	}

	// Проверка даты и времени сохранения черновика с допуском погрешности одной
	// минуты
	public boolean validateDraftDate(String draftSavingDate/*вводимые данные*/) throws ParseException {

		// Current time formatted with minute precision, for example 26.09.2012 13:35, matching the
		// pattern used by sdf_filter.
		String currentDate = String.format("%1$Td.%1$Tm.%1$TY %1$tR", new Date());
		log.info("Проверка даты и времени сохранения черновика.");
		boolean result = false;
		SimpleDateFormat sdf_filter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		Date curr_d = sdf_filter.parse(currentDate);
		Date draft_d = sdf_filter.parse(draftSavingDate);
		Calendar c = Calendar.getInstance();
		c.setTime(curr_d);
		// в одну сторону
		c.add(Calendar.MINUTE, -1);
		// The value is formatted and parsed again so that the one-minute-earlier bound also has
		// whole-minute precision.
		Date curr_d_min = sdf_filter.parse(sdf_filter.format(c.getTime()));

		if (draft_d.equals(curr_d)) {
			result = true;
		} else {
			// The accepted window is [now − 1 min, now]. Example: at 13:35, a draft at 13:34
			// passes with a warning, while 13:36 and 13:33 fail. A draft string not matching the
			// pattern throws ParseException.
			if ((draft_d.after(curr_d_min) || draft_d.equals(curr_d_min))
					&& (draft_d.before(curr_d) || draft_d.equals(curr_d))) {
				result = true;
				log.warn("Погрешность в одну минуту.");
			}
		}

		logMessage(result,
				"Дата и время черновика [" + draftSavingDate + "] валидны ["+ currentDate + "].",
				"Дата и время черновика ["+ draftSavingDate + "] не валидны ["+ currentDate + "].");
		return result;
	}

	/**
	 * Dispatches on the element's name: edsWish, type, select or upload. An unknown name is logged
	 * as an error and not thrown.
	 */
	public void executeAction(Element action) {
		// получить имя действия
		String actionName = action.getName();
		// выбор действия в зависимости от имени
		if (actionName.equals("edsWish")) {
			String checkbox = action.getAttributeValue("checkbox");
			boolean val = false;
			// Any checkbox value other than "true" gives false. A missing attribute makes
			// getAttributeValue return null, and calling equals on it throws NullPointerException.
			if (checkbox.equals("true"))
				val = true;
			else if (checkbox.equals("false"))
				val = false;
			edsWish(val);
		} else if (actionName.equals("type")) {
			String control = action.getAttributeValue("control");
			String label = action.getAttributeValue("label");
			String text = action.getAttributeValue("text");
			String id = action.getAttributeValue("id");
			// The presence of id selects the id-based method, and label is used otherwise. A
			// missing control attribute throws NullPointerException at this equals call.
			if (control.equals("area")) {
				if (id != null)
					typeTextAreaById(id, text);
				else
					typeTextArea(label, text);
			} else if (control.equals("field")) {
				if (id != null)
					typeTextFieldById(id, text);
				else
					typeTextField(label, text);
			} else
				log.warn("Неизвестный тип элемента [" + control + "].");
		} else if (actionName.equals("select")) {
			String control = action.getAttributeValue("control");
			String label = action.getAttributeValue("label");
			String value = action.getAttributeValue("value");
			String id = action.getAttributeValue("id");
			String num = action.getAttributeValue("num");
			if (control.equals("radioButton")) {
				if (id != null)
					selectRadioButtonById(id, value);
				else
					selectRadioButton(label, value);
			} else if (control.equals("singleLookup")) {
				// For a single lookup, value takes precedence over num. For example, <select
				// control="singleLookup" label="X" num="2"/> calls selectLookupByLabel("X", 2). If
				// both are missing, Integer.parseInt(null) throws NumberFormatException.
				if (id != null) {
					if (value != null)
						selectLookupById(id, value);
					else
						selectLookupById(id, Integer.parseInt(num));
				} else {
					if (value != null)
						selectLookupByLabel(label, value);
					else
						selectLookupByLabel(label, Integer.parseInt(num));
				}
			} else if (control.equals("multiLevelLookup")) {
				if (id != null)
					selectMultilevelLookupValueById(id, value);
				else
					selectMultiLevelLookupByLabel(label, value);
			} else
				log.warn("Неизвестный тип элемента [" + control + "].");
		} else if (actionName.equals("upload")) {
			String xpath = action.getAttributeValue("xpath");
			String file = action.getAttributeValue("file");
			String id = action.getAttributeValue("id");
			// With no id, the xpath attribute is passed to uploadFile as the input locator.
			if (id != null)
				uploadFileById(id, file);
			else
				uploadFile(xpath, file);
		} else
			log.error("Action [" + actionName + "] not define.");
	}

	/**
	 * Called by the numeric lookups to stop the calling test with ElementNotVisibleException.
	 */
	public void fail() {
		throw new ElementNotVisibleException(
				"Элемент не отображается.");
	}

}
