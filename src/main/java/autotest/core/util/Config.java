/*
 * Wraps a java.util.Properties filled from a properties or XML file. Load errors are reported as
 * false instead of thrown, and localPath adjusts backslash-separated paths for the running system.
 */
package autotest.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Настройки из файла properties или из XML-формы java.util.Properties.
 */
public class Config {
	private final Properties properties = new Properties();

	public Config() {
	}

	public boolean loadFromFile(String path) {
		// ISO-8859-1 matches what Properties.load uses for a byte stream.
		return loadFromFile(path, "ISO-8859-1");
	}

	public boolean loadFromFile(String path, String encoding) {
		try (InputStream in = new FileInputStream(localPath(path))) {
			// Several loads merge into one set, and a key loaded later replaces the earlier value.
			properties.load(new InputStreamReader(in, encoding));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean loadFromXML(String path) {
		try (InputStream in = new FileInputStream(localPath(path))) {
			properties.loadFromXML(in);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	/**
	 * Пути в коде записаны с разделителем Windows; здесь '\' читается как разделитель.
	 */
	static String localPath(String path) {
		// On Linux "data\\a.txt" becomes "data/a.txt"; on Windows the path is unchanged.
		return path.replace('\\', File.separatorChar);
	}
}
