package autotest.core.sf;
import org.openqa.selenium.By;

/**
 * Form helpers that find controls only inside the form step whose style contains "block", so
 * hidden steps with the same id or label are never matched.
 */
public class ACTIONS extends BasicPage {
        
    //ComboBox
    public void validateComboBoxWithScrollById(String id, String text, String message) {
        
        //Объявление констант и ХПАТ
        String textFieldXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id + "']/div/input";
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
        // The combo box is cleared only when its watermark differs from "[Не выбрано]"; a box
        // already at the default skips straight to the validator check.
        if (!fieldText.equals("[Не выбрано]")){
            
            // Вызываем выпадающий список
            click(By.xpath(ComboBoxXpath));
            
            if(browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay))){
            
                // The list counts as loaded only once a second option is displayed; with one
                // option it is taken as still loading and the test fails.
                if(browser.waitForElementDisplay(By.xpath(ComboBoxSecondValue))){
                
                    if(browser.isElementDisplay(By.xpath(ComboBoxNotSelectedValue))){
                        click(By.xpath(ComboBoxNotSelectedValue));
                        // Picking "[Не выбрано]" must close the list; if the holder stays
                        // displayed the next step would act on an open list, so the test fails
                        // here.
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
            // A one-second pause gives the next step time to render before the validator message
            // is looked up.
            sleep(1);
        }
        else {
            log.info("Проверка валидатора [" + message + "] для списка [id=" + id + "] " 
                    + "при вводе значения [" + text + "].");
            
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
     * Picks the option whose label contains value in the first radio panel whose label contains
     * label.
     */
    public void selectRadioButtonByLabel(String label, String value){
        selectRadioButtonByLabel(label, value, 1);
    }
    
    /**
     * numOfValue is a 1-based XPath position over all radio icons of every matching panel
     * together, so with two matching panels of three options each, 4 selects the first option of
     * the second panel.
     */
    public void selectRadioButtonByLabel(String label, int numOfValue){
        String radioListValueXPath = "(//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]" 
                + "//div[contains(@class,'Radio')][label[contains(.,'" + label + "')]]/ul//a/i)[" + numOfValue + "]";

        log.info("Радио панель [" + label + "] выбор значения #" + numOfValue + ".");

        click(By.xpath(radioListValueXPath));
    } 
    
    /**
     * numOfElement is a 1-based position among the matching radio divs under their common parent,
     * and label and value match by substring, so "Да" also matches "Данные".
     */
    public void selectRadioButtonByLabel(String label, String value, int numOfElement){
        String radioListValueXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]" 
                + "//div[contains(@class,'Radio')][label[contains(.,'" + label + "')]][" + numOfElement + "]" 
                + "/ul//a[label[contains(.,'" + value + "')]]/i";

        log.info("Радио панель [" + label + "](#" + numOfElement + ") выбор значения: " + value + ".");

        click(By.xpath(radioListValueXPath));
    }    
    
    /**
     * The outer parentheses make numOfValue count across every icon the inner path returns, not
     * per list.
     */
    public void selectRadioButtonByLabel(String label, int numOfElement, int numOfValue){
        String radioListValueXPath = "(//div[@class='PGU-FormStep' and contains(@style,'block')]" 
                + "//div[contains(@class,'Radio')][label[contains(.,'" + label + "')]][" + numOfElement + "]" 
                + "/ul//a/i)[" + numOfValue + "]";

        log.info("Радио панель [" + label + "](#" + numOfElement + ") выбор значения #" + numOfValue + ".");

        click(By.xpath(radioListValueXPath));
    }        

    /**
     * value is spliced into the XPath as is, so a value containing an apostrophe breaks the
     * expression.
     */
    public void selectRadioButtonById(String id, String value) {        
        String radioListValueXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]" 
            + "//div[@id='" + id + "']/ul//a[label[contains(.,'" + value + "')]]/i";
        
        log.info("Радио панель [id=" + id + "] выбор значения: " + value + ".");

        click(By.xpath(radioListValueXPath));
    }

    public void selectRadioButtonById(String id, int numOfValue) {        
        String radioListValueXPath = "(//div[@class='PGU-FormStep' and contains(@style,'block')]" 
                + "//div[@id='" + id + "']/ul//a/i)[" + numOfValue + "]";
        
        log.info("Радио панель [id=" + id + "] выбор значения #" + numOfValue + ".");

        click(By.xpath(radioListValueXPath));
    }    
    
    /**
     * Compares the label of the li marked active with text by exact equality and returns the
     * result without failing the test on a mismatch.
     */
    public boolean verifyRadioButtonById(String id, String text) {
        
        boolean result = false;
        // Получить активное значение

        String selectedValueXpath = "//div[@class='PGU-FormStep' and contains(@style,'block')]" 
                + "//div[@id='" + id + "']/ul/li[contains(@class,'active')]/a/label";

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
     * With non-empty text nothing is entered here; only the validator message is checked, so the
     * field must already hold that value.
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

        click(By.xpath(checkBoxXPath));
    }

    /**
     * value goes through Boolean.parseBoolean, so anything other than "true" in any case, null
     * included, means unchecked; clicking only on mismatch keeps repeated calls from toggling the
     * box back.
     */
    public void selectCheckBoxById(String id, String value) {
        
        // Получение состояния
        boolean checkboxState = getCheckBoxStateById(id);
        
        boolean setVal = Boolean.parseBoolean(value);
        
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
    
    /**
     * Returns the comparison instead of failing on a mismatch, but failure() is still called when
     * the label is not displayed.
     */
    public boolean verifyCheckBoxById(String id, String value) {
        
        boolean result = false;
        
        boolean state = Boolean.parseBoolean(value);

        String checkBoxActiveXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')" 
                + "]//div[@id='" + id + "'][contains(@class,'active')]";
        
        String checkBoxXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')" 
                + "]//div[@id='" + id + "']/a/label";
        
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
     * Waits for the label first so an unchecked box is not confused with a box that has not
     * rendered yet.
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
     * Always unchecks the box before the validator check, so the message being tested is the one
     * for an unset checkbox.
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
    
    /**
     * numOfElement is a 1-based position over the matches in document order, counting only panels
     * and buttons not hidden by style.
     */
    public void clickCloneButtonByLabel(String label, int numOfElement){
        String cloneButton = "(//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]" 
                + "//div[contains(@class,'PGU-Panel-cloneButton') and not(contains(@style,'none'))]" 
                + "/span[contains(text(),'" + label + "')])[" + numOfElement + "]";

        log.info("Клик по кнопке клонирования панели [" + label + "](#" + numOfElement + ").");
   
        click(By.xpath(cloneButton));
    }     
        
}
