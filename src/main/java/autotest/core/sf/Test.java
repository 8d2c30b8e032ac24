/*
 * Drives one browser test of a service-order portal from an XML description. InitFromXML loads the
 * description into the fields, and initService logs in and opens the service form, either through
 * the catalog or through the URL in <serviceUrl>. execute then replays the <actions> children
 * through ACTIONS, and a clickSubmit action leads to checkResult, which judges the submitted order
 * from its information page and, optionally, from the queue tables read through Inf.
 * verifyOrderStatus is the single place that copies the page values into the order fields that
 * checkResult, the getters and printOrderInfo read, so the setters for host, login properties and
 * catalog mode must be called before InitFromXML and initService.
 */
package autotest.core.sf;

import autotest.core.util.Assistant;
import autotest.core.util.Browser;
import autotest.core.util.Inf;
import autotest.core.util.JDOMXMLHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.jdom2.Document;
import org.jdom2.Element;
import org.openqa.selenium.By;

public class Test extends BasicPage{

	protected String pathToXMLFile = "";
	/**
	 * Directory part of pathToXMLFile, computed in InitFromXML and handed to ACTIONS in execute.
	 */
	protected String pathToXMLDir = "";
	
	//xpath
	// страница авторизации
	private String bVhod = "//a[contains(@href,'pgu/personcab')]";
	private String iLogin = "//input[@id='username']";
	private String iPassword = "//input[@id='password']";
	/**
	 * Only the login button whose inline style contains "block" matches, so a hidden duplicate of
	 * the button is skipped.
	 */
	private String submit_login_password = "//button[@value='Войти'][contains(@style,'block')]";
	private String submit_etoken = "//div[contains(@class,'cp_ds')]/button[@value='Войти']";
	private String submit_rutoken = "//div[contains(@class,'cp_rutoken')]/button[@value='Войти']";
	private String bRegistration = "//li[contains(.,'Регистрация')]";
	private String bActivate = "//li[contains(.,'Ввести код')]";
	
	private String bPerson = "//a[contains(.,'Физические лица')]";
	private String bOrganization = "//a[contains(.,'Юридические лица')]";
	
	private String ForgetPasswordButton = "//a[contains(.,'Забыли пароль?')]";
	
	private String byPassword = "//a[contains(.,'По паролю')]";
	private String byEtoken = "//a[contains(.,'По электронной')]";
	private String byRutoken = "//a[contains(.,'По RUTOKEN CSP')]";

	//иностранец дефолтная форма авторизации
	private String submit_login_password_foreign = "//div[@class='display showCaptcha']//button[@value='Sign In']";

	/**
	 * Restricted to the sidebar block whose style contains "block", that is the visible one, in
	 * the same way as the login button.
	 */
	private String getServiceRight = "//div[contains(@class,'sidebar-buttons')][contains(@style,'block')]/div/a[text()='Получить услугу']";
	
	//страница предпросмотра
	private String bSend = "//a[contains(.,'Подать заявление') or contains(.,'ПОДАТЬ ЗАЯВЛЕНИЕ')]";
	
	//страница отправки
	private String bPreview = "//a[contains(.,'Перейти к подаче заявления')]"; 
	private String bBack = "//a[contains(.,'Назад')]";
	private String bNext = "//a[contains(.,'Далее') or contains(.,'ДАЛЕЕ')]";
	private String stepActive = "//td[contains(@class,'PGU-FormStepMenuItem-current')]/div";
	
	//страница результата
	private String orderIdXPATH = "//dl[dt[contains(text(),'Номер заявления')]]/dd";
	private String dateCreatedXPATH = "//dl[dt[contains(text(),'Дата создания заявления')]]/dd";
	private String dateLastChangeXPATH = "//dl[dt[contains(text(),'Дата последнего изменения')]]/dd";
	private String dateDeliveryXPATH = "//dl[dt[contains(text(),'Дата подачи заявления')]]/dd";
	private String serviceNameXPATH = "//dl[dt[contains(text(),'Услуга')]]/dd";
	private String noteXPATH = "//textarea[@name='description']";
	private String departmentXPATH = "//dl[dt[contains(text(),'Ведомство')]]/dd";
	private String statusXPATH = "//dl[dt[contains(text(),'Статус')]]/dd";
	private String commentXPATH = "//dl[dt[contains(text(),'Комментарий')]]/dd";
	//страница [Информация по заявлению]
	private String necessaryPageXPATH = "//h5[text()='Информация по заявлению']";
	
	/**
	 * Parsed test description, set by InitFromXML and read again by execute, so execute depends on
	 * InitFromXML having run first.
	 */
	Document doc;
		
	protected String host = "";
	protected String login = "";

	/**
	 * Maps a login to a "usertype=password" string, which login() splits on "="; for example
	 * "ORG=abc" gives usertype ORG and password abc.
	 */
	protected HashMap<String, String> loginProperties;
	
	/**
	 * Overwritten by login() when the login is found in loginProperties; only the value "ORG"
	 * changes behaviour, by selecting the organisation tab.
	 */
	protected String usertype = "RF";
	
