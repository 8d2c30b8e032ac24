/*
 * TestNG suite of form-server service tests, all following one pattern: open a browser, build a
 * test object on it, load that scenario's XML description, initialise the service and run it. Any
 * Throwable is logged and turned into a failed assertion tied to the browser, and the browser is
 * passed to tearDown in finally. Some tests add a per-test file logger, and S74 uses the
 * TestServicesPgu runner with a reflected Method for setup and teardown.
 */
package test;

import autotest.core.sf.TestServicesPgu;
import autotest.core.suites.BasicTestSuite;
import autotest.core.util.Assistant;
import autotest.core.util.Browser;
import autotest.core.util.TestFailedException;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.testng.annotations.Test;

public class SFTestSuite  extends BasicTestSuite {
	 /** Test S523.
    */
   @Test(description = "Услуга сервера форм")
   public void S523() throws TestFailedException { 
       // Starts as null so the finally block can still call tearDown if initBrowser itself throws.
       Browser b = null;
       try {
           b = initBrowser();
       	autotest.core.sf.Test t = initTest(b);
		
		// The scenario path is relative and uses Windows backslashes, and the three calls run in a
		// fixed order, with the XML loaded before initService and execute.
		t.InitFromXML("TestSuites\\autotest\\autotest.xml");
		t.initService();
		t.execute();
       } catch (Throwable e) {
           Assistant.logException(e);
           assertTrue(false, b);
       } finally {
           tearDown(b);
       }
   }

    /** Test S530.
    */
   @Test(description = "Услуга сервера форм")
   public void S530() throws TestFailedException { 
       Browser b = null;
       try {
           b = initBrowser();
           autotest.core.sf.Test t = initTest(b);
		
		t.InitFromXML("TestSuites\\autotest_39\\autotest.xml");
		t.initService();
		t.execute();
       } catch (Throwable e) {
           Assistant.logException(e);
           assertTrue(false, b);
       } finally {
           tearDown(b);
       }
   }
   
    /** Test S999.
    */
   @Test(description = "Услуга сервера форм /service/999")
   public void S999()  { 
       Browser b = null;
       try {
           b = initBrowser();
           autotest.core.sf.Test t = initTest(b);
		
		t.InitFromXML("TestSuites\\autotest_999\\autotest.xml");
		t.initService();
		t.execute();
       } catch (Throwable e) {
           Assistant.logException(e);
           assertTrue(false, b);
       } finally {
           tearDown(b);
       }
   }

    /** Test S668.
    */
   @Test(description = "[ФЛ] [МЧС] Услуга сервера форм /service/668/10001507655")  
   public void S668() throws TestFailedException { 
       Browser b = null;
       // The logger is obtained before the try, so both initBrowser and the catch block can use
       // it.
       Logger logger = Assistant.getFileLoggerByTestngMethodName();
       try {
           b = initBrowser(logger);
           autotest.core.sf.Test t = initTest(b);
		
		t.InitFromXML("TestSuites\\autotestS668\\autotest.xml");
		t.initService();
		t.execute();
       } catch (Throwable e) {
           Assistant.logException(logger, e);
           assertTrue(false, b);
       } finally {
           tearDown(b);
       }
   }

    /** Test S521.
    */
   @Test(description = "[ФЛ] [МЧС] Услуга сервера форм /service/668/10001507655")  
   public void S521() throws TestFailedException { 
       Browser b = null;
       Logger logger = Assistant.getFileLoggerByTestngMethodName();
       try {
           b = initBrowser(logger);
           autotest.core.sf.Test t = initTest(b);
		
		t.InitFromXML("TestSuites\\autotest_S521\\autotest.xml");
		t.initService();
		t.execute();
       } catch (Throwable e) {
           Assistant.logException(logger, e);
           assertTrue(false, b);
       } finally {
           tearDown(b);
       }
   }
   
  
	 /** Test S74. 
		 * Регистрация нового или бывшего в употреблении автотранспортного средства.
    */
   @Test(description = "[ФЛ] [МВД] Регистрация нового или бывшего в употреблении автотранспортного средства")  
   public void S74() throws TestFailedException { 
	   // Resolves the current test's Method through Assistant; its name selects the log file, and
	   // the Method is passed to both initBrowser and tearDown.
	   Method method = Assistant.getMethod(Assistant.getMethodName(1),
               this.getClass());
	   Browser b = null;
       Logger logger = Assistant.getFileLogger(method.getName());
       try {
           b = initBrowser(logger, this.getClass(), method);
           // Runs through TestServicesPgu instead of the sf.Test runner used by the other tests.
           TestServicesPgu t = initTestServicesPgu(b);
           t.InitFromXML("TestSuites\\autotestS74\\autotest.xml");
           t.initService();
           t.execute();
       } catch (Throwable e) {
           Assistant.logException(logger, e);
           assertTrue(false, b);
       } finally {
           // This tearDown overload also receives the Method, matching the initBrowser call above.
           tearDown(method, b);
       }
   }
  

   @Test(description = "Услуга 72160")
   public void S72160()  { 
       Browser b = null;
       try {
           b = initBrowser();
       	autotest.core.sf.Test t = initTest(b);
		// Same sequence as the other tests, with the scenario taken from the autotest_72160
		// folder.
		t.InitFromXML("TestSuites\\autotest_72160\\autotest.xml");
		t.initService();
		t.execute();
       } catch (Throwable e) {
           Assistant.logException(e);
           assertTrue(false, b);
       } finally {
           tearDown(b);
       }
   }
   
   
   @Test(description = "Услуга ")
   public void S664()  { 
       Browser b = null;
       try {
           b = initBrowser();
       	autotest.core.sf.Test t = initTest(b);
		
		t.InitFromXML("TestSuites\\autotestS664\\autotest.xml");
		t.initService();
		t.execute();
       } catch (Throwable e) {
           Assistant.logException(e);
           assertTrue(false, b);
       } finally {
           tearDown(b);
       }
   }

   
   
}
