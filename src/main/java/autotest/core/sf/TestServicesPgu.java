/*
 * Drives a service-request test on a web portal through a Browser: it confirms the service page
 * loaded and is available, passes the draft-choice page, then runs the action sections of an XML
 * test document in document order. Each child of actions is dispatched by element name to one
 * ActionsServicesPgu instance; only clickSubmit, getOnline and cancelOrder assign the returned
 * result. checkResult walks from the confirmation page to the order details, reads the fields,
 * compares the status with a list of negative values and, for queued orders, checks database queue
 * tables through Inf. Outcomes go to the log and, through Assistant, to passed, error or blocked
 * report files; browser, doc, serviceurl, host and sendOrder come from Test.
 */
package autotest.core.sf;

import autotest.core.util.Assistant;
import autotest.core.util.Browser;
import autotest.core.util.Inf;
import autotest.core.util.JDOMXMLHelper;

import java.util.ArrayList;

import org.jdom2.Element;
import org.openqa.selenium.By;

/**
 * Test specialisation whose checks rely on the portal's Russian page texts, so the XPath locators
 * below match visible wording and break if that wording changes.
 */
public class TestServicesPgu extends Test {

    /**
     * Only hands the browser to Test; all other state used here is set up there.
     */
    public TestServicesPgu(Browser b) {
        super(b);

    }

    /**
     * Returns true only when the spinner clears and the "Услуга недоступна" dialog and span are
     * both absent within 2 seconds each; because of the short-circuit && the span wait runs only
     * after the dialog check passes. The draft choice runs only on the available path and its
     * outcome does not affect the result.
     */
    @Override
    public boolean verifyServiceStatusAndDraftChoise() {
        // Starts as true; only the unavailable-service branch and the unfinished-load branch clear
        // it.
        boolean result = true;
        //Ожидание отключения часиков
        if (browser.waitForShadowglassClockDisabled()) {
            //Если страница загрузилась
            if (isDialogNotDisplay("Услуга недоступна", false, 2) && browser.waitForElementNotDisplay(By.xpath("//span[contains(text(),'Услуга недоступна')]"), 2)) { //соответственно услуга доступна
                //Проверяем нужно выбрать черновик или нет и в соответствии с результатом проверки либо выбираем вариант, либо продолжаем выполнение теста
                doDraftChoise();
            } else { //отображается диалоговое окно "Услуга недоступна"
                log.warn("УСЛУГА НЕДОСТУПНА.");
                // An unavailable service goes to the blocked report through
                // writeBlockedMethodInfoInFile, a different call from the error writer used for
                // failed checks.
                Assistant.writeBlockedMethodInfoInFile("Услуга недоступна");
                result = false;
            }
        } else {
            log.error("Загрузка страницы не завершена.");
            result = false;
        }
        return result;

    }

    /**
     * Acts only when the draft-selection heading shows within 2 seconds; otherwise it returns at
     * once without clicking or waiting. The same Continue XPath is passed twice to
     * secondClickNotDisplayElement, with a label for the log and a 5-second limit.
     */
    @Override
    public void doDraftChoise() {
        String draftChoiseWindowXpath = "//div[contains(text(),'Выберите существующий черновик заявления')]";
        String bContinue = "//a[contains(.,'Продолжить')]";

        //Если отображается страница выбора черновика
        if (browser.waitForElementDisplay(By.xpath(draftChoiseWindowXpath), 2)) {
            log.info("Отображается страница выбора черновика.");
            log.info("Выбираем вариант: Создать новый черновик.");

            browser.secondClickNotDisplayElement(bContinue,
                    "[Продолжить]",
                    bContinue,
                    5);
            //Ожидание отключения часиков
            browser.waitForShadowglassClockDisabled();
        }

    }

