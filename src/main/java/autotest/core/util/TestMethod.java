package autotest.core.util;

/**
 * Метод теста в отчёте Reporter: имя и описание, упорядочивается по имени.
 */
public class TestMethod implements Comparable<TestMethod> {
	String name;
	String description;

	public TestMethod(String name, String description) {
		this.name = name;
		this.description = description;
	}

	@Override
	public int compareTo(TestMethod other) {
		// Orders by name only, so description plays no part; a null name throws
		// NullPointerException.
		return name.compareTo(other.name);
	}
}
