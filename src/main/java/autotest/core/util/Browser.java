/*
 * Drives one Chromium session for tests. It either starts a local ChromeDriver with a throwaway
 * profile or connects to a remote Selenium server, chosen by the remoteAddress setting from
 * selenium.properties. Every wait goes through one polling loop that turns off the driver's
 * implicit wait while it runs and puts it back afterwards. On top of that loop sit visibility and
 * presence checks, retrying clicks and form-step waits. The driver is created lazily by
 * getWebDriver(Logger) and released by quit; most other methods need a running driver and a logger
 * set first. The object also holds a screenshots folder and a verify-error flag and counter that
 * callers read and update.
 */
package autotest.core.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.WindowType;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.LocalFileDetector;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Браузер тестов: Chromium через ChromeDriver (или RemoteWebDriver, если задан remoteAddress),
 * настройки из selenium.properties в рабочем каталоге, ожидания элементов, снимки экрана и
 * учёт ошибок verify.
 */
public class Browser {
	/**
	 * Read as UTF-8; if the file is missing, loadFromFile returns false and every setting falls
	 * back to its default.
	 */
	static final String SETTINGS_FILE = "selenium.properties";
	private static final String SHADOWGLASS_CLOCK = "//div[@id='shadowglass-clock']";
	private static final String SERVICE_FORM = "//div[@class='PGU-FormStep' and contains(@style,'block')]";
	private static final String DRAFT_CHOISE = "//*[contains(text(),'Выберите существующий черновик заявления')]";
	/**
	 * Polling interval of waitFor: a 2-second wait checks its condition about eleven times.
	 */
	private static final long POLL_MILLIS = 200;

	private final Config config = new Config();
	private Logger logger;
	private WebDriver driver;
	private File userDataDir;
	private String mainWindow;
	private String screenshotsFolder;
	/**
	 * Changed only through the setters and increaseErrorCount; nothing in this class reads them.
	 */
	private boolean verifyError = false;
	private int errorCount = 0;

	/** Браузер без запущенного драйвера: он запускается в getWebDriver(Logger). */
	public Browser() {
		config.loadFromFile(SETTINGS_FILE, "UTF-8");
		screenshotsFolder = setting("screenshotsFolder", "Screenshots");
	}

	/** Браузер с запущенным драйвером. */
	public Browser(Logger logger) {
		this();
		getWebDriver(logger);
	}

	private String setting(String key, String byDefault) {
		String value = config.getProperty(key);
		// Values are trimmed, so a setting of blanks acts like an empty one: chromeBinary set to "
		// " leaves the default binary.
		return value == null ? byDefault : value.trim();
	}

	// ---------------------------------------------------------------- драйвер и настройки

	/** Запускает драйвер, если он ещё не запущен, и связывает браузер с логгером. */
	public WebDriver getWebDriver(Logger logger) {
		// The logger is replaced on every call, even when the driver is already running.
		this.logger = logger;
		if (driver == null) start();
		return driver;
	}

	public WebDriver getWebDriver() {
		return driver;
	}

	public Logger getLogger() {
		return logger;
	}

	private void start() {
		ChromeOptions options = new ChromeOptions();
		String binary = setting("chromeBinary", "");
		if (!binary.isEmpty()) options.setBinary(binary);
		// Аргументы записаны в одну строку; каждый начинается с "--" и может содержать пробелы.
		for (String argument : setting("browserArguments", "").split("\\s+(?=--)")) {
			if (!argument.isEmpty()) options.addArguments(argument);
		}
		try {
			if (isRemote()) {
				// A malformed address throws MalformedURLException, an IOException, which is
				// rethrown below as WebDriverException.
				driver = new RemoteWebDriver(new URL(setting("remoteAddress", "")), options);
				((RemoteWebDriver) driver).setFileDetector(new LocalFileDetector());
			} else {
				// A fresh profile per start keeps sessions apart; quit deletes it.
				userDataDir = Files.createTempDirectory("chromium-profile").toFile();
				options.addArguments("--user-data-dir=" + userDataDir.getAbsolutePath());
				ChromeDriverService.Builder service = new ChromeDriverService.Builder().usingAnyFreePort();
				String chromedriver = setting("chromeDriver", "");
				if (!chromedriver.isEmpty()) service.usingDriverExecutable(new File(chromedriver));
				driver = new ChromeDriver(service.build(), options);
			}
		} catch (IOException e) {
			throw new WebDriverException(e);
		}
		// waitFor puts back this same value after each wait.
		driver.manage().timeouts().implicitlyWait(Duration.ofSeconds(getImplicitlyWait()));
		// Kept for switchToMainWindow and closeCurrentWindow.
		mainWindow = driver.getWindowHandle();
	}

