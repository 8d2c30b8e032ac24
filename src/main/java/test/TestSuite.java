/*
 * Sample TestNG suite showing the standard test shape: open a browser, navigate to the configured
 * host, then run checks, with any Throwable logged and converted into a failed assertion and
 * tearDown run in finally. Methods 1 to 5 call the inherited failure() after opening the host,
 * while methods 6 and 7 only open the host.
 */
package test;

import autotest.core.suites.BasicTestSuite;
import autotest.core.util.Assistant;
import autotest.core.util.Browser;

import org.testng.annotations.Test;

public class TestSuite extends BasicTestSuite {

    /** Example TestMethod1. */
    @Test(enabled = true, description = "Test method 1 description")
    public void test_method1() {
        // Starting at null lets tearDown run even when initBrowser fails.
        Browser b = null;
        try {
            b = initBrowser();
        	// openHost must follow initBrowser, since it uses the browser just created.
        	b.openHost();
        	// failure() is inherited from the base suite; anything it throws is caught below and
        	// reported through assertTrue(false, b).
        	failure();
        } catch (Throwable e) {
            // The exception is logged before asserting false, so its cause is recorded first.
            Assistant.logException(e);
            assertTrue(false, b);
        } finally {
            // tearDown receives the browser even when it is still null.
            tearDown(b);
        }
    }        
    
    /** Example TestMethod2. */
    @Test(enabled = true, description = "Test method 2 description")
    public void test_method2() {        
        Browser b = null;
        try {
            b = initBrowser();
        	b.openHost();
            failure();
        } catch (Throwable e) {
            Assistant.logException(e);
            assertTrue(false, b);
        } finally {
            tearDown(b);
        }
    }        

    /** Example TestMethod3. */
    @Test(enabled = true, description = "Test method 3 description")
    public void test_method3() {        
        Browser b = null;
        try {
        	b = initBrowser();
        	b.openHost();
            failure();
        } catch (Throwable e) {
            Assistant.logException(e);
            assertTrue(false, b);
        } finally {
            tearDown(b);
        }
    }        

    /** Example TestMethod4. */
    @Test(enabled = true, description = "Test method 4 description")
    public void test_method4() {        
        Browser b = null;
        try {
            b = initBrowser();
        	b.openHost();
            failure();
        } catch (Throwable e) {
            Assistant.logException(e);
            assertTrue(false, b);
        } finally {
            tearDown(b);
        }
    }
        
    /** Example TestMethod5. */
    @Test(enabled = true, description = "Test method 5 description")
    public void test_method5() {        
        Browser b = null;
        try {
            b = initBrowser();
        	b.openHost();
            failure();
        } catch (Throwable e) {
            Assistant.logException(e);
            assertTrue(false, b);
        } finally {
            tearDown(b);
        }
    }    

    /** Example TestMethod6. */
    @Test(enabled = true, description = "Test method 6 description")
    public void test_method6() {        
        Browser b = null;
        try {
            b = initBrowser();
        	// Unlike methods 1 to 5, no further step follows opening the host.
        	b.openHost();
        } catch (Throwable e) {
            Assistant.logException(e);
            assertTrue(false, b);
        } finally {
            tearDown(b);
        }
    }    

    /** Example TestMethod7. */
    @Test(enabled = true, description = "Test method 7 description")
    public void test_method7() {        
        Browser b = null;
        try {
            b = initBrowser();
        	b.openHost();
        } catch (Throwable e) {
            Assistant.logException(e);
            assertTrue(false, b);
        } finally {
            tearDown(b);
        }
    }
}
