package app.aldavio.ui;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one NewsItem per Row or row element. Text is collected between tags and
 * assigned on the matching end tag.
 */
public class XmlRowHandler extends DefaultHandler {

	public List<NewsItem> items = new ArrayList<NewsItem>();

	public StringBuilder text;
	public NewsItem currentItem;

	@Override
	public void characters(char ch[], int start, int length) {
		// Text must be appended here, since the parser may split one element's text across several
		// calls.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// Any element, the row element included, sees only the text gathered since the most recent
		// start tag.
		String t = this.text.toString();

		// devisionName maps onto the NewsItem category, and either date tag onto postDate.
		if (localName.equals("tabName")) {
			currentItem.tabName = t;
		} else if (localName.equals("title")) {
			currentItem.title = t;
		} else if (localName.equals("devisionName")) {
			currentItem.category = t;
		} else if (localName.equals("postDate")) {
			currentItem.postDate = t;
		} else if (localName.equals("xpostdate")) {
			currentItem.postDate = t;
		} else if (localName.equals("Row") || localName.equals("row")) {
			this.items.add(currentItem);
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Each start tag resets the buffer, so text from a parent element is lost once a child
		// begins.
		text = new StringBuilder();

		if (localName.equals("Row") || localName.equals("row")) {
			currentItem = new NewsItem();
			// If the row has no targetUrl attribute, targetUrl is null.
			currentItem.targetUrl = atts.getValue("targetUrl");
			atts.getValue("targetType");

		} else if (localName.equals("itemAction")) {
			// these attributes are read but not kept
			atts.getValue("method");
			atts.getValue("module");
			atts.getValue("name");
			atts.getValue("type");

		} else if (localName.equals("param")) {
			// these attributes are read but not kept
			atts.getValue("value");
			atts.getValue("name");

		} 

	}

}