	protected String region = "";
	protected String department = "";
	protected String agency = "";
	protected String servicename = "";
	protected String target = "";
	/**
	 * Selects the catalog route in initService and makes <department> and <serviceName> mandatory
	 * in InitFromXML, so it has to be set before InitFromXML runs.
	 */
	protected boolean getServiceFromCatalog = true;
	
	/**
	 * When false, execute skips every clickSubmit action and counts the test as passed without any
	 * result check.
	 */
	protected boolean sendOrder = true;		
	/**
	 * When true, checkResult consults the queue tables for any order whose status check failed;
	 * when false it only polls the page while the order is queued.
	 */
	protected boolean verifyErrorsInDB = true;
	protected String serviceurl = "";
	protected String testName = "";	
	protected String password = "";
	
	/**
	 * The order fields start empty and are refreshed together by every verifyOrderStatus call, so
	 * they always describe the last page read.
	 */
	private String orderOrderId = "";
	private String orderDateCreated = "";
	private String orderDateLastChange = "";
	private String orderDateDelivery = "";
	private String orderServiceName = "";
	private String orderNote = "";
	private String orderDepartment = "";
	private String orderStatus = "";
	private String orderComment = "";
	/**
	 * Set by verifyOrderStatus to the opposite of its result; checkResult reads it to decide
	 * whether to log a negative status line.
	 */
	private boolean errorStatusFlag = false;
	
	/**
	 * Statuses that verifyOrderStatus treats as negative, compared by exact match after trimming.
	 */
	ArrayList<String> errorStatusList = new ArrayList<String>();
	
	public Test (Browser b) {
		super(b);
		errorStatusList.add("Черновик");
		errorStatusList.add("Ошибка отправки в ведомство");
		errorStatusList.add("Отказ");
		errorStatusList.add("Возврат");
		errorStatusList.add("Ошибка обработки результата");
	}
	
	public void setHost (String val) {
		this.host = val;
	}
	
	public void setLoginProperties (HashMap<String, String> p){
		this.loginProperties = p;
	}
	
	public void setGetServiceFromCatalog (boolean val) {
		this.getServiceFromCatalog = val;
	}
	
	public void setSendOrder (boolean val) {
		this.sendOrder = val;
	}	
	
	public void setVerifyErrorsInDB (boolean val) {
		this.verifyErrorsInDB = val;
	}
	
	public void setOrderId (String value) {
		this.orderOrderId = value;
	}
	
	public void setDateCreated (String value) {
		this.orderDateCreated = value;
	}
	
	public void setDateLastChange (String value) {
		this.orderDateLastChange = value;
	}
	
	public void setDateDelivery (String value) {
		this.orderDateDelivery = value;
	}
	
	public void setServiceName (String value) {
		this.orderServiceName = value;
	}
	
	public void setNote (String value) {
		this.orderNote = value;
	}
	
	public void setDepartment (String value) {
		this.orderDepartment = value;
	}
	
	public void setStatus (String value) {
		this.orderStatus = value;
	}
	
	public void setComment (String value) {
		this.orderComment = value;
	}

	public void setErrorStatusFlag (boolean value) {
		this.errorStatusFlag = value;
	}	
	
	public String getOrderId () {
		return this.orderOrderId;
	}
	
	public String getDateCreated () {
		return this.orderDateCreated;
	}
	
	public String getDateLastChange () {
		return this.orderDateLastChange;
	}
	
	public String getDateDelivery () {
		return this.orderDateDelivery;
	}
	
	public String getServiceName () {
		return this.orderServiceName;
	}
	
	public String getNote () {
		return this.orderNote;
	}
	
	public String getDepartment () {
		return this.orderDepartment;
	}
	
	public String getStatus () {
		return this.orderStatus;
	}		
	
	public String getComment () {
		return this.orderComment;
	}	
	
	public boolean getErrorStatusFlag () {
		return this.errorStatusFlag;
	}
	
