package autotest.core.sf;
import autotest.core.util.JDOMXMLHelper;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jdom2.Element;
import org.openqa.selenium.By;

public class ACTIONS extends BasicPage {

	///////////////// [ПОЛЯ РАЗЛИЧНЫХ ТИПОВ]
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
	
	// Локаторы элементов
	private String bCloseSrvInfo = "id('closePopupButton')";
	private String iDraftSavingStatus = "//div[@class='pgu-draft-message']";
	
	///////////////// [КЛОНИРОВАНИЕ ПОЛЯ]
	public void clickCloneButtonById(String id) {
		// Заглушка: клонирование поля по id пока не реализовано.
	}
	
	/**
	 * Ожидает, пока шаг с указанным номером не станет активным.
	 * @param stepNum - ожидаемый номер шага
	 * @return шаг активен?
	 */
	public boolean isStepActive(int stepNum) {
		return browser.waitForStepActive(stepNum);
	}
	
	/**
	 * Получает Id Заявки, который присваивается при открытии страницы
	 * @return Id Заявки
	 */
	public int getOrderId(){
		// Throws NumberFormatException if the hidden orderId field is empty or not an integer.
		return Integer.parseInt(browser.getWebDriver().findElement(By.xpath("//input[@id='orderId']")).getAttribute("value"));
	}
	
	public String getDraftSaveTime(){
		String after = "Черновик заявления сохранен ";
		int dateLength = "26.09.2012 13:35".length();
		// Takes the fixed-width timestamp that follows the prefix text: the prefix length is the
		// start offset and the length of a sample "dd.MM.yyyy HH:mm" value (16 characters) is the
		// span. If the message is shorter than prefix plus 16, substring throws
		// StringIndexOutOfBoundsException.
		String str = browser.getWebDriver().findElement(By.xpath(iDraftSavingStatus)).getText().substring(after.length(),after.length()+dateLength);
		return str;
	}
	