	/** Закрывает браузер; следующий getWebDriver(Logger) запустит новый. */
	public void quit() {
		if (driver != null) {
			try {
				driver.quit();
			} finally {
				// Runs in finally so the session is forgotten and the profile removed even if
				// driver.quit throws.
				driver = null;
				if (userDataDir != null) Assistant.deleteRecursively(userDataDir);
				userDataDir = null;
			}
		}
	}

	public String getHost() {
		return setting("host", "");
	}

	public void openHost() {
		getLogger().info("Открытие хоста. URL: " + getHost() + " .");
		driver.get(getHost());
	}

	/** Неявное ожидание драйвера и ожидание по умолчанию, в секундах. */
	public Long getImplicitlyWait() {
		// Read on every call, so a non-numeric implicitWait throws NumberFormatException here and
		// in every wait that uses it.
		return Long.valueOf(setting("implicitWait", "10"));
	}

	public boolean isRemote() {
		return !setting("remoteAddress", "").isEmpty();
	}

	public String getUploadFolder() {
		return setting("uploadFolder", "");
	}

	public String getJiraUrl() {
		return setting("jiraUrl", "");
	}

	// ---------------------------------------------------------------- снимки экрана

	public void setScreenshotsFolder(String folder) {
		screenshotsFolder = folder;
	}

	public String getScreenshotsFolder() {
		return screenshotsFolder;
	}

