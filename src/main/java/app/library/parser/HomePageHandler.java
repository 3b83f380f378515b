/*
 * Turns a list page's XML into maps and lists through SAX events. startElement empties the text
 * buffer and reads attributes into the info maps, the per-article target maps and the field
 * styles; it also starts new article, category and login maps. endElement stores the buffered text
 * into the article or category being built. The inArticles and inFieldList flags track the current
 * section, so a tag such as CatCode or image lands in an article inside Articles and in a category
 * outside it. The getters return the handler's own collections, which stay filled after the parse.
 */
package app.library.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A list page: its unit name, template, background, search, paging, field styles and articles
 * with their targets, and its categories as maps of "CatCode", "title" (CatName) and "image", as
 * the category lists read them.
 */
public class HomePageHandler extends DefaultHandler {

    /**
     * These maps are created once and refilled by their start tags, so a second Background tag
     * overwrites the first one's keys.
     */
    public Map<String, String> backgroundInfo = new HashMap<String, String>();
    public Map<String, String> promotionInfo = new HashMap<String, String>();
    public Map<String, String> templateInfo = new HashMap<String, String>();

    /**
     * For each Article, articles holds its text fields and articleList holds its target
     * attributes, so index i in both lists describes the same article.
     */
    public ArrayList<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
    public ArrayList<Map<String, String>> articleList = new ArrayList<Map<String, String>>();

    public ArrayList<String> fieldNames = new ArrayList<String>();
    /**
     * Field styles are keyed by the name attribute, so a repeated name keeps only the last Field's
     * map.
     */
    public Map<String, Map<String, String>> fieldsByName = new HashMap<String, Map<String, String>>();

    /**
     * Created at the CatList start tag, so CatItem elements must sit inside a CatList; getCatItems
     * returns null for a page without one.
     */
    public List<Map<String, Object>> catItems;
    public Map<String, Object> catItem;
    public Map<String, String> loginInfo;
    public String unitName;

    /**
     * Replaced at every start tag, so at an end tag it holds only the text since the latest start,
     * which is a leaf element's own text.
     */
    public StringBuilder buffer;

    public Map<String, String> searchInfo = new HashMap<String, String>();
    public Map<String, String> partialLoadInfo = new HashMap<String, String>();
    /**
     * A building slot shared by the Article target map and the Field style map; each new map
     * replaces the last one.
     */
    public Map<String, String> currentMap;

    public Map<String, Object> currentArticle;

    /**
     * True between the Articles start and end tags; the article branches of both handlers test it
     * first.
     */
    public boolean inArticles = false;
    public boolean inFieldList = false;

    public ArrayList<Map<String, Object>> getArticles() {
        return articles;
    }

    public ArrayList<Map<String, String>> getArticleTargets() {
        return articleList;
    }

    public Map<String, String> getBackground() {
        return backgroundInfo;
    }

    public List getCatItems() {
        return catItems;
    }

    public Map<String, Map<String, String>> getFields() {
        return fieldsByName;
    }

    public Map<String, String> getLoginInfo() {
        return loginInfo;
    }

    public Map<String, String> getPartialLoadInfo() {
        return partialLoadInfo;
    }

    public Map<String, String> getSearch() {
        return searchInfo;
    }

    public Map<String, String> getTemplate() {
        return templateInfo;
    }

    public String getUnitName() {
        return unitName;
    }


    @Override
    public void endElement(String aUri, String aLocalName, String aQName) throws SAXException {

        // For an element without children this is its full text; it is not trimmed, so surrounding
        // spaces and line breaks stay.
        String tempString = buffer.toString();

        if (aLocalName.equals("UnitName")) {
            unitName = tempString;
        }
        else if (aLocalName.equals("Articles")) {
            inArticles = false;
        }
        else if (inArticles && aLocalName.equals("title")) {
            currentArticle.put("title", tempString);
        }
        else if (inArticles && aLocalName.equals("subtitle")) {
            currentArticle.put("subtitle", tempString);
        }
        else if (inArticles && aLocalName.equals("itemId")) {
            currentArticle.put("itemId", tempString);
        }
        else if (inArticles && aLocalName.equals("rightFooter")) {
            currentArticle.put("rightFooter", tempString);
        }
        else if (inArticles && aLocalName.equals("leftFooter")) {
            currentArticle.put("leftFooter", tempString);
        }
        else if (inArticles && aLocalName.equals("itemImage")) {
            currentArticle.put("itemImage", tempString);
        }
        else if (inArticles && aLocalName.equals("image")) {
            currentArticle.put("image", tempString);
        }
        else if (inArticles && aLocalName.equals("Article")) {
            // The article map is added at its end tag, after its child elements have filled it.
            articles.add(currentArticle);
        }
        else if (inArticles && aLocalName.equals("CatCode")) {
            // This branch sits above the category branches, so a CatCode inside Articles goes to
            // the article and never to catItem.
            currentArticle.put("CatCode", tempString);
        }
        else if ( aLocalName.equals("FieldList") ) {
            inFieldList = false;
        }
        else if ( aLocalName.equals("Field") ){
            // Each Field end tag adds its text to fieldNames, in document order.
            fieldNames.add(tempString);
        }
        else if (catItem == null) {
            // Before the first CatItem starts there is nothing to fill, so any other tag stops
            // here; after that, catItem stays set and later tags fall through to the category
            // checks.
            return;
        }
        else if (aLocalName.equals("CatCode")) {
            catItem.put("CatCode", tempString);
        }
        else if (aLocalName.equals("CatName")) {
            catItem.put("title", tempString);
        }
        else if (aLocalName.equals("image")) {
            catItem.put("image", tempString);
        }
        else if (aLocalName.equals("CatItem")) {
            // A category enters catItems at its end tag, once its CatCode, CatName and image have
            // been stored.
            catItems.add(catItem);
        }
    }

