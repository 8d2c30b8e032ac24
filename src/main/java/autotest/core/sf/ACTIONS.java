/*
 * Automates a multi-step web form through Selenium: most methods find a control inside the form
 * step whose style contains 'block', either by id or by label text plus a 1-based occurrence
 * number. They then type, click, upload or read back, log the step, and call failure() when an
 * awaited element does not show. executeSetAction, executeVerifyAction, executeValidateAction and
 * executeClickAction read a JDOM element through getChildText and dispatch on the element name.
 * Validation follows one order: reset the control, submit with 'Далее' for an empty value or enter
 * the value, then look for the error through isValidatorMessageDisplay.
 */
package autotest.core.sf;
import autotest.core.util.Browser;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.LocalFileDetector;
import org.openqa.selenium.remote.RemoteWebElement;
import autotest.core.util.Assistant;
import java.util.ArrayList;
import autotest.core.util.JDOMXMLHelper;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Takes browser, log and the page helpers used throughout (click, sendKeys, type, sleep, failure,
 * logMessage, refreshPage, isDialogDisplay, clickDialogButton) through BasicPage. Locators are
 * mostly rebuilt as XPath strings inside each call, so nothing found on one call is reused by the
 * next, and each lookup reflects the page as it is at that moment.
 */
public class ACTIONS extends BasicPage {
	/**
	 * Prepended to file names, so a non-empty directory must end with a separator (the constructor
	 * turns backslashes into the local one).
	 */
	protected String uploadDirectory = "";

	/**
	 * Leaves uploadDirectory empty, so the upload methods use each file name as given. A relative
	 * name resolves against the process working directory when getAbsolutePath() is taken, and an
	 * absolute name is used unchanged.
	 */
	public ACTIONS(Browser b){
		super(b);
	}

	public ACTIONS(Browser b, String uploadDir){
		super(b);
		// Only backslashes are rewritten: a directory given as data\in\ becomes data/in/ where the
		// separator is '/', and stays as it is on Windows. No trailing separator is added here.
		uploadDirectory = uploadDir.replace('\\', File.separatorChar);
	}

	
	String FieldTextInputBasic = "FieldText";
	String FieldTextDateInput = "FieldTextDate";	
	String FieldTextAreaInputBasic = "FieldTextArea";
	String FieldRadio = "FieldRadio";
	String FieldCheckBox = "FieldCheckbox";
	String FieldComboBox = "FieldDropdown";
	String FieldUpload = "FieldUpload";
	String FieldUploadPhoto = "FieldUploadPhoto";
	String FieldKladr = "Kladr";
	String FieldCloneButton = "CloneButton";
	String FieldComboBoxMultiLevel = "FieldDropdownMultiLevel";
	String FieldDropdownHierarchic = "FieldDropdownHierarchic";	

	/**
	 * List items and links are found by their visible Russian text ('Согласен' is 'I agree', 'Об
	 * ответственности' is 'On liability'), so a wording change on the page breaks them. XPath
	 * contains() is case-sensitive, so the two 'or' branches of the button locators cover the
	 * mixed-case and the upper-case caption.
	 */
	private String agree = "//li[contains(.,'Согласен')]";
	private String amenability = "//li[contains(.,'Об ответственности')]";
	private String bSaveTemp = "//a[contains(.,'Сохранить черновик') or contains(.,'СОХРАНИТЬ ЧЕРНОВИК')]";
	private String bFind = "//a[contains(.,'Найти') or contains(.,'НАЙТИ')]"; 
	private String bSrvInfo = "//a[contains(.,'Описание услуги')]"; 
	/**
	 * id() is the XPath 1.0 function that selects by ID. isSrvInfoDisplay and verifySrvInfo click
	 * this to close the service description overlay, and only after their checks pass.
	 */
	private String bCloseSrvInfo = "id('closePopupButton')";
	private String iDraftSavingStatus = "//div[@class='pgu-draft-message']";

	/**
	 * Opens the service description overlay whose texts and links isSrvInfoDisplay and
	 * verifySrvInfo check afterwards.
	 */
	public void clickGetServiceInfo(){
		log.info("Клик по кнопке [Описание услуги].");
		click(By.xpath(bSrvInfo));
	}
	
	public void checkAgree(){
    	// The state comes from the value attribute of the checkbox input inside the item. Only the
    	// exact string 'off' triggers a click, made on the list item rather than the input, and
    	// every other value is logged as already selected. Calling this twice therefore leaves the
    	// box checked instead of toggling it back. The attribute must be present, because equals
    	// is called on whatever getAttribute returns.
    	if (browser.getWebDriver().findElement(By.xpath("//li[contains(.,'Согласен')]//input[@type='checkbox']")).getAttribute("value").equals("off")){
    		log.info("Выбрать флажок [Согласен].");
    		click(By.xpath(agree));
    	}else{
			log.info("Флажок [Согласен] уже выбран.");
    	}
	}

	/**
	 * Same check-once logic as checkAgree, for any item whose text contains label. The label goes
	 * inside a single-quoted XPath literal, so it must not itself contain an apostrophe; the same
	 * holds for every label, id and value spliced into locators in this class.
	 */
	public void checkAgree(String label){
    	if (browser.getWebDriver().findElement(By.xpath("//li[contains(.,'" + label + "')]//input[@type='checkbox']")).getAttribute("value").equals("off")){
    		log.info("Выбрать флажок [" + label + "].");
    		click(By.xpath("//li[contains(.,'" + label + "')]"));
    	}else{
			log.info("Флажок [" + label + "] уже выбран.");
    	}
	}

	/**
	 * Same pattern for the liability item; repeated calls leave it checked.
	 */
	public void checkAmenability(){
    	if (browser.getWebDriver().findElement(By.xpath("//li[contains(.,'Об ответственности')]//input[@type='checkbox']")).getAttribute("value").equals("off")){
    		log.info("Выбрать флажок [Об ответственности...].");
    		click(By.xpath(amenability));
    	}else{
			log.info("Флажок [Об ответственности...] уже выбран.");
    	}
	}

	public void edsWish(boolean checkboxFlag){
		// Drives the 'Использовать ЭП' checkbox to the requested state: false clicks only when the
		// value is 'on', and true clicks only when it is 'off'. A value that is neither leaves the
		// box untouched whichever state was asked for; only the log line differs.
		if (!checkboxFlag){
	    	if (browser.getWebDriver().findElement(By.xpath("//li[contains(.,'Использовать ЭП')]//input[@type='checkbox']")).getAttribute("value").equals("on")){
	    		log.info("Снять флажок [Использовать ЭП].");
	    		click(By.xpath("//li[contains(.,'Использовать ЭП')]"));
	    	}else{
				log.info("Флажок [Согласен] уже снят.");
	    	}
		}else{
			if (browser.getWebDriver().findElement(By.xpath("//li[contains(.,'Использовать ЭП')]//input[@type='checkbox']")).getAttribute("value").equals("off")){
	    		log.info("Выбрать флажок [Использовать ЭП].");
	    		click(By.xpath("//li[contains(.,'Использовать ЭП')]"));
	    	}else{
				log.info("Флажок [Согласен] уже выбран.");
	    	}
		}
	}
	
	/**
	 * Shorthand for the first matching upload field on the current step.
	 */
	public void uploadFileByLabel(String label, String file){
		uploadFileByLabel(label, file, 1);
	}
	
	public void uploadFileByLabel(String label, String file, int numOfElement){
		// Both this indexed expression and bCancel below are reassigned once choiseDisplayedXpath
		// returns, so only the un-indexed textField actually decides which field is used.
		String uploadXPath = "(//div[@class='PGU-FormStep' and contains(@style,'block')]//div[label[contains(.,'"
				+label+"')] and contains(@class,'FieldUpload')]/div/input)["+numOfElement+"]";
		
    String bCancel = "(//div[@class='PGU-FormStep' and contains(@style,'block')]//"
    						+"div[label[contains(.,'"+label+"')] and contains(@class,'FieldUpload')]["+numOfElement+"]"
    							+"//span[@class='PGU-FieldUploadCancel']/a[contains(text(),'Удалить')])";
    String textField = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[label[contains(.,'"+label+"')] and contains(@class,'FieldUpload')]";

    // choiseDisplayedXpath receives the un-indexed field XPath together with numOfElement. The
    // XPath it returns becomes the prefix for the file input (/div/input) and for the field's
    // 'Удалить' (delete) link, so both are looked up inside the same field.
    String visibleField = browser.choiseDisplayedXpath(textField, numOfElement);
    uploadXPath = visibleField + "/div/input";
    bCancel = visibleField + "//span[@class='PGU-FieldUploadCancel']/a[contains(text(),'Удалить')]";
    
    // Plain concatenation: uploadDirectory must end with a separator when non-empty. For example
    // 'in/' + 'a.pdf' gives 'in/a.pdf', while 'in' + 'a.pdf' gives 'ina.pdf'.
    String path = uploadDirectory+file;
    File f = new File(path);
    // Existence is checked on the local file system before any page interaction. A missing file
    // skips the upload, logs the path that was tried and calls failure().
    if (f.exists()){
    	// A file already attached shows the delete link. Removing it first means the wait for that
    	// link at the end can only succeed for the new upload, not for the file left from before.
    	if (browser.isElementDisplay(By.xpath(bCancel))){
    		log.info("Поле для загрузки файла ["+label+"](#"+numOfElement+") - Клик по [Удалить].");
    		click(By.xpath(bCancel));
    	}
    	// The input receives the absolute path, resolved against the working directory for
    	// relative names, so the typed value does not depend on where the browser process was
    	// started.
    	path = f.getAbsolutePath();
    	log.info("Поле для загрузки файла ["+label+"](#"+numOfElement+") - Загрузка файла: " + path +".");
    	// With a remote driver the file lives on this machine, not on the node running the
    	// browser. Setting a LocalFileDetector on the element makes Selenium transfer the file
    	// before the path is typed. The cast requires the found element to be a RemoteWebElement.
    	if (browser.isRemote()){
    		WebElement element = browser.getWebDriver().findElement(By.xpath(uploadXPath));   		
    		LocalFileDetector detector = new LocalFileDetector();
    		((RemoteWebElement)element).setFileDetector(detector);
    		element.sendKeys(path);
    	}else{
    		// A local browser reads the path directly from disk, so the inherited sendKeys is
    		// enough.
    		sendKeys(By.xpath(uploadXPath), path);
    	}
    }else{
    	log.error("Ошибка загрузки файла в поле ["+label+"](#"+numOfElement+"): путь ["+path+"] не найден.");
    	failure();
    }
    // Success is judged by the delete link appearing.
    if (!browser.waitForElementDisplay(By.xpath(bCancel))){
    	log.error("Файл не загружен.");
    	failure();
    }
	}

