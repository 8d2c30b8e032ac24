package autotest.core.sf;

import autotest.core.util.Assistant;
import autotest.core.util.Browser;
import autotest.core.util.JDOMXMLHelper;

import java.util.ArrayList;

import org.jdom2.Document;
import org.jdom2.Element;
import org.openqa.selenium.By;

/**
 * Page object for one portal test scenario. InitFromXML must run before execute(), because
 * execute() reads the document it stores in doc; fields keep their defaults (empty strings,
 * sendflag true) when their element is absent.
 */
public class Test_pgu extends autotest.core.pages.BasicPage {
	private String pathToXMLFile = "";
	private String host = "";
	private String login = "";
	private String password = "";
	private String usertype = "";
	private String region = "";
	private String department = "";
	private String agency = "";
	private String servicename = "";
	private boolean sendflag = true;
	private String serviceurl = "";
	private String bVhod = "//a[contains(@href,'pgu/personcab')]";
	private String iLogin = "//input[@id='username']";
	private String iPassword = "//input[@id='password']";
	private String submit_login_password = "//div[@class='display showCaptcha']//button[@value='Войти']";// кнопка [Войти] в диалоговом окне
	private String submit_etoken = "//div[contains(@class,'cp_ds')]/button[@value='Войти']";//кнопка Войти при использовании электронного токена
	private String submit_rutoken = "//div[contains(@class,'cp_rutoken')]/button[@value='Войти']";//кнопка Войти при использовании рутокена
	private String bRegistration = "//li[contains(.,'Регистрация')]";
	private String bActivate = "//li[contains(.,'Ввести код')]";
	private String bPerson = "//a[contains(.,'Граждане РФ, ИП')]";
	private String bForeigner = "//a[contains(.,'Иностранные граждане')]";
	private String bOrganization = "//a[contains(.,'Юридические лица')]";
	private String ForgetPasswordButton = "//a[contains(.,'Забыли пароль?')]";

	private String byPassword = "//a[contains(.,'По паролю')]";
	private String byEtoken = "//a[contains(.,'По электронной')]";
	private String byRutoken = "//a[contains(.,'По RUTOKEN CSP')]";

	// идентификаторы для иностранных граждан
	// bPerson, bActivate, iLogin, iPassword - такие же
	private String submit_login_password_foreign = "//div[@class='display showCaptcha']//button[@value='Sign In']";// кнопка [Sign In] в диалоговом окне

	private String getServiceRight = "//div[contains(@class,'sidebar-buttons')][contains(@style,'block')]/div/a[text()='Получить услугу']";
	private String bSend = "//a[contains(.,'Подать заявление') or contains(.,'ПОДАТЬ ЗАЯВЛЕНИЕ')]";
	private String bNext = "//a[contains(.,'Далее') or contains(.,'ДАЛЕЕ')]";
	Document doc;

	/*
	 * конструктор, принимающий в качестве аргумента ссылку на объект Browser
	 */
	public Test_pgu(Browser b) {
		super(b);
	}

