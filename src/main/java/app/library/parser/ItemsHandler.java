/*
 * Builds one map per items element, holding its id, multiSection and multiValueSeperator
 * attributes. Under "item" the map holds a list of value/text maps, one per child item element, in
 * document order. The map is appended to results when the items element closes. Item elements must
 * sit inside an items element, because itemList is created only at the items start tag.
 */
package app.library.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ItemsHandler extends DefaultHandler {
    public List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();

    public HashMap<String, Object> currentItems;
    public List<Map<String, String>> itemList;
    public Map<String, String> item;
    public StringBuilder buffer;

    @Override
    public void endElement(String aUri, String aLocalName, String aQName) throws SAXException {

        if (aLocalName.equals("items")) {
            // An items element with no item children still gets an empty list here.
            currentItems.put("item", itemList);
            results.add(currentItems);
        }

    }

    @Override
    public void startElement(String aUri, String aLocalName, String aQName, Attributes aAttributes) throws SAXException {

        // Text is reset on every start tag, but the structure built here uses attributes only.
        buffer = new StringBuilder();

        if (aLocalName.equals("items")) {
            currentItems = new HashMap<String, Object>();
            currentItems.put("id", aAttributes.getValue("id"));
            currentItems.put("multiSection", aAttributes.getValue("multiSection"));
            currentItems.put("multiValueSeperator", aAttributes.getValue("multiValueSeperator"));
            itemList = new ArrayList<Map<String, String>>();
        } else if (aLocalName.equals("item")) {
            item = new HashMap<String, String>();
            item.put("value", aAttributes.getValue("value"));
            item.put("text", aAttributes.getValue("text"));
            // Adds to the list of the most recently started items element.
            itemList.add(item);
        }
    }

    @Override
    public void characters(char[] aBuffer, int aIndex, int aLength) {
        buffer.append(aBuffer, aIndex, aLength);
    }

}
