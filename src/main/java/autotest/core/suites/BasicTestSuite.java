/*
 * Base class for TestNG suites that prepares the environment, builds Browser and test helper
 * objects, and records test outcomes. InitSuite runs once before the suite: it clears old output,
 * configures logging, loads the login map and lets system properties override the static flags.
 * Init resets the counters before each test method. A test then calls an initBrowser overload and
 * initTest or initTestServicesPgu, which copy the logins and flags into the helper. Failures go
 * through assertTrue, verifyTrue and isFail. tearDown scans the final page for known server errors
 * and quits the browser, and tearDownClass runs after the suite to write a completion image and
 * print the logs.
 */
package autotest.core.suites;

import autotest.core.pages.BasicPage;
import autotest.core.sf.Test;
import autotest.core.sf.TestServicesPgu;
import autotest.core.util.Assistant;
import autotest.core.util.Base;
import autotest.core.util.Browser;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.BeforeSuite;

public class BasicTestSuite extends Base {
	/**
	 * Init resets these before every test method, but the verification methods below record
	 * failures on the Browser rather than in these fields.
	 */
	protected boolean error = false;
        /**
         * These static flags are shared by every suite instance and keep their defaults unless
         * initPropFromSystem finds the matching system property; the no-argument initBrowser
         * overwrites PROP_HOST.
         */
        protected static String PROP_HOST = ""; //Хост исполнения тестов
        protected static boolean PROP_GET_SERVICE_FROM_CATALOG = false; //Извлекать услуги из каталога
        protected static boolean PROP_SEND_ORDER = true; //Отправлять заказ
        protected static boolean PROP_VERIFY_ERRORS_IN_DB = true; //Проверять сообщения об ошибках в БД
	/**
	 * Used both as a prefix joined with the subclass's simple name (for example "Screenshots" +
	 * "LoginTest") and as the pattern given to the delete and has-screenshots helpers.
	 */
	protected String ScreenshotFolderSuffix = "Screenshots";
	/**
	 * Stays null until an initBrowser overload runs; tearDownClass checks for that.
	 */
	protected String ScreenshotFolder = null;
	protected int errorCount = 0;
	private String SUITE_PROPERTIES_FILE = "suite.properties";
	private String LOGINS_PROPERTIES_FILE = "logins.properties"; //Файл с логинами для тестов
	/**
	 * Static, so logins loaded once in InitSuite reach every Test built by initTest or
	 * initTestServicesPgu.
	 */
	protected static HashMap<String, String> loginMap = new HashMap<String, String>();
	
	/**
	 * TestNG injects the Method of the test about to run, but only the counters are reset here.
	 */
	@BeforeMethod(groups={"sanity","regress"})
	public void Init(Method method) {
            error = false;
            errorCount=0;
	}

    /*
     * инициализация драйвера и логгера
     * параметры:
     * logger по которому создается файл для лога и связан с драйвером
     * c класс теста (не используется)
     * method используется для вывода в лог имени теста
     */
	public Browser initBrowser(Logger logger, Class c, Method method){

            //Создание пути к папке скриншотов
            ScreenshotFolder=ScreenshotFolderSuffix+getClass().getSimpleName();

            Browser result=null;

            // The start marker is written to the logger before the Browser is created with that
            // same logger.
            logTestBegin(logger, method);

            result=new Browser(logger);
            result.setScreenshotsFolder(ScreenshotFolder);

            return result;
	}

	
	public Browser initBrowser(Logger logger){

                // The test method is looked up by name on the runtime subclass, so the log header
                // shows the concrete test, not this base class.
                Method method = Assistant.getMethod(Assistant.getMainMethodName(), getClass());
            
                //Создание пути к папке скриншотов
                ScreenshotFolder=ScreenshotFolderSuffix+getClass().getSimpleName();

                Browser result=null;

                logTestBegin(logger, method);

                result=new Browser(logger);
                result.setScreenshotsFolder(ScreenshotFolder);


                return result;
        }
        