    /**
     * Result stays false unless a clickSubmit, getOnline or cancelOrder section assigns it, and
     * each such section overwrites the previous value, so the last one decides. A document with
     * only set, check, validate and click sections therefore ends with false and the failure()
     * call at the end.
     */
    @Override
    public boolean execute() throws Exception {
        boolean result = false;
        Element actions;

        // A missing actions element and an empty one are both only logged, leaving result false
        // for the final check.
        actions = JDOMXMLHelper.getElement(doc, "actions");
        if (actions != null) {
            if (actions.getChildren().size() != 0) {
                //Создаем объекат для выполнения действий xml файла
                ActionsServicesPgu act = new ActionsServicesPgu(browser, pathToXMLDir);
                //цикл для обработки секций действий
                for (Element actionCategory : actions.getChildren()) {
                    //если установка значений в поля ввода
                    if (actionCategory.getName().equals("set")) {
                        //установка значений в шаге заявки
                        if (actionCategory.getChildren().size() != 0) {
                            //Проходимся циклом по всем полям для заполнения
                            for (Element setAction : actionCategory.getChildren()) {
                                //выполняем действие
                                act.executeSetAction(setAction);
                            }
                        } else {
                            log.error("Нет вложенных элементов в <set>.");
                        }
                        //если проверка значений в полях ввода
                    } else if (actionCategory.getName().equals("check")) {
                        //проверка значений в шаге заявки
                        if (actionCategory.getChildren().size() != 0) {
                            //Проходимся циклом по всем полям для проверки
                            for (Element checkAction : actionCategory.getChildren()) {
                                //выполняем действие
                                act.executeVerifyAction(checkAction);
                            }
                        } else {
                            log.error("Нет вложенных элементов в <check>.");
                        }
                        //если нужно провалидировать заявку
                    } else if (actionCategory.getName().equals("validate")) {
                        //запбск валидации
                        act.executeValidateAction(actionCategory);
                        //если нужно нажать кнопку
                    } else if (actionCategory.getName().equals("click")) {
                        //нажатие кнопки
                        act.executeClickAction(actionCategory);
                        //если нужно нажать кнопку
                    } else if (actionCategory.getName().equals("clickPreview")) {
                        //нажатие кнопки
                        act.executeClickAction(actionCategory);
                        //проверка отобразения формы предпросмотра
                        if (isPreviewFormDisplay()) {
                            log.info("Предпросмотр формы отображается.");
                        } else {
                            log.error("Предпросмотр формы не отображается.");
                            // A missing preview fails the test.
                            failure();
                        }
                        //если нужно нажать кнопку отправки заявки
                    } else if (actionCategory.getName().equals("clickSubmit")) {
                        //нажатие кнопки на форме
                        if (sendOrder) {
                            //Ожидание появления формы
                            sleep(1);
                            //нажатие кнопки
                            act.executeClickAction(actionCategory);
                            //проверка информации о результате отправки заявки	
                            result = checkResult();
                            if (!result) {
                                failure();
                            }
                        } else {
                            result = true;
                        }

                    } else if (actionCategory.getName().equals("getOnline")) {
                        result = checkResult();
                        if (!result) {
                            failure();
                        }
                        //если нужно отменить заявку
                    } else if (actionCategory.getName().equals("cancelOrder")) {
                        // The cancel outcome becomes the overall result, replacing any earlier
                        // value.
                        result = act.executeCancelOrder(actionCategory);
                        if (!result) {
                            failure();
                        }
                    } else {
                        log.error("Неизвестная категория действий <" + actionCategory.getName() + "> в <actions>.");
                    }
                }
            } else {
                log.error("Нет вложенных элементов в <actions>.");
            }
        } else {
            log.error("<actions> не найден в xml.");
        }
        // Final guard: any path that leaves result false, including a missing or empty actions
        // element, reaches failure() here.
        if (result == false) {
            failure();
        }
        return result;
    }

