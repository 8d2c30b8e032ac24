package autotest.core.pages;

import autotest.core.util.Assistant;
import autotest.core.util.Base;
import autotest.core.util.Browser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.Select;

/**
 * Данный класс является прослойкой между тестами и классом работы с драйвером (Browser).
 */
public class BasicPage extends Base {
	protected Browser browser;

	public BasicPage(Browser browserInstance){
		browser=browserInstance;
		log=browser.getLogger();
	}


    public void click(By by) {
        // Waits for pending AJAX requests, up to the implicit-wait time, before looking up the
        // element, so the click does not land on a page that is still updating.
        browser.waitForAjaxQueryComplete(browser.getImplicitlyWait());
        browser.getWebDriver().findElement(by).click();
    }
	
	protected void click(String locator){
		browser.waitForAjaxQueryComplete(browser.getImplicitlyWait());
		browser.getWebDriver().findElement(By.xpath(locator)).click();
	}

	protected void click(String locator, String logMessage){
		// An empty logMessage suppresses the log line; a null logMessage throws
		// NullPointerException.
		if(!logMessage.equals("")) log.info("Клик по ["+logMessage+"].");
		browser.waitForAjaxQueryComplete(browser.getImplicitlyWait());
		browser.getWebDriver().findElement(By.xpath(locator)).click();
	}

    /**
     * Клик по первому отображаемому элементу из одинаковых
     * Напримет, если есть 3 элемента с одинаковым локатором и первые 2 НЕ отображаются, а 3-ий отображается, произойдет клик именно по нему
     * @param locator
     */
    protected void clickFirstDisplayedFromSameElements(String locator){
        WebElement displayed = getFirstDisplayedFromSameElements(locator);
        // A null result means no match was displayed; that reaches failure() rather than a click
        // on nothing.
        if (displayed != null) {
            displayed.click();
        } else {
            failure("Элемент " + locator + " не отображается.");
        }
    }

    protected WebElement getFirstDisplayedFromSameElements(String locator){
        WebElement displayedElement = null;
        boolean found = false;
        // All matches are scanned, but only the first displayed one is kept; later displayed
        // elements are ignored. Returns null when nothing matches or nothing is displayed.
        for(WebElement element : browser.getWebDriver().findElements(By.xpath(locator))){
            if (!found && element.isDisplayed()) {
                displayedElement = element;
                found = true;
            }
        }
        return displayedElement;
    }

	protected void doubleClick(String locator, String logMessage){
		if(!logMessage.equals("")) log.info("Двойной клик по ["+logMessage+"].");
		browser.waitForAjaxQueryComplete(browser.getImplicitlyWait());
		browser.doubleClick(locator);
	}
	
	public void rightClick(String locator){
		rightClick(locator, "");
	}

	/**
	 * Unlike click, this performs no AJAX wait before finding the element.
	 */
	public void rightClick(String locator, String fieldNameForLogging){ 
		if(!fieldNameForLogging.equals("")) log.info("Клик правой кнопкой мыши по ["+fieldNameForLogging+"].");
		WebElement element = browser.getWebDriver().findElement(By.xpath(locator));
		browser.getActions().contextClick(element).perform();
	}

	protected boolean waitForElementDisplay(String locator){
		return browser.waitForElementDisplay(By.xpath(locator));
	}

    protected void assertWaitForElementDisplay(String locator, String elementInfo) {
        if (browser.waitForElementDisplay(By.xpath(locator))) {
            log.info(elementInfo + " - отображается.");
        }else{
            failure(elementInfo+" - не отображается.");
        }
    }

    protected void assertWaitForOneOfSameElementsDisplay(String locator, String elementInfo) {
        if (browser.waitForOneSameElementsDisplay(By.xpath(locator))) {
            log.info(elementInfo + " - отображается.");
        }else{
            failure(elementInfo+" - не отображается.");
        }
    }

	protected boolean waitForElementDisplay(String locator, int seconds) {
        return browser.waitForElementDisplay(By.xpath(locator), seconds);
    }
	
	protected boolean waitForElementNotDisplay(String locator){
		return browser.waitForElementNotDisplay(By.xpath(locator));
	}