	/**
	 * Same flow as uploadFileByLabel for a field located by id, without choiseDisplayedXpath. Here
	 * the delete link only matches when the field div also has the class FieldUpload-withvalue, so
	 * the success wait needs the page to mark the field as holding a value.
	 */
	public void uploadFileById(String id, String file){
		String uploadXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='"+id+"']/div/input";
    String bCancel = "//div[@class='PGU-FormStep' and contains(@style,'block')]//"
    						+"div[@id='"+id+"'][contains(@class,'FieldUpload-withvalue')]"
    							+"//span[@class='PGU-FieldUploadCancel']/a[contains(text(),'Удалить')]";    
    String path = uploadDirectory+file;
    File f = new File(path);
    if (f.exists()){
    	if (browser.isElementDisplay(By.xpath(bCancel))){
    		log.info("Поле для загрузки файла [id="+id+"] - Клик по [Удалить].");
    		click(By.xpath(bCancel));
    	}
    	path = f.getAbsolutePath();
    	log.info("Поле для загрузки файла [id="+id+"] - Загрузка файла: " + path +".");
    	if (browser.isRemote()){
    		WebElement element = browser.getWebDriver().findElement(By.xpath(uploadXPath));   		
    		LocalFileDetector detector = new LocalFileDetector();
    		((RemoteWebElement)element).setFileDetector(detector);
    		element.sendKeys(path);
    	}else{
    		sendKeys(By.xpath(uploadXPath), path);
    	}
    }else{
    	log.error("Ошибка загрузки файла в поле [id="+id+"]: путь ["+path+"] не найден.");
    	failure();
    }
    if (!browser.waitForElementDisplay(By.xpath(bCancel))){
    	log.error("Файл не загружен.");
    	failure();
    }
	}

	/**
	 * Checks one validator message on an upload field. Any file already attached is removed first,
	 * so the field starts in a known state. An empty file name tests the required-field case by
	 * pressing 'Далее' (Next) with nothing attached and pausing. Otherwise the file goes through
	 * uploadFileById, which itself calls failure() when the delete link does not appear. Either
	 * way the method ends by looking for message under the field.
	 */
	public void validateUploadFileById(String id, String file, String message){
    String bCancel = "//div[@class='PGU-FormStep' and contains(@style,'block')]//"
    						+"div[@id='"+id+"'][contains(@class,'FieldUpload-withvalue')]"
    							+"//span[@class='PGU-FieldUploadCancel']/a[contains(text(),'Удалить')]";    
    // Every validate method uses this locator to submit the step: a link whose PGU-ButtonText span
    // contains 'Далее'. It is searched on the whole page rather than inside the active step.
    String buttonDalee   = "//a[span[@class='PGU-ButtonText'][contains(text(),'Далее')]]";
		if (browser.isElementDisplay(By.xpath(bCancel))) {
  		click(By.xpath(bCancel));
  	}
		if (file.equals("")){
      log.info("Проверка валидатора ["+message+"] для поля загрузки файла [id="+id+"].");
      click(By.xpath(buttonDalee));
      sleep(1);
    }else{
      log.info("Проверка валидатора ["+message+"] для поля загрузки файла [id="+id+"] при загрузке файла ["+file+"].");
      uploadFileById(id, file);
    }
    // Reached on both paths. A missing message logs an error and calls failure(); the outcome of
    // the check is not returned.
    if (isValidatorMessageDisplay(id, message)){
  		log.info("Сообщение валидатора отобразилось.");
  	}else{
  		log.error("Сообщение валидатора не отобразилось.");
  		failure();
  	}
	}
	
	/**
	 * Defaults to the first text input whose label contains the given text.
	 */
	public void typeTextFieldByLabel(String label, String text){
		typeTextFieldByLabel(label, text, 1);
	}
	
	public void typeTextFieldByLabel(String label, String text, int numOfElement){
		// Limits the search to panel divs two levels under the active step whose style does not
		// contain 'none', then to an input carrying the FieldTextInput class beside the label.
		// This indexed copy is reassigned right after, so only textField below decides the
		// locator.
		String textFieldXPath = "(//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]//div[label[contains(.,'"+label+"')]]/div/input[contains(@class,'FieldTextInput')])["+numOfElement+"]";

		String textField = "//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]//div[label[contains(.,'"+label+"')]]/div/input[contains(@class,'FieldTextInput')]";
		// The XPath returned for occurrence numOfElement is the input that is cleared and typed
		// into.
		textFieldXPath = browser.choiseDisplayedXpath(textField, numOfElement);
		log.info("Текстовое поле ["+label+"](#"+numOfElement+") ввод значения: " + text +".");
		// clear() runs first, so the text replaces the current value rather than being appended to
		// it. The element is looked up again for each of the two calls.
		browser.getWebDriver().findElement(By.xpath(textFieldXPath)).clear();
		browser.getWebDriver().findElement(By.xpath(textFieldXPath)).sendKeys(text);
	}
	
	/**
	 * Types into the input of the field with this id. Unlike the label version it needs no input
	 * class, so the same locator also serves date fields.
	 */
	public void typeTextFieldById(String id, String text){
		String textFieldXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='"+id+"']/div/input";
		log.info("Текстовое поле [id="+id+"] ввод значения: " + text +".");
		browser.getWebDriver().findElement(By.xpath(textFieldXPath)).clear();
		browser.getWebDriver().findElement(By.xpath(textFieldXPath)).sendKeys(text);
		// A text shaped like a full date closes the field's calendar pop-up with Escape. Each
		// unescaped '.' matches any one character, and matches() needs the whole string to fit. So
		// '12.34.5678' and '12/34/5678' trigger it, while one-digit parts such as '1.2.3456' or a
		// value followed by a time do not.
		Pattern p = Pattern.compile("[\\d]{2}.[\\d]{2}.[\\d]{4}");
    Matcher m = p.matcher(text);
    if (m.matches()){
    	// Escape goes to the same input, and sleep(1) follows so the pop-up can close before the
    	// next step acts on the form.
    	browser.getWebDriver().findElement(By.xpath(textFieldXPath)).sendKeys(Keys.ESCAPE);
    	sleep(1);
    }
	}
	
	/**
	 * Reads a different page layout from the other methods: a table row with class fieldrow whose
	 * cell contains label, taking the value attribute of the input found in that row through
	 * browser.getAttributeValue. The comparison is exact and case-sensitive, and logMessage picks
	 * the success or error text from the result.
	 */
	public boolean verifyTextFieldByLabel(String label, String text){
		log.info("Проверка значения в поле ["+label+"].");
		String textFromInput = 
				browser.getAttributeValue("//tr[contains(@class,'fieldrow')][td[contains(.,'"+label+"')]]//input", "value");
		boolean result =
				textFromInput.equals(text);

		logMessage(result,
				"Значение в поле ["+label+"] "+"отображается и совпадает с ожидаемым ["+text+"].", 
				"Значение ["+textFromInput+"] в поле ["+label+"] не отображается или не совпадает с ожидаемым ["+text+"].");
		return result;
	}
	


    //проверка значения текстового поля
    public boolean verifyTextFieldById(String id, String text) {
        // Compares the input's value attribute with text exactly. A mismatch is only logged and
        // returned as false; executeVerifyAction is what turns false into failure().
        boolean result = false;
        String textFieldXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]"
                + "//div[@id='" + id + "']/div/input";
        String fieldText = browser.getAttributeValue(textFieldXPath, "value");
        if (fieldText.equals(text)) {
            log.info("Поле [id=" + id + "]."
                    + " Отображаемое значение [" + fieldText + "] совпадает с ожидаемым [" + text + "].");
            result = true;
        } else
            log.error("Поле [id=" + id + "]."
                    + " Отображаемое значение [" + fieldText + "] не совпадает с ожидаемым [" + text + "].");
        return result;
    }

    //Ввод в текствое поле данный с проверкой выводимых сообщений
    public void validateTextFieldById(String id, String text, String message) {
        // Локаторы
        String textFieldXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]"
                + "//div[@id='" + id + "']/div/input";

        // The field is cleared before either branch, so for an empty text the Next click submits
        // an empty field and the required-field message is what gets checked. A non-empty text is
        // typed with the inherited sendKeys and no Next click follows. On that path only a message
        // the page shows while or after typing can be found.
        String buttonDalee = "//a[span[@class='PGU-ButtonText'][contains(text(),'Далее')]]";
        // Заранее очистим поле
        browser.getWebDriver().findElement(By.xpath(textFieldXPath)).clear();
        // Проверка пустого значения
        if (text.equals("")) {
            log.info("Проверка валидатора [" + message + "] для текстового поля [id=" + id + "].");
            click(By.xpath(buttonDalee));
            sleep(1);
        } else {
            log.info("Проверка валидатора [" + message + "] для текстового поля [id=" + id
                    + "] при вводе значения [" + text + "].");
            sendKeys(By.xpath(textFieldXPath), text);
        }
        // Проверка содержимого сообщения валидатора
        if (isValidatorMessageDisplay(id, message)) {
            log.info("Сообщение валидатора отобразилось.");
        } else {
            log.error("Сообщение валидатора не отобразилось.");
            failure();
        }
    }

    /**
     * True when the field div with this id carries the PGU-Error class and contains a
     * PGU-FieldError div whose text contains message. In XPath 1.0, contains(text(), ...) looks
     * only at the first text node of that div. It is also a substring test, so message may be any
     * part of the shown error, such as its first words.
     */
    public boolean isValidatorMessageDisplay(String id, String message) {
        // Локатор сообщения валидатора поля
        String fieldError = "//div[@class='PGU-FormStep' and contains(@style,'block')]"
                + "//div[@id='" + id + "'][contains(@class,'PGU-Error')]"
                + "//div[@class='PGU-FieldError'][contains(text(),'" + message + "')]";
        // Проверка отображения сообщения валидатора
        return browser.isElementDisplay(By.xpath(fieldError));
    }

    /**
     * Defaults to the first date input with a matching label.
     */
    public void typeDateFieldByLabel(String label, String text) {
        typeDateFieldByLabel(label, text, 1);
    }

    public void typeDateFieldByLabel(String label, String text, int numOfElement) {
        String textFieldXPath =
                "(//div[@class='PGU-FormStep' and contains(@style,'block')]"
                        + "/div/div[not(contains(@style,'none'))]"
                        + "//div[label[contains(.,'" + label + "')]]"
                        + "/div/input[contains(@class,'FieldTextDateInput')])[" + numOfElement + "]";
        String textField =
                "//div[@class='PGU-FormStep' and contains(@style,'block')]"
                        + "/div/div[not(contains(@style,'none'))]"
                        + "//div[label[contains(.,'" + label + "')]]"
                        + "/div/input[contains(@class,'FieldTextDateInput')]";
        // As in typeTextFieldByLabel, the indexed expression above is replaced. The input used is
        // the one choiseDisplayedXpath returns for textField and numOfElement, and textField
        // requires the FieldTextDateInput class.
        textFieldXPath = browser.choiseDisplayedXpath(textField, numOfElement);
        log.info("Поле для ввода даты [" + label + "](#" + numOfElement
                + ") ввод значения: " + text + ".");
        browser.getWebDriver().findElement(By.xpath(textFieldXPath)).clear();
        browser.getWebDriver().findElement(By.xpath(textFieldXPath)).sendKeys(text);
        // При вводе полной даты закрываем всплывающий календарь
        Pattern p = Pattern.compile("[\\d]{2}.[\\d]{2}.[\\d]{4}");
        Matcher m = p.matcher(text);
        if (m.matches()) {
            browser.getWebDriver().findElement(By.xpath(textFieldXPath)).sendKeys(Keys.ESCAPE);
            sleep(1);
        }
    }

    /**
     * Identical steps to typeTextFieldById, with only the log wording differing. Text that fills
     * the whole two-two-four digit shape gets Escape and a pause.
     */
    public void typeDateFieldById(String id, String text) {
        String textFieldXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]"
                + "//div[@id='" + id + "']/div/input";
        log.info("Поле для ввода даты [id=" + id
                + "] ввод значения: " + text + ".");
        browser.getWebDriver().findElement(By.xpath(textFieldXPath)).clear();
        browser.getWebDriver().findElement(By.xpath(textFieldXPath)).sendKeys(text);
        // При вводе полной даты закрываем всплывающий календарь
        Pattern p = Pattern.compile("[\\d]{2}.[\\d]{2}.[\\d]{4}");
        Matcher m = p.matcher(text);
        if (m.matches()) {
            browser.getWebDriver().findElement(By.xpath(textFieldXPath)).sendKeys(Keys.ESCAPE);
            sleep(1);
        }
    }

    /**
     * Exact string comparison with the value attribute. The expected text must therefore use the
     * page's own formatting, leading zeros included, to match.
     */
    public boolean verifyDateFieldById(String id, String text) {
        boolean result = false;
        String textFieldXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]"
                + "//div[@id='" + id + "']/div/input";
        String fieldText = browser.getAttributeValue(textFieldXPath, "value");
        if (fieldText.equals(text)) {
            log.info("Поле [id=" + id + "]."
                    + " Отображаемое значение [" + fieldText + "] совпадает с ожидаемым [" + text + "].");
            result = true;
        } else
            log.error("Поле [id=" + id + "]."
                    + " Отображаемое значение [" + fieldText + "] не совпадает с ожидаемым [" + text + "].");
        return result;
    }

    /**
     * Same order as validateTextFieldById, except that a non-empty text is entered with the
     * inherited type() instead of sendKeys. The message check afterwards is the same substring
     * test through isValidatorMessageDisplay.
     */
    public void validateDateFieldById(String id, String text, String message) {
        // Локаторы
        String textFieldXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]"
                + "//div[@id='" + id + "']/div/input";

        String buttonDalee = "//a[span[@class='PGU-ButtonText'][contains(text(),'Далее')]]";
        // Заранее очистим поле
        browser.getWebDriver().findElement(By.xpath(textFieldXPath)).clear();
        // Проверка пустого значения
        if (text.equals("")) {
            log.info("Проверка валидатора [" + message + "] для поля ввода даты [id=" + id + "].");
            click(By.xpath(buttonDalee));
            sleep(1);
        } else {
            log.info("Проверка валидатора [" + message + "] для поля ввода даты [id=" + id
                    + "] при вводе значения [" + text + "].");
            type(By.xpath(textFieldXPath), text);
        }
        // Проверка содержимого сообщения валидатора
        if (isValidatorMessageDisplay(id, message)) {
            log.info("Сообщение валидатора отобразилось.");
        } else {
            log.error("Сообщение валидатора не отобразилось.");
            failure();
        }
    }

    /**
     * Defaults to the first textarea with a matching label.
     */
    public void typeTextAreaByLabel(String label, String text) {
        typeTextAreaByLabel(label, text, 1);
    }

    public void typeTextAreaByLabel(String label, String text, int numOfElement) {
        // No choiseDisplayedXpath here. The parenthesised expression numbers every matching
        // textarea in visible panels of the step in document order, so numOfElement 2 means the
        // second such textarea even when it sits under another label element that also contains
        // the text.
        String textAreaXPath =
                "(//div[@class='PGU-FormStep' and contains(@style,'block')]"
                        + "/div/div[not(contains(@style,'none'))]"
                        + "//div[label[contains(.,'" + label + "')]]"
                        + "/div/textarea)["+numOfElement+"]";
        log.info("Многострочное поле [" + label + "](#" + numOfElement + ") ввод значения: " + text + ".");
        browser.getWebDriver().findElement(By.xpath(textAreaXPath)).clear();
        browser.getWebDriver().findElement(By.xpath(textAreaXPath)).sendKeys(text);
    }

    public void typeTextAreaById(String id, String text) {
        // Tab characters are removed before typing, so they are not sent as Tab key presses.
        // verifyTextAreaById strips them from its expected text too, which lets one script value
        // serve both the set and the check.
        String textAreaXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]"
                + "//div[@id='" + id + "']/div/textarea";
        // Подготовка текста
        text = text.replace("\t", "");
        // Заранее очистим поле
        log.info("Многострочное поле [id=" + id + "] ввод значения: " + text + ".");
        browser.getWebDriver().findElement(By.xpath(textAreaXPath)).clear();
        browser.getWebDriver().findElement(By.xpath(textAreaXPath)).sendKeys(text);
    }

    public boolean verifyTextAreaById(String id, String text) {
        boolean result = false;
        String textAreaXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]"
                + "//div[@id='" + id + "']/div/textarea";
        // Подготовка текста
        text = text.replace("\t", "");
        // Worked example: expected 'a\tb' becomes 'ab' and matches a textarea whose value is 'ab'.
        // A tab inside the page value itself is not removed, so such a value does not match.
        String fieldText = browser.getAttributeValue(textAreaXPath, "value");
        // Проверка значения поля
        if (fieldText.equals(text)) {
            log.info("Поле [id=" + id + "]."
                    + " Отображаемое значение [" + fieldText + "] совпадает с ожидаемым [" + text + "].");
            result = true;
        } else
            log.error("Поле [id=" + id + "]."
                    + " Отображаемое значение [" + fieldText + "] не совпадает с ожидаемым [" + text + "].");
        return result;
    }

    /**
     * Follows validateTextFieldById step for step against the field's textarea. A non-empty text
     * is sent through sendKeys with its tabs kept, unlike typeTextAreaById.
     */
    public void validateTextAreaById(String id, String text, String message) {
        // Локаторы
        String textAreaXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]"
                + "//div[@id='" + id + "']/div/textarea";

        String buttonDalee = "//a[span[@class='PGU-ButtonText'][contains(text(),'Далее')]]";
        // Заранее очистим поле
        browser.getWebDriver().findElement(By.xpath(textAreaXPath)).clear();
        // Проверка пустого значения
        if (text.equals("")) {
            log.info("Проверка валидатора [" + message + "] для многострочного текстового поля [id=" + id + "].");
            click(By.xpath(buttonDalee));
            sleep(1);
        } else {
            log.info("Проверка валидатора [" + message + "] для многострочного текстового поля [id=" + id
                    + "] при вводе значения [" + text + "].");
            sendKeys(By.xpath(textAreaXPath), text);
        }
        // Проверка содержимого сообщения валидатора
        if (isValidatorMessageDisplay(id, message)) {
            log.info("Сообщение валидатора отобразилось.");
        } else {
            log.error("Сообщение валидатора не отобразилось.");
            failure();
        }
    }
	
	/**
	 * Метод замены адреса через виджет КЛАДР
	 * @param index - [String] значение поля "Индекс"
	 * @param region - [String] значение поля "Регион"
	 * @param district - [String] значение поля "Район"
	 * @param city - [String] значение поля "Город"
	 * @param town - [String] значение поля "Населенный пункт"
	 * @param street - [String] значение поля "Улица"
	 * @param house - [String] значение поля "Дом"
	 * @param corpus - [String] значение поля "Корпус"
	 * @param structure - [String] значение поля "Строение"
	 * @param apartment - [String] значение поля "Квартира"
	 */
	public void changeAddressByKLADR(String index, String region, String district, String city, String town, String street, String house, String corpus, String structure, String apartment) {
		//Объявляем локаторы
		String KLADRWidgetDisplay = "//div[@class='kladrWrap' and contains(@style,'block')]";
			
		// The five lookup lists are told apart only by position among the open widget's search
		// inputs: [1] region, [2] district, [3] city, [4] town, [5] street. Each ...ListNotEmpty
		// locator asks for the second selectOption link under the parent of the labelled block, so
		// it only matches once that list shows more than one entry.
		String regionList = "(//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@class='pgu-combobox-search-input'])[1]";
		String regionListNotEmpty = "(//div[@class='kladrWrap'][contains(@style,'display: block')]//div[label[text()='Регион']]/..//a[@class='selectOption'])[2]";
		// Option locators compare the span text exactly (text()=...), unlike the contains() tests
		// used for form fields. The value must therefore equal the shown entry in full, spacing
		// and case included.
		String regionOption = "//div[@class='kladrWrap'][contains(@style,'display: block')]//div/a[span[text()='"+region+"']]";
			
		String districtList = "(//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@class='pgu-combobox-search-input'])[2]";
		String districtListNotEmpty = "(//div[@class='kladrWrap'][contains(@style,'display: block')]//div[label[text()='Район']]/..//a[@class='selectOption'])[2]";
		String districtOption = "//div[@class='kladrWrap'][contains(@style,'display: block')]//a[span[text()='"+district+"']]";
		// ...NotSelected finds the 'Не выбрано' (not selected) entry of a list. It is used when
		// the matching argument is empty, to clear that level.
		String districtNotSelected = "//div[@class='kladrWrap'][contains(@style,'display: block')]//div[label[text()='Район']]/..//a[span[text()='Не выбрано']]";
			
		String cityList = "(//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@class='pgu-combobox-search-input'])[3]";
		String cityListNotEmpty = "(//div[@class='kladrWrap'][contains(@style,'display: block')]//div[label[text()='Город']]/..//a[@class='selectOption'])[2]";
		String cityOption = "//div[@class='kladrWrap'][contains(@style,'display: block')]//a[span[text()='"+city+"']]";
		String cityNotSelected = "//div[@class='kladrWrap'][contains(@style,'display: block')]//div[label[text()='Город']]/..//a[span[text()='Не выбрано']]";
			
		String townList = "(//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@class='pgu-combobox-search-input'])[4]";
		String townListNotEmpty = "(//div[@class='kladrWrap'][contains(@style,'display: block')]//div[label[text()='Населенный пункт']]/..//a[@class='selectOption'])[2]";
		String townOption = "//div[@class='kladrWrap'][contains(@style,'display: block')]//a[span[text()='"+town+"']]";
		String townNotSelected = "//div[@class='kladrWrap'][contains(@style,'display: block')]//div[label[text()='Населенный пункт']]/..//a[span[text()='Не выбрано']]";
			
		String streetList = "(//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@class='pgu-combobox-search-input'])[5]";
		String streetListNotEmpty = "(//div[@class='kladrWrap'][contains(@style,'display: block')]//div[label[text()='Улица']]/..//a[@class='selectOption'])[2]";
		String streetOption = "//div[@class='kladrWrap'][contains(@style,'display: block')]//a[span[text()='"+street+"']]";
		String streetNotSelected = "//div[@class='kladrWrap'][contains(@style,'display: block')]//div[label[text()='Улица']]/..//a[span[text()='Не выбрано']]";
			
		// Free-text inputs of the widget are found by their name attribute. Corpus and structure
		// map to BUILDING1 and BUILDING2, and the post code maps to POST_INDEX.
		String houseXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='HOUSE']";
		String corpusXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='BUILDING1']";
		String structureXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='BUILDING2']";
		String apartmentXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='APARTMENT']";
		String indexXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='POST_INDEX']";
			
		// A list item in the same block as the HOUSE or APARTMENT input. It is clicked when that
		// value is empty, instead of typing anything.
		String houseEmptyCheckbox = "//div[@class='kladrWrap'][contains(@style,'display: block')]//div[div/div/input[@name='HOUSE']]/div/ul/li";
		String apartmentEmptyCheckbox = "//div[@class='kladrWrap'][contains(@style,'display: block')]//div[div/div/input[@name='APARTMENT']]/div/ul/li";
			
		// The widget's save link; after clicking it the method waits for the whole widget to
		// close.
		String bSave = "//div[@class='kladrWrap'][contains(@style,'display: block')]//a[@class='kladrButtonSave']";

		//Начинаем заполнение    
		if (browser.waitForElementDisplay(By.xpath(KLADRWidgetDisplay))){
			// flag and count are shared by all five list loops and reset before each one.
			boolean flag = true;
			int count = 0;
				
			// An empty region leaves the region list untouched. The other four lists are instead
			// set explicitly to 'Не выбрано' when their value is empty.
			if (!region.equals("")){
				log.info("Выбор региона.");
				log.info("Клик по справочнику.");
				//Кликаем в поле "Регион" 
				click(By.xpath(regionList));
					
				flag = true;
				count = 0;
				//Повторяем клик, пока справочник не отобразится (не более 60 попыток)
				while (flag){
					if (!browser.waitForElementDisplay(By.xpath(regionListNotEmpty),1L)){
						log.warn("Справочник не отображается.");
						sleep(1);
						count++;
						log.info("Повторный клик по справочнику.");
						click(By.xpath(regionList));
					}
					else{
						log.info("Справочник отображается.");
						flag = false;
					}
						
					// Checked after every pass. count rises by one per failed attempt, so it
					// reaches exactly 60 and the loop stops after sixty re-clicks even if the list
					// never showed. The option is still clicked afterwards, and that click is what
					// then has to find the entry.
					if (count == 60){
						flag = false;
					}       
				}
				log.info("Выбор значения ["+region+"].");
				// The pause after the choice separates it from the opening of the next list.
				click(By.xpath(regionOption));
				sleep(1);                 
			}
				
			// District repeats the region pattern against the second search input. When district
			// is empty the list is opened and 'Не выбрано' is chosen, so a district left from an
			// earlier entry is reset rather than kept.
			if (!district.equals("")){
				log.info("Выбор района.");
				log.info("Клик по справочнику.");
				click(By.xpath(districtList));
					
				flag = true;
				count = 0;
				while (flag){
					if (!browser.waitForElementDisplay(By.xpath(districtListNotEmpty),1L)){
						log.warn("Справочник не отображается.");
						sleep(1);
						count++;
						log.info("Повторный клик по справочнику.");
						click(By.xpath(districtList));
					}
					else{
						log.info("Справочник отображается.");
						flag = false;
					}
						
					if (count == 60){
						flag = false;
					}       
				}
				log.info("Выбор значения ["+district+"].");
				click(By.xpath(districtOption));
				sleep(1);
					
			}
			else{
				click(By.xpath(districtList));
					
				click(By.xpath(districtNotSelected));
				sleep(1);
			}
				
			// City uses the third search input with the same retry loop, and 'Не выбрано' when
			// empty.
			if (!city.equals("")){
				log.info("Выбор города.");
				log.info("Клик по справочнику.");
				click(By.xpath(cityList));
					
				flag = true;
				count = 0;
				while (flag){
					if (!browser.waitForElementDisplay(By.xpath(cityListNotEmpty),1L)){
						log.warn("Справочник не отображается.");
						sleep(1);
						count++;
						log.info("Повторный клик по справочнику.");
						click(By.xpath(cityList));
					}
					else{
						log.info("Справочник отображается.");
						flag = false;
					}
						
					if (count == 60){
						flag = false;
					}       
				}
				log.info("Выбор значения ["+city+"].");
				click(By.xpath(cityOption));
				sleep(1);
					
			}
			else{
				click(By.xpath(cityList));
					
				click(By.xpath(cityNotSelected));
				sleep(1);
			}
				
			// Town uses the fourth search input, with the same retry loop and the same reset when
			// empty.
			if (!town.equals("")){
				log.info("Выбор населенного пункта.");
				log.info("Клик по справочнику.");
				click(By.xpath(townList));
					
				flag = true;
				count = 0;
				while (flag){
					if (!browser.waitForElementDisplay(By.xpath(townListNotEmpty),1L)){
						log.warn("Справочник не отображается.");
						sleep(1);
						count++;
						log.info("Повторный клик по справочнику.");
						click(By.xpath(townList));
					}
					else{
						log.info("Справочник отображается.");
						flag = false;
					}
						
					if (count == 60){
						flag = false;
					}       
				}
				log.info("Выбор значения ["+town+"].");
				click(By.xpath(townOption));
				sleep(1);
					
			}
			else{
				click(By.xpath(townList));
					
				click(By.xpath(townNotSelected));
				sleep(1);
			}
				
			// Street uses the fifth search input, with the same retry loop and the same reset when
			// empty.
			if (!street.equals("")){
				log.info("Выбор улицы.");
				log.info("Клик по справочнику.");
				click(By.xpath(streetList));
					
				flag = true;
				count = 0;
				while (flag){
					if (!browser.waitForElementDisplay(By.xpath(streetListNotEmpty),1L)){
						log.warn("Справочник не отображается.");
						sleep(1);
						count++;
						log.info("Повторный клик по справочнику.");
						click(By.xpath(streetList));
					}
					else{
						log.info("Справочник отображается.");
						flag = false;
					}
						
					if (count == 60){
						flag = false;
					}       
				}
				log.info("Выбор значения ["+street+"].");
				click(By.xpath(streetOption));
				sleep(1);
					
			}
			else{
				click(By.xpath(streetList));
					
				click(By.xpath(streetNotSelected));
				sleep(1);
			}
				
							
			// House and apartment have a list item beside the input that is clicked when the value
			// is empty. Corpus and structure have none, so an empty value is typed as a single
			// space instead.
			log.info("Ввод значения в поле Дом ["+house+"].");
			if (!house.equals("")){
				type(By.xpath(houseXPath), house);
			}
			else{
				click(By.xpath(houseEmptyCheckbox));
			}
				
			log.info("Ввод значения в поле Корпус ["+corpus+"].");
			if (!corpus.equals("")){
				type(By.xpath(corpusXPath), corpus);
			}
			else{
				type(By.xpath(corpusXPath)," ");
			}

			log.info("Ввод значения в поле Строение ["+structure+"].");
			if (!structure.equals("")){
				type(By.xpath(structureXPath), structure);
			}
			else{
				type(By.xpath(structureXPath)," ");
			}
				
			log.info("Ввод значения в поле Квартира ["+apartment+"].");
			if (!apartment.equals("")){
				type(By.xpath(apartmentXPath), apartment);
			}
			else{
				click(By.xpath(apartmentEmptyCheckbox));
			}
				
			// The post code is optional: an empty index leaves the field as the widget filled it,
			// and only a log line records that.
			if (!index.equals("")){
			log.info("Ввод значения в поле Индекс ["+index+"].");
			type(By.xpath(indexXPath), index);
			}
			else{
				log.info("В поле Индекс значение не вводилось.");
				
			}
				
			//Сохранение адреса 
			log.info("Клик по кнопке [Сохранить].");
			click(By.xpath(bSave));

			// Closing of the widget is the success signal for the save. If it stays open,
			// failure() is called.
			if (!browser.waitForElementNotDisplay(By.xpath(KLADRWidgetDisplay))){
				log.error("Виджет не закрыт.");
				failure();
			}
		}
		else{
			log.error("Виджет не отображается.");
			failure();
		}
	}

    /**
     * Добавление адреса
     * 
     * @param index
     *            - индекс
     * @param region
     *            - регион
     * @param district
     *            - район
     * @param city
     *            - город
     * @param town
     *            - населенный пункт
     * @param street
     *            - улица
     * @param house
     *            - дом
     * @param corpus
     *            - корпус (необязательный параметр; при пустом значении вводится " ")
     * @param structure
     *            - строение (необязательный параметр; при пустом значении вводится " ")
     * @param apartment
     *            - квартира
     */
    public void changeAddressByManually(String index, String region, String district, String city, String town,
            String street, String house, String corpus, String structure, String apartment) {
        // Absent address children reach here as null from executeSetAction, because getChildText
        // returns null for a missing child when fail is false. Mapping them to empty strings sends
        // them down the empty-value branches below, so the equals tests never run on null.
        if (index == null) {
            index = "";
        }
        if (region == null) {
            region = "";
        }
        if (district == null) {
            district = "";
        }
        if (city == null) {
            city = "";
        }
        if (town == null) {
            town = "";
        }
        if (street == null) {
            street = "";
        }
        if (house == null) {
            house = "";
        }
        if (corpus == null) {
            corpus = "";
        }
        if (structure == null) {
            structure = "";
        }
        if (apartment == null) {
            apartment = "";
        }

        // The widget itself is detected with contains(@style,'block'), while the field locators
        // below require the fuller 'display: block' text in the same attribute.
        String KLADRWidgetDisplay = "//div[@class='kladrWrap' and contains(@style,'block')]";
        String regionXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='REGION']";
        String districtXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='DISTRICT']";
        String cityXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='CITY']";
        String townXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='TOWN']";
        String streetXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='STREET']";
        String districtEmptyCheckbox = "//div[@class='kladrWrap'][contains(@style,'display: block')]//div[div/div/input[@name='DISTRICT']]/div/ul/li";
        String cityEmptyCheckbox = "//div[@class='kladrWrap'][contains(@style,'display: block')]//div[div/div/input[@name='CITY']]/div/ul/li";
        String streetEmptyCheckbox = "//div[@class='kladrWrap'][contains(@style,'display: block')]//div[div/div/input[@name='STREET']]/div/ul/li";
        String houseEmptyCheckbox = "//div[@class='kladrWrap'][contains(@style,'display: block')]//div[div/div/input[@name='HOUSE']]/div/ul/li";
        String apartmentEmptyCheckbox = "//div[@class='kladrWrap'][contains(@style,'display: block')]//div[div/div/input[@name='APARTMENT']]/div/ul/li";
        String houseXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='HOUSE']";
        String corpusXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='BUILDING1']";
        String structureXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='BUILDING2']";
        String apartmentXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='APARTMENT']";
        String indexXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='POST_INDEX']";
        String bSave = "//div[@class='kladrWrap'][contains(@style,'display: block')]//a[contains(@class,'kladrButtonSave')]";

        // Clicking this link switches the widget to plain inputs named REGION, DISTRICT, CITY,
        // TOWN and STREET, which the steps below type into. The lookup lists of
        // changeAddressByKLADR are not used here.
        String bByManually = "//div[@class='kladrWrap' and contains(@style,'block')]//a[contains(.,'Ввести адрес вручную')]";

        if (browser.waitForElementDisplay(By.xpath(KLADRWidgetDisplay))) {
            log.info("Клик по кнопке [Ввести адрес вручную].");
            click(By.xpath(bByManually));

            // Empty values follow two rules. Region, town, corpus, structure and index are typed
            // as a single space, while district, city, street, house and apartment click the list
            // item beside their input. A null argument counts as empty after the mapping above.
            log.info("Ввод значения в поле Регион [" + region + "].");
            if (!region.equals("")) {
                type(By.xpath(regionXPath), region);
            } else {
                type(By.xpath(regionXPath), " ");
            }

            log.info("Ввод значения в поле Район [" + district + "].");
            if (!district.equals("")) {
                type(By.xpath(districtXPath), district);
            } else {
                click(By.xpath(districtEmptyCheckbox));
            }

            log.info("Ввод значения в поле Город [" + city + "].");
            if (!city.equals("")) {
                type(By.xpath(cityXPath), city);
            } else {
                click(By.xpath(cityEmptyCheckbox));
            }

            log.info("Ввод значения в поле Населенный пункт [" + town + "].");
            if (!town.equals("")) {
                type(By.xpath(townXPath), town);
            } else {
                type(By.xpath(townXPath), " ");
            }

            log.info("Ввод значения в поле Улица [" + street + "].");
            if (!street.equals("")) {
                type(By.xpath(streetXPath), street);
            } else {
                click(By.xpath(streetEmptyCheckbox));
            }

            log.info("Ввод значения в поле Дом [" + house + "].");
            if (!house.equals("")) {
                type(By.xpath(houseXPath), house);
            } else {
                click(By.xpath(houseEmptyCheckbox));
            }

            log.info("Ввод значения в поле Корпус [" + corpus + "].");
            if (!corpus.equals("")) {
                type(By.xpath(corpusXPath), corpus);
            } else {
                type(By.xpath(corpusXPath), " ");
            }

            log.info("Ввод значения в поле Строение [" + structure + "].");
            if (!structure.equals("")) {
                type(By.xpath(structureXPath), structure);
            } else {
                type(By.xpath(structureXPath), " ");
            }

            log.info("Ввод значения в поле Квартира [" + apartment + "].");
            if (!apartment.equals("")) {
                type(By.xpath(apartmentXPath), apartment);
            } else {
                click(By.xpath(apartmentEmptyCheckbox));
            }

            // Unlike changeAddressByKLADR, an empty post code is also written, as a single space,
            // so every manual field is touched.
            log.info("Ввод значения в поле Индекс [" + index + "].");
            if (!index.equals("")) {
                type(By.xpath(indexXPath), index);
            } else {
                type(By.xpath(indexXPath), " ");
            }

            // After save the widget must disappear; a widget still open makes the method call
            // failure().
            log.info("Клик по кнопке [Сохранить].");
            click(By.xpath(bSave));

            // ожидание закрытия окна
            if (!browser.waitForElementNotDisplay(By.xpath(KLADRWidgetDisplay))) {
                log.error("Виджет не закрыт.");
                failure();
            }
        } else {
            log.error("Виджет не отображается.");
            failure();
        }
    }

    /**
     * Добавление адреса в виджете кладра по label (первое поле из найденных)
     * 
     * @param label
     * @param index
     * @param region
     * @param district
     * @param city
     * @param town
     * @param street
     * @param house
     * @param corpus
     * @param structure
     * @param apartment
     */
    public void typeAddressByLabel(String label, String index, String region, String district, String city, String town, String street, String house,
            String corpus, String structure, String apartment) {
        // Picks the first address field whose label contains the text.
        typeAddressByLabel(label, index, region, district, city, town, street, house, corpus, structure, apartment, 1);
    }

    public void typeAddressByLabel(String label, String index, String region, String district, String city, String town, String street, String house,
            String corpus, String structure, String apartment, int numOfElement) {
        String bChangeAddress = "//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]//div[label[contains(.,'"
                + label + "')] and contains(@class,'Kladr')][" + numOfElement
                + "]//a/span[contains(text(),'Изменить адрес')]";
        String bClearAddress = "//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]//div[label[contains(.,'"
                + label + "')] and contains(@class,'Kladr')][" + numOfElement + "]//a/span[contains(text(),'Очистить')]";
        String addressString = "//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]//div[label[contains(.,'"
                + label + "')] and contains(@class,'Kladr')][" + numOfElement + "]//span[@class='address-in-one']";

        String textField = "//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]//div[label[contains(.,'"
                + label + "')] and contains(@class,'Kladr')]";
        // choiseDisplayedXpath is called three times with the same arguments. Each result is
        // extended to the 'Изменить адрес' (change address) link, the clear link or the one-line
        // address summary, replacing all the indexed expressions built above.
        bChangeAddress = browser.choiseDisplayedXpath(textField, numOfElement) + "//a/span[contains(text(),'Изменить адрес')]";
        bClearAddress = browser.choiseDisplayedXpath(textField, numOfElement) + "//a/span[contains(text(),'Очистить')]";
        addressString = browser.choiseDisplayedXpath(textField, numOfElement) + "//span[@class='address-in-one']";

        log.info("Поле ввода адреса [" + label + "](#" + numOfElement + ").Клик по кнопке [Изменить адрес].");
        // This click opens the address widget. changeAddressByManually then waits for it, switches
        // it to manual entry, fills it and waits for it to close.
        click(By.xpath(bChangeAddress));

        changeAddressByManually(index, region, district, city, town, street, house, corpus, structure, apartment);

        // The summary of the saved address must contain the region text. An empty region passes
        // this test for any summary, since every string contains the empty string.
        if (!browser.getText(addressString).contains(region)) {
            log.error("Указанный адрес не отображается.");
            failure();
        }
    }

    /**
     * Добавление адреса в виджете кладра по id
     * 
     * @param id
     * @param address
     *            - адрес в формате [индекс; регион; район; город; населенный пункт; улица; дом; корпус; строение; квартира]
     */
    public void typeAddressById(String id, String address) {
        String bChangeAddress = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
                + "']//a/span[contains(text(),'Изменить адрес')]";
        String bClearAddress = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
                + "']//a/span[contains(text(),'Очистить')]";
        String addressString = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
                + "']//span[@class='address-in-one']";

        String index = "";
        String region = "";
        String district = "";
        String city = "";
        String town = "";
        String street = "";
        String house = "";
        String corpus = "";
        String structure = "";
        String apartment = "";

        // The address string is split on ';' and must give exactly ten parts, taken in the order
        // index, region, district, city, town, street, house, corpus, structure, apartment. A
        // space is appended before splitting. With any other count all ten stay empty and
        // failure() is called.
        address = address + " ";
        ArrayList<String> aList = Assistant.splitString(address, ";");
        // Any other field count logs an error and fails the test.
        if (aList.size() == 10) {
            index = aList.get(0);
            region = aList.get(1);
            district = aList.get(2);
            city = aList.get(3);
            town = aList.get(4);
            street = aList.get(5);
            house = aList.get(6);
            corpus = aList.get(7);
            structure = aList.get(8);
            apartment = aList.get(9);
        } else {
            log.error("Значение адреса передано не верно. Формат адреса [индекс; регион; район; город; населенный пункт; улица; дом; корпус; строение; квартира].");
            failure();
        }

        log.info("Поле ввода адреса [id=" + id + "]. Клик по кнопке [Изменить адрес].");
        // This entry point fills the widget through changeAddressByKLADR, picking entries from the
        // lookup lists. typeAddressByLabel and the eleven-argument typeAddressById use manual
        // entry instead.
        click(By.xpath(bChangeAddress));

        changeAddressByKLADR(index, region, district, city, town, street, house, corpus, structure, apartment);

        // Same summary check as typeAddressByLabel: the second part of the address string, the
        // region, must appear in the field's one-line summary.
        if (!browser.getText(addressString).contains(region)) {
            log.error("Указанный адрес не отображается.");
            failure();
        }
    }

    /**
     * Takes the address parts separately and enters them manually. Null parts are accepted because
     * changeAddressByManually maps them to empty strings. This is the overload executeSetAction
     * uses for Kladr elements with an id.
     */
    public void typeAddressById(String id, String index, String region, String district, String city, String town, String street, String house,
            String corpus, String structure, String apartment) {
        String bChangeAddress = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
                + "']//a/span[contains(text(),'Изменить адрес')]";
        String bClearAddress = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
                + "']//a/span[contains(text(),'Очистить')]";
        String addressString = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
                + "']//span[@class='address-in-one']";

        log.info("Поле ввода адреса [id=" + id + "]. Клик по кнопке [Изменить адрес].");
        click(By.xpath(bChangeAddress));

        changeAddressByManually(index, region, district, city, town, street, house, corpus, structure, apartment);

        if (!browser.getText(addressString).contains(region)) {
            log.error("Указанный адрес не отображается.");
            failure();
        }
    }

    public boolean verifyAddressById(String id, String text) {
        boolean result = false;

        String addressString = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id + "']//span[@class='address-in-one']";
        String fieldText = browser.getText(addressString);

        // The expected text must equal the whole summary string exactly, unlike the region-only
        // containment test done right after an address is entered.
        if (fieldText.equals(text)) {
            log.info("Поле [id=" + id + "]. Отображаемое значение [" + fieldText + "] совпадает с ожидаемым [" + text + "].");
            result = true;
        } else {
            log.error("Поле [id=" + id + "]. Отображаемое значение [" + fieldText + "] не совпадает с ожидаемым [" + text + "].");
        }

        return result;
    }

    /**
     * Валидация поля ввода адреса
     * 
     * @param id
     *            - id поля ввода адреса
     * @param text
     * @param message
     *            - ожидаемое сообщение валидатора
     */
    public void validateAddressById(String id, String text, String message) {

        String buttonDalee = "//a[span[@class='PGU-ButtonText'][contains(text(),'Далее')]]";
        String bClearAddress = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
                + "']//a/span[contains(text(),'Очистить')]";

        // Any existing address is cleared first, so the validator sees an empty field or only the
        // new address.
        if (browser.isElementDisplay(By.xpath(bClearAddress))) {
            click(By.xpath(bClearAddress));
        }

        // An empty text is checked by the "Далее" click that makes the validator run; a non-empty
        // text is entered into the field first.
        if (text.equals("")) {
            log.info("Проверка валидатора [" + message + "] для поля ввода адреса [id=" + id + "].");
            click(By.xpath(buttonDalee));
            sleep(1);
        } else {
            log.info("Проверка валидатора [" + message + "] для поля ввода адреса [id=" + id + "] при вводе значения [" + text + "].");
            // A non-empty text goes through typeAddressById(id, text), so it must be in the
            // ten-part ';' format and is chosen through the lookup lists. That method calls
            // failure() on its own when the region does not show in the summary.
            typeAddressById(id, text);
        }

        if (isValidatorMessageDisplay(id, message)) {
            log.info("Сообщение валидатора отобразилось.");
        } else {
            log.error("Сообщение валидатора не отобразилось.");
            failure();
        }
    }


  /**
   * Selects the option containing value in the dropdown with this id, scrolling its lazily loaded
   * list until the option is shown or no more options arrive. The list must open and show at least
   * two options, else failure() is called. isElementFound decides the final error.
   */
  public void selectComboBoxWithScrollById(String id, String value) {
    String ComboBoxXpath = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
        + "']/div/div[contains(@class,'ComboBoxFace')]";
    String ComboBoxLoading = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='pgu-combobox-option-loading']";
    // contains(text(), value) is a substring test, so a short value also matches any longer option
    // that includes it, and an empty value matches every option.
    String ComboBoxValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'"
        + value + "')]";
    String ComboBoxValueSection = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')]";
    // The loading marker is the open holder's parent carrying the PGU-Loading class; each scroll
    // waits for it to go away.
    String ComboBoxLoadingMoreValues = "//div[div[@class='pgu-combobox-holder' and contains(@style,'block')]][contains(@class,'PGU-Loading')]";
    String ComboBoxValueIndex = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])";
    String ComboBoxSecondValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])[2]";
    String ComboBoxNotSelectedValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'Не выбрано')]";
    String ComboBoxOptionsDisplay = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]";
    boolean isElementFound = false;
    boolean condition = true;

    log.info("Клик по списку [id=" + id + "].");
    click(By.xpath(ComboBoxXpath));
    if (browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay))) { // ждем
                                                                           // открытия
                                                                           // списка.
      if (browser.waitForElementDisplay(By.xpath(ComboBoxSecondValue))) { // проверяем
                                                                          // на
                                                                          // два
                                                                          // значения.
        int lastElementBefore = 0;
        int lastElementAfter = 0;
        String moveToElement = "";
        // в цикле проверяем отображение значения; если его нет, то прокручиваем
        // до последнего отображенного элемента, ждем загрузку новых и сравниваем
        // кол-во элементов. Если новых не появилось, то выходим.
        while (condition) {
          // The option is looked for before every scroll, so a value already in view is picked
          // without scrolling.
          if (browser.isElementDisplay(By.xpath(ComboBoxValue))) {
            condition = false;
            isElementFound = true;
            log.info("Выбор значения [" + value + "].");
            click(By.xpath(ComboBoxValue));
            if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) {
              log.error("Справочник [id=" + id + "] не закрыт.");
              failure();
            }
          } else {
            // кол-во до
            lastElementBefore = browser.getWebDriver().findElements(
                By.xpath(ComboBoxValueSection)).size();
            // Worked example: with 20 options loaded, moveToElement is '(...ComboBoxOption)[20]',
            // the last one, and scrolling to it lets the list load more. If the count afterwards
            // is 35, the loop checks for the value again. If it is still 20, the loop ends with
            // isElementFound false and the error below is raised.
            moveToElement = ComboBoxValueIndex + "[" + lastElementBefore
                + "]"; // последний отображенный элемент по его индексу
            browser.ScrollPageToElement(By.xpath(moveToElement));
            browser.waitForElementNotDisplay(By.xpath(ComboBoxLoadingMoreValues));
            sleep(2);

            lastElementAfter = browser.getWebDriver().findElements(
                By.xpath(ComboBoxValueSection)).size(); // кол-во после
            if (!(lastElementAfter == lastElementBefore)) {
              log.info("В списке отобразились новые элементы.");
            } else {
              condition = false;
              isElementFound = false;
            }
          }
        }
      } else {
        // Fewer than two options within the wait means the list did not load.
        log.error("Список не загрузился. Отображается 1 значение.");
        failure();
      }
      // Covers both a scroll that ran out of options and the not-loaded branch above.
      if (!isElementFound) {
        log.error("Значение [" + value
            + "] не отображается в списке [id=" + id + "].");
        failure();
      }
    } else {
      log.error("Список [id=" + id + "] не отображается.");
      failure();
    }

  }

  /*
   * Выбор значения по его номеру в списке. Макс. номер = 20.
   */
  public void selectComboBoxWithScrollById(String id, int numOfValue) {
    String ComboBoxXpath = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
        + "']/div/div[contains(@class,'ComboBoxFace')]";
    String ComboBoxLoading = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='pgu-combobox-option-loading']";
    // The option class must be exactly 'PGU-ComboBoxOption' or 'PGU-ComboBoxOption selected', so
    // numOfValue counts only such options, from 1, in document order. No scrolling is done, so
    // only options already loaded can be picked.
    String ComboBoxValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='PGU-ComboBoxOption' or @class='PGU-ComboBoxOption selected'])["
        + numOfValue + "]";
    String ComboBoxNotSelectedValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'Не выбрано')]";
    String ComboBoxOptionsDisplay = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]";
    String ComboBoxSecondValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])[2]";

    // Values above 20 are refused before the list is opened. Zero or a negative number passes this
    // check, but the position predicate then matches nothing, so it ends in the 'value not
    // displayed' error.
    if (numOfValue <= 20) { // проверяем номер значения для выбора.

      log.info("Клик по списку [id=" + id + "].");
      click(By.xpath(ComboBoxXpath));
      if (browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay))) { // ждем
                                                                             // открытия
                                                                             // списка.
        if (browser.waitForElementDisplay(By.xpath(ComboBoxSecondValue))) { // ждем
                                                                            // загрузки
                                                                            // значений.
          if (browser.waitForElementDisplay(By.xpath(ComboBoxValue))) { // выбор
                                                                        // значения
            log.info("Выбор значения #" + numOfValue + ".");
            click(By.xpath(ComboBoxValue));
            if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) {
              log.error("Справочник [id=" + id + "] не закрыт.");
              failure();
            }
          } else {
            log.error("Значение #"
                + numOfValue
                + " не отображается в списке [id=" + id + "].");
            failure();
          }
        } else {
          log.error("Список не загрузился.");
          failure();
        }
      } else {
        log.error("Список [id=" + id + "] не отображается.");
        failure();
      }
    } else {
      log.error("Список [id="
          + id
          + "] - номер элемента для выбора должен быть меньше 21.");
      failure();
    }
  }

  /*
   * Выбор значения в списке с поиском. Если значение не отображается сразу, то
   * при наличии поля поиска оно вводится в поиск, иначе список прокручивается.
   * При пустом value выбирается второе значение списка.
   */
  public void selectComboBoxWithScrollSearchById(String id, String value) {
    // After opening the list, the option is chosen in three stages. It is picked directly if
    // already shown; otherwise the list's search field is used when one appears within a short
    // wait; otherwise the list is scrolled as in selectComboBoxWithScrollById. The search locators
    // are scoped to the field with this id, the option locators to whichever holder is open.
    String ComboBoxXpath = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
        + "']/div/div[contains(@class,'ComboBoxFace')]";
    String ComboBoxLoading = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='pgu-combobox-option-loading']";
    String ComboBoxValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'"
        + value + "')]";
    String ComboBoxValueSection = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')]";
    String ComboBoxLoadingMoreValues = "//div[div[@class='pgu-combobox-holder' and contains(@style,'block')]][contains(@class,'PGU-Loading')]";
    String ComboBoxValueIndex = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])";
    String ComboBoxSecondValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])[2]";
    String ComboBoxNotSelectedValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'Не выбрано')]";
    String ComboBoxOptionsDisplay = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]";
    String ComboBoxSearchField = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
        + "']//div[contains(@class,'search') and contains(@class,'opened')]//input[@class='pgu-combobox-search-input']";
    String ComboBoxSearchSubmit = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
        + "']//div[contains(@class,'search') and contains(@class,'opened')]//input[@class='pgu-combobox-search-submit']";
    String ComboBoxSearchProgress = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
        + "']//div[contains(@class,'search opened PGU-Loading')]";
    String ValueNotFoundBySearch = "//div[contains(text(),'Запрос не дал результатов')]";
    if (value.equals("")) {
      ComboBoxValue = ComboBoxSecondValue;
    }
    boolean isElementFound = false;
    boolean condition = true;

    log.info("Клик по списку [id=" + id + "].");
    click(By.xpath(ComboBoxXpath));
    if (browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay))) {
      if (browser.waitForElementDisplay(By.xpath(ComboBoxSecondValue))) {
        // Fast path: the option is already visible, so no search or scroll is needed.
        if (browser.isElementDisplay(By.xpath(ComboBoxValue))) {
          condition = false;
          isElementFound = true;
          log.info("Выбор значения [" + value + "].");
          click(By.xpath(ComboBoxValue));
          if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) {
            log.error("Справочник [id=" + id + "] не закрыт.");
            failure();
          }
        } else if (browser.waitForElementDisplay(By.xpath(ComboBoxSearchField), 1L)) {
          // Search path: value is typed into the field's search input and submitted. The progress
          // marker must then disappear before results are read.
          log.info("Ввод в поле поиска текста [" + value + "].");
          type(By.xpath(ComboBoxSearchField), value);
          log.info("Клик по кнопке [Поиск].");
          click(By.xpath(ComboBoxSearchSubmit));
          sleep(1);
          if (browser.waitForElementNotDisplay(By.xpath(ComboBoxSearchProgress))) {
            // A "no results" message fails the test.
            if (browser.isElementDisplay(By.xpath(ValueNotFoundBySearch))) {
              log.error("Отображается сообщение: Запрос не дал результатов.");
              failure();
            }
          } else {
            log.error("Поиск не завершен. Загрузка не завершена.");
            failure();
          }
          // After a completed search the option still has to appear. If it does not,
          // isElementFound stays false and the check after the branches calls failure().
          if (browser.waitForElementDisplay(By.xpath(ComboBoxValue))) {
            isElementFound = true;
            log.info("Выбор значения [" + value + "].");
            click(By.xpath(ComboBoxValue));
            if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) {
              log.error("Справочник [id=" + id + "] не закрыт.");
              failure();
            }
          }
        } else {
          // Scroll path, as in selectComboBoxWithScrollById, but it waits for the loading marker
          // to be absent from the page, with sleep(1) before that wait and sleep(3) after it on
          // every pass.
          int lastElementBefore = 0;
          int lastElementAfter = 0;
          String moveToElement = "";
          // прокручиваем список, пока не появится значение или пока
          // подгружаются новые элементы.
          while (condition) {
            if (browser.isElementDisplay(By.xpath(ComboBoxValue))) {
              condition = false;
              isElementFound = true;
              log.info("Выбор значения [" + value + "].");
              click(By.xpath(ComboBoxValue));
              if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) {
                log.error("Справочник [id=" + id + "] не закрыт.");
                failure();
              }
            } else {
              lastElementBefore = browser.getWebDriver().findElements(
                  By.xpath(ComboBoxValueSection)).size();
              moveToElement = ComboBoxValueIndex + "[" + lastElementBefore
                  + "]";
              browser.ScrollPageToElement(By.xpath(moveToElement));
              sleep(1);
              browser.waitForElementNotPresent(By.xpath(ComboBoxLoadingMoreValues));
              sleep(3);

              lastElementAfter = browser.getWebDriver().findElements(
                  By.xpath(ComboBoxValueSection)).size();
              if (!(lastElementAfter == lastElementBefore)) {
                log.info("В списке отобразились новые элементы.");
              } else {
                condition = false;
                isElementFound = false;
              }
            }
          }
        }
      } else {
        log.error("Список не загрузился.");
        failure();
      }
      if (!isElementFound) {
        log.error("Значение [" + value
            + "] не отображается в списке [id=" + id + "].");
        failure();
      }
    } else {
      log.error("Список [id=" + id + "] не отображается.");
      failure();
    }

  }

  /**
   * Defaults to the first matching dropdown on the step.
   */
  public void selectComboBoxWithScrollByLabel(String label, String value) {

    selectComboBoxWithScrollByLabel(label, value, 1);

  }

   
    public void selectComboBoxWithScrollByLabel(String label, String value, int numOfElement) {
    	String ComboBoxXpath = "(//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]//div[label[contains(.,'" + label + "')]]/div/div[contains(@class,'ComboBoxFace')])[" + numOfElement + "]";
		String textField = "//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]//div[label[contains(.,'" + label + "')]]/div/div[contains(@class,'ComboBoxFace')]";
		// The face clicked is the one choiseDisplayedXpath returns for the visible-panel label
		// match and numOfElement; the indexed expression above is replaced.
		ComboBoxXpath = browser.choiseDisplayedXpath(textField, numOfElement);
		String ComboBoxLoading = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='pgu-combobox-option-loading']";
    	String ComboBoxValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'" + value + "')]";
    	String ComboBoxNotSelectedValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'Не выбрано')]";
    	String ComboBoxOptionsDisplay = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]";
    	String bNextPage = "//div[contains(@class,'ComboBox') and contains(@class,'opened')]//div[contains(@style,'block')][@title='Вперед']";
    	String bPreviousPage = "//div[contains(@class,'ComboBox') and contains(@class,'opened')]//div[contains(@style,'block')][@title='Назад']";
		String currentPage = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//span[@class='page-current']";
		String totalPage = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//span[@class='page-total']";
    	String ComboBoxValueSection = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')]";
    	String ComboBoxLoadingMoreValues = "//div[div[@class='pgu-combobox-holder' and contains(@style,'block')]][contains(@class,'PGU-Loading')]";
    	String ComboBoxValueIndex = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])";
    	String ComboBoxSecondValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])[2]";
    	boolean nextPageFlag = false;
    	boolean isElementFound = false;
    	boolean condition = true;
    	log.info("Клик по списку [" + label + "](#" + numOfElement +").");
    	click(By.xpath(ComboBoxXpath));
    	if (browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay))) {
    		if (browser.waitForElementDisplay(By.xpath(ComboBoxSecondValue))) {
    	    	int lastElementBefore = 0;
    	    	int lastElementAfter = 0;
    	    	String moveToElement = "";
    	    	// Scroll to the last loaded option until the value appears or no new options load
    	    	while (condition) {
	    	    	if (browser.isElementDisplay(By.xpath(ComboBoxValue))) {
	    	    		condition = false;
	    	    		isElementFound = true;
	    	    		log.info("Выбор значения [" + value + "].");
	    	    		click(By.xpath(ComboBoxValue));
	    	    		if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) {
	    	    			log.error("Справочник [" + label + "] не закрыт.");
	    	    			failure();
	    	    		}
	    	    	} else {
	    	    		// Same stopping rule as the id version: the number of loaded options is
	    	    		// compared before and after the scroll, and equal counts end the loop with
	    	    		// the value not found.
	    	    		lastElementBefore = browser.getWebDriver().findElements(By.xpath(ComboBoxValueSection)).size();
	    	    		moveToElement = ComboBoxValueIndex + "[" + lastElementBefore + "]";
	    	    		browser.ScrollPageToElement(By.xpath(moveToElement));
	    	        	browser.waitForElementNotDisplay(By.xpath(ComboBoxLoadingMoreValues));
	    	        	sleep(2);
	    	    		lastElementAfter = browser.getWebDriver().findElements(By.xpath(ComboBoxValueSection)).size();
	    	    		if (lastElementAfter != lastElementBefore) {
	    	    			log.info("В списке отобразились новые элементы.");
	    	    		} else {
	        				condition = false;
	        				isElementFound = false;
	    	    		};
	    	    	};
    	    	};
    		} else {
    			log.error("Список не загрузился. Отображается 1 значение.");
    			failure();
    		}
    		// Reached after the loop or after the not-loaded branch; a value never found calls
    		// failure().
    		if (!isElementFound) {
    			log.error("Значение [" + value + "] не отображается в списке [" + label + "](#" + numOfElement + ").");
    			failure();
    		};    		
    	} else {
			log.error("Список [" + label + "](#" + numOfElement + ") не отображается.");
			failure();
    	}
    }

    public void selectComboBoxWithScrollByLabel(String label, int numOfElement, int numOfValue) {
    	// Unlike the two-argument version, this locator does not exclude hidden panels and does
    	// not use choiseDisplayedXpath. numOfElement numbers every matching dropdown face in the
    	// active step in document order.
    	String ComboBoxXpath = "(//div[@class='PGU-FormStep' and contains(@style,'block')]//div[label[contains(.,'" + label + "')]]/div/div[contains(@class,'ComboBoxFace')])[" + numOfElement + "]";
		String ComboBoxLoading = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='pgu-combobox-option-loading']";
    	String ComboBoxValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='PGU-ComboBoxOption' or @class='PGU-ComboBoxOption selected'])[" + numOfValue + "]";
    	String ComboBoxNotSelectedValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'Не выбрано')]";
    	String ComboBoxOptionsDisplay = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]";
    	String ComboBoxSecondValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])[2]";
    	// Same limits as selectComboBoxWithScrollById(id, int): positions above 20 are refused,
    	// and no scrolling is done.
    	if (numOfValue <= 20 ) {
	    	log.info("Клик по списку [" + label + "](#" + numOfElement +").");
			click(By.xpath(ComboBoxXpath));
			if (browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay))) {
				if (browser.waitForElementDisplay(By.xpath(ComboBoxSecondValue))) {
					if (browser.waitForElementDisplay(By.xpath(ComboBoxValue))) {
						log.info("Выбор значения #" + numOfValue + ".");
						click(By.xpath(ComboBoxValue));
						if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) {
							log.error("Справочник [" + label + "](#" + numOfElement + ") не закрыт.");
							failure();
						}
					} else {
						log.error("Значение #" + numOfValue + " не отображается в списке [" + label + "].");
						failure();
					}				
				} else {
					log.error("Список не загрузился.");
					failure();
				}
			} else {
				log.error("Список [" + label + "](#" + numOfElement + ") не отображается.");
				failure();
			}
		} else {
			log.error("Список [" + label + "](#" + numOfElement + ") - номер элемента для выбора должен быть меньше 21.");
			failure();
		}
    }
    
    public void selectComboBoxWithScrollByLabel(String label, int numOfValue) {
    	// This face locator has no occurrence number and no visible-panel filter, so it relies on
    	// the label matching one dropdown in the active step.
    	String ComboBoxXpath = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[label[contains(.,'" + label + "')]]/div/div[contains(@class,'ComboBoxFace')]";
		String ComboBoxLoading = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='pgu-combobox-option-loading']";
    	String ComboBoxValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='PGU-ComboBoxOption' or @class='PGU-ComboBoxOption selected'])[" + numOfValue + "]";
    	String ComboBoxNotSelectedValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'Не выбрано')]";
    	String ComboBoxOptionsDisplay = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]";
    	String ComboBoxSecondValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])[2]";
    	if (numOfValue <= 20 ) {
	    	log.info("Клик по списку [" + label + "].");
			click(By.xpath(ComboBoxXpath));
			if (browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay))) {
				if (browser.waitForElementDisplay(By.xpath(ComboBoxSecondValue))) {
					if (browser.waitForElementDisplay(By.xpath(ComboBoxValue))) {
						log.info("Выбор значения #" + numOfValue + ".");
						click(By.xpath(ComboBoxValue));
						if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) {
							log.error("Справочник [" + label + "] не закрыт.");
							failure();
						}
					} else {
						log.error("Значение #" + numOfValue + " не отображается в списке [" + label + "].");
						failure();
					}				
				} else {
					log.error("Список не загрузился.");
					failure();
				}
			} else {
				log.error("Список [" + label + "] не отображается.");
				failure();
			}
		} else {
			log.error("Список [" + label + "] - номер элемента для выбора должен быть меньше 21.");
			failure();
		}
    }

    public boolean verifyComboBoxWithScrollById(String id, String text) {
    	boolean result = false;
    	// The displayed choice is read from the face's watermark text.
    	// validateComboBoxWithScrollById treats the text '[Не выбрано]' as an unset dropdown.
    	String selectedValueXpath = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id + "']//strong[@class='PGU-ComboBoxWatermark']";
    	String fieldText = browser.getText(selectedValueXpath);
		if (fieldText.equals(text)) {
			log.info("Поле [id=" + id + "]. Отображаемое значение [" + fieldText + "] совпадает с ожидаемым [" + text + "].");
			result =  true;
		} else {
			log.error("Поле [id=" + id + "]. Отображаемое значение [" + fieldText + "] не совпадает с ожидаемым [" + text + "].");
		}
    	return result;
    }
        
    //ComboBox
    public void validateComboBoxWithScrollById(String id, String text, String message) {
        
        //Объявление констант и ХПАТ
        String textFieldXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id + "']/div/input";
        // Before validating, the dropdown is reset to its unset state, so an earlier choice cannot
        // satisfy the required-field check.
        String buttonDalee = "//a[span[@class='PGU-ButtonText'][contains(text(),'Далее')]]";
        String ComboBoxXpath = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id + "']/div/div[contains(@class,'ComboBoxFace')]";
        String ComboBoxLoading = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='pgu-combobox-option-loading']";
        String ComboBoxValueSection = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')]";
        String ComboBoxLoadingMoreValues = "//div[div[@class='pgu-combobox-holder' and contains(@style,'block')]][contains(@class,'PGU-Loading')]";
        String ComboBoxValueIndex = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])";
        String ComboBoxSecondValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])[2]";
        String ComboBoxNotSelectedValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'Не выбрано')]";
        String ComboBoxOptionsDisplay = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]";
        String ComboBoxSearchField = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id + "']//div[contains(@class,'search') and contains(@class,'opened')]//input[@class='pgu-combobox-search-input']";
        String ComboBoxSearchSubmit = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id + "']//div[contains(@class,'search') and contains(@class,'opened')]//input[@class='pgu-combobox-search-submit']";        
        String ComboBoxSearchProgress = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id + "']//div[contains(@class,'search opened PGU-Loading')]";
        String ValueNotFoundBySearch = "//div[contains(text(),'Запрос не дал результатов')]";

        String selectedValueXpath = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id + "']" 
                + "//strong[@class='PGU-ComboBoxWatermark']";

        // Проверяем на наличие дефолтного значения
        String fieldText = browser.getText(selectedValueXpath);
        // Only the exact text '[Не выбрано]', brackets included, counts as unset. Any other text
        // opens the list so that its 'Не выбрано' entry can be chosen.
        if (!fieldText.equals("[Не выбрано]")){
            
            // Вызываем выпадающий список
            click(By.xpath(ComboBoxXpath));
            
            if(browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay))){
            
                if(browser.waitForElementDisplay(By.xpath(ComboBoxSecondValue))){
                
                    // Without a 'Не выбрано' entry the dropdown cannot be reset, and failure() is
                    // called.
                    if(browser.isElementDisplay(By.xpath(ComboBoxNotSelectedValue))){
                        click(By.xpath(ComboBoxNotSelectedValue));
                        if(!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay)))
                        {
                            log.error("Справочник [id=" + id + "] не закрыт.");
                            failure();
                        }
                    }
                    else{
                        log.error("Значение [Не выбрано] не отображается.");
                        failure();
                    }
                }
                else{
                        log.error("Список не загрузился. Отображается 1 значение.");
                        failure();
                }
            }
            else{
                log.error("Список [id=" + id + "] не отображается.");
                failure();
            }
        }
                
        // Проверка валидатора
        if(text.equals("")) {
            log.info("Проверка валидатора [" + message + "] для списка [id=" + id + "].");
            // Переход на следующую страницу
            click(By.xpath(buttonDalee));
            sleep(1);
        }
        else {
            log.info("Проверка валидатора [" + message + "] для списка [id=" + id + "] " 
                    + "при вводе значения [" + text + "].");
            
            // A non-empty text is chosen through selectComboBoxWithScrollSearchById, so search and
            // scrolling apply, and no Next click follows.
            selectComboBoxWithScrollSearchById(id, text);
        }
        
        // Проверка появления сообщения валидатора
        
        if (isValidatorMessageDisplay(id, message)) {
            log.info("Сообщение валидатора отобразилось.");
        }
        else {
            log.error("Сообщение валидатора не отобразилось.");
            failure();
        }
    }
    
    /**
     * Picks value in the first radio group whose label contains the text.
     */
    public void selectRadioButtonByLabel(String label, String value){
        selectRadioButtonByLabel(label, value, 1);
    }
    
    public void selectRadioButtonByLabel(String label, int numOfValue){
        // The position counts across every radio option of every matching group in visible panels.
        // With two matching groups of three options each, numOfValue 4 picks the first option of
        // the second group.
        String radioListValueXPath = "(//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]" 
                + "//div[contains(@class,'Radio')][label[contains(.,'" + label + "')]]/ul//a/i)[" + numOfValue + "]";

        log.info("Радио панель [" + label + "] выбор значения #" + numOfValue + ".");

        click(By.xpath(radioListValueXPath));
    } 
    
    public void selectRadioButtonByLabel(String label, String value, int numOfElement){
        // Here [numOfElement] sits on the location step itself, not on a parenthesised result, so
        // it picks the n-th matching radio div among siblings under the same parent; two matching
        // groups in different panels are both 'first'. value is matched as a substring of the
        // option label, and the click goes to the option's <i> icon.
        String radioListValueXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]" 
                + "//div[contains(@class,'Radio')][label[contains(.,'" + label + "')]][" + numOfElement + "]" 
                + "/ul//a[label[contains(.,'" + value + "')]]/i";

        log.info("Радио панель [" + label + "](#" + numOfElement + ") выбор значения: " + value + ".");

        click(By.xpath(radioListValueXPath));
    }    
    
    /**
     * Combines both indexing rules: [numOfElement] selects among sibling groups as in the overload
     * above, then the outer parentheses number the option icons of all selected groups together.
     */
    public void selectRadioButtonByLabel(String label, int numOfElement, int numOfValue){
        String radioListValueXPath = "(//div[@class='PGU-FormStep' and contains(@style,'block')]" 
                + "//div[contains(@class,'Radio')][label[contains(.,'" + label + "')]][" + numOfElement + "]" 
                + "/ul//a/i)[" + numOfValue + "]";

        log.info("Радио панель [" + label + "](#" + numOfElement + ") выбор значения #" + numOfValue + ".");

        click(By.xpath(radioListValueXPath));
    }        

    /**
     * Clicks the icon of the option whose label contains value in the group with this id. A short
     * value also matches a longer label that contains it.
     */
    public void selectRadioButtonById(String id, String value) {        
        String radioListValueXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]" 
            + "//div[@id='" + id + "']/ul//a[label[contains(.,'" + value + "')]]/i";
        
        log.info("Радио панель [id=" + id + "] выбор значения: " + value + ".");

        click(By.xpath(radioListValueXPath));
    }

    /**
     * numOfValue is the 1-based position among all option icons under the group's list.
     */
    public void selectRadioButtonById(String id, int numOfValue) {        
        String radioListValueXPath = "(//div[@class='PGU-FormStep' and contains(@style,'block')]" 
                + "//div[@id='" + id + "']/ul//a/i)[" + numOfValue + "]";
        
        log.info("Радио панель [id=" + id + "] выбор значения #" + numOfValue + ".");

        click(By.xpath(radioListValueXPath));
    }    
    
    public boolean verifyRadioButtonById(String id, String text) {
        
        boolean result = false;
        // Получить активное значение

        String selectedValueXpath = "//div[@class='PGU-FormStep' and contains(@style,'block')]" 
                + "//div[@id='" + id + "']/ul/li[contains(@class,'active')]/a/label";

        // The selected option is the list item whose class contains 'active'. Its label text must
        // equal text exactly.
        String fieldText = browser.getText(selectedValueXpath);

        // Сверить с эталоном
        if (fieldText.equals(text)){
            log.info("Поле [id=" + id + "]. Отображаемое значение [" + fieldText 
                + "] совпадает с ожидаемым [" + text + "].");
            result = true;
        }
        else{
            log.error("Поле [id=" + id + "]. Отображаемое значение [" + fieldText 
                + "] не совпадает с ожидаемым [" + text + "].");            
        }    
        
        return result;
    }
    
    /**
     * Only an empty text does anything before the check: the step is submitted with the current
     * radio state. A non-empty text goes straight to looking for message, so the group must
     * already be in the state under test.
     */
    public void validateRadioById(String id, String text, String message) {
        
        //Объявление констант и ХПАТ
        String buttonDalee = "//a[span[@class='PGU-ButtonText'][contains(text(),'Далее')]]";

        // Проверка валидатора
        if(text.equals("")) {            
            log.info("Проверка валидатора [" + message + "] для радио-поля [id=" + id + "].");
            // Переход на следующую страницу
            click(By.xpath(buttonDalee));
            sleep(1);
        }
        
        // Проверка появления сообщения валидатора
        
        if (isValidatorMessageDisplay(id, message)) {
            log.info("Сообщение валидатора отобразилось.");
        }
        else {
            log.error("Сообщение валидатора не отобразилось.");
            failure();
        }
    }      
    
    public void selectCheckBoxByLabel(String label){
        selectCheckBoxByLabel(label, 1);
    }    

    public void selectCheckBoxByLabel(String label, int numOfElement){
        String checkBoxXPath = "(//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]" 
                + "//div[contains(@class,'CheckBox')]/a/label[contains(.,'" + label + "')])[" + numOfElement + "]";

        log.info("Выбор чекбокса [" + label + "](#" + numOfElement + ").");

        // The click toggles the box without reading its state, so calling this twice returns it to
        // where it started. selectCheckBoxById is the state-aware variant.
        click(By.xpath(checkBoxXPath));
    }

    public void selectCheckBoxById(String id, String value) {
        
        // Получение состояния
        boolean checkboxState = getCheckBoxStateById(id);
        
        // Boolean.parseBoolean returns true only for 'true' in any letter case. 'yes', '1', an
        // empty string and null all give false, so those request an unchecked box.
        boolean setVal = Boolean.parseBoolean(value);
        
        // A click is made only when the current state differs, so the box ends in the requested
        // state whatever it was before.
        if (checkboxState == setVal){
            log.info("Чекбокс [id=" + id + "]. Состояние чекбокса совпадает с требуемым [" + setVal + "].");
        }
        else {
            String checkBoxXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')" 
                + "]//div[@id='" + id + "']/a/label";

            log.info("Чекбокс [id=" + id + "]. Установка состояния [" + setVal + "].");
            
            click(By.xpath(checkBoxXPath));
        }        
    }
    
    public boolean verifyCheckBoxById(String id, String value) {
        
        boolean result = false;
        
        boolean state = Boolean.parseBoolean(value);

        String checkBoxActiveXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')" 
                + "]//div[@id='" + id + "'][contains(@class,'active')]";
        
        String checkBoxXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')" 
                + "]//div[@id='" + id + "']/a/label";
        
        // The label must show first; otherwise failure() is called before the state is read.
        if (!browser.waitForElementDisplay(By.xpath(checkBoxXPath))){
            log.error("Чекбокс [id=" + id + "] не отображается.");
            failure();
        }
        
        // Получить активное значение    
        boolean checkboxState = browser.isElementDisplay(By.xpath(checkBoxActiveXPath));

        // Сверить с эталоном
        if (checkboxState == state){
            log.info("Поле [id=" + id + "]. Состояние чекбокса [" + checkboxState + "] совпадает с ожидаемым [" + state + "].");
            result = true;
        }
        else{
            log.error("Поле [id=" + id + "]. Состояние чекбокса [" + checkboxState + "] не совпадает с ожидаемым [" + state + "].");            
        }    
        
        return result;
    }     
    
    /**
     * The checkbox counts as checked when the field div with this id has a class containing
     * 'active'; selectCheckBoxById uses this to decide whether to click.
     */
    public boolean getCheckBoxStateById(String id) {
        
        String checkBoxXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')" 
                + "]//div[@id='" + id + "']/a/label";

        if (!browser.waitForElementDisplay(By.xpath(checkBoxXPath))){
            log.error("Чекбокс [id=" + id + "] не отображается.");
            failure();
        }
            
        String checkBoxActiveXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')" 
                + "]//div[@id='" + id + "'][contains(@class,'active')]";

        // Получить активное значение
        return browser.isElementDisplay(By.xpath(checkBoxActiveXPath));
        
    }    
    
    /**
     * Validates with the checkbox unchecked: if the 'active' class is present, the label is
     * clicked once to clear it. Only an empty text submits the step; a non-empty text goes
     * straight to the message check.
     */
    public void validateCheckBoxById(String id, String text, String message) {
        
        //Объявление констант и ХПАТ
        String buttonDalee = "//a[span[@class='PGU-ButtonText'][contains(text(),'Далее')]]";

        String checkBoxActiveXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')" 
                + "]//div[@id='" + id + "'][contains(@class,'active')]";
        
        String checkBoxXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')" 
                + "]//div[@id='" + id + "']/a/label";
        
        if(!browser.waitForElementDisplay(By.xpath(checkBoxXPath)))
        {
            log.error("Чекбокс [id=" + id + "] не отображается.");
            failure();
        }
        
        boolean checkboxState = browser.isElementDisplay(By.xpath(checkBoxActiveXPath));
        
        // Выключить чекбокс, если он включен
        if (checkboxState){
            click(By.xpath(checkBoxXPath));
        }

        // Проверка валидатора
        if(text.equals("")) {            
            log.info("Проверка валидатора [" + message + "] для чекбокса [id=" + id + "].");
            // Переход на следующую страницу
            click(By.xpath(buttonDalee));
            sleep(1);
        }
        
        // Проверка появления сообщения валидатора
        
        if (isValidatorMessageDisplay(id, message)) {
            log.info("Сообщение валидатора отобразилось.");
        }
        else {
            log.error("Сообщение валидатора не отобразилось.");
            failure();
        }
    }    
    
    // ClickCloneButtonByLabel
    public void clickCloneButtonByLabel(String label){
        clickCloneButtonByLabel(label, 1);
    } 
    
    public void clickCloneButtonByLabel(String label, int numOfElement){
        // The label is matched inside the span of a clone-button div that is not hidden, within
        // visible panels. The parentheses number all such spans in document order.
        String cloneButton = "(//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]" 
                + "//div[contains(@class,'PGU-Panel-cloneButton') and not(contains(@style,'none'))]" 
                + "/span[contains(text(),'" + label + "')])[" + numOfElement + "]";

        log.info("Клик по кнопке клонирования панели [" + label + "](#" + numOfElement + ").");
   
        click(By.xpath(cloneButton));
    }     
        

	///////////////// [ПОЛЯ РАЗЛИЧНЫХ ТИПОВ]
	
	// Локаторы элементов
	
	///////////////// [КЛОНИРОВАНИЕ ПОЛЯ]
	public void clickCloneButtonById(String id) {
		// The field must carry the CloneButton class and must not be hidden by its style; its span
		// is what gets clicked.
		String cloneButton = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id + "'][contains(@class,'"
				+ FieldCloneButton + "') and not(contains(@style,'none'))]/span";

		log.info("Клик по кнопке клонирования панели [id=" + id + "].");

		click(By.xpath(cloneButton));
	}
	
	/**
	 * Ожидает, пока шаг с указанным номером не станет активным.
	 * @param stepNum - ожидаемый номер шага
	 * @return шаг активен?
	 */
	public boolean isStepActive(int stepNum) {
		// The boolean is the browser's result, passed through unchanged.
		return browser.waitForStepActive(stepNum);
	}
	
	/**
	 * Получает Id Заявки, который присваивается при открытии страницы
	 * @return Id Заявки
	 */
	public int getOrderId(){
		// Parses the value of the hidden input with id orderId. An empty or non-numeric value, or
		// one beyond int range, makes Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(browser.getWebDriver().findElement(By.xpath("//input[@id='orderId']")).getAttribute("value"));
	}
	
	public String getDraftSaveTime(){
		String after = "Черновик заявления сохранен ";
		int dateLength = "26.09.2012 13:35".length();
		// Cuts the timestamp out of the status text. The prefix is 28 characters long and the
		// sample date-time is 16, so the result is characters 28 to 43 of the text, in the
		// dd.MM.yyyy HH:mm form that validateDraftDate parses. A shorter text makes substring
		// throw StringIndexOutOfBoundsException.
		return browser.getWebDriver().findElement(By.xpath(iDraftSavingStatus)).getText().substring(after.length(),after.length()+dateLength);
	}
	
	/**
	 * Функция вычисляет дату, смещённую от текущей на указанное число дней. Если дата
	 * попадает на воскресенье, прибавляет два дня, если на понедельник - один день.
	 * @param daysOffset смещение от текущей даты в днях
	 * @return дата в формате dd.MM.yyyy
	 */
	public String getDateNotWeekendMVD(int daysOffset) {
		// Worked example: an offset landing on a Friday is returned as is. One landing on Sunday
		// gains two days and one landing on Monday gains one, both ending on Tuesday. A Saturday
		// result is not moved. Calendar.getInstance() and the formatter use the JVM's default time
		// zone and locale.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		calendar.add(Calendar.DAY_OF_MONTH, daysOffset);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// Sunday moves to Tuesday (+2) and Monday moves to Tuesday (+1), so the result never falls
		// on Sunday or Monday. The day is read once, so only one of the two shifts ever applies.
		if (dayOfWeek == Calendar.SUNDAY) {
			calendar.add(Calendar.DAY_OF_MONTH, 2);
		}    
		if (dayOfWeek == Calendar.MONDAY) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		} 
		return formatter.format(calendar.getTime());
	}

	/**
	 * Проверяет передаваемые на вход тексты: наименование ведомства, полное название услуги
	 * и короткое название услуги.
	 * После успешной проверки функция нажимает на кнопку закрытия оверлея с информационным блоком об услуге.
	 * @param departament
	 * @param serviceNameFull
	 * @param serviceName
	 * @return [true]: все тексты отображаются, [false]: иначе
	 */
	public boolean isSrvInfoDisplay(String departament, String serviceNameFull, String serviceName) {
		// The three texts are awaited in order, and each later check runs only after the earlier
		// one passed. Only a missing department logs an error; a missing full or short name just
		// returns false. The overlay is closed only when all three show.
		boolean result = browser.waitForElementDisplay(By.xpath("//a[@class='sub-title'][contains(text(),'"+departament+"')]"));
		
		if (result) {
			log.info("Наименование ведомства [" + departament + "] отображается.");
			result = browser.waitForElementDisplay(By.xpath("//div[@class='title'][contains(text(),'" + serviceNameFull + "')]"));
			if (result) {
				log.info("Полное наименование услуги [" + serviceNameFull + "] отображается.");
				result = browser.waitForElementDisplay(By.xpath("//h2[@class='service-name'][contains(text(),'"+serviceName+"')]"));
				if (result) {
					log.info("Краткое наименование услуги ["+ serviceName + "] отображается.");
					if (result) { click(By.xpath(bCloseSrvInfo)); }
				}
			}
		} else {
			log.error("Описание услуги не отображается.");
		}
		return result;
	}
	
	/**
	 * Проверяет пары [имя ссылки]-[текст контента]: кликает по ссылке, проверяет
	 * отображение текста и повторным кликом сворачивает информационный блок.
	 * @param arrOfLinkNamesAndDesc массив пар [имя ссылки]-[текст контента]
	 * @return [true]: успех, [false]: провал
	 */
	public boolean verifySrvInfo(String[] arrOfLinkNamesAndDesc) {
		// The array is read as pairs starting at index 0, and the bound length-2 makes an
		// odd-length array ignore its last entry. For example, five entries check pairs (0,1) and
		// (2,3) only. Once result turns false, no later link is clicked and the overlay is left
		// open.
		boolean result = true;
		int time = 1; // задержка, перерисовка портянки требует время
		
		// Последовательно проверяет все переданные пары [имя ссылки]-[текст контента]
		/// Первый раз - проверка отображения портянки при клике по ссылке.
		/// Для пар с пустым текстом проверка текста не производится.
		/// Второй раз - повторный клик сворачивает портянку.
		for (int i = 0; i <= arrOfLinkNamesAndDesc.length-2; i+=2) {
			// ссылка, открывающая инфоблок
			String linkXPath = "//td" + browser.xpathContainsTextUtil("text()",arrOfLinkNamesAndDesc[i]);
			
			// текст, появляющийся при клике по ссылке
			String descXPath = "//div[@style='display: block;'][contains(@class,'passport-desc')][contains(normalize-space(.),'"+arrOfLinkNamesAndDesc[i+1]+"')]";
			
			// Each pair is handled as: click the link, pause, check the description (skipped when
			// it is empty), then click again to collapse the block. The second click happens only
			// if the check passed. The description locator requires a style of exactly 'display:
			// block;' and compares whitespace-normalised text as a substring.
			if (result) {
				log.info("Клик по ссылке ["+arrOfLinkNamesAndDesc[i]+"].");
				browser.moveToElement(By.xpath(linkXPath));
				click(By.xpath(linkXPath));
				
				sleep(time);
				// проверяем наличие текста портянки только если он указан для текущей ссылки
				if (!"".equals(arrOfLinkNamesAndDesc[i+1])) {
					// &= keeps a false result false for all later pairs.
					result &= browser.waitForElementDisplay(By.xpath(descXPath));
					logMessage(result, 
							"Текст [.." + arrOfLinkNamesAndDesc[i+1] + "..] отображается.",
							"Текст [.." + arrOfLinkNamesAndDesc[i+1] + "..] не отображается.");
				}
				
				// повторный клик выполняем только при успешной проверке
				if (result) {
					browser.moveToElement(By.xpath(linkXPath)); // здесь также требуется время, перерисовка
					sleep(time);
					log.info("Повторный клик по ссылке ["+arrOfLinkNamesAndDesc[i]+"] для сворачивания информационного блока.");
					click(By.xpath(linkXPath));
				}
			}
		}
		// В конце нажимает на X для закрытия всплывающего окна с полным описанием
		if (result) click(By.xpath(bCloseSrvInfo));
		return result;
	}
	
	/**
	 * Проверяет, что дата и время сохранения черновика совпадают с текущими
	 * с погрешностью не более одной минуты.
	 * @param draftSavingDate дата черновика в формате dd.MM.yyyy HH:mm
	 */
	public boolean validateDraftDate(String draftSavingDate) throws ParseException {
		// The current time is formatted as day.month.year hours:minutes in 24-hour form and parsed
		// back, which drops the seconds: at 14:05:59 the reference is 14:05:00, and one minute
		// earlier is 14:04:00. A draft time of 14:05 passes silently and 14:04 passes with a
		// warning, while 14:03 or 14:06 fails. A draftSavingDate that does not start with the
		// dd.MM.yyyy HH:mm pattern makes parse throw ParseException.
		String currentDate = String.format("%1$Td.%1$Tm.%1$TY %1$tR", new Date());
		log.info("Проверка даты и времени сохранения черновика.");
		boolean result = false;
		
		// 1. Сравнение дат - равенство
		SimpleDateFormat sdf_filter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		Date curr_d = sdf_filter.parse(currentDate); // Текущая дата
		Date draft_d = sdf_filter.parse(draftSavingDate); // Дата черновика
		
		Calendar c = Calendar.getInstance();
		c.setTime(curr_d);
		c.add(Calendar.MINUTE, -1); // текущее время минус одна минута
		Date curr_d_min = sdf_filter.parse( sdf_filter.format(c.getTime()) ); // Из новой даты удаляем лишние секунды
		
		// Если дата и время черновика строго соответствуют текущему времени системы - возвращаем положительный результат
		if (draft_d.equals(curr_d)) result = true;
		// 2. Если дата черновика лежит в пределах минуты до текущего времени
		else if ( (draft_d.after(curr_d_min) || draft_d.equals(curr_d_min)) && ( draft_d.before(curr_d) || draft_d.equals(curr_d) ) ) {
			result = true;
			
			log.warn("Погрешность в одну минуту.");
		}
		logMessage(result,
				"Дата и время черновика [" + draftSavingDate + "] валидны [" + currentDate + "].",
				"Дата и время черновика [" + draftSavingDate + "] не валидны [" + currentDate + "].");
		return result;
	}
	
	///////////////// [УСТАНОВКА ЗНАЧЕНИЙ]
	/**
	 * Функция выполняет установку значений для полей, указанных при помощи импортируемых тэгов.
	 * @param setAction
	 */
	public void executeSetAction(Element setAction) {
		String fieldType = setAction.getName();
		String id = setAction.getAttributeValue("id");
		String label = setAction.getAttributeValue("label");
		String elementNum = setAction.getAttributeValue("element-num");
		// <value> is read with fail set, so every <set> child must contain one, even radio,
		// dropdown, address or clone elements that take their data from other children. The
		// remaining children are optional and come back null when absent.
		String value = getChildText(setAction, "value", true);
		String valueNum = getChildText(setAction, "valueNum", false);
		String post_index = getChildText(setAction, "post_index", false);
		String region = getChildText(setAction, "region", false);
		String district = getChildText(setAction, "district", false);
		String city = getChildText(setAction, "city", false);
		String town = getChildText(setAction, "town", false);
		String street = getChildText(setAction, "street", false);
		String house = getChildText(setAction, "house", false);
		String building1 = getChildText(setAction, "building1", false);
		String building2 = getChildText(setAction, "building2", false);
		String apartment = getChildText(setAction, "apartment", false);
		String text_value = getChildText(setAction, "text_value", false);
		String textValue = getChildText(setAction, "textValue", false);
		// One text per <text_value> child, in document order, used as the successive levels of a
		// multi-level dropdown. The single text_value read above is what the dropdown branches
		// test for presence.
		String[] multiLevelValues = JDOMXMLHelper.getChildrenText(setAction, "text_value", true);
		
		// Each branch picks its target in the same order: an id attribute wins, then element-num
		// with the label, then the label alone as the first occurrence. element-num must be an
		// integer string for Integer.parseInt.
		if (fieldType.equals(FieldTextInputBasic)) {
			if (id != null) 				typeTextFieldById(id, value);
			else if (elementNum != null) 	typeTextFieldByLabel(label, value, Integer.parseInt(elementNum));		
			else 							typeTextFieldByLabel(label, value);
		} else if (fieldType.equals(FieldTextDateInput)) {		
			if (id != null) 				typeDateFieldById(id, value);
			else if (elementNum != null) 	typeDateFieldByLabel(label, value, Integer.parseInt(elementNum));	
			else                       		typeDateFieldByLabel(label, value);
		} else if (fieldType.equals(FieldTextAreaInputBasic)) {		
			if (id != null) 				typeTextAreaById(id, value);
			else if (elementNum != null) 	typeTextAreaByLabel(label, value, Integer.parseInt(elementNum));		
			else 							typeTextAreaByLabel(label, value);
		} else if (fieldType.equals(FieldRadio)) {
			// The missing-value check runs before dispatch.
			if (textValue == null) {
				log.error("Не указан <textValue> для элемента <" +FieldRadio+ " id=\"" +id+ "\">.");
				failure();
			}
			// Within a radio group, valueNum, when present, takes precedence over the textValue
			// text.
			if (id != null){ 				
				if 	(valueNum != null) 	selectRadioButtonById(id, Integer.parseInt(valueNum));
				else 					 	selectRadioButtonById(id, textValue);
			} else if (elementNum != null) {
				if 	(valueNum != null) 	selectRadioButtonByLabel(label, Integer.parseInt(elementNum), Integer.parseInt(valueNum));
				else                        selectRadioButtonByLabel(label, textValue, Integer.parseInt(elementNum));
			} else {
				if 	(valueNum != null) 	selectRadioButtonByLabel(label, Integer.parseInt(valueNum));
				else 					 	selectRadioButtonByLabel(label, textValue);
			}
		} else if (fieldType.equals(FieldCheckBox)) {
			// By id, value is a boolean state and the box is clicked only when its state differs.
			// By label, value is ignored and the box is toggled.
			if (id != null) 			 	selectCheckBoxById(id, value);
			else if (elementNum != null) 	selectCheckBoxByLabel(label, Integer.parseInt(elementNum));
			else 							selectCheckBoxByLabel(label);
		} else if (fieldType.equals(FieldComboBox)) {
			// A dropdown needs <text_value> even when valueNum chooses by position. By id without
			// valueNum the search-capable selection is used; by label, the scrolling one.
			if (text_value == null) {
				log.error("Не указан <text_value> для элемента <" +FieldComboBox+ " id=\"" +id+ "\">.");
				failure();
			}
			if (id != null){ 		
				if (valueNum != null) 		selectComboBoxWithScrollById(id, Integer.parseInt(valueNum));
				else               			selectComboBoxWithScrollSearchById(id, text_value);
			} else if (elementNum != null) {
				if (valueNum != null) 	selectComboBoxWithScrollByLabel(label, Integer.parseInt(elementNum), Integer.parseInt(valueNum));
				else                        selectComboBoxWithScrollByLabel(label, text_value, Integer.parseInt(elementNum));
			} else {
				if (valueNum != null) 	selectComboBoxWithScrollByLabel(label, Integer.parseInt(valueNum));
				else                      	selectComboBoxWithScrollByLabel(label, text_value);
			}
		} else if (fieldType.equals(FieldUpload)) {
			if (id != null) 			 	uploadFileById(id, value);
			else if (elementNum != null) 	uploadFileByLabel(label, value, Integer.parseInt(elementNum));
			else 							uploadFileByLabel(label, value);
		} else if (fieldType.equals(FieldUploadPhoto)) {
			// Photo fields share uploadPhoto; value is the file name, prefixed with
			// uploadDirectory.
			if (id != null) 			 	uploadPhotoById(id, value);
			else if (elementNum != null) 	uploadPhotoByLabel(label, value, Integer.parseInt(elementNum));
			else 							uploadPhotoByLabel(label, value);
		} else if (fieldType.equals(FieldKladr)) {	
			// Address parts come from separate children and may be null. Both overloads reach
			// changeAddressByManually, which maps null to empty.
			if (id != null) 			 	typeAddressById(id, post_index, region, district, city, town, street, house, building1, building2, apartment);
			else if (elementNum != null) 	typeAddressByLabel(label, post_index, region, district, city, town, street, house, building1, building2, apartment, Integer.parseInt(elementNum));
			else 							typeAddressByLabel(label, post_index, region, district, city, town, street, house, building1, building2, apartment);
		} else if (fieldType.equals(FieldCloneButton)) {
			if (id != null) 			 	clickCloneButtonById(id);
			else if (elementNum != null) 	clickCloneButtonByLabel(label, Integer.parseInt(elementNum));
			else 							clickCloneButtonByLabel(label);
		} else if(fieldType.equals(FieldComboBoxMultiLevel)) {
			// Multi-level dropdowns also need <text_value>. Without valueNum, each <text_value>
			// child selects one level.
			if (text_value == null) {
				log.error("Не указан <text_value> для элемента <" +FieldComboBoxMultiLevel+ " id=\"" +id+ "\">.");
				failure();
			}
			if (id != null){ 		
				if (valueNum != null)  		selectComboBoxMultiLevelById(id, Integer.parseInt(valueNum));
				else               			selectComboBoxMultiLevelById(id, multiLevelValues);
			} else if (elementNum != null) {
				if (valueNum != null) 	selectComboBoxMultiLevelByLabel(label, Integer.parseInt(elementNum), Integer.parseInt(valueNum));
				else                        selectComboBoxMultiLevelByLabel(label, multiLevelValues, Integer.parseInt(elementNum));
			} else {
				if (valueNum != null) 	selectComboBoxMultiLevelByLabel(label, Integer.parseInt(valueNum));
				else                      	selectComboBoxMultiLevelByLabel(label, multiLevelValues);
			}					
		} else if(fieldType.equals(FieldDropdownHierarchic)) { 
			if (text_value == null) {
				log.error("Не указан <text_value> для элемента <" +FieldDropdownHierarchic+ " id=\"" +id+ "\">.");
				failure();
			}
			// Hierarchic dropdowns are selected only through an id attribute, with the single
			// text_value.
			if (id != null) {
				selectDropdownHierarchicById(id, text_value);
			}
		} else {
			// An unknown element name is only logged here, whereas executeVerifyAction and
			// executeValidateAction also call failure for one.
			log.error("Неизвестное действие <" +fieldType+ "> в <set>.");
		}
	}
	/**
	 * Passes the field locator, a log name such as [id=photo1] and the file name to uploadPhoto.
	 */
	protected void uploadPhotoById(String id, String value) {
		uploadPhoto("//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id + "'][contains(@class,'"
				+ FieldUploadPhoto + "')]", "[id=" + id + "]", value);
	}
	/**
	 * The field is the one choiseDisplayedXpath returns for the label match and numOfElement,
	 * restricted to elements with the FieldUploadPhoto class.
	 */
	protected void uploadPhotoByLabel(String label, String value, int numOfElement) {
		uploadPhoto(browser.choiseDisplayedXpath("//div[@class='PGU-FormStep' and contains(@style,'block')]//div[label[contains(.,'"
				+ label + "')] and contains(@class,'" + FieldUploadPhoto + "')]", numOfElement), "[" + label + "](#" + numOfElement + ")", value);
	}
	protected void uploadPhotoByLabel(String label, String value) {
		uploadPhotoByLabel(label, value, 1);
	}

	/**
	 * Загрузка фото в поле field (XPath поля), name - имя поля для лога. Как и для файла: ранее
	 * загруженное фото удаляется, успех - отображение ссылки [Удалить].
	 */
	private void uploadPhoto(String field, String name, String file) {
		String uploadXPath = field + "/div/input";
		String bCancel = field + "//span[@class='PGU-FieldUploadCancel']/a[contains(text(),'Удалить')]";
		// Same path rule as the file uploads: plain concatenation with uploadDirectory.
		File f = new File(uploadDirectory + file);
		if (!f.exists()) {
			log.error("Ошибка загрузки фото в поле " + name + ": путь [" + f.getPath() + "] не найден.");
			failure();
		}
		if (browser.isElementDisplay(By.xpath(bCancel))) {
			log.info("Поле для загрузки фото " + name + " - Клик по [Удалить].");
			click(By.xpath(bCancel));
		}
		log.info("Поле для загрузки фото " + name + " - Загрузка файла: " + f.getAbsolutePath() + ".");
		WebElement input = browser.getWebDriver().findElement(By.xpath(uploadXPath));
		// Unlike uploadFileByLabel, one code path serves both drivers: the LocalFileDetector is
		// attached only for a remote browser, and the absolute path is then typed either way.
		if (browser.isRemote()) ((RemoteWebElement) input).setFileDetector(new LocalFileDetector());
		input.sendKeys(f.getAbsolutePath());
		// The delete link appearing is the success signal, as for file uploads.
		if (!browser.waitForElementDisplay(By.xpath(bCancel))) {
			log.error("Фото не загружено.");
			failure();
		}
	}

	protected void selectComboBoxMultiLevelByLabel(String label,
			String[] multiLevelValues) {
		selectComboBoxMultiLevelByLabel(label, multiLevelValues, 1);
	}
	/**
	 * Position-based choice in the first matching field; every level uses the same position.
	 */
	protected void selectComboBoxMultiLevelByLabel(String label,
			int numOfValue) {
		selectComboBoxMultiLevelByLabel(label, 1, numOfValue);
	}
	protected void selectComboBoxMultiLevelByLabel(String label,
			String[] multiLevelValues, int numOfElement) {
		// The 0 passed as numOfValue is not used, because values is non-null and
		// selectComboBoxMultiLevel then matches by text.
		selectComboBoxMultiLevel(comboBoxMultiLevelByLabel(label, numOfElement), "[" + label + "](#" + numOfElement + ")", multiLevelValues, 0);
	}
	protected void selectComboBoxMultiLevelByLabel(String label,
			int numOfElement, int numOfValue) {
		// Passing null values switches selectComboBoxMultiLevel to position mode.
		selectComboBoxMultiLevel(comboBoxMultiLevelByLabel(label, numOfElement), "[" + label + "](#" + numOfElement + ")", null, numOfValue);
	}
	protected void selectComboBoxMultiLevelById(String id,
			String[] multiLevelValues) {
		selectComboBoxMultiLevel(comboBoxMultiLevelById(id), "[id=" + id + "]", multiLevelValues, 0);
	}
	protected void selectComboBoxMultiLevelById(String id, int numOfValue) {
		selectComboBoxMultiLevel(comboBoxMultiLevelById(id), "[id=" + id + "]", null, numOfValue);
	}

	/**
	 * The field div must have both this id and the FieldDropdownMultiLevel class.
	 */
	private String comboBoxMultiLevelById(String id) {
		return "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id + "'][contains(@class,'" + FieldComboBoxMultiLevel + "')]";
	}

	/**
	 * Visible-panel label match restricted to multi-level dropdowns, resolved for numOfElement by
	 * choiseDisplayedXpath.
	 */
	private String comboBoxMultiLevelByLabel(String label, int numOfElement) {
		return browser.choiseDisplayedXpath("//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]//div[label[contains(.,'"
				+ label + "')] and contains(@class,'" + FieldComboBoxMultiLevel + "')]", numOfElement);
	}

	/**
	 * Многоуровневый список сервера форм: открытый список показывает один уровень, выбор строки
	 * открывает следующий, выбор на последнем уровне закрывает список. values - значение каждого
	 * уровня; без values на каждом уровне выбирается строка с номером numOfValue.
	 */
	private void selectComboBoxMultiLevel(String field, String name, String[] values, int numOfValue) {
		String ComboBoxOptionsDisplay = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]";
		log.info("Клик по списку " + name + ".");
		// The face inside the field opens the first level, and its holder must show before any
		// option is clicked.
		click(By.xpath(field + "/div/div[contains(@class,'ComboBoxFace')]"));
		if (!browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay))) {
			log.error("Список " + name + " не отображается.");
			failure();
		}
		// With values, the loop makes one choice per array entry: for {A, B} it picks the option
		// containing A, then the one containing B, then stops. Without values, it keeps choosing
		// the numOfValue-th option while the holder stays shown, so it descends level by level
		// until a choice closes the list.
		for (int level = 0; values == null ? browser.isElementDisplay(By.xpath(ComboBoxOptionsDisplay)) : level < values.length; level++) {
			String value = values == null ? "#" + numOfValue : "[" + values[level] + "]";
			String ComboBoxValue = values == null
					? "(" + ComboBoxOptionsDisplay + "//div[@class='PGU-ComboBoxOption' or @class='PGU-ComboBoxOption selected'])[" + numOfValue + "]"
					: ComboBoxOptionsDisplay + "//div[contains(@class,'ComboBoxOption') and contains(text(),'" + values[level] + "')]";
			// Each level is awaited separately, because the next level appears only after the
			// previous click.
			if (!browser.waitForElementDisplay(By.xpath(ComboBoxValue))) {
				log.error("Значение " + value + " не отображается в списке " + name + ".");
				failure();
			}
			log.info("Выбор значения " + value + ".");
			click(By.xpath(ComboBoxValue));
		}
		// Closing of the holder is the signal that the final level was chosen; a list still open
		// calls failure().
		if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) {
			log.error("Справочник " + name + " не закрыт.");
			failure();
		}
	}

	///////////////// [ПРОВЕРКА ЗНАЧЕНИЙ]
	/**
	 * Проверяет значения для полей, указанных при помощи тэга check.
	 * Для поля с указанным id вызывает проверку, соответствующую типу поля,
	 * и при несовпадении значения вызывает failure().
	 * @param verifyAction
	 */
	public void executeVerifyAction(Element verifyAction) {
		String fieldType = verifyAction.getName();
		String id = verifyAction.getAttributeValue("id");
		String label = verifyAction.getAttributeValue("label");
		// <value> is required here for every type, as in executeSetAction. Each branch checks only
		// when the element has an id, so a label-only element passes without any check.
		String value = getChildText(verifyAction, "value", true);
		String post_index = getChildText(verifyAction, "post_index", false);
		String region = getChildText(verifyAction, "region", false);
		String district = getChildText(verifyAction, "district", false);
		String city = getChildText(verifyAction, "city", false);
		String town = getChildText(verifyAction, "town", false);
		String street = getChildText(verifyAction, "street", false);
		String house = getChildText(verifyAction, "house", false);
		String building1 = getChildText(verifyAction, "building1", false);
		String building2 = getChildText(verifyAction, "building2", false);
		String apartment = getChildText(verifyAction, "apartment", false);
		String text_value = getChildText(verifyAction, "text_value", false);
		String textValue = getChildText(verifyAction, "textValue", false);
		if (fieldType.equals(FieldTextInputBasic)) 	{
			if (id != null && !verifyTextFieldById(id, value)) 	failure();
		} else if (fieldType.equals(FieldTextDateInput)) 	{
			if (id != null && !verifyDateFieldById(id, value)) 	failure();
		} else if (fieldType.equals(FieldTextAreaInputBasic)) 	{
			if (id != null && !verifyTextAreaById(id, value)) 	failure();
		} else if (fieldType.equals(FieldRadio)) {
			if (textValue == null) {
				log.error("Не указан <textValue> для элемента <" +FieldRadio+ " id=\"" +id+ "\">.");
				failure();
			}
			// The radio branch compares textValue and the dropdown branch text_value; the other
			// branches compare value.
			if (id != null && !verifyRadioButtonById(id, textValue)) failure();
		} else if (fieldType.equals(FieldCheckBox)) 		{
			if (id != null && !verifyCheckBoxById(id, value)) 	failure();
		} else if (fieldType.equals(FieldComboBox))			{
			if (text_value == null) {
				log.error("Не указан <text_value> для элемента <" +FieldComboBox+ " id=\"" +id+ "\">.");
				failure();
			}
			if (id != null && !verifyComboBoxWithScrollById(id, text_value)) 	failure();
		} else if (fieldType.equals(FieldKladr)) 			{
			// Address elements are checked by comparing <value> with the whole one-line summary.
			// The individual address children read above play no part in the comparison.
			if (id != null && !verifyAddressById(id, value)) 	failure();
		} else failure("Неизвестное действие <" +fieldType+ "> в <check>.");
	}

	public void executeClickAction(Element clickAction) {
		String id = clickAction.getAttributeValue("id");
		String title = clickAction.getAttributeValue("title");
		String xpath = clickAction.getAttributeValue("xpath");
		
		// Target precedence is id, then xpath, then title. With none of the three, title is null,
		// and string concatenation turns it into a search for a button whose text contains 'null'.
		if (id != null) 	clickElementById(id);
		else if (xpath != null) clickElementByXpath(xpath);
		else  				clickButtonByTitle(title);
		
		// The first wait may throw, for example when an alert appears after the click. The
		// exception is logged and the wait is tried once more; an exception from that second try
		// reaches the caller.
		try{
			// после нажатия на кнопку ожидает доступности формы
			browser.waitForShadowglassClockDisabled();
		} catch(Exception e) { // обрабатывает появление алерта при нажатии на кнопку
			log.info("Отобразился алерт.");
			browser.waitForShadowglassClockDisabled();
		}
	}
