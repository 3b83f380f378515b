/*
 * Collects a reply made of a Root status attribute, a Msg text and a list of Message2 objects.
 * Each Message2 is built from a message element's tag attribute and its trimmed text. The Root
 * start tag creates the messages list, so message elements must appear inside Root.
 */
package app.library.parser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.model2.Message2;

public class MessageListHandler extends DefaultHandler {

    public String status;
    public String msg;
    public List<Message2> messages;

    public StringBuilder buffer;
    public Message2 current;

    public void startDocument() throws SAXException {

    }

    public void startElement(String uri, String localName, String qName, Attributes aAttributes) throws SAXException {
        // Each start tag clears the buffer, so an end tag sees only the text since the most recent
        // start tag.
        buffer = new StringBuilder();
        if ("Root".equals(localName)) {
            this.status = aAttributes.getValue("status");
            // A second Root element would discard the messages gathered so far.
            messages = new ArrayList<Message2>();
        }
        if ("message".equals(localName)) {
            current = new Message2();
            current.tag = aAttributes.getValue("tag");
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Surrounding whitespace is dropped from both message texts and Msg.
        String tempString = buffer.toString().trim();
        if ("message".equals(localName)) {
            current.text = tempString;
            messages.add(current);
        }

        if ("Msg".equals(localName)) {
            msg = tempString;
        }
    }

    public void characters(char[] aBuffer, int aIndex, int aLength) {
        buffer.append(aBuffer, aIndex, aLength);
    }
}
