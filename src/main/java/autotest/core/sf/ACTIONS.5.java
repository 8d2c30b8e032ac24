package autotest.core.sf;

import org.openqa.selenium.By;

/**
 * Page actions for the form's combo boxes. Every locator is limited to the form step and option
 * holder whose style contains 'block', so hidden steps or lists with the same id are never
 * matched.
 */
public class ACTIONS extends BasicPage {

  /**
   * Opens the combo box with the given id and scrolls its lazily loaded options until one whose
   * text contains value appears, then clicks it. The match is a substring match, so the first
   * option containing value wins, and an empty value matches any option.
   */
  public void selectComboBoxWithScrollById(String id, String value) {
    String ComboBoxXpath = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
        + "']/div/div[contains(@class,'ComboBoxFace')]";
    String ComboBoxLoading = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='pgu-combobox-option-loading']";
    String ComboBoxValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'"
        + value + "')]";
    String ComboBoxValueSection = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')]";
    // Matches the container around the open holder while it carries the PGU-Loading class, which
    // is how loading more options is detected.
    String ComboBoxLoadingMoreValues = "//div[div[@class='pgu-combobox-holder' and contains(@style,'block')]][contains(@class,'PGU-Loading')]";
    String ComboBoxValueIndex = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])";
    String ComboBoxSecondValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])[2]";
    String ComboBoxNotSelectedValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'Не выбрано')]";
    String ComboBoxOptionsDisplay = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]";
    boolean isElementFound = false;
    boolean condition = true;

    log.info("Клик по списку [id=" + id + "].");
    click(By.xpath(ComboBoxXpath));
    // The option list is handled only after the holder opens. Otherwise the step fails at once.
    if (browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay))) { // ждем
                                                                           // открытия
                                                                           // списка.
      if (browser.waitForElementDisplay(By.xpath(ComboBoxSecondValue))) { // проверяем
                                                                          // на
                                                                          // два
                                                                          // значения.
        int lastElementBefore = 0;
        int lastElementAfter = 0;
        String moveToElement = "";
        // в цикле проверяем отображение значения; если его нет, то прокручиваем
        // до последнего отображенного элемента, ждем загрузку новых и сравниваем
        // кол-во элементов. Если новых не появилось, то выходим.
        while (condition) {
          // The value is checked before every scroll, so a value that is already visible is
          // clicked without scrolling.
          if (browser.isElementDisplay(By.xpath(ComboBoxValue))) {
            condition = false;
            isElementFound = true;
            log.info("Выбор значения [" + value + "].");
            click(By.xpath(ComboBoxValue));
            // After a click the holder must close. If it stays open, the selection is treated as
            // failed.
            if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) {
              log.error("Справочник [id=" + id + "] не закрыт.");
              failure();
            }
          } else {
            // кол-во до
            lastElementBefore = browser.getWebDriver().findElements(
                By.xpath(ComboBoxValueSection)).size();
            // XPath positions are 1-based, so a count of N addresses the last loaded option. For
            // example, 20 options give "(...)[20]". A count of 0 gives "[0]", which matches
            // nothing.
            moveToElement = ComboBoxValueIndex + "[" + lastElementBefore
                + "]"; // последний отображенный элемент по его индексу
            browser.ScrollPageToElement(By.xpath(moveToElement));
            browser.waitForElementNotDisplay(By.xpath(ComboBoxLoadingMoreValues));
            // A fixed pause after the loading indicator goes away gives newly added options time
            // to render before they are counted.
            sleep(2);

            lastElementAfter = browser.getWebDriver().findElements(
                By.xpath(ComboBoxValueSection)).size(); // кол-во после
            // The loop ends only when the value is found or a scroll adds no options. When the
            // count stays the same, for example 40 before and 40 after, the list is exhausted.
            if (!(lastElementAfter == lastElementBefore)) {
              log.info("В списке отобразились новые элементы.");
            } else {
              condition = false;
              isElementFound = false;
            }
          }
        }
      } else {
        log.error("Список не загрузился. Отображается 1 значение.");
        failure();
      }
      // Covers the exhausted-list case. The found branch sets isElementFound to true.
      if (!isElementFound) {
        log.error("Значение [" + value
            + "] не отображается в списке [id=" + id + "].");
        failure();
      }
    } else {
      log.error("Список [id=" + id + "] не отображается.");
      failure();
    }

  }

  /*
   * Выбор значения по его номеру в списке. Макс. номер = 20.
   */
  public void selectComboBoxWithScrollById(String id, int numOfValue) {
    String ComboBoxXpath = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
        + "']/div/div[contains(@class,'ComboBoxFace')]";
    String ComboBoxLoading = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='pgu-combobox-option-loading']";
    // The class must equal 'PGU-ComboBoxOption' or 'PGU-ComboBoxOption selected' exactly. Options
    // with any other class combination are not counted when positions are taken.
    String ComboBoxValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='PGU-ComboBoxOption' or @class='PGU-ComboBoxOption selected'])["
        + numOfValue + "]";
    String ComboBoxNotSelectedValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'Не выбрано')]";
    String ComboBoxOptionsDisplay = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]";
    String ComboBoxSecondValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])[2]";

    // Positions above 20 are rejected before the list is opened.
    if (numOfValue <= 20) { // проверяем номер значения для выбора.

      log.info("Клик по списку [id=" + id + "].");
      click(By.xpath(ComboBoxXpath));
      if (browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay))) { // ждем
                                                                             // открытия
                                                                             // списка.
        if (browser.waitForElementDisplay(By.xpath(ComboBoxSecondValue))) { // ждем
                                                                            // загрузки
                                                                            // значений.
          if (browser.waitForElementDisplay(By.xpath(ComboBoxValue))) { // выбор
                                                                        // значения
            log.info("Выбор значения #" + numOfValue + ".");
            click(By.xpath(ComboBoxValue));
            if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) {
              log.error("Справочник [id=" + id + "] не закрыт.");
              failure();
            }
          } else {
            log.error("Значение #"
                + numOfValue
                + " не отображается в списке [id=" + id + "].");
            failure();
          }
        } else {
          log.error("Список не загрузился.");
          failure();
        }
      } else {
        log.error("Список [id=" + id + "] не отображается.");
        failure();
      }
    } else {
      log.error("Список [id="
          + id
          + "] - номер элемента для выбора должен быть меньше 21.");
      failure();
    }
  }

  /*
   * Выбор значения в списке с поиском. Если значение не отображается сразу, то
   * при наличии поля поиска оно вводится в поиск, иначе список прокручивается.
   * При пустом value выбирается второе значение списка.
   */
  public void selectComboBoxWithScrollSearchById(String id, String value) {
    String ComboBoxXpath = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
        + "']/div/div[contains(@class,'ComboBoxFace')]";
    String ComboBoxLoading = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[@class='pgu-combobox-option-loading']";
    String ComboBoxValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'"
        + value + "')]";
    String ComboBoxValueSection = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')]";
    String ComboBoxLoadingMoreValues = "//div[div[@class='pgu-combobox-holder' and contains(@style,'block')]][contains(@class,'PGU-Loading')]";
    String ComboBoxValueIndex = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])";
    String ComboBoxSecondValue = "(//div[@class='pgu-combobox-holder' and contains(@style,'block')]/div/div[contains(@class,'ComboBoxOption')])[2]";
    String ComboBoxNotSelectedValue = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]//div[contains(@class,'ComboBoxOption') and contains(text(),'Не выбрано')]";
    String ComboBoxOptionsDisplay = "//div[@class='pgu-combobox-holder' and contains(@style,'block')]";
    String ComboBoxSearchField = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
        + "']//div[contains(@class,'search') and contains(@class,'opened')]//input[@class='pgu-combobox-search-input']";
    String ComboBoxSearchSubmit = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
        + "']//div[contains(@class,'search') and contains(@class,'opened')]//input[@class='pgu-combobox-search-submit']";
    String ComboBoxSearchProgress = "//div[@class='PGU-FormStep' and contains(@style,'block')]//div[@id='" + id
        + "']//div[contains(@class,'search opened PGU-Loading')]";
    String ValueNotFoundBySearch = "//div[contains(text(),'Запрос не дал результатов')]";
    // An empty value would otherwise match every option through contains(). Here it is redirected
    // to the second option instead.
    if (value.equals("")) {
      ComboBoxValue = ComboBoxSecondValue;
    }
    boolean isElementFound = false;
    boolean condition = true;

    log.info("Клик по списку [id=" + id + "].");
    click(By.xpath(ComboBoxXpath));
    if (browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay))) {
      if (browser.waitForElementDisplay(By.xpath(ComboBoxSecondValue))) {
        // This is an immediate check with no wait. The options are already known to be shown from
        // the previous step.
        if (browser.isElementDisplay(By.xpath(ComboBoxValue))) {
          condition = false;
          isElementFound = true;
          log.info("Выбор значения [" + value + "].");
          click(By.xpath(ComboBoxValue));
          if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) {
            log.error("Справочник [id=" + id + "] не закрыт.");
            failure();
          }
        } else if (browser.waitForElementDisplay(By.xpath(ComboBoxSearchField), 1L)) {
          log.info("Ввод в поле поиска текста [" + value + "].");
          type(By.xpath(ComboBoxSearchField), value);
          log.info("Клик по кнопке [Поиск].");
          click(By.xpath(ComboBoxSearchSubmit));
          // The pause gives the search time to start, so its progress indicator can be seen before
          // the code waits for it to disappear.
          sleep(1);
          if (browser.waitForElementNotDisplay(By.xpath(ComboBoxSearchProgress))) {
            // A "no results" message is reported as a failure. The code still goes on to wait for
            // the value below.
            if (browser.isElementDisplay(By.xpath(ValueNotFoundBySearch))) {
              log.error("Отображается сообщение: Запрос не дал результатов.");
              failure();
            }
          } else {
            log.error("Поиск не завершен. Загрузка не завершена.");
            failure();
          }
          // If the value still does not appear after searching, isElementFound stays false and the
          // check further down reports it.
          if (browser.waitForElementDisplay(By.xpath(ComboBoxValue))) {
            isElementFound = true;
            log.info("Выбор значения [" + value + "].");
            click(By.xpath(ComboBoxValue));
            if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) {
              log.error("Справочник [id=" + id + "] не закрыт.");
              failure();
            }
          }
        } else {
          int lastElementBefore = 0;
          int lastElementAfter = 0;
          String moveToElement = "";
          // прокручиваем список, пока не появится значение или пока
          // подгружаются новые элементы.
          while (condition) {
            if (browser.isElementDisplay(By.xpath(ComboBoxValue))) {
              condition = false;
              isElementFound = true;
              log.info("Выбор значения [" + value + "].");
              click(By.xpath(ComboBoxValue));
              if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay))) {
                log.error("Справочник [id=" + id + "] не закрыт.");
                failure();
              }
            } else {
              lastElementBefore = browser.getWebDriver().findElements(
                  By.xpath(ComboBoxValueSection)).size();
              moveToElement = ComboBoxValueIndex + "[" + lastElementBefore
                  + "]";
              browser.ScrollPageToElement(By.xpath(moveToElement));
              sleep(1);
              // This waits for the loading container to leave the DOM, not just to be hidden. The
              // pauses before and after give the scroll time to trigger loading and the new
              // options time to render.
              browser.waitForElementNotPresent(By.xpath(ComboBoxLoadingMoreValues));
              sleep(3);

              lastElementAfter = browser.getWebDriver().findElements(
                  By.xpath(ComboBoxValueSection)).size();
              if (!(lastElementAfter == lastElementBefore)) {
                log.info("В списке отобразились новые элементы.");
              } else {
                condition = false;
                isElementFound = false;
              }
            }
          }
        }
      } else {
        log.error("Список не загрузился.");
        failure();
      }
      // This check runs for all three ways, including a search that found nothing.
      if (!isElementFound) {
        log.error("Значение [" + value
            + "] не отображается в списке [id=" + id + "].");
        failure();
      }
    } else {
      log.error("Список [id=" + id + "] не отображается.");
      failure();
    }

  }

  /**
   * Delegates to the three-argument overload, passing 1 as the third argument.
   */
  public void selectComboBoxWithScrollByLabel(String label, String value) {

    selectComboBoxWithScrollByLabel(label, value, 1);

  }

}