	protected void assertWaitForElementNotDisplay(String locator, String elementInfo) {
		if (browser.waitForElementNotDisplay(By.xpath(locator))) {
			log.info(elementInfo + " - не отображается.");
		}else{
			failure(elementInfo+" - отображается.");
		}
	}

	protected void assertWaitForAllSameElementsNotDisplay(String locator, String elementInfo) {
		if (browser.waitForAllSameElementsNotDisplay(By.xpath(locator))) {
			log.info(elementInfo + " - не отображается.");
		}else{
			failure(elementInfo+" - отображается.");
		}
	}

	protected boolean waitForElementNotDisplay(String locator, int seconds) {
        return browser.waitForElementNotDisplay(By.xpath(locator), seconds);
    }

	protected int waitForAnyElementDisplay(String... locators) {
        return browser.waitForAnyElementDisplay(locators);
    }

	protected int waitForAnyElementDisplay(int seconds, String... locators) {
        return browser.waitForAnyElementDisplay(seconds, locators);
    }

	protected void assertWaitForAnyElementDisplay(String elementInfo, String... locators) {
		// -1 from waitForAnyElementDisplay means none of the locators appeared.
		if (browser.waitForAnyElementDisplay(locators) != -1){
			log.info(elementInfo + " - отображается.");
		}else{
			failure(elementInfo+" - не отображается.");
		}
	}

	protected void dragAndDrop(String locator, int x, int y){
		browser.dragAndDropBy(locator,x,y);
	}

	protected void dragAndDrop(String locatorSource, String locatorTarget){
		browser.dragAndDropBy(locatorSource,locatorTarget);
	}
		
	protected String getAttributeValue(String locator, String attr) {
		return browser.getAttributeValue(locator, attr);
	}

	/**
	 * Возврашает значение поля ввода, например, input.
	 * @param locator - локатор элемента
	 * @return - значение поля ввода
	 */
	protected String getInputText(String locator) {
		return browser.getAttributeValue(locator, "value");
	}

	protected String getValue(String locator) {
		return browser.getAttributeValue(locator, "value");
	}

	/**
	 * Возврашает отображаемое значение, например, span, td, button.
	 * @param locator - локатор элемента
	 * @return - отображаемый текст без пробелов по краям
	 */
	protected String getText(String locator) {
		return browser.getText(locator).trim();
	}
	
	protected String getTitle() {		
		return browser.getTitle();
	}
	
	protected boolean isElementDisplay(String locator){
		return browser.isElementDisplay(By.xpath(locator));
	}

	/**
	 * Logs the visibility result at info level either way and never fails; use
	 * assertIsElementDisplay to fail the test.
	 */
	protected boolean isElementDisplay(String locator, String elementInfo){
		boolean result = isElementDisplay(locator);
		if(result){
			log.info(elementInfo+" - отображается.");
		}else{
			log.info(elementInfo+" - не отображается.");
		}
		return result;
	}

	protected void assertIsElementDisplay(String locator, String elementInfo){
		if(isElementDisplay(locator)){
			log.info(elementInfo+" - отображается.");
		}else{
			failure(elementInfo+" - не отображается.");			
		}
	}

	protected void assertIsElementNotDisplay(String locator, String elementInfo){
		if(!isElementDisplay(locator)){
			log.info(elementInfo+" - не отображается.");
		}else{
			failure(elementInfo+" - отображается.");			
		}
	}

	protected boolean isTextPresent(String text){
		return browser.isTextPresent(text);
	}

	protected void moveToElement(String locator){
		browser.moveToElement(By.xpath(locator));
	}

	public void openTab(String url){
		browser.openTab(url);
	}

	public void openUrl(String url) {
		log.info("Открытие страницы. URL: "+url+" .");
		browser.getWebDriver().get(url);
	}
	
	public void refreshPage() {
		log.info("Обновляем страницу.");
		browser.refresh();
	}

	public void openHost(){
		browser.openHost();
	}

	protected void ScrollPage(int x, int y){
		browser.ScrollPage(x,y);
	}

	protected void ScrollPageToElement(String locator){
		browser.ScrollPageToElement(By.xpath(locator));
	}

	protected boolean secondClickDisplayElement(String locatorToClick, String locatorToElementDisplayAfterClick,
												long waitForElementDisplay){
		return browser.secondClick(locatorToClick, locatorToElementDisplayAfterClick, waitForElementDisplay);
	}