	/**
	 * Loads the test description and fills the fields from it. It calls failure(), which throws,
	 * when the file can't be read or <test>, <login> or <serviceUrl> is absent. When
	 * services come from the catalog, <department> and <serviceName> are required too. Optional
	 * tags leave their defaults of "" untouched.
	 */
	public boolean InitFromXML (String xml) {
		boolean result = false;
		this.pathToXMLFile = xml;
		// Removes a file name of word characters, one separator and "xml"; for example
		// "tests/order.xml" loses "order.xml" and leaves "tests/".
		pathToXMLDir = xml.replaceAll("[\\w]*[\\W]{1}xml", "");
		doc = JDOMXMLHelper.getDocument(this.pathToXMLFile);
		if (doc != null) {
			result = true;
			//название теста
			if (JDOMXMLHelper.getElement(doc,"test") != null) {
				testName = JDOMXMLHelper.getElement(doc,"test").getAttributeValue("name");
				if (testName == null) {
				}
			} else {
				log.warn("<test> не найден в xml.");
				result = false;
			}	
			
			//логин
			if (JDOMXMLHelper.getElementText(doc,"login") != null) {
				login = JDOMXMLHelper.getElementText(doc,"login");				
			} else {
				log.error("<login> не найден в xml.");
				result = false;
			}	
			
			//пароль
			if (JDOMXMLHelper.getElementText(doc,"password") != null) {
				password = JDOMXMLHelper.getElementText(doc,"password");				
			}						
			//регион
			if (JDOMXMLHelper.getElementText(doc,"region") != null) {
				region = JDOMXMLHelper.getElementText(doc,"region");				
			}
			//ведомство
			if (JDOMXMLHelper.getElementText(doc,"department") != null) {
				// <department> is only mandatory in catalog mode; when a direct URL is used, its
				// absence is silently accepted.
				department = JDOMXMLHelper.getElementText(doc,"department");				
			}else {
				if (getServiceFromCatalog){
					log.error("<department> не найден в xml.");
					result = false;
				}
			}	
			//агентство
			if (JDOMXMLHelper.getElementText(doc,"agency") != null) {
				agency = JDOMXMLHelper.getElementText(doc,"agency");
			} 
			//услуга
			if (JDOMXMLHelper.getElementText(doc,"serviceName") != null) {
				servicename = JDOMXMLHelper.getElementText(doc,"serviceName");
			} else {
				if (getServiceFromCatalog){
					log.error("<serviceName> не найден в xml.");
					result = false;
				}
			}			
			//цель обращения
			if (JDOMXMLHelper.getElementText(doc,"target") != null) {
				// Flattens the multi-line target text to one line. For example "  Get\n\tcopy " is
				// trimmed to "Get\n\tcopy", loses the tab and becomes "Get copy". Replacing " \n"
				// before "\n" keeps "a \nb" as "a b" rather than "a  b".
				target = JDOMXMLHelper.getElementText(doc,"target");
				target = target.trim();
				target = target.replace("\t","");
				target = target.replace(" \n"," ");
				target = target.replace("\n"," ");
			} 
			//ссылка на услугу
			if (JDOMXMLHelper.getElementText(doc,"serviceUrl") != null) {
				serviceurl = JDOMXMLHelper.getElementText(doc,"serviceUrl");
				// Trimmed because initService tests it for emptiness and for "://", and rewrites
				// it before opening it.
				serviceurl = serviceurl.trim();
			} else {
				log.error("<serviceUrl> не найден в xml.");
				result = false;
			}
				
		} else {
			log.error("Возникла ошибка при обработке xml-файла "+pathToXMLFile+".");
		};
		// Every missing tag is logged first and failure() runs only once afterwards, so a single
		// run reports all problems with the description.
		if (!result){
			failure();
		}
		return result;
	}
	
	public void printTestData() {
		System.out.println("usertype="+usertype);
		System.out.println("region="+region);	
		System.out.println("department="+department);
		System.out.println("agency="+agency);
		System.out.println("servicename="+servicename);
		System.out.println("sendOrder="+sendOrder);
		System.out.println("serviceurl="+serviceurl);
	}
	
	/**
	 * Resolves the account type and password, fills the login form, checks what the browser
	 * actually holds in each field, and submits with up to two extra clicks.
	 */
	public void login (){
		String logindetails = loginProperties.get(login);
		if (logindetails != null){
			ArrayList<String> detailsList = Assistant.splitString(logindetails, "=");
			usertype = detailsList.get(0);
			// A password given in the XML takes priority over the one stored in loginProperties.
			if (password.equals("")){
				password = detailsList.get(1);
			}
		} else {
			log.warn("Логин "+login+" отсутствует в списке допустимых учетных записей (logins.properties).");
			log.warn("Будет использован пароль \"11111\", тип учетной записи \"Физическое лицо\".");	
			password = "11111";
		}
		if (usertype.equals("ORG")){
			log.info("Клик по кнопке [Юридические лица].");
			click(By.xpath(bOrganization));
		}
		log.info("Ввод логина: " + login + ".");
		type(By.xpath(iLogin), login);
        // The typed value is compared after every character that is neither a digit nor a word
        // character becomes a space on both sides. For example "a.b@c" and "a-b@c" both become "a
        // b c", so only word characters and length can trigger the single retype.
        String typedLogin = browser.getWebDriver().findElement(By.xpath(iLogin)).getAttribute("value");
        String expectedLogin = login;
        typedLogin = typedLogin.replaceAll("[^\\d\\w]", " ");
        expectedLogin = expectedLogin.replaceAll("[^\\d\\w]", " ");
        if (!typedLogin.equals(expectedLogin)){
        	log.warn("Повторный ввод логина: " + login + ".");
        	type(By.xpath(iLogin), login);
        }             		
		log.info("Ввод пароля.");
		type(By.xpath(iPassword), password);
		//на случай если пароль длинный и не влезает поле, ставим необходимую длину поправив аттрибут maxlength на 100
        if (!browser.getWebDriver().findElement(By.xpath(iPassword)).getAttribute("value").equals(password)){
        	browser.setAttribute(By.xpath("//input[@id='password']"), "maxlength", "100");
        	log.warn("Повторный ввод пароля.");
        	type(By.xpath(iPassword), password);
        }			
		log.info("Клик по кнопке [Войти].");
		click(By.xpath(submit_login_password));	
		// A leftover alert is accepted if one is present; when there is none, switchTo().alert()
		// throws and the exception is ignored.
		try {
			browser.getWebDriver().switchTo().alert().accept();
			log.warn("Обработка алерта.");
		} catch (Exception e){}				
		// A login field that is still visible after the wait of 5 means the submit did not take
		// effect, so the button is clicked again. This check is repeated once, which allows at
		// most three clicks in total.
		if (!browser.waitForElementNotDisplay(By.xpath(iLogin), 5)){
			log.info("Повторный клик по кнопке [Войти].");
			click(By.xpath(submit_login_password));
		}
		if (!browser.waitForElementNotDisplay(By.xpath(iLogin), 5)){
			log.info("Повторный клик по кнопке [Войти].");
			click(By.xpath(submit_login_password));
		}		
	}
	
