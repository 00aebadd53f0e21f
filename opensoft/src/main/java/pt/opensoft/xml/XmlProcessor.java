/*
 * Receives each element XmlReader parses, once when it opens and once when it closes.
 */
package pt.opensoft.xml;

public interface XmlProcessor {
	public void startElement(XmlElement element, int line, int column) throws Exception;
	
	public void endElement(XmlElement element, int line, int column) throws Exception;
}
