/*
 * Turns every EstimateTime element into a map of its attributes, plus the stop id given at
 * construction. All data comes from attributes, not element text. Every map goes into all. The
 * same map object is also added to goBackOne or goBackTwo when its GoBack attribute is "1" or "2",
 * so a change made through one list shows in the other.
 */
package app.library.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EstimateTimeHandler extends DefaultHandler {

    /**
     * 此動態公車到站頁對應的是哪一個站牌
     */
    public String id;
    /**
     * The given id is written under "Id" in every record this handler produces.
     */
    public EstimateTimeHandler(String idString){
       this.id = idString;
    }

    /**
     * Records appear in document order; a GoBack value other than "1" or "2" leaves the record
     * only in this list.
     */
    public List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
    public List<Map<String, Object>> goBackOne = new ArrayList<Map<String, Object>>();
    public List<Map<String, Object>> goBackTwo = new ArrayList<Map<String, Object>>();

    public StringBuilder buffer;

    public void startElement(String aUri, String aLocalName, String aQName, Attributes aAttributes) throws SAXException {

        buffer = new StringBuilder();

        // A map is allocated on every start tag but kept only for EstimateTime elements.
        HashMap<String, Object> item = new HashMap<String, Object>();

        if (aLocalName.equals("EstimateTime")) {
            item.put("Id", id);
            item.put("StopID", aAttributes.getValue("StopID"));
            item.put("SID", aAttributes.getValue("SID"));
            item.put("StopName", aAttributes.getValue("StopName"));
            item.put("GoBack", aAttributes.getValue("GoBack"));
            item.put("seqNo", aAttributes.getValue("seqNo"));
            item.put("Value", aAttributes.getValue("Value"));
            item.put("comeTime", aAttributes.getValue("comeTime"));
            item.put("IVRNO", aAttributes.getValue("IVRNO"));

            // carId is kept only when Value is "0" or "1"; for any other Value, such as "5", carId
            // is an empty string. Value must be present, otherwise equals is called on null.
            if (!aAttributes.getValue("Value").equals("0") && !aAttributes.getValue("Value").equals("1")) {
                item.put("carId", "");
            } else {
                item.put("carId", aAttributes.getValue("carId"));
            }
            item.put("EXTVoiceNo", aAttributes.getValue("EXTVoiceNo"));

            all.add(item);
            // GoBack must be present on every EstimateTime element for the same reason.
            if(aAttributes.getValue("GoBack").equals("1")) {
                goBackOne.add(item);
            }
            if(aAttributes.getValue("GoBack").equals("2")) {
                goBackTwo.add(item);
            }
        }
    }

    // Call when hunk of data arrives
    @Override
    public void characters(char[] aBuffer, int aIndex, int aLength) {
        buffer.append(aBuffer, aIndex, aLength);
    }

}