        public Browser initBrowser(){

                // Unlike the other overloads, this one takes the screenshot folder from the
                // Browser instead of building it from the suffix, and it stores the browser's host
                // in the static PROP_HOST.
                Logger logger = Assistant.getFileLoggerByTestngMethodName();
                Browser result=null;

                logTestBegin();

                result=new Browser(logger);

                ScreenshotFolder=result.getScreenshotsFolder();
                PROP_HOST = result.getHost();

                return result;
        }

    
	/**
	 * Copies the shared login map and all three static flags into the new Test, so
	 * initPropFromSystem must already have run for overrides to apply.
	 */
	public Test initTest(Browser browser){

            Test test = new Test(browser);
            test.setLoginProperties(this.loginMap);
            test.setHost(browser.getHost());
            test.setGetServiceFromCatalog(PROP_GET_SERVICE_FROM_CATALOG);
            test.setSendOrder(PROP_SEND_ORDER);
            test.setVerifyErrorsInDB(PROP_VERIFY_ERRORS_IN_DB);

            return test;
	}

	/**
	 * Same as initTest except that the verify-errors-in-DB flag is not passed on.
	 */
	public TestServicesPgu initTestServicesPgu(Browser browser){

		TestServicesPgu test = new TestServicesPgu(browser);
		test.setLoginProperties(this.loginMap);
                test.setHost(browser.getHost());
                test.setGetServiceFromCatalog(PROP_GET_SERVICE_FROM_CATALOG);
                test.setSendOrder(PROP_SEND_ORDER);

		return test;
	}

	/**
	 * Order matters: old logs, method lists, temp files and screenshot folders are removed before
	 * the logger is configured, and system properties are read last. If failure() throws on an
	 * empty login file, initPropFromSystem does not run and the flags keep their defaults.
	 */
	@BeforeSuite(groups={"sanity","regress"})
	public void InitSuite(){

            // Tells Apache Commons Logging to use the JDK logging implementation.
            System.setProperty("org.apache.commons.logging.Log","org.apache.commons.logging.impl.Jdk14Logger");
            Assistant.clearLogDirectory();
            Assistant.deleteMethodListFiles();
            Assistant.clearTempDirectory();
            Assistant.deleteScreenshotsFolders(ScreenshotFolderSuffix);

            configureLogger();

            if (! InitLoginListFromFile()) {
                failure();
            }
            initPropFromSystem();
	}

	/**
	 * Each marker found in the page source is written separately, so a page containing both the
	 * 502 and 504 texts produces two entries.
	 */
	public void tearDown(Method method, Browser b) {

            logTestEnd(b.getLogger(), method);
            String error504 = "504 Gateway Time-out";
            String error502 = "502 Bad Gateway";
            String errorEPGUnotAvailable = "Портал временно недоступен";

            // Any exception here is swallowed, including a missing page source; the browser is
            // closed in any case.
            try {
                String pageSource = b.getWebDriver().getPageSource();

                if (pageSource.contains(error504)) {
                    Assistant.writeErrorMethodInfoInFile(error504);
                }

                if (pageSource.contains(error502)) {
                    Assistant.writeErrorMethodInfoInFile(error502);
                }

                if (pageSource.contains(errorEPGUnotAvailable)) {
                    Assistant.writeErrorMethodInfoInFile(errorEPGUnotAvailable);
                }

            } catch (Exception ex) { }
            // Quitting sits in its own try so the browser is closed even when reading the page
            // source failed.
            try { b.quit(); } catch (Exception ex) { }
	}

	/**
	 * Checks six markers instead of three, beginning with the 500 error, and ends the test log
	 * through the overload that resolves logger and method itself.
	 */
	public void tearDown(Browser b) {

            logTestEnd();
            String error504 = "504 Gateway Time-out";
            String error502 = "502 Bad Gateway";
            String error500 = "500 Internal Server Error";
            String errorEPGUnotAvailable = "Портал временно недоступен";
            String errorInitForm = "Ошибка при инициализации формы";
            String errorLogin = "Введено неверное имя пользователя";
            
            try {
                String pageSource = b.getWebDriver().getPageSource();
                
                if (pageSource.contains(error500)) {
                    Assistant.writeErrorMethodInfoInFile(error500);
                }

                if (pageSource.contains(error504)) {
                    Assistant.writeErrorMethodInfoInFile(error504);
                }

                if (pageSource.contains(error502)) {
                    Assistant.writeErrorMethodInfoInFile(error502);
                }

                if (pageSource.contains(errorEPGUnotAvailable)) {
                    Assistant.writeErrorMethodInfoInFile(errorEPGUnotAvailable);
                }

                if (pageSource.contains(errorInitForm)) {
                    Assistant.writeErrorMethodInfoInFile(errorInitForm);
                }

                if (pageSource.contains(errorLogin)) {
                    // Matching uses only the first part of the login error sentence; the recorded
                    // message adds the rest of the phrase.
                    Assistant.writeErrorMethodInfoInFile(errorLogin + " или пароль");
                }

            } catch (Exception ex) {
            }
            try { b.quit(); } catch (Exception ex) { }
        }