	/*
	 * InitFromXML(xml) - инициализация данных из xml-файла
	 * на вход методу подаётся путь к xml-файлу относительно рабочего каталога
	 */
	public boolean InitFromXML(String xml) {

		boolean result = false;
		// The path is joined with a backslash; JDOMXMLHelper reads it as the local separator.
		pathToXMLFile = System.getProperty("user.dir") + "\\" + xml;
		doc = JDOMXMLHelper.getDocument(pathToXMLFile);
		if (doc != null) {
			result = true;

			// Each element is looked up twice, once for the null check and once for the value.
			if (JDOMXMLHelper.getElementText(doc, "host") != null) {
				host = JDOMXMLHelper.getElementText(doc, "host");
			} else
				log.warn("Element host not found in source xml.");

			if (JDOMXMLHelper.getElementText(doc, "login") != null) {
				login = JDOMXMLHelper.getElementText(doc, "login");
			} else
				log.warn("Element login not found in source xml.");

			if (JDOMXMLHelper.getElementText(doc, "password") != null) {
				password = JDOMXMLHelper.getElementText(doc, "password");
			} else
				log.warn("Element password not found in source xml.");

			if (JDOMXMLHelper.getElementText(doc, "usertype") != null) {
				usertype = JDOMXMLHelper.getElementText(doc, "usertype");
			} else
				log.warn("Element usertype not found in source xml.");

			if (JDOMXMLHelper.getElementText(doc, "region") != null) {
				region = JDOMXMLHelper.getElementText(doc, "region");
			} else
				log.warn("Element region not found in source xml.");

			if (JDOMXMLHelper.getElementText(doc, "department") != null) {
				department = JDOMXMLHelper.getElementText(doc, "department");
			} else
				log.warn("Element department not found in source xml.");

			if (JDOMXMLHelper.getElementText(doc, "agency") != null) {
				agency = JDOMXMLHelper.getElementText(doc, "agency");
			} else
				log.warn("Element agency not found in source xml.");

			if (JDOMXMLHelper.getElementText(doc, "servicename") != null) {
				servicename = JDOMXMLHelper.getElementText(doc, "servicename");
			} else
				log.warn("Element servicename not found in source xml.");

			if (JDOMXMLHelper.getElementText(doc, "sendflag") != null) {
				// Boolean.parseBoolean gives false for any text other than "true" (case ignored),
				// so a misspelt value turns off submission.
				sendflag = Boolean.parseBoolean(JDOMXMLHelper.getElementText(
						doc, "sendflag"));
			} else
				log.warn("Element sendflag not found in source xml.");

			if (JDOMXMLHelper.getElementText(doc, "serviceurl") != null) {
				serviceurl = JDOMXMLHelper.getElementText(doc, "serviceurl");
			} else
				log.warn("Element serviceurl not found in source xml.");

		} else
			log.error("Возникла ошибка при обработке xml-файла "
					+ pathToXMLFile + ".");
		return result;
	}

	/*
	 * Печать параметров теста
	 */
	public void printTestData() {
		System.out.println("host=" + host);
		System.out.println("login=" + login);
		System.out.println("password=" + password);
		System.out.println("usertype=" + usertype);
		System.out.println("region=" + region);
		System.out.println("department=" + department);
		System.out.println("agency=" + agency);
		System.out.println("servicename=" + servicename);
		System.out.println("sendflag=" + sendflag);
		System.out.println("serviceurl=" + serviceurl);
	}

	/*
	 *  Авторизация для граждан РФ
	 */
	public void loginRF() {
		log.info("Клик по кнопке [Граждане РФ, ИП].");
		click(By.xpath(bPerson));
		
		log.info("Ввод логина: " + login + ".");
		type(By.xpath(iLogin), login);
		// The field value is read back and typed once more on a mismatch. The second attempt is
		// not checked again.
		if (!browser.getWebDriver().findElement(By.xpath(iLogin))
				.getAttribute("value").equals(login)) {
			log.warn("Повторный ввод логина: " + login + ".");
			type(By.xpath(iLogin), login);
		}
		log.info("Ввод пароля.");
		type(By.xpath(iPassword), password);
		if (!browser.getWebDriver().findElement(By.xpath(iPassword))
				.getAttribute("value").equals(password)) {
			// Before retyping, the maxlength on the password field is raised to 100 so a value
			// longer than the page limit is not cut short again. This uses a literal XPath that
			// matches iPassword.
			browser.setAttribute(By.xpath("//input[@id='password']"), "maxlength",	"100");
			log.warn("Повторный ввод пароля.");
			type(By.xpath(iPassword), password);
		}
		log.info("Клик по кнопке [Войти].");
		click(By.xpath(submit_login_password));
		// Waits for the loading overlay to go before the next action, so later clicks are not sent
		// while the page is still busy.
		browser.waitForShadowglassClockDisabled();
	}

	/*
	 * clickVhod - клик по кнопке [ВХОД]
	 */
	public void clickVhod() {
		log.info("Клик по кнопке [ВХОД].");
		click(By.xpath(bVhod));
	}