	protected boolean secondClickNotDisplayElement(String locatorToClick, String locatorToElementNotDisplayAfterClick,
												   long waitForElementNotDisplay){
		return browser.secondClickNotDisplayElement(locatorToClick, locatorToElementNotDisplayAfterClick, waitForElementNotDisplay);
	}

	protected boolean repeatClickBeforeElementDisplay(String locatorToClick, String locatorToElementDisplayAfterClick,
													  long waitForElementDisplay, int tryCount){
		return browser.repeatClickBeforeElementDisplay(locatorToClick,locatorToElementDisplayAfterClick,waitForElementDisplay,tryCount);
	}

	protected void setAttribute(String locator, String attr, String value){
		browser.setAttribute(By.xpath(locator), attr, value);
	}

	public void switchToMainWindow(){
		browser.switchToMainWindow();
	}

	public void switchToWindow(int num){
        // Pauses one second before switching, so a newly opened window can register before it is
        // switched to by index.
        sleep(1L, TimeUnit.SECONDS);
		browser.switchToWindow(num);
	}

	public void closeCurrentWindow(){
		browser.closeCurrentWindow();
	}
	
	protected void uploadFile (String input, String file){
		browser.uploadFile(input, file);
	}

	protected void uploadFile (String input, String file, String logMessage){
		browser.uploadFile(input, file, logMessage);
	}

	protected boolean waitForAjaxQueryComplete(){
		return browser.waitForAjaxQueryComplete(browser.getImplicitlyWait());
	}

    protected boolean waitForShadowglassClockDisabled(){
        return browser.waitForShadowglassClockDisabled();
    }
	protected boolean waitForSomeElementDisplay(String locator1, String locator2){
		return browser.waitForSomeElementDisplay(By.xpath(locator1),By.xpath(locator2));
	}

	protected void sendKeys(String locator, CharSequence... text){
		browser.getWebDriver().findElement(By.xpath(locator)).sendKeys(text);

	}
	protected void sendKeys(String locator, String text, String logMessage) {
		if(!logMessage.equals(""))
			log.info("Ввод значения [" + text+ "] в поле ["+logMessage+"].");
		browser.getWebDriver().findElement(By.xpath(locator)).sendKeys(text);
	}
	protected void sendKeysWithClear(String locator, String text){
		// The element is looked up again after clear(), so the typing uses a fresh reference.
		browser.getWebDriver().findElement(By.xpath(locator)).clear();
		browser.getWebDriver().findElement(By.xpath(locator)).sendKeys(text);
	}

	protected void sendKeysWithClear(String locator, String text, String logMessage){
		if(!logMessage.equals(""))
			log.info("Ввод значения [" + text+ "] в поле ["+logMessage+"].");
		browser.getWebDriver().findElement(By.xpath(locator)).clear();
		browser.getWebDriver().findElement(By.xpath(locator)).sendKeys(text);
	}

	/**
	 * Метод поэбуквенного ввода текста в инпут
	 * @param locator
	 * @param text
	 * @param milliseconds - sleep между вводами букв (в милисекундах)
	 */
	public void sendKeysByLetter(String locator, String text, long milliseconds){
		int length = text.length();
		for(int i = 0; i<length; i++){
			// Each character is sent on its own, followed by the given pause; an empty text sends
			// nothing.
			sendKeys(locator, Character.toString(text.charAt(i)));
			sleep(milliseconds, TimeUnit.MILLISECONDS);
		}
	}

	protected void clear (String locator){
		browser.getWebDriver().findElement(By.xpath(locator)).clear();
	}
	
	protected Alert getAlert(){
		return browser.getWebDriver().switchTo().alert();
	}
	
	protected void selectByValue(String locator, String value){
		Select select = new Select(browser.getWebDriver().findElement(By.xpath(locator)));
		select.selectByValue(value);
	}

