/*
 * SAX handler that builds an RssChannel and its RssItems from an RSS document. startElement clears
 * the text buffer and picks the field to fill from the element name. characters keeps appending
 * text and rewrites that field with the trimmed text so far. endElement adds the current item to
 * the channel when an item closes. Channel title, description, lastBuildDate and publisher are
 * taken from the first matching element. With items disallowed, the first item element stops the
 * parse with a SAXException.
 */
package app.rss;

import android.content.Context;

import app.common.AppUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssFeedHandler extends DefaultHandler {

	public Context context;
	
	/**
	 * items says whether item elements may be parsed; false stops at the first one.
	 */
	public RssFeedHandler(Context c, boolean items) {
		context = c;
		itemsAllowed = items;
	}

	public RssChannel channel;
	public RssItem item;
	public boolean itemsAllowed;
	
	/**
	 * Holds one of the tag constants below, or 0 for an element whose text is ignored.
	 */
	public int currentTag = 0;
	/**
	 * Collects the current element's text. SAX may deliver it in several characters calls, so each
	 * call rereads the whole buffer.
	 */
	public StringBuffer textBuffer = new StringBuffer();
	/**
	 * True while the current element is filling a channel field, so later chunks of that element
	 * keep updating it after the field is no longer null.
	 */
	private boolean fillingChannelField = false;
	private static final int TITLE = 1;
	private static final int LINK = 2;
	private static final int DESCRIPTION = 3;
	private static final int CATEGORY = 4;
	private static final int PUBDATE = 5;
	private static final int GUID = 6;
	private static final int LASTBUILDDATE = 7;
	private static final int PUBLISHER = 8;
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// Example: Top and then a space plus News arrive in two calls. The buffer grows to Top
		// News, and the field is overwritten with the trimmed text each time.
		textBuffer.append(ch, start, length);
		String theString = textBuffer.toString().trim();
	    switch(currentTag) {
	    case TITLE:
	    	if (channel.title == null || fillingChannelField) {
	    		fillingChannelField = true;
	    		channel.title = theString;
	    		AppUtils.checkShowLog("theString", theString);
	    	}
	    	// The item title is written as well, even for the channel's own title. Before the
	    	// first item element that goes into the placeholder item from startDocument, which is
	    	// then replaced.
	    	item.title = theString;
	    	break;
	    case LINK:
	    	item.link = theString;
	    	break;
	    case DESCRIPTION:
	    	if (channel.description == null || fillingChannelField) {
	    		fillingChannelField = true;
	    		channel.description = theString;
	    	}
	    	item.description = theString;
	    	break;
	    case CATEGORY:
	    	// category text is not kept
	    	break;
	    case PUBDATE:
	    	item.pubDate = theString;
	    	break;
	    case GUID:
	    	item.guid = theString;
	    	break;
	    case LASTBUILDDATE:
	    	if (channel.lastBuildDate == null || fillingChannelField) {
	    		fillingChannelField = true;
	    		channel.lastBuildDate = theString;
	    	}
	    	break;
	    case PUBLISHER:
	    	if (channel.publisher == null || fillingChannelField) {
	    		fillingChannelField = true;
	    		channel.publisher = theString;
	    	}
	    	break;
	    }
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Adds the item object created when this item started; the next item start makes a new
		// one, so list entries stay distinct.
		if (localName.equals("item")) {
			channel.items.add(item);
			channel.itemCount++;
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		
	}
	
	@Override
	public void startDocument() throws SAXException {
		
		// A fresh channel and a placeholder item for each document, so characters has objects to
		// write into before any item element.
		channel = new RssChannel(context);
		item = new RssItem();
	}
	
	
	@Override 
	public void startElement(String uri, String localName, String qName, Attributes atts) 
  		throws SAXException {
		// Reset at every element start, so text after an unrecognized or nested element is not
		// added to the previous field.
		currentTag = 0;
		textBuffer.setLength(0);
		fillingChannelField = false;
		
		// Matching uses localName. A MetaField counts as the publisher only when its name
		// attribute is DC.Publisher.
		if (localName.equals("channel")) {
			// nothing to track for the channel element itself
		}
		else if (localName.equals("item")) { 
			if(itemsAllowed) {
				item = new RssItem();
		    } else {
		    	// Ends the parse at the first item; channel fields read before it remain in
		    	// channel.
		    	throw new SAXException("true");  
		    }
		}
		else if (localName.equals("title")) 	 		currentTag = TITLE;			
		else if (localName.equals("description")) 		currentTag = DESCRIPTION;	
		else if (localName.equals("link"))			 	currentTag = LINK;		
		else if (localName.equals("category")) 			currentTag = CATEGORY;	
		else if (localName.equals("pubDate")) 			currentTag = PUBDATE;		
		else if (localName.equals("guid")) 				currentTag = GUID;			
		else if (localName.equals("lastBuildDate")) 	currentTag = LASTBUILDDATE;
		else if (localName.equals("MetaField") && atts.getValue("name").equals("DC.Publisher")) 		
			currentTag = PUBLISHER;
		else 	currentTag = 0;	
	}
}
