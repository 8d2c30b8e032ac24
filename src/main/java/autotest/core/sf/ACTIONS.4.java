package autotest.core.sf;

import autotest.core.util.Assistant;
import java.util.ArrayList;
import org.openqa.selenium.By;

public class ACTIONS extends BasicPage {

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
        // Each null argument becomes an empty string so the equals("") checks below never throw
        // and a null is handled the same way as an omitted field.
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

        String bByManually = "//div[@class='kladrWrap' and contains(@style,'block')]//a[contains(.,'Ввести адрес вручную')]";

        // All field XPaths require the widget wrapper to be shown with display: block, so nothing
        // is touched until the widget is visible.
        if (browser.waitForElementDisplay(By.xpath(KLADRWidgetDisplay))) {
            log.info("Клик по кнопке [Ввести адрес вручную].");
            // The manual entry button must be clicked first, otherwise the individual address
            // inputs are not available.
            click(By.xpath(bByManually));

            log.info("Ввод значения в поле Регион [" + region + "].");
            // Region, town, corpus, structure and index have no "empty" option in the widget, so
            // an empty value is sent as a single space instead.
            if (!region.equals("")) {
                type(By.xpath(regionXPath), region);
            } else {
                type(By.xpath(regionXPath), " ");
            }

            log.info("Ввод значения в поле Район [" + district + "].");
            if (!district.equals("")) {
                type(By.xpath(districtXPath), district);
            } else {
                // District, city, street, house and apartment each have an "empty value" list item
                // next to the input; it is clicked instead of typing when no value is given.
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

            // The index is entered last, after all other parts of the address.
            log.info("Ввод значения в поле Индекс [" + index + "].");
            if (!index.equals("")) {
                type(By.xpath(indexXPath), index);
            } else {
                type(By.xpath(indexXPath), " ");
            }

            log.info("Клик по кнопке [Сохранить].");
            // After saving, the widget is expected to close; if it stays visible the step is
            // treated as failed.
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
        // By default the first displayed address field with this label is used.
        typeAddressByLabel(label, index, region, district, city, town, street, house, corpus, structure, apartment, 1);
    }

    /**
     * numOfElement is a 1-based position among the displayed Kladr blocks whose label contains the
     * given text.
     */
    public void typeAddressByLabel(String label, String index, String region, String district, String city, String town, String street, String house,
            String corpus, String structure, String apartment, int numOfElement) {
        // These first three locators are rebuilt below from the displayed match and are not used
        // in this form.
        String bChangeAddress = "//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]//div[label[contains(.,'"
                + label + "')] and contains(@class,'Kladr')][" + numOfElement
                + "]//a/span[contains(text(),'Изменить адрес')]";
        String bClearAddress = "//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]//div[label[contains(.,'"
                + label + "')] and contains(@class,'Kladr')][" + numOfElement + "]//a/span[contains(text(),'Очистить')]";
        String addressString = "//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]//div[label[contains(.,'"
                + label + "')] and contains(@class,'Kladr')][" + numOfElement + "]//span[@class='address-in-one']";

        String textField = "//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]//div[label[contains(.,'"
                + label + "')] and contains(@class,'Kladr')]";
        // The locator is rebased on the numOfElement-th displayed Kladr block with the matching
        // label, so hidden blocks with the same label are not counted.
        bChangeAddress = browser.choiseDisplayedXpath(textField, numOfElement) + "//a/span[contains(text(),'Изменить адрес')]";
        bClearAddress = browser.choiseDisplayedXpath(textField, numOfElement) + "//a/span[contains(text(),'Очистить')]";
        addressString = browser.choiseDisplayedXpath(textField, numOfElement) + "//span[@class='address-in-one']";

        log.info("Поле ввода адреса [" + label + "](#" + numOfElement + ").Клик по кнопке [Изменить адрес].");
        click(By.xpath(bChangeAddress));

        // The manual entry overload takes the separate address parts and does not parse a combined
        // string.
        changeAddressByManually(index, region, district, city, town, street, house, corpus, structure, apartment);

        // The check only confirms that the region appears in the shown address; the other parts
        // are not verified. An empty region always passes.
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

        // The trailing space keeps a final empty field (no apartment) from being dropped by the
        // split, so a full ten-part address still yields exactly ten items; a string like "101000;
        // Москва;;;;;;;;" becomes ten entries.
        address = address + " ";
        ArrayList<String> aList = Assistant.splitString(address, ";");
        // Any other field count logs an error and calls failure(); if failure() returns, the
        // fields stay empty and the method goes on to open the widget with them.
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
        click(By.xpath(bChangeAddress));

        // Unlike the other overloads, this one fills the widget through changeAddressByKLADR
        // rather than by manual entry.
        changeAddressByKLADR(index, region, district, city, town, street, house, corpus, structure, apartment);

        if (!browser.getText(addressString).contains(region)) {
            log.error("Указанный адрес не отображается.");
            failure();
        }
    }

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

    /**
     * Returns true only when the displayed address text equals the expected text exactly; a
     * mismatch is logged but does not call failure().
     */
    public boolean verifyAddressById(String id, String text) {
        boolean result = false;

        String addressString = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id + "']//span[@class='address-in-one']";
        String fieldText = browser.getText(addressString);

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

        // Any existing address is cleared first so the validator is checked against an empty
        // field.
        if (browser.isElementDisplay(By.xpath(bClearAddress))) {
            click(By.xpath(bClearAddress));
        }

        // Only an empty text triggers the "Далее" click that makes the validator run; a non-empty
        // text is never typed into the field.
        if (text.equals("")) {
            log.info("Проверка валидатора [" + message + "] для поля ввода адреса [id=" + id + "].");
            click(By.xpath(buttonDalee));
            // The one-second pause gives the validator message time to appear before it is
            // checked.
            sleep(1);
        }

        // The validator message is expected in every case, so a missing message always ends with
        // failure().
        if (isValidatorMessageDisplay(id, message)) {
            log.info("Сообщение валидатора отобразилось.");
        } else {
            log.error("Сообщение валидатора не отобразилось.");
            failure();
        }
    }

}