	/**
	 * Очищает поле и вводит в него текст.
	 * @param by
	 * @param text
	 * P.S. Не DRY!
	 */
	public void type(By by, String text){
		log.debug("Ввод значения [" + text + "].");

		browser.getWebDriver().findElement(by).clear();

        browser.getWebDriver().findElement(by).sendKeys(text);

        //Если вводим дату, то эмулируем нажатие Esc
        Pattern datePattern = Pattern.compile("[\\d]{2}.[\\d]{2}.[\\d]{4}");
        Matcher matcher = datePattern.matcher(text);
        if(matcher.matches()){
            // Esc is sent only for date text, then the method pauses for one sleep unit.
            browser.getWebDriver().findElement(by).sendKeys(Keys.ESCAPE);
            sleep(1);
        }

	}
	
	/**
	 * В отличие от метода выше, проверяет, удалилось ли значение в поле или нет.
	 * @param by
	 * @param text
	 */
	public void typeWithClearCheck(By by, String text){
		log.debug("Ввод значения [" + text + "].");

		browser.getWebDriver().findElement(by).clear();
		// The value is checked once after clear(); if it is still not empty, clear() runs one more
		// time but is not checked again before typing.
		if (!browser.getAttributeValue(by, "value").equals("")) {
			log.warn("Поле для ввода не очистилось.");
			log.warn("Удаляем значение повторно.");
			browser.getWebDriver().findElement(by).clear();
		}
                
		browser.getWebDriver().findElement(by).sendKeys(text);

                //Если вводим дату, то эмулируем нажатие Esc
                Pattern datePattern = Pattern.compile("[\\d]{2}.[\\d]{2}.[\\d]{4}");
                Matcher matcher = datePattern.matcher(text);
                if(matcher.matches()){
                    browser.getWebDriver().findElement(by).sendKeys(Keys.ESCAPE);
                    sleep(1);
                }

	}
	
	/**
	 * Вводит текст в поле методом sendKeys() без очистки.
	 * @param by
	 * @param text
	 * P.S. Не DRY!
	 */	
	public void sendKeys(By by, String text) {
		browser.getWebDriver().findElement(by).sendKeys(text);
	}
	
	/**
	 * Получает тексты всех элементов, найденных по локатору By.
	 * @param by - локатор искомых элементов.
	 * @return - массив со всеми текстами искомых элементов
	 */
	public String[] getTextFromElements(By by) {
		List<WebElement> elemList = browser.getWebDriver().findElements(by);

		// For an empty match list the result is an empty array, not null.
		String[] arr = null;
		arr = new String[elemList.size()];

		for (WebElement element : elemList){
			int i = elemList.indexOf(element);
			arr[i] = element.getText();
		}
		return arr;
	}
	
	/**
	 * Получает значения аттрибута всех элементов, найденных по локатору By.
	 * @param by - локатор искомых элементов.
	 * @param attrName - аттрибут, нужное значение которого ищем
	 * @return - массив со всеми искомыми аттрибутами 
	 */
	public String[] getAttrDataFromElements(By by, String attrName){
		List<WebElement> elemList = browser.getWebDriver().findElements(by);
		String[] arr = new String[elemList.size()]; 
		
		for(WebElement element : elemList) {
			int i = elemList.indexOf(element);
			arr[i] = element.getAttribute(attrName);
		}
		return arr;
	}

	/**
	 * Если условие верно, то пишет в лог трушный вывод, иначе в лог пишет фейковый вывод(error)
	 * возвращает boolean с полученным результатом
	 * @param result - результат
	 * @param trueMessage - текст, выводимый в лог, если условие верно
	 * @param falseMessage - текст, выводимый в лог, если условие не верно
	 * @return
	 */
	public boolean logMessage(boolean result, String trueMessage, String falseMessage) {
		// A false result is logged at error level but the test is not failed; the caller decides
		// what to do with the returned value.
		if (result)
			log.info(trueMessage);
		else
			log.error(falseMessage);
		return result;
	}
    
    /**
     * Прибавляет к дате минуты
     * @param date - Дата до изменения в формате "dd.MM.yyyy HH:mm"
     * @param minutes - Кол-во минут
     * @return - Изменённая дата в формате dd.MM.yyyy HH:mm
     */
    public String rollMinutesToDate(String date, int minutes){
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        Date start_d = null;
        try {  
            // On a parse failure the stack trace is printed and the test fails.
            start_d = formatter.parse(date);  
        } catch (ParseException e ) {  
            e.printStackTrace();  
            failure("Неверный формат даты [" + date + "].");
        }
        
        Calendar calendar = Calendar.getInstance();  
        calendar.setTime(start_d);  
  
        // Calendar.add carries into hours, days and months, so "31.12.2023 23:50" plus 15 minutes
        // gives "01.01.2024 00:05".
        calendar.add(Calendar.MINUTE, minutes); //Производим операции с минутами 
        return formatter.format(calendar.getTime());
        
    }
    
