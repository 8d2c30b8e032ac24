package autotest.core.sf;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

/**
 * Helpers for filling and checking fields on the form step currently shown. Every locator is
 * limited to the PGU-FormStep whose style contains 'block', so fields with the same id on hidden
 * steps are never matched.
 */
public class ACTIONS extends BasicPage {

    //проверка значения текстового поля
    public boolean verifyTextFieldById(String id, String text) {
        // Returns the result instead of failing, so the caller decides whether a mismatch stops
        // the test.
        boolean result = false;
        // The id is pasted between single quotes, so an id containing an apostrophe breaks the
        // XPath. The same holds for label and message in the locators below.
        String textFieldXPath = "//div[@class='PGU-FormStep' and contains(@style,'block')]"
                + "//div[@id='" + id + "']/div/input";
        String fieldText = browser.getAttributeValue(textFieldXPath, "value");
        // The comparison is exact and case-sensitive. Surrounding spaces or a different date
        // format count as a mismatch.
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

        String buttonDalee = "//a[span[@class='PGU-ButtonText'][contains(text(),'Далее')]]";
        // Заранее очистим поле
        browser.getWebDriver().findElement(By.xpath(textFieldXPath)).clear();
        // Проверка пустого значения
        if (text.equals("")) {
            log.info("Проверка валидатора [" + message + "] для текстового поля [id=" + id + "].");
            // An empty value raises no message by itself, so pressing "Далее" makes the form
            // validate the required field. The one-second pause gives the message time to appear
            // before the check.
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
            // A missing message fails the test here instead of returning false.
            failure();
        }
    }

    /**
     * The field container must carry the PGU-Error class, and the message is matched with
     * contains(). This means a fragment of the expected text is enough, and a longer real message
     * still passes.
     */
    public boolean isValidatorMessageDisplay(String id, String message) {
        boolean result = false;
        // Локатор сообщения валидатора поля
        String fieldError = "//div[@class='PGU-FormStep' and contains(@style,'block')]"
                + "//div[@id='" + id + "'][contains(@class,'PGU-Error')]"
                + "//div[@class='PGU-FieldError'][contains(text(),'" + message + "')]";
        // Проверка отображения сообщения валидатора
        result = browser.isElementDisplay(By.xpath(fieldError));
        return result;
    }

    public void typeDateFieldByLabel(String label, String text) {
        typeDateFieldByLabel(label, text, 1);
    }

    /**
     * numOfElement is 1-based, as XPath positions are. The one-argument overload passes 1, the
     * first matching date field.
     */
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
        // The locator actually used is the one returned by choiseDisplayedXpath for the unindexed
        // expression and numOfElement.
        textFieldXPath = browser.choiseDisplayedXpath(textField, numOfElement);
        log.info("Поле для ввода даты [" + label + "](#" + numOfElement
                + ") ввод значения: " + text + ".");
        browser.getWebDriver().findElement(By.xpath(textFieldXPath)).clear();
        browser.getWebDriver().findElement(By.xpath(textFieldXPath)).sendKeys(text);
        // При вводе полной даты закрываем всплывающий календарь
        Pattern p = Pattern.compile("[\\d]{2}.[\\d]{2}.[\\d]{4}");
        Matcher m = p.matcher(text);
        if (m.matches()) {
            // A complete date closes the popup calendar with Escape, so the calendar does not
            // cover later fields. Partial input leaves it open.
            browser.getWebDriver().findElement(By.xpath(textFieldXPath)).sendKeys(Keys.ESCAPE);
            sleep(1);
        }
    }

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
            // Date validation types through type(), while the text field and text area use
            // sendKeys().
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

    public void typeTextAreaByLabel(String label, String text) {
        typeTextAreaByLabel(label, text, 1);
    }

    /**
     * Unlike the date field, the indexed XPath is used directly, so the position counts every
     * visible matching textarea.
     */
    public void typeTextAreaByLabel(String label, String text, int numOfElement) {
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
}
