/*
 * Builds and mails one HTML report for each TestNG suite after a run, and saves a copy of that
 * suite's XML cut down to its failed and skipped methods. For each test the report shows the start
 * time, the duration, the passed and failed methods (each group sorted), the totals and a link
 * line, which depends on whether buildnumber.txt can be read. Recipients come from three places: a
 * suite parameter, a system property and an environment variable. Invalid addresses are dropped
 * before sending. Every suite writes its failed-method XML to the same path, so a later suite with
 * failures overwrites an earlier one's file.
 */
package autotest.core.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.output.FileWriterWithEncoding;
import org.testng.IReporter;
import org.testng.IResultMap;
import org.testng.ISuite;
import org.testng.ISuiteResult;
import org.testng.ITestContext;
import org.testng.ITestNGMethod;
import org.testng.xml.XmlSuite;

/**
 * TestNG calls generateReport once after all suites have finished, passing every suite that ran.
 */
public class Reporter implements IReporter {

	public void generateReport(List<XmlSuite> xmlSuites, List<ISuite> suites, String outputDirectory) {
		// The path is relative to the working directory and shared by all suites.
		String pathToFailedSuite = "TestSuites" + File.separator + "FailedTestSuite.xml";
		
		System.out.println("Generate report.");
		String StartSection = "<html><style type=\"text/css\">h4 {font-style: normal; font-family: arial, serif; font-weight:normal; color:black;}p {font-style: normal; font-family: arial, serif; font-weight:normal; color:black;}</style>";
		String SuiteSection = "<h4>Тестовый набор: {0}</h4>";
		String TestNameSection = "<h4>Тест: {0}</h4>";
		String TimeSection = "<h4>Время запуска: {0} &nbsp;&nbsp;&nbsp;&nbsp;&nbsp; Длительность: {1}</h4>";
		String SummaryTestSection = "<h4>Всего тестов: {0} &nbsp; <font color=green>Успешно:</font> {1} &nbsp; <font color=red>Ошибки:</font> {2}</h4>";
		String TableOpenSection = "<table style=\"border-collapse:collapse; border:solid;\" border=1>";
		String TableHeaderSection = "<tr bgcolor=#c0c0c0><td><b>Имя метода&nbsp;</b></td><td><b>Описание</b></td><td><b>Статус</b></td></tr>";
		String TableCloseSection = "</table>";
		String PassedMethodSection = "<tr><td>&nbsp;{0}&nbsp;</td><td>&nbsp;{1}&nbsp;</td><td bgcolor=green>&nbsp;ВЫПОЛНЕН&nbsp;</td></tr>";
		String FailedMethodSection = "<tr><td>&nbsp;{0}&nbsp;</td><td>&nbsp;{1}&nbsp;</td><td bgcolor=red>&nbsp;ОШИБКА&nbsp;</td></tr>";
		String InfoSection = "<p>Для просмотра подробностей выполнения тестов перейдите по ссылке <a href='http://ci.example:8080/'>Система запуска тестов</a>.</p>";
		// MessageFormat fills placeholders such as {0} in these templates. InfoSection is appended
		// as it is, so its single quotes are never parsed.
		String JobInfoSection = "<p>Для просмотра подробностей выполнения тестов перейдите по <a href={0}>ссылке</a>.</p>";
		String EndSection = "<p>Autotests Sample Corp</p></html>";
		
		// One builder is reused for every suite and is cleared at the start of each suite's
		// report.
		StringBuilder sb = new StringBuilder();
		
		//каждый suite 
		for (ISuite suite : suites) {
			Map<String, ISuiteResult> tests = suite.getResults();
			//создаём отчёт
			sb.setLength(0);
			sb.append(StartSection);
			sb.append(MessageFormat.format(SuiteSection, suite.getName()));
			
			// After the loop this holds the last test iterated, and the mail subject names only
			// that test.
			String testName = "";
			
			//в каждом сьюите каждый тест
			for (Object testname : tests.keySet().toArray()) {
				ISuiteResult suiteResult = tests.get(testname);
				ITestContext context = suiteResult.getTestContext();
				testName = context.getName();
			
				sb.append(MessageFormat.format(TestNameSection, testName));
				
				//за сколько прошли тест
				String dlitelnost = "";
				long seconds = 0;
				Date start = context.getStartDate();
				Date end = context.getEndDate();
				// The duration is in milliseconds. For 45,000 the result is "45 sec." and for
				// 150,000 it is "2 min. 30 sec.". For 3,725,000 minutes is 62, so the hour branch
				// gives 1 hour 2 minutes and drops the seconds. Exactly 60 minutes stays in the
				// minute branch.
				long duration = end.getTime() - start.getTime();
				long minutes = duration/60000;
				if (minutes == 0) {
					dlitelnost = (duration/1000) + " сек.";
				}
				else {
					if (minutes > 60) {
						long hours = minutes/60;
						minutes = minutes%60;
						// %1s and %2s are minimum widths, not argument positions, so a minutes
						// value below 10 gets a leading space.
						dlitelnost = String.format("%1s час. %2s мин.", hours, minutes);
					}
					else {
						seconds = (duration%60000)/1000;
						dlitelnost = minutes + " мин. " + seconds + " сек.";
					}
				}
				// A Date argument without a format type is printed by MessageFormat in the default
				// locale's short date and time style.
				sb.append(MessageFormat.format(TimeSection, context.getStartDate(), dlitelnost));
				sb.append(TableOpenSection);
				sb.append(TableHeaderSection);
				
				//статус тестов и их описание
				IResultMap resultMap = context.getPassedTests();
				// The row count is the size of getAllMethods, which also sizes the array, so index
				// i fills it exactly.
				int passedCount = resultMap.getAllMethods().size();
				TestMethod[] methodList = new TestMethod[resultMap.getAllMethods().size()];
				
				int i = 0;
				String des = "";
				for (ITestNGMethod method : resultMap.getAllMethods()) {
					des = method.getDescription();
					// Without this, MessageFormat would print a null description as the text
					// "null".
					if (des == null) {des="";}
					methodList[i] = new TestMethod(method.getMethodName(), des);
					i++;
				}
				// Sorting uses TestMethod's natural ordering, so TestMethod must be Comparable or
				// this throws.
				Arrays.sort(methodList);
				
				for (TestMethod testMethod : methodList) {
					sb.append(MessageFormat.format(PassedMethodSection, testMethod.name, testMethod.description));	
				}
				
				// Failed methods go through the same steps as passed ones and are listed after
				// them in red rows.
				resultMap = context.getFailedTests();
				int failedCount = resultMap.getAllMethods().size();
				methodList = new TestMethod[resultMap.getAllMethods().size()];

				i = 0;
				des = "";
				for (ITestNGMethod method : resultMap.getAllMethods()) {
					des = method.getDescription();
					if (des == null) {des="";}
					methodList[i] = new TestMethod(method.getMethodName(), des);
					i++;
				}
				Arrays.sort(methodList);
				
				for (TestMethod testMethod : methodList) {
					sb.append(MessageFormat.format(FailedMethodSection, testMethod.name, testMethod.description));	
				}
				
				sb.append(TableCloseSection);
				// Skipped tests are not counted. With 5 passed and 2 failed the total is 7.
				sb.append(MessageFormat.format(SummaryTestSection, passedCount + failedCount, passedCount, failedCount));
				
				// The file is read again for each test, and only its first line is used.
				File buildNumberFile = new File("buildnumber.txt");
				boolean isBuildNumPresent = false;
				if (buildNumberFile.exists()) {
					try {
						FileReader fr = new FileReader(buildNumberFile);
						BufferedReader in = new BufferedReader(fr);
						String buildNumber = in.readLine();
						in.close();
					    fr.close();
					    if (buildNumber != null && !buildNumber.isEmpty())	{
					    	// The value is wrapped in single quotes so the markup becomes
					    	// href='...'. Arguments are inserted verbatim, because MessageFormat
					    	// parses quotes only in the pattern.
					    	sb.append(MessageFormat.format(JobInfoSection, "'" + buildNumber + "'"));
					    	isBuildNumPresent = true;
					    }
					}
					catch (Exception e){
						// On any read failure the flag stays false, so the generic InfoSection
						// line is used instead.
						System.out.println("Ошибка получения build number.txt");
					}
				}
				if (isBuildNumPresent == false) {
					sb.append(InfoSection);
				}
				
			}
			// Each suite's report is one html document, mailed on its own.
			sb.append(EndSection);
			
			//поиск не пройденных
			generateFailedSuiteSequential(suite, pathToFailedSuite);
			
			//Send emails
			ArrayList<String> addressListFromSuite = Assistant.splitString(suite.getParameter("notification"), ";");
			// Any of the three lists may be null and is then skipped. Duplicates across the
			// sources are kept.
			ArrayList<String> addressListFromCmdLine = Assistant.splitString(System.getProperty("mailList"), ";");
			ArrayList<String> addressListFromEnv = Assistant.splitString(System.getenv("DEFAULT_RECIPIENTS"), ";");
			ArrayList<String> resultList = new ArrayList<String>();
			
			if (addressListFromSuite != null) {
				resultList.addAll(addressListFromSuite);
			}
			if (addressListFromCmdLine != null) {
				resultList.addAll(addressListFromCmdLine);
			}
			if (addressListFromEnv != null) {
				resultList.addAll(addressListFromEnv);
			}
			
			if (resultList.size() != 0) {
				// Invalid entries are collected first and removed afterwards, because removing
				// from the list while iterating it would throw ConcurrentModificationException.
				// removeAll drops every copy of each invalid entry.
				ArrayList<String> remove = new ArrayList<String>();
				for (String v : resultList) {
					if (Assistant.isValidEmailAddress(v) == false) {
						System.out.println("WARNING wrong email address: " + v);
						remove.add(v);
					}
				}
				resultList.removeAll(remove);
				System.out.println("Send emails.");
				String subject = "Отчёт: " + suite.getName() + ". " + testName + "." ;
				MailAgent.sendMailByJava(resultList, subject, sb.toString());
			}
			else {
				System.out.println("Emails not define.");
			}
		}
	}