	public void clickVhod (){
		log.info("Клик по кнопке [ВХОД].");
		click(By.xpath(bVhod));
	}
	
	/**
	 * Uses the region, department, agency, service name and target read from the XML. It succeeds
	 * only when both the catalog opens and the five-argument overload finds the service.
	 */
	public boolean goToServiceDetail (){
		boolean result = false;
		if (clickKatalogElSrv()){
			if (goToServiceDetail(region, department, agency, servicename, target)){
				result = true;
			}
		}
		return result;
	}
		
	/**
	 * Always returns true. An unavailable service is only logged and written to the blocked-info
	 * file, unlike verifyServiceStatusAndDraftChoise, which returns false in that case.
	 */
	public boolean getService () {
		boolean result = true;
		log.info("Клик по кнопке [Получить услугу].");
		click(By.xpath(getServiceRight));	
		browser.waitForShadowglassClockDisabled();
		// Both the dialog check and the span check must report the message as absent before the
		// draft choice is handled.
		if (isDialogNotDisplay("Услуга недоступна", false, 2)  && browser.waitForElementNotDisplay(By.xpath("//span[contains(text(),'Услуга недоступна')]"), 2)) {				
			doDraftChoise();
		} else {
			log.warn("УСЛУГА НЕДОСТУПНА.");
			Assistant.writeBlockedMethodInfoInFile("Услуга недоступна");
		}
		return result;
	}
	
	/**
	 * Used on the direct-URL route. It first waits for the loading indicator to appear or for the
	 * form to show, then for the indicator to clear or for the draft choice to appear. It returns
	 * false when loading never completes or when the service is reported unavailable.
	 */
	public boolean verifyServiceStatusAndDraftChoise (){
		boolean result = true;
		
		browser.waitForShadowglassClockEnabledOrServiceFormDisplay();
		if (browser.waitForShadowglassClockDisabledOrDraftChoiseDisplay()){			
			if (isDialogNotDisplay("Услуга недоступна", false, 2)  && browser.waitForElementNotDisplay(By.xpath("//span[contains(text(),'Услуга недоступна')]"), 2)) {				
				doDraftChoise();
			} else {
				log.warn("УСЛУГА НЕДОСТУПНА.");
				Assistant.writeBlockedMethodInfoInFile("Услуга недоступна");
				result = false;
			}
		} else {
			log.error("Загрузка страницы не завершена.");
			result = false;
		}
		
		return result;
	}

	
	/**
	 * Acts only if the draft-choice window shows within a wait of 2. It then always starts a new
	 * draft, so earlier drafts are never reused; otherwise it does nothing.
	 */
	public void doDraftChoise () {
		String draftChoiseWindowXpath = "//div/p[contains(text(),'Выберите существующий черновик заявления')]";
		String bContinue = "//a[contains(.,'Создать новый черновик')]";
		
		if (browser.waitForElementDisplay(By.xpath(draftChoiseWindowXpath), 2)){
			log.info("Отображается страница выбора черновика.");
			log.info("Выбираем вариант: Создать новый черновик.");
			click(By.xpath(bContinue));
			// If the first wait throws, which the log attributes to an alert, the wait is simply
			// repeated once; a second exception propagates.
			try {
				browser.waitForShadowglassClockDisabled();
			} catch (Exception e) {
				log.info("Отобразился алерт.");
				browser.waitForShadowglassClockDisabled();
			}
		}
		
	}
		
	public void openURL (String url){
		log.info("Открытие URL: " + url + ".");
		browser.getWebDriver().get(url);
		browser.getWebDriver().manage().window().maximize();
	}
	
	/**
	 * Maps a fixed, case-sensitive set of parameter names to the fields. sendOrder comes back as
	 * "true" or "false", and any other name yields null.
	 */
	public String getValue (String parameterName) {
		String result = null;
		if (parameterName.equals("host"))
		{result = this.host;}
		if (parameterName.equals("login"))
		{result = this.login;}
		if (parameterName.equals("password"))
		{result = this.password;}
		if (parameterName.equals("usertype"))
		{result = this.usertype;}		 
		if (parameterName.equals("region"))
		{result = this.region;}
		if (parameterName.equals("department"))
		{result = this.department;}
		if (parameterName.equals("agency"))
		{result = this.agency;}		
		if (parameterName.equals("servicename"))
		{result = this.servicename;}	
		if (parameterName.equals("sendOrder"))
		{result = String.valueOf(this.sendOrder);}	
		if (parameterName.equals("serviceurl"))
		{result = this.serviceurl;}			
		return result;	
	}
	
