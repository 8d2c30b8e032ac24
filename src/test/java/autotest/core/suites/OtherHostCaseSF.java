package autotest.core.suites;

/** A second test class in the same run as HostCaseSF (run by BasicTestCaseSFTest). */
public class OtherHostCaseSF extends HostCaseSF {
}
