package autotest.core.sf;
import autotest.core.util.JDOMXMLHelper;

import org.jdom2.Element;
import org.jdom2.Namespace;
import org.openqa.selenium.By;

public class ACTIONS extends BasicPage {
//------------------------------------------------------------------
	String FieldTextInputBasic = "FieldText";
	String FieldTextDateInput = "FieldTextDate";
	String FieldTextAreaInputBasic = "FieldTextArea";
	String FieldRadio = "FieldRadio";
	String FieldCheckBox = "FieldCheckbox";
	String FieldComboBox = "FieldDropdown";
	String FieldUpload = "FieldUpload";
	String FieldKladr = "Kladr";
//------------------------------------------------------------------
	public void executeValidateAction(Element validateAction) {
		Element fieldElement = JDOMXMLHelper.getChild(validateAction, 0);
		Element messageElement = JDOMXMLHelper.getChild(validateAction, 1);
		if(fieldElement==null) { log.error("Не описан тип поля в <validate>."); failure(); }
		if(messageElement==null) { log.error("Не описан <message> в <validate>."); failure(); }
		// If failure() returns instead of throwing, a missing field element makes this line throw
		// NullPointerException.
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

		// Drop-down fields read <text_value> and radio fields read <textValue>; both spellings are
		// read here so each branch finds its own.
		String text_value = getChildText(fieldElement, "text_value", false);
		String textValue = getChildText(fieldElement, "textValue", false);
		String message = getChildText(validateAction, "message", true);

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
			// The radio and drop-down text is checked before id, so with both missing two errors
			// are logged.
			if(textValue==null) { log.error("Не указан <textValue> для элемента <"+FieldRadio+" id=\""+id+"\">."); failure(); }
			if (id!=null) validateRadioById(id,textValue,message); 
			else { 
				log.error("Не указан атрибут id."); 
				failure(); 
			}
		} else if(fieldType.equals(FieldCheckBox)){
			if (id!=null) validateCheckBoxById(id, value, message);
			else { 
				log.error("Не указан атрибут id."); 
				failure(); 
			}
		} else if(fieldType.equals(FieldComboBox)){
			if(text_value==null) { log.error("Не указан <text_value> для элемента <"+FieldComboBox+" id=\""+id+"\">."); failure(); }
			if (id!=null) validateComboBoxWithScrollById(id, text_value, message); 
			else { 
				log.error("Не указан атрибут id."); 
				failure(); 
			}
		} else if (fieldType.equals(FieldUpload)) {
			if (id!=null) validateUploadFileById(id,value,message); 
			else { 
				log.error("Не указан атрибут id."); 
				failure(); 
			}
		} else if (fieldType.equals(FieldKladr)) {
			if (id!=null) validateAddressById(id,value,message); 
			else { 
				log.error("Не указан атрибут id.");
				failure(); 
			}			
 
		} else {
			// An unknown field type is only logged and does not call failure(), so the test goes
			// on.
			log.error("Неизвестное действие <"+fieldType+"> в <validate>.");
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
		// The title is placed inside a quoted XPath literal, so a title that contains an
		// apostrophe produces invalid XPath. contains() also matches buttons whose text only
		// includes the title.
		String buttonXPATH = new StringBuffer("//a[span[@class='PGU-ButtonText'][contains(text(),'").append(title).append("')]]").toString();
 		log.info("Клик по ["+title+"].");
		click(By.xpath(buttonXPATH));
		// Each click is followed by a one-second pause before the next step.
		sleep(1);
	}
//------------------------------------------------------------------
	public void clickElementById(String id) {
 		log.info("Клик по [id="+id+"].");
		click(By.id(id));
		sleep(1);
	}
//------------------------------------------------------------------
	public void clickElementByXpath(String xpath) {
 		log.info("Клик по [xpath="+xpath+"].");
		click(By.xpath(xpath));
		sleep(1);
	}
//------------------------------------------------------------------
	public boolean executeCancelOrder(Element clickAction) {
		String status = clickAction.getAttributeValue("status");
		String bCancel = "//a[contains(.,'Отменить заявление')]";
		if (browser.waitForElementDisplay(By.xpath(bCancel), 1L)) {
 			log.info("Клик по кнопке [Отменить заявление].");
			click(By.xpath(bCancel));
			// If the confirmation dialog does not appear within a second, the button is clicked
			// once more.
			if (!browser.waitForElementDisplay(By.xpath("//div[contains(@class,'ui-dialog')][contains(.,'Вы уверены, что хотите отменить заявление')]"),1L)) {
 				log.info("Повторный клик по кнопке [Отменить заявление].");
				click(By.xpath(bCancel));
			}
		} else { log.error("Кнопка [Отменить заявление] не отображается."); failure(); }	
		
		if (isDialogDisplay("Отмена заявления","Вы уверены, что хотите отменить заявление?"))
		{
			clickDialogButton("Да");
			if (isDialogDisplay("Отмена заявки","В ведомство отправлен запрос на удаление")) clickDialogButton("OK");
		}

		// Without a status attribute the expected final status defaults to "Отменено".
		if(status==null) status="Отменено";

		// Polling budget comes from the browser's implicit wait: with a 60 s implicit wait and 10
		// s per round, the status is re-read at most 6 times; an implicit wait under 10 s gives
		// counter 0, so one refresh is made before giving up.
		int seconds = browser.getImplicitlyWait().intValue();
		boolean result = true;
		log.info("Ожидаем смены статуса на ["+status+"]");
		int waitTime = 10;
		int counter = seconds/waitTime;		
		// The status cell must exist on every refreshed page, since findElement throws rather than
		// returning null when it is absent.
		while(!browser.getWebDriver().findElement(By.xpath("//dl[dt[text()='Статус']]/dd")).getText().equals(status)) {
			sleep(waitTime);			
			refreshPage();
			// Pre-decrement means the check happens after sleeping and refreshing, so a timeout
			// still costs one full round; false is returned instead of calling failure().
			if(--counter<=0) { log.info("Таймаут"); result = false; break; }
		}
		return result;
	}
//------------------------------------------------------------------
	public void selectDropdownHierarchicById(String id, String value) {
		String ComboBoxOptionsDisplay = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]";
		String ComboBoxSecondValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])[2]";
		String ComboBoxLoadingMoreValues = "//div[div[@class='pgu-combobox-holder' and contains(@style,'block')]][contains(@class,'PGU-Loading')]";
		// The value is placed inside a quoted XPath literal, and contains() also matches options
		// whose text only includes it.
		String ComboBoxValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]"	+"//div[contains(@class,'ComboBoxOption') and contains(text(),'"+value+"')]";
		String ComboBoxXpath = "id('"+id+"')";
		String ComboBoxLoading = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='pgu-combobox-option-loading']";
		String ComboBoxValueSection = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')]";
		String ComboBoxValueIndex = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])";
		String ComboBoxNotSelectedValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'Не выбрано')]";
		String ComboBoxSearchField = "//div[@class='PGU-FormStep' and contains(@style,'block')]/"
								   + "/div[@id='"+id+"']//div[contains(@class,'search') and contains(@class,'opened')]"
								   + "//input[@class='pgu-combobox-search-input']";
		String ComboBoxSearchSubmit = "//div[@class='PGU-FormStep' and contains(@style,'block')]/"
				   					+ "/div[@id='"+id+"']//div[contains(@class,'search') and contains(@class,'opened')]"
				   					+ "//input[@class='pgu-combobox-search-submit']";
		String ComboBoxSearchProgress = "//div[@class='PGU-FormStep' and contains(@style,'block')]/"
				   					  + "/div[@id='"+id+"']//div[contains(@class,'search opened PGU-Loading')]";
		String ValueNotFoundBySearch = "//div[contains(text(),'Запрос не дал результатов')]";		
		// An empty value selects the second option in the open list.
		if(value.equals("")) ComboBoxValue = ComboBoxSecondValue;
		boolean isElementFound = false;
		boolean condition = true;

		log.info("Клик по списку [id="+id+"].");
		click(By.xpath(ComboBoxXpath));

		if (browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay))) {
			// Waiting for a second option is used as the sign that the list has finished loading.
			if (browser.waitForElementDisplay(By.xpath(ComboBoxSecondValue))) {
				if (browser.isElementDisplay(By.xpath(ComboBoxValue))) { //Прокрутка не потребуется.
					condition = false;
					isElementFound = true;
    				log.info("Выбор значения ["+value+"].");
					click(By.xpath(ComboBoxValue));
					if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) { log.error("Справочник [id="+id+"] не закрыт."); failure(); };
				} else {
					// A search box, when present, is preferred over scrolling; scrolling is only
					// used for lists without one.
					if (browser.waitForElementDisplay(By.xpath(ComboBoxSearchField), 1L)) { //поиск
						log.info("Ввод в поле поиска текста ["+value+"].");
						type(By.xpath(ComboBoxSearchField), value);
						log.info("Клик по кнопке [Поиск].");
						click(By.xpath(ComboBoxSearchSubmit));
						sleep(1);
						if (browser.waitForElementNotDisplay(By.xpath(ComboBoxSearchProgress))) {
							// A "no results" message fails the step before any attempt to pick the
							// value.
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
						// Scrolling loop: each round scrolls to the current last option so that
						// more options are fetched, and stops once the count stays the same.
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
								lastElementBefore = browser.getWebDriver().findElements(By.xpath(ComboBoxValueSection)).size();
								// XPath positions are 1-based, so with 25 options loaded the
								// expression ends in [25], the last one.
								moveToElement = ComboBoxValueIndex + "["+lastElementBefore+"]"; 
								browser.ScrollPageToElement(By.xpath(moveToElement)); //Scroll на последний элемент в списке			
								sleep(1);
								// The fixed pauses around the loading indicator give newly fetched
								// options time to appear before they are counted again.
								browser.waitForElementNotPresent(By.xpath(ComboBoxLoadingMoreValues));
								sleep(3);
								lastElementAfter = browser.getWebDriver().findElements(By.xpath(ComboBoxValueSection)).size();
								if (lastElementAfter != lastElementBefore) {
									log.info("В списке отобразились новые элементы.");
								} else { // закончим цикл, если не изменилось количство элементов
									condition = false;
									// An unchanged option count is taken as the end of the list,
									// which leads to the failure below.
									isElementFound = false;									
								} 
							}  
						}
					}
				}
			} else { log.error("Список не загрузился."); failure(); }
			// This one check covers the search branch and the scrolling branch.
			if (!isElementFound) { log.error("Значение ["+value+"] не отображается в списке [id="+id+"]."); failure(); }
		} else { log.error("Список [id="+id+"] не отображается."); failure(); }	
	}
//------------------------------------------------------------------
}