	/*
	 *  переход на страницу услуги
	 */
	public boolean goToServiceDetail() {
		boolean result = false;
		if (clickKatalogElSrv()){
			if (goToServiceDetail(region, department, agency, servicename)){
				result = true;
			}
		}
		return result;
	}

	/*
	 *  нажатие кнопки [Получить услугу] 
	 *  @return true - всегда, недоступность услуги только логгируется
	 */
	public boolean getService() {
		// Always true. An unavailable service is only logged and written to the blocked-method
		// file, unlike verifyServiceStatusAndDraftChoise, which returns false in that case.
		boolean result = true;
		log.info("Клик по кнопке [Получить услугу].");
		click(By.xpath(getServiceRight));
		browser.waitForShadowglassClockDisabled();
		// выбор действия в зависимости от диалогового окна [Услуга недоступна]
		if (isDialogNotDisplay("Услуга недоступна", false, 2)) {
			doDraftChoise();
		} else {
			log.warn("УСЛУГА НЕДОСТУПНА.");
			Assistant
			.writeBlockedMethodInfoInFile("Услуга недоступна");
		}
		return result;
	}

	/*
	 *  проверка является ли услуга недоступной / автомат заполнения черновика услуги  
	 */
	public boolean verifyServiceStatusAndDraftChoise() {
		boolean result = true;
		browser.waitForShadowglassClockDisabled();
		// выбор действия в зависимости от диалогового окна [Услуга недоступна]
		if (isDialogNotDisplay("Услуга недоступна", false, 2)) {
			doDraftChoise();
		} else {
			log.warn("УСЛУГА НЕДОСТУПНА.");
			Assistant
			.writeBlockedMethodInfoInFile("Услуга недоступна");
			result = false;
		}
		return result;
	}

	/*
	 *  метод обработки черновика
	 */
	public void doDraftChoise() {
		// The draft page is optional. If it does not appear within 2 seconds, nothing is clicked
		// and the form continues as is.
		if (browser
				.waitForElementDisplay(
						By.xpath("//div[contains(text(),'Выберите существующий черновик заявления')]"),
						2)) {
			log.info("Отображается страница выбора черновика.");
			log.info("Выбираем вариант: Оформить новое заявление.");
			click(By.xpath("//a[contains(.,'Продолжить')]"));
		}
	}
	
	/*
	 * openURL(url) - открытие url по переданному параметру - url
	 */
	public void openURL(String url){
		log.info("Открытие URL: " + url + ".");
		browser.getWebDriver().get(url);
	}

	@Override
	public String getValue(String parameterName) {
		// Names are compared exactly and case-sensitively. An unknown name returns null, and a
		// null name throws NullPointerException.
		String result = null;
		if (parameterName.equals("host"))
			result = host;
		if (parameterName.equals("login"))
			result = login;
		if (parameterName.equals("password"))
			result = password;
		if (parameterName.equals("usertype"))
			result = usertype;
		if (parameterName.equals("region"))
			result = region;
		if (parameterName.equals("department"))
			result = department;
		if (parameterName.equals("agency"))
			result = agency;
		if (parameterName.equals("servicename"))
			result = servicename;
		if (parameterName.equals("sendflag"))
			result = String.valueOf(sendflag);
		if (parameterName.equals("serviceurl"))
			result = serviceurl;
		return result;
	}
	
	/*
	 * openHost() - открывает адрес host прочитанный из XML 
	 */
	@Override
	public void openHost(){
		openURL(host);
	}
	
	public void setHost(String val){
		host = val;
	}

	/*
	 * logStepBegin(String stepNum) - логгирует начало шага
	 */
	public void logStepBegin(String stepNum) {
		log.info("-------------------------------ШАГ"+ stepNum +"-------------------------------");
	}

	/*
	 * logStepEnd() - логгирует окончание шага
	 */
	public void logStepEnd() {
		log.info("------------------------------------------------------------------");
	}

