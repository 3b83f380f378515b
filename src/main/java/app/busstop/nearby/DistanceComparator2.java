/*
 * Orders stop maps by their "distance" entry read as a double, nearest first; both constructors
 * ignore their argument.
 */
package app.busstop.nearby;

import java.util.Comparator;
import java.util.Map;

public class DistanceComparator2 implements Comparator<Object> {

    public DistanceComparator2(NearestStopFragment nearestStopFragment) {
    }

    public DistanceComparator2(ArticleListFragment articleListFragment) {
    }

    @Override
    public int compare(Object object1, Object object2) {
        Map map1 = (Map) object1;
        Map map2 = (Map) object2;

        // Numeric, not text, order: "9.5" comes before "10.0"; a missing key or unparsable text
        // throws.
        String distance1 = map1.get("distance").toString();
        String distance2 = map2.get("distance").toString();

        Double dis1;
        Double dis2;

        dis1 = Double.parseDouble(distance1);
        dis2 = Double.parseDouble(distance2);

        return dis1.compareTo(dis2);
    }

}