//------------------------------------------------------------------
//------------------------------------------------------------------
	public void executeValidateAction(Element validateAction) {
		// The first two children of <validate> are taken by position: the field element, then the
		// element expected to be <message>. The message text itself is read by name further down.
		Element fieldElement = JDOMXMLHelper.getChild(validateAction, 0);
		Element messageElement = JDOMXMLHelper.getChild(validateAction, 1);
		if(fieldElement==null) { log.error("Не описан тип поля в <validate>."); failure(); }
		if(messageElement==null) { log.error("Не описан <message> в <validate>."); failure(); }
		// Everything describing the field, including its id and <value>, is read from the field
		// element; <value> is required, as for set and check.
		String fieldType = fieldElement.getName();
		String id = fieldElement.getAttributeValue("id");
		fieldElement.getAttributeValue("label");
		String value = getChildText(fieldElement, "value", true);

		getChildText(fieldElement, "post_index", false);
		getChildText(fieldElement, "region", false);
		getChildText(fieldElement, "district", false);
		getChildText(fieldElement, "city", false);
		getChildText(fieldElement, "town", false);
		getChildText(fieldElement, "street", false);
		getChildText(fieldElement, "house", false);
		getChildText(fieldElement, "building1", false);
		getChildText(fieldElement, "building2", false);
		getChildText(fieldElement, "apartment", false);

		String text_value = getChildText(fieldElement, "text_value", false);
		String textValue = getChildText(fieldElement, "textValue", false);
		String message = getChildText(validateAction, "message", true);

		// Every validation needs an id, since all validate methods find the field and its error
		// text by id. A missing id logs an error and calls failure().
		if(fieldType.equals(FieldTextInputBasic)){
			if (id!=null) validateTextFieldById(id,value,message); 
			else { 
				log.error("Не указан атрибут id."); 
				failure(); 
			}
		} else if(fieldType.equals(FieldTextDateInput)){
			if (id!=null) validateDateFieldById(id,value,message); 
			else { 
				log.error("Не указан атрибут id."); 
				failure(); 
			}			
		} else if(fieldType.equals(FieldTextAreaInputBasic)){
			if (id!=null) validateTextAreaById(id,value,message); 
			else { 
				log.error("Не указан атрибут id."); 
				failure(); 
			}
		} else if(fieldType.equals(FieldRadio)){
			// <textValue> is checked before id, so a missing <textValue> fails first.
			if(textValue==null) { log.error("Не указан <textValue> для элемента <"+FieldRadio+" id=\""+id+"\">."); failure(); }
			// An empty <textValue/> gives an empty string, not null, so it passes the presence
			// check and makes validateRadioById submit the step.
			if (id!=null) validateRadioById(id,textValue,message); 
			else { 
				log.error("Не указан атрибут id."); 
				failure(); 
			}
		} else if(fieldType.equals(FieldCheckBox)){
			// For a checkbox the value text only decides whether the step is submitted: empty
			// submits, anything else just checks the message.
			if (id!=null) validateCheckBoxById(id, value, message);
			else { 
				log.error("Не указан атрибут id."); 
				failure(); 
			}
		} else if(fieldType.equals(FieldComboBox)){
			if(text_value==null) { log.error("Не указан <text_value> для элемента <"+FieldComboBox+" id=\""+id+"\">."); failure(); }
			// Dropdown validation uses text_value, not value, as the text to choose.
			if (id!=null) validateComboBoxWithScrollById(id, text_value, message); 
			else { 
				log.error("Не указан атрибут id."); 
				failure(); 
			}
		} else if (fieldType.equals(FieldUpload)) {
			// value is the file name; an empty one means validate without a file.
			if (id!=null) validateUploadFileById(id,value,message); 
			else { 
				log.error("Не указан атрибут id."); 
				failure(); 
			}
		} else if (fieldType.equals(FieldKladr)) {
			// value must be empty or a ten-part ';'-separated address, as typeAddressById(id,
			// address) expects.
			if (id!=null) validateAddressById(id,value,message); 
			else { 
				log.error("Не указан атрибут id.");
				failure(); 
			}			
 
		} else {
			log.error("Неизвестное действие <"+fieldType+"> в <validate>.");
			failure();
		}
	}