	/*
	 * execute() - выполняет все шаги прочитанные из xml
	 */
	public boolean execute() {
		boolean result = false;
		Element actions = JDOMXMLHelper.getElement(doc, "actions");
		if (actions != null) {
			// Steps are counted and listed across the whole document, not only under actions, so
			// step elements found outside actions are still executed.
			if (JDOMXMLHelper.getElementsCount(doc, "step") != 0) {
				// получаем список шагов
				ArrayList<Element> stepList = JDOMXMLHelper.getElements(
						doc, "step");
				int amountStep = stepList.size();
				int currentStep = 0;
				// Only the last step in stepList (index amountStep - 1) skips [Далее]; every
				// earlier step ends with clickNext(). With a single step, that step is treated as
				// the last one.
				for (Element step : stepList) {
					// логгируем начало шага
					String stepNum = step.getAttributeValue("name");
					if(stepNum != null){
						logStepBegin(stepNum);
					}
					else 
						logStepBegin("[ ]");
					// создаём объект по работе с действиями xml url
					ACTIONS act = new ACTIONS(browser);
					// проверяем есть ли в шаге действия
					if (step.getChildren().size() != 0) {
						// выполняем все действия
						for (Element action : step.getChildren())
							act.executeSetAction(action);
					} else
						log.error("No actions into step.");
					// работа с переходом на следующий шаг
					// если текущий шаг не последний
					if (currentStep != amountStep - 1) {
						clickNext();
						logStepEnd();
					} else {
						// если последний шаг
						// нужно ли нажимать кнопку Подать заявление
						if (sendflag) {
							// нажимаем кнопку Подать заявление
							clickSend();
							logStepEnd();
							// получение результата
							result = getResult();
						} else
							result = true;
					}
					currentStep++;
				}
			} else
				log.error("Tag STEP not found in source xml.");
		} else
			log.error("Tag ACTIONS not found in source xml.");
		return result;
	}

	/*
	 * отображение ошибки Произошла ошибка при отправке запроса в ведомство
	 */
	public boolean isSendToDepartmentErrorDisplay() {
		boolean result = browser
				.waitForElementDisplay(
						By.xpath("//p[contains(text(),'Произошла ошибка при отправке запроса в ведомство')]"),
						5);
		if (result) {
			log.error("Произошла ошибка при отправке запроса в ведомство.".toUpperCase());
			Assistant
			.writeErrorMethodInfoInFile("Произошла ошибка при отправке запроса в ведомство");

		}
		return result;
	}

	/*
	 * метод получения номера заявки
	 * возвращает текст из элемента
	 */
	public String getOrderIdFromResultPage() {
		return browser.getText("//div[contains(.,'Номер заявления')]/b");
	}

	/*
	 * метод получения результата выполнения сценария
	 * если заявка подана в ведомство, логгирует её номер
	 * @return boolean result - результат
	 * true, если заявка подана
	 * false, если заявка не подана
	 */
	public boolean getResult() {
		boolean result = false;
		String orderId = "";
		// The order number is read only when no department error shows within 5 seconds. That wait
		// is what makes a failed submission return false.
		if (!isSendToDepartmentErrorDisplay()) {
			orderId = getOrderIdFromResultPage();
			log.info("Заявка успешно отправлена в ведомство. Номер заявления "
					+ orderId + ".");
			result = true;
		}
		return result;
	}

	/*
	 * initService() - после запуска метода в браузере должен открыться: 
	 * 1. либо форма ввода для первого шага услуги, 
	 * 2. либо диалоговое окно с кнопкой "получить услугу"
	 * 3. либо диалоговое окно с ошибкой 
	 * При этом метод не проваливается в первый шаг. 
	 */
	public boolean initService() {
		boolean result = false;
		// если не задан адрес услуги
		if (serviceurl.equals("")) {
			// открываем хост, нажимаем [вход], авторизуемся, по заданным параметрам переходим на страницу услуги
			openHost();
			clickVhod();
			loginRF();
			if (goToServiceDetail()) {
				result = getService();
			}
		}
		// если задан адрес услуги
		else {
			openURL(serviceurl);
			loginRF();
			result = verifyServiceStatusAndDraftChoise();
			
		}
		return result;
	}

	public void clickNext() {
		log.info("Клик по кнопке [Далее].");
		click(By.xpath(bNext));
	}

	public void clickSend() {
		log.info("Клик по кнопке [Подать заявление].");
		click(By.xpath(bSend));
	}

