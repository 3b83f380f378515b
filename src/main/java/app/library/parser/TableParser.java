/*
 * Collects HTML-like table text into one map per tbody. Each map holds "thListhead" for the header
 * list and "tdList0" to "tdListN-1" for the per-row cell lists. It also holds "tdListCount" with
 * the row count. startDocument must run first to create the lists. Each end tag uses the trimmed
 * text gathered since the most recent start tag.
 */
package app.library.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TableParser extends DefaultHandler {
    public StringBuilder text;
    public List<String> headers;
    public List<String> cells;

    public List<Map<String, Object>> rows;

    public Map<String, Object> currentRow;
    /**
     * Counts every tr end tag since the last tbody, including rows inside thead.
     */
    public int rowCount = 0;
    @Override
    public void characters(char[] aBuffer, int aIndex, int aLength) {

        text.append(aBuffer, aIndex, aLength);
        text.toString().trim();
    }

    @Override
    public void endElement(String aUri,
                           String aLocalName,
                           String aQName) throws SAXException {
        String trimmed = text.toString().trim();
        if (aLocalName.equals("th")) {
            headers.add(trimmed);
        }
        if (aLocalName.equals("thead")) {
            // Stores the headers list object itself, so th elements added later join it until
            // tbody replaces it.
            currentRow.put("th"+"List"+"head", headers);
        }
        if (aLocalName.equals("td")) {
            cells.add(trimmed);
        }
        if (aLocalName.equals("tr")) {
            // Rows are numbered from 0, so the third row is stored under "tdList2". cells gets a
            // new list at the next tr start tag, so stored lists are not shared.
            currentRow.put("td"+"List"+Integer.toString(rowCount), cells);
            rowCount++;
        }
        if (aLocalName.equals("tbody")) {
            // Each tbody closes its own table; counting, headers and the row map start fresh for
            // the next one.
            currentRow.put("td"+"List"+"Count", rowCount);
            // For example, a thead with one th row followed by two body rows gives "tdListCount"
            // 3, and "tdList0" holds an empty cell list.
            rows.add(currentRow);
            currentRow = new HashMap<String, Object>();
            headers = new ArrayList<String>();
            rowCount = 0;
        }
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startDocument() throws SAXException {
        headers = new ArrayList<String>();
        cells = new ArrayList<String>();

        rows = new ArrayList<Map<String, Object>>();
        currentRow = new HashMap<String, Object>();
    }

    @Override
    public void startElement(String aUri,
                             String aLocalName,
                             String aQName,
                             Attributes aAttributes) throws SAXException {
        // Cleared on every start tag, so container end tags such as tr see only the text after
        // their last child started.
        text = new StringBuilder();
        if (aLocalName.equals("tr")) {
            cells = new ArrayList<String>();

        }
    }
}