	//метод формирует suite не пройденных тестов
	public void generateFailedSuiteSequential (ISuite suite, String fileName) {
		// Writes a file only if at least one test in the suite had failures. The method gathers
		// the names of failed and skipped methods plus their dependencies, then edits the suite's
		// serialized XML as plain text to keep only those include entries.
		boolean failedTestFound = false;
		XmlSuite xml = suite.getXmlSuite();
		// The whole suite is serialized once, and every later step edits this string.
		String xmlString = xml.toXml();
		ArrayList<String> methodList = new ArrayList<String>();
		
		Map<String, ISuiteResult> tests = suite.getResults();
		for (Object testname : tests.keySet().toArray()) {
			ISuiteResult suiteResult = tests.get(testname);
			ITestContext context = suiteResult.getTestContext();
			
			if (context.getFailedTests().size() != 0) {
				failedTestFound = true;
				
				IResultMap resultMap = context.getFailedTests();
				for (ITestNGMethod method : resultMap.getAllMethods()) {
					methodList.add(method.getMethodName());
					
					// Dependencies are qualified names, and the text after the last dot is the
					// method name. For example, "a.b.Login.open" becomes "open". A name with no
					// dot gives index -1+1 = 0, so the whole string is kept.
					String[] dependencies = method.getMethodsDependedUpon();
					int size = dependencies.length;
					if (size != 0) {
						for (int i=0; i<size; i++) {
							if (!(methodList.contains(dependencies[i].substring(dependencies[i].lastIndexOf(".")+1)))) {
								methodList.add(dependencies[i].substring(dependencies[i].lastIndexOf(".")+1));
							}
						}
					}
				}
				
				// Skipped methods and their dependencies are added so that methods blocked by a
				// failure run again too.
				resultMap = context.getSkippedTests();
				for (ITestNGMethod method : resultMap.getAllMethods()) {
					methodList.add(method.getMethodName());
					
					String[] dependencies = method.getMethodsDependedUpon();
					int size = dependencies.length;
					if (size != 0) {
						for (int i=0; i<size; i++) {
							if (!(methodList.contains(dependencies[i].substring(dependencies[i].lastIndexOf(".")+1)))) {
								methodList.add(dependencies[i].substring(dependencies[i].lastIndexOf(".")+1));
							}
						}
					}
				}
				
			}
		}
		
		if (failedTestFound) {
		
			for (String methodname : methodList) {
				// Uppercasing protects the includes that should stay. The next regex then deletes
				// every remaining lowercase include, line by line, because "." does not match
				// newlines.
				xmlString = xmlString.replace("include name=\"" + methodname + "\"", "INCLUDE name=\"" + methodname + "\"");
			}				
			xmlString = xmlString.replaceAll("[ ]*<include.*>","");
			xmlString = xmlString.replaceAll("\n\r", "");		
			// This restores every uppercase INCLUDE anywhere in the string, not only the marked
			// ones.
			xmlString = xmlString.replace("INCLUDE", "include");
			// Next, methods blocks left with no word characters (only whitespace) are removed, and
			// then classes whose bodies became empty.
			xmlString = xmlString.replaceAll("<methods>[\\W]*</methods>","");
			xmlString = xmlString.replaceAll("<class.*>[\\W]*</class>", "");
		
			String CommentSection = "\n<!-- autogenerated {0} -->\n";
			
			// A comment with the current date and time is appended after the XML.
			xmlString += MessageFormat.format(CommentSection, new Date().toString());
			
			try {
				// The file is written as UTF-8. An IOException is only printed, so mailing still
				// proceeds.
				BufferedWriter out = new BufferedWriter(new FileWriterWithEncoding(fileName, "UTF-8"));
			    out.write(xmlString);
			    out.close();
			    System.out.println("Generate " + fileName);
			} catch (IOException e) {
			    e.printStackTrace();
			}
		}		
	}
}
