package autotest.core.sf;

import autotest.core.util.Assistant;
import autotest.core.util.Base;
import autotest.core.util.Browser;
import autotest.core.util.TestFailedException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;

/**
 * Базовый класс, используемый для реализации pageObjects
 *
 */
public class BasicPage extends Base {
	
	
    protected Browser browser;
    
    // Общие локаторы для всех страниц
    private String captcha = "//img[contains(@src,'pgu/captcha')]";
    private String answer = "//input[contains(@id,'Answer') or contains(@id,'answer')]";
    
    private String bKatalog = "//li[contains(@class,'m')]/a[contains(text(),'Информация об услугах')]";
    private String bKatalogElSrv = "//li[contains(@class,'m')]/a[contains(text(),'Электронные услуги')]";
    private String bDepartamentStructure = "//li[contains(@class,'m')]/a[contains(text(),'Органы власти')]";
    private String bSprInf = "//a[contains(text(),'Справочная информация')]";
    private String logo = "//a[@id='logo']";
    private String bQuit = "//a[contains(@href,'Logout')]";
    private String bPersoncab = "//a[@class='surname-link surname']";
    private String iSearch = "//input[@name='q']";
    private String bPublicSrvMap = "id('maps-link')";
    private String bPersoncabCrumbs = "//div[@class='crumbsWrapper']//a[contains(.,'Личный кабинет')]";
    private String bMainCrumbs = "//div[@class='crumbsWrapper']//a[contains(.,'Главная')]";
    private String bStateStructureCrumbs = "//div[@class='crumbsWrapper']//a[contains(.,'Информация об услугах')]";
        
    private String disclPortal = "//div[@class='disclaimer block']//div[@class='warningMsg']";
        

    public BasicPage(Browser b) {
        this.browser = b;
        this.log = browser.getLogger();
    }

    /**
     * Методы общие
     */
    /**
     * предварительное ожидание ajax запроса и выполнение клика
     *
     */
    public void click(By by) {
        browser.waitForAjaxQueryComplete(browser.getImplicitlyWait());
        browser.getWebDriver().findElement(by).click();
    }

    public void type(By by, String text) {
        log.debug("Ввод значения [" + text + "].");
        browser.getWebDriver().findElement(by).clear();
        browser.getWebDriver().findElement(by).sendKeys(text);
//Если вводим дату, то нажимаем кнопку ESC
	Pattern p = Pattern.compile("[\\d]{2}.[\\d]{2}.[\\d]{4}");
	Matcher m = p.matcher(text);
        if(m.matches()){
	 	browser.getWebDriver().findElement(by).sendKeys(Keys.ESCAPE);
            	sleep(1);
                }
    }

    public void sendKeys(By by, String text) {
        browser.getWebDriver().findElement(by).sendKeys(text);
    }
    