	public void openHost (){
		openURL(host);
	}

	public void logStepBegin (String stepNum) { 
		log.info("-------------------------------ШАГ"+stepNum+"-------------------------------");
	}
	
	public void logStepEnd () {
		log.info("------------------------------------------------------------------");
	}
	
	/**
	 * Runs the <actions> children in document order: set and check hand each child to ACTIONS
	 * separately, while validate, click, clickPreview and clickSubmit pass the whole element.
	 * Unknown categories are logged and skipped.
	 */
	public boolean execute() throws Exception {
		ACTIONS act;
		boolean result = false;
		Element actions = JDOMXMLHelper.getElement(doc,"actions");
		if (actions != null) {
			if (actions.getChildren().size() != 0) {
				// One ACTIONS instance serves the whole list and receives the directory derived
				// from the XML path.
				act = new ACTIONS(this.browser, this.pathToXMLDir);
				for (Element actionCategory : actions.getChildren()){
					if (actionCategory.getName().equals("set")){
						if (actionCategory.getChildren().size() != 0) {
							for (Element setAction : actionCategory.getChildren()){
								act.executeSetAction(setAction);
							}
						} else {
							log.error("Нет вложенных элементов в <set>.");
						}
					} else if (actionCategory.getName().equals("check")){
						if (actionCategory.getChildren().size() != 0) {
							for (Element checkAction : actionCategory.getChildren()){
								act.executeVerifyAction(checkAction);
							}
						} else {
							log.error("Нет вложенных элементов в <check>.");
						}
					} else if (actionCategory.getName().equals("validate")){
						act.executeValidateAction(actionCategory);
					} else if (actionCategory.getName().equals("click")){
						act.executeClickAction(actionCategory);
					} else if (actionCategory.getName().equals("clickPreview")){
				        act.executeClickAction(actionCategory);
						if (isPreviewFormDisplay()){
							log.info("Предпросмотр формы отображается.");
						} else {
							failure("Предпросмотр формы не отображается.");
						}
					} else if (actionCategory.getName().equals("clickSubmit")){
						// result can only become true here, so a description without clickSubmit
						// ends in failure(). With several clickSubmit actions, only the last one
						// decides the result.
						if (sendOrder) {
							act.executeClickAction(actionCategory);
							result = checkResult();
							if (!result) {
								failure();											
							}
						} else {
							result = true;
						}
					} else {//неизвестная категория действий
						log.error("Неизвестная категория действий <"+actionCategory.getName()+"> в <actions>.");
					}
				}
			} else {
				log.error("Нет вложенных элементов в <actions>.");
			}
		} else {
			log.error("<actions> не найден в xml.");
		}
		if (!result){
			failure();
		}
		return result;
	}
	
	/**
	 * Waits up to 5 for the department-send error paragraph and records it in the error file when
	 * it appears.
	 */
	public boolean isSendToDepartmentErrorDisplay(){
		boolean result = browser.waitForElementDisplay(By.xpath("//p[contains(text(),'Произошла ошибка при отправке запроса в ведомство')]"), 5);
		if (result) {
			log.error("Произошла ошибка при отправке запроса в ведомство.".toUpperCase());
			Assistant.writeErrorMethodInfoInFile("Произошла ошибка при отправке запроса в ведомство");		
		}
		return result;
	}
	
	public String getOrderIdFromResultPage () {
		return browser.getText("//div[contains(.,'Номер заявления')]/b");
	}
	
