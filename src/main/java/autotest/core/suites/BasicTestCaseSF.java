package autotest.core.suites;

import autotest.core.sf.Test;
import autotest.core.util.Assistant;
import autotest.core.util.Base;
import autotest.core.util.Browser;
import autotest.core.util.TestFailedException;

import com.google.common.io.Files;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.openqa.selenium.WebDriver;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.BeforeSuite;

/**
 * TestNG base class for the Selenium suites: each test method gets its own file logger, browser
 * and Test scenario, and failed checks are either fatal (assertTrue) or collected (verifyTrue,
 * settled by isFail).
 */
public class BasicTestCaseSF extends Base {

    /**
     * Экземпляр сценария
     */
    protected Test test;

    /**
     * Драйвер браузера
     */
    protected Browser browser = new Browser();

    /**
     * WebDriver
     */
    protected WebDriver driver;

    /**
     * Индикатор, что в тесте произошел Verify
     */
    protected boolean error = false;

    /**
     * Значение свойства host
     */
    protected String PROP_HOST = "";

    /**
     * Значение свойства getServiceFromCatalog
     */
    protected boolean PROP_GET_SERVICE_FROM_CATALOG = true;

    /**
     * Значение свойства sendOrder
     */
    protected boolean PROP_SEND_ORDER = true;

    /**
     * Шаблон для генерации имен папок со скриншотами. Требуется, чтобы название начиналось с "Screen".
     */
    protected String ScreenshotFolderSuffix = "Screenshots";

    /**
     * Количество отловленных verify
     */
    protected int errorCount = 0;

    /**
     * Имя файла свойств сьюта
     */
    private String SUITE_PROPERTIES_FILE = "suite.properties";

    /**
     * Имя файла списка логинов
     */
    private String LOGINS_PROPERTIES_FILE = "logins.properties";

    /**
     * Список аккаунтов
     */
    protected static HashMap<String, String> loginMap = new HashMap<String, String>();

    /**
     * Инициализация браузера, обработка свойства host
     */
    @BeforeMethod
    public void Init(Method method) throws Exception {
        //Инициализируем логгер
        log = getFileLogger(method);
        //Инициализируем выявление ошибок
        error = false;
        // Both flags are reset per method because the instance is shared by all test methods of
        // the class; without this one failed verify would also fail every later test.
        errorCount = 0;
        //Инициализируем WebDriver
        browser.getWebDriver(log);

        //Пишем информацию по тесту
        logTestBegin(method);
        //Инициализируем сценарий
        test = new Test(browser);

        //Передаем список логинов сценарию
        test.setLoginProperties(loginMap);
        //Установка свойств в системные переменные
        setSystemProperties();
        //Парсим системные переменные
        initPropFromSystem();

        //Если переменная не задана, то берем host из браузера
        if (PROP_HOST.equals("")) {
            // Reached only when autotests.host is given empty (setSystemProperties fills in
            // http://portal.example when it is missing); an empty value from the browser settings
            // as well stops the test.
            PROP_HOST = browser.getHost();
            //Если хоста нет и в файле, то ошибка
            if ("".equals(PROP_HOST)) {
                log.error("Задайте значение системной переменной autotests.host или установите значение свойства host в файле selenium.properties.");
                // tearDown runs here explicitly because the failing assertion aborts the
                // @BeforeMethod, so the log end marker is written and the browser closed before
                // TestNG skips the test.
                tearDown(method);
                Assert.assertTrue(false);
            }
        }

        //Если не указан протокол, то ошибка
        if (!PROP_HOST.startsWith("http")) {
            // Only the "http" prefix is checked, so both http and https hosts pass.
            log.error("Для host не указан протокол. Значение параметра host должно начинаться с http.");
            tearDown(method);
            Assert.assertTrue(false);
        }

        //Передаем свойства сценарию
        test.setHost(PROP_HOST);
        // setSystemProperties has set both properties (false unless given on the command line),
        // so initPropFromSystem always replaces the field defaults.
        test.setGetServiceFromCatalog(PROP_GET_SERVICE_FROM_CATALOG);
        test.setSendOrder(PROP_SEND_ORDER);
    }