//------------------------------------------------------------------
	protected String getChildText(Element parent, String childName, boolean fail) {
		Namespace.getNamespace("http://service.example/autotest/");
		Element childElement = parent.getChild(childName,null);
		String result = null;	
		if(childElement!=null)
			result = childElement.getText();
		else if(fail) {
			log.error("<"+childName+"> не определен внутри <"+parent.getName()+">.");
			failure();
		}
		return result;
	}
//------------------------------------------------------------------
	public void clickButtonByTitle(String title) {
		// Matches a link whose PGU-ButtonText span contains title as a substring, searched on the
		// whole page. The pause after the click lets the page react before the next step.
		String buttonXPATH = "//a[span[@class='PGU-ButtonText'][contains(text(),'" + title + "')]]";
 		log.info("Клик по ["+title+"].");
		click(By.xpath(buttonXPATH));
		sleep(1);
	}
//------------------------------------------------------------------
	public void clickElementById(String id) {
 		// By.id finds the element directly by its id, not limited to the active form step.
 		log.info("Клик по [id="+id+"].");
		click(By.id(id));
		sleep(1);
	}
//------------------------------------------------------------------
	public void clickElementByXpath(String xpath) {
 		// The XPath is used exactly as given in the script.
 		log.info("Клик по [xpath="+xpath+"].");
		click(By.xpath(xpath));
		sleep(1);
	}