    /**
     * Прибавляет к дате месяцы
     * @param date - Дата до изменения в формате "dd.MM.yyyy"
     * @param months - Кол-во месяцев
     * @return - Изменённая дата в формате dd.MM.yyyy
     */
    public String rollMonthToDate(String date, int months){
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        Date start_d = null;
        try {  
            // On a parse failure the test fails.
            start_d = formatter.parse(date);  
        } catch (ParseException e ) {  
            e.printStackTrace();  
            failure("Неверный формат даты [" + date + "].");
        }
        
        Calendar calendar = Calendar.getInstance();  
        calendar.setTime(start_d);  
  
        // Calendar.add clamps the day to the length of the target month, so "31.01.2023" plus 1
        // month gives "28.02.2023".
        calendar.add(Calendar.MONTH, months); //Производим операции с месяцами 
        return formatter.format(calendar.getTime());
        
    }
    
    /**
     * Прибавляет к дате месяцы
     * @param months - Кол-во месяцев
     * @return - Дата +  месяцы,в формате dd.MM.yyyy
     */
    public String rollMonthToDate(int months){
        // Builds on today's date in the same dd.MM.yyyy form that rollMonthToDate(String, int)
        // parses.
        return rollMonthToDate(getCurDate(), months);
    }
	
	/**
	 * Расcчитывает дату в будущем или прошлом от текущей
	 *
	 * @return дата в формате dd.MM.yyyy
	 */
	public String getDateInTheFutureOrThePast(int days){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		// A negative days value gives a past date; 0 gives today.
		calendar.add(Calendar.DATE, days);
		return formatter.format(calendar.getTime());
	}
	
	/**
	* Расcчитывает дату в будущем или прошлом от текущей, исключая выходные
	*
	* @return дата в формате dd.MM.yyyy
	*/
	 public String getDateNotWeekend(int days){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		calendar.add(Calendar.DATE, days);
		// The weekday is read after the shift. Sunday moves forward 1 day and Saturday moves
		// forward 2, so a weekend result always lands on the following Monday, even when days is
		// negative.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if(dayOfWeek == Calendar.SUNDAY) calendar.add(Calendar.DATE, 1);
		if(dayOfWeek == Calendar.SATURDAY) calendar.add(Calendar.DATE, 2);
		return formatter.format(calendar.getTime());
	}


    /**
    * Расcчитывает текущую дату в формате format
    * Пример: "%1$TY-%1$Tm-%1$Td" => "2012-06-30"
    * Пример: "%1$TY %1$Tm %1$Td" => "2012 06 30"
     *
     * @param format - формат даты
     * @return String текущая дата в формате format
     */
    
    public String getCurDate(String format){
		// The format must use %1$ conversions that take the single Date argument; every call also
		// logs the result at info level.
		String result = String.format(format, new Date());
		log.info("Текущая дата ["+result+"]");
		return result;
    }

    /**
    * Расcчитывает текущую дату и время в формате dd.MM.yyyy HH:mm
    *
    * @return String дата и время в формате dd.MM.yyyy HH:mm
    */

    public String getCurDateAndTime() {
        // %Td, %Tm and %TY give a zero-padded day, month and year, and %tH:%tM gives a 24-hour
        // time, matching "dd.MM.yyyy HH:mm" for rollMinutesToDate.
        return getCurDate("%1$Td.%1$Tm.%1$TY %1$tH:%1$tM");
    }

    
    public String getCurDate() {
        return getCurDate("%1$Td.%1$Tm.%1$TY");
    } 
    	


