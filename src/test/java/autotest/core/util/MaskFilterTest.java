/*
 * Checks MaskFilter as a FilenameFilter on a fresh temp directory holding two .log files and one
 * .png.
 */
package autotest.core.util;

import static org.testng.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.testng.annotations.Test;

public class MaskFilterTest {

	@Test
	public void listsTheFilesWhoseNameContainsTheMask() throws Exception {
		File dir = Files.createTempDirectory("mask").toFile();
		for (String name : new String[] {"a.log", "b.log", "c.png"}) {
			new File(dir, name).createNewFile();
		}
		String[] logs = dir.list(new MaskFilter(".log"));
		// File.list returns names in no fixed order.
		Arrays.sort(logs);
		assertEquals(logs, new String[] {"a.log", "b.log"});
		// The mask '*' accepts all three names.
		assertEquals(dir.list(new MaskFilter("*")).length, 3);
	}
}
