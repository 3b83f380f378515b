/*
 * Turns each row element of a SAX-parsed document into a map from child local name to that child's
 * raw text, and appends the maps to rows in document order. startElement opens a row with a new
 * map and sets inRow; endElement stores each child and closes the row.
 */
package app.library.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RowXmlHandler extends DefaultHandler {

    public StringBuilder textBuffer;
    public boolean inRow;
    public Map<String, String> rowMap;
    public List<Map<String, String>> rows = new ArrayList<>();


    @Override
    public void characters(char[] ch, int start, int length) { // this catch the text inside a element
        textBuffer.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String attr) throws SAXException {

        // Untrimmed, unlike the other handlers, so indentation and line breaks stay in the values.
        String str = textBuffer.toString(); // contain text with white spaces


        if (localName.equals("row")) {
            inRow = false;
            rows.add(rowMap);
        }

        // Runs after the row check, so the row's own end is not stored as a child; a repeated
        // child name keeps the last text.
        if (inRow) {
            rowMap.put(localName, str);
        }

    }

    @Override
    public void startElement(String uri, String localName,
                             String attr, Attributes attributes) throws SAXException {
        textBuffer = new StringBuilder(); // clear the old content;

        if (localName.equals("row")) {
            inRow = true;
            rowMap = new HashMap<>();
        }

    }

}
