/*
 * Reads a status reply: the status attribute of Root, an optional messageType on Msg and the text
 * of Msg. The status and the message are both written to the log through AppUtils.checkShowLog.
 */
package app.library.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.common.AppUtils;

public class StatusHandler extends DefaultHandler {

    private static final String TAG_ROOT = "Root";
    private static final String TAG_ROOT_ATTR_STATUS = "status";

    private static final String TAG_MSG = "Msg";
    private static final String TAG_MSG_ATTR_MESSAGE_TYPE = "messageType";
    private static final String MESSAGE_TYPE_NORMAL = "normal";

    public String message;
    public String status;
    /**
     * Stays "normal" when the Msg element has no messageType attribute.
     */
    public String messageType = MESSAGE_TYPE_NORMAL;

    public StringBuilder buffer;

    public void startDocument() throws SAXException {

    }

    public void startElement(String uri, String localName, String qName, Attributes aAttributes) throws SAXException {

        if (TAG_ROOT.equals(localName)){
            status = aAttributes.getValue(TAG_ROOT_ATTR_STATUS);
            AppUtils.checkShowLog("de","attributes.getValue(TAG_ROOT_ATTR_STATUS)="+aAttributes.getValue(TAG_ROOT_ATTR_STATUS));
        }else if (TAG_MSG.equals(localName)){
            if (aAttributes.getValue(TAG_MSG_ATTR_MESSAGE_TYPE)!=null)
                messageType =aAttributes.getValue(TAG_MSG_ATTR_MESSAGE_TYPE);
        }

        // The buffer is reset after the attributes are read, so each end tag sees only the text
        // since the latest start tag.
        buffer = new StringBuilder();
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {

        // The text is not trimmed, so leading and trailing whitespace stay in message.
        String tempString = buffer.toString();

        if (TAG_MSG.equals(localName)){
            // If several Msg elements appear, the last one wins.
            message =  tempString;

            AppUtils.checkShowLog("de","msg="+message);

        }

    }

    public void characters(char[] ac, int i, int j) {
        buffer.append(ac, i, j);
    }
}