    /**
     * Инициализация класса
     */
    @BeforeClass
    public void InitClass() {
        // The folder name is the suffix plus the simple class name, so each test class writes to
        // its own folder; with the default suffix it starts with "Screen", which the end-of-suite
        // filter relies on.
        browser.setScreenshotsFolder(ScreenshotFolderSuffix + getClass().getSimpleName());
    }

    /**
     * Инициализация запуска тестов
     */
    @BeforeSuite
    public void InitSuite() {
        // Screenshot folders and logs are cleared once per run, before any class initialisation,
        // so each run starts from empty folders.
        browser.clearScreenshotsFolders(ScreenshotFolderSuffix);

        clearLogDirectory();
        // Sets the commons-logging implementation for the whole JVM through a system property.
        System.setProperty("org.apache.commons.logging.Log","org.apache.commons.logging.impl.Jdk14Logger");
        //Удаляем список тестов с ошибками
        Assistant.deleteMethodListFiles();
        //Проверяем, что список логинов прочитан из файла
        Assert.assertTrue(InitLoginListFromFile());
    }

    /**
     * Задает время, через которое будет просматриваться страница, если Web-элемент не найден
     * @param time - время в секундах
     * @return false в случае неудачи
     */
    public boolean setImplicitlyWait(long time){
        // The driver field is never assigned in this class, so this stays false unless a subclass
        // sets driver.
        if (driver != null) {
            driver.manage().timeouts().implicitlyWait(time, TimeUnit.SECONDS);
            return true;
        } else {
            return false;
        }
    }

    @AfterMethod
    public void tearDown(Method method) throws Exception {
        logTestEnd(method);
        browser.quit();
        // Closes this method's log file.
        log.removeAllAppenders();
    }

