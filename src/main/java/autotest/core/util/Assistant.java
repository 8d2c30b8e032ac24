/*
 * Static helpers for a test run. They keep logs, temp and methods folders under the working
 * directory, append lines to the error, blocked and passed method files and build per-test log4j
 * file loggers. They find the running TestNG method by walking the stack for a frame whose method
 * is marked @Test. Logging, result files and exception reporting all depend on that lookup, so the
 * same call gives a different logger or prefix inside and outside a test. Every path goes through
 * Config.localPath, so backslash-separated paths also work on other systems.
 */
package autotest.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.testng.annotations.Test;

/**
 * Общие статические помощники: папки логов и временных файлов, файлы итогов тестовых методов,
 * файловые логгеры, поиск выполняемого тестового метода, строки и веб-сервисы.
 * Папки лежат в рабочем каталоге (user.dir): logs, temp, methods.
 */
public class Assistant {
	/** Папка файлов логов тестовых методов. */
	public static String pathToLogDirectory = getUserDir() + File.separator + "logs";
	/**
	 * These are computed once when the class loads, so changing user.dir later does not move these
	 * folders.
	 */
	static String pathToTempDirectory = getUserDir() + File.separator + "temp";
	static String pathToMethodListDirectory = getUserDir() + File.separator + "methods";
	/**
	 * The three result files in the methods folder: each line is "<test method>: <text>", and
	 * deleteMethodListFiles removes all three.
	 */
	static final String ERROR_METHODS_FILE = "ErrorMethods.txt";
	static final String BLOCKED_METHODS_FILE = "BlockedMethods.txt";
	static final String PASSED_METHODS_FILE = "PassedMethods.txt";

	private static final Logger log = Logger.getLogger(Assistant.class);

	protected Assistant() {
	}

	// ---------------------------------------------------------------- папки и файлы

	public static String getUserDir() {
		return System.getProperty("user.dir");
	}

	private static File file(String path) {
		return new File(Config.localPath(path));
	}

