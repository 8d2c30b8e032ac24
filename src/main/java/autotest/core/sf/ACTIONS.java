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

public class ACTIONS extends BasicPage {
	/**
	 * Prepended to file names verbatim, so a non-empty directory must end with a separator.
	 */
	protected String uploadDirectory = "";

	public ACTIONS(Browser b){
		super(b);
	}

	public ACTIONS(Browser b, String uploadDir){
		super(b);
		uploadDirectory = uploadDir;
	}

	
	/**
	 * These strings are CSS class fragments for the form's field types.
	 */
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

	private String agree = "//li[contains(.,'Согласен')]";
	private String amenability = "//li[contains(.,'Об ответственности')]";
	private String bSaveTemp = "//a[contains(.,'Сохранить черновик') or contains(.,'СОХРАНИТЬ ЧЕРНОВИК')]";
	private String bFind = "//a[contains(.,'Найти') or contains(.,'НАЙТИ')]"; 
	private String bSrvInfo = "//a[contains(.,'Описание услуги')]"; 
	/**
	 * Uses the id() XPath function, not a path expression.
	 */
	private String bCloseSrvInfo = "id('closePopupButton')";
	private String iDraftSavingStatus = "//div[@class='pgu-draft-message']";

	public void clickGetServiceInfo(){
		log.info("Клик по кнопке [Описание услуги].");
		click(By.xpath(bSrvInfo));
	}
	
	public void checkAgree(){
    	// The checkbox input's value attribute serves as its state: "off" means unchecked, and
    	// clicking the enclosing li toggles it. Any value other than "off" is treated as already
    	// checked.
    	if (browser.getWebDriver().findElement(By.xpath("//li[contains(.,'Согласен')]//input[@type='checkbox']")).getAttribute("value").equals("off")){
    		log.info("Выбрать флажок [Согласен].");
    		click(By.xpath(agree));
    	}else{
			log.info("Флажок [Согласен] уже выбран.");
    	}
	}

	public void checkAgree(String label){
    	// The label is inserted into the XPath unescaped, so a label containing an apostrophe
    	// breaks the expression.
    	if (browser.getWebDriver().findElement(By.xpath("//li[contains(.,'" + label + "')]//input[@type='checkbox']")).getAttribute("value").equals("off")){
    		log.info("Выбрать флажок [" + label + "].");
    		click(By.xpath("//li[contains(.,'" + label + "')]"));
    	}else{
			log.info("Флажок [" + label + "] уже выбран.");
    	}
	}

	public void checkAmenability(){
    	if (browser.getWebDriver().findElement(By.xpath("//li[contains(.,'Об ответственности')]//input[@type='checkbox']")).getAttribute("value").equals("off")){
    		log.info("Выбрать флажок [Об ответственности...].");
    		click(By.xpath(amenability));
    	}else{
			log.info("Флажок [Об ответственности...] уже выбран.");
    	}
	}

