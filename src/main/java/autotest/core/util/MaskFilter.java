package autotest.core.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Позволяет представить содержимое папки в виде списка файлов удовлетворяющих маске
 */
public class MaskFilter implements FilenameFilter{
	
	String mask = "";
	
	public MaskFilter(String shablon){
		mask = shablon;
	}
	
	public boolean accept(File f, String name)  {
        // "*" accepts every name; any other mask is a plain substring test, not a wildcard
        // pattern.
        if(mask.equals("*")) return true;
		else
	    return name.contains(mask);
    }
	
}