	/** Снимок страницы в папку снимков; возвращает относительный путь к файлу PNG или "" при ошибке. */
	public String makeNamedScreenshot(String name) {
		// The "/" guarantees the file has a parent folder for mkdirs; the returned path stays
		// relative to the working directory.
		String path = screenshotsFolder + "/" + name + ".png";
		try {
			File file = new File(Config.localPath(path));
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), ((TakesScreenshot) driver).getScreenshotAs(OutputType.BYTES));
			return path;
		} catch (Exception e) {
			getLogger().error("Не удалось сделать снимок экрана " + path + ": " + e.getMessage());
			return "";
		}
	}

	public void clearScreenshotsFolder() {
		Assistant.clearFolder(screenshotsFolder);
	}

	/** Очищает все папки рабочего каталога, имя которых начинается с prefix. */
	public void clearScreenshotsFolders(String prefix) {
		// Folders are emptied, not deleted, unlike Assistant.deleteScreenshotsFolders.
		for (File folder : Assistant.screenshotsFolders(prefix)) Assistant.clearFolder(folder.getPath());
	}

	// ---------------------------------------------------------------- учёт ошибок verify

	public boolean getVerifyError() {
		return verifyError;
	}

	public void setVerifyError(boolean verifyError) {
		this.verifyError = verifyError;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void increaseErrorCount() {
		errorCount++;
	}

	// ---------------------------------------------------------------- ожидания

	/**
	 * Проверяет условие каждые 200 мс, пока оно не выполнится или не истечёт время; неявное
	 * ожидание драйвера на это время отключается. Исключения драйвера считаются невыполнением.
	 */
	private boolean waitFor(long seconds, BooleanSupplier condition) {
		// With the implicit wait at zero, findElements returns at once, so each poll takes about
		// POLL_MILLIS instead of blocking for the implicit timeout.
		driver.manage().timeouts().implicitlyWait(Duration.ZERO);
		try {
			long end = System.currentTimeMillis() + seconds * 1000;
			while (true) {
				try {
					// Checked before the deadline test, so seconds = 0 still gives exactly one
					// check; isElementDisplay and isElementPresent rely on this.
					if (condition.getAsBoolean()) return true;
				} catch (WebDriverException e) {
					// элемент исчез или перерисован: проверяем снова
				}
				if (System.currentTimeMillis() >= end) return false;
				try {
					Thread.sleep(POLL_MILLIS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					// The interrupt flag is restored so callers can still see it; the wait then
					// counts as failed.
					return false;
				}
			}
		} finally {
			driver.manage().timeouts().implicitlyWait(Duration.ofSeconds(getImplicitlyWait()));
		}
	}

	/** Первый найденный элемент отображается. */
	private boolean displayed(By by) {
		List<WebElement> elements = driver.findElements(by);
		// Only the first match counts: if it is hidden and a later one is shown, the result is
		// false.
		return !elements.isEmpty() && elements.get(0).isDisplayed();
	}

	private boolean anyDisplayed(By by) {
		for (WebElement element : driver.findElements(by)) {
			if (element.isDisplayed()) return true;
		}
		return false;
	}

	public boolean waitForElementDisplay(By by) {
		return waitForElementDisplay(by, getImplicitlyWait());
	}

	public boolean waitForElementDisplay(By by, long seconds) {
		return waitFor(seconds, () -> displayed(by));
	}

	public boolean waitForElementNotDisplay(By by) {
		return waitForElementNotDisplay(by, getImplicitlyWait());
	}

	public boolean waitForElementNotDisplay(By by, long seconds) {
		// Also true when nothing matches the locator.
		return waitFor(seconds, () -> !displayed(by));
	}

	public boolean waitForElementNotPresent(By by) {
		return waitFor(getImplicitlyWait(), () -> driver.findElements(by).isEmpty());
	}

	/** Отображается хотя бы один из элементов локатора. */
	public boolean waitForOneSameElementsDisplay(By by) {
		return waitFor(getImplicitlyWait(), () -> anyDisplayed(by));
	}

	/** Не отображается ни один из элементов локатора. */
	public boolean waitForAllSameElementsNotDisplay(By by) {
		return waitFor(getImplicitlyWait(), () -> !anyDisplayed(by));
	}

	public boolean waitForSomeElementDisplay(By first, By second) {
		return waitFor(getImplicitlyWait(), () -> displayed(first) || displayed(second));
	}

	/** Номер (с 0) первого отобразившегося локатора или -1. */
	public int waitForAnyElementDisplay(String... xpaths) {
		return waitForAnyElementDisplay(getImplicitlyWait().intValue(), xpaths);
	}

	public int waitForAnyElementDisplay(int seconds, String... xpaths) {
		// A one-slot array, because the lambda cannot assign a local variable.
		int[] found = {-1};
		waitFor(seconds, () -> {
			for (int i = 0; i < xpaths.length; i++) {
				// Locators are tried in order, so when xpaths 0 and 2 are both shown the result is
				// 0; on timeout it stays -1.
				if (displayed(By.xpath(xpaths[i]))) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Ждёт, пока у jQuery (если он есть на странице) не останется незавершённых запросов. */
	public boolean waitForAjaxQueryComplete(long seconds) {
		// A page without jQuery counts as complete at once.
		return waitFor(seconds, () -> Boolean.TRUE.equals(((JavascriptExecutor) driver)
				.executeScript("return !window.jQuery || window.jQuery.active == 0;")));
	}

	/** Ждёт, пока не скроются часики загрузки. */
	public boolean waitForShadowglassClockDisabled() {
		return waitForElementNotDisplay(By.xpath(SHADOWGLASS_CLOCK));
	}

	public boolean waitForShadowglassClockEnabledOrServiceFormDisplay() {
		return waitForSomeElementDisplay(By.xpath(SHADOWGLASS_CLOCK), By.xpath(SERVICE_FORM));
	}

	public boolean waitForShadowglassClockDisabledOrDraftChoiseDisplay() {
		return waitFor(getImplicitlyWait(), () -> !displayed(By.xpath(SHADOWGLASS_CLOCK)) || displayed(By.xpath(DRAFT_CHOISE)));
	}

	/** Ждёт, пока шаг формы с номером step (с 1) не станет текущим. */
	public boolean waitForStepActive(int step) {
		// The step is the n-th FormStep in document order, shown: step 2 waits for
		// (//div[@class='PGU-FormStep'])[2].
		return waitForElementDisplay(By.xpath("(//div[@class='PGU-FormStep'])[" + step + "]"));
	}

	// ---------------------------------------------------------------- элементы

	public boolean isElementDisplay(By by) {
		return waitForElementDisplay(by, 0L);
	}

	public boolean isElementPresent(By by) {
		return waitFor(0, () -> !driver.findElements(by).isEmpty());
	}

	public boolean isTextPresent(String text) {
		// A plain substring search of the page source, so it also matches markup and hidden text.
		return driver.getPageSource().contains(text);
	}

	public String getText(String xpath) {
		return driver.findElement(By.xpath(xpath)).getText();
	}

	public String getAttributeValue(String xpath, String attr) {
		return getAttributeValue(By.xpath(xpath), attr);
	}

	public String getAttributeValue(By by, String attr) {
		return driver.findElement(by).getAttribute(attr);
	}

	public int getElementsCount(String xpath) {
		return driver.findElements(By.xpath(xpath)).size();
	}

	public String getTitle() {
		return driver.getTitle();
	}

	// ---------------------------------------------------------------- построение xpath

	/** xpath n-го (с 1) отображаемого элемента локатора: (xpath)[k]. */
	public String choiseDisplayedXpath(String xpath, int n) {
		List<WebElement> elements = driver.findElements(By.xpath(xpath));
		int shown = 0;
		for (int i = 0; i < elements.size(); i++) {
			// The parentheses make the index count over the whole result set; with matches hidden,
			// shown, shown and n = 2, the loop stops at i = 2 and returns "(xpath)[3]".
			if (elements.get(i).isDisplayed() && ++shown == n) return "(" + xpath + ")[" + (i + 1) + "]";
		}
		// With fewer than n shown elements the plain n-th match is returned, shown or not.
		return "(" + xpath + ")[" + n + "]";
	}

	public String choiseDisplayedXpath(String xpath) {
		return choiseDisplayedXpath(xpath, 1);
	}

	/** Условие на все слова текста: [contains(node,'a') and contains(node,'b')]. */
	public String xpathContainsTextUtil(String node, String text) {
		// "a b" on text() gives [contains(text(),'a') and contains(text(),'b')].
		return "[contains(" + node + ",'" + Assistant.xpathSplitTextByContains(node, text) + "')]";
	}

	// ---------------------------------------------------------------- действия

	public Actions getActions() {
		return new Actions(driver);
	}

	private WebElement find(String xpath) {
		return driver.findElement(By.xpath(xpath));
	}

	public void doubleClick(String xpath) {
		getActions().doubleClick(find(xpath)).perform();
	}

	public void moveToElement(By by) {
		getActions().moveToElement(driver.findElement(by)).perform();
	}

	public void dragAndDropBy(String xpath, int dx, int dy) {
		getActions().dragAndDropBy(find(xpath), dx, dy).perform();
	}

	public void dragAndDropBy(String source, String target) {
		getActions().dragAndDrop(find(source), find(target)).perform();
	}

	public void ScrollPage(int x, int y) {
		((JavascriptExecutor) driver).executeScript("window.scrollBy(arguments[0], arguments[1]);", x, y);
	}

	public void ScrollPageToElement(By by) {
		((JavascriptExecutor) driver).executeScript("arguments[0].scrollIntoView(true);", driver.findElement(by));
	}

	public void setAttribute(By by, String attr, String value) {
		((JavascriptExecutor) driver).executeScript("arguments[0].setAttribute(arguments[1], arguments[2]);",
				driver.findElement(by), attr, value);
	}

	/** Открывает url в новой вкладке и переходит в неё. */
	public void openTab(String url) {
		// Focus moves to the new tab, so later calls act there until switchToMainWindow.
		driver.switchTo().newWindow(WindowType.TAB);
		driver.get(url);
	}

	public void switchToMainWindow() {
		driver.switchTo().window(mainWindow);
	}

	/** Переход в окно с номером num (с 0, в порядке открытия). */
	public void switchToWindow(int num) {
		// Throws IndexOutOfBoundsException when num is not below the number of open windows.
		driver.switchTo().window(new ArrayList<String>(driver.getWindowHandles()).get(num));
	}

	/** Закрывает текущее окно и возвращается в главное. */
	public void closeCurrentWindow() {
		driver.close();
		// After close the driver has no current window, so it must switch before any further
		// command.
		switchToMainWindow();
	}

	public void refresh() {
		driver.navigate().refresh();
	}

	/** Передаёт в поле загрузки абсолютный путь файла из папки загрузки. */
	public void uploadFile(String xpath, String file) {
		// The file name is resolved inside uploadFolder; in remote mode the LocalFileDetector set
		// in start sends the local file to the server.
		String path = new File(Config.localPath(getUploadFolder()), Config.localPath(file)).getAbsolutePath();
		find(xpath).sendKeys(path);
	}

	public void uploadFile(String xpath, String file, String logMsg) {
		getLogger().info("Загрузка файла [" + file + "] в поле [" + logMsg + "].");
		uploadFile(xpath, file);
	}

	// ---------------------------------------------------------------- клик с ожиданием

	private void clickIfPresent(String xpath) {
		List<WebElement> elements = driver.findElements(By.xpath(xpath));
		// Does nothing when nothing matches, so a retry then only waits again.
		if (!elements.isEmpty()) elements.get(0).click();
	}

	/** Клик и ожидание элемента display; если он не отобразился, повторный клик и ожидание. */
	public boolean secondClick(String click, String display, long seconds) {
		return repeatClickBeforeElementDisplay(click, display, seconds, 2);
	}

	public boolean secondClick(String click, String logName, String display, long seconds) {
		getLogger().info("Клик по [" + logName + "].");
		return secondClick(click, display, seconds);
	}

	/** Клик и ожидание, пока элемент notDisplay не скроется; если не скрылся, повторный клик. */
	public boolean secondClickNotDisplayElement(String click, String notDisplay, long seconds) {
		for (int i = 0; i < 2; i++) {
			clickIfPresent(click);
			// Each attempt waits up to seconds, so the whole call can take about twice that.
			if (waitForElementNotDisplay(By.xpath(notDisplay), seconds)) return true;
		}
		return false;
	}

	public boolean secondClickNotDisplayElement(String click, String logName, String notDisplay, int seconds) {
		getLogger().info("Клик по " + logName + ".");
		return secondClickNotDisplayElement(click, notDisplay, seconds);
	}

	/** До tries кликов, пока не отобразится элемент display. */
	public boolean repeatClickBeforeElementDisplay(String click, String display, long seconds, int tries) {
		// tries = 0 returns false without clicking; tries = 3 with seconds = 5 means at most three
		// clicks and about 15 s of waiting.
		for (int i = 0; i < tries; i++) {
			clickIfPresent(click);
			if (waitForElementDisplay(By.xpath(display), seconds)) return true;
		}
		return false;
	}
}