	/**
	 * Depth-first, so children go before their folder, because File.delete fails on a non-empty
	 * directory; listFiles gives null for a plain file, which ends the recursion, and failed
	 * deletes are ignored.
	 */
	static void deleteRecursively(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) deleteRecursively(child);
		}
		f.delete();
	}

	/** Удаляет содержимое папки; папка остаётся (создаётся, если её не было). */
	public static void clearFolder(String path) {
		File dir = file(path);
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) deleteRecursively(child);
		}
		// Runs after the deletion so the folder exists afterwards even if it was missing.
		dir.mkdirs();
	}

	public static void clearLogDirectory() {
		clearFolder(pathToLogDirectory);
	}

	/**
	 * The stream is copied to its end and replaces any existing file; the caller keeps and closes
	 * the stream, and a failure is only logged.
	 */
	public static void writeInputStreamToFile(InputStream in, String path) {
		File target = file(path);
		if (target.getParentFile() != null) target.getParentFile().mkdirs();
		try {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			logException(log, e);
		}
	}

	/** Папки рабочего каталога, имя которых начинается с prefix. */
	static File[] screenshotsFolders(String prefix) {
		File[] folders = new File(getUserDir()).listFiles(f -> f.isDirectory() && f.getName().startsWith(prefix));
		// listFiles returns null when the working directory cannot be listed; an empty array lets
		// callers loop without a check.
		return folders == null ? new File[0] : folders;
	}

	public static boolean hasScreenshotsInDirectories(String prefix) {
		for (File folder : screenshotsFolders(prefix)) {
			String[] png = folder.list((d, name) -> name.endsWith(".png"));
			if (png != null && png.length != 0) return true;
		}
		return false;
	}

	public static void deleteScreenshotsFolders(String prefix) {
		for (File folder : screenshotsFolders(prefix)) deleteRecursively(folder);
	}

	/** Строки файла; пустой список, если файла нет. Пустые строки пропускаются. */
	public static ArrayList<String> getStringListFromFile(String fileName) {
		ArrayList<String> result = new ArrayList<String>();
		try {
			for (String line : Files.readAllLines(file(fileName).toPath(), StandardCharsets.UTF_8)) {
				// A line is skipped only when it is blank after trim; kept lines stay untrimmed,
				// and a missing or unreadable file gives an empty list after a warning.
				if (!line.trim().isEmpty()) result.add(line);
			}
		} catch (IOException e) {
			log.warn("Не удалось прочитать файл " + fileName + ": " + e.getMessage());
		}
		return result;
	}

	public static String encodeFileToBase64String(String path) {
		try {
			// The whole file is read into memory; on failure the error goes to the current test's
			// log and the result is "".
			return Base64.getEncoder().encodeToString(Files.readAllBytes(file(path).toPath()));
		} catch (IOException e) {
			logException(e);
			return "";
		}
	}

	private static void appendLine(String folder, String fileName, String text) {
		try {
			File dir = file(folder);
			dir.mkdirs();
			// CREATE plus APPEND makes the first call create the file and later calls add to it;
			// the folder is created first so the write cannot fail for a missing parent.
			Files.write(new File(dir, fileName).toPath(), (text + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			logException(e);
		}
	}

	private static void printFiles(String folder) {
		File[] files = file(folder).listFiles(File::isFile);
		if (files == null) return;
		// Files are printed in path order, each after a "----- name -----" header, and a missing
		// folder prints nothing.
		Arrays.sort(files);
		for (File f : files) {
			System.out.println("----- " + f.getName() + " -----");
			try {
				System.out.println(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			} catch (IOException e) {
				logException(e);
			}
		}
	}

	/** Выводит в консоль все файлы логов папки. */
	public static void writeLogToConsole(String dir) {
		printFiles(dir);
	}

	// ---------------------------------------------------------------- итоги тестовых методов

	private static void writeMethodInfo(String fileName, String text) {
		// Outside a test method getMainMethodName returns null, and string concatenation then
		// writes the prefix as "null: ".
		appendLine(pathToMethodListDirectory, fileName, getMainMethodName() + ": " + text);
	}

	public static void writeErrorMethodInfoInFile(String text) {
		writeMethodInfo(ERROR_METHODS_FILE, text);
	}

	public static void writeBlockedMethodInfoInFile(String text) {
		writeMethodInfo(BLOCKED_METHODS_FILE, text);
	}

	public static void writePassedMethodInfoInFile(String text) {
		writeMethodInfo(PASSED_METHODS_FILE, text);
	}

	public static void deleteMethodListFiles() {
		for (String name : new String[] {ERROR_METHODS_FILE, BLOCKED_METHODS_FILE, PASSED_METHODS_FILE}) {
			// Missing files are ignored, so this can run before any result was written.
			new File(file(pathToMethodListDirectory), name).delete();
		}
	}

	public static String createLink(String url, String text) {
		return "<a href=\"" + url + "\">" + text + "</a>";
	}

	// ---------------------------------------------------------------- временные файлы

	public static void writeStringInTempFile(String fileName, String text) {
		appendLine(pathToTempDirectory, fileName, text);
	}

	public static void writeTempFilesToConsole() {
		printFiles(pathToTempDirectory);
	}

	public static void clearTempDirectory() {
		clearFolder(pathToTempDirectory);
	}

	// ---------------------------------------------------------------- логи и тестовый метод

	public static void logException(Throwable e) {
		// Inside a test the trace goes to that test's file logger (logs/<method>.txt); elsewhere
		// it goes to this class's logger.
		logException(getMainMethodName() != null ? getFileLoggerByTestngMethodName() : log, e);
	}

	public static void logException(Logger logger, Throwable e) {
		StringWriter trace = new StringWriter();
		// The full stack trace, including causes, becomes a single error message.
		e.printStackTrace(new PrintWriter(trace));
		logger.error(trace.toString());
	}

	public static Logger getFileLoggerByTestngMethodName() {
		String name = getMainMethodName();
		// Outside a test every caller shares the "main" logger and logs/main.txt.
		return getFileLogger(name != null ? name : "main");
	}

	/**
	 * Логгер с именем name и файловым appender "fileappender" (logs/name.txt). Повторный вызов
	 * возвращает тот же логгер; appender создаётся заново, только если его файла больше нет.
	 */
	public static Logger getFileLogger(String name) {
		Logger logger = Logger.getLogger(name);
		Appender appender = logger.getAppender("fileappender");
		// The file check lets a run call clearLogDirectory and still log: once the file is gone,
		// the next call builds a fresh appender instead of writing to a deleted file.
		if (appender instanceof FileAppender && new File(((FileAppender) appender).getFile()).exists()) {
			return logger;
		}
		try {
			new File(pathToLogDirectory).mkdirs();
			// Appending mode (true) keeps earlier lines when a test's log is reopened.
			FileAppender fileappender = new FileAppender(new PatternLayout("%d{ABSOLUTE} %5p - %m%n"),
					pathToLogDirectory + File.separator + name + ".txt", true);
			fileappender.setName("fileappender");
			// The new appender is built before the old one is removed, so if the constructor
			// throws the logger keeps its previous appender.
			logger.removeAppender("fileappender");
			logger.addAppender(fileappender);
			logger.setLevel(Level.INFO);
		} catch (IOException e) {
			log.error("Не удалось создать файл лога " + name + ": " + e.getMessage());
		}
		return logger;
	}

	/** Имя метода на заданной глубине стека: 1 - метод, вызвавший getMethodName. */
	public static String getMethodName(int level) {
		// Frame 0 is getMethodName itself, so level 1 is its caller; only level + 1 frames are
		// read, and a shallower stack gives null.
		List<StackWalker.StackFrame> frames = StackWalker.getInstance().walk(s -> s.limit(level + 1).collect(Collectors.toList()));
		return frames.size() > level ? frames.get(level).getMethodName() : null;
	}

	/** Имя выполняемого тестового метода TestNG (помеченного @Test), найденное в стеке, или null. */
	public static String getMainMethodName() {
		// The stream runs from the innermost frame outward, so the nearest @Test method wins;
		// RETAIN_CLASS_REFERENCE is needed for getDeclaringClass.
		return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(s -> s
				.filter(f -> isTestMethod(f.getDeclaringClass(), f.getMethodName()))
				.map(StackWalker.StackFrame::getMethodName).findFirst().orElse(null));
	}

	private static boolean isTestMethod(Class<?> cls, String name) {
		for (Method m : cls.getDeclaredMethods()) {
			// Matches by name only, so any frame in a method whose class declares a same-named
			// @Test method also counts.
			if (m.getName().equals(name) && m.isAnnotationPresent(Test.class)) return true;
		}
		return false;
	}

	public static Method getMethod(String name, Class<?> cls) {
		// Public methods only, including inherited ones; with overloads, the first returned by
		// getMethods is used, and that order is not specified.
		for (Method m : cls.getMethods()) {
			if (m.getName().equals(name)) return m;
		}
		return null;
	}

	public static String getTestNGDescription(Method method) {
		Test test = method == null ? null : method.getAnnotation(Test.class);
		return test == null ? null : test.description();
	}

	/** Адрес сборки CI (переменная окружения BUILD_URL) с "/" на конце, или "" вне сборки. */
	public static String getBuildPath() {
		String url = System.getenv("BUILD_URL");
		if (url == null || url.isEmpty()) return "";
		// For example "job/7" becomes "job/7/", so callers can append a relative path directly.
		return url.endsWith("/") ? url : url + "/";
	}

	// ---------------------------------------------------------------- свойства, строки, веб-сервисы

	public static String getSystemProperty(String name) {
		return System.getProperty(name);
	}

	public static void setSystemProperty(String name, String value) {
		System.setProperty(name, value);
	}

	public static ArrayList<String> splitString(String s, String delim) {
		// delim is a regular expression, and String.split drops trailing empty strings: "a,b,,"
		// with "," gives [a, b].
		return s == null ? null : new ArrayList<String>(Arrays.asList(s.split(delim)));
	}

	public static boolean isValidEmailAddress(String email) {
		return email != null && email.trim().matches("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** Слова текста, соединённые для contains(node,'...'): "a b" -> a') and contains(node,'b */
	public static String xpathSplitTextByContains(String node, String text) {
		// Whitespace runs count as one separator, and a single word comes back unchanged.
		return String.join("') and contains(" + node + ",'", text.trim().split("\\s+"));
	}

	/** Отправляет SOAP-конверт методом POST и возвращает тело ответа ("" при ошибке связи). */
	public static String sendWebServiceRequest(String url, String soapXml) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			connection.setRequestProperty("SOAPAction", "");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(soapXml.getBytes(StandardCharsets.UTF_8));
			}
			// Status codes of 400 and above are read from the error stream, which may be null; the
			// body is then empty instead of failing.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				try (InputStream stream = in) {
					stream.transferTo(body);
				}
			}
			// The body is decoded as UTF-8 whatever the response header says; a connection or I/O
			// error is logged to this class's logger and gives "".
			return body.toString(StandardCharsets.UTF_8.name());
		} catch (IOException e) {
			logException(log, e);
			return "";
		}
	}
}
