/*
 * Keeps one parsed menu document in a static field shared by every caller, reading a non-empty
 * copy from the app storage directory if present and the bundled asset otherwise. getInstance
 * lazily creates a single loader. Any failure is only logged and leaves the cache null, so a later
 * call tries again.
 */
package app.common;

import android.content.Context;

import lib.common.io.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XmlConfigLoader {
    public static XmlConfigLoader instance = null;

    public static Element rootElement = null;

    public InputStream stream;

    public static XmlConfigLoader getInstance() {
        if (instance == null)
            instance = new XmlConfigLoader();
        return instance;
    }

    /**
     * Drops the cached root, so the next loadRootElement parses the menu file again.
     */
    public void reInitial() {
        rootElement = null;
    }

    // Parses the config XML once and caches its root element
    public Element loadRootElement(Context context) {
        if (rootElement == null) {
            // For current XML file which can load from ./assets or memory card
            String sdcardXMLPath = StorageUtils.getStorageDir(context)
                    + AppUtils.menuFileName;
            File sdcardXML = new File(sdcardXMLPath);
            AppUtils.checkShowLog("sdcardXMLPath", sdcardXMLPath);

            try {
                // Check the memory card has XML file or not.
                if (sdcardXML.isFile() && (sdcardXML.length() > 0)) {
                    AppUtils.checkShowLog("sdcardXMLPath", sdcardXMLPath);
                    stream = new FileInputStream(sdcardXMLPath);
                } else {
                    // If the asset is missing, open throws IOException; the catch below logs it
                    // and rootElement stays null.
                    stream = context.getAssets().open(
                            AppUtils.assetsFolder + "/" + AppUtils.menuFileName);
                    AppUtils.checkShowLog("sdcardXMLPath aseets", AppUtils.assetsFolder + "/"
                            + AppUtils.menuFileName);
                }
                DocumentBuilderFactory dbFact = DocumentBuilderFactory.newInstance();
                // With entity expansion and external entities turned off, the parser does not pull
                // in other files or URLs that the document refers to.
                dbFact.setExpandEntityReferences(false);
                try {
                    dbFact.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbFact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // Not every parser supports these features
                }
                DocumentBuilder dBuilder = dbFact.newDocumentBuilder();
                Document doc = dBuilder.parse(stream);
                // The root is cached only after a full parse has succeeded.
                rootElement = doc.getDocumentElement();
            } catch (ParserConfigurationException e) {
                AppUtils.checkShowLog("GetXmlRoot!!", "ParserConfigurationException");
            } catch (SAXException e) {
                AppUtils.checkShowLog("GetXmlRoot!!", "SAXException");
            } catch (IOException e) {
                AppUtils.checkShowLog("GetXmlRoot!!", "IOException:" + e.getMessage());
            } catch (Exception e) {
                AppUtils.checkShowLog("GetXmlRoot!!", "Exception");
            }
        }
        // Callers receive null after any failure and must check for it.
        return rootElement;
    }

}
