/*
 * Collects the text of every aldavioId element, in document order, into aldavioIds;
 * BookHoldingTask reads a holdings response with it.
 */
package app.aldavio.ui;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AldaVioIdHandler extends DefaultHandler {
	
	public List<String> aldavioIds = new ArrayList<String>();
	
	@Override
	public void startElement(String uri, String name, String qName, Attributes atts)
			throws SAXException {
		// Reset at every start tag, so at a leaf element's end tag text holds exactly that
		// element's text.
		text = new StringBuilder();
	}
	
	@Override
	public void endElement(String uri, String name, String qName)
			throws SAXException {
		String value = text.toString();
		if(name.equals("aldavioId")) {
			aldavioIds.add(value);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one element's text over several calls, so pieces are appended.
		text.append(ch, start, length);
	}
	
	public StringBuilder text;
}