	@AfterSuite(groups={"sanity","regress"})
	public void tearDownClass() {
            try {
                //Если не задан путь к папке скриншотов, нет смысла проверять пустые ли папки
                if (ScreenshotFolder!=null) {

                    //Если есть скриншоты, ничего не делаем
                    //Если нет скриншотов, пишем файл complete.png
                    if (!Assistant.hasScreenshotsInDirectories(ScreenshotFolderSuffix)) {
                        //Очищаем папку
                        Assistant.clearFolder(ScreenshotFolder);
                        // The image is read from the classpath through BasicPage's class loader.
                        InputStream is = BasicPage.class.getResourceAsStream("/autotest/core/resources/completed.png");
                        // The target path is built with a backslash separator.
                        Assistant.writeInputStreamToFile(is, ScreenshotFolder+"\\complete.png");
                    }
                } else {
                    System.out.println("Не задано значение директории для снимков экрана.");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                System.out.println(ex.getMessage());
            }
            // Logs are printed to the console whether or not the screenshot step above threw.
            System.out.println("\nВЫВОД ЛОГОВ В КОНСОЛЬ\n");
            Assistant.writeLogToConsole(Assistant.pathToLogDirectory);
    }

	/**
	 * Takes a screenshot named after the calling method plus a timestamp (day.month.two-digit
	 * year_hour-minute-second-millis). If the build path is non-empty and the returned name
	 * contains "Screenshots", the result becomes buildPath + "artifact/" + name; if the name lacks
	 * "Screenshots", the name alone is returned.
	 */
	private String screenshotName(Browser browser) {
        String scrName=browser.makeNamedScreenshot(String.format("%1s[%2$Td.%2$Tm.%2$Ty_%2$TH-%2$TM-%2$TS-%2$TL]", Assistant.getMethodName(3), new Date()));
        String result=Assistant.getBuildPath();
        if(!result.equals("")) {
            result+="artifact/";
        }  else {
            result="";
        }
        if(scrName.contains("Screenshots")) {
            result += scrName;
        } else {
            result=scrName;
        }
        return result;
	}

	//critical verification
	public void assertTrue(boolean condition,Browser browser) {
	        if(!condition) {

	        	try {
	        		if(!browser.getVerifyError()) {

	        			browser.getLogger().error("Assert error. "+screenshotName(browser)+"\nCurrent URL: "+browser.getWebDriver().getCurrentUrl());
	        			browser.setVerifyError(true);
	        		}
				} catch (Exception e) {
					Assistant.getFileLoggerByTestngMethodName().error("Произошла ошибка при попытке сделать снимок страницы браузера.");
				}

	            failure();
	        }
	}

	//not critical verification
	public void verifyTrue(boolean condition,Browser browser) {
        // A non-critical check: every failure logs a screenshot and the URL, sets the flag and
        // increments the count, and the test continues; isFail later turns the flag into a
        // failure.
        if(!condition) {
			browser.getLogger().error("Verify error. "+screenshotName(browser)+"\nCurrent URL: "+browser.getWebDriver().getCurrentUrl());
			browser.setVerifyError(true);
			browser.increaseErrorCount();
        }

	}

	/**
	 * Meant to be called at the end of a test that used verifyTrue; it reports the accumulated
	 * count and then fails.
	 */
	public void isFail(Browser browser){
		if(browser.getVerifyError())
		{
		        browser.getLogger().error("Количество ошибок: "+browser.getErrorCount());
			failure();

		}

	}

    /**
     * Temporarily replaces the "fileappender" layout with plain "%m%n" so the marker line has no
     * pattern prefix, then restores the saved layout. The logger must have an appender with that
     * name whose layout is a PatternLayout, or the cast or the lookup fails.
     */
    protected void logTestBegin(Logger logger, Method method) {

      PatternLayout layoutCurrent= (PatternLayout)logger.getAppender("fileappender").getLayout();
      PatternLayout layoutNoFormat=new PatternLayout("%m%n");
      logger.getAppender("fileappender").setLayout(layoutNoFormat);
      logger.info("**********"+Assistant.getTestNGDescription(method)+"("+method.getName()+") НАЧАЛО ТЕСТА **********");
      logger.getAppender("fileappender").setLayout(layoutCurrent);
      
    }

    protected void logTestEnd(Logger logger, Method method) {

    	PatternLayout layoutCurrent= (PatternLayout)logger.getAppender("fileappender").getLayout();
        PatternLayout layoutNoFormat=new PatternLayout("%m%n");
        logger.getAppender("fileappender").setLayout(layoutNoFormat);
        logger.info("**********"+Assistant.getTestNGDescription(method)+"("+method.getName()+") КОНЕЦ ТЕСТА **********");
        logger.getAppender("fileappender").setLayout(layoutCurrent);

    }

    /**
     * Same as the two-argument version, but the logger and test method are resolved from the
     * current TestNG method name.
     */
    protected void logTestBegin() {

      Logger logger= Assistant.getFileLoggerByTestngMethodName();
      Method method = Assistant.getMethod(Assistant.getMainMethodName(), getClass());

      PatternLayout layoutCurrent= (PatternLayout)logger.getAppender("fileappender").getLayout();
      PatternLayout layoutNoFormat=new PatternLayout("%m%n");
      logger.getAppender("fileappender").setLayout(layoutNoFormat);
      logger.info("**********"+Assistant.getTestNGDescription(method)+"("+method.getName()+") НАЧАЛО ТЕСТА **********");
      logger.getAppender("fileappender").setLayout(layoutCurrent);

    }

    protected void logTestEnd() {

    	Logger logger= Assistant.getFileLoggerByTestngMethodName();
        Method method = Assistant.getMethod(Assistant.getMainMethodName(), getClass());

        PatternLayout layoutCurrent= (PatternLayout)logger.getAppender("fileappender").getLayout();
        PatternLayout layoutNoFormat=new PatternLayout("%m%n");
        logger.getAppender("fileappender").setLayout(layoutNoFormat);
        logger.info("**********"+Assistant.getTestNGDescription(method)+"("+method.getName()+") КОНЕЦ ТЕСТА **********");
        logger.getAppender("fileappender").setLayout(layoutCurrent);

    }

    /**
     * Формирование списка логинов из файла в loginMap
     * @return Возвращает true, если файл содержит хотя бы одну строку
     */
    public boolean InitLoginListFromFile() {

        // Returns true whenever the file has at least one line, even if none of its lines contains
        // "=".
        boolean result=false;
        String login;
        String details;

        ArrayList<String> list=Assistant.getStringListFromFile(this.LOGINS_PROPERTIES_FILE);

        if (list.size() != 0) {
            result=true;

            for (String line : list) {
                //Строки без "=" пропускаются
                if (line.indexOf("=") < 0) {
                    continue;
                }
                // The split is at the first "=", so the value may contain more: "user1=pass=x"
                // gives key "user1" and value "pass=x". A repeated key overwrites the earlier
                // entry, and the static map keeps entries from earlier calls.
                login = line.substring(0,line.indexOf("="));
                details = line.substring(line.indexOf("=") + 1);
                loginMap.put(login, details);
            }

        }  else {
            System.out.println("Файл "+this.LOGINS_PROPERTIES_FILE+" не содержит значений.");
        }
        return result;
    }

    /**
     * Извлечение значений системных переменных и установка их в переменные теста
     */
    public void initPropFromSystem() {

            String getService=Assistant.getSystemProperty("autotests.getServiceFromCatalog"); //Извлекать услуги из каталога
            if(getService!=null) {
                // Boolean.parseBoolean is true only for "true" in any letter case, so a value such
                // as "yes" sets the flag to false, while an absent property leaves the default.
                PROP_GET_SERVICE_FROM_CATALOG=Boolean.parseBoolean(getService);
            }

            String sendOrder=Assistant.getSystemProperty("autotests.sendOrder"); //Отправлять заказ
            if(sendOrder!=null) {
                PROP_SEND_ORDER=Boolean.parseBoolean(sendOrder);
            }

            String verifyErrors=Assistant.getSystemProperty("autotests.verifyErrorsInDB"); //Проверять сообщения об ошибках в БД
            if(verifyErrors!=null) {
                PROP_VERIFY_ERRORS_IN_DB=Boolean.parseBoolean(verifyErrors);
            }
    }

    /**
     * Установка нужных системных переменных для тестов
     */
    public void setSystemProperties() {
            // Only two of the three flags get a value here; the verify-errors-in-DB property is
            // left untouched.
            Assistant.setSystemProperty("autotests.getServiceFromCatalog", "true"); //Извлекать услуги из каталога
            Assistant.setSystemProperty("autotests.sendOrder", "true"); //Отправлять заказ
    }

}
