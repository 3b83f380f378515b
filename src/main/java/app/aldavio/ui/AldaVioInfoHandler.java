/*
 * Turns a branch-list response into AldaVio objects. A Branch start tag creates a fresh object,
 * each named child element's text sets one field on it, and the Branch end tag appends it to
 * branches. The Root element's status attribute is kept in status.
 */
package app.aldavio.ui;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AldaVioInfoHandler extends DefaultHandler {

	public List<AldaVio> branches = new ArrayList<AldaVio>();
	
	@Override
	public void startElement(String uri, String name, String qName, Attributes atts)
			throws SAXException {
		// Text is reset at every start tag, so each leaf element's value is exactly its own text.
		text = new StringBuilder();
		if (name.equals("Root")) {
			status = atts.getValue("status");
		} else if (name.equals("Branch")) {
			branch = new AldaVio();
		}
	}
	
	@Override
	public void endElement(String uri, String name, String qName)
			throws SAXException {
		String value = text.toString();
		// Field elements write into branch, so they must appear inside a Branch; element names are
		// matched case-sensitively and unknown ones are ignored.
		if (name.equals("Name")) {
			branch.name = value;
		} else if (name.equals("District")) {
			branch.district = value;
		} else if (name.equals("StrokeCount")) {
			// Kept as text here; AldaVioSectionAdapter later parses it as an integer.
			branch.strokeCount = value;
		} else if (name.equals("AldavioId")) {
			branch.aldavioId = value;
		} else if (name.equals("Longitude")) {
			branch.longitude = value;
		} else if (name.equals("Latitude")) {
			branch.latitude = value;
		} else if (name.equals("Address")) {
			branch.address = value;
		} else if (name.equals("Tel")) {
			branch.tel = value;
		} else if (name.equals("Period")) {
			branch.period = value;
		} else if (name.equals("Branch")) {
			branches.add(branch);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		text.append(ch, start, length);
	}
	
	public StringBuilder text;

	public AldaVio branch;
	
	public String status;
}
