/*
 * Builds a page model from one SAX pass. Start tags reset the text buffer and urlType, then
 * capture attributes for background, promotion, template, content URL, fields, tabs and actions.
 * End tags take the trimmed text and route it. Inside an Action, every child element is stored in
 * the current action map. Otherwise Title, HTML, Text and Image become Item entries, appended to
 * the current tab when one has started or to the top-level items. tabIndex only grows, so content
 * after a closed Tab still lands in the last tab. The flags inAction and inFieldList track
 * nesting.
 */
package app.library.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PageHandler extends DefaultHandler {

    public StringBuilder buffer;

    public ArrayList<Object> actions;

    public String title;
    public String unitName;

    public ArrayList<Tab> tabs;
    /**
     * Top-level items, used only while no Tab has started.
     */
    public ArrayList<Item> items = new ArrayList<Item>();

    public Map<String, String> background = new HashMap<String, String>();
    public Map<String, String> promotion = new HashMap<String, String>();
    public Map<String, String> template = new HashMap<String, String>();
    public ArrayList<String> fieldNames = new ArrayList<String>();
    public ArrayList<Map<String, String>> fieldList = new ArrayList<Map<String, String>>();
    /**
     * Null until an Actions start tag, so Action elements must appear inside Actions.
     */
    public ArrayList<HashMap<String, Object>> actionList;

    public Map<String, String> pageInfo = new HashMap<String, String>();

    // xURL of the Content element
    public String contentUrl;

    // urlType of the current Text element
    public String urlType;
    /**
     * Starts at -1 for "no tab", rises by one per Tab start tag and is never lowered.
     */
    public int tabIndex = -1;  // index of the current tab
    /**
     * Only Field start tags inside a FieldList create fieldList entries, whereas every Field end
     * tag adds its text to fieldNames.
     */
    public boolean inFieldList = false;
    public Map<String, String> currentField;
    public boolean inAction;
    public HashMap<String, Object> currentAction;

    /**
     * A tab's title comes from a TabName element; its items hold the content parsed after its
     * start tag.
     */
    public class Tab
    {
        public String title;
        public ArrayList<Item> items;
    }

    /**
     * kind is the lowercase element name: "title", "html", "text" or "image".
     */
    public class Item
    {
        public Item(String kind, String text)
        {
            this.kind = kind;
            this.text = text;
        }

        public String kind;
        public String text;
        // urlType of the Text element
        public String urlType;
    }


    @Override
    public void endElement(String aUri, String aLocalName, String aQName) throws SAXException {

        String tempString = buffer.toString().trim();

        // child elements of an Action are stored first, since some share names with page elements such as Title
        if (inAction && !aLocalName.equalsIgnoreCase("Action")){
            // A child name that repeats inside one Action overwrites the earlier value.
            if(currentAction != null)
                currentAction.put(aLocalName, tempString);
        }
        else if (aLocalName.equals("UnitName"))
            unitName = tempString;
        else if(aLocalName.equalsIgnoreCase("Title"))
        {
            // The first Title or PageTitle wins. For example, Title "A" followed by PageTitle "B"
            // leaves title as "A", while every Title is still added as an item.
            if (this.title==null){
                this.title = tempString;
                pageInfo.put("Title", tempString);
            }
            if (tabIndex >= 0)
                tabs.get(tabIndex).items.add(new Item("Title".toLowerCase(),tempString));
            else
                items.add(new Item("Title".toLowerCase(), tempString));
        }
        else if (aLocalName.equals("PageTitle")) {
            if (this.title == null) {
                this.title = tempString;
                pageInfo.put("Title", tempString);
            }
        }
        else if( aLocalName.equals("FieldList") ){
            inFieldList = false;
        }
        else if ( aLocalName.equals( "Field" ) ){
            fieldNames.add( tempString );
        }
        else if(aLocalName.equalsIgnoreCase("TabName"))
        {
            // Requires an open tab; before any Tab start tag, tabs is still null.
            tabs.get(tabIndex).title = tempString;
        }
        else if (aLocalName.equalsIgnoreCase("HTML")) {
            // pageInfo keeps only the last HTML text, while every HTML element becomes an item.
            pageInfo.put("HTML", tempString);
            if (tabIndex >= 0)
                tabs.get(tabIndex).items.add(new Item("HTML".toLowerCase(), tempString));
            else
                items.add(new Item("HTML".toLowerCase(), tempString));
        }
        else if (aLocalName.equalsIgnoreCase("Text")) {
            // pageInfo records every Text, even an iTunes one that is not turned into an item.
            pageInfo.put("Text", tempString);
            // urlType reflects the Text start tag only if no child element started in between,
            // because every start tag resets it to "".
            if (urlType != null && urlType.equalsIgnoreCase("iTunes"))
               return;
            Item item = new Item("Text".toLowerCase(), tempString);
            // An empty urlType leaves item.urlType null.
            if (urlType != null && urlType.length() > 0)
                item.urlType = urlType;
            if (tabIndex >= 0)
                tabs.get(tabIndex).items.add(item);
            else
                items.add(item);
        }
        else if (aLocalName.equalsIgnoreCase("Image")) {
            if (tabIndex >= 0)
                tabs.get(tabIndex).items.add(new Item("Image".toLowerCase(), tempString));
            else
                items.add(new Item("Image".toLowerCase(), tempString));
        }
        else if (aLocalName.equalsIgnoreCase("Action")) {
            inAction = false;
            // The action is added even when it has no child elements.
            if(currentAction != null)
                actionList.add(currentAction);
        }
        // not expected outside an Action element
        else if (aLocalName.equalsIgnoreCase("ActionName")){
            throw new NullPointerException();
        }
        else if (aLocalName.equalsIgnoreCase("ShortActionName")) {
            throw new NullPointerException();
        }
    }

    @Override
    public void startElement(String aUri, String aLocalName, String aQName, Attributes aAttributes) throws SAXException {

        // Reset on every start tag, so a Text element without a urlType attribute never inherits
        // an earlier value.
        urlType = "";
        buffer = new StringBuilder();

        if (aLocalName.equals("Background")){
            background.put("image", aAttributes.getValue("image"));
            background.put("color", aAttributes.getValue("color"));
            background.put("cellImage", aAttributes.getValue("cellImage"));
            background.put("cellColor", aAttributes.getValue("cellColor"));
        }
        else if (aLocalName.equals("Content")) {
            // A Content element without xURL keeps the previous URL; the last one that has xURL
            // wins.
            if(aAttributes.getValue("xURL")!= null)
                contentUrl = aAttributes.getValue("xURL");
        }else if (aLocalName.equals("Promotion")) {
            promotion.put("count", aAttributes.getValue("count"));
        }else if (aLocalName.equals("Template")) {
            template.put("default", aAttributes.getValue("default"));
        }
        else if ( aLocalName.equals("FieldList") ) {
            inFieldList = true;
        }
        else if ( inFieldList && aLocalName.equals("Field") ){
            currentField = new HashMap<String, String>();
            currentField.put("type", aAttributes.getValue("type"));
            fieldList.add(currentField);
        }
        else if (aLocalName.equalsIgnoreCase("Tab"))
        {
            tabIndex++;
            Tab tab = new Tab();
            tab.items = new ArrayList<Item>();
            // The tab list is created lazily on the first Tab start tag.
            if (tabs == null) tabs = new ArrayList<Tab>();
            tabs.add(tab);
        }
        else if (aLocalName.equalsIgnoreCase("Text")) {
            if (aAttributes.getValue("urlType") != null)
                this.urlType = aAttributes.getValue("urlType");
        }
        else if (aLocalName.equals("Actions")) {
            // A second Actions element replaces the action list gathered so far.
            this.actions = new ArrayList<Object>();
            this.actionList = new ArrayList<HashMap<String, Object>>();
        }
        else if (aLocalName.equals("Action")) {
            inAction = true;
            currentAction = new HashMap<String, Object>();
            String type = aAttributes.getValue("type");
            // Copies every attribute, including type, under its qualified name.
            for (int i = 0; i < aAttributes.getLength(); i++) {
                String name = aAttributes.getQName(i);
                currentAction.put(name, aAttributes.getValue(name));
            }
        }
    }

    public void characters(char[] aBuffer, int aIndex, int aLength) {
        buffer.append(aBuffer, aIndex, aLength);
    }
}
