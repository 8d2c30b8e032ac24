package autotest.core.util;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Общий предок страниц и тестовых наборов: логгер, прерывание теста и паузы.
 */
public class Base {
	/**
	 * This is not set here. failure(String) dereferences it, so a subclass must assign it first.
	 */
	protected Logger log;

	public Base() {
	}

	/**
	 * Прерывает тест непроверяемым исключением.
	 */
	public void failure() {
		throw new TestFailedException();
	}

	public void failure(String message) {
		log.error(message);
		failure();
	}

	public void sleep(int seconds) {
		sleep(seconds, TimeUnit.SECONDS);
	}

	public void sleep(long amount, TimeUnit unit) {
		try {
			unit.sleep(amount);
		} catch (InterruptedException e) {
			// The interrupt flag is restored and the pause ends early without an exception.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Настраивает log4j для прогона: вывод в консоль, если конфигурации ещё нет.
	 */
	public void configureLogger() {
		Logger root = Logger.getRootLogger();
		// The console appender is added only while root has no appenders, so repeated calls do not
		// duplicate output.
		if (!root.getAllAppenders().hasMoreElements()) {
			root.addAppender(new ConsoleAppender(new PatternLayout("%d{HH:mm:ss} %-5p %m%n")));
			root.setLevel(Level.INFO);
		}
	}
}