//------------------------------------------------------------------
	public boolean executeCancelOrder(Element clickAction) {
		// Cancels the application, then polls its status. The cancel link gets only a short wait.
		// When the confirmation dialog does not show after the first click, the link is clicked
		// once more.
		String status = clickAction.getAttributeValue("status");
		String bCancel = "//a[contains(.,'Отменить заявление')]";
		if (browser.waitForElementDisplay(By.xpath(bCancel), 1L)) {
 			log.info("Клик по кнопке [Отменить заявление].");
			click(By.xpath(bCancel));
			if (!browser.waitForElementDisplay(By.xpath("//div[contains(@class,'ui-dialog')][contains(.,'Вы уверены, что хотите отменить заявление')]"),1L)) {
 				log.info("Повторный клик по кнопке [Отменить заявление].");
				click(By.xpath(bCancel));
			}
		} else { log.error("Кнопка [Отменить заявление] не отображается."); failure(); }	
		
		// The confirmation is answered 'Да' (yes), and the follow-up notice 'OK', only when
		// isDialogDisplay finds each dialog.
		if (isDialogDisplay("Отмена заявления","Вы уверены, что хотите отменить заявление?"))
		{
			clickDialogButton("Да");
			if (isDialogDisplay("Отмена заявки","В ведомство отправлен запрос на удаление")) clickDialogButton("OK");
		}

		// Without a status attribute, the expected status is 'Отменено' (cancelled).
		if(status==null) status="Отменено";

		int seconds = browser.getImplicitlyWait().intValue();
		boolean result = true;
		log.info("Ожидаем смены статуса на ["+status+"]");
		int waitTime = 10;
		// The number of polls is the browser's implicit wait value divided by waitTime 10, rounded
		// down: 60 gives six sleep-and-refresh rounds. A value below 10 gives zero, and the
		// pre-decrement still allows exactly one refresh before the timeout.
		int counter = seconds/waitTime;		
		// The status is read again after every refresh from the dd next to the 'Статус' term, and
		// it must equal status exactly. A status that is already correct returns true without
		// waiting.
		while(!browser.getWebDriver().findElement(By.xpath("//dl[dt[text()='Статус']]/dd")).getText().equals(status)) {
			sleep(waitTime);			
			refreshPage();
			if(--counter<=0) { log.info("Таймаут"); result = false; break; }
		}
		return result;
	}
