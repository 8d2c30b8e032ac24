package autotest.core.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.testng.TestNG;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlInclude;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

import autotest.StandIns;

public class ReporterTest {
	private final File mail = new File("mail");

	@BeforeClass
	public void startMailServer() {
		StandIns.start("SmtpServer", "127.0.0.5", 465);
	}

	@BeforeMethod
	public void clearMail() {
		Assistant.clearFolder(mail.getPath());
	}

	@Test
	public void mailsTheReportToValidRecipientsAndWritesTheFailedSuite() throws Exception {
		XmlSuite suite = new XmlSuite();
		suite.setName("ReporterSuite");
		// The notification parameter holds recipients split by ';'; the second entry is not an
		// address and must get no mail, so only the first appears in the envelope header.
		suite.setParameters(Collections.singletonMap("notification", "qa@mail.example;not-an-address"));
		XmlTest test = new XmlTest(suite);
		test.setName("ReporterTest");
		XmlClass sample = new XmlClass(ReporterSample.class.getName());
		sample.setIncludedMethods(Arrays.asList(new XmlInclude("passingMethod"), new XmlInclude("failingMethod")));
		test.setXmlClasses(Collections.singletonList(sample));
		TestNG testng = new TestNG(false);
		testng.setUseDefaultListeners(false);
		testng.setXmlSuites(Collections.singletonList(suite));
		testng.addListener(new Reporter());
		testng.run();

		MimeMessage message = onlyMessage();
		assertEquals(message.getHeader("X-Envelope-To")[0], "qa@mail.example");
		// The first body part is the HTML report: one row per method with its description and a
		// green or red cell, then the totals.
		String html = (String) ((Multipart) message.getContent()).getBodyPart(0).getContent();
		assertTrue(html.contains("passingMethod&nbsp;</td><td>&nbsp;passes&nbsp;</td><td bgcolor=green>"), html);
		assertTrue(html.contains("failingMethod&nbsp;</td><td>&nbsp;fails&nbsp;</td><td bgcolor=red>"), html);
		assertTrue(html.contains("Всего тестов: 2 &nbsp; <font color=green>Успешно:</font> 1 &nbsp; <font color=red>Ошибки:</font> 1"), html);

		// Reporter also writes a suite file that includes only the failed method.
		String failed = new String(Files.readAllBytes(new File("TestSuites/FailedTestSuite.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(failed.contains("<include name=\"failingMethod\"/>"), failed);
		assertFalse(failed.contains("passingMethod"), failed);
	}

	@Test
	public void sendsTheMailWithOrWithoutTheAttachment() throws Exception {
		File attachment = File.createTempFile("report", ".txt");
		Files.write(attachment.toPath(), "log".getBytes(StandardCharsets.UTF_8));
		ArrayList<String> to = new ArrayList<String>(Arrays.asList("qa@mail.example"));
		MailAgent.sendMailByJava(to, "with", "<html><p>report</p></html>", attachment.getPath());
		// With a readable attachment the multipart has 7 parts; with a missing file the mail is
		// still sent, with one part fewer.
		assertEquals(((Multipart) onlyMessage().getContent()).getCount(), 7);

		// Empties the folder again so onlyMessage sees only the second mail.
		clearMail();
		MailAgent.sendMailByJava(to, "without", "<html><p>report</p></html>", "missing.txt");
		assertEquals(((Multipart) onlyMessage().getContent()).getCount(), 6);
	}

	/**
	 * Parses the single stored file as a MIME message; fails if the folder holds any other number
	 * of files.
	 */
	private MimeMessage onlyMessage() throws Exception {
		File[] files = mail.listFiles();
		assertEquals(files.length, 1);
		try (InputStream in = new FileInputStream(files[0])) {
			return new MimeMessage(Session.getInstance(new Properties()), in);
		}
	}
}
