package autotest.core.sf;

import org.openqa.selenium.By;

public class ACTIONS extends BasicPage {
   
    /**
     * Opens the numOfElement-th visible combo box with this label and scrolls through its lazily
     * loaded options until one containing value shows, then clicks it.
     */
    public void selectComboBoxWithScrollByLabel(String label, String value, int numOfElement) {
    	String ComboBoxXpath = "(//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]//div[label[contains(.,'" + label + "')]]/div/div[contains(@class,'ComboBoxFace')])[" + numOfElement + "]";
		String textField = "//div[@class='PGU-FormStep' and contains(@style,'block')]/div/div[not(contains(@style,'none'))]//div[label[contains(.,'" + label + "')]]/div/div[contains(@class,'ComboBoxFace')]";
		// This replaces the indexed XPath built above; the element actually clicked comes from
		// choiseDisplayedXpath on the unindexed path with numOfElement.
		ComboBoxXpath = browser.choiseDisplayedXpath(textField, numOfElement);
		String ComboBoxLoading = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='pgu-combobox-option-loading']";
    	// The value is matched with contains(), so the first visible option whose text holds it as
    	// a substring gets clicked, and a quote in value breaks the XPath.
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
    		// A second option must show before searching; with only one option the list counts as
    		// not loaded and the call fails.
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
	    	    		// Clicking an option must close the dropdown; an open holder afterwards
	    	    		// counts as a failure even though the value was clicked.
	    	    		if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) {
	    	    			log.error("Справочник [" + label + "] не закрыт.");
	    	    			failure();
	    	    		}
	    	    	} else {
	    	    		lastElementBefore = browser.getWebDriver().findElements(By.xpath(ComboBoxValueSection)).size();
	    	    		moveToElement = ComboBoxValueIndex + "[" + lastElementBefore + "]";
	    	    		// Scroll to the last loaded option so the list loads its next batch; the
	    	    		// count before and after the scroll shows whether anything new arrived.
	    	    		browser.ScrollPageToElement(By.xpath(moveToElement));
	    	        	browser.waitForElementNotDisplay(By.xpath(ComboBoxLoadingMoreValues));
	    	        	// The fixed two-second pause after the loading indicator goes lets the new
	    	        	// options render before they are counted again.
	    	        	sleep(2);
	    	    		lastElementAfter = browser.getWebDriver().findElements(By.xpath(ComboBoxValueSection)).size();
	    	    		// The loop ends only when the value shows or a scroll adds no options, so
	    	    		// a value past the final batch makes this fail instead of looping forever.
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
    		// This check also runs after the not-loaded branch has already called failure(), since
    		// isElementFound stays false there.
    		if (!isElementFound) {
    			log.error("Значение [" + value + "] не отображается в списке [" + label + "](#" + numOfElement + ").");
    			failure();
    		};    		
    	} else {
			log.error("Список [" + label + "](#" + numOfElement + ") не отображается.");
			failure();
    	}
    }

    /**
     * Picks option numOfValue (1-based) in the numOfElement-th combo box with this label, without
     * scrolling, so only the first 20 options can be reached.
     */
    public void selectComboBoxWithScrollByLabel(String label, int numOfElement, int numOfValue) {
    	String ComboBoxXpath = "(//div[@class='PGU-FormStep' and contains(@style,'block')]//div[label[contains(.,'" + label + "')]]/div/div[contains(@class,'ComboBoxFace')])[" + numOfElement + "]";
		String ComboBoxLoading = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='pgu-combobox-option-loading']";
    	// Options are matched by exact class, plain or "selected", so the index counts the
    	// currently selected option as well.
    	String ComboBoxValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='PGU-ComboBoxOption' or @class='PGU-ComboBoxOption selected'])[" + numOfValue + "]";
    	String ComboBoxNotSelectedValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'Не выбрано')]";
    	String ComboBoxOptionsDisplay = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]";
    	String ComboBoxSecondValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])[2]";
    	// Values above 20 are refused before the list is opened; zero or negative values pass this
    	// check and then fail because no option matches.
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
    
    /**
     * Same as the indexed overload, except the label XPath has no index, so the first matching
     * combo box on the visible form step is clicked.
     */
    public void selectComboBoxWithScrollByLabel(String label, int numOfValue) {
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

    /**
     * Returns true only on an exact match between the watermark text of the combo box with this id
     * and text; a mismatch is logged but does not call failure().
     */
    public boolean verifyComboBoxWithScrollById(String id, String text) {
    	boolean result = false;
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
  }
