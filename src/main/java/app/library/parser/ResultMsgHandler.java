/*
 * Reads a result message with SAX, keeping the status attribute of a Root element in rootStatus
 * and the trimmed text of a Msg element in msgText. Each element start gives textBuffer a new
 * builder that characters fills.
 */
package app.library.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResultMsgHandler extends DefaultHandler {

    public StringBuilder textBuffer;
    public String rootStatus;
    public String msgText;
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

        // Names compare case-sensitively, so msg or ROOT are ignored; a later Msg overwrites the
        // earlier text.
        if ("Msg".equals(localName)) {
            msgText = str;
        }
    }

    @Override
    public void startElement(String uri, String localName,
                             String attr, Attributes attributes) throws SAXException {
        textBuffer = new StringBuilder(); // clear the old content;

        if ("Root".equals(localName))
            rootStatus = attributes.getValue("status");
    }

}