	/**
	 * Функция вычисляет дату, смещённую от текущей на указанное число дней. Если дата
	 * попадает на воскресенье, прибавляет два дня, если на понедельник - один день.
	 * @param daysOffset смещение от текущей даты в днях
	 * @return дата в формате dd.MM.yyyy
	 */
	public String getDateNotWeekendMVD(int daysOffset) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		// The offset is applied before the weekday check, so the check looks at the shifted date.
		// With offset 3 from a Thursday, the target is Sunday and the result is the following
		// Tuesday.
		calendar.add(Calendar.DAY_OF_MONTH, daysOffset);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// Calendar.DAY_OF_WEEK is 1 for Sunday and 2 for Monday. Sunday moves to Tuesday (+2) and
		// Monday moves to Tuesday (+1), so the result never falls on Sunday or Monday. The day is
		// read once, so only one of the two shifts ever applies.
		if (dayOfWeek == 1) {
			calendar.add(Calendar.DAY_OF_MONTH, 2);
		}    
		if (dayOfWeek == 2) {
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
		// The text values are put into the XPath unescaped, so a value with an apostrophe breaks
		// the expression.
		boolean result = browser.waitForElementDisplay(By.xpath("//a[@class='sub-title'][contains(text(),'"+departament+"')]"));
		
		// Each check runs only if the one before passed, so the first missing text ends the chain.
		// The error log is written only when the department name is missing.
		if (result) {
			log.info("Наименование ведомства [" + departament + "] отображается.");
			result = browser.waitForElementDisplay(By.xpath("//div[@class='title'][contains(text(),'" + serviceNameFull + "')]"));
			if (result) {
				log.info("Полное наименование услуги [" + serviceNameFull + "] отображается.");
				result = browser.waitForElementDisplay(By.xpath("//h2[@class='service-name'][contains(text(),'"+serviceName+"')]"));
				if (result) {
					log.info("Краткое наименование услуги ["+ serviceName + "] отображается.");
					// The popup is closed only when all three texts were found; on failure it
					// stays open.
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
		boolean result = true;
		int time = 1; // задержка, перерисовка портянки требует время
		
		// Последовательно проверяет все переданные пары [имя ссылки]-[текст контента]
		/// Первый раз - проверка отображения портянки при клике по ссылке.
		/// Для пар с пустым текстом проверка текста не производится.
		/// Второй раз - повторный клик сворачивает портянку.
		for (int i = 0; i <= arrOfLinkNamesAndDesc.length-2; i+=2) {
			// ссылка, открывающая инфоблок
			String str1 = "//td" + browser.xpathContainsTextUtil("text()",arrOfLinkNamesAndDesc[i]);
			
			// текст, появляющийся при клике по ссылке
			String str2 = "//div[@style='display: block;'][contains(@class,'passport-desc')][contains(normalize-space(.),'"+arrOfLinkNamesAndDesc[i+1]+"')]";
			
			// After the first failed pair the remaining pairs are skipped but the loop still runs
			// to the end.
			if (result) {
				log.info("Клик по ссылке ["+arrOfLinkNamesAndDesc[i]+"].");
				browser.moveToElement(By.xpath(str1));
				click(By.xpath(str1));
				
				// The info block needs time to redraw after the click before its text can be
				// checked.
				sleep(time);
				// проверяем наличие текста портянки только если он указан для текущей ссылки
				if (!"".equals(arrOfLinkNamesAndDesc[i+1])) {
					result &= browser.waitForElementDisplay(By.xpath(str2));
					logMessage(result, 
							"Текст [.." + arrOfLinkNamesAndDesc[i+1] + "..] отображается.",
							"Текст [.." + arrOfLinkNamesAndDesc[i+1] + "..] не отображается.");
				}
				
				// повторный клик выполняем только при успешной проверке
				if (result) {
					// The second click collapses the block again so the next pair starts from a
					// closed state.
					browser.moveToElement(By.xpath(str1)); // здесь также требуется время, перерисовка
					sleep(time);
					log.info("Повторный клик по ссылке ["+arrOfLinkNamesAndDesc[i]+"] для сворачивания информационного блока.");
					click(By.xpath(str1));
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
		// Formats the current time to whole minutes (%tR gives HH:mm) so that it is in the same
		// form as the draft timestamp. Seconds are dropped by this step.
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
		// Formatting and parsing again trims seconds and milliseconds, so the lower bound is a
		// whole minute. For a current time of 13:35 the accepted range is 13:34..13:35 inclusive.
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
		// Only <value> is read with the required flag set to true; all other children are optional
		// and come back as null when absent.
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
		// Collects every <text_value> child in order, one per level of a multi-level dropdown. The
		// single text_value above holds only one of them.
		String[] multiLevelValues = JDOMXMLHelper.getChildrenText(setAction, "text_value", true);
		
		// The tag name selects the field type. Within each type the lookup order is id first, then
		// label with element-num, then label alone. Label lookups receive null if the label
		// attribute is also missing.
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
			// The missing-value check runs before dispatch. Whether execution continues after
			// failure() depends on that method.
			if (textValue == null) {
				log.error("Не указан <textValue> для элемента <" +FieldRadio+ " id=\"" +id+ "\">.");
				failure();
			}
			if (id != null){ 				
				// When valueNum is given it selects by position and textValue is ignored.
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
			if (id != null) 			 	selectCheckBoxById(id, value);
			else if (elementNum != null) 	selectCheckBoxByLabel(label, Integer.parseInt(elementNum));
			else 							selectCheckBoxByLabel(label);
		} else if (fieldType.equals(FieldComboBox)) {
			// This check applies even when valueNum selects by position and text_value would not
			// be used.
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
			if (id != null) 			 	uploadPhotoById(id, value);
			else if (elementNum != null) 	uploadPhotoByLabel(label, value, Integer.parseInt(elementNum));
			else 							uploadPhotoByLabel(label, value);
		} else if (fieldType.equals(FieldKladr)) {	
			if (id != null) 			 	typeAddressById(id, post_index, region, district, city, town, street, house, building1, building2, apartment);
			else if (elementNum != null) 	typeAddressByLabel(label, post_index, region, district, city, town, street, house, building1, building2, apartment, Integer.parseInt(elementNum));
			else 							typeAddressByLabel(label, post_index, region, district, city, town, street, house, building1, building2, apartment);
		} else if (fieldType.equals(FieldCloneButton)) {
			if (id != null) 			 	clickCloneButtonById(id);
			else if (elementNum != null) 	clickCloneButtonByLabel(label, Integer.parseInt(elementNum));
			else 							clickCloneButtonByLabel(label);
		} else if(fieldType.equals(FieldComboBoxMultiLevel)) {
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
			// This field type is handled only by id; label-based tags do nothing.
			if (id != null) {
				selectDropdownHierarchicById(id, text_value);
			}
		} else {
			// An unknown tag is only logged and does not fail the test.
			log.error("Неизвестное действие <" +fieldType+ "> в <set>.");
		}
	}
	protected void uploadPhotoById(String id, String value) {
		
	}
	protected void uploadPhotoByLabel(String label, String value, int numOfElement) {
		
	}
	protected void uploadPhotoByLabel(String label, String value) {
		
	}
	protected void selectComboBoxMultiLevelByLabel(String label,
			String[] multiLevelValues) {
		
	}
	protected void selectComboBoxMultiLevelByLabel(String label,
			int parseInt) {
		
	}
	protected void selectComboBoxMultiLevelByLabel(String label,
			String[] multiLevelValues, int numOfElement) {
		
	}
	protected void selectComboBoxMultiLevelByLabel(String label,
			int parseInt, int numOfValue) {
		
	}
	private void selectComboBoxMultiLevelById(String id,
			String[] multiLevelValues) {
		
	}
	private void selectComboBoxMultiLevelById(String id, int parseInt) {
		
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
		// Every check runs only for tags with an id; label-only tags are silently skipped.
		// Element-num and valueNum are not read here.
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
			if (id != null && !verifyAddressById(id, value)) 	failure();
		} else log.error("Неизвестное действие <" +fieldType+ "> в <check>.");
	}

	public void executeClickAction(Element clickAction) {
		String id = clickAction.getAttributeValue("id");
		String title = clickAction.getAttributeValue("title");
		String xpath = clickAction.getAttributeValue("xpath");
		
		// Priority is id, then xpath, then title; title may be null when none of the three is
		// given.
		if (id != null) 	clickElementById(id);
		else if (xpath != null) clickElementByXpath(xpath);
		else  				clickButtonByTitle(title);
		
		// The wait is retried once if the first attempt throws, for example because of an alert. A
		// second exception propagates to the caller.
		try{
			// после нажатия на кнопку ожидает доступности формы
			browser.waitForShadowglassClockDisabled();
		} catch(Exception e) { // обрабатывает появление алерта при нажатии на кнопку
			log.info("Отобразился алерт.");
			browser.waitForShadowglassClockDisabled();
		}
	}
}