	/*
	 * clickKatalogElSrv() - выбор каталога электронных услуг
	 * @return boolean result - результат
	 * true если все блоки получили обновлённые данные и клик по кнопке [Электронные услуги] 
	 * false если один из блоков имеет состояние "Загрузка..."
	 */
	public boolean clickKatalogElSrv() {
		boolean result = true;
		String bKatalogElSrv = "//li[contains(@class,'m')]/a[contains(text(),'Электронные услуги')]";
		log.info("Клик по кнопке [Электронные услуги].");
		click(By.xpath(bKatalogElSrv));
		// ждём пока появится элемент Услуги для
		if (browser.waitForElementDisplay(By
				.xpath("//div[text()='Услуги для:']"))) {
			// ждём пока исчезнет элемент - блок в состоянии "Загрузка..."
			result = browser
					.waitForElementNotDisplay(By
							.xpath("//div[@class='catalog block']//div[@class='loading']"));
		} else
			result = false;
		if (result) {
			log.info("Клик по кнопке [Электронные услуги] произведен успешно.");
		} else {
			log.error("Клик по кнопке [Электронные услуги] не произведен.");
		}
		return result;
	}

	/*
	 * isDialogNotDisplay(title) - проверка на не отображение диалогового окна с заданным заголовком
	 * @return boolean - результат
	 * @return false - найден диалог
	 * @return true - не найден диалог
	 */
	public boolean isDialogNotDisplay(String title, boolean logging, int wait) {
		boolean result = true;
		if (!browser
				.waitForElementNotDisplay(
						By.xpath("//div[contains(@class,'ui-dialog')][contains(@style,'display: block')]/div//div[contains(@class,'title')][contains(.,'"+ title +"')]"), wait)) {
			result = false;
		}
		if(logging){
			if (result)
				log.info("Диалоговое окно не отображается. [Заголовок]" + title
						+ ".");
			else
				log.error("Диалоговое окно отображается.[Заголовок]" + title
						+ ".");
		}
		return result;
	}

	/*
	 * goToServiceDetail(region, department, agency, service) - переходит на страницу услуги
	 * @param region - регион
	 * @param department - ведомство
	 * @param agency - служба
	 * @param service - услуга
	 * метод не является универсальным так как на отдельных порталах данные параметры будут отличаться
	 */

	public boolean goToServiceDetail(String region, String department,
			String agency, String service) {
		boolean result = true;
		try {
			// часть xpath, ограничивающая поиск услуги списком ведомства или службы
			String xpathPart = "";
			// выбрать регион если задан регион
			if (!region.equals("")) {
				result = selectRegion(region);
			}
			// если регион выбран успешно
			if (result) {
				// если задано ведомство 
				if (!department.equals("")) {
					//Клик по ведомству
					log.info("Клик по департаменту [" + department + "].");
					browser.getWebDriver()
							.findElement(
									By.xpath("//td"
											+ browser.xpathContainsTextUtil(
													"text()", department)))
							.click();
					// ждём пока в блоке ведомства исчезнет ссылка "Загрузка..."
					result = browser.waitForElementNotDisplay(By
							.xpath("//div[@class='catalog-item'][contains(.,'"
									+ department
									+ "')]/div/ul/li/a[contains(.,'Загрузка...')]"));
					browser.waitForAjaxQueryComplete(60);
					sleep(3);
					
					// xpathPart limits the service search to the list of the chosen department or
					// agency. When both are set, the agency value written later takes over. When
					// neither is set, the search covers the whole page.
					xpathPart = "//div[not(contains(@class,'subministry'))]/ul";
				}
				// если задана служба
				if (!agency.equals("")) {
					//Клик по службе
					log.info("Клик по службе [" + agency + "].");
					browser.getWebDriver()
							.findElement(
									By.xpath("//td"
											+ browser.xpathContainsTextUtil(
													"text()", agency)))
							.click();
					// пауза перед ожиданием завершения ajax-запросов
					sleep(1);
					browser.waitForAjaxQueryComplete(60);
					sleep(3);
					xpathPart = "//div[(contains(@class,'subministry'))]/ul";
				}
				// ищем услугу, которая является ссылкой в списке ссылок услуг, и нажимаем её
				log.info("Клик по услуге [" + service + "].");
				// findElement throws when the service link is missing. The catch below turns that
				// into false rather than letting the exception escape.
				browser.getWebDriver()
						.findElement(
								By.xpath(xpathPart + "//a[contains(text(),'"
										+ service + "')]")).click();
				result = browser.waitForElementDisplay(By
						.xpath("//a[text()='Описание услуги']"));
				if (result)
					log.info("Страница [Описание услуги] отображается.");
				else
					log.error("Страница [Описание услуги] не отображается.");

			}
		} catch (Exception e) {
			result = false;
			Assistant.logException(log, e);
		}
		if (result) {
			log.info("Переход на страницу [Описание услуги] произошёл успешно.");
		} else {
			log.error("Переход на страницу [Описание услуги] не произошёл.");
		}
		return result;
	}

