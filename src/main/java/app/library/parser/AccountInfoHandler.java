/*
 * Fills the shared UserSession from the SAX events of a login reply. characters collects text into
 * a buffer that each start tag empties, and each end tag copies that text, trimmed, into the
 * session fields its element feeds. Fields whose elements the reply lacks keep their earlier
 * values, since nothing here clears them.
 */
package app.library.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.account.UserSession;

/**
 * Reads the ReaderLogin reply into UserSession:
 * &lt;Root status="success|fail"&gt; &lt;Msg&gt; (greeting, or why the login failed) &lt;Name&gt;
 * &lt;NickName&gt; &lt;ReaderId&gt; &lt;MemberId&gt; &lt;SessionId&gt; &lt;Count&gt; (new messages) &lt;Remark&gt;.
 */
public class AccountInfoHandler extends DefaultHandler {

    public String status;
    public StringBuilder buffer = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("Root".equals(localName)) {
            // The status attribute stays on the handler and is not copied into the session.
            status = attributes.getValue("status");
        }
        buffer = new StringBuilder();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        UserSession session = UserSession.getInstance();
        String text = buffer.toString().trim();
        if ("Msg".equals(localName)) {
            session.loginMessage = session.message = session.notice = text;
        } else if ("Name".equals(localName)) {
            session.name = session.displayName = session.userName = text;
        } else if ("NickName".equals(localName)) {
            session.nickname = text;
        } else if ("ReaderId".equals(localName)) {
            session.accountId = session.userId = session.userCode = text;
        } else if ("MemberId".equals(localName)) {
            session.memberId = text;
        } else if ("SessionId".equals(localName)) {
            // SessionId fills all four fields, so getSessionId, getLoginInfo, getLoginToken and
            // getToken all return this one value.
            session.session = session.loginInfo = session.tokenId = session.userData = text;
        } else if ("Count".equals(localName)) {
            // A Count that is empty or not a whole number makes parseInt throw
            // NumberFormatException, which leaves endElement and ends the parse.
            session.userCount = session.badgeCount = session.loginStatus = Integer.parseInt(text);
        } else if ("Remark".equals(localName)) {
            session.remark = text;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        buffer.append(ch, start, length);
    }
}
