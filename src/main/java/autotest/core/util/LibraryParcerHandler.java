/*
 * A SAX 1 handler that echoes the structure of a suite file to standard output. startElement
 * prints each recognised element (suite, test, classes, class, methods, include, exclude) with
 * selected attributes and records it in curr. characters prints text under the label of the
 * element last opened. endElement leaves curr unchanged, so whitespace or text after a closing tag
 * is still labelled with the last opened element. Parse problems are printed with the position
 * taken from the stored Locator.
 */
package autotest.core.util;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

public class LibraryParcerHandler extends HandlerBase{
	
	
	/**
	 * These are the values curr can take, one per recognised element name.
	 */
	public static final int SUITE = 1;
	public static final int TEST = 2;
	public static final int CLASSES = 3;
	public static final int CLASS = 4;
	public static final int METHODS = 5;
	public static final int INCLUDE = 6;
	public static final int EXCLUDE = 7;
	
	
	/**
	 * Stays -1 until a recognised element starts, so earlier text prints nothing. Unrecognised
	 * elements leave the previous value in place.
	 */
	int curr = -1;
	Locator locator_global;

    
	public LibraryParcerHandler() {
        super();
    }
	
	//текст элемента
	public void characters(char[] c, int begin, int length) {
		switch (curr){
	    case SUITE:
	    	System.out.println("SUITE: "+new String(c,begin,length));
	    	break;
	    case TEST:
	    	System.out.println("TEST: "+new String(c,begin,length));
	    	break;
	    case CLASSES:
	    	System.out.println("CLASSES: "+new String(c,begin,length));
	    	break; 
	    case CLASS:
	    	System.out.println("CLASS: "+new String(c,begin,length));
	    	break;
	    case METHODS:
	    	System.out.println("*METHODS: "+new String(c,begin,length));
	    	break;
	    case INCLUDE:
	    	System.out.println("INCLUDE: "+new String(c,begin,length));
	    	break;
	    case EXCLUDE:
	    	System.out.println("EXCLUDE: "+new String(c,begin,length));
	    	break;
	    default: break;
	    }
	}
	
	
	public void endElement(String name) {
		
	}
	
	/**
	 * The parser supplies this locator before parsing. error, fatalError and warning read its
	 * current line and column, and skip the position if it was never set.
	 */
	public void setDocumentLocator(Locator l) {
		locator_global = l;
	}
	
	public void startElement (String name, AttributeList attributes) {
	    if (name.equals("suite")){
	    	curr = SUITE;
	    	System.out.println("SUITE");
	    	// Every suite attribute is printed with its name, type and value. The other elements
	    	// print only their name attribute, which is null when absent.
	    	for (int i=0;i<attributes.getLength();i++){
	    		System.out.println("attribute name="+attributes.getName(i)+" attribute type="+attributes.getType(i)+" attribute value="+attributes.getValue(i));
	    	}
	    } else if (name.equals("test")){
	    	curr = TEST;
	    	System.out.println("TEST name="+attributes.getValue("name"));
	    } else if (name.equals("classes")){
	    	curr = CLASSES;
	    	System.out.println("CLASSES");
	    } else if (name.equals("class")){
	    	curr = CLASS;
	    	System.out.println("CLASS name="+attributes.getValue("name"));
	    }else if (name.equals("methods")){
	    	curr = METHODS;
	    	System.out.println("METHODS");
	    }else if (name.equals("include")){
	    	curr = INCLUDE;
	    	System.out.println("INCLUDE name="+attributes.getValue("name"));
	    }else if (name.equals("exclude")){
	    	curr = EXCLUDE;
	    	System.out.println("EXCLUDE name="+attributes.getValue("name"));
	    }
	}
	
	public void error(SAXParseException e) {
		if (locator_global!=null){
			System.out.println("Error at line " + locator_global.getLineNumber() + " and column "+ locator_global.getColumnNumber());
		}
		e.printStackTrace();
	}

	public void fatalError(SAXParseException e) {
		if (locator_global!=null){
			System.out.println("Fatal error at line " + locator_global.getLineNumber() + " and column "+ locator_global.getColumnNumber());
		}
		e.printStackTrace();
	}
	
	public void warning(SAXParseException e) {
		if (locator_global!=null){
			System.out.println("Warning at line " + locator_global.getLineNumber() + " and column "+ locator_global.getColumnNumber());
		}
		e.printStackTrace();
	}
}