//------------------------------------------------------------------
	public void selectDropdownHierarchicById(String id, String value) {
		String ComboBoxOptionsDisplay = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]";
		String ComboBoxSecondValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])[2]";
		String ComboBoxLoadingMoreValues = "//div[div[@class='pgu-combobox-holder' and contains(@style,'block')]][contains(@class,'PGU-Loading')]";
		String ComboBoxValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]"	+"//div[contains(@class,'ComboBoxOption') and contains(text(),'"+value+"')]";
		// The whole element with this id is clicked to open the list, found with the XPath id()
		// function, instead of its ComboBoxFace child as in the other dropdown methods.
		String ComboBoxXpath = "id('"+id+"')";
		String ComboBoxLoading = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='pgu-combobox-option-loading']";
		String ComboBoxValueSection = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')]";
		String ComboBoxValueIndex = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])";
		String ComboBoxNotSelectedValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'Не выбрано')]";
		// The literal '/' followed by '/div' joins into '//div', so the search field may sit at
		// any depth in the active step.
		String ComboBoxSearchField = "//div[@class='PGU-FormStep' and contains(@style,'block')]/"
								   + "/div[@id='"+id+"']//div[contains(@class,'search') and contains(@class,'opened')]"
								   + "//input[@class='pgu-combobox-search-input']";
		String ComboBoxSearchSubmit = "//div[@class='PGU-FormStep' and contains(@style,'block')]/"
				   					+ "/div[@id='"+id+"']//div[contains(@class,'search') and contains(@class,'opened')]"
				   					+ "//input[@class='pgu-combobox-search-submit']";
		String ComboBoxSearchProgress = "//div[@class='PGU-FormStep' and contains(@style,'block')]/"
				   					  + "/div[@id='"+id+"']//div[contains(@class,'search opened PGU-Loading')]";
		String ValueNotFoundBySearch = "//div[contains(text(),'Запрос не дал результатов')]";		
		// An empty value selects the second option of the list, as in
		// selectComboBoxWithScrollSearchById. The rest of the method follows that method's order:
		// pick if shown, else search, else scroll.
		if(value.equals("")) ComboBoxValue = ComboBoxSecondValue;
		boolean isElementFound = false;
		boolean condition = true;

		log.info("Клик по списку [id="+id+"].");
		click(By.xpath(ComboBoxXpath));

		if (browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay))) {
			if (browser.waitForElementDisplay(By.xpath(ComboBoxSecondValue))) {
				if (browser.isElementDisplay(By.xpath(ComboBoxValue))) { //Прокрутка не потребуется.
					condition = false;
					isElementFound = true;
    				log.info("Выбор значения ["+value+"].");
					click(By.xpath(ComboBoxValue));
					if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) { log.error("Справочник [id="+id+"] не закрыт."); failure(); };
				} else {
					if (browser.waitForElementDisplay(By.xpath(ComboBoxSearchField), 1L)) { //поиск
						log.info("Ввод в поле поиска текста ["+value+"].");
						type(By.xpath(ComboBoxSearchField), value);
						log.info("Клик по кнопке [Поиск].");
						click(By.xpath(ComboBoxSearchSubmit));
						sleep(1);
						if (browser.waitForElementNotDisplay(By.xpath(ComboBoxSearchProgress))) {
							if (browser.isElementDisplay(By.xpath(ValueNotFoundBySearch))) {
								log.error("Отображается сообщение: Запрос не дал результатов.");
								failure();
							}
						} else { log.error("Поиск не завершен. Загрузка не завершена."); failure();	}
						//можно сразу искать в окне найденное значение
						if (browser.waitForElementDisplay(By.xpath(ComboBoxValue))) {
							isElementFound = true;
		    				log.info("Выбор значения ["+value+"].");
							click(By.xpath(ComboBoxValue));
							if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) { log.error("Справочник [id="+id+"] не закрыт."); failure(); }
						}
					} else { // скроллинг
						int lastElementBefore = 0;
						int lastElementAfter = 0;
						String moveToElement = "";						
						while (condition) {
							if (browser.isElementDisplay(By.xpath(ComboBoxValue))	) { //в процессе скроллинга появилось значение
								condition = false;
								isElementFound = true;
	    						log.info("Выбор значения ["+value+"].");
								click(By.xpath(ComboBoxValue));
								if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) { log.error("Справочник [id="+id+"] не закрыт."); failure(); }
							} else { //в список подгребаем новые значения
								// Scroll pass: the same before/after count comparison, with
								// sleep(1) and sleep(3) around the wait for the loading marker.
								lastElementBefore = browser.getWebDriver().findElements(By.xpath(ComboBoxValueSection)).size();
								moveToElement = ComboBoxValueIndex + "["+lastElementBefore+"]"; 
								browser.ScrollPageToElement(By.xpath(moveToElement)); //Scroll на последний элемент в списке			
								sleep(1);
								browser.waitForElementNotPresent(By.xpath(ComboBoxLoadingMoreValues));
								sleep(3);
								lastElementAfter = browser.getWebDriver().findElements(By.xpath(ComboBoxValueSection)).size();
								if (lastElementAfter != lastElementBefore) {
									log.info("В списке отобразились новые элементы.");
								} else { // закончим цикл, если не изменилось количство элементов
									condition = false;
									isElementFound = false;									
								} 
							}  
						}
					}
				}
			} else { log.error("Список не загрузился."); failure(); }
			// Any path that did not click an option, including a search whose result never showed,
			// ends here with failure().
			if (!isElementFound) { log.error("Значение ["+value+"] не отображается в списке [id="+id+"]."); failure(); }
		} else { log.error("Список [id="+id+"] не отображается."); failure(); }	
	}
//------------------------------------------------------------------
}
