/*
 * Automates form controls of a web page through Selenium for UI tests: combo-box pop-ups with one
 * or several levels, checkboxes, radio lists, buttons, text, date and textarea fields, and file
 * uploads. Most controls are found by an XPath built from the label text of a visible row with
 * class fieldrow, plus a 1-based index among several matches; other methods take an element id or
 * a raw XPath. Each method stands alone: it works through the browser, log, click, type, sleep and
 * sendKeys members inherited from ACTIONS, and reports problems through failure() or fail(). The
 * combo-box methods share one flow: click the field, wait for the pop-up and its loading overlay,
 * then find the value with the pop-up's search field, by clicking through pages, or by dragging
 * its scroll slider to load more rows.
 */
package autotest.core.sf;

import autotest.core.util.Assistant;
import autotest.core.util.Browser;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.LocalFileDetector;
import org.openqa.selenium.remote.RemoteWebElement;

/**
 * Подитог методов для работы с элементами интерфейса СФ ПГУ.
 */
public class ActionsServicesPgu extends ACTIONS
{

    /**
     * Both constructors only pass their arguments to ACTIONS; browser, log and uploadDirectory
     * used below all come from the superclass chain.
     */
    public ActionsServicesPgu(Browser b)
    {
        super(b);
    }

    public ActionsServicesPgu(Browser b, String s)
    {
        super(b, s);
    }

    /**
     * ПГУ, Выбор значения в выпадающем списке
     *
     * @param label
     * @param value
     */
    @Override
    public void selectComboBoxWithScrollByLabel(String label, String value)
    {
        // Index 1 picks the first matching combo box; the index goes straight into an XPath
        // position predicate, which counts from 1, so 0 would match nothing.
        selectComboBoxWithScrollByLabel(label, value, 1);
    }