	/**
	 * Reads the information page once without refreshing and keeps the values local, so the order
	 * fields stay unchanged. Only "Черновик" and "Ошибка отправки в ведомство" count as negative
	 * here, matched by contains, which is narrower than errorStatusList.
	 */
	public boolean getResult () { 
		boolean result = false;
		
		String orderId = "";
		String dateCreated = "";
		String dateLastChange = "";
		String dateDelivery = "";
		String serviceName = "";
		String note = "";
		String department = "";
		String status = "";
		String comment = "";
		
		String orderIdXPATH = "//dl[dt[contains(text(),'Номер заявления')]]/dd";
		String dateCreatedXPATH = "//dl[dt[contains(text(),'Дата создания заявления')]]/dd";
		String dateLastChangeXPATH = "//dl[dt[contains(text(),'Дата последнего изменения')]]/dd";
		String dateDeliveryXPATH = "//dl[dt[contains(text(),'Дата подачи заявления')]]/dd";
		String serviceNameXPATH = "//dl[dt[contains(text(),'Услуга')]]/dd";
		String noteXPATH = "//textarea[@name='description']";
		String departmentXPATH = "//dl[dt[contains(text(),'Ведомство')]]/dd";
		String statusXPATH = "//dl[dt[contains(text(),'Статус')]]/dd";
		String commentXPATH = "//dl[dt[contains(text(),'Комментарий')]]/dd";
		//страница [Информация по заявлению]
		String necessaryPageXPATH = "//h5[text()='Информация по заявлению']";		
		
		if (browser.waitForElementDisplay(By.xpath(necessaryPageXPATH))){
			log.info("Страница [Информация о заявке] отображается.");
			orderId = browser.getText(orderIdXPATH);//номер заявки
			dateCreated = browser.getText(dateCreatedXPATH);//дата создания
			dateLastChange = browser.getText(dateLastChangeXPATH);//дата последнего изменения
			dateDelivery = browser.getText(dateDeliveryXPATH);//дата подачи
			dateDelivery = dateDelivery.replaceAll("\\n.*", "");
			serviceName = browser.getText(serviceNameXPATH);//услуга
			note = browser.getAttributeValue(noteXPATH, "value");//примечание			
			department = browser.getText(departmentXPATH);//ведомство
			status = browser.getText(statusXPATH);//статус
			comment = browser.getText(commentXPATH);//комментарий
			//проверка статуса заказа на положительный/отрицательный
			if (status.contains("Черновик") || status.contains("Ошибка отправки в ведомство")){
				result = false;
				log.error("Отрицательный статус заявки: "+status);
			} else {
				result = true;
				log.info("Положительный статус заявки : "+ status);
			}
			printOrderInfo(orderId, dateCreated, dateLastChange, dateDelivery, serviceName, note, department, status, comment);
		} else {
			log.error("Страница [Информация о заявке] не отображается.");
		}		
		return result;
	}	
	
	/**
	 * Judges a submitted order. It reaches the information page, reads the status, and for a
	 * failed or queued status either queries the queue tables or polls the page, then writes a
	 * summary to the passed or error file.
	 */
	public boolean checkResult () throws Exception{
		boolean result = true;	
		boolean statusQueueFlag = false;
		// The same 120 is used as the queue-query timeout for Inf and as the page-polling limit in
		// seconds, which matches the log messages.
		int timeout = 120;
		String buttonGoToPersoncab = "//a[contains(.,'Перейти в Личный Кабинет')]";
		
		browser.waitForShadowglassClockDisabled();		
		// Some submissions land on an intermediate page with a button to the personal cabinet, and
		// that button has to be clicked to reach the order information page.
		if (browser.isElementDisplay(By.xpath(buttonGoToPersoncab))){			
			log.info("Клик по кнопке [Перейти в Личный Кабинет].");
			click(By.xpath(buttonGoToPersoncab));
		}
		
				
		if (browser.waitForElementDisplay(By.xpath(necessaryPageXPATH))){
			log.info("Страница [Информация о заявке] отображается.");		
			result = verifyOrderStatus();	
			//проверка на статус "Поставлен в очередь на обработку"
			if (getStatus().equals("Поставлен в очередь на обработку")){
				result = false;
				statusQueueFlag = true;
			}
			if (verifyErrorsInDB){
				// The database checks run only when the status check failed or the order is
				// queued; a positive status skips them entirely.
				if (!result){
					//проверка на ошибки в БД в таблице lk.sc_queue
					log.info("Проверка ошибок в БД в таблице lk.sc_queue.");
					// The returned value decides the branch: null means the database could not be
					// read, "" means no queue problem, and any other text means the order is
					// stuck. Among stuck orders, the text "null" means there is no queue message
					// to report.
					String error_sc_queue = Inf.getMessageFromQueueByTimeout(host, getOrderId(), timeout, log);
					if (error_sc_queue == null) {
						Assistant.writeErrorMethodInfoInFile("Номер заявки = "+getOrderId()+".");						
						Assistant.writeErrorMethodInfoInFile("Статус заявки = "+getStatus()+".");
						if (!getNote().equals("")){
							Assistant.writeErrorMethodInfoInFile("Примечание = "+getNote()+".");
						}
						if (!getComment().equals("")){
							Assistant.writeErrorMethodInfoInFile("Комментарий = "+getComment()+".");
						}
						Assistant.writeErrorMethodInfoInFile("");
						Assistant.writeErrorMethodInfoInFile("Произошла ошибка при обращении к БД.");
						failure();
					}
					if (!error_sc_queue.equals("")){
						log.error("Заявка висит в очереди. Превышено время ожидания "+timeout+" сек.");
						Assistant.writeErrorMethodInfoInFile("Номер заявки = "+getOrderId()+".");
						Assistant.writeErrorMethodInfoInFile("Заявка висит в очереди.");
						if (!error_sc_queue.equals("null")){
							log.error("Обнаружены ошибки в БД в таблице lk.sc_queue(поле sc_queue_message):\n"+error_sc_queue);
							// A message containing "is not available by" is recorded as blocked,
							// because the department service was unavailable, rather than as an
							// error.
							if (error_sc_queue.contains("is not available by")){
								Assistant.writeBlockedMethodInfoInFile("Заявка висит в очереди.");
								Assistant.writeBlockedMethodInfoInFile("Сервис ведомства недоступен.");
							} else{
								Assistant.writeErrorMethodInfoInFile("Обнаружены ошибки в БД в таблице lk.sc_queue.");
							}		
						}
						result = false;
						failure();
					} else {
						log.info("Ошибок не обранужено.");				
					}	
					// Re-reads the status after the queue wait, which overrides the result of the
					// first status check.
					result = verifyOrderStatus();			
					printOrderInfo();
				
					//таблица lk.sc_queue_log
					log.info("Проверка ошибок в БД в таблице lk.sc_queue_log.");
					// A non-empty message from the second table marks the test as failed even when
					// the re-read status is positive.
					String error_sc_queue_log = Inf.getServiceError(host, getOrderId(), log);
					if (error_sc_queue_log == null){
						failure();
					}
					if (!error_sc_queue_log.equals("")){
						log.error("Обнаружены ошибки в БД в таблице lk.sc_queue_log(поле scq_log_message):\n"+error_sc_queue_log);
						Assistant.writeErrorMethodInfoInFile("Обнаружены ошибки в БД в таблице lk.sc_queue_log.");
						result = false;
					} else {
						log.info("Ошибок не обранужено.");				
					}	
				}	
			} else {
				// Without database checks only a queued order is polled. A negative status stays
				// false, and a queue timeout keeps result false.
				if (statusQueueFlag){
					boolean notInQueue = waitForStatusNotInQueueByTimeout(timeout);
					if (!notInQueue){
						log.error("Заявка висит в очереди. Превышено время ожидания "+timeout+" сек.");
						Assistant.writeErrorMethodInfoInFile("Заявка висит в очереди. Превышено время ожидания "+timeout+" сек.");
					} else {						
						result = verifyOrderStatus();
					}
				}				
			}
		} else {
			failure("Страница [Информация о заявке] не отображается.");
		}	
		// The order number is written in both outcomes; the negative-status line is added only
		// when the last verifyOrderStatus saw a status from errorStatusList.
		if (!result){
			Assistant.writeErrorMethodInfoInFile("Номер заявки = "+getOrderId()+".");
			if (getErrorStatusFlag()) {
				Assistant.writeErrorMethodInfoInFile("Отрицательный статус заявки: "+getStatus()+".");
			}			
		} else {
			Assistant.writePassedMethodInfoInFile("Номер заявки = "+getOrderId()+".");
			Assistant.writePassedMethodInfoInFile("Статус заявки = "+getStatus()+".");
			if (!getNote().equals("")){
				Assistant.writePassedMethodInfoInFile("Примечание = "+getNote()+".");
			}
			if (!getComment().equals("")){
				Assistant.writePassedMethodInfoInFile("Комментарий = "+getComment()+".");
			}
		}
		return result;
	}
	
