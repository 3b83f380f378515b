/*
 * Keeps only the Stop elements that fall inside a latitude/longitude box around the given
 * Location. For each kept stop, its attributes are copied as raw strings into a map. The map is
 * added to nearbyStops and, by its GoBack value, to outbound ("1") or inbound ("2"); one map
 * object is shared between those lists. The Location must be non-null before parsing starts.
 */
package app.library.parser;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NearbyStopHandler extends DefaultHandler {

    public List<Map<String, Object>> nearbyStops = new ArrayList<Map<String, Object>>();
    public List<Map<String, Object>> outbound = new ArrayList<Map<String, Object>>();  //去程
    public List<Map<String, Object>> inbound = new ArrayList<Map<String, Object>>(); //回程

    public StringBuilder buffer;
    public Location location;
    /**
     * The location is read once for every Stop element during parsing.
     */
    public NearbyStopHandler(Context context, Location location) {

        this.location = location;
    }

    public void startElement(String aUri, String aLocalName, String aQName, Attributes aAttributes) throws SAXException {

        buffer = new StringBuilder();

        HashMap<String, Object> item = new HashMap<String, Object>();

        if (aLocalName.equals("Stop")) {

            // Both coordinate attributes are required: parseDouble throws on a null or non-numeric
            // value, which aborts the parse.
            double latitude = Double.parseDouble(aAttributes.getValue("latitude"));
            double longitude = Double.parseDouble(aAttributes.getValue("longitude"));

            // Absolute degree differences are tested against a strict box of 1.5 latitude by 0.3
            // longitude. For example, from 25.0, 121.5 a stop at 25.4, 121.7 (diffs 0.4, 0.2) is
            // kept, while one at 25.0, 121.9 (diff 0.4 in longitude) is dropped.
            double diffLatitude = Math.abs(location.getLatitude() - latitude);
            double diffLongitude = Math.abs(location.getLongitude() - longitude);


            // Check if location is in range
            if (diffLatitude < 1.5 && diffLongitude < 0.3)
            {
                item.put("Id", aAttributes.getValue("Id"));
                item.put("routeId", aAttributes.getValue("routeId"));
                item.put("nameZh", aAttributes.getValue("nameZh"));
                item.put("seqNo", aAttributes.getValue("seqNo"));
                item.put("pgp", aAttributes.getValue("pgp"));
                item.put("terminal", aAttributes.getValue("terminal"));
                item.put("districtId", aAttributes.getValue("districtId"));
                // The original attribute strings are stored, not the parsed doubles.
                item.put("latitude", aAttributes.getValue("latitude"));
                item.put("longitude", aAttributes.getValue("longitude"));
                item.put("EXTVoiceNO", aAttributes.getValue("EXTVoiceNO"));
                item.put("GoBack", aAttributes.getValue("GoBack"));

                nearbyStops.add(item);
                // A stop with any other GoBack value stays only in nearbyStops; a missing GoBack
                // makes equals run on null.
                if(aAttributes.getValue("GoBack").equals("1")) {
                    outbound.add(item);
                }
                if(aAttributes.getValue("GoBack").equals("2")) {
                    inbound.add(item);
                }

            }
        }

    }

    // Call when hunk of data arrives
    @Override
    public void characters(char[] aBuffer, int aIndex, int aLength) {
        buffer.append(aBuffer, aIndex, aLength);
    }

    @Override
    public void endElement(String aUri, String aLocalName, String aQName) throws SAXException {
        buffer.toString();
    }
}