    /**
     * Генерирует рандомное число в диапозоне от 1 до [max]
     * @param max - число, до которого берем рандомное значение
     * @return - число
     */    
    public int getRandomNum(int max) {
        Random random = new Random();
        int randNum = 0;
        // nextInt(max+1) returns 0..max; zero is drawn again, so the result is always in 1..max.
        // max must be at least 1, because max 0 only ever draws zero and the loop never ends, and
        // a negative max makes nextInt throw IllegalArgumentException.
        while (randNum == 0) {
            randNum = Math.abs(random.nextInt(max+1));
        }
        return randNum;
    }   

    /**
     * Удаляет все cookies (EN: Deletes all cookies)
     */
	public void deleteAllCookies() {
        browser.getWebDriver().manage().deleteAllCookies();
    }

	/**
	 * Получает данные из таблицы
	 *
	 * @param by - локатор ячеек столбца
	 * @return - возвращает содержимое столбца
	 */
	public String[] getColDataFromTable(By by) {
        //Ждем ajax
        browser.waitForAjaxQueryComplete(browser.getImplicitlyWait());

		// Если элементы отображаются - то находим все элементы
        String[] arr= null; // Массив, где будем хранить все значения колонки
		// Waits at most 3 seconds for the column cells; on timeout it logs and calls failure(),
		// which throws.
		if(browser.waitForElementDisplay(by,3L)) {		
			List<WebElement> cells = browser.getWebDriver().findElements(by);
			arr = new String[cells.size()];
			
			// Each cell's position comes from indexOf, which finds the first equal element in the
			// list; the array is filled in list order, so arr[i] holds the text of the i-th
			// matched cell.
			for (WebElement cell : cells){
                int i = cells.indexOf(cell);
                arr[i] = cell.getText();
            }
		} else { // Ошибка - элементы не найдены
			log.error("Элементы не найдены.");
            failure();
		}
		return arr;
	}

    /**
     * Проверяет вхождение дат и времени в промежуток
     *
     * @param values - массив значений вида "dd.MM.yyyy HH:mm"
     * @param start  - начало включаемой даты  в формате dd.MM.yyyy (соответственно время в этой дате включро от "0:00" до "23:59")
     * @param end    - конец включаемой даты в формате dd.MM.yyyy (соответственно время в этой дате включительно от "0:00" до "23:59")
     * @return true - даты входят в диапазон
     * @throws ParseException
     */
    public boolean verifyDates(String[] values, String start, String end) throws ParseException {

        boolean result = true;
        log.info("Проверка дат и времени на вхождение в промежуток от [" + start + "] до [" + end + "]:");

        // Устанавливаем нужные форматы для сравнения
        SimpleDateFormat sdf_requsts = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        SimpleDateFormat sdf_filter = new SimpleDateFormat("dd.MM.yyyy");

        Date end_d;
        Date start_d;
        String finalReq = "";

        // Получаем даты start и end в нужном формате, для проверки вхожденния в интервал (время не учитывается)
        start_d = sdf_filter.parse(start);
        end_d = sdf_filter.parse(end);

        // Прибавляем 23:59 минуту, чтобы учесть даты и время до 23:59 включительно
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(end_d);

        // Производим операции с минутами
        calendar.add(Calendar.MINUTE, 1439);
        // The format-then-parse round trip drops seconds and milliseconds so the end bound matches
        // the minute precision of the parsed values.
        end_d = sdf_requsts.parse(sdf_requsts.format(calendar.getTime()));

        // Обработка массива requests
        char separator;
        // Every value must parse as "dd.MM.yyyy HH:mm", or parse throws ParseException out of the
        // method; an empty array skips both loops and returns true.
        Date[] dateArr = new Date[values.length];
        for (int i = 0; i < (values.length); i++) {
            if (i == (values.length - 1)) {
                separator = '.';
            } else {
                separator = ',';
            }
            // Добавляем даты в обратном порядке
            finalReq = finalReq + " " + values[(values.length - 1) - i] + separator;
            dateArr[i] = sdf_requsts.parse(values[i]);
        }

        // Проверка на вхождение в интервал start_d-end_d
        for (int i = 0; i < dateArr.length; i++) {
            // Both bounds are inclusive: a value passes only when it is at or after start_d and at
            // or before end_d.
            if (dateArr[i].equals("") || !(dateArr[i].equals(start_d) || dateArr[i].after(start_d)) || !(dateArr[i].equals(end_d) || dateArr[i].before(end_d))) {
                log.error("Дата [" + values[i] + "] не входит.");
                result = false;
            } else {
                // Once any value fails, result stays false; later passing values do not restore
                // it.
                result &= true;
            }
        }
        if (result) {
            log.info("Даты [" + finalReq + "] входят.");
        }
        return result;
    }

