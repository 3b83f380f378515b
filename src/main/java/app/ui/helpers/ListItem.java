/*
 * Holds one list-page article as plain public fields, filled either one field at a time or through
 * the long constructor. With the no-argument constructor, lat and lng start at 0.0.
 */
package app.ui.helpers;

/**
 * One article of a list page (lp), as stored in the lp_article table.
 */
public class ListItem {

    public String nodeId;
    public String catCode;
    public String category;
    public String title;
    public String subtitle;
    public String targetType;
    public double lat;
    public double lng;
    public String targetId;
    public String updateMode;
    public String targetUrl;
    public String targetPath;
    public String targetFeed;
    public String getCategory;
    public String imageUrl;
    public String img_name;
    public boolean bOpenURLBrowser;

    public ListItem() {
    }

    /**
     * Sets thirteen of the seventeen fields. category, imageUrl, img_name and bOpenURLBrowser keep
     * their defaults (null, or false for the flag) and must be set separately when they are
     * needed.
     */
    public ListItem(String nodeId, String catCode, String title, String subtitle, String targetType, double lat, double lng,
                    String targetId, String updateMode, String targetUrl, String targetPath, String targetFeed, String getCategory) {
        this.nodeId = nodeId;
        this.catCode = catCode;
        this.title = title;
        this.subtitle = subtitle;
        this.targetType = targetType;
        this.lat = lat;
        this.lng = lng;
        this.targetId = targetId;
        this.updateMode = updateMode;
        this.targetUrl = targetUrl;
        this.targetPath = targetPath;
        this.targetFeed = targetFeed;
        this.getCategory = getCategory;
    }
}
