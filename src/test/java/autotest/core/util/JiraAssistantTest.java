/*
 * Tests JiraAssistant against the JiraServer process on port 8190. The tests share its static
 * fields jira_auth and pathToConfigFile, so each test that changes one restores it in finally, and
 * the class set-up reads the configuration once before any test.
 */
package autotest.core.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertThrows;
import static org.testng.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import autotest.StandIns;
import autotest.TestNGRun;

public class JiraAssistantTest {

	@BeforeClass
	public void startJiraServer() {
		StandIns.start("JiraServer", "127.0.0.1", 8190);
		// Runs after the server is started and before every test; it reads the file at
		// pathToConfigFile.
		JiraAssistant.initFromConfig();
	}

	@Test
	public void createsIssueInConfiguredProjectAndAttachesFiles() throws Exception {
		String url = JiraAssistant.createIssue("Ошибка автотеста", "Описание");
		// The issue gets a key in the AUTO project and createIssue returns its browse URL;
		// getKeyFromUrl gives back the part after /browse/.
		assertTrue(url.matches("http://localhost:8190/browse/AUTO-\\d+"), url);
		String key = JiraAssistant.getKeyFromUrl(url);
		assertEquals(url, "http://localhost:8190/browse/" + key);
		JiraAssistant.attachFiles(url, new ArrayList<String>(Arrays.asList("jira.properties", "upload/eds/document.txt")));
		HttpURLConnection issue = (HttpURLConnection) new URL("http://localhost:8190/rest/api/2/issue/" + key).openConnection();
		issue.setRequestProperty("Authorization", "Basic " + JiraAssistant.jira_auth);
		String fields = new JSONObject(new String(issue.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("fields").toString();
		// Reading the issue back over the REST API with the same credentials shows both
		// attachments under their base names, without directories.
		assertTrue(fields.contains("\"filename\":\"jira.properties\"") && fields.contains("\"filename\":\"document.txt\""), fields);
	}

	@Test
	public void refusedLoginGivesNoUrl() {
		String auth = JiraAssistant.jira_auth;
		// Credentials the server refuses make createIssue return null instead of throwing.
		JiraAssistant.jira_auth = java.util.Base64.getEncoder().encodeToString("autotest:wrong".getBytes());
		try {
			assertNull(JiraAssistant.createIssue("Ошибка автотеста", "Описание"));
		} finally {
			JiraAssistant.jira_auth = auth;
		}
	}

	@Test
	public void attachingToMissingIssueReportsError() throws Exception {
		// A missing issue is reported on System.out, not thrown.
		String printed = TestNGRun.printed(() -> JiraAssistant.attachFiles("http://localhost:8190/browse/AUTO-99999",
				new ArrayList<String>(Arrays.asList("jira.properties"))));
		assertTrue(printed.contains("ERROR ATTACH FILE"), printed);
	}

	@Test
	public void missingConfigFileFails() {
		String path = JiraAssistant.pathToConfigFile;
		JiraAssistant.pathToConfigFile = path + ".missing";
		try {
			assertThrows(FailException.class, JiraAssistant::initFromConfig);
		} finally {
			JiraAssistant.pathToConfigFile = path;
		}
	}
}
