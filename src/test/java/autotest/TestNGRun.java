package autotest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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
		// Default listeners off so the run writes no TestNG report files; results come only from
		// the adapter.
		testng.setUseDefaultListeners(false);
		// Suite files win: the classes are ignored whenever suiteFiles is not empty.
		if (suiteFiles.isEmpty()) testng.setTestClasses(classes); else testng.setTestSuites(suiteFiles);
		testng.addListener(results);
		testng.run();
	}

	/** What action prints to System.out while it runs (UTF-8, without carriage returns). */
	public static String printed(Action action) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Autoflush on so everything printed is in the buffer before it is read.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			action.run();
		} finally {
			// Restored even if action throws, so later output goes to the console again.
			System.setOut(console);
		}
		return out.toString("UTF-8").replace("\r", "");
	}

	public interface Action {
		void run() throws Exception;
	}

	public static List<String> names(List<ITestResult> results) {
		// Sorted so tests compare against a fixed list; duplicates stay, one per class that ran
		// the method.
		return results.stream().map(ITestResult::getName).sorted().collect(Collectors.toList());
	}
}