    @AfterSuite
    public void tearDownClass() {
        //При прохождении всех тестов удаляем имеющиеся скриншоты
        try {
            // test_completed.png is resolved against the working directory and is copied only when
            // no screenshot folder holds a .png.
            File completedImage = new File("test_completed.png");
            // completeCopy is its copy in this class's screenshot folder.
            File completeCopy = new File(browser.getScreenshotsFolder() + File.separator + "complete.png");
            String currentDir = System.getProperty("user.dir");
            File dir = new File(currentDir);
            //Фильтр: папка начинается на "Screen"
            FilenameFilter filterDir = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith("Screen");
                }
            };
            //Фильтр: файлы с расширением ".png"
            FilenameFilter filterFile = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".png");
                }
            };
            // noScreenshots stays true only if no "Screen*" directory holds a .png file, i.e. no
            // check took a screenshot during the run.
            boolean noScreenshots = true;
            // dir.list returns null if the working directory cannot be listed; the resulting
            // exception is caught below and only its message is printed.
            String[] children = dir.list(filterDir);
            for(String subdir: children) {
                if (noScreenshots) {
                    File f = new File(currentDir + File.separator + subdir);
                    if (f.isDirectory()) {
                        String[] files = f.list(filterFile);
                        if (files.length != 0)
                            noScreenshots = false;
                    }
                }
            }
            if (noScreenshots) {
                browser.clearScreenshotsFolder();
                Files.copy(completedImage, completeCopy);
            }
        } catch (Exception e) {
            // Errors in the cleanup are printed and not rethrown, so the log output below still
            // runs.
            System.out.println(e.getMessage());
        }
        //Пишем лог в консоль
        System.out.println("\nВЫВОД ЛОГОВ В КОНСОЛЬ\n");
        Assistant.writeLogToConsole(Assistant.pathToLogDirectory);
    }

    /**
     * Пользовательское ожидание
     * @param time - время в секундах
     */
    @Override
    public void sleep(int time) {
        try {
            // Seconds are converted to milliseconds in int arithmetic, so time above about 2 147
            // 483 seconds overflows.
            Thread.sleep(time * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {}
    }

    /**
     * Имя скриншота оканчивается на текущую дату-время
     *
     * @return - ссылка на скриншот
     */
    private String screenshotName() {
        // The name is the calling test method's name plus a timestamp, e.g.
        // "login[05.03.24_14-07-09-123]"; getMethodName(3) depends on this method being called
        // from assertTrue or verifyTrue inside a test.
        String scrName = browser.makeNamedScreenshot(String.format("%1s[%2$Td.%2$Tm.%2$Ty_%2$TH-%2$TM-%2$TS-%2$TL]", Assistant.getMethodName(3),
                new Date()));
        String result = Assistant.getBuildPath();
        if (!result.equals("")) {
            // With a build path set, a browser-made screenshot becomes a link under that build's
            // "artifact/" path.
            result = result + "artifact/";
        } else {
            result = "";
        }
        //Если в ссылке на скриншот содержится "Screenshots", то значит, что скриншот был сделан в браузере
        if (scrName.contains("Screenshots")) {
            result = result + scrName;
        } else { //Если не содержится, то значит, что файл был скопирован, и ссылка уже является ссылкой на артефакт
            // A name without "Screenshots" is used unchanged, without the build prefix.
            result = scrName;
        }
        return result;
    }

    /**
     * Assert, при неудачной проверке прерывающий тест
     *
     * @param cond - условие
     * @throws autotest.core.util.TestFailedException
     */
    public void assertTrue(boolean cond) throws TestFailedException {
        if (!cond) {
            // The screenshot is taken before the exception, so the failing page state is what gets
            // saved.
            log.error("Assert error. " + screenshotName() + "\nCurrent URL: " + browser.getWebDriver().getCurrentUrl());
            throw new TestFailedException();
        }
    }

    /**
     * Verify, при неудачной проверке помечающий тест в конечном итоге, как проваленный
     *
     * @param cond - условие
     */
    public void verifyTrue(boolean cond) {
        if (!cond) {
            log.error("Verify error. " + screenshotName() + "\nCurrent URL: " + browser.getWebDriver().getCurrentUrl());
            // Unlike assertTrue the test keeps running; the failure is reported only when isFail
            // is called.
            error = true;
            errorCount++;
        }
    }

    /**
     * Провал теста
     */
    public void fail() {
        Assert.assertTrue(false);
    }

    /**
     * Проверка, отловился ли verify, в случае true - тест будет провален
     * @throws TestFailedException
     */
    public void isFail() throws TestFailedException {
        // Test methods must call isFail at the end, otherwise collected verify errors never fail
        // the test.
        if (error) {
            log.error("Количество ошибок: " + errorCount);
            throw new TestFailedException();
        }
    }

    /**
     * Возвращает значение атрибута description в аннотации
     * @return возвращает значение description или null, если метод или аннотация не найдены
     */
    public String getTestNGDescription(int StackTraceLevel) {
        String result = null;
        Method current = null;
        //Находим Method элемент по имени текущего метода:
        for(Method m:this.getClass().getMethods()) {
            // The last public method with a matching name wins, so with overloads the annotation
            // may come from either overload.
            if (m.getName().equals(Assistant.getMethodName(StackTraceLevel))) {
                current = m;
            }
        }
        if (current != null) {
            org.testng.annotations.Test test = current.getAnnotation(org.testng.annotations.Test.class);
            if (test != null) {
                System.out.println("description=" + test.description());
                result = test.description();
            } else {
                System.out.println("Annotation Test not found.");
            }
        } else {
            System.out.println("Method not found.");
        }
        return result;
    }

    public String getTestNGDescription(Method method) {
        String result = null;
        if (method != null) {
            org.testng.annotations.Test test = method.getAnnotation(org.testng.annotations.Test.class);
            if (test != null) {
                result = test.description();
            } else {
                System.out.println("Annotation @Test not found.");
            }
        } else {
            System.out.println("Method not found.");
        }
        return result;
    }

    /**
     * Вывод в лог начала теста
     * @param method - тестовый метод
     */
    protected void logTestBegin(Method method) {
        // The layout is swapped to a message-only pattern just for the marker line and then
        // restored, so the marker has no timestamp or level prefix.
        PatternLayout layoutCurrent = (PatternLayout)log.getAppender("fileappender").getLayout();
        PatternLayout layoutNoFormat = new PatternLayout("%m%n");
        log.getAppender("fileappender").setLayout(layoutNoFormat);
        log.info("**********" + getTestNGDescription(method) + "(" + method.getName() + ") НАЧАЛО ТЕСТА **********");
        log.getAppender("fileappender").setLayout(layoutCurrent);
    }

    /**
     * Вывод в лог конца теста
     * @param method - тестовый метод
     */
    protected void logTestEnd(Method method) {
        PatternLayout layoutCurrent = (PatternLayout)log.getAppender("fileappender").getLayout();
        PatternLayout layoutNoFormat = new PatternLayout("%m%n");
        log.getAppender("fileappender").setLayout(layoutNoFormat);
        log.info("**********" + getTestNGDescription(method) + "(" + method.getName() + ") КОНЕЦ ТЕСТА **********");
        log.getAppender("fileappender").setLayout(layoutCurrent);
    }

    /**
     * Возвращает файловый логгер
     * @param method - тестовый метод
     * @return логгер или null при ошибке
     */
    protected Logger getFileLogger(Method method) {
        try {
            // Loggers are named after the method, so methods with the same name share one logger;
            // removeAllAppenders keeps repeated runs from writing each line twice.
            Logger LOG = Logger.getLogger(method.getName());
            PatternLayout layout = new PatternLayout("%d{ABSOLUTE} %5p - %m%n");
            // The file is opened in append mode; clearLogDirectory at suite start keeps it from
            // growing across runs.
            FileAppender fileappender = new FileAppender(layout, System.getProperty("user.dir") + File.separator + "logs" + File.separator + method.getName() + ".txt", true);
            fileappender.setName("fileappender");
            LOG.removeAllAppenders();
            LOG.addAppender(fileappender);
            LOG.setLevel(Level.INFO);

            return LOG;

        } catch (Exception e) {
            // On failure the cause is printed and null is returned; Init then stops at the first
            // log call on it.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Очистка каталога логов
     */
    protected void clearLogDirectory() {
        Assistant.clearFolder((System.getProperty("user.dir") + "\\" + "logs"));
    }

    /**
     * Инициализация списка логинов из файла logins.properties
     * @return - был ли корректно получен список
     */
    public boolean InitLoginListFromFile() {
        boolean result = false;
        ArrayList<String> list = Assistant.getStringListFromFile(LOGINS_PROPERTIES_FILE);
        if (list.size() != 0) {
            result = true;
            for (String line:list) {
                // Each line is split at the first "="; a line without "=" makes indexOf return -1
                // and substring throws. A repeated login keeps its last value.
                String login = line.substring(0, line.indexOf("="));
                String details = line.substring(line.indexOf("=") + 1);
                loginMap.put(login, details);
            }
        } else {
            System.out.println("Файл " + LOGINS_PROPERTIES_FILE + " не содержит значений.");
        }
        return result;
    }

    /**
     * Чтение значений свойств из системных переменных
     * Если каких-то свойств нет в системных переменных, то остаются текущие значения
     */
    public void initPropFromSystem() {
        //Извлекаем значения свойств из системных переменных
        String host = Assistant.getSystemProperty("autotests.host");
        if (host == null) {
            System.out.println("Свойство autotests.host не определено в системе.");
        } else {
            // A found host replaces the current value even when it is an empty string.
            PROP_HOST = host;
        }
        String getService = Assistant.getSystemProperty("autotests.getServiceFromCatalog");
        if (getService == null) {
            System.out.println("Свойство autotests.getServiceFromCatalog не определено в системе.");
        } else {
            // Any value other than "true", ignoring case, gives false.
            PROP_GET_SERVICE_FROM_CATALOG = Boolean.parseBoolean(getService);
        }
        String sendOrder = Assistant.getSystemProperty("autotests.sendOrder");
        if (sendOrder == null) {
            System.out.println("Свойство autotests.sendOrder не определено в системе.");
        } else {
            PROP_SEND_ORDER = Boolean.parseBoolean(sendOrder);
        }
    }

    /**
     * Запись значений свойств в системные переменные
     */
    public void setSystemProperties() {
        //Настройки для запуска
        Assistant.setSystemProperty("autotests.host", System.getProperty("autotests.host", "http://portal.example"));
        // These values are written on every Init before initPropFromSystem reads them back; a
        // value passed on the command line is kept.
        Assistant.setSystemProperty("autotests.getServiceFromCatalog", System.getProperty("autotests.getServiceFromCatalog", "false"));
        Assistant.setSystemProperty("autotests.sendOrder", System.getProperty("autotests.sendOrder", "false"));
    }
}