	public void edsWish(boolean checkboxFlag){
		if (!checkboxFlag){
	    	// Whatever the desired state, one click on the li toggles it, so the current value
	    	// decides whether to click.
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
	
	public void uploadFileByLabel(String label, String file){
		uploadFileByLabel(label, file, 1);
	}
	
	/**
	 * The number is 1-based, following XPath position semantics; the one-argument form passes 1.
	 */
	public void uploadFileByLabel(String label, String file, int numOfElement){
		String uploadXPath = "(//div[@class='PGU-FormStep' and contains(@style,'block')]//div[label[contains(.,'"
				+label+"')] and contains(@class,'FieldUpload')]/div/input)["+numOfElement+"]";
		
    String bCancel = "(//div[@class='PGU-FormStep' and contains(@style,'block')]//"
    						+"div[label[contains(.,'"+label+"')] and contains(@class,'FieldUpload')]["+numOfElement+"]"
    							+"//span[@class='PGU-FieldUploadCancel']/a[contains(text(),'Удалить')])";
    String textField = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[label[contains(.,'"+label+"')] and contains(@class,'FieldUpload')]";

    // The positional XPaths built just above are discarded here and rebuilt from the visible
    // field. The index then picks among displayed matches, not among all matches in the DOM.
    String visibleField = browser.choiseDisplayedXpath(textField, numOfElement);
    uploadXPath = visibleField + "/div/input";
    bCancel = visibleField + "//span[@class='PGU-FieldUploadCancel']/a[contains(text(),'Удалить')]";
    
    String path = uploadDirectory+file;
    File f = new File(path);
    if (f.exists()){
    	// A field that already holds a file is cleared first through its delete link, so a rerun
    	// replaces the file instead of failing on an occupied field.
    	if (browser.isElementDisplay(By.xpath(bCancel))){
    		log.info("Поле для загрузки файла ["+label+"](#"+numOfElement+") - Клик по [Удалить].");
    		click(By.xpath(bCancel));
    	}
    	// Only the absolute path is sent, because the browser resolves the path itself and a
    	// relative path would depend on its working directory.
    	path = f.getAbsolutePath();
    	log.info("Поле для загрузки файла ["+label+"](#"+numOfElement+") - Загрузка файла: " + path +".");
    	// On a remote grid the path names a file on the test machine, so the LocalFileDetector
    	// makes the driver send the file contents to the remote node. A local driver can take the
    	// path as typed text.
    	if (browser.isRemote()){
    		WebElement element = browser.getWebDriver().findElement(By.xpath(uploadXPath));   		
    		LocalFileDetector detector = new LocalFileDetector();
    		((RemoteWebElement)element).setFileDetector(detector);
    		element.sendKeys(path);
    	}else{
    		sendKeys(By.xpath(uploadXPath), path);
    	}
    }else{
    	log.error("Ошибка загрузки файла в поле ["+label+"](#"+numOfElement+"): путь ["+path+"] не найден.");
    }
    // Success is judged by the delete link appearing, so it runs even when the local file was
    // missing (which only logs an error above) and reports a second failure for the same call.
    if (!browser.waitForElementDisplay(By.xpath(bCancel))){
    	log.error("Файл не загружен.");
    	failure();
    }
	}

	public void uploadFileById(String id, String file){
		String uploadXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='"+id+"']/div/input";
    String bCancel = "//div[@class='PGU-FormStep' and contains(@style,'block')]//"
    						+"div[@id='"+id+"'][contains(@class,'FieldUpload-withvalue')]"
    							+"//span[@class='PGU-FieldUploadCancel']/a[contains(text(),'Удалить')]";    
    String path = uploadDirectory+file;
    File f = new File(path);
    // Unlike the label variant, a missing local file fails the test at once.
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

	public void validateUploadFileById(String id, String file, String message){
    String bCancel = "//div[@class='PGU-FormStep' and contains(@style,'block')]//"
    						+"div[@id='"+id+"'][contains(@class,'FieldUpload-withvalue')]"
    							+"//span[@class='PGU-FieldUploadCancel']/a[contains(text(),'Удалить')]";    
    String buttonDalee   = "//a[span[@class='PGU-ButtonText'][contains(text(),'Далее')]]";
		// Any previously uploaded file is removed first, so the validator sees either an empty
		// field or only the new file.
		if (browser.isElementDisplay(By.xpath(bCancel))) {
  		click(By.xpath(bCancel));
  	}
		// An empty file name means pressing Next with no upload, which checks the required-field
		// validator. A non-empty name uploads the file, and that upload can fail the test on its
		// own.
		if (file.equals("")){
      log.info("Проверка валидатора ["+message+"] для поля загрузки файла [id="+id+"].");
      click(By.xpath(buttonDalee));
      sleep(1);
    }else{
      log.info("Проверка валидатора ["+message+"] для поля загрузки файла [id="+id+"] при загрузке файла ["+file+"].");
      uploadFileById(id, file);
    }
    if (isValidatorMessageDisplay(id, message)){
  		log.info("Сообщение валидатора отобразилось.");
  	}else{
  		log.error("Сообщение валидатора не отобразилось.");
  		failure();
  	}
	}
	
	public void typeTextFieldByLabel(String label, String text){
		typeTextFieldByLabel(label, text, 1);
	}
	
	public void typeTextFieldByLabel(String label, String text, int numOfElement){
		String textFieldXPath = "(//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]//div[label[contains(.,'"+label+"')]]/div/input[contains(@class,'FieldTextInput')])["+numOfElement+"]";

		String textField = "//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]//div[label[contains(.,'"+label+"')]]/div/input[contains(@class,'FieldTextInput')]";
		textFieldXPath = browser.choiseDisplayedXpath(textField, numOfElement);
		log.info("Текстовое поле ["+label+"](#"+numOfElement+") ввод значения: " + text +".");
		// The element is looked up again for each action rather than reused, so a field
		// re-rendered after clear is still found.
		browser.getWebDriver().findElement(By.xpath(textFieldXPath)).clear();
		browser.getWebDriver().findElement(By.xpath(textFieldXPath)).sendKeys(new CharSequence[]{ text });
	}
	
	public void typeTextFieldById(String id, String text){
		String textFieldXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='"+id+"']/div/input";
		log.info("Текстовое поле [id="+id+"] ввод значения: " + text +".");
		browser.getWebDriver().findElement(By.xpath(textFieldXPath)).clear();
		browser.getWebDriver().findElement(By.xpath(textFieldXPath)).sendKeys(new CharSequence[]{ text });
		// The dots are unescaped, so any separator matches: "01.02.2020" and "01/02/2020" both
		// match the pattern. Escape is sent only for date-like text, and the one-second pause lets
		// the picker close before the next step.
		Pattern p = Pattern.compile("[\\d]{2}.[\\d]{2}.[\\d]{4}");
    Matcher m = p.matcher(text);
    if (m.matches()){
    	browser.getWebDriver().findElement(By.xpath(textFieldXPath)).sendKeys(new CharSequence[]{ Keys.ESCAPE });
    	sleep(1);
    }
	}
	
	public boolean verifyTextFieldByLabel(String label, String text){
		log.info("Проверка значения в поле ["+label+"].");
		// This searches table rows, not form steps, so it reads a summary or view layout rather
		// than the editable step that the typing methods fill.
		String textFromInput = 
				browser.getAttributeValue("//tr[contains(@class,'fieldrow')][td[contains(.,'"+label+"')]]//input", "value");
		// Throws if the attribute lookup returns null; an exact match is required, with case and
		// whitespace significant.
		boolean result =
				textFromInput.equals(text);

		logMessage(result,
				"Значение в поле ["+label+"] "+"отображается и совпадает с ожидаемым ["+text+"].", 
				"Значение ["+textFromInput+"] в поле ["+label+"] не отображается или не совпадает с ожидаемым ["+text+"].");
		return result;
	}
	

}
