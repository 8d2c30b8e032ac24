package autotest.core.sf;
import org.openqa.selenium.By;

/**
 * Класс общих действий.
 * 
 * 
 */
public class ACTIONS extends BasicPage {
	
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
			
		// The five search inputs are picked by position, 1 to 5, in the visible widget, so the
		// order region, district, city, town, street must match the page layout.
		String regionList = "(//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@class='pgu-combobox-search-input'])[1]";
		String regionListNotEmpty = "(//div[@class='kladrWrap'][contains(@style,'display: block')]//div[label[text()='Регион']]/..//a[@class='selectOption'])[2]";
		// The value is spliced into the XPath unescaped, so a name containing an apostrophe breaks
		// the expression. The match is on exact span text.
		String regionOption = "//div[@class='kladrWrap'][contains(@style,'display: block')]//div/a[span[text()='"+region+"']]";
			
		String districtList = "(//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@class='pgu-combobox-search-input'])[2]";
		String districtListNotEmpty = "(//div[@class='kladrWrap'][contains(@style,'display: block')]//div[label[text()='Район']]/..//a[@class='selectOption'])[2]";
		String districtOption = "//div[@class='kladrWrap'][contains(@style,'display: block')]//a[span[text()='"+district+"']]";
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
			
		String houseXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='HOUSE']";
		String corpusXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='BUILDING1']";
		String structureXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='BUILDING2']";
		String apartmentXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='APARTMENT']";
		String indexXPath = "//div[@class='kladrWrap'][contains(@style,'display: block')]//input[@name='POST_INDEX']";
			
		String houseEmptyCheckbox = "//div[@class='kladrWrap'][contains(@style,'display: block')]//div[div/div/input[@name='HOUSE']]/div/ul/li";
		String apartmentEmptyCheckbox = "//div[@class='kladrWrap'][contains(@style,'display: block')]//div[div/div/input[@name='APARTMENT']]/div/ul/li";
			
		String bSave = "//div[@class='kladrWrap'][contains(@style,'display: block')]//a[@class='kladrButtonSave']";

		//Начинаем заполнение    
		if (browser.waitForElementDisplay(By.xpath(KLADRWidgetDisplay))){
			boolean flag = true;
			int count = 0;
				
			// Blank fields are skipped for the region only; for district, city, town and street an
			// empty string selects "Не выбрано" instead. Passing null throws NullPointerException
			// here and on every other equals check.
			if (!region.equals("")){
				log.info("Выбор региона.");
				log.info("Клик по справочнику.");
				//Кликаем в поле "Регион" 
				click(By.xpath(regionList));
					
				flag = true;
				count = 0;
				//Повторяем клик, пока справочник не отобразится (не более 60 попыток)
				while (flag){
					// The list counts as opened once its second selectOption entry is displayed;
					// the first entry alone does not count, so a list with fewer than two entries
					// is treated as not shown.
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
						
					// The loop ends after 60 failed checks (each about one second of wait plus one
					// second of sleep), but the option is clicked anyway, so a list that never
					// opens surfaces as a failed click on the option rather than here.
					if (count == 60){
						flag = false;
					}       
				}
				log.info("Выбор значения ["+region+"].");
				click(By.xpath(regionOption));
				sleep(1);                 
			}
				
			// Each level is filled after the one above it, since the choice made in one list
			// determines what the next list offers; reordering these blocks changes which options
			// exist.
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
				// The combobox must be opened before "Не выбрано" can be clicked, so both clicks
				// are needed to clear a level left over from an earlier address.
				click(By.xpath(districtList));
					
				click(By.xpath(districtNotSelected));
				sleep(1);
			}
				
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
				
							
			log.info("Ввод значения в поле Дом ["+house+"].");
			if (!house.equals("")){
				type(By.xpath(houseXPath), house);
			}
			else{
				// An empty house or apartment is marked with the checkbox next to the field
				// instead of leaving the field blank.
				click(By.xpath(houseEmptyCheckbox));
			}
				
			log.info("Ввод значения в поле Корпус ["+corpus+"].");
			if (!corpus.equals("")){
				type(By.xpath(corpusXPath), corpus);
			}
			else{
				// An empty corpus or structure is entered as one space rather than left blank.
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
				
			// An empty index leaves the field as it is, so any value already in it is saved
			// unchanged.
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

			// Saving counts as done only when the widget closes; if it stays open the step is
			// failed.
			if (!browser.waitForElementNotDisplay(By.xpath(KLADRWidgetDisplay))){
				log.error("Виджет не закрыт.");
				failure();
			}
		}
		else{
			// If the widget never appears, nothing is filled and the step is failed.
			log.error("Виджет не отображается.");
			failure();
		}
	}
}