    /**
     * ПГУ, Выбор значения в выпадающем списке
     *
     * @param label
     * @param value
     * @param numOfElement
     */
    @Override
    public void selectComboBoxWithScrollByLabel(String label, String value, int numOfElement)
    {
        // The whole path is wrapped in parentheses before [numOfElement], so the index counts
        // lookup inputs across every visible row whose text contains the label, in document order,
        // not within one row; two matching rows with one lookup each give indices 1 and 2.
        String ComboBoxXpath = "(//tr[contains(@class,'fieldrow') and not(contains(@class,'Hidden'))][td[contains(.,'" + Assistant.xpathSplitTextByContains(".", label) + "')]]//div/input[contains(@class,'lookup')])[" + numOfElement + "]";
        // Every pop-up locator below requires a ui-widget div whose inline style says display:
        // block, so it only sees the pop-up that is open now; the overlay locator detects the
        // loading curtain by the same inline-style test.
        String ComboBoxLoading = "//div[@class='ui-widget-overlay'][contains(@style,'block')]";
        String ComboBoxOptionsDisplay = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]";
        // The value is matched as a substring of the link text, so a value that is part of a
        // longer option also matches it; links whose style contains none are left out as hidden
        // rows.
        String ComboBoxValue = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'lineLookup') and not(contains(@style,'none'))][contains(.,'" + value + "')]";
        String ComboBoxSearchField = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//input[@class='search-text-input']";
        String ComboBoxSearchSubmit = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//td[@class='searchFieldBut']/a[contains(.,'Найти')]";
        String ComboBoxFirstValue = "(//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'lineLookup') and not(contains(@style,'none'))])[1]";
        String ComboBoxValueIndex = "(//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'lineLookup') and not(contains(@style,'none'))])";
        String ComboBoxClose = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'close')]";
        String ComboBoxValueSection = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'lineLookup') and not(contains(@style,'none'))]";
        String ComboBoxSubmit = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'popupSelectBut')]";
        String bNextPage = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//div[@class='sf-button-next']/a";
        String bPrevPage = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//div[@class='sf-button-prev']/a";
        // isElementFound records that a value was clicked and drives the final check; condition
        // keeps the paging or scroll loop running; isValueLoad marks that scrolling has already
        // reached the end, so the scroll loop checks once more and stops.
        boolean isElementFound = false;
        boolean condition = true;
        boolean isValueLoad = false;

        // Выбор элемента
        log.info("Клик по списку [" + label + "](#" + numOfElement + ").");
        // The click on the field is what opens the pop-up; everything after it depends on the
        // pop-up becoming visible.
        click(By.xpath(ComboBoxXpath));

        // Если список отобразился
        if (browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay)))
        {
            // The result of this overlay wait is not checked; whether the list loaded is decided
            // next by the wait for its first row.
            browser.waitForElementNotDisplay(By.xpath(ComboBoxLoading));

                    // One strategy runs per call, chosen in this order: the search field if shown,
                    // else next-page paging if the next link is shown, else loading by scroll.
                    if (browser.waitForElementDisplay(By.xpath(ComboBoxFirstValue))) // Если отображается первое значение списка
                    {
                        // Если отображается поле поиска
                        if (browser.isElementDisplay(By.xpath(ComboBoxSearchField)))
                        {
                            // Typing is skipped when the value is already visible, so a short list
                            // is picked without a search round trip.
                            if (!browser.isElementDisplay(By.xpath(ComboBoxValue)))
                            {
                                log.info("Ввод в поле поиска текста [" + value + "].");
                                type(By.xpath(ComboBoxSearchField), value);
                                log.info("Ждем 3 секунды для автоматического запуска поиска.");
                                // Per the log text the pop-up starts the search by itself after
                                // input; the fixed three-second pause gives it time to begin
                                // before the loading check that follows.
                                sleep(3);
                            }

                            // If the overlay does not clear, the search is reported as incomplete
                            // and nothing is selected, so isElementFound stays false.
                            if (browser.waitForElementNotDisplay(By.xpath(ComboBoxLoading))) // Ожидание загрузки данных по поиску
                            {
                                // Выбор элемента
                                if (browser.isElementDisplay(By.xpath(ComboBoxValue)))
                                {
                                    log.info("Выбор значения [" + value + "].");
                                    click(By.xpath(ComboBoxValue));
                                    // Set right after the click, so a value that was clicked but
                                    // whose pop-up then stays open is reported by the close check
                                    // below, not as a missing value.
                                    isElementFound = true;

                                    // Ожидание закрытия списка
                                    if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay)))
                                    {
                                        log.error("Справочник [" + label + "] не закрыт.");
                                        failure();
                                    }

                                }
                                // Если значение не найдено
                                else
                                {
                                    // Reached when the search ran but no row contains the value;
                                    // isElementFound stays false, so the check after the
                                    // strategies reports the miss again.
                                    log.error("Значение [" + value + "] не найдено в списке.");
                                    failure();
                                }
                            }
                            else // Если загрузка не завершена
                            {
                                log.error("Поиск не завершен. Загрузка не завершена.");
                                fail();
                            }
                        }
                        // Если поле поиска не отображается и отображается стрелка перехода на следующую страницу
                        else if (browser.isElementDisplay(By.xpath(bNextPage)))
                        {
                            // The pager text sits in a span with class pageXofN inside the open
                            // pop-up.
                            String pages = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//span[@class='pageXofN']";

                            // browser.getText takes the XPath as a string here, not a By locator.
                            String pagesText = browser.getText(pages);
                            // Trimming first keeps the fixed offsets around из correct when the
                            // pager text has surrounding whitespace.
                            pagesText = pagesText.trim();

                            // The pager text must be number, space, из, space, number: for 3 из
                            // 12, indexOf gives 2, substring(0, 1) is 3 and substring(5) is 12.
                            int i = pagesText.indexOf("из");
                            String current = pagesText.substring(0, i - 1);
                            String summary = pagesText.substring(i + 3);

                            // parseInt needs bare digits; different spacing around из would leave
                            // a space in a piece and make parseInt throw NumberFormatException.
                            int currentPage = Integer.parseInt(current);
                            int summaryPage = Integer.parseInt(summary);
                            // i is reused as a page counter starting at the page that is shown.
                            // Paging always moves forward from it and never goes back.
                            i = currentPage;

                            // Each pass checks the shown page first, so a value on the starting
                            // page is picked without any paging click.
                            while (condition)
                            {
                                // Если значение найдено
                                if (browser.isElementDisplay(By.xpath(ComboBoxValue)))
                                {
                                    // condition is cleared before the click so the loop ends after
                                    // this pass even when the close check below reports a failure.
                                    condition = false;
                                    isElementFound = true;
                                    log.info("Выбор значения [" + value + "].");
                                    click(By.xpath(ComboBoxValue));
                                    // The one-second pause lets the pop-up react to the click
                                    // before its closing is awaited.
                                    sleep(1);
                                    // Ожидание закрытия списка
                                    if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay)))
                                    {
                                        log.error("Справочник [" + label + "] не закрыт.");
                                        failure();
                                    }
                                }
                                else
                                {
                                    // The counter limits the number of "next" clicks to total
                                    // minus current. From page 1 of 12 there are at most 11 clicks.
                                    if (i < summaryPage)
                                    {
                                        // The counter goes up before the click, so the log line
                                        // below names the page being opened, e.g. 4 of 12 when
                                        // leaving page 3.
                                        i++;
                                        log.info("Клик по кнопке перехода на следующую страницу.");
                                        click(By.xpath(bNextPage));

                                        log.info("Страница " + i + " из " + summaryPage + ".");
                                        // The pause lets the next page render before the loop
                                        // checks it; no overlay wait is made on this path.
                                        sleep(1);
                                    }
                                    else
                                    {
                                        // Reaching the last page ends the loop with isElementFound
                                        // still false, which the check after the strategies
                                        // reports.
                                        condition = false;
                                        log.info("Достигнут конец списка.");
                                    }
                                }
                            }
                        }
                        else // Иначе подгрузка списка прокруткой
                        {
                            // Each pass first looks for the value; if it is absent, the slider is
                            // dragged to the bottom until it stops moving, which makes the pop-up
                            // load more rows, and the list is then marked loaded so the next pass
                            // checks once more and exits.
                            while (condition)
                            {
                                // Если значение найдено
                                if (browser.isElementDisplay(By.xpath(ComboBoxValue)))
                                {
                                    condition = false;
                                    isElementFound = true;
                                    log.info("Выбор значения [" + value + "].");
                                    click(By.xpath(ComboBoxValue));
                                    sleep(1);
                                    // Ожидание закрытия списка
                                    if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay)))
                                    {
                                        log.error("Справочник [" + label + "] не закрыт.");
                                        failure();
                                    }
                                }
                                else
                                {
                                    // isValueLoad is set only after a full scroll, so one full
                                    // scroll happens at most per call; a value still missing after
                                    // it ends the loop.
                                    if (isValueLoad)
                                    {
                                        condition = false;
                                        // continue goes back to the loop test, now false, so the
                                        // loop exits without touching the slider again.
                                        continue;
                                    }
                                    // Получаем слайдер и область прокрутки
                                    String sliderXPATH = "//div[@class='jspTrack']/div[contains(@class,'jspDrag')]";
                                    String scrollAreaXPATH = "//div[@class='jspTrack']";
                                    WebElement scrollSlider = browser.getWebDriver().findElement(By.xpath(sliderXPATH));
                                    WebElement scrollArea = browser.getWebDriver().findElement(By.xpath(scrollAreaXPATH));

                                    // max is the page Y of the track's bottom edge; a track at y
                                    // 100 with height 300 gives max 400.
                                    int areaY = scrollArea.getLocation().getY();
                                    int heightScrollArea = scrollArea.getSize().getHeight();
                                    int max = areaY + heightScrollArea;
                                    int sliderY = 0;
                                    int heightSlider = 0;
                                    int offset = 0;
                                    boolean flag = true;
                                    // Dragging repeats because loading rows changes the slider's
                                    // size and place; the inner loop ends only once the slider
                                    // already touches the track bottom.
                                    while (flag)
                                    {
                                        // Двигаем слайдер к нижней границе области прокрутки
                                        scrollSlider = browser.getWebDriver().findElement(By.xpath(sliderXPATH));
                                        heightSlider = scrollSlider.getSize().getHeight();
                                        sliderY = scrollSlider.getLocation().getY();
                                        // offset is the gap between the slider's bottom edge and
                                        // max: slider height 50 at y 150 with max 400 gives 200,
                                        // so the drag lands the slider's bottom on the track's
                                        // bottom; after new rows load, the slider may shrink or
                                        // rise and the gap opens again.
                                        offset = max - heightSlider - sliderY;
                                        // A zero gap means no further rows are asked for by
                                        // scrolling.
                                        if (offset != 0)
                                        {
                                            log.info("Подгрузка элементов списка");
                                            browser.dragAndDropBy(sliderXPATH, 0, offset);
                                            // Waiting for the overlay after each drag lets the new
                                            // rows arrive before the slider is measured again.
                                            browser.waitForElementNotDisplay(By.xpath(ComboBoxLoading));
                                            sleep(1);
                                        }
                                        else
                                        {
                                            flag = false;
                                        }
                                    }
                                    // Отмечаем список, как загруженный. После сработавших условий, цикл сразу завершится
                                    log.info("Загрузка значений справочника завершена.");
                                    isValueLoad = true;
                                    browser.waitForElementNotDisplay(By.xpath(ComboBoxLoading));


                                }
                            }
                        }
                    }
                    else // Если список не загрузился
                    {
                        log.error("Список не загрузился.");
                        // Reached when no first row appears after the pop-up opened;
                        // isElementFound stays false, so the check below also reports it.
                        fail();
                    }


            // Если элемент не найден в списке
            if (!isElementFound)
            {
                // This check also covers a search miss and a page-end miss reported above, since
                // isElementFound stays false in both.
                log.error("Значение [" + value + "] не отображается в списке [" + label + "](#" + numOfElement + ").");
                fail();
            }
        }
        else // Если список не отобразился
        {
            log.error("Список [" + label + "](#" + numOfElement + ") не отображается.");
            // The pop-up did not become visible after the click on the field, so no strategy was
            // tried.
            fail();
        }
    }

    /**
     * ПГУ, Выбор значения в выпадающем списке
     *
     * @param id
     * @param value
     */
    @Override
    public void selectComboBoxWithScrollSearchById(String id, String value)
    {
        // Same flow as the label-based method except that the field is found by its input id and
        // the scroll branch first checks that a slider is shown at all.
        String ComboBoxXpath = "//input[@id='" + id + "']";
        String ComboBoxLoading = "//div[@class='ui-widget-overlay'][contains(@style,'block')]";
        String ComboBoxOptionsDisplay = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]";
        String ComboBoxValue = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'lineLookup') and not(contains(@style,'none'))][contains(.,'" + value + "')]";
        String ComboBoxSearchField = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//input[@class='search-text-input']";
        String ComboBoxSearchSubmit = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//td[@class='searchFieldBut']/a[contains(.,'Найти')]";
        String ComboBoxFirstValue = "(//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'lineLookup') and not(contains(@style,'none'))])[1]";
        String ComboBoxClose = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'close')]";
        String ComboBoxValueSection = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'lineLookup') and not(contains(@style,'none'))]";
        String ComboBoxSubmit = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'popupSelectBut')]";
        String bNextPage = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//div[@class='sf-button-next']/a";
        String bPrevPage = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//div[@class='sf-button-prev']/a";
        boolean isElementFound = false;
        boolean condition = true;
        boolean isValueLoad = false;

        // Выбор элемента
        log.info("Клик по списку [id=" + id + "].");
        // An id with no matching input leaves the pop-up closed, which the display wait below
        // reports.
        click(By.xpath(ComboBoxXpath));

        // Если список отобразился
        if (browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay)))
        {
            // As in the label variant, this overlay wait only delays; the first-row wait decides
            // whether the list loaded.
            browser.waitForElementNotDisplay(By.xpath(ComboBoxLoading));

                    // Strategy order is the same: search field, then paging, then scroll.
                    if (browser.waitForElementDisplay(By.xpath(ComboBoxFirstValue))) // Если отображается первое значение списка
                    {
                        // Если отображается поле поиска
                        if (browser.isElementDisplay(By.xpath(ComboBoxSearchField)))
                        {
                            // A value already visible skips typing into the search field.
                            if (!browser.isElementDisplay(By.xpath(ComboBoxValue)))
                            {
                                log.info("Ввод в поле поиска текста [" + value + "].");
                                type(By.xpath(ComboBoxSearchField), value);
                                log.info("Ждем 3 секунды для автоматического запуска поиска.");
                                // The pause gives the pop-up's automatic search time to start
                                // before the loading check.
                                sleep(3);
                            }

                            if (browser.waitForElementNotDisplay(By.xpath(ComboBoxLoading))) // Ожидание загрузки данных по поиску
                            {
                                // Выбор элемента
                                if (browser.isElementDisplay(By.xpath(ComboBoxValue)))
                                {
                                    log.info("Выбор значения [" + value + "].");
                                    click(By.xpath(ComboBoxValue));
                                    // Set right after the click so a pop-up that then stays open
                                    // is reported by the close check, not as a missing value.
                                    isElementFound = true;

                                    // Ожидание закрытия списка
                                    if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay)))
                                    {
                                        log.error("Справочник [id=" + id + "] не закрыт.");
                                        failure();
                                    }

                                }
                                // Если значение не найдено
                                else
                                {
                                    log.error("Значение [" + value + "] не найдено в списке.");
                                    // isElementFound stays false here, so the final check reports
                                    // the miss as well.
                                    failure();
                                }
                            }
                            else // Если загрузка не завершена
                            {
                                log.error("Поиск не завершен. Загрузка не завершена.");
                                fail();
                            }
                        }
                        // Если поле поиска не отображается и отображается стрелка перехода на следующую страницу
                        else if (browser.isElementDisplay(By.xpath(bNextPage)))
                        {
                            String pages = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//span[@class='pageXofN']";

                            // The pager text is read only when the next-page link is shown.
                            String pagesText = browser.getText(pages);
                            pagesText = pagesText.trim();

                            // For 1 из 5 after trim, indexOf gives 2, current is 1 and total is 5.
                            int i = pagesText.indexOf("из");
                            String current = pagesText.substring(0, i - 1);
                            String summary = pagesText.substring(i + 3);

                            int currentPage = Integer.parseInt(current);
                            int summaryPage = Integer.parseInt(summary);
                            // i now counts the page shown, starting at the pager's current page
                            // rather than at 1.
                            i = currentPage;

                            while (condition)
                            {
                                // Если значение найдено
                                if (browser.isElementDisplay(By.xpath(ComboBoxValue)))
                                {
                                    // condition is cleared before the click so the loop ends even
                                    // if the close check fails.
                                    condition = false;
                                    isElementFound = true;
                                    log.info("Выбор значения [" + value + "].");
                                    click(By.xpath(ComboBoxValue));
                                    sleep(1);
                                    // Ожидание закрытия списка
                                    if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay)))
                                    {
                                        log.error("Справочник [id=" + id + "] не закрыт.");
                                        failure();
                                    }
                                }
                                else
                                {
                                    // There are at most total minus current "next" clicks.
                                    // Paging starts from the page that is shown.
                                    if (i < summaryPage)
                                    {
                                        // The counter is advanced before the click so the log line
                                        // names the page being opened.
                                        i++;
                                        log.info("Клик по кнопке перехода на следующую страницу.");
                                        click(By.xpath(bNextPage));

                                        log.info("Страница " + i + " из " + summaryPage + ".");
                                        sleep(1);
                                    }
                                    else
                                    {
                                        // The last page was checked without a match; the final
                                        // check reports it.
                                        condition = false;
                                        log.info("Достигнут конец списка.");
                                    }
                                }
                            }
                        }
                        else // Иначе подгрузка списка прокруткой
                        {
                            // Each pass looks for the value, then either stops or scrolls the list
                            // to its end once.
                            while (condition)
                            {
                                // Если значение найдено
                                if (browser.isElementDisplay(By.xpath(ComboBoxValue)))
                                {
                                    condition = false;
                                    isElementFound = true;
                                    log.info("Выбор значения [" + value + "].");
                                    click(By.xpath(ComboBoxValue));
                                    sleep(1);
                                    // Ожидание закрытия списка
                                    if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay)))
                                    {
                                        log.error("Справочник [id=" + id + "] не закрыт.");
                                        failure();
                                    }
                                }
                                else
                                {

                                    // Получаем слайдер и область прокрутки
                                    String sliderXPATH = "//div[@class='jspTrack']/div[contains(@class,'jspDrag')]";
                                    String scrollAreaXPATH = "//div[@class='jspTrack']";

                                    // When no slider is shown, the list fits without scrolling;
                                    // isValueLoad is set so the check below ends the loop after
                                    // the lookup that already failed.
                                    if (!browser.isElementDisplay(By.xpath(sliderXPATH)))
                                    {
                                        isValueLoad = true;
                                        log.debug("Слайдер не отображается.");
                                    }

                                    // After one full scroll or with no slider, a missing value
                                    // ends the loop and the final check reports it.
                                    if (isValueLoad)
                                    {
                                        condition = false;
                                        continue;
                                    }
                                    // Reached only when the slider is shown, so these lookups find
                                    // the track that the check above saw.
                                    WebElement scrollSlider = browser.getWebDriver().findElement(By.xpath(sliderXPATH));
                                    WebElement scrollArea = browser.getWebDriver().findElement(By.xpath(scrollAreaXPATH));

                                    int areaY = scrollArea.getLocation().getY();
                                    int heightScrollArea = scrollArea.getSize().getHeight();
                                    // max is the page Y of the track's bottom edge, e.g. 100 plus
                                    // 300 gives 400.
                                    int max = areaY + heightScrollArea;
                                    int sliderY = 0;
                                    int heightSlider = 0;
                                    int offset = 0;
                                    boolean flag = true;
                                    while (flag)
                                    {
                                        // Двигаем слайдер к нижней границе области прокрутки
                                        scrollSlider = browser.getWebDriver().findElement(By.xpath(sliderXPATH));
                                        heightSlider = scrollSlider.getSize().getHeight();
                                        sliderY = scrollSlider.getLocation().getY();
                                        // offset is the gap from the slider's bottom to the
                                        // track's bottom; zero means it can go no lower.
                                        offset = max - heightSlider - sliderY;
                                        if (offset != 0)
                                        {
                                            log.info("Подгрузка элементов списка");
                                            browser.dragAndDropBy(sliderXPATH, 0, offset);
                                            // Waiting for the overlay after each drag lets new
                                            // rows load before the next measurement.
                                            browser.waitForElementNotDisplay(By.xpath(ComboBoxLoading));
                                            sleep(1);
                                        }
                                        else
                                        {
                                            flag = false;
                                        }
                                    }
                                    // Отмечаем список, как загруженный. После сработавших условий, цикл сразу завершится
                                    log.info("Загрузка значений справочника завершена.");
                                    isValueLoad = true;
                                    browser.waitForElementNotDisplay(By.xpath(ComboBoxLoading));


                                }
                            }
                        }
                    }
                    else // Если список не загрузился
                    {
                        log.error("Список не загрузился.");
                        fail();
                    }


            // Если элемент не найден в списке
            if (!isElementFound)
            {
                // Reported when no strategy clicked the value, including after a search miss or
                // page end above.
                log.error("Значение [" + value + "] не отображается в списке [id=" + id + "].");
                fail();
            }
        }
        else // Если список не отобразился
        {
            log.error("Список [id=" + id + "] не отображается.");
            fail();
        }
    }

    /**
     * ПГУ, Выбор значения в выпадающем списке
     *
     * @param label Описание поля
     * @param values Набор значения леволов
     */
    @Override
    public void selectComboBoxMultiLevelByLabel(String label, String[] values)
    {
        // Index 1 picks the first matching combo box.
        selectComboBoxMultiLevelByLabel(label, values, 1);
    }

    /**
     * ПГУ, Выбор значения в выпадающем списке
     *
     * @param label Описание поля
     * @param values Набор значения леволов
     * @param numOfElement
     */
    @Override
    public void selectComboBoxMultiLevelByLabel(String label, String[] values, int numOfElement)
    {
        // As in the single-value method, the index counts lookup inputs across all matching rows
        // in document order.
        String ComboBoxXpath = "(//tr[contains(@class,'fieldrow') and not(contains(@class,'Hidden'))][td[contains(.,'" + Assistant.xpathSplitTextByContains(".", label) + "')]]//div/input[contains(@class,'lookup')])[" + numOfElement + "]";
        String ComboBoxLoading = "//div[@class='ui-widget-overlay'][contains(@style,'block')]";
        String ComboBoxOptionsDisplay = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]";
        String ComboBoxSearchField = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//input[@class='search-text-input']";
        String ComboBoxSearchSubmit = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//td[@class='searchFieldBut']/a[contains(.,'Найти')]";
        String ComboBoxFirstValue = "(//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'lineLookup') and not(contains(@style,'none'))])[1]";
        String ComboBoxValueIndex = "(//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'lineLookup') and not(contains(@style,'none'))])";
        String ComboBoxClose = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'close')]";
        String ComboBoxValueSection = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'lineLookup') and not(contains(@style,'none'))]";
        String ComboBoxSubmit = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'popupSelectBut')]";
        // The slider locators are set once here because every level both resets and may scroll the
        // slider.
        String sliderXPATH = "//div[@class='jspTrack']/div[contains(@class,'jspDrag')]";
        String scrollAreaXPATH = "//div[@class='jspTrack']";

        boolean nextPageFlag = false;
        boolean isElementFound = false;
        boolean condition = true;
        boolean isValueLoad = false;
        // value holds the level being tried and, after the loop, the level at which it stopped,
        // which the final error message names.
        String value = "";

        // Shared measurement variables reused by the slider reset and by the scroll loop of each
        // level.
        int sliderY = 0;
        int scrollAreaY = 0;
        int heightSlider = 0;
        int offset = 0;

        // Проверка на отсутствие данных в массиве
        if (values.length == 0)
        {
            // With an empty array the level loop has no iterations, so isElementFound stays false
            // and the check after the loop reports it as well.
            log.error("Передан пустой список значений для выбора в справочнике.");
            failure();
        }

        log.info("Клик по списку [" + label + "](#" + numOfElement + ").");
        // The field is clicked only once; every level is then picked inside the same open pop-up.
        click(By.xpath(ComboBoxXpath));

        // Если список отобразился
        if (browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay)))
        {
            // Levels are taken in array order, and no close wait happens between them; each
            // level's rows are looked up in the pop-up still open after the previous click.
            for (String levelval : values)
            {
                // Reset for each level; a level that is not found ends the loop.
                isElementFound = false;
                value = levelval;
                // The value locator is rebuilt for each level because it embeds that level's text.
                String ComboBoxValue = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'lineLookup') and not(contains(@style,'none'))][contains(.,'" + value + "')]";

                // Each level starts by waiting for the overlay left by the previous click, then
                // for a first row of the new level to appear.
                browser.waitForElementNotDisplay(By.xpath(ComboBoxLoading));
                if (browser.waitForElementDisplay(By.xpath(ComboBoxFirstValue))) // Если отображается первое значение списка
                {

                    // A previous level may have left the slider scrolled down; it is dragged back
                    // to the top so the search below starts from the first rows.
                    if (browser.isElementDisplay(By.xpath(scrollAreaXPATH)))
                    {
                        // Получаем позицию слайдер и перемещаем его на позицию скролла
                        WebElement scrollArea = browser.getWebDriver().findElement(By.xpath(scrollAreaXPATH));
                        WebElement scrollSlider = browser.getWebDriver().findElement(By.xpath(sliderXPATH));
                        heightSlider = scrollSlider.getSize().getHeight();
                        sliderY = scrollSlider.getLocation().getY();
                        scrollAreaY = scrollArea.getLocation().getY();
                        // offset is zero or negative: a track at y 100 and a slider at y 260 give
                        // -160, an upward drag that puts the slider's top on the track's top.
                        offset = scrollAreaY - sliderY;
                        browser.dragAndDropBy(sliderXPATH, 0, offset);
                    }
                    // Если отображается поле поиска
                    if (browser.isElementDisplay(By.xpath(ComboBoxSearchField)))
                    {
                        // A level already visible is clicked without typing into the search field.
                        if (!browser.isElementDisplay(By.xpath(ComboBoxValue)))
                        {
                            log.info("Ввод в поле поиска текста [" + value + "].");
                            type(By.xpath(ComboBoxSearchField), value);
                            log.info("Ждем 3 секунды для автоматического запуска поиска.");
                            // The pause gives the pop-up's automatic search time to start before
                            // the loading check.
                            sleep(3);
                        }

                        if (browser.waitForElementNotDisplay(By.xpath(ComboBoxLoading))) // Ожидание загрузки данных по поиску
                        {
                            // Выбор элемента
                            if (browser.isElementDisplay(By.xpath(ComboBoxValue)))
                            {
                                // Set before the click; the pop-up stays open for further levels,
                                // so only a one-second pause follows instead of a close wait.
                                isElementFound = true;
                                log.info("Выбор значения [" + value + "].");
                                click(By.xpath(ComboBoxValue));
                                // Ожидание завершения прогрузки
                                sleep(1);

                            }
                            // Если значение не найдено
                            else
                            {
                                log.error("Значение [" + value + "] не найдено в списке.");
                                // After this miss isElementFound stays false, so the level loop
                                // breaks below.
                                failure();
                            }
                        }
                        else // Если загрузка не завершена
                        {
                            log.error("Поиск не завершен. Загрузка не завершена.");
                            // A search that never finishes also leaves isElementFound false and
                            // stops the level loop.
                            failure();
                        }
                    }
                    else // Иначе подгрузка списка прокруткой
                    {
                        // Включаем цикл поиска
                        condition = true;
                        // Переключатель загрузкий завершения прогрузки списка
                        isValueLoad = false;
                        // Each pass looks for the level's value; if absent and the list is not yet
                        // loaded, it scrolls to the end once, then checks one last time.
                        while (condition)
                        {
                            // Если значение найдено
                            if (browser.isElementDisplay(By.xpath(ComboBoxValue)))
                            {
                                condition = false;
                                isElementFound = true;
                                log.info("Выбор значения [" + value + "].");
                                click(By.xpath(ComboBoxValue));
                                sleep(1);
                                // continue returns to the loop test, now false, so the next level
                                // begins.
                                continue;
                            }
                            // Если загрузка завершена, то более не пробуем грузить список
                            if (isValueLoad)
                            {
                                condition = false;
                                continue;
                            }
                            // Получаем слайдер и область прокрутки
                            WebElement scrollSlider = browser.getWebDriver().findElement(By.xpath(sliderXPATH));
                            WebElement scrollArea = browser.getWebDriver().findElement(By.xpath(scrollAreaXPATH));

                            int areaY = scrollArea.getLocation().getY();
                            int heightScrollArea = scrollArea.getSize().getHeight();
                            // max is the page Y of the track's bottom edge, e.g. 100 plus 300
                            // gives 400.
                            int max = areaY + heightScrollArea;
                            sliderY = 0;
                            heightSlider = 0;
                            offset = 0;
                            boolean flag = true;
                            while (flag)
                            {
                                // Двигаем слайдер к нижней границе области прокрутки
                                scrollSlider = browser.getWebDriver().findElement(By.xpath(sliderXPATH));
                                heightSlider = scrollSlider.getSize().getHeight();
                                sliderY = scrollSlider.getLocation().getY();
                                // With max 400, a slider 50 high at y 150 gives offset 200; zero
                                // means the slider already touches the bottom.
                                offset = max - heightSlider - sliderY;
                                if (offset != 0)
                                {
                                    log.info("Подгрузка элементов списка");
                                    browser.dragAndDropBy(sliderXPATH, 0, offset);
                                    // Waiting for the overlay after each drag lets the loaded rows
                                    // arrive before the slider is measured again.
                                    browser.waitForElementNotDisplay(By.xpath(ComboBoxLoading));
                                    sleep(1);
                                }
                                else
                                {
                                    flag = false;
                                }
                            }
                            // Отмечаем список, как загруженный. После сработавших условий, цикл сразу завершится
                            log.info("Загрузка значений справочника завершена.");
                            isValueLoad = true;
                            browser.waitForElementNotDisplay(By.xpath(ComboBoxLoading));
                        }
                    }
                }
                else // Если список не загрузился
                {
                    log.error("Список не загрузился.");
                    fail();
                }
                // A level that is not found ends the choice; the checks after the loop then fail it.
                if (!isElementFound) break;
            }
            // Before looking for the Выбрать button, waits for the last level's loading and one
            // more second, so the button reflects the final choice.
            browser.waitForElementNotDisplay(By.xpath(ComboBoxLoading));
            sleep(1);
            // The Выбрать button is optional: it is clicked only when shown, and the close wait
            // below applies either way.
            if (browser.isElementDisplay(By.xpath(ComboBoxSubmit)))
            {
                log.info("Клик по кнопке [Выбрать].");
                click(By.xpath(ComboBoxSubmit));
            }
            // Ожидание закрытия списка
            if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay)))
            {
                log.error("Справочник [" + label + "] не закрыт.");
                failure();

            }
            // Если элемент не найден в списке
            if (!isElementFound)
            {
                // value names the level that could not be found, or is empty when no levels were
                // passed.
                log.error("Значение [" + value + "] не отображается в списке [" + label + "](#" + numOfElement + ").");
                fail();
            }
        }
        else // Если список не отобразился
        {
            log.error("Список [" + label + "](#" + numOfElement + ") не отображается.");
            fail();
        }


    }

    /**
     * Same level-by-level flow as the label variant with the field found by id; unlike it, there
     * is no overlay wait or pause before the Выбрать button.
     */
    public void selectComboBoxMultiLevelById(String id, String[] values)
    {
        // The id is inserted into the XPath as is.
        String ComboBoxXpath = "//input[@id='" + id + "']";
        String ComboBoxLoading = "//div[@class='ui-widget-overlay'][contains(@style,'block')]";
        String ComboBoxOptionsDisplay = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]";
        String ComboBoxSearchField = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//input[@class='search-text-input']";
        String ComboBoxSearchSubmit = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//td[@class='searchFieldBut']/a[contains(.,'Найти')]";
        String ComboBoxFirstValue = "(//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'lineLookup') and not(contains(@style,'none'))])[1]";
        String ComboBoxValueIndex = "(//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'lineLookup') and not(contains(@style,'none'))])";
        String ComboBoxClose = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'close')]";
        String ComboBoxValueSection = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'lineLookup') and not(contains(@style,'none'))]";
        String ComboBoxSubmit = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'popupSelectBut')]";
        String sliderXPATH = "//div[@class='jspTrack']/div[contains(@class,'jspDrag')]";
        String scrollAreaXPATH = "//div[@class='jspTrack']";

        boolean nextPageFlag = false;
        boolean isElementFound = false;
        boolean condition = true;
        boolean isValueLoad = false;
        String value = "";

        int sliderY = 0;
        int scrollAreaY = 0;
        int heightSlider = 0;
        int offset = 0;

        // Проверка на отсутствие данных в массиве
        if (values.length == 0)
        {
            log.error("Передан пустой список значений для выбора в справочнике.");
            // With an empty array the loop below does nothing and the final check reports the
            // missing value too.
            failure();
        }

        log.info("Клик по списку [id=" + id + "].");
        click(By.xpath(ComboBoxXpath));

        // Если список отобразился
        if (browser.waitForElementDisplay(By.xpath(ComboBoxOptionsDisplay)))
        {
            // Levels are picked in order inside the pop-up opened by the single click above.
            for (String levelval : values)
            {
                // Reset for each level; a level that is not found ends the loop.
                isElementFound = false;
                value = levelval;
                // Rebuilt per level because the locator embeds that level's text.
                String ComboBoxValue = "//div[contains(@class,' ui-widget ')][contains(@style,'display: block')]//a[contains(@class,'lineLookup') and not(contains(@style,'none'))][contains(.,'" + value + "')]";

                browser.waitForElementNotDisplay(By.xpath(ComboBoxLoading));
                if (browser.waitForElementDisplay(By.xpath(ComboBoxFirstValue))) // Если отображается первое значение списка
                {

                    // Получаем позицию слайдер и перемещаем его на позицию скролла
                    WebElement scrollArea = null;
                    WebElement scrollSlider = null;
                    // A short list has no scroll track, so there is nothing to drag.
                    if (browser.isElementDisplay(By.xpath(scrollAreaXPATH)))
                    {
                        scrollArea = browser.getWebDriver().findElement(By.xpath(scrollAreaXPATH));
                        scrollSlider = browser.getWebDriver().findElement(By.xpath(sliderXPATH));
                        heightSlider = scrollSlider.getSize().getHeight();
                        sliderY = scrollSlider.getLocation().getY();
                        scrollAreaY = scrollArea.getLocation().getY();
                        // Dragging by the negative gap, e.g. 100 minus 260 gives -160, returns the
                        // slider to the top of the track.
                        offset = scrollAreaY - sliderY;
                        browser.dragAndDropBy(sliderXPATH, 0, offset);
                    }
                    // Если отображается поле поиска
                    if (browser.isElementDisplay(By.xpath(ComboBoxSearchField)))
                    {
                        // A visible value is clicked without searching.
                        if (!browser.isElementDisplay(By.xpath(ComboBoxValue)))
                        {
                            log.info("Ввод в поле поиска текста [" + value + "].");
                            type(By.xpath(ComboBoxSearchField), value);
                            log.info("Ждем 3 секунды для автоматического запуска поиска.");
                            sleep(3);
                        }

                        if (browser.waitForElementNotDisplay(By.xpath(ComboBoxLoading))) // Ожидание загрузки данных по поиску
                        {
                            // Выбор элемента
                            if (browser.isElementDisplay(By.xpath(ComboBoxValue)))
                            {
                                // Set before the click; the pop-up stays open between levels, so
                                // only a pause follows.
                                isElementFound = true;
                                log.info("Выбор значения [" + value + "].");
                                click(By.xpath(ComboBoxValue));
                                // Ожидание завершения прогрузки
                                sleep(1);

                            }
                            // Если значение не найдено
                            else
                            {
                                log.error("Значение [" + value + "] не найдено в списке.");
                                // isElementFound stays false here, so the level loop stops below.
                                failure();
                            }
                        }
                        else // Если загрузка не завершена
                        {
                            log.error("Поиск не завершен. Загрузка не завершена.");
                            failure();
                        }
                    }
                    else // Иначе подгрузка списка прокруткой
                    {
                        // Включаем цикл поиска
                        condition = true;
                        // Переключатель загрузкий завершения прогрузки списка
                        isValueLoad = false;
                        // Looks for the value, scrolls to the end once if needed, then checks one
                        // last time.
                        while (condition)
                        {
                            // Если значение найдено
                            if (browser.isElementDisplay(By.xpath(ComboBoxValue)))
                            {
                                condition = false;
                                isElementFound = true;
                                log.info("Выбор значения [" + value + "].");
                                click(By.xpath(ComboBoxValue));
                                sleep(1);
                                // condition is now false, so continue ends the loop and the next
                                // level starts.
                                continue;
                            }
                            // Если загрузка завершена, то более не пробуем грузить список
                            if (isValueLoad)
                            {
                                condition = false;
                                continue;
                            }
                            // Получаем слайдер и область прокрутки
                            scrollSlider = browser.getWebDriver().findElement(By.xpath(sliderXPATH));
                            scrollArea = browser.getWebDriver().findElement(By.xpath(scrollAreaXPATH));

                            int areaY = scrollArea.getLocation().getY();
                            int heightScrollArea = scrollArea.getSize().getHeight();
                            int max = areaY + heightScrollArea;
                            sliderY = 0;
                            heightSlider = 0;
                            offset = 0;
                            boolean flag = true;
                            while (flag)
                            {
                                // Двигаем слайдер к нижней границе области прокрутки
                                scrollSlider = browser.getWebDriver().findElement(By.xpath(sliderXPATH));
                                heightSlider = scrollSlider.getSize().getHeight();
                                sliderY = scrollSlider.getLocation().getY();
                                // The gap from the slider's bottom edge to the track's bottom;
                                // dragging by it moves the slider to the end.
                                offset = max - heightSlider - sliderY;
                                if (offset != 0)
                                {
                                    log.info("Подгрузка элементов списка");
                                    browser.dragAndDropBy(sliderXPATH, 0, offset);
                                    // The overlay wait lets loaded rows settle before the slider
                                    // is measured again.
                                    browser.waitForElementNotDisplay(By.xpath(ComboBoxLoading));
                                    sleep(1);
                                }
                                else
                                {
                                    flag = false;
                                }
                            }
                            // Отмечаем список, как загруженный. После сработавших условий, цикл сразу завершится
                            log.info("Загрузка значений справочника завершена.");
                            isValueLoad = true;
                            browser.waitForElementNotDisplay(By.xpath(ComboBoxLoading));
                        }
                    }
                }
                else // Если список не загрузился
                {
                    log.error("Список не загрузился.");
                    fail();
                }
                // A level that is not found ends the choice; the checks after the loop then fail it.
                if (!isElementFound) break;
            }
            // Unlike the label variant, the button is looked for right after the last level, with
            // no overlay wait or pause before it.
            if (browser.isElementDisplay(By.xpath(ComboBoxSubmit)))
            {
                log.info("Клик по кнопке [Выбрать].");
                click(By.xpath(ComboBoxSubmit));
            }
            // Ожидание закрытия списка
            if (!browser.waitForElementNotDisplay(By.xpath(ComboBoxOptionsDisplay)))
            {
                log.error("Справочник [id=" + id + "] не закрыт.");
                failure();

            }
            // Если элемент не найден в списке
            if (!isElementFound)
            {
                // value names the level at which the loop stopped.
                log.error("Значение [" + value + "] не отображается в списке [id=" + id + "].");
                fail();
            }
        }
        else // Если список не отобразился
        {
            log.error("Список [id=" + id + "] не отображается.");
            fail();
        }
    }

    /**
     * ПГУ, Клик по чек-боксу
     *
     * @param label
     */
    @Override
    public void selectCheckBoxByLabel(String label)
    {
        // Index 1 clicks the first option of the first matching row.
        selectCheckBoxByLabel(label, 1);
    }

    /**
     * ПГУ, Клик по чек-боксу
     *
     * @param label
     * @param numOfElement
     */
    @Override
    public void selectCheckBoxByLabel(String label, int numOfElement)
    {
        // The index applies to the parenthesised set of all list items in every matching row, so
        // it counts options, not fields: in a row with three options, 2 clicks the second; the
        // label goes into contains() as is.
        String checkBoxXPath = "(//tr[contains(@class,'fieldrow') and not(contains(@class,'Hidden'))][td[contains(.,'" + label + "')]]//ul/li)[" + numOfElement + "]";
        log.info("Выбор чекбокса [" + label + "](#" + numOfElement + ").");
        click(By.xpath(checkBoxXPath));
    }

    /**
     * Клик по кнопке
     *
     * @param title - наименование кнопки
     */
    @Override
    public void clickButtonByTitle(String title)
    {
        // The span is matched with contains(text(), ...), which in XPath 1.0 tests only the span's
        // first text node; the title may be part of a longer caption.
        String buttonXPATH = "//a[span[@class='PGU-ButtonText'][contains(text(),'" + title + "')]]";
        log.info("Клик по кнопке [" + title + "].");
        click(By.xpath(buttonXPATH));
        // A one-second pause after the click gives the page time to react before the next step.
        sleep(1);
    }

    /**
     * Клик по кнопке
     *
     * @param id - id кнопки
     */
    public void clickButtonById(String id)
    {
        log.info("Клик по кнопке [id=" + id + "].");
        click(By.id(id));
        // The same one-second pause follows the click by id.
        sleep(1);
    }

    /**
     * ПГУ, Выбор значения в радио-панели
     *
     * @param label
     * @param value
     */
    @Override
    public void selectRadioButtonByLabel(String label, String value)
    {
        // Index 1 picks the first matching radio row.
        selectRadioButtonByLabel(label, value, 1);
    }

    /**
     * ПГУ, Выбор значения в радио-панели
     *
     * @param label
     * @param value
     * @param numOfElement
     */
    @Override
    public void selectRadioButtonByLabel(String label, String value, int numOfElement)
    {
        // Here [numOfElement] follows the tr step without parentheses, so it means the n-th
        // matching row among sibling rows of one table, not across the page; the option is the li
        // whose span text contains the value.
        String radioListValueXPath = "//tr[contains(@class,'fieldrow') and not(contains(@class,'Hidden'))][td[contains(.,'" + label + "')]][td/ul[contains(@class,'radioList')]][" + numOfElement + "]//li/span[contains(text(),'" + value + "')]";

        log.info("Радио панель [" + label + "](#" + numOfElement + ") выбор значения: " + value + ".");
        click(By.xpath(radioListValueXPath));
    }

    /**
     * ПГУ, Выбор значения в радио-панели
     *
     * @param label
     * @param numOfElement
     * @param numOfValue
     */
    @Override
    public void selectRadioButtonByLabel(String label, int numOfElement, int numOfValue)
    {
        // numOfValue is the 1-based position of the li in the chosen row's list; with 3 the third
        // option is clicked whatever its text.
        String radioListValueXPath = "//tr[contains(@class,'fieldrow') and not(contains(@class,'Hidden'))][td[contains(.,'" + label + "')]][td/ul[contains(@class,'radioList')]][" + numOfElement + "]//li[" + numOfValue + "]";

        log.info("Радио панель [" + label + "](#" + numOfElement + ") выбор значения #" + numOfValue + ".");
        click(By.xpath(radioListValueXPath));
    }

    /**
     * ПГУ, Выбор значения в радио-панели
     *
     * @param label
     * @param numOfValue
     */
    @Override
    public void selectRadioButtonByLabel(String label, int numOfValue)
    {
        // Without a row index, every row whose label matches contributes its n-th li, so the
        // locator can match several options when rows share the label.
        String radioListValueXPath = "//tr[contains(@class,'fieldrow') and not(contains(@class,'Hidden'))][td[contains(.,'" + label + "')]][td/ul[contains(@class,'radioList')]]//li[" + numOfValue + "]";

        log.info("Радио панель [" + label + "] выбор значения #" + numOfValue + ".");
        click(By.xpath(radioListValueXPath));
    }

    /**
     * ПГУ, Ввод текста в текстовое поле
     *
     * @param label
     * @param text
     */
    @Override
    public void typeTextFieldByLabel(String label, String text)
    {
        // Index 1 picks the first matching plain input.
        typeTextFieldByLabel(label, text, 1);
    }

    /**
     * ПГУ, Ввод текста в текстовое поле
     *
     * @param label
     * @param text
     * @param numOfElement
     */
    @Override
    public void typeTextFieldByLabel(String label, String text, int numOfElement)
    {
        // Inputs with a lookup class are excluded so the index never lands on a combo box; date
        // inputs are not excluded and count toward the index.
        String textFieldXPath = "(//tr[contains(@class,'fieldrow') and not(contains(@class,'Hidden'))][td[contains(.,'" + label + "')]]//div/input[not(contains(@class,'lookup'))])[" + numOfElement + "]";

        log.info("Текстовое поле [" + label + "](#" + numOfElement + ") ввод значения: " + text + ".");

        // clear() runs before sendKeys so the new text replaces any existing value; the element is
        // located again for each call.
        browser.getWebDriver().findElement(By.xpath(textFieldXPath)).clear();
        browser.getWebDriver().findElement(By.xpath(textFieldXPath)).sendKeys(text);
    }

    /**
     * ПГУ, Ввод текста в текстовое поле
     *
     * @param xpath
     * @param text
     */
    public void typeTextFieldByXPATH(String xpath, String text)
    {
        log.info("Текстовое поле [" + xpath + "] ввод значения: " + text + ".");

        // The caller's XPath is used as given, with the same clear-then-type order.
        browser.getWebDriver().findElement(By.xpath(xpath)).clear();
        browser.getWebDriver().findElement(By.xpath(xpath)).sendKeys(text);
    }

    /**
     * ПГУ, Ввод текста в текстовое поле
     *
     * @param id
     * @param text
     */
    @Override
    public void typeTextFieldById(String id, String text)
    {
        log.info("Текстовое поле [id=" + id + "] ввод значения: " + text + ".");

        // The field is found by id twice, once to clear and once to type.
        browser.getWebDriver().findElement(By.id(id)).clear();
        browser.getWebDriver().findElement(By.id(id)).sendKeys(text);
    }

    /**
     * ПГУ, Ввод значения в поле ввода даты
     *
     * @param label
     * @param text
     */
    @Override
    public void typeDateFieldByLabel(String label, String text)
    {
        // Index 1 picks the first matching date input.
        typeDateFieldByLabel(label, text, 1);
    }

    /**
     * ПГУ, Ввод значения в поле ввода даты
     *
     * @param label
     * @param text
     * @param numOfElement
     */
    @Override
    public void typeDateFieldByLabel(String label, String text, int numOfElement)
    {
        // Only inputs whose class contains Datepicker are counted by the index.
        String textFieldXPath = "(//tr[contains(@class,'fieldrow') and not(contains(@class,'Hidden'))][td[contains(.,'" + label + "')]]//div/input[(contains(@class,'Datepicker'))])[" + numOfElement + "]";

        log.info("Поле для ввода даты [" + label + "](#" + numOfElement + ") ввод значения: " + text + ".");
        browser.getWebDriver().findElement(By.xpath(textFieldXPath)).clear();
        browser.getWebDriver().findElement(By.xpath(textFieldXPath)).sendKeys(text);

        // The dots are unescaped, so any character fits between the groups; matches() needs the
        // whole text to be two digits, a character, two digits, a character, four digits.
        Pattern p = Pattern.compile("[\\d]{2}.[\\d]{2}.[\\d]{4}");
        Matcher m = p.matcher(text);
        if (m.matches())
        {
            // Escape is sent only for text of that full shape, followed by a one-second pause;
            // other input is left as typed.
            browser.getWebDriver().findElement(By.xpath(textFieldXPath)).sendKeys(Keys.ESCAPE);
            sleep(1);
        }
    }

    /**
     * ПГУ, Ввод значения в поле ввода даты
     *
     * @param id
     * @param text
     */
    @Override
    public void typeDateFieldById(String id, String text)
    {
        log.info("Поле для ввода даты [id=" + id + "] ввод значения: " + text + ".");
        browser.getWebDriver().findElement(By.id(id)).clear();
        browser.getWebDriver().findElement(By.id(id)).sendKeys(text);

        // Same pattern as the label variant: unescaped dots accept any separator character.
        Pattern p = Pattern.compile("[\\d]{2}.[\\d]{2}.[\\d]{4}");
        Matcher m = p.matcher(text);
        if (m.matches())
        {
            // Escape is sent only when the whole text fits the pattern.
            browser.getWebDriver().findElement(By.id(id)).sendKeys(Keys.ESCAPE);
            sleep(1);
        }
    }

    /**
     * ПГУ, Загрузка файла
     *
     * @param label
     * @param file - путь к файлу относительно каталога uploadDirectory
     */
    @Override
    public void uploadFileByLabel(String label, String file)
    {
        // Index 1 uses the first matching file input.
        uploadFileByLabel(label, file, 1);
    }

    /**
     * ПГУ, Загрузка файла
     *
     * @param label
     * @param file - путь к файлу относительно каталога uploadDirectory
     * @param numOfElement
     */
    @Override
    public void uploadFileByLabel(String label, String file, int numOfElement)
    {
        // Both locators share the row predicate and index; the Очистить link is looked for inside
        // the n-th div that holds a file input.
        String uploadXPath = "(//tr[contains(@class,'fieldrow') and not(contains(@class,'Hidden'))][td[contains(.,'" + label + "')]]//input[@name='file'])[" + numOfElement + "]";
        String bClear = "(//tr[contains(@class,'fieldrow') and not(contains(@class,'Hidden'))][td[contains(.,'" + label + "')]]//div[div/input[@name='file']])[" + numOfElement + "]//a[contains(text(),'Очистить')]";
        // uploadDirectory is joined by plain concatenation, so it needs a trailing separator for
        // file to act as a relative path.
        String path = uploadDirectory + file;
        // Backslashes are swapped for the platform separator so paths written with backslashes
        // also work where the separator is a slash.
        File f = new File(path.replace('\\', File.separatorChar));
        // A missing file fails here; an attachment left from before would show Очистить below.
        if (f.exists())
        {
            // A file attached earlier is cleared first so the new upload replaces it.
            if (browser.isElementDisplay(By.xpath(bClear)))
            {
                log.info("Поле для загрузки файла [" + label + "](#" + numOfElement + ") - Клик по [Очистить].");
                click(By.xpath(bClear));
            }
            // The absolute path is sent so the value does not depend on any working directory.
            path = f.getAbsolutePath();
            log.info("Поле для загрузки файла [" + label + "](#" + numOfElement + ") - Загрузка файла: " + path + ".");
            // With a remote driver, LocalFileDetector makes Selenium send the local file to the
            // remote node so the path works there; the cast assumes the element is a
            // RemoteWebElement.
            if (browser.isRemote())
            {
                WebElement element = browser.getWebDriver().findElement(By.xpath(uploadXPath));
                LocalFileDetector detector = new LocalFileDetector();
                ((RemoteWebElement) element).setFileDetector(detector);
                element.sendKeys(path);
            }
            else
            {
                // A local browser reads the file from the given path directly.
                sendKeys(By.xpath(uploadXPath), path);
            }
        }
        else
        {
            log.error("Ошибка загрузки файла в поле [" + label + "](#" + numOfElement + "): путь [" + path + "] не найден.");
            // The check below also runs after this branch and reports a missing Очистить link.
            failure();
        }

        // Success means the Очистить link is shown for this field.
        if (!browser.waitForElementDisplay(By.xpath(bClear)))
        {
            log.error("Файл не загружен.");
            failure();
        }
    }

    /**
     * ПГУ, Загрузка фотографии
     *
     * @param label
     * @param file - путь к файлу относительно каталога uploadDirectory
     */
    @Override
    public void uploadPhotoByLabel(String label, String file)
    {
        // Index 1 uses the first matching file input.
        uploadPhotoByLabel(label, file, 1);
    }

    /**
     * ПГУ, Загрузка файла
     *
     * @param label
     * @param file - путь к файлу относительно каталога uploadDirectory
     * @param numOfElement
     */
    @Override
    public void uploadPhotoByLabel(String label, String file, int numOfElement)
    {
        // Unlike uploadFileByLabel, there is no clear step and backslashes in the path are not
        // converted.
        String uploadXPath = "(//tr[contains(@class,'fieldrow') and not(contains(@class,'Hidden'))][td[contains(.,'" + label + "')]]//input[@name='file'])[" + numOfElement + "]";
        String path = uploadDirectory + file;
        // The path is built by plain concatenation with uploadDirectory, as for files.
        File f = new File(path);
        // A missing file fails here; a message left from before would pass the check below.
        if (f.exists())
        {
            // The absolute path is sent so the value does not depend on any working directory.
            path = f.getAbsolutePath();
            log.info("Поле для загрузки фото [" + label + "](#" + numOfElement + ") - Загрузка файла: " + path + ".");
            // With a remote driver, LocalFileDetector makes Selenium send the local file to the
            // remote node; the cast assumes a RemoteWebElement.
            if (browser.isRemote())
            {
                WebElement element = browser.getWebDriver().findElement(By.xpath(uploadXPath));
                LocalFileDetector detector = new LocalFileDetector();
                ((RemoteWebElement) element).setFileDetector(detector);
                element.sendKeys(path);
            }
            else
            {
                sendKeys(By.xpath(uploadXPath), path);
            }
        }
        else
        {
            log.error("Ошибка загрузки файла в поле [" + label + "](#" + numOfElement + "): путь [" + path + "] не найден.");
            failure();
        }

        // Success is judged by any bold text on the page containing the success message, not by a
        // message tied to this field.
        if (!browser.waitForElementDisplay(By.xpath("//b[contains(text(),'Операция выполнена успешно')]")))
        {
            log.error("Файл не загружен.");
            failure();
        }
        else
        {
            log.info("Отображается сообщение [Операция выполнена успешно].");
        }
    }

    /**
     * ПГУ, Ввод текста в поле ввода многострочного текста
     *
     * @param id
     * @param text
     */
    @Override
    public void typeTextAreaById(String id, String text)
    {
        // Tabs are removed because a tab sent through sendKeys acts as the Tab key and would move
        // focus out of the field; the label-based variant does not strip them.
        text = text.replace("\t", "");
        log.info("Многострочное поле [id=" + id + "] ввод значения: " + text + ".");

        // clear() runs first so the text replaces the old value.
        browser.getWebDriver().findElement(By.id(id)).clear();
        browser.getWebDriver().findElement(By.id(id)).sendKeys(text);
    }

    /**
     * ПГУ, Ввод текста в поле ввода многострочного текста
     *
     * @param label
     * @param text
     */
    @Override
    public void typeTextAreaByLabel(String label, String text)
    {
        // Index 1 picks the first matching textarea.
        typeTextAreaByLabel(label, text, 1);
    }

    /**
     * ПГУ, Ввод текста в поле ввода многострочного текста
     *
     * @param label
     * @param text
     * @param numOfElement
     */
    @Override
    public void typeTextAreaByLabel(String label, String text, int numOfElement)
    {
        // The index counts textareas across all matching rows in document order.
        String textAreaXPath = "(//tr[contains(@class,'fieldrow') and not(contains(@class,'Hidden'))][td[contains(.,'" + label + "')]]//textarea)[" + numOfElement + "]";

        log.info("Многострочное поле [" + label + "](#" + numOfElement + ") ввод значения: " + text + ".");
        // The textarea is cleared first, and its text is typed as given, tabs included.
        browser.getWebDriver().findElement(By.xpath(textAreaXPath)).clear();
        browser.getWebDriver().findElement(By.xpath(textAreaXPath)).sendKeys(text);
    }
}