	/**
	 * Logs values passed in by the caller, as getResult does with its local copies; the
	 * no-argument overload logs the stored order fields instead.
	 */
	public void printOrderInfo (String orderId, 
								String dateCreated, 
								String dateLastChange, 
								String dateDelivery, 
								String serviceName, 
								String note, 
								String department, 
								String status, 
								String comment) {
		
		log.info("-----ИНФОРМАЦИЯ ПО ЗАЯВЛЕНИЮ-----");
		log.info("Номер заявления: "+orderId);
		log.info("Дата создания заявления: "+dateCreated);	
		log.info("Дата последнего изменения: "+dateLastChange);
		log.info("Дата подачи заявления: "+dateDelivery);
		log.info("Услуга: "+serviceName);
		log.info("Примечание: "+note);
		log.info("Ведомство: "+department);
		log.info("Статус: "+status);
		log.info("Комментарий: "+comment);
		log.info("-----ИНФОРМАЦИЯ ПО ЗАЯВЛЕНИЮ-----");
	}
	
	public void printOrderInfo () {
		
		log.info("-----ИНФОРМАЦИЯ ПО ЗАЯВЛЕНИЮ-----");
		log.info("Номер заявления: "+getOrderId());
		log.info("Дата создания заявления: "+getDateCreated());	
		log.info("Дата последнего изменения: "+getDateLastChange());
		log.info("Дата подачи заявления: "+getDateDelivery());
		log.info("Услуга: "+getServiceName());
		log.info("Примечание: "+getNote());
		log.info("Ведомство: "+getDepartment());
		log.info("Статус: "+getStatus());
		log.info("Комментарий: "+getComment());
		log.info("-----ИНФОРМАЦИЯ ПО ЗАЯВЛЕНИЮ-----");
	}	
	
