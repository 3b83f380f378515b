/*
 * Extends the HomePageHandler parse with category collection. A CatList start tag creates a new
 * list, and each CatItem start tag opens a fresh KeyValueItem. Later end tags fill that item from
 * the text gathered in the inherited buffer. The CatItem end tag appends the item to the list.
 * Category fields are written only while the superclass's inArticles flag is false and a category
 * is open, so article content never leaks into categories.
 */
package app.library.parser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.model.KeyValueItem;

/**
 * Serves its parsed data through the HomePageHandler getters; Title elements are skipped.
 * Its categories are KeyValueItems: name is CatCode, value CatName, values the images.
 */
public class ArticlePageHandler extends HomePageHandler {

    public List<KeyValueItem> categoryItems;

    public KeyValueItem currentCategory;

    /**
     * Returns null until a CatList start tag has been parsed.
     */
    @Override
    public List getCatItems() {
        return categoryItems;
    }


    @Override
    public void endElement(String aUri, String aLocalName, String aQName) throws SAXException {

        // Captured before delegating, so the category fields get the text exactly as it stood when
        // this end tag arrived.
        String tempString = buffer.toString();

        if (aLocalName.equals("Title")) {
            return;
        }
        super.endElement(aUri, aLocalName, aQName);
        // Skips everything below while inside articles or before any CatItem has started, so
        // currentCategory is non-null past this point.
        if (inArticles || currentCategory == null) {
            return;
        }
        if (aLocalName.equals("CatCode")) {
            this.currentCategory.name = tempString;
        }
        else if (aLocalName.equals("CatName")) {
            this.currentCategory.value = tempString;
        }
        else if (aLocalName.equals("CatCount")) {
            if (this.currentCategory == null)
                return;
        }
        else if (aLocalName.equals("xqCondition")) {
            if (this.currentCategory == null)
                return;
        }
        else if (aLocalName.equals("image"))
        {
            // Each image end tag appends, so a category can hold zero, one or many images in
            // document order.
            currentCategory.values.add(tempString);
        }
        else if (aLocalName.equals("CatItem"))
        {
            // Requires an earlier CatList start; the item stays in currentCategory until the next
            // CatItem start replaces it.
            categoryItems.add(currentCategory);
        }
    }

    @Override
    public void startElement(String aUri, String aLocalName, String aQName, Attributes aAttributes) throws SAXException {

        super.startElement(aUri, aLocalName, aQName, aAttributes);

        if (aLocalName.equals("CatItem"))
        {
            currentCategory = new KeyValueItem();
        }
        else if (aLocalName.equals("CatList"))
        {
            // A second CatList discards all categories collected so far.
            categoryItems = new ArrayList<KeyValueItem>();
        }
    }
}