    @Override
    public void startElement(String aUri, String aLocalName, String aQName, Attributes aAttributes) throws SAXException {

        buffer = new StringBuilder();

        if (aLocalName.equals("Background")){
            backgroundInfo.put("image", aAttributes.getValue("image"));
            backgroundInfo.put("color", aAttributes.getValue("color"));
            backgroundInfo.put("cellImage", aAttributes.getValue("cellImage"));
            backgroundInfo.put("cellColor", aAttributes.getValue("cellColor"));
        }
        else if (aLocalName.equals("Promotion")) {
            promotionInfo.put("count", aAttributes.getValue("count"));
        }else if (aLocalName.equals("Template")) {
            templateInfo.put("default", aAttributes.getValue("default"));
        }else if (aLocalName.equals("Articles")) {
            String columnCount = aAttributes.getValue("columnCount");
            inArticles = true;
        }
        else if (inArticles && aLocalName.equals("Article")) {
            // The target attributes go into a map that is added to articleList at once, while the
            // text fields wait for the fresh currentArticle below; an absent attribute is stored
            // as null.
            currentMap = new HashMap<String, String>();

            currentMap.put("targetType",aAttributes.getValue("targetType"));
            currentMap.put("targetId",aAttributes.getValue("targetId"));
            currentMap.put("targetUrl",aAttributes.getValue("targetUrl"));

            currentMap.put("targetCategory",aAttributes.getValue("targetCategory"));
            currentMap.put("targetFeed",aAttributes.getValue("targetFeed"));
            currentMap.put("targetPath",aAttributes.getValue("targetPath"));

            currentMap.put("getLPCategory",aAttributes.getValue("getLPCategory"));
            currentMap.put("updateMode",aAttributes.getValue("updateMode"));

            currentMap.put("latitude",aAttributes.getValue("latitude"));
            currentMap.put("longitude",aAttributes.getValue("longitude"));

            articleList.add(currentMap);

            currentArticle = new HashMap<String, Object>();

        }
        else if ( aLocalName.equals("FieldList") ) {
            inFieldList = true;
        }
        else if ( inFieldList && aLocalName.equals("Field") ){

            currentMap = new HashMap<String, String>();

            currentMap.put("type",aAttributes.getValue("type"));
            currentMap.put("name",aAttributes.getValue("name"));
            currentMap.put("sortable",aAttributes.getValue("sortable"));
            currentMap.put("textcolor",aAttributes.getValue("textcolor"));
            currentMap.put("prefix",aAttributes.getValue("prefix"));

            // The key is the name attribute, which is null for a Field without one; HashMap
            // accepts a null key.
            fieldsByName.put(aAttributes.getValue("name"),currentMap);

        }
        else if (aLocalName.equals("Search")) {
            searchInfo.put("enabled", aAttributes.getValue("enabled"));
            searchInfo.put("hint", aAttributes.getValue("hint"));
            searchInfo.put("curKeyword", aAttributes.getValue("curKeyword"));
        }
        else if (aLocalName.equals("PartiallyLoadInfo")) {
            partialLoadInfo.put("allItemCount", aAttributes.getValue("allItemCount"));
            partialLoadInfo.put("startItemIndex", aAttributes.getValue("startItemIndex"));
            partialLoadInfo.put("endItemIndex", aAttributes.getValue("endItemIndex"));
        }
        else if (inArticles && aLocalName.equals("itemAction")) {
            HashMap<String,String> itemAction = new HashMap<String,String>();
            itemAction.put("type", aAttributes.getValue("type"));
            itemAction.put("url", aAttributes.getValue("url"));
            currentArticle.put("itemAction", itemAction);
        }
        else if (aLocalName.equals("LoginInfo")) {
            // Each LoginInfo tag creates a new map, so getLoginInfo returns null when the page has
            // none and the last one when it has several.
            loginInfo = new HashMap<String,String>();
            loginInfo.put("logined", aAttributes.getValue("logined"));
            loginInfo.put("display", aAttributes.getValue("display"));
            loginInfo.put("name", aAttributes.getValue("name"));
            loginInfo.put("tokenId", aAttributes.getValue("tokenId"));
        }
        else if (aLocalName.equals("CatItem")) {
            catItem = new HashMap<String, Object>();
        }
        else if (aLocalName.equals("CatList")) {
            // A CatList start replaces the list, so with two CatLists only the second's items are
            // returned.
            catItems = new ArrayList<Map<String, Object>>();
        }
    }

    /**
     * SAX may deliver one element's text in several calls; appending keeps all the pieces.
     */
    public void characters(char[] aBuffer, int aIndex, int aLength) {
        buffer.append(aBuffer, aIndex, aLength);
    }
}
