/*
 * Reads XML files with JDOM2 and finds elements by name at any depth. A document that failed to
 * load is null, and the lookups accept it and return empty results, so callers can chain them
 * without checks. getElementText relies on getElement, which in turn relies on getElements.
 */
package autotest.core.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;

/**
 * Чтение XML-описаний тестов (JDOM2).
 */
public class JDOMXMLHelper {

	public static Document getDocument(String path) {
		try {
			// Any error (missing file, bad XML) gives null instead of an exception.
			return new SAXBuilder().build(new File(Config.localPath(path)));
		} catch (Exception e) {
			return null;
		}
	}

	public static Element getElement(Document document, String name) {
		ArrayList<Element> elements = getElements(document, name);
		// The first match in document order, the root first if it has that name.
		return elements.isEmpty() ? null : elements.get(0);
	}

	public static String getElementText(Document document, String name) {
		Element element = getElement(document, name);
		return element == null ? null : element.getText();
	}

	public static int getElementsCount(Document document, String name) {
		return getElements(document, name).size();
	}

	public static ArrayList<Element> getElements(Document document, String name) {
		ArrayList<Element> result = new ArrayList<Element>();
		if (document == null || !document.hasRootElement()) return result;
		Element root = document.getRootElement();
		// getDescendants does not include the root, so it is checked separately; with <a><a/></a>,
		// name "a" gives both elements.
		if (root.getName().equals(name)) result.add(root);
		for (Element element : root.getDescendants(Filters.element(name))) {
			result.add(element);
		}
		return result;
	}

	public static Element getChild(Element parent, int index) {
		List<Element> children = parent.getChildren();
		// An index outside the children, negative included, gives null instead of throwing.
		return index >= 0 && index < children.size() ? children.get(index) : null;
	}

	public static String[] getChildrenText(Element parent, String childName, boolean trim) {
		// Direct children only; deeper elements with the same name are not included.
		List<Element> children = parent.getChildren(childName);
		String[] result = new String[children.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = trim ? children.get(i).getTextTrim() : children.get(i).getText();
		}
		return result;
	}
}