    /**
     * Flow: a department-error check, optional per-service result-page checks, navigation to the
     * order details, field reading, a status check and, for queued orders, database checks
     * followed by a refresh and a second reading. The returned value and the error text are built
     * independently, but each negative status or database error updates both.
     */
    @Override
    public boolean checkResult() throws Exception {
        // Only a negative status or a queue/log error found in the database sets this to false.
        // Missing pages call failure(), which throws.
        boolean result = true;//true-ok, false-error
        //Значения полей
        String orderId = "";
        String dateCreated = "";
        String dateLastChange = "";
        String dateDelivery = "";
        String serviceName = "";
        String note = "";
        String department = "";
        String status = "";
        String comment = "";
        // Passed to Inf.getMessageFromQueueByTimeout and reported in the log as seconds.
        int timeout = 120;
        //Xpath локаторы полей
        String orderIdXPATH = "//dl[dt[contains(text(),'Номер заявления')]]/dd";
        String dateCreatedXPATH = "//dl[dt[contains(text(),'Дата создания заявления')]]/dd";
        String dateLastChangeXPATH = "//dl[dt[contains(text(),'Дата последнего изменения')]]/dd";
        String dateDeliveryXPATH = "//dl[dt[contains(text(),'Дата подачи заявления')]]/dd";
        // The service and department locators only search body-level divs whose style does not
        // contain none, so hidden panels with the same labels are skipped.
        String serviceNameXPATH = "//body/div[not(contains(@style,'none'))]//dl[dt[contains(text(),'Услуга')]]/dd";
        String noteXPATH = "//textarea[@name='description']";
        String departmentXPATH = "//body/div[not(contains(@style,'none'))]//dl[dt[contains(text(),'Ведомство')]]/dd";
        String statusXPATH = "//dl[dt[contains(text(),'Статус')]]/dd";
        String commentXPATH = "//dl[dt[contains(text(),'Комментарий')]]/dd";
        // Heading used to confirm the order-details page, both on first arrival and after the
        // refresh.
        String necessaryPageXPATH = "//h5[text()='Информация по заявлению']";
        String errorStr = "";
        //Кнопки
        String bOrderInfo = "//a[contains(.,'Информация по данному заявлению')]";
        String bMyOrders = "//a[contains(.,'Мои заявки')]";
        String successSendText = "//div[@class='lastStepText' and contains(.,'Заявка на получение услуги успешно отправлена')]";
        //Если отображается ошибка случае при ответе в ведомство - ошибка!!!
        if (isSendToDepartmentErrorDisplay()) {
            failure();
        }

        // The s18 to s21 checks are separate ifs, so after the matching check the flow still goes
        // to the final else branch below and also needs the order-info link.
        if (serviceurl.contains("/pfr/services/s18/init?serviceTargetExtId")) {
            if (browser.waitForElementDisplay(By.xpath("//b[text()='ИЗВЕЩЕНИЕ О СОСТОЯНИИ ИНДИВИДУАЛЬНОГО ЛИЦЕВОГО СЧЕТА']"))) {
                log.info("Результат заказа онлайн услуги отображается.");
            } else {
                log.error("Результат заказа онлайн услуги не отображается.");
                Assistant.writeErrorMethodInfoInFile("Результат заказа онлайн услуги не отображается.");
                failure();
            }
        }
        if (serviceurl.contains("/pfr/services/s19/init?serviceTargetExtId")) {
            if (browser.waitForElementDisplay(By.xpath("//b[text()='Сведения о начисленных страховых взносах']"))) {
                log.info("Результат заказа онлайн услуги отображается.");
            } else {
                log.error("Результат заказа онлайн услуги не отображается.");
                Assistant.writeErrorMethodInfoInFile("Результат заказа онлайн услуги не отображается.");
                failure();
            }
        }
        if (serviceurl.contains("/pfr/services/s20/init?serviceTargetExtId")) {
            if (browser.waitForElementDisplay(By.xpath("//td[contains(text(),'Дата выдачи документа')]"))) {
                log.info("Результат заказа онлайн услуги отображается.");
            } else {
                log.error("Результат заказа онлайн услуги не отображается.");
                Assistant.writeErrorMethodInfoInFile("Результат заказа онлайн услуги не отображается.");
                failure();
            }
        }
        if (serviceurl.contains("/pfr/services/s21/init?serviceTargetExtId")) {
            if (browser.waitForElementDisplay(By.xpath("//td[contains(text(),'По данному лицевому счету нет ЕДВ')]"))) {
                log.info("Результат заказа онлайн услуги отображается.");
            } else {
                log.error("Результат заказа онлайн услуги не отображается.");
                Assistant.writeErrorMethodInfoInFile("Результат заказа онлайн услуги не отображается.");
                failure();
            }
        }

        // For s55, after the tax-office message the hidden order id builds the row locator; id
        // 4521 gives //td[@class='td-orderId' and contains(text(),'4521')], clicked on the
        // cabinet's order list.
        if (serviceurl.contains("/fed/services/s55/init?serviceTargetExtId")) {
            if (browser.waitForElementDisplay(By.xpath("//p[contains(text(),'Ваша заявка отправлена в налоговый орган.')]"))) {
                log.info("Результат заказа онлайн услуги отображается.");
                //вычисление номера заявки из элемента <input id="orderId">
                int order_id = getOrderIdFromStepPage();
                String orderxpath = "//td[@class='td-orderId' and contains(text(),'" + order_id + "')]";
                log.info("Клик по ссылке [Личном Кабинете]");
                click(By.xpath("//a[contains(text(),'Личном Кабинете')]"));
                //Отображается страница [Мои заявки].
                if (browser.waitForElementDisplay(By.xpath(orderxpath))) {
                    log.info("Отображается страница [Мои заявки].");
                    log.info("Клик по заявке №" + order_id + ".");
                    click(By.xpath(orderxpath));

                } else {
                    log.error("Заявка №" + order_id + " не отображается на странице [Мои заявки].");
                    failure();
                }
            } else {
                log.error("Результат заказа онлайн услуги не отображается.");
                Assistant.writeErrorMethodInfoInFile("Результат заказа онлайн услуги не отображается.");
                failure();
            }

        } else if (serviceurl.contains("/fed/services/s32/init?serviceTargetExtId")) {
            if (browser.waitForElementDisplay(By.xpath("//p[contains(text(),'Информация представлена')]"))) {
                log.info("Результат заказа онлайн услуги отображается.");
                //вычисление номера заявки из элемента <input id="orderId">
                int order_id = getOrderIdFromStepPage();
                String orderxpath = "//td[@class='td-orderId' and contains(text(),'" + order_id + "')]";
                log.info("Клик по ссылке [Личный кабинет]");
                click(By.xpath("//a[contains(text(),'Личный кабинет')]"));
                browser.waitForShadowglassClockDisabled();
                log.info("Клик по ссылке [Заявки]");
                click(By.xpath("//a[contains(.,'Заявки')]"));
                //Отображается страница [Заявки].
                if (browser.waitForElementDisplay(By.xpath(orderxpath))) {
                    log.info("Отображается страница [Заявки].");
                    log.info("Клик по заявке №" + order_id + ".");
                    click(By.xpath(orderxpath));

                } else {
                    log.error("Заявка №" + order_id + " не отображается на странице [Мои заявки].");
                    failure();

                }
            } else {
                log.error("Результат заказа онлайн услуги не отображается.");
                Assistant.writeErrorMethodInfoInFile("Результат заказа онлайн услуги не отображается.");
                failure();
            }

        } else {
            if (browser.waitForElementDisplay(By.xpath(bOrderInfo))) {
                log.info("Страница [Результат отправки заявления] отображается.");
            } else {
                log.error("Страница [Результат отправки заявления] не отображается.");
                failure();
            }
            //Вход на вкладку [Информация по данному заявлению].

            sleep(1);

            browser.waitForShadowglassClockDisabled();
            log.info("Клик по кнопке [Информация по поданному заявлению].");
            click(By.xpath(bOrderInfo));
        }

        //Ожидаем появления необходимой страницы со сведениями о заявлении
        if (browser.waitForElementDisplay(By.xpath(necessaryPageXPATH))) {
            log.info("Страница [Информация о заявке] отображается.");
        } else {
            log.error("Страница [Информация о заявке] не отображается.");
            failure();
        }

        //Получаем значения полей
        orderId = browser.getText(orderIdXPATH);
        dateCreated = browser.getText(dateCreatedXPATH);
        dateLastChange = browser.getText(dateLastChangeXPATH);
        dateDelivery = browser.getText(dateDeliveryXPATH);
        // Removes each newline and the rest of the line after it, so "A\nB\nC" becomes "A" and
        // only the first line is kept.
        dateDelivery = dateDelivery.replaceAll("\\n.*", "");
        serviceName = browser.getText(serviceNameXPATH);
        note = browser.getAttributeValue(noteXPATH, "value");
        department = browser.getText(departmentXPATH);
        status = browser.getText(statusXPATH);
        comment = browser.getText(commentXPATH);

        //Проверяем статус заявки
        ArrayList<String> errorStatusList = new ArrayList<String>();
        errorStatusList.add("Черновик");
        errorStatusList.add("Ошибка отправки в ведомство");
        errorStatusList.add("Отказ");
        errorStatusList.add("Возврат");
        status = status.trim();
        if (errorStatusList.contains(status)) { //Отрицательный статус
            result = false;
            log.error("Отрицательный статус заявки: " + status);
            errorStr = errorStr + "Отрицательный статус заявки: " + status + ".";
        } else {
            //Положительный статус
            log.info("Положительный статус заявки : " + status);
        }
        //если заявка поставлена в очередь
        if (status.contains("Поставлен в очередь на обработку")) {
            //Проверка БД
            log.info("Проверка ошибок в БД в таблице lk.sc_queue.");
            // The order number read from the page as text and the 120-second timeout go to the
            // queue lookup on this host.
            String error_sc_queue = Inf.getMessageFromQueueByTimeout(host, orderId, timeout, log);
            if (error_sc_queue == null) {
                failure();
            }
            // An empty string means no queue problem; any other value means the order still sat in
            // the queue after the timeout, and only text other than "null" is also reported as a
            // table error.
            if (!error_sc_queue.equals("")) {
                log.error("Заявка висит в очереди. Превышено время ожидания " + timeout + " сек.");
                errorStr = errorStr + " Заявка висит в очереди.";

                if (!error_sc_queue.equals("null")) {
                    log.error("Обнаружены ошибки в БД в таблице lk.sc_queue(поле sc_queue_message):\n" + error_sc_queue);
                    errorStr = errorStr + " Обнаружены ошибки в БД в таблице lk.sc_queue.";
                }
                result = false;
            } else {
                log.info("Ошибок не обранужено.");
            }

            log.info("Обновляем страницу для проверки статуса заявки.");
            // Reloads the page so that the status can be read again after the queue wait.
            browser.getWebDriver().navigate().refresh();

            // The wait result is ignored here; the fields are read whether or not the heading
            // appeared.
            browser.waitForElementDisplay(By.xpath(necessaryPageXPATH));

            orderId = browser.getText(orderIdXPATH);
            dateCreated = browser.getText(dateCreatedXPATH);
            dateLastChange = browser.getText(dateLastChangeXPATH);
            dateDelivery = browser.getText(dateDeliveryXPATH);
            dateDelivery = dateDelivery.replaceAll("\\n.*", "");
            serviceName = browser.getText(serviceNameXPATH);
            note = browser.getAttributeValue(noteXPATH, "value");
            department = browser.getText(departmentXPATH);
            status = browser.getText(statusXPATH);
            comment = browser.getText(commentXPATH);

            status = status.trim();

            if (errorStatusList.contains(status)) { //Отрицательный статус
                result = false;
                log.error("Отрицательный статус заявки: " + status);
                // Keeps the negative-status message from appearing twice when the first reading
                // already added it.
                if (!errorStr.contains("Отрицательный статус заявки")) {
                    errorStr = errorStr + " Отрицательный статус заявки: " + status + ".";
                }
            } else {
                //Положительный статус
                log.info("Положительный статус заявки : " + status);
            }

            //Проверка БД
            log.info("Проверка ошибок в БД в таблице lk.sc_queue_log.");
            // Same convention as the queue check: an empty string means the log table holds no
            // error for this order.
            String error_sc_queue_log = Inf.getServiceError(host, orderId, log);
            if (error_sc_queue_log == null) {
                failure();
            }
            if (!error_sc_queue_log.equals("")) {
                log.error("Обнаружены ошибки в БД в таблице lk.sc_queue_log(поле scq_log_message):\n" + error_sc_queue_log);
                errorStr = errorStr + " Обнаружены ошибки в БД в таблице lk.sc_queue_log.";

                result = false;
            } else {
                log.info("Ошибок не обранужено.");
            }
        }
        // The final field values are printed; after a refresh these are the second reading.
        printOrderInfo(orderId, dateCreated, dateLastChange, dateDelivery, serviceName, note, department, status, comment);
        // A non-empty error text sends the order details to the error report, otherwise to the
        // passed report; an empty note or comment is left out of either.
        if (!errorStr.equals("")) {
            Assistant.writeErrorMethodInfoInFile(errorStr);
            Assistant.writeErrorMethodInfoInFile("Номер заявки = " + orderId + ".");
            Assistant.writeErrorMethodInfoInFile("Статус заявки = " + status + ".");
            if (!note.equals("")) {
                Assistant.writeErrorMethodInfoInFile("Примечание = " + note + ".");
            }
            if (!comment.equals("")) {
                Assistant.writeErrorMethodInfoInFile("Комментарий = " + comment + ".");
            }
        } else {
            Assistant.writePassedMethodInfoInFile("Номер заявки = " + orderId + ".");
            Assistant.writePassedMethodInfoInFile("Статус заявки = " + status + ".");
            if (!note.equals("")) {
                Assistant.writePassedMethodInfoInFile("Примечание = " + note + ".");
            }
            if (!comment.equals("")) {
                Assistant.writePassedMethodInfoInFile("Комментарий = " + comment + ".");
            }

        }
        return result;
    }

    /**
     * Waits up to 5 seconds for the department error text; when it shows, the message is logged in
     * upper case and written to the error report before true is returned.
     */
    @Override
    public boolean isSendToDepartmentErrorDisplay() {
        boolean result = false;
        String sendErrorXpath = "//p[contains(text(),'Произошла ошибка при отправке запроса в ведомство')]";//ошибка при отправке запроса в ведомство
        result = browser.waitForElementDisplay(By.xpath(sendErrorXpath), 5);
        if (result) {
            log.error("Произошла ошибка при отправке запроса в ведомство."
                    .toUpperCase());
            Assistant.writeErrorMethodInfoInFile("Произошла ошибка при отправке запроса в ведомство");
        }
        return result;
    }

    /**
     * Reads the value of the input with id orderId and parses it, so "4521" becomes 4521; an
     * absent element makes findElement throw and a non-numeric or empty value makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getOrderIdFromStepPage() {
        return Integer.parseInt(browser.getWebDriver().findElement(By.xpath("//input[@id='orderId']")).getAttribute("value"));
    }
}
