/*
 * Parses a small TestNG suite file with LibraryParcerHandler through the JDK's SAX parser and
 * compares everything the handler prints.
 */
package autotest.core.util;

import static org.testng.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.testng.annotations.Test;

import autotest.TestNGRun;

public class LibraryParcerHandlerTest {

	@Test
	public void printsTheStructureOfASuiteFile() throws Exception {
		String suite = "<suite name=\"Demo\"><test name=\"T1\"><classes><class name=\"test.TestSuite\">"
				+ "<methods><include name=\"test_method6\"/><exclude name=\"test_method1\"/></methods>"
				+ "</class></classes></test></suite>";
		String printed = TestNGRun.printed(() -> SAXParserFactory.newInstance().newSAXParser().parse(
				new ByteArrayInputStream(suite.getBytes(StandardCharsets.UTF_8)), new LibraryParcerHandler()));
		// One line per element in document order; only the suite element prints its attributes in
		// full, the others print NAME name=value, and line ends are \n because printed drops \r.
		assertEquals(printed, "SUITE\n"
				+ "attribute name=name attribute type=CDATA attribute value=Demo\n"
				+ "TEST name=T1\nCLASSES\nCLASS name=test.TestSuite\nMETHODS\n"
				+ "INCLUDE name=test_method6\nEXCLUDE name=test_method1\n");
	}
}
