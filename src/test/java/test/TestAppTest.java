package test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import java.io.File;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import autotest.StandIns;
import autotest.TestNGRun;

public class TestAppTest {
	private static final String HOST = "http://sed.intranet.example";

	@BeforeClass
	public void startDocFlowServer() {
		StandIns.start("DocFlowServer", "127.0.0.2", 80);
	}

	@Test
	public void mainPrintsEachTempFileWithItsValuesAndClearsTheFolder() throws Exception {
		String printed = TestNGRun.printed(() -> TestApp.main(new String[0]));
		assertTrue(printed.contains("file1.txt -----\nvalue1\nvalue2\nvalue3\nvalue4\nvalue5\n"), printed);
		assertTrue(printed.contains("file2.txt -----\nvalue6\nvalue7\nvalue8\nvalue9\nvalue10\n"), printed);
		assertTrue(printed.contains("file3.txt -----\nvalue11\nvalue12\nvalue13\nvalue14\nvalue15\n"), printed);
		// File.list returns null when the temp folder is missing, so in that case this line fails
		// with a NullPointerException rather than an assertion.
		assertEquals(new File("temp").list().length, 0);
	}

	@Test
	public void deletesKnownRecordsAfterSignIn() throws Exception {
		assertTrue(TestApp.sedmvdDeletePositionOshsMvd(HOST, "101"));
		assertTrue(TestApp.sedmvdDeleteOrganizationOshsMvd(HOST, "201"));
		assertTrue(TestApp.sedmvdDeleteOfficialOshsMvd(HOST, "301"));
		String printed = TestNGRun.printed(() -> TestApp.sedmvdDeletePositionOshsSed(HOST, "401"));
		// This deletion is checked by what it prints rather than by a return value.
		assertTrue(printed.contains("sedPosition 401 deleted"), printed);
	}

	@Test
	public void refusesUnknownRecordsAndWrongPasswords() {
		// Id 999 is refused by each of the three deletions, so each returns false.
		assertFalse(TestApp.sedmvdDeletePositionOshsMvd(HOST, "999"));
		assertFalse(TestApp.sedmvdDeleteOrganizationOshsMvd(HOST, "999"));
		assertFalse(TestApp.sedmvdDeleteOfficialOshsMvd(HOST, "999"));
		// A wrong password is expected to give a null session rather than an exception.
		assertNull(TestApp.getSedWebSession("http://org-b.intranet.example/users/sign_in", "admin", "wrong"));
	}
}