    public void writeBugNumberToComment(String errorMessage, String methodname, String ticket) {
        writeBugNumberToComment(errorMessage, methodname, ticket, true);
    }

	public void writeBugNumberToComment(String errorMessage, String methodname, String ticket, boolean failure) {
		// A null or empty errorMessage is not logged; the ticket is still logged in upper case and
		// written as a link built from the jiraUrl setting followed by the ticket.
		if (errorMessage != null && !errorMessage.equals("")) { log.error(errorMessage); }
        String message = "Ошибка описана в ";
        String logMessage = message + ticket + ".";
        String jiraUrl = browser.getJiraUrl();
        log.error(logMessage.toUpperCase());
        Assistant.writeErrorMethodInfoInFile(message + Assistant.createLink(jiraUrl + ticket, ticket));
        // With failure set to false, the bug is only recorded and the test goes on.
        if (failure) {
            failure();
        }
    }

	public void writeBugNumberToComment(String errorMessage, String ticket) {
		writeBugNumberToComment(errorMessage, Assistant.getMainMethodName(), ticket);
	}

	public void writeBugNumberToComment(String errorMessage, String ticket, boolean failure) {
		writeBugNumberToComment(errorMessage, Assistant.getMainMethodName(), ticket, failure);
	}

	public void writeBugNumberToComment(String ticket) {
		writeBugNumberToComment(null, Assistant.getMainMethodName(), ticket);
	}

	public void writeBugNumberToComment(String ticket, boolean failure) {
		writeBugNumberToComment(null, Assistant.getMainMethodName(), ticket, failure);
	}
	
	public int getElementsCount(String locator){
		return browser.getElementsCount(locator);
	}
	
	protected void sendKeyboardKeys (String locator, Keys key) {
		browser.getWebDriver().findElement(By.xpath(locator)).sendKeys(key);
	}

    /**
     * Проверяет совпадение текущего значения и ожидаемого
     * @param actual - текущее значение
     * @param expected - ожидаемое значение
     */
    public void assertEquals(String actual, String expected){
        // actual must not be null, or equals throws NullPointerException; a null expected simply
        // counts as a mismatch.
        if (!actual.equals(expected)){
            failure("Актуальное значение не совпадает с ожидаемым. Актуальное [" + actual + "]. "
            		+ "Ожидаемое [" + expected + "].");
        }
    }

	/**
	 * Получает отображаемый текст элемента по локатору, логирует проверку и сравнивает его с ожидаемым
	 */
	public void assertEqualsTextByLocator(String locator, String expected, String infoForLog){
		log.info("Проверка отображаемого значения в *"+infoForLog+"*.");
		String displayText = getText(locator);
		assertEquals(displayText, expected);
	}

	/**
	 * Получает значение (value) элемента по локатору, логирует проверку и сравнивает его с ожидаемым
	 */
	public void assertEqualsValueByLocator(String locator, String expected, String infoForLog){
		log.info("Проверка отображаемого значения в *"+infoForLog+"*.");
		String value = getValue(locator);
		assertEquals(value, expected);
	}

	/**
	 * Ищет элемент на странице по локатору
	 * @param locator локатор.
	 * @return элемент
	 */
	public WebElement findElement(String locator) {
		return browser.getWebDriver().findElement(By.xpath(locator));
	}

	/**
	 * Ищет элемент на странице по локатору
	 * @param by локатор.
	 * @return элемент
	 */
	public WebElement findElement(By by) {
		return browser.getWebDriver().findElement(by);
	}

	/**
	 * Ищет элементы на странице по локатору
	 * @param locator локатор.
	 * @return список элементов
	 */
	public List<WebElement> findElements(String locator) {
		return browser.getWebDriver().findElements(By.xpath(locator));
	}

	/**
	 * Ищет элементы на странице по локатору
	 * @param by локатор.
	 * @return список элементов
	 */
	public List<WebElement> findElements(By by) {
		return browser.getWebDriver().findElements(by);
	}
}
