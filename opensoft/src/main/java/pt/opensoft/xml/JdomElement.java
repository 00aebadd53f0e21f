/*
 * Exposes a JDOM element through the Getter interface, with the element's text as its value. Child
 * lookups wrap each matching JDOM child in a new JdomElement, so callers can walk a tree without
 * touching JDOM types. Attribute reads go straight to the wrapped element. Nothing is cached, so
 * changes made to the underlying element show up in later calls.
 */
package pt.opensoft.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

import pt.opensoft.field.Getter;

/** Wraps a JDOM org.jdom.Element with the Getter interface */
public class JdomElement extends Getter {
	
	protected Element _element;
	
	public JdomElement(Element element) {
		super(element.getName());
		_element = element;
	}
	
	@Override
	public Object getValue() {
		// The value is the element's direct text exactly as JDOM returns it, with no trimming, so
		// surrounding whitespace is kept.
		return _element.getText();
	}

	public JdomElement getChild(String name) {
		return getChild(name, (JdomElement)null);
	}

	/**
	 * Only the first child with that name is wrapped, and each call builds a new wrapper. When
	 * there is no such child the caller's default is returned as given, which may be null.
	 */
	public JdomElement getChild(String name, JdomElement defaultElem) {
		if (_element.getChild(name) == null) {
			return defaultElem;
		}
		return new JdomElement(_element.getChild(name));
	}
	
	/**
	 * Unlike the name-only form, this one takes no default and returns null when no child matches.
	 */
	public JdomElement getChild(String name, Namespace ns) {
		if (_element.getChild(name, ns) == null) {
			return null;
		}
		return new JdomElement(_element.getChild(name, ns));
	}
	
	/**
	 * Each call returns a new list of new wrappers in document order, so adding to or removing
	 * from the list leaves the element unchanged; a childless element gives an empty list.
	 */
	public List getChildren() {
		List childElements = new ArrayList();
		Iterator iter = _element.getChildren().iterator();
		while(iter.hasNext()) {
			Element element = (Element)iter.next();
			childElements.add(new JdomElement(element));
		}
		return childElements;
	}

	public List getChildren(String name) {
		List childElements = new ArrayList();
		Iterator iter = _element.getChildren(name).iterator();
		while(iter.hasNext()) {
			Element element = (Element)iter.next();
			childElements.add(new JdomElement(element));
		}
		return childElements;
	}
	
	public List getChildren(String name, Namespace ns) {
		List childElements = new ArrayList();
		Iterator iter = _element.getChildren(name, ns).iterator();
		while(iter.hasNext()) {
			Element element = (Element)iter.next();
			childElements.add(new JdomElement(element));
		}
		return childElements;
	}
	
	public String getAttributeValue(String name) {
		return _element.getAttributeValue(name);
	}
	
	public String getAttributeValue(String name, String def) {
		return _element.getAttributeValue(name, def);
	}
	
	public String getAttributeValue(String name, Namespace ns) {
		return _element.getAttributeValue(name, ns);
	}
	
	public String getAttributeValue(String attName, Namespace ns, String def) {
		return _element.getAttributeValue(attName, ns, def);
	}
}