	/**
	 * Opens the service form by one of two routes. The catalog route opens the host, presses the
	 * entry button, logs in and searches the catalog. The URL route rewrites serviceurl onto the
	 * configured host, opens it and logs in. Any failure ends in failure().
	 */
	public boolean initService () {
		boolean result = false;
		
		if (getServiceFromCatalog){
			openHost();
			clickVhod();
			login();
			if (goToServiceDetail()){
				result = getService();
			}
		} else {
			//используем ссылку на услугу из xml
			if (!serviceurl.equals("")) {
				String hostOnly = host.replaceAll("http[s]?://", "");
				hostOnly = hostOnly.replaceAll("/{1}.*", "");
				serviceurl = serviceurl.replaceAll("://.*/pgu", "://"+hostOnly+"/pgu");
				// A value without "://", such as "/pgu/x", is treated as relative and appended to
				// host.
				String url = serviceurl.contains("://") ? serviceurl : host+serviceurl;
				openURL(url);
				// Unlike the catalog route, no clickVhod precedes login here, so the opened page
				// itself has to show the login form.
				login();
				result = verifyServiceStatusAndDraftChoise();				
			} else {
				//если пустое поле <serviceUrl>
				log.error("В xml не указана ссылка на услугу <serviceUrl>.");
				result = false;
			}
		}
		
		if (!result) {
			failure();
		}
		return result;
	}	
	
	public void clickBack (){
		log.info("Клик по кнопке [Назад].");
		click(By.xpath(bBack));
	}
	
	public void clickNext (){
		log.info("Клик по кнопке [Далее].");
		click(By.xpath(bNext));
		sleep(1);
	}
	
	public void clickSend (){
		log.info("Клик по кнопке [Подать заявление].");
		click(By.xpath(bSend));
	}
	
	public void clickPreview (){
		log.info("Клик по кнопке [Перейти к подаче заявления].");
		click(By.xpath(bPreview));
		sleep(1);
	}	
	
	/**
	 * The preview is recognised by a link whose span contains the submit label; execute relies on
	 * this after a clickPreview action.
	 */
	public boolean isPreviewFormDisplay () {
		String previewText = "//a[span[contains(text(),'Подать заявление')]]";
		return browser.waitForElementDisplay(By.xpath(previewText));
	}
	
	public String getActiveStepText (){
		return browser.getText(this.stepActive);
	}
	
	/**
	 * Polls the order page every 10 until the status leaves the queued state or the timer reaches
	 * the limit. With 120 it checks at timer values 0, 10, … 120, which is 13 refreshes and 12
	 * sleeps. The answer depends only on the last status read, and each pass overwrites the order
	 * fields through verifyOrderStatus.
	 */
	public boolean waitForStatusNotInQueueByTimeout(int seconds) {
		boolean flag = true;
		int timer = 0;
		int pause = 10;
		boolean statusFlag = false;
		while (flag) {
			verifyOrderStatus();			
			if (!getStatus().equals("Поставлен в очередь на обработку")){
				flag = false;
			}				
			if (timer >= seconds){
				flag = false;
			}			
			if (flag){
				log.info("Заявка стоит в очереди.");
				sleep(pause);
			}			
			timer = timer + pause;
		}
		if (!getStatus().equals("Поставлен в очередь на обработку")){
			statusFlag = true;
		}
		return statusFlag;		
	}
	
	/**
	 * Refreshes the page, reads every order value, classifies the status and stores everything in
	 * the order fields together with errorStatusFlag. The wait for the heading does not stop the
	 * reads when the page is missing.
	 */
	public boolean verifyOrderStatus (){
		boolean result = false;
		String orderId = "";
		String dateCreated = "";
		String dateLastChange = "";
		String dateDelivery = "";
		String serviceName = "";
		String note = "";
		String department = "";
		String status = "";
		String comment = "";			
		//обновляем страницу
		log.info("Обновляем страницу для проверки статуса заявки.");
		browser.getWebDriver().navigate().refresh();
		browser.waitForElementDisplay(By.xpath(necessaryPageXPATH));
		orderId = browser.getText(orderIdXPATH);//номер заявки
		dateCreated = browser.getText(dateCreatedXPATH);//дата создания
		dateLastChange = browser.getText(dateLastChangeXPATH);//дата последнего изменения
		dateDelivery = browser.getText(dateDeliveryXPATH);//дата подачи
		// "." does not match a line break, so each line break and the text after it is removed;
		// for example "a\nb\nc" becomes "a".
		dateDelivery = dateDelivery.replaceAll("\\n.*", "");
		serviceName = browser.getText(serviceNameXPATH);//услуга
		note = browser.getAttributeValue(noteXPATH, "value");//примечание            
		department = browser.getText(departmentXPATH);//ведомство
		status = browser.getText(statusXPATH);//статус
		comment = browser.getText(commentXPATH);//комментарий	            
		//проверка статуса заказа на положительный/отрицательный
		status = status.trim();
		if (errorStatusList.contains(status)){
			result = false;
			log.error("Отрицательный статус заявки: "+status);
		} else {
			result = true;
			log.info("Положительный статус заявки : "+ status);
		}
		setOrderId(orderId);
		setDateCreated(dateCreated);
		setDateLastChange(dateLastChange);
		setDateDelivery(dateDelivery);
		setServiceName(serviceName);
		setNote(note);
		setDepartment(department);
		setStatus(status);
		setComment(comment);
		setErrorStatusFlag(!result);
		return result;
	}
	
	
}