	/*
	 * selectRegion(region) - выбор заданного региона
	 * @param region - регион
	 * @return boolean result - результат
	 * @return true - регион выбран
	 * @return false - регион не выбран
	 */
	public boolean selectRegion(String region) {
		// findFlag is never set to true in this method, so the search-box branch below never runs
		// and the region is picked straight from the displayed list.
		boolean findFlag = false;
		boolean result = true;
		try {
			// если текущий регион не тот, который задан в xml, нужно его указать
			if (!browser.getWebDriver()
					.findElement(By.xpath("//a[@id='region-selected']"))
					.getText().contains(region)) {
				//Клик по линку [Ваше местоположение]
				log.info("Клик по линку [Ваше местоположение].");
				browser.getWebDriver().findElement(By.xpath("//a[@id='region-selected']")).click();
				if (region.equals("Российская Федерация")) {
					//выбор значения [Российская Федерация]
					log.info("Выбор значения [Российская Федерация].");
					browser.getWebDriver().findElement(By.xpath("//div[@class='region_item rf']")).click();
				} else {
					if (findFlag) {
						// ввод региона в строку поиска
						log.info("Ввод значения [" + region + "] в строку поиска местоположения.");
						type(By.xpath("//div[@class='search']/input"),region);
						// ждём окончания обработки запроса
						sleep(3);
						browser.waitForAjaxQueryComplete(browser.getImplicitlyWait());
					}
					//выбор значения
					log.info("Выбор значения [" + region + "].");
					// The region name is pasted into the XPath literal as it stands, so a name
					// containing a single quote yields an invalid expression and lands in the
					// catch block as a failure.
					click(By.xpath(browser.choiseDisplayedXpath("//div[contains(@name,'"+ region + "')]")));

					// если появилось поле выбрать
					if (browser
							.waitForElementDisplay(By
									.xpath("//a[contains(text(),'"+ region + "')]"))) {
						//клик по кнопке [Выбрать]
						log.info("Клик по кнопке [Выбрать].");
						browser.getWebDriver().findElement(By.xpath("(//li[@class='last']/button)[1]")).click();
					}
					else
						result = false;
				}
				// Success needs two things in order: the region dialog must close, and then the
				// header link must show the chosen region. If either wait fails, result is false.
				if (result
						&& browser
								.waitForElementNotDisplay(By
										.xpath("//div[@class='region block']")))// если
																				// диалог
																				// исчез
					result = browser
							.waitForElementDisplay(By
									.xpath("//a[@id='region-selected'][contains(text(),'"
											+ region + "')]")); // ждём пока
																// отобразится
					// текущий заданный регион
				else
					//если диалог остался или регион не выбран, произошла ошибка
					result = false;
			} else {
				log.info("Регион " + region + " уже выбран.");
			}
		} catch (Exception e) {
			result = false;
			Assistant.logException(log, e);
		}
		if (result)
			log.info("Выбран регион [" + region + "].");
		else
			//если диалог остался или не отобразился текущий заданный регион, произошла ошибка
			log.error("Регион [" + region + "] не выбран.");
		return result;
	}
}