    public void sleep(int seconds) {
        try {
            Thread.sleep(seconds * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Поиск услуги в каталоге и переход на страницу оекта
     */
    public boolean goToServiceDetail(String region, String department, String agency, String service) {
	boolean result = true;
	try {
// 1 Переход на страницу услуги
		if(!region.equals("")){
// 1.1. Выбор региона 
			result = this.selectRegion(region);
		}
		if(result) {
//1.2. Клик по департаменту
			if(!department.equals("")){
				log.info("Клик по департаменту ["+ department + "].");
				browser.getWebDriver().findElement(By.xpath("//td[contains(text(),'" + department + "')]")).click();
				result=browser.waitForElementNotDisplay(By.xpath("//div[@class='catalog-item'][contains(.,'" + department + "')]/div/ul/li/a[contains(.,'Загрузка...')]"));
				sleep(3);
			}
//1.3.Клик по службе
			if(result && !agency.equals("")){
				log.info("Клик по службе [" + agency + "].");
				browser.getWebDriver().findElement(By.xpath("//td[contains(text(),'" + agency + "')]")).click();
				result=browser.waitForElementNotDisplay(By.xpath("//div[@class='catalog-item'][contains(.,'" + agency + "')]/div/div/ul/li/a[contains(.,'Загрузка...')]"));
				sleep(3);
			}
//1.4.Клик по услуге
			if(result){
				log.info("Клик по услуге [" + service + "].");
				browser.getWebDriver().findElement(By.xpath("//a[contains(text(),'" + service +"')]")).click();
				result=browser.waitForElementDisplay(By.xpath("//a[text()='Описание услуги']"));
				if(result)
					log.info("Страница [Описание услуги] отображается.");
				else
					log.error("Страница [Описание услуги] не отображается.");
			}
			}
		}
		catch(Exception e) {
        	result = false;
		Assistant.logException(log, e);
        	}
//2. Проверка перехода
		if (result)
            	    log.info("Переход на страницу [Описание услуги] произошёл успешно.");
        	else
            	    log.error("Переход на страницу [Описание услуги] не произошёл.");
	return result;
    }

    /**
     * Поиск услуги в каталоге и переход на страницу оекта
     */
    public boolean goToServiceDetail(String region, String department, String agency, String service, String target) {
	boolean result = true;
	String targetXPath = "//li[contains(@class,'related-service')]//span[@class='button-related-services-text' and contains(text(),'"+ Assistant.xpathSplitTextByContains("text()", target)+ "')]";
	String targetActiveXPath = "//li[contains(@class,'related-service') and contains(@class,'active')]//span[@class='button-related-services-text' and contains(text(),'"+ target + "')]";
	try {
// 1 Переход на страницу услуги
		if(!region.equals("")){
// 1.1. Выбор региона 
			result = this.selectRegion(region);
			}
		if(result){
//1.2. Клик по департаменту
			if(!department.equals("")){
				log.info("Клик по департаменту ["+ department + "].");
				browser.getWebDriver().findElement(By.xpath("//td[contains(text(),'" + Assistant.xpathSplitTextByContains("text()",department) + "')]")).click();
				result=browser.waitForElementNotDisplay(By.xpath("//div[@class='catalog-item'][contains(.,'" + Assistant.xpathSplitTextByContains(".",department) + "')]/div/ul/li/a[contains(.,'Загрузка...')]"));
				sleep(3);
				}
//1.3.Клик по службе
			if(result && !agency.equals("")){
				log.info("Клик по службе [" + agency + "].");
				browser.getWebDriver().findElement(By.xpath("//td[contains(text(),'" + Assistant.xpathSplitTextByContains("text()",agency) + "')]")).click();
				result=browser.waitForElementNotDisplay(By.xpath("//div[@class='catalog-item'][contains(.,'" + Assistant.xpathSplitTextByContains(".",agency) + "')]/div/div/ul/li/a[contains(.,'Загрузка...')]"));
				sleep(3);
					}
//1.4.Клик по услуге
			if(result){
				log.info("Клик по услуге [" + service + "].");
				browser.getWebDriver().findElement(By.xpath("//a[contains(text(),'" + service +"')]")).click();
			}
			if(result && browser.waitForElementDisplay(By.xpath("//a[text()='Описание услуги']"))){
				log.info("Переход на страницу [Описание услуги] произошёл успешно.");
				if(!target.equals("")){
					//Проверка активности цели услуги
					target=target.trim();
					String activeTarget = this.getActiveTarget();
					if(activeTarget != null && target.equals(activeTarget.trim())) //Trim убирает пробелы по краям строки
						log.info("Активна нужная цель услуги.");
					else{
						log.info("Клик по цели услуги [" + target + "].");
						this.click(By.xpath(targetXPath));
						if(browser.waitForElementDisplay(By.xpath(targetActiveXPath))){
							log.info("Активна цель ["+ target + "].");
							result=true;
						}
						else{
							log.error("Цель [" + target + "] не активна.");
							result=false;
						}
					}//else
				}//if
			}
			else{
				log.error("Переход на страницу [Описание услуги] не произошёл.");
				result=false;
			}
			}//if
		}
		catch(Exception e) {
        	result = false;
		Assistant.logException(log, e);
        	}
	return result;
	}
    
    /**
     * Выбор региона
     */
        public boolean selectRegion(String region){
            boolean result=true;
	try {		
	 // 1 Выбор местоположения, если оно не выбрано
		if(!browser.getWebDriver().findElement(By.xpath("//a[@id='region-selected']")).getText().contains(region)){
			// 1.1 Клик по ссылке выбора месторасположения
			log.info("Клик по линку [Ваше местоположение].");
			browser.getWebDriver().findElement(By.xpath("//a[@id='region-selected']")).click();
			// 1.2 Если местоположением является РФ, то клик по списку.
			if(region.equals("Российская Федерация")){
				log.info("Выбор значения [Российская Федерация].");
				browser.getWebDriver().findElement(By.xpath("//div[@class='region_item rf']")).click();
			}
			// 1.3 Если местоположение указано, то ищем в списке и производим клик
			else{
				log.info("Выбор значения [" + region + "].");
				browser.getWebDriver().findElement(By.xpath("//div[@name='" + region + "']")).click();
				if(browser.waitForElementDisplay(By.xpath("//a[contains(text(),'" + region +"')]")) == true){
				// 1.4 Клик по кнопке [Выбрать]
					log.info("Клик по кнопке [Выбрать].");
					browser.getWebDriver().findElement(By.xpath("(//li[@class='last']/button)[1]")).click();
					}
				else result=false;
				}//else
			if(result==true&&browser.waitForElementNotDisplay(By.xpath("//div[@class='region block']"))){
            			result=browser.waitForElementDisplay(By.xpath("//a[@id='region-selected'][contains(text(),'" + region +"')]"));
				}
			else result=false;
		}//if
		else
			log.info("Регион " + region +" уже выбран.");
            } catch (Exception e) {
                result = false;
		Assistant.logException(log, e);
            }
        if(result==true)
            log.info("Выбран регион ["+ region +"].");
        else
            log.error("Регион [" + region +"] не выбран.");
	return result;
	}//selectRegion
	
	 /**
     	* Выбор местоположения
        */
        public boolean selectRegion(String[] location){
        boolean result=true, flag=true, flagShowText=true;
        String allLevels = "";
	try {		
	 // 1 Выбор местоположения, если оно не выбрано
	 	if(location.length != 0){
		if(!browser.getWebDriver().findElement(By.xpath("//a[@id='region-selected']")).getText().contains(location[location.length-1])){
			// 1.1 Клик по ссылке выбора месторасположения
			log.info("Клик по линку выбора местоположения.");
			browser.getWebDriver().findElement(By.xpath("//a[@id='region-selected']")).click();
			// 1.2 Выбор и клик на кажом уровне дерева
			for(String level:location)
				if(flag){
					allLevels = allLevels +"[" +level+"]";
					// 1.2.1 Если местоположением является РФ, то клик по списку.
					if(level.equals("Российская Федерация")){
						log.info("Выбор местоположения [Российская Федерация].");
						browser.getWebDriver().findElement(By.xpath("//div[@class='region_item rf']")).click();
						flag=false;//После выбора РФ остальные уровни не выбираются.
						}
						else{
				// 1.2.1. Если местоположение указано, то ищем в списке и производим клик
						log.info("Выбор местоположения [" + level + "].");
						browser.getWebDriver().findElement(By.xpath("//div[@name='" + level + "']")).click();
						}
					}//if flag
		//если окно выбора не закрылось, клик по кнопке [Выбрать]
		if(!browser.waitForElementNotDisplay(By.xpath("//div[@class='region block']"),3L))
			browser.getWebDriver().findElement(By.xpath("(//li[@class='last']/button)[1]")).click();
		if(!flag)
            		result=browser.waitForElementDisplay(By.xpath("//a[@id='region-selected'][contains(text(),'Российская Федерация')]"));
		else{
            		result=browser.waitForElementDisplay(By.xpath("//a[@id='region-selected'][contains(text(),'" + location[location.length-1] +"')]"));
                	if(result==false)
				log.error("Местоположение ["+location[location.length-1]+"] не отображается в шапке страницы.");
		}
		}//if
		else{
			log.info("Местоположение [" + location[location.length-1] + "] уже выбрано.");
			flagShowText=false;
		}//else
 	}//if location.length
	else{
		log.error("Передан пустой список местоположения.");
		result=false;	
	}
    } //try
	catch (Exception e) {
                result = false;
		Assistant.logException(log, e);
            }
        if(result==true){
		if(flagShowText)
            		log.info("Местоположение: "+allLevels + " выбрано успешно.");
	}
        else
            log.error("Местоположение: "+allLevels + " не выбрано.");
	return result;
	}//selectRegion	
    
    /**
     * Клик по кнопке [Информация об услугах] в шапке страницы
     */
        public boolean clickKatalog(){
	boolean result=true;		
	log.info("Клик по кнопке [Информация об услугах].");
        this.click(By.xpath(bKatalog));
	// Ожидание загрузки страницы
	if(browser.waitForElementDisplay(By.xpath("//div[text()='Услуги для:']")))
		result = browser.waitForElementNotDisplay(By.xpath("//div[@class='catalog block']//div[@class='loading']"));
	else result=false;
	if(result)
        	log.info("Клик по кнопке [Информация об услугах] произведен успешно.");
        else
        	log.error("Клик по кнопке [Информация об услугах] не произведен.");
	return result;
    }
    
        /**
     * Клик по кнопке [Электронные услуги] в шапке страницы
     */
        public boolean clickKatalogElSrv(){
	boolean result=true;		
	log.info("Клик по кнопке [Электронные услуги].");
        this.click(By.xpath(bKatalogElSrv));
	// Ожидание загрузки страницы
	if(browser.waitForElementDisplay(By.xpath("//div[text()='Услуги для:']")))
		result = browser.waitForElementNotDisplay(By.xpath("//div[@class='catalog block']//div[@class='loading']"));
	else result=false;
	if(result)
        	log.info("Клик по кнопке [Электронные услуги] произведен успешно.");
        else
        	log.error("Клик по кнопке [Электронные услуги] не произведен.");
	return result;
    }
    
    /**
     * Клик по кнопке [Личный кабинет] в шапке страницы
     */
        public boolean clickPersoncab() {
	boolean result=false;		
	log.info("Клик по кнопке [Личный кабинет].");
        this.click(By.xpath(bPersoncab));
        this.sleep(1);
	// Ожидание загрузки страницы
	if(browser.waitForElementNotDisplay(By.xpath("//div[@id='shadowglass-clock']")) && browser.waitForElementDisplay(By.xpath("//a[contains(.,'Добавить услугу')]"))){
            log.info("Страница [Личный кабинет] отображается.");
	    result=true;
	}
	else
            log.error("Страница [Личный кабинет] не отображается.");
	return result;
    }
    
        //получает id текущей captcha
        public String getCaptchaId() {
            //получаю адрес картинки, представляю его как массив строк
            String listOfId[] = browser.getWebDriver().findElement(By.xpath(captcha)).getAttribute("src").split("(id=)");
            //последнее значение - id captcha
            String id = listOfId[listOfId.length - 1];
            log.info("Captcha id: " + id);
            return id;
        }
        
        //получает id текущей captcha если захотим явно указать xpath
        public String getCaptchaId(String xpath) {
            //получаю адрес картинки, представляю его как массив строк
            String listOfId[] = browser.getWebDriver().findElement(By.xpath(xpath)).getAttribute("src").split("(id=)");
            //последнее значение - id captcha
            String id = listOfId[listOfId.length - 1];
            log.info("Captcha id: " + id);
            return id;
        }
        
        //ввод текста captcha
        public void inputCaptchaAnswer(String captchaAnswer) {
            log.info("input captcha answer: " + captchaAnswer);
            browser.getWebDriver().findElement(By.xpath(answer)).sendKeys(captchaAnswer);
        }
        
        public void inputCaptchaAnswer(String xpath, String captchaAnswer) {
            log.info("input captcha answer: " + captchaAnswer);
            browser.getWebDriver().findElement(By.xpath(xpath)).sendKeys(captchaAnswer);
        }
   
    /**
     * Клик по линку [Личный кабинет] в крошках
     */
        public boolean clickPersoncabCrumbs() {
	boolean result=false;
	log.info("Клик по линку [Личный кабинет] в крошках.");
        browser.waitForElementDisplay(By.xpath(bPersoncabCrumbs));
        this.click(By.xpath(bPersoncabCrumbs));
        this.sleep(1);
	// Ожидание загрузки страницы
	if(browser.waitForElementNotDisplay(By.xpath("//div[@id='shadowglass-clock']")) && browser.waitForElementDisplay(By.xpath("//a[contains(.,'Добавить услугу')]"))){
            log.info("Страница [Личный кабинет] отображается.");
	    result=true;
	}
	else
	  log.info("Страница [Личный кабинет] не отображается.");
	return result;
    }
    
     /**
     * Клик по линку [Главная] в крошках
     */
        public void clickMainCrumbs() {
	log.info("Клик по линку [Главная] в крошках.");
        this.click(By.xpath(bMainCrumbs));
    }
    
    /**
     * Клик по логотипу
     */
        public boolean clickMainLogo() {
	if(browser.secondClick(logo, "Логотип(На главную).", "//a[contains(.,'Все популярные услуги')]", 3L))
		return true;
	else return false;
	}
        
    /**
     * Клик по линку [Каталог услуг] в крошках
     */
        public boolean clickStateStructureCrumbs() {
        boolean result=false;
	log.info("Клик по линку [Каталог услуг] в крошках.");
        this.click(By.xpath(bStateStructureCrumbs));
	// Ожидание загрузки страницы
	if(browser.waitForElementDisplay(By.xpath("//div[text()='Услуги для:']")) && browser.waitForElementNotDisplay(By.xpath("//div[@class='catalog block']//div[@class='loading']"))){
            log.info("Страница [Каталог услуг] отображается.");
	    result = true;
	}
        else
            log.info("Страница [Каталог услуг] не отображается.");
	return result;
    }
    /**
     * Проверка отображения диалога с информацией об ошибке
     */
    public boolean isErrorDialogDisplay() {
    	boolean result = browser.isElementPresent(By.xpath("//div[contains(@style,'display: block')]/div[contains(@class,'lk_dialog_error')]"));
        if(result)
	 	log.error("Диалог с информацией об ошибке отображается.");
	else
            log.info("Диалог с информацией об ошибке не отображается.");
	return result;
    }
    
     /**
     * Ввод значения в стоку поиска
     */
    public void typeToSearch(String text) {
	log.info("Ввод текста \""+ text +"\" в строку поиска.");
        type(By.xpath(iSearch), text);
    }
		
    /**
     * Методы общие для всех страниц. Ввод значения в поле, имеющее подпись по последующему xpath
     */
    public void inputTextByLabel(String label, String text) {
    	log.info("Ввод значения [" + label + "]: "+text+".");
        browser.getWebDriver().findElement(By.xpath("//label[contains(text(),'" + label + "')]/../..//input")).clear();
        browser.getWebDriver().findElement(By.xpath("//label[contains(text(),'" + label + "')]/../..//input")).sendKeys(text);
//Если вводим дату, то нажимаем кнопку ESC
	Pattern p = Pattern.compile("[\\d]{2}.[\\d]{2}.[\\d]{4}");
	Matcher m = p.matcher(text);
        if(m.matches()){
	 	browser.getWebDriver().findElement(By.xpath("//label[contains(text(),'" + label + "')]/../..//input")).sendKeys(Keys.ESCAPE);
            	sleep(1);
                }
    }

    /**
     * Проверка, что диалоговое окно отображается
     */
    public boolean isDialogDisplay(String title, String text) {
    	boolean result = true;
	//Отображается?
    	if(!browser.waitForElementDisplay(By.xpath("//div[contains(@class,'ui-dialog')][contains(@style,'display: block')]/div//div[contains(@class,'title')][contains(.,'" + title + "')]")))
		result=false;
	else
		if(!browser.waitForElementDisplay(By.xpath("//div[contains(@class,'ui-dialog')][contains(@style,'display: block')]/div//div[contains(@class,'dialog-content')][contains(.,'" + text + "')]")))
		result=false;
        if(result)
            log.info("Отображается диалоговое окно.\n[Заголовок]" + title +".\n[Текст]" + text +".");
	else
       		log.error("Диалоговое окно не отображается.");
	return result;
    }
    
    /**
     * Клик по кнопке на диалоговом окне
     */
    public void clickDialogButton(String text) {
        log.info("Клик по кнопке [" + text + "].");
	  this.click(By.xpath("//div[contains(@class,'ui-dialog')][contains(@style,'display: block')]/div//ul[contains(@class,'dialog-buttons')]/a[contains(.,'" + text + "')]"));
    }
    
    /**
     * Проверка, что диалоговое окно не отображается
     */
    public boolean isDialogNotDisplay(String title, String text) {
    	boolean result = true;
    	if(!browser.waitForElementNotDisplay(By.xpath("//div[contains(@class,'ui-dialog')][contains(@style,'display: block')]/div//div[contains(@class,'title')][contains(.,'" + title + "')]")))
		result=false;
	else
		if(!browser.waitForElementNotDisplay(By.xpath("//div[contains(@class,'ui-dialog')][contains(@style,'display: block')]/div//div[contains(@class,'dialog-content')][contains(.,'" + text + "')]")))
		result=false;
        if(result)
            log.info("Диалоговое окно не отображается.\n[Заголовок]" + title +".\n[Текст]" + text +".");
	else
       		log.error("Диалоговое окно отображается.");
	return result;
    }
    
    /**
     * Проверка, что диалоговое окно не отображается
     */
    public boolean isDialogNotDisplay(String title) {
    	boolean result = true;
    	if(!browser.waitForElementNotDisplay(By.xpath("//div[contains(@class,'ui-dialog')][contains(@style,'display: block')]/div//div[contains(@class,'title')][contains(.,'" + title + "')]")))
		result=false;
        if(result)
            log.info("Диалоговое окно не отображается. [Заголовок]" + title +".");
	else
       		log.error("Диалоговое окно отображается.");
	return result;
    }
    
    /**
     * Проверка, что диалоговое окно не отображается
     */
    public boolean isDialogNotDisplay(String title, boolean logging, int wait) {
    	boolean result = true;
    	if(!browser.waitForElementNotDisplay(By.xpath("//div[contains(@class,'ui-dialog')][contains(@style,'display: block')]/div//div[contains(@class,'title')][contains(.,'" + title + "')]"), wait))
		result=false;
	if(logging){	
        	if(result)
            		log.info("Диалоговое окно не отображается. [Заголовок]" + title +".");
		else
       			log.error("Диалоговое окно отображается.[Заголовок]" + title +".");
	}
	return result;
    }
       
    /**
     * Получения текста из ноды. Возвразаем массив
     */
    public String[] getTextFromElements(By by) {
    	List<WebElement> elemList = browser.getWebDriver().findElements(by);
	String[] arr = null;
	arr = new String[elemList.size()];
		for(WebElement element : elemList){
			int i = elemList.indexOf(element);
			arr[i] = element.getText();
			}
	return arr;
    }
    
 // Получения значений атрибута из ноды. Возвразаем массив
    public String[] getAttrDataFromElements(By by, String attrName) {
    	List<WebElement> elemList = browser.getWebDriver().findElements(by);
	String[] arr = new String[elemList.size()];
	for(WebElement element : elemList){
		int i = elemList.indexOf(element);
		arr[i] = element.getAttribute(attrName);
		}
	return arr;
    }

     /**
     * Логирование соответствующего сообщения
     */
    public boolean logMessage(boolean result, String trueMessage, String falseMessage) {
    	if(result)
            log.info(trueMessage);
	else
       		log.error(falseMessage);
	return result;
    }

    /**
     * Метод возвращающий дату в будущем или прошлом если аргумент отрицательный
     */
    public String getDateInTheFutureOrThePast (int days) {
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(new Date());
	SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
	calendar.add(Calendar.DATE, days);
	return formatter.format(calendar.getTime());
        }
    
    /**
     * Метод возвращающий дату в будущем или прошлом с учётом выходных
     */
    public String getDateNotWeekend(int days) {
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(new Date());
	SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
	calendar.add(Calendar.DATE, days);
	int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
	if(dayOfWeek == Calendar.SUNDAY) calendar.add(Calendar.DATE,1);
	if(dayOfWeek == Calendar.SATURDAY) calendar.add(Calendar.DATE,2);
      	return formatter.format(calendar.getTime());
        }
    /**
     * Метод возвращающий случайное положительное число в диапазоне, тоесть больше 0
    */
    public int getRandomNum(int max)
	{
    	Random random = new Random();
    	int randNum = 0;
    	while(randNum == 0)
    		 randNum = Math.abs(random.nextInt(max+1));
    	return randNum;
	}
    
    public void openUrl(String url) {
	log.info("Открытие страницы. URL: "+url +" .");
	browser.getWebDriver().get(url);
    }  
    
    /**
	 * Метод, позволящий произвести обновлние страницы
	*/
    public void refreshPage(){
    	log.info("Обновляем страницу.");
       	browser.getWebDriver().navigate().refresh();
	}
    
    /**
     * Проверка отображения страницы-дисклеймера.
     */
   public boolean isDisclaimerPageDisplay(String title, String subtitle, String text) {
   	boolean result=true;
        if(!browser.waitForElementDisplay(By.xpath("//div[contains(@class,'popupMsg')]/h1/span[contains(text(),'"+title+"') or contains(.,'"+title+"')]"))){
        	result=false;
        }
         else if(!subtitle.equals("") && !browser.waitForElementDisplay(By.xpath("//div[contains(@class,'popupMsg')]/h2[@class='subtitle'][contains(text(),'"+subtitle+"') or contains(.,'"+subtitle+"')]"))){
			result=false;
		}
        else if(!browser.waitForElementDisplay(By.xpath("//div[contains(@class,'popupMsg')]//p[@class='popupText'][contains(normalize-space(text()),'"+text+"') or contains(normalize-space(.),'"+text+"')]")))
			result=false;
		if(result)
			log.info("Отображается страница-дисклеймер.\n[Заголовок]" + title +".\n[Подзаголовок]" + subtitle +".\n[Текст]" + text +".");
		else{
			log.error("Страница-дисклеймер не отображается.");
			log.error("Или не найден один из элнментов.\n[Заголовок]" + title +".\n[Подзаголовок]" + subtitle +".\n[Текст]" + text +".");
		}
	return result;
    }
   
    /**
     * Проверка отсутствия отображения страницы-дисклеймера.
     */
   public boolean isDisclaimerPageNotDisplay(String title, String subtitle, String text) {
   	boolean result=true;
        if(browser.waitForElementDisplay(By.xpath("//div[contains(@class,'popupMsg')]/h1/span[contains(text(),'"+title+"') or contains(.,'"+title+"')]"), 1L)){
        	result=false;
        }
        else if(browser.waitForElementDisplay(By.xpath("//div[contains(@class,'popupMsg')]/h2[@class='subtitle'][contains(text(),'"+subtitle+"') or contains(.,'"+subtitle+"')]"), 1L))	
			result=false;
        else if(browser.waitForElementDisplay(By.xpath("//div[contains(@class,'popupMsg')]//p[@class='popupText'][contains(normalize-space(text()),'"+text+"') or contains(normalize-space(.),'"+text+"')]"), 1L))
			result=false;
		if(result)
			log.info("Страница-дисклеймер не отображается.");
		else
			log.error("Отображается страница-дисклеймер.\n[Заголовок]" + title +".\n[Подзаголовок]" + subtitle +".\n[Текст]" + text +".");
	return result;
    }
   
     /**
     * Проверка отображения дисклеймера
     */
    public boolean isPortalDisclaimerDisplay(String typeMnemonic, String msg) {
     boolean result=true;
     String name="";
     if(typeMnemonic.equals("PGU"))
     	name="Общий дисклеймер портала";
     else if(typeMnemonic.equals("STATE_STRUCTURE"))
     	name="Дисклеймер для ведомства";
     if(!browser.waitForElementDisplay(By.xpath(disclPortal + "[@data='" + typeMnemonic + "']")))
	result=false;
     	else if(!browser.getText(disclPortal + "[@data='" + typeMnemonic + "']//div[@class='warningMsgText']").equals(msg))
		result=false;
     if(result){	
	log.info(name + " отображается.");
        log.debug("Id="+getPortalDisclaimerIdByMsg(msg));
     }
     else{
        log.error(name + " не отображается.");
     }
     return result;
    }
    
    /**
     * Проверка дисклеймера на отсутствие
     */
    public boolean isPortalDisclaimerNotDisplay(String typeMnemonic, String msg) {
        boolean result=true;
        String name="";
        if(typeMnemonic.equals("PGU"))
     		name="Общий дисклеймер портала";
     	else if(typeMnemonic.equals("STATE_STRUCTURE"))
     		name="Дисклеймер для ведомства";
        if(!browser.waitForElementNotDisplay(By.xpath(disclPortal + "[@data='" + typeMnemonic + "']//div[@class='warningMsgText'][contains(text(),'" + msg + "')]")))
          	result=false;
	if(result)
		log.info(name + " отсутствует на странице.");
	else
		log.error(name + " присутствует на странице.");
	return result;
    }
    
    /**
     * Ожидание дисклеймера
     */
    public boolean waitForPortalDisclaimerDisplay(String typeMnemonic, String msg, int sleep, int timeout) {
	boolean result=true;
        while(browser.waitForElementNotDisplay(By.xpath(disclPortal + "[@data='" + typeMnemonic + "']//div[@class='warningMsgText'][contains(text(),'" + msg + "')]"),1L)) {
        	sleep(sleep);
        	refreshPage();
		timeout=timeout-sleep;
		log.debug("Timeout: "+timeout+" sec.");
                if (timeout <= 0) {
                    log.error("Дисклеймер не отобразился. Проверка остановлена по таймауту.");
                    result=false;
		    break;
                }
	}
       return result;
    }
    
    /**
     * Ожидание отсутствие дисклеймера
     */
   public boolean waitForPortalDisclaimerNotDisplay(String typeMnemonic, String msg, int sleep, int timeout) {
	boolean result=true;
        while(browser.waitForElementDisplay(By.xpath(disclPortal + "[@data='" + typeMnemonic + "']//div[@class='warningMsgText'][contains(text(),'" + msg + "')]"), 1L)) {
        	sleep(sleep);
        	refreshPage();
		timeout=timeout-sleep;
		log.debug("Timeout: "+timeout+" sec.");
                if (timeout <= 0) {
                    log.error("Дисклеймер отображается. Проверка остановлена по таймауту.");
                    result=false;
		    break;
                }
	}
       return result;
    }
    
    /**
     * Клик по кнопке "Закрыть дисклеймер"
     */
   public void closePortalDisclaimer(String typeMnemonic) {
	log.info("Клик по кнопке Закрыть дисклеймер.("+typeMnemonic+")");
        this.click(By.xpath(disclPortal + "[@data='" + typeMnemonic + "']//a[@class='warningMsgClose']"));
   }
    
    /**
     * Получаем id дисклеймера по тексту
     */
   public int getPortalDisclaimerIdByMsg(String msg) {
        return Integer.parseInt(browser.getAttributeValue(disclPortal + "//div[contains(text(),'" + msg + "')]/..//a[@class='warningMsgClose']", "id"));
    }
   
    /**
     * Удаляем все cookie браузера
     */
    public void deleteAllCookies() {
    	browser.getWebDriver().manage().deleteAllCookies();
   }
    
    /**
     * Удаляем cookie дисклеймера
     */
   public void deletePortalDisclaimerCookie(int id) {
	   browser.getWebDriver().manage().deleteCookieNamed("hiddenWarningMsgId"+id);
   }
    
    /**
     * Getters
     */
    public String getBKatalogElSrv(){
    	return bKatalogElSrv;
    }
    
     /**
     * Проверка отображения страницы-ошибки
     */
    public boolean isErrorPageDisplay(String title, String text) {
    	boolean result=true;
        if(!browser.waitForElementDisplay(By.xpath("//div[contains(@class,'error')]/h1[@class='title'][contains(text(),'"+title+"') or contains(.,'"+title+"')]"))){
            result=false;
        }
        else if(!browser.waitForElementDisplay(By.xpath("//div[contains(@class,'error')]//p[contains(normalize-space(text()),'"+text+"') or contains(normalize-space(.),'"+text+"')]")))
	    result=false;
        if(result)
                log.info("Отображается страница-ошибка.\n[Заголовок]" + title +".\n[Текст]" + text +".");
        else{
                	log.error("Страница-ошибка не отображается.");
			log.error("Или не найден один из элнментов.\n[Заголовок]" + title +".\n[Текст]" + text +".");
		}
	return result;
    }
    
    /**
     * Получение активной цели услуги на странице услуги
     */
    public String getActiveTarget(){
	String result ="";
	String activeTarget = "//li[contains(@class,'related-service') and contains(@class,'active')]//span[@class='button-related-services-text']";
	if(browser.isElementDisplay(By.xpath(activeTarget)))
		result = browser.getText(activeTarget);
	else{
		log.error("Активная цель не отображается.");
		result = null;
	}
	return result;
    }
    
    
    /**
     * Вызов исключения
     */
    public void fail() {    	
        throw new TestFailedException();
    }
}
