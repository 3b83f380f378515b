/*
 * Parses an XML report with SAX and keeps only the result attribute of the appreport element in
 * resultStatus. Each element start gives textBuffer a new builder, and characters appends that
 * element's text to it.
 */
package app.library.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AppReportHandler extends DefaultHandler {

    public StringBuilder textBuffer;
    public String resultStatus;
    @Override
    public void startDocument() throws SAXException {
    }
    @Override
    public void characters(char[] ch, int start, int length) { // this catch the text inside a element
        textBuffer.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String attr) throws SAXException {
        String str = textBuffer.toString().trim();
    }

    @Override
    public void startElement(String uri, String localName,
                             String attr, Attributes attributes) throws SAXException {
        // Replacing the builder, not clearing it, means a parent's text that comes before a
        // child's start tag is lost once the child starts.
        textBuffer = new StringBuilder(); // clear the old content;

        if ("appreport".equals(localName)) {
            resultStatus = attributes.getValue("result");
        }
    }

}
