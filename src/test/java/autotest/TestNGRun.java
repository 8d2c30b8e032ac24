package autotest;

import java.util.List;
import java.util.stream.Collectors;

import org.testng.ITestResult;
import org.testng.TestListenerAdapter;
import org.testng.TestNG;

/** Runs test classes or suite files through TestNG's API, as their users run them. */
public class TestNGRun {
	public final TestListenerAdapter results = new TestListenerAdapter();

	public TestNGRun(List<String> suiteFiles, Class<?>... classes) {
		TestNG testng = new TestNG();
		testng.setUseDefaultListeners(false);
		if (suiteFiles.isEmpty()) testng.setTestClasses(classes); else testng.setTestSuites(suiteFiles);
		testng.addListener(results);
		testng.run();
	}

	public static List<String> names(List<ITestResult> results) {
		return results.stream().map(ITestResult::getName).sorted().collect(Collectors.toList());
	}
}
